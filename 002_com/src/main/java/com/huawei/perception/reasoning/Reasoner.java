/*
 * Matches rule definitions against a page of screen nodes and pulls labelled text and bounds out
 * of the node runs that satisfy a rule. Rules are selected with findRulesByType or filterRules,
 * then checkPage gives a yes or no verdict for a page and extractResults builds one VitalResult
 * per matching window. The page description string holds two characters per node, so each tag
 * found at an even offset maps to a window of consecutive nodes. Within a window, local traits are
 * tested by matchFeature and followed by the order and relative-position checks, while global
 * traits are searched across the whole page by depth. The synonym map and the four screen bounds
 * are shared state, so they should be set through the setters before any check runs.
 */
package com.huawei.perception.reasoning;

import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class Reasoner {
    private static final String TAG = "Reasoning-BAR ";

    /**
     * Rule list searched by findRulesByType; filterRules is static and filters whatever list it is
     * given instead.
     */
    List<ReasoningModule> rules;

    ReasoningState scene;

    ResultCallback2 callback;

    Map<Integer, List<String>> groupMap;

    /**
     * Synonym table for exclusive matching, keyed by literal keyword; while it is null,
     * lookupKeywords yields empty lists, so only the literal keywords count.
     */
    Map<String, List<String>> keywordMap;

    /**
     * Inclusive screen bounds read by isInBounds. While all four still hold their default 0, no
     * rect whose bottom lies below its top can pass, so every rule with relative-position rows
     * fails in checkRelativePos.
     */
    int maxX;
    int maxY;
    int minX;
    int minY;

    Reasoner(ReasoningState scene, ScreenNodeData page, ResultCallback2 taskCallback,
             List<ReasoningModule> rules) {
        this.scene = scene;
        this.callback = taskCallback;
        this.rules = rules;
    }

    /**
     * Compares the source row with every row of equal length; a row matches when the source
     * equals it or is greater at the first differing position. Falls back to the default value
     * when no row has the source's length.
     */
    private static boolean compareRows(final int[] source, final int[][] matrix, boolean defaultValue) {
        boolean result = false;
        // Counts the rows skipped for having a different length; when every row is skipped, the
        // caller's default decides instead of result.
        int before = 0;
        for (int[] dets : matrix) {
            if (dets.length != source.length) {
                before++;
                continue;
            }
            result = true;
            // Example: source {3,5} against row {3,4} first differs at column 1, and 5 > 4 gives
            // true; against {3,6} it gives false and the loop moves on to the next row.
            for (int i = 0; i < source.length; i++) {
                if (source[i] != dets[i]) {
                    result = source[i] > dets[i];
                    break;
                }
            }
            // A row equal to the source runs the column loop to the end with result still true, so
            // equality counts as a match.
            if (result) {
                break;
            }
        }
        return before == matrix.length ? defaultValue : result;
    }

    /**
     * The literal substring test comes first; synonyms from keywordMap are consulted only when it
     * fails and isExclusive is set. With key "a|b", text containing either part passes, otherwise
     * the synonyms of a and b are pooled by lookupAll and tried.
     */
    private boolean matchContains(String text, String key, boolean isExclusive) {
        boolean result = false;
        if (key.contains("|")) {
            String[] values = key.split("\\|");
            for (String ele : values) {
                if (text.contains(ele)) {
                    result = true;
                    break;
                }
            }
            if (!result && isExclusive) {
                result = StringChecks.containsAny(lookupAll(values), text);
            }
        } else {
            result = text.contains(key);
            if (!result && isExclusive) {
                result = StringChecks.containsAny(lookupKeywords(key), text);
            }
        }
        return result;
    }

    /**
     * Same shape as matchContains but tests prefixes, with the literal parts first and their
     * pooled synonyms only after the literal test fails.
     */
    private boolean matchStartsWith(String text, String key, boolean isExclusive) {
        boolean result = false;
        if (key.contains("|")) {
            String[] values = key.split("\\|");
            result = StringChecks.startsWithAny(Arrays.asList(values), text);
            if (!result && isExclusive) {
                result = StringChecks.startsWithAny(lookupAll(values), text);
            }
        } else {
            result = text.startsWith(key);
            if (!result && isExclusive) {
                result = StringChecks.startsWithAny(lookupKeywords(key), text);
            }
        }
        return result;
    }

    /**
     * Negated prefix test: passes when the text starts with none of the parts. The synonym step
     * runs only after the literal check has passed, so under isExclusive a synonym prefix can
     * still turn the result false; matchFeature calls this with false, so from there only the
     * literal parts count.
     */
    private boolean matchNotStartsWith(String text, String key, boolean isExclusive) {
        boolean result;
        if (key.contains("|")) {
            String[] values = key.split("\\|");
            result = !StringChecks.startsWithAny(Arrays.asList(values), text);
            if (result && isExclusive) {
                result = !StringChecks.startsWithAny(lookupAll(values), text);
            }
        } else {
            result = !text.startsWith(key);
            if (result && isExclusive) {
                result = !StringChecks.startsWithAny(lookupKeywords(key), text);
            }
        }
        return result;
    }

    /**
     * Suffix variant of matchStartsWith, with synonyms tried only after the literal suffixes fail.
     */
    private boolean matchEndsWith(String text, String key, boolean isExclusive) {
        boolean result;
        if (key.contains("|")) {
            String[] values = key.split("\\|");
            result = StringChecks.endsWithAny(Arrays.asList(values), text);
            if (!result && isExclusive) {
                result = StringChecks.endsWithAny(lookupAll(values), text);
            }
        } else {
            result = text.endsWith(key);
            if (!result && isExclusive) {
                result = StringChecks.endsWithAny(lookupKeywords(key), text);
            }
        }
        return result;
    }

    /**
     * Suffix counterpart of matchNotStartsWith; the synonym step can only turn a pass into a
     * failure.
     */
    private boolean matchNotEndsWith(String text, String key, boolean isExclusive) {
        boolean result;
        if (key.contains("|")) {
            String[] values = key.split("\\|");
            result = !StringChecks.endsWithAny(Arrays.asList(values), text);
            if (result && isExclusive) {
                result = !StringChecks.endsWithAny(lookupAll(values), text);
            }
        } else {
            result = !text.endsWith(key);
            if (result && isExclusive) {
                result = !StringChecks.endsWithAny(lookupKeywords(key), text);
            }
        }
        return result;
    }

    /**
     * The key has the form s<…>e, where s is the text before the first '<' and e the text after
     * the first '>'. Example: key "from<x>to" and text "from A to" give s "from" and e "to"; "to"
     * first occurs at 7 > 0, so the check passes. An empty e is found at index 0 and so never
     * passes the literal test, and an empty key returns false.
     */
    private boolean matchBetween(String text, String key, boolean isExclusive) {
        boolean result = false;
        if (key.length() > 0) {
            int startIndex = key.indexOf("<");
            int endIndex = key.indexOf(">");
            String s = key.substring(0, startIndex);
            String e = key.substring(endIndex + 1);
            if (text.startsWith(s) && text.indexOf(e) > 0) {
                result = true;
            }
            if (!result && isExclusive) {
                result = StringChecks.matchesPrefixAndInfix(lookupKeywords(s),
                    lookupKeywords(e), text);
            }
        }
        return result;
    }

    /**
     * The key is a character count: operation 8 in matchFeature asks for at least that many, 9 for
     * at most. With key "4", the text "abcd" passes both, while "abcde" passes only 8; a
     * non-numeric key fails.
     */
    private boolean matchLength(String text, String key, boolean checkMin) {
        int length;
        try {
            length = Integer.parseInt(key);
        } catch (NumberFormatException ignored) {
            return false;
        }
        int charLen = text.length();
        return checkMin ? charLen >= length : charLen <= length;
    }


    /**
     * Only logs; no matching is started from here.
     */
    public void startReasoning() {
        PerceptionLog.info(TAG, "startReasoning");
    }

    /**
     * Keeps the rules whose category prefix equals the encoded (dir, bearingDir) pair and whose
     * weight-selected region test accepts the feature vector. A null list gives an empty list, and
     * kept rules stay in input order.
     */
    static List<ReasoningModule> filterRules(List<ReasoningModule> rules, int[] featureVector, int dir, int bearingDir) {
        if (rules == null) {
            return Collections.emptyList();
        }
        List<ReasoningModule> result = new ArrayList<ReasoningModule>();
        for (ReasoningModule item : rules) {
            if (DateCodeUtil.getPrefix(item.getCategory()) != DateCodeUtil.encodePair(dir, bearingDir)) {
                continue;
            }
            // An empty feature vector or a weight of 0 skips the region test, so the rule is kept.
            if (featureVector.length == 0) {
                result.add(item);
                continue;
            }
            if (item.getWeight() == 0) {
                result.add(item);
                continue;
            }
            // Weights other than 0 need at least one primary region row; a rule without rows is
            // dropped before the weight is examined.
            int[][] fts = item.getPrimaryRegions();
            if (fts.length == 0) {
                continue;
            }
            // Weight 1 keeps on an exact row match, 2 when the vector is lexicographically at
            // least one row, 3 when no row equals it, 4 when it is below every row of its length.
            // When no row has the vector's length, the defaults make all four weights keep the
            // rule; other weights drop it.
            switch (item.getWeight()) {
                case 1:
                    if (containsRow(featureVector, fts, true)) {
                        result.add(item);
                    }
                    break;
                case 2:
                    if (compareRows(featureVector, fts, true)) {
                        result.add(item);
                    }
                    break;
                case 3:
                    if (!containsRow(featureVector, fts, false)) {
                        result.add(item);
                    }
                    break;
                case 4:
                    if (!compareRows(featureVector, fts, false)) {
                        result.add(item);
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Compares the node text with the keyword; notTotallyEqual enables the synonym fallback.
     */
    private boolean matchEquals(String nodeText, String keyword, boolean notTotallyEqual) {
        boolean result;
        // A key containing '|' lists alternatives, any of which may equal the text;
        // TextUtils.equals treats two nulls as equal in the single-key case.
        if (keyword.contains("|")) {
            String[] values = keyword.split("\\|");
            result = StringChecks.equalsAny(Arrays.asList(values), nodeText);

            if (!result && notTotallyEqual) {
                result = StringChecks.equalsAny(lookupAll(values), nodeText);
            }

        } else {
            result = TextUtils.equals(nodeText, keyword);
            if (!result && notTotallyEqual) {
                result = StringChecks.equalsAny(lookupKeywords(keyword), nodeText);
            }
        }
        return result;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    /**
     * Runs the first relaxation traits against the window, where column 0 indexes into nodes, not
     * into the page. Conditions decide acceptance, and all other tasks write extracted text into
     * the new VitalResult.
     */
    private Optional<VitalResult> buildResult(ScreenNodeData page, List<NodeInfo> nodes, ReasoningModule rule, int relaxation) {
        int[][] infoTraits = rule.getSecondaryRegions();
        VitalResult result = new VitalResult();
        String[] keywords = rule.getKeywords();
        boolean isExclusive = rule.isExclusive();
        int trueCount = 0;
        int needRelaxationCount = 0;
        for (int k = 0; k < relaxation; k++) {
            int[] targetTrait = infoTraits[k];
            // column 0 holds the node index, column 1 the task of the trait
            int index = targetTrait[0];
            int task = targetTrait[1];
            // Task 2 traits are conditions that are counted and tested; every other task fills a
            // result field through fillResult. Filling happens before the checks below, but the
            // VitalResult is created per call, so a rejected window leaves nothing behind.
            if (task == 2) {
                needRelaxationCount++;
                if (matchFeature(nodes.get(index), targetTrait, keywords, isExclusive)) {
                    trueCount++;
                }
            } else {
                fillResult(task, result, nodes.get(index), targetTrait, keywords);
            }
        }
        // Every condition trait must match; a single miss rejects the window.
        if (needRelaxationCount != trueCount) {
            return Optional.empty();
        }
        if (!checkOrder(nodes, rule)) {
            return Optional.empty();
        }
        if (!checkRelativePos(nodes, rule)) {
            return Optional.empty();
        }
        // Traits past relaxation are global traits; they are searched across the whole page by
        // checkGlobal rather than inside the window.
        if (infoTraits.length != relaxation) {
            if (!checkGlobal(page, rule, relaxation)) {
                return Optional.empty();
            }
            return Optional.of(result);
        }
        return Optional.of(result);
    }

    private boolean checkRelativePos(List<NodeInfo> nodes, ReasoningModule rule) {
        // Each quinary row names window nodes A (column 0) and B (column 1), and column 2 picks
        // A's edge through featureEdge. A null or empty table imposes no constraint.
        int[][] infoRel = rule.getQuinaryRegions();
        if (infoRel == null || infoRel.length == 0) {
            return true;
        }
        int trueCount = 0;
        for (int[] elementTrait : infoRel) {
            Rect targetA = nodes.get(elementTrait[0]).getBounds();
            Rect targetB = nodes.get(elementTrait[1]).getBounds();
            // A rect outside the configured screen bounds fails the whole check at once rather
            // than just its row.
            if (!isInBounds(targetA) || !isInBounds(targetB)) {
                return false;
            }
            int edge = featureEdge(elementTrait, targetA);
            int blowRatio = elementTrait[4];
            // column 3 selects the edge of B the edge of A is compared with, column 4 is a percentage
            switch (elementTrait[3]) {
                // Example: B left 100 and right 300 with ratio 50 give the limit 100 + 200 × 50 ×
                // 0.01 = 200, so A's chosen edge must be at most 200. Cases 2 and 3 measure back
                // from B's right or bottom, and any other column 3 value never counts, so that row
                // fails the check.
                case 0:
                    if (edge <= targetB.left + (targetB.right - targetB.left) * blowRatio * 0.01f) {
                        trueCount++;
                    }
                    break;
                case 2:
                    if (edge >= targetB.right - (targetB.right - targetB.left) * blowRatio * 0.01f) {
                        trueCount++;
                    }
                    break;
                case 1:
                    if (edge <= targetB.top + (targetB.bottom - targetB.top) * blowRatio * 0.01f) {
                        trueCount++;
                    }
                    break;
                case 3:
                    if (edge >= targetB.bottom - (targetB.bottom - targetB.top) * blowRatio * 0.01f) {
                        trueCount++;
                    }
                    break;
                default:
                    break;
            }
        }
        return infoRel.length == trueCount;
    }

    /**
     * True when some row of the source's length equals it exactly; the default applies when no row
     * has that length. A zero-length source does not match an empty row, because result is set
     * only inside the column loop.
     */
    private static boolean containsRow(int[] source, int[][] matrix, boolean defaultValue) {
        boolean result = false;
        int before = 0;
        for (int[] ints : matrix) {
            if (ints.length != source.length) {
                before++;
                continue;
            }
            // result is reset at the first differing column and set after each equal one, so only
            // a fully equal row leaves it true.
            for (int i = 0; i < source.length; i++) {
                if (source[i] != ints[i]) {
                    result = false;
                    break;
                }
                result = true;
            }
            if (result) {
                break;
            }
        }
        return before == matrix.length ? defaultValue : result;
    }

    List<ReasoningModule> findRulesInPage(int brand, int year, int version, int dirInfo, int category, int type) {
        // Folds the six inputs into two DateCodeUtil codes, then passes them with type to
        // findRulesByType, where they are compared with category, type and threshold respectively.
        int encodedDate = DateCodeUtil.toYearMonthDay(brand, year, version);
        int module = DateCodeUtil.toYearMonth(dirInfo, category);
        return findRulesByType(encodedDate, module, type);
    }

    List<VitalResult> extractResults(ScreenNodeData page, ReasoningModule item) {
        // The first keyword is the tag code located in the page description; an empty code yields
        // no results.
        String key = item.getKeywords()[0];
        if (TextUtils.isEmpty(key)) {
            PerceptionLog.warn(TAG, "des check error illegal tag");
            return Collections.emptyList();
        }
        int[][] infoTraits = item.getSecondaryRegions();
        int length = key.length();
        int relaxation = 0;
        // Relaxation counts traits with a node index (column 0 ≥ 0). buildResult reads them from
        // the front of the array, and checkGlobal rejects any later row whose index is not -1, so
        // local traits must precede global ones.
        for (int[] traits : infoTraits) {
            if (traits[0] >= 0) {
                relaxation++;
            }
        }
        // The code may not be longer than the number of local traits; for example, the key "0102"
        // needs at least four.
        if (length > relaxation) {
            PerceptionLog.warn(TAG, "des check error illegal trait");
            return Collections.emptyList();
        }
        // expandCodes turns the code and the senary regions into the tags searched in the page
        // description; a null or empty list means no results.
        List<String> tags = DateCodeUtil.expandCodes(key, item.getSenaryRegions());
        if (tags == null || tags.isEmpty()) {
            PerceptionLog.warn(TAG, "des check error get tags");
            return Collections.emptyList();
        }
        return extractByTags(page, tags, item, relaxation);
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    List<ReasoningModule> findRulesByType(int brand, int operator, int version) {
        // Keeps the rules whose category, type and threshold all equal the arguments exactly.
        List<ReasoningModule> result = new ArrayList<ReasoningModule>();
        for (ReasoningModule item : rules) {
            if (item.getCategory() == brand
                && item.getType() == operator
                && item.getThreshold() == version) {
                result.add(item);
            }
        }
        // Orders by ascending maxCount, and on ties puts the rule with the longer first keyword
        // first. Example: counts 2 and 1 put the count-1 rule first, while equal counts with
        // keyword lengths 4 and 6 put the length-6 rule first. Null entries compare as equal.
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ReasoningModule first = (ReasoningModule) o1;
                ReasoningModule second = (ReasoningModule) o2;
                if (first == null || second == null) {
                    return 0;
                }
                if (second.getMaxCount() == first.getMaxCount()) {
                    return second.getKeywords()[0].length() - first.getKeywords()[0].length();
                }
                return (first.getMaxCount() - second.getMaxCount());
            }
        });
        return result;
    }

    boolean checkPage(ScreenNodeData page, ReasoningModule item) {
        String[] keywords = item.getKeywords();
        String key = keywords[0];
        int[][] infoTraits = item.getSecondaryRegions();
        boolean result = false;
        // An empty code means the rule has no window, so it is accepted only when there are no
        // horizontal or vertical order rows; then every trait is checked globally from index 0.
        if (key.length() == 0) {
            if (item.getQuaternaryRegions().length == 0 && item.getTertiaryRegions().length == 0) {
                return checkGlobal(page, item, 0);
            }
            PerceptionLog.warn(TAG, "page check error illegal pos");
            return false;
        }
        int keyLen = key.length();
        int relaxation = 0;
        for (int[] traits : infoTraits) {
            if (traits[0] >= 0) {
                relaxation++;
            }
        }
        if (keyLen > relaxation) {
            PerceptionLog.warn(TAG, "page check error illegal feature");
            return false;
        }
        List<String> tags = DateCodeUtil.expandCodes(key, item.getSenaryRegions());
        // When all traits are local, a passing window decides the result; otherwise the global
        // traits must also be found somewhere in the page.
        if (relaxation == infoTraits.length) {
            return matchTags(page, tags, item, relaxation);
        }
        if (matchTags(page, tags, item, relaxation) && checkGlobal(page, item, relaxation)) {
            result = true;
        }
        return result;
    }

    private List<VitalResult> extractByTags(ScreenNodeData page, List<String> tags, ReasoningModule item, int relaxation) {
        // The description holds two characters per node in item order, so an offset divided by two
        // gives the node index.
        String depthStr = page.getDescription();
        List<NodeInfo> nodes = page.getItems();
        if (depthStr == null || nodes == null) {
            PerceptionLog.warn(TAG, "depthStr or infoList is null");
            return Collections.emptyList();
        }
        // A non-zero priority drops nodes whose element type contains any of the rule's tags. The
        // string is then rebuilt from the remaining depths so that offsets line up with the
        // filtered list.
        if (item.getPriority() != 0) {
            nodes = excludeByText(nodes, item.getTags());
            depthStr = joinIds(nodes);
        }
        List<VitalResult> results = new ArrayList<VitalResult>();
        for (String tag : tags) {
            int pos = 0;
            while (true) {
                pos = depthStr.indexOf(tag, pos);
                if (pos != -1) {
                    // An odd offset straddles two nodes' codes, so the search resumes one
                    // character later.
                    if (pos % 2 != 0) {
                        pos++;
                        continue;
                    }
                    Optional<String> optional = DateCodeUtil.resolveDependency(tag);
                    // a match directly followed by its dependency is skipped
                    if (!optional.isPresent() || !(pos + tag.length() + optional.get().length() <= depthStr.length()
                        && TextUtils.equals(depthStr.substring(pos + tag.length(), pos + tag.length() + optional.get().length()),
                        optional.get()))) {
                        List<NodeInfo> info = new ArrayList<>();
                        // Example: description "010203" with tag "0203" found at offset 2 gives
                        // nodes 1 and 2.
                        for (int index = pos / 2; index < (pos + tag.length()) / 2; index++) {
                            info.add(nodes.get(index));
                        }
                        Optional<VitalResult> result = buildResult(page, info, item, relaxation);
                        if (result.isPresent()) {
                            results.add(result.get());
                        }
                    }
                    // Advancing by one node lets overlapping windows be tried as well.
                    pos += 2;
                } else {
                    break;
                }
            }
        }
        return results.size() == 0 ? Collections.emptyList() : results;
    }

    /**
     * Checks the global traits, from relaxation to the end of the table. Each must be a condition
     * (task 2) with node index -1, and it is met by any page node that matches it and whose depth
     * lies in its range. With no global traits, meaning relaxation is at least the table length,
     * the result is false.
     */
    private boolean checkGlobal(ScreenNodeData page, ReasoningModule item, int relaxation) {
        int[][] infoTraits = item.getSecondaryRegions();
        boolean result = false;
        if (relaxation >= infoTraits.length) {
            PerceptionLog.warn(TAG, "global check error input overflow");
            return false;
        }
        if (page.getItems() == null) {
            PerceptionLog.warn(TAG, "verdictInGlobal core info null");
            return false;
        }
        int trueCount = 0;
        for (int k = relaxation; k < infoTraits.length; k++) {
            int[] targetTrait = infoTraits[k];
            if (targetTrait[1] != 2) {
                PerceptionLog.warn(TAG, "global check error illegal type");
                return false;
            }
            if (targetTrait[0] != -1) {
                PerceptionLog.warn(TAG, "global check error illegal pos");
                return false;
            }
            // columns 7 and 8 bound the depth range searched in the whole page
            int goDepth = targetTrait[7];
            int backDepth = targetTrait[8];
            // The range is rejected only when both ends are negative. Example: goDepth 2 and
            // backDepth 4 accept a matching node of depth 3 but not of depth 5; a match outside
            // the range does not end the search.
            if (goDepth < 0 && backDepth < 0) {
                PerceptionLog.warn(TAG, "global check error illegal dep");
                return false;
            }
            String[] keywords = item.getKeywords();
            boolean isExclusive = item.isExclusive();
            for (NodeInfo currInfo : page.getItems()) {
                if (matchFeature(currInfo, targetTrait, keywords, isExclusive)) {
                    if (goDepth <= currInfo.getDepth() && currInfo.getDepth() <= backDepth) {
                        trueCount++;
                        break;
                    }
                }
            }
        }
        if (infoTraits.length - relaxation == trueCount) {
            return true;
        }
        return result;
    }

    private String pickBestMatch(String value, String key) {
        // Keys other than "000" return the value unchanged.
        if (!TextUtils.equals(key, "000")) {
            return value;
        }
        // sub is the text after the chosen occurrence, as picked by substringAfter, and head is
        // the text before that occurrence.
        String sub = substringAfter(value, key);
        String head = value.substring(0, value.indexOf(key + sub));
        // Prefers the side without '/', then the side with digits, then the side with letters.
        // Example: "AB000/12" gives head "AB" and sub "/12"; only sub holds '/', so "AB" is
        // returned.
        if (head.contains("/") && !sub.contains("/")) {
            return sub;
        }
        if (!head.contains("/") && sub.contains("/")) {
            return head;
        }
        if (StringChecks.hasDigit(head) && !StringChecks.hasDigit(sub)) {
            return head;
        }
        if (!StringChecks.hasDigit(head) && StringChecks.hasDigit(sub)) {
            return sub;
        }
        if (StringChecks.hasLetter(head) && !StringChecks.hasLetter(sub)) {
            return head;
        }
        if (!StringChecks.hasLetter(head) && StringChecks.hasLetter(sub)) {
            return sub;
        }
        return value;
    }

    // column 2 selects which text of the node is examined
    private String selectFeature(NodeInfo node, int[] target) {
        // Any other code yields an empty string, which matchFeature treats as a failed match
        // except under operation 7.
        switch (target[2]) {
            case 5:
                return node.getElementType();
            case 4:
                return node.getElementDesc();
            case 3:
                return node.getNodeText();
            case 2:
                return node.getNodeDesc();
            default:
                return "";
        }
    }

    private boolean isEdgeFeature(int[] target) {
        // The synonym fallback is limited to node description and node text, which are codes 2 and
        // 3.
        return target[2] == 2
            || target[2] == 3;
    }

    private List<String> lookupKeywords(String key) {
        // When present, the map's own list is returned; lookupAll copies it with addAll, and the
        // other callers only read it.
        if (keywordMap == null) {
            return new ArrayList<String>();
        }
        List<String> res = keywordMap.get(key);
        return res == null ? new ArrayList<String>() : res;
    }

    private boolean matchFeature(NodeInfo targetInfo, int[] targetTrait, String[] keywords, boolean isExclusive) {
        // Operation 7 passes only on empty text, and every other operation fails on empty text.
        // The synonym fallback applies only when the rule is exclusive and the trait reads node
        // text or node description.
        String candidate = selectFeature(targetInfo, targetTrait);
        // column 3 holds the operation, column 4 the index of its keyword
        if (targetTrait[3] == 7) {
            return TextUtils.isEmpty(candidate);
        }
        if (TextUtils.isEmpty(candidate)) {
            return false;
        }
        boolean result = false;
        boolean isExclusiveEdge = isExclusive && isEdgeFeature(targetTrait);
        // The keyword is looked up by column 4 before dispatch, including for the length and flag
        // operations, whose keyword is a number string.
        String value = keywords[targetTrait[4]];
        switch (targetTrait[3]) {
            case 1:
                return matchAllParts(candidate, value, isExclusiveEdge);
            case 2:
                return matchEquals(candidate, value, isExclusiveEdge);
            case 3:
                return matchContains(candidate, value, isExclusiveEdge);
            case 4:
                return matchStartsWith(candidate, value, isExclusiveEdge);
            case 5:
                return matchEndsWith(candidate, value, isExclusiveEdge);
            case 6:
                return matchBetween(candidate, value, isExclusiveEdge);
            case 8:
                return matchLength(candidate, value, true);
            case 9:
                return matchLength(candidate, value, false);
            // Operations 11 and 12 are passed false, so they ignore synonyms, and 13 to 15 pass
            // the operation code on. Codes not listed here, such as 10, return false.
            case 11:
                return matchNotStartsWith(candidate, value, false);
            case 12:
                return matchNotEndsWith(candidate, value, false);
            case 13:
            case 14:
            case 15:
                return matchFlags(candidate, value, targetTrait[3]);
            default:
                break;
        }
        return result;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setGroupMap(Map<Integer, List<String>> groupMap) {
        this.groupMap = groupMap;
    }

    private boolean matchAllParts(String text, String key, boolean isExclusive) {
        // Operation 1 passes when the key is absent from the text. For '&' keys the parts, and
        // under exclusivity their pooled synonyms, go to StringChecks.containsNone, and the
        // synonym step runs only after the literal step passed.
        boolean result = false;
        if (key.contains("&")) {
            String[] values = key.split("&");
            result = StringChecks.containsNone(Arrays.asList(values), text);
            if (result && isExclusive) {
                result = StringChecks.containsNone(lookupAll(values), text);
            }
        } else {
            result = !text.contains(key);
            if (result && isExclusive) {
                result = StringChecks.containsNone(lookupKeywords(key), text);
            }
        }
        return result;
    }

    /**
     * Treats the key as a bit mask over the known patterns: 13 requires all selected patterns
     * to match, 14 any of them, 15 none of them.
     */
    private boolean matchFlags(String srcText, String key, int relaxation) {
        // A non-numeric, zero or negative key fails.
        int code = -1;
        try {
            code = Integer.parseInt(key);
            if (code <= 0) {
                return false;
            }
        } catch (NumberFormatException ignored) {
            return false;
        }
        // The code must fit in one bit per entry of patternByType. Example: if its keys were 1, 2
        // and 4, the limit would be 8, and code 5 would select the patterns under 1 and 4.
        // Operation 13 would then need both patterns, 14 either of them and 15 neither; any other
        // operation code fails.
        if (code >= Math.pow(2, StringChecks.patternByType.size())) {
            return false;
        }
        if (relaxation == 13) {
            for (Integer mask : StringChecks.patternByType.keySet()) {
                if ((code & mask) != 0
                    && !StringChecks.matches(StringChecks.patternByType.get(mask), srcText)) {
                    return false;
                }
            }
            return true;
        }
        if (relaxation == 14) {
            for (Integer mask : StringChecks.patternByType.keySet()) {
                if ((code & mask) != 0
                    && StringChecks.matches(StringChecks.patternByType.get(mask), srcText)) {
                    return true;
                }
            }
            return false;
        }
        if (relaxation == 15) {
            for (Integer mask : StringChecks.patternByType.keySet()) {
                if ((code & mask) != 0
                    && StringChecks.matches(StringChecks.patternByType.get(mask), srcText)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean matchTags(ScreenNodeData page, List<String> tags, ReasoningModule item, int relaxation) {
        // Uses the same aligned window search as extractByTags but with no priority filtering and
        // no dependency skip. It returns true at the first window that passes checkPart.
        String depthStr = page.getDescription();
        List<NodeInfo> nodes = page.getItems();
        if (depthStr == null || nodes == null) {
            PerceptionLog.warn(TAG, "depthStr or infoList is null");
            return false;
        }
        for (String tag : tags) {
            int pos = 0;
            while (true) {
                pos = depthStr.indexOf(tag, pos);
                if (pos != -1) {
                    if (pos % 2 != 0) {
                        pos++;
                        continue;
                    }
                    List<NodeInfo> info = new ArrayList<>();
                    for (int index = pos / 2; index < (pos + tag.length()) / 2; index++) {
                        info.add(nodes.get(index));
                    }
                    if (checkPart(info, item, relaxation)) {
                        return true;
                    }
                    pos += 2;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Only tasks 1 and 2 are accepted here; any other task rejects the window. As in buildResult,
     * every task 2 trait must match.
     */
    private boolean checkPart(List<NodeInfo> nodes, ReasoningModule item, int relaxation) {
        int[][] infoTraits = item.getSecondaryRegions();
        String[] keywords = item.getKeywords();
        boolean isExclusive = item.isExclusive();
        // An empty window is rejected before any trait is read.
        if (nodes.isEmpty()) {
            PerceptionLog.warn(TAG, "part check error list null");
            return false;
        }
        int requirement = 0;
        int trueCount = 0;
        for (int k = 0; k < relaxation; k++) {
            int[] traits = infoTraits[k];
            int task = traits[1];
            if (task != 2 && task != 1) {
                PerceptionLog.warn(TAG, "part check trait error v");
                return false;
            }
            if (task == 2) {
                requirement++;
                if (matchFeature(nodes.get(traits[0]), traits, keywords, isExclusive)) {
                    trueCount++;
                }
            }
        }
        if (requirement != trueCount) {
            return false;
        }
        if (!checkOrder(nodes, item)) {
            return false;
        }
        if (!checkRelativePos(nodes, item)) {
            return false;
        }
        return true;
    }

    private boolean checkOrder(List<NodeInfo> nodes, ReasoningModule rule) {
        // Each tertiary row needs node A entirely left of node B, and each quaternary row needs A
        // entirely above B; touching edges pass. Example: A right 100 and B left 100 pass. Empty
        // tables pass.
        int[][] infoHor = rule.getTertiaryRegions();
        int[][] infoVer = rule.getQuaternaryRegions();
        int trueCount = 0;
        for (int[] ints : infoHor) {
            Rect targetA = nodes.get(ints[0]).getBounds();
            Rect targetB = nodes.get(ints[1]).getBounds();
            if (targetA.right <= targetB.left) {
                trueCount++;
            }
        }
        if (infoHor.length != trueCount) {
            return false;
        }
        trueCount = 0;
        for (int[] ints : infoVer) {
            Rect targetA = nodes.get(ints[0]).getBounds();
            Rect targetB = nodes.get(ints[1]).getBounds();
            if (targetA.bottom <= targetB.top) {
                trueCount++;
            }
        }
        return infoVer.length == trueCount;
    }

    private int featureEdge(int[] target, Rect goal) {
        // Column 2 of a relative-position row picks A's edge: 0 left, 1 top, 2 right, 3 bottom;
        // any other code gives 0.
        switch (target[2]) {
            case 0:
                return goal.left;
            case 2:
                return goal.right;
            case 1:
                return goal.top;
            case 3:
                return goal.bottom;
            default:
                break;
        }
        return 0;
    }

    private List<NodeInfo> excludeByText(List<NodeInfo> nodes, String[] tags) {
        // Keeps node order; a node is dropped when its element type contains any tag, and an empty
        // tag array keeps every node.
        List<NodeInfo> result = new ArrayList<>();
        for (NodeInfo node : nodes) {
            boolean isAdd = true;
            for (String tag : tags) {
                if (node.getElementType().contains(tag)) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                result.add(node);
            }
        }
        return result;
    }

    private String joinIds(List<NodeInfo> nodes) {
        // Pads depths below 10 with one zero to rebuild the two-character description. Example:
        // depths 3 and 12 give "0312", while depths of 100 or more give three characters.
        List<Integer> indexes = new ArrayList<>();
        for (NodeInfo node : nodes) {
            indexes.add(node.getDepth());
        }
        StringBuilder sb = new StringBuilder();
        for (int ele : indexes) {
            if (ele < 10) {
                sb.append(0);
            }
            sb.append(ele);
        }
        return sb.toString();
    }

    private void fillResult(int task, VitalResult result, NodeInfo nodeInfo, int[] traits, String[] keywords) {
        String unit;
        // Each task code writes one result field. Task 3 accumulates the name and task 6 the
        // detail through fillText, while every other task overwrites its field, so the last trait
        // with that task wins.
        switch (task) {
            case 3:
                unit = extractFeature(nodeInfo, traits, keywords);
                if (TextUtils.isEmpty(result.getName())) {
                    result.setName(StringChecks.removeNewlines(unit));
                    result.setPrimaryArea(nodeInfo.getBounds());
                } else {
                    // Appends unless the new text equals the trimmed name or is a prefix of it.
                    // Example: name "Main" with unit "St" becomes "MainSt", but unit "Ma" leaves
                    // it unchanged. The primary area stays that of the first node.
                    if (!TextUtils.equals(result.getName().trim(), unit.trim())
                        && !result.getName().trim().startsWith(unit.trim())) {
                        result.setName(result.getName() + StringChecks.removeNewlines(unit));
                    }
                }
                break;
            case 6:
                fillText(result, nodeInfo, traits, keywords);
                break;
            case 4:
                result.setDescription(extractFeature(nodeInfo, traits, keywords));
                break;
            case 5:
                result.setDir(extractFeature(nodeInfo, traits, keywords));
                result.setSecondaryArea(nodeInfo.getBounds());
                break;
            case 14:
                result.setDirOrigin(extractFeature(nodeInfo, traits, keywords));
                result.setExtraArea(nodeInfo.getBounds());
                break;
            case 7:
                result.setAltDir(extractFeature(nodeInfo, traits, keywords));
                break;
            case 12:
                result.setSecondaryHint(extractFeature(nodeInfo, traits, keywords));
                result.setQuinaryArea(nodeInfo.getBounds());
                break;
            case 13:
                result.setTertiaryHint(extractFeature(nodeInfo, traits, keywords));
                result.setSenaryArea(nodeInfo.getBounds());
                break;
            case 10:
                result.setLabel(extractFeature(nodeInfo, traits, keywords));
                result.setQuaternaryArea(nodeInfo.getBounds());
                break;
            case 11:
                result.setHint(extractFeature(nodeInfo, traits, keywords));
                break;
            default:
                break;
        }
    }

    private void fillText(VitalResult result, NodeInfo nodeInfo, int[] traits, String[] keywords) {
        // The first node stores the raw text as origin, the normalized text as detail, and its
        // bounds as the tertiary area. Later nodes append their newline-free text to the current
        // normalized detail, store that as the origin and normalize it again, keeping the first
        // node's area.
        String zoneDistanceTextOrigin = extractFeature(nodeInfo, traits, keywords);
        String detail = result.getDetailDir();
        if (TextUtils.isEmpty(detail)) {
            result.setDetailDirOrigin(zoneDistanceTextOrigin);
            result.setDetailDir(normalizeText(zoneDistanceTextOrigin));
            result.setTertiaryArea(nodeInfo.getBounds());
        } else {
            if (!TextUtils.equals(detail.trim(), zoneDistanceTextOrigin.trim())
                && !detail.trim().startsWith(zoneDistanceTextOrigin.trim())) {
                detail = detail + StringChecks.removeNewlines(zoneDistanceTextOrigin);
                result.setDetailDirOrigin(detail);
                result.setDetailDir(normalizeText(detail));
            }
        }
    }

    private String normalizeText(String detailDir) {
        // When the first StringChecks step leaves the text unchanged, extractAfterMarker is tried
        // instead; newlines are removed last in both cases.
        String zoneDistanceText = StringChecks.trimToLastOccurrence(detailDir, "·", 2);
        if (TextUtils.equals(zoneDistanceText, detailDir)) {
            zoneDistanceText = StringChecks.extractAfterMarker(detailDir, "/", "·");
        }
        if (zoneDistanceText.contains("\n")) {
            zoneDistanceText = zoneDistanceText.replace("\n", "");
        }
        return zoneDistanceText;
    }

    private String extractFeature(NodeInfo current, int[] traits, String[] keywords) {
        // Operation 2 (equals) returns the whole text. Other operations need a keyword index of at
        // least 1 inside the array, since keywords[0] is the tag code read by checkPage and
        // extractResults; an empty keyword gives "".
        String src = selectFeature(current, traits);
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        if (traits[3] == 2) {
            return src;
        }
        int keywordIndex = traits[4];
        if (keywordIndex <= 0) {
            return "";
        }
        if (keywords.length <= keywordIndex) {
            return "";
        }
        String work = keywords[keywordIndex];
        if (TextUtils.isEmpty(work)) {
            return "";
        }
        return applyOperation(traits, src, work);
    }

    private String applyOperation(int[] traits, String src, String work) {
        String result;
        // Cuts the text according to the operation that matched it; operations without an
        // extraction rule give "".
        switch (traits[3]) {
            case 10:
                if (src.contains(work)) {
                    result = pickBestMatch(src, work);
                } else {
                    result = src;
                }
                break;
            case 4:
                // Matching tested a prefix, but here the keyword is searched anywhere. When it is
                // absent, for example because a synonym matched, the whole text is returned.
                if (src.contains(work)) {
                    result = substringAfter(src, work);
                } else {
                    result = src;
                }
                break;
            case 5:
                // Keeps the text before the last occurrence; for example, "10km" with "km" gives
                // "10".
                if (src.endsWith(work)) {
                    result = src.substring(0, src.lastIndexOf(work));
                } else {
                    result = src;
                }
                break;
            case 6:
                // Takes the text between the first s and the last e. Example: work "from<x>to"
                // with src "from A to" gives substring(4, 7), which is " A ".
                int sLen = work.indexOf("<");
                int eLen = work.indexOf(">");
                String s = work.substring(0, sLen);
                String e = work.substring(eLen + 1);
                result = (src.substring(src.indexOf(s) + s.length(), src.lastIndexOf(e)));
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    private String substringAfter(String src, String work) {
        // For keys other than "000", returns the text after the first occurrence.
        if (!TextUtils.equals(work, "000")) {
            return src.substring(src.indexOf(work) + work.length());
        }
        List<Integer> list = new ArrayList<Integer>();
        int start = 0;
        // Collects every start of "000", overlaps included, by stepping one character past each
        // hit.
        while (start >= 0) {
            start = src.indexOf(work, start);
            if (start >= 0) {
                list.add(start);
                start++;
            }
        }
        if (list.size() == 1) {
            return src.substring(list.get(0) + work.length());
        } else {
            start = list.get(0);
            // Follows a run of overlapping hits from the first one and cuts after the last hit of
            // that run. Example: "A0000B" has hits at 1 and 2, so the result is "B"; "1000x000y"
            // has hits at 1 and 5, which are not adjacent, so the result is "x000y".
            for (int index = 1; index < list.size(); index++) {
                int next = list.get(index);
                if (next - start == 1) {
                    start = next;
                }
            }
            return src.substring(start + work.length());
        }
    }

    public void setKeywordMap(Map<String, List<String>> keywordMap) {
        this.keywordMap = keywordMap;
    }

    private List<String> lookupAll(String[] values) {
        // Concatenates the synonyms of each part in part order; duplicates are kept.
        List<String> targets = new ArrayList<>();
        Arrays.asList(values).forEach(e -> addKeywords(targets, e));
        return targets;
    }

    private void addKeywords(List<String> targets, String key) {
        targets.addAll(lookupKeywords(key));
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    boolean isInBounds(Rect target) {
        // Null rects and rects with no height are rejected, while zero width is allowed. Both
        // horizontal edges must lie within [minX, maxX] and both vertical edges within [minY,
        // maxY], inclusive. Example: with bounds 0 to 1080 by 0 to 2400, the rect (10, 20, 10, 50)
        // passes.
        if (target == null) {
            return false;
        }
        if (target.bottom <= target.top) {
            return false;
        }
        return target.bottom >= minY && target.top >= minY
            && target.bottom <= maxY && target.top <= maxY
            && target.left <= target.right && target.right >= minX
            && target.left >= minX && target.right <= maxX
            && target.left <= maxX;
    }
}
