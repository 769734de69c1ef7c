/*
 * Extracts one title and one address from a captured screen and reports them through the callback
 * held by the base class. start stores the snapshot, page type and package string, checks an
 * exclusion list, then calls buildResult, which reads those fields and so must run after start.
 * buildResult first tries rules whose records carry both a name and an address. Failing that, it
 * picks a title node and then searches address nodes against that title's text and bounds. When
 * several candidates pass, each finder reuses the record's resultType field as a sort key holding
 * an area top, so the topmost candidate wins.
 */
package com.huawei.perception.reasoning;

import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * 地址信息、标题抽离类
 *
 */
public class AddressTask extends Reasoner {
    /**
     * Category passed as the typeId argument to filterRules and findRulesInPage, so every rule
     * lookup in this class is limited to this category.
     */
    private static final int typeId = 2;
    /**
     * Rule ids whose address records isCandidateMatch rejects when no title text was found.
     */
    private static final List<Integer> filteredTypes =
            Arrays.asList(139, 175, 89);
    private ScreenNodeData snapshot;
    private int pageType;
    private String packageName;

    /**
     * 地址信息、标题抽离类
     *
     * @param scene    应用抽离状态
     * @param data     抽离节点数据
     * @param callback 结果回调
     * @param modules  规则列表
     */
    public AddressTask(ReasoningState scene, ScreenNodeData data,
                       ResultCallback2 callback,
                       List<ReasoningModule> modules) {
        // Only delegates; snapshot, pageType and packageName stay unset until start runs.
        super(scene, data, callback, modules);
    }

    /**
     * Does nothing here; the subclasses override it to call start with their own page type and
     * package string.
     */
    @Override
    public void startReasoning() {
    }

    /**
     * 构造最终结果
     */
    private void buildResult() {
        // 先尝试抽取包含的直接结果
        Optional<VitalResult> primaryResultOptional = findDirectMatches();
        // A direct match already holds both name and address, so it is submitted as it is and the
        // title and address pairing below is skipped.
        if (primaryResultOptional.isPresent()) {
            submitResult(primaryResultOptional.get(), packageName);
            return;
        }

        // 抽取不到时，再尝试抽取标题候选结果
        VitalResult primaryResult = null;
        // Without a direct match, the title comes from a name-only candidate. It may be absent, in
        // which case the title text is empty and the later checks treat the title as missing.
        Optional<VitalResult> secondaryResultOptional = findFallbackMatches();
        if (secondaryResultOptional.isPresent()) {
            primaryResult = secondaryResultOptional.get();
        }

        // 保留地址名称区域信息
        String primaryText = primaryResult == null
                ? "" : primaryResult.getName();

        // 保留地址信息区域信息
        VitalResult secondaryResult = null;
        // The address search is driven by the title text and the title node, so it can turn down
        // address nodes that repeat or overlap the title.
        Optional<VitalResult> detailResultOptional =
                findByText(primaryText, primaryResult);
        if (detailResultOptional.isPresent()) {
            secondaryResult = detailResultOptional.get();
        }
        String secondaryText = secondaryResult == null
                ? "" : secondaryResult.getDetailDir();

        // 按照百分比重新判定地址有效性
        if (!AddressPatterns.getInstance().matchesAddressShape(secondaryText)
                && primaryText.startsWith(secondaryText)
                && ((secondaryText.length() * 1.0f / primaryText.length())
                >= 0.8)) {
            secondaryText = "";
        }

        String address = secondaryText;
        String title = primaryText;
        // Strips only the final occurrence of the literal suffix; endsWith has already confirmed
        // that lastIndexOf will find it at the end.
        if (title.endsWith("图片")) {
            int pos = title.lastIndexOf("图片");
            title = title.substring(0, pos);
        }

        // 标题区域底部低于地址区域顶部时，丢弃标题
        int primaryBottom = primaryResult == null ? 0 :
                primaryResult.getPrimaryArea().bottom;
        int tertiaryTop = secondaryResult == null ? 0 :
                secondaryResult.getTertiaryArea().top;
        // A missing address node gives a top of 0, so any title with a positive bottom is then
        // cleared as well. Example: a title bottom of 300 against an address top of 250 drops the
        // title, while a bottom of 200 keeps it.
        if (primaryBottom > tertiaryTop) {
            title = "";
        }

        // 构造最终结果
        VitalResult result = new VitalResult();
        result.setName(title);
        // An empty address here makes submitResult report no results, whatever the title holds.
        result.setDetailDir(address);

        // 返回最终结果
        submitResult(result, packageName);
    }

    /**
     * 找到包含的直接结果
     *
     * @return 结果
     */
    private Optional<VitalResult> findDirectMatches() {
        final int startIndex = 0;
        final int order = 2;
        final int pageCount = 4;
        final int createFlag = 1;
        // The three finders call queryModules with the same arguments except the fourth, which is
        // 4 here, 3 for titles and 2 for addresses.
        List<ReasoningModule> modules = queryModules(
                pageType,
                startIndex,
                order,
                pageCount,
                createFlag
        );
        List<VitalResult> primaryDirOrigins = new ArrayList<>();
        // Candidates accumulate across modules. The loop stops after the first module whose
        // non-empty result list passes isValidCandidate in full; otherwise later modules keep
        // adding candidates.
        for (ReasoningModule module : modules) {
            List<VitalResult> results = extractResults(snapshot, module);
            if (results == null || results.isEmpty()) {
                continue;
            }

            int currentLength = 0;
            for (VitalResult record : results) {
                if (!isValidCandidate(record)) {
                    continue;
                }
                primaryDirOrigins.add(record);
                currentLength++;
            }
            // Example: a module returning 3 records that are all valid stops the loop, while 2
            // valid out of 3 keeps those 2 and moves on to the next module.
            if (currentLength == results.size()) {
                break;
            }
        }

        if (primaryDirOrigins.size() == 0) {
            return Optional.empty();
        }

        if (primaryDirOrigins.size() == 1) {
            return Optional.of(primaryDirOrigins.get(0));
        }

        // 按照顶部坐标排序
        for (VitalResult vitalResult : primaryDirOrigins) {
            // Overwrites resultType with the primary area top so the sort below orders candidates
            // by vertical position; the records' earlier resultType values are lost.
            vitalResult.setResultType(vitalResult.getPrimaryArea().top);
        }
        primaryDirOrigins.sort(Comparator.comparingInt(VitalResult::getResultType));

        return Optional.of(primaryDirOrigins.get(0));
    }

    /**
     * 找到兜底结果
     *
     * @return 结果
     */
    private Optional<VitalResult> findFallbackMatches() {
        final int startIndex = 0;
        final int order = 2;
        final int patternCount = 3;
        final int resultType = 1;

        List<ReasoningModule> filteredModules = queryModules(
                pageType,
                startIndex,
                order,
                patternCount,
                resultType
        );

        // For page type 1, joinIds rearranges the rule order so that trailing rules with a short
        // first keyword are tried first.
        List<ReasoningModule> relevantModules = pageType == 1
                ? joinIds(filteredModules)
                : filteredModules;

        List<VitalResult> dirOriginList = new ArrayList<>();
        // Same stopping rule as findDirectMatches, but a record needs only a usable name, as
        // judged by hasValidText.
        for (ReasoningModule module : relevantModules) {
            List<VitalResult> results = extractResults(snapshot, module);
            if (results == null || results.isEmpty()) {
                continue;
            }

            int previousSize = 0;
            for (VitalResult record : results) {
                if (!hasValidText(record)) {
                    continue;
                }
                previousSize++;
                dirOriginList.add(record);
            }
            if (previousSize == results.size()) {
                break;
            }
        }

        if (dirOriginList.size() == 0) {
            return Optional.empty();
        }

        if (dirOriginList.size() == 1) {
            return Optional.of(dirOriginList.get(0));
        }

        for (VitalResult record : dirOriginList) {
            // The topmost title wins, ranked by primary area top.
            record.setResultType(record.getPrimaryArea().top);
        }
        dirOriginList.sort(Comparator.comparingInt(VitalResult::getResultType));
        return Optional.of(dirOriginList.get(0));
    }

    /**
     * 开始抽离地址信息
     *
     * @param data     节点数据
     * @param type     地址信息、保留地址抽离类型
     * @param package1 地址信息、保留地址抽离包名信息
     */
    void start(ScreenNodeData data, int type, String package1) {
        // These fields feed every finder, which is why start must come before buildResult; the
        // subclasses call it from startReasoning.
        snapshot = data;
        pageType = type;
        packageName = package1;
        String realPackageName = snapshot.getExtra();
        // A null extra becomes an empty string, so the contains lookup below is never asked about
        // null.
        realPackageName = realPackageName != null
                ? realPackageName : "";

        // When groupMap is missing it is created empty; get then returns null and no page is
        // excluded.
        if (null == groupMap) {
            groupMap = new HashMap<>();
        }
        final int deleteFlag = -1;
        // The exclusion list is looked up by a key built from this category, the page type and -1.
        List<String> fileNameList = groupMap.get(DateCodeUtil.toYearMonthDay(
                typeId,
                pageType,
                deleteFlag
        ));

        // 当前页面在排除列表中，回调结果
        if (fileNameList != null && fileNameList.contains(realPackageName)) {
            // An excluded page is reported through onFailure with no results. This differs from
            // submitResult, which uses onResult even when nothing was found.
            scene.setResults(null);
            scene.setExtra(package1);
            callback.onFailure(scene);
            return;
        }

        // 构造最终结果
        buildResult();
    }

    /**
     * 加载规则库
     *
     * @param modules 所有规则
     * @param pages   页面类型
     * @param type    规则类型
     * @return 规则列表
     */
    static List<ReasoningModule> loadModules(List<ReasoningModule> modules, int[] pages, int type) {
        // Static so the subclasses can filter the rule list inside their super(...) call, before
        // an instance exists; it fixes the category to typeId.
        return filterRules(
                modules,
                pages,
                typeId,
                type
        );
    }

    /**
     * 比对规则信息
     *
     * @param type            规则类型
     * @param startIndex      规则开始编号
     * @param lastIndex       规则末尾编号
     * @param patternCount    关键词规则个数
     * @param considerNewRule 是否需要新规则
     * @return 对应的规则
     */
    List<ReasoningModule> queryModules(int type, int startIndex, int lastIndex,
                                       int patternCount, int considerNewRule) {
        // Prepends this category to the lookup; the type argument is the page type that start
        // stored.
        return super.findRulesInPage(
                typeId,
                type,
                startIndex,
                lastIndex,
                patternCount,
                considerNewRule
        );
    }

    /**
     * 规则匹配信息
     *
     * @param record 地址信息
     * @return 匹配结果
     */
    private boolean isValidCandidate(VitalResult record) {
        // A direct match needs a non-empty name and address, an address area inside bounds, and
        // both texts passing their AddressPatterns checks. The first failing test returns false.
        String detailDir = record.getDetailDir();
        String name = record.getName();
        if (TextUtils.isEmpty(detailDir)) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (!isInBounds(record.getTertiaryArea())) {
            return false;
        }
        if (!AddressPatterns.getInstance().isNotExcludedType5(name)) {
            return false;
        }
        if (!AddressPatterns.getInstance().isNotExcludedType4(detailDir)) {
            return false;
        }
        return true;
    }

    /**
     * 组合多个规则
     *
     * @param pList 规则列表
     * @return 组合好的规则列表
     */
    private List<ReasoningModule> joinIds(List<ReasoningModule> pList) {
        // Walks back from the end, collecting rules whose first keyword has at most 2 characters
        // and stopping at the first longer one, then places that trailing block first. Example
        // with first keywords "abc", "x", "yy": the walk collects "yy" and "x", stops at "abc" and
        // leaves firstShort at 1. After reversal the result is "x", "yy", "abc". An empty list
        // returns an empty list.
        List<ReasoningModule> ret = new ArrayList<>();
        int index;
        int end = pList.size() - 1;
        int firstShort = 0;
        // 从末尾收集首个关键词长度不超过 2 的规则
        for (index = end; index >= 0; index--) {
            if (pList.get(index).getKeywords()[0].length() <= 2) {
                ret.add(pList.get(index));
                firstShort = index;
            } else {
                break;
            }
        }
        // 翻转列表
        Collections.reverse(ret);

        // 未收集到规则或收集到首个规则时，追加全部规则
        if (firstShort == 0) {
            ret.addAll(pList);
        } else {
            // Otherwise only the rules in front of the collected block are appended, keeping their
            // original order.
            for (int i = 0; i < firstShort; i++) {
                ret.add(pList.get(i));
            }
        }
        return ret;
    }

    /**
     * 判定名称节点是否有效
     *
     * @param record 节点信息
     * @return 当前节点有效返回true，否则返回false
     */
    private boolean hasValidText(VitalResult record) {
        // Title candidates need only a non-empty name, an in-bounds primary area and the name
        // check; the address fields are not consulted.
        String val = record.getName();
        if (TextUtils.isEmpty(val)) {
            return false;
        }
        if (!isInBounds(record.getPrimaryArea())) {
            return false;
        }
        if (!AddressPatterns.getInstance().isNotExcludedType5(val)) {
            return false;
        }
        return true;
    }

    /**
     * 检查地址信息、保留地址节点是否匹配
     *
     * @param record 地址信息
     * @param match  是否相匹配
     * @param val1   地址信息起始字符串
     * @param val2   保留地址起始字符串
     * @return 匹配的地址信息
     */
    private boolean matchesRelativeText(VitalResult record,
                                        boolean match,
                                        String val1,
                                        VitalResult val2) {
        // Used for page type 1. Without title text, any record with a non-empty address is
        // accepted. With a title, the record is rejected if its address area equals the title's
        // name area, then the concatenation test runs, then an address-shaped origin is accepted,
        // and otherwise textSimilar decides.
        String dirShort = record.getDetailDir();
        if (TextUtils.isEmpty(dirShort)) {
            return false;
        }
        // match is true only when the title text is non-empty, so val1 has at least one character
        // in the ratio tests that follow.
        if (!match) {
            return true;
        }
        if (sameBounds(record, val2)) {
            return false;
        }
        // 名称以地址与描述拼接的文本开头时，认为该区域无效
        String dirOrigin = record.getDetailDirOrigin();
        String des = record.getDescription();
        if (!TextUtils.isEmpty(des)
                && val1.replace(" ", "").startsWith(dirOrigin.replace(" ", "") + des.replace(" ", ""))) {
            return false;
        }
        if (AddressPatterns.getInstance().matchesAddressShape(dirOrigin)) {
            return true;
        }
        if (textSimilar(val1, dirOrigin, dirShort)) {
            return true;
        }
        return false;
    }

    /**
     * 找到匹配的文本信息
     *
     * @param val            地址名称
     * @param fallbackResult 名称节点
     * @return 匹配的地址名称
     */
    private Optional<VitalResult> findByText(String val,
                                             VitalResult fallbackResult) {
        final int startIndex = 0;
        final int order = 2;
        final int pageCount = 2;
        final int resultType = 1;
        List<ReasoningModule> dirOriginList = queryModules(pageType,
                startIndex, order, pageCount, resultType
        );
        List<VitalResult> resultList = new ArrayList<>();
        // Records whether a title was found; when it is false, isCandidateMatch skips most of the
        // comparisons against the title.
        final boolean secondaryExist = !TextUtils.isEmpty(val);
        for (ReasoningModule module : dirOriginList) {
            List<VitalResult> results = extractResults(snapshot, module);
            if (results == null || results.isEmpty()) {
                continue;
            }

            int originSize = resultList.size();
            for (VitalResult record : results) {
                if (!isCandidateMatch(record,
                        secondaryExist, val, module.getId(), fallbackResult)) {
                    continue;
                }
                resultList.add(record);
            }
            // Unlike the other finders, this search stops at the first module that contributes any
            // accepted record.
            if (originSize < resultList.size()) {
                break;
            }
        }

        if (resultList.size() == 0) {
            return Optional.empty();
        }

        if (resultList.size() == 1) {
            return Optional.of(resultList.get(0));
        }

        for (VitalResult record : resultList) {
            // Ranks by the top of the address (tertiary) area rather than the name area.
            record.setResultType(record.getTertiaryArea().top);
        }
        resultList.sort(Comparator.comparingInt(VitalResult::getResultType));

        return Optional.of(resultList.get(0));
    }

    /**
     * 判定当前节点是否符合条件
     *
     * @param record          待匹配节点
     * @param originSize      名称是否非空
     * @param val             地址信息字符串
     * @param deduction       规则编号
     * @param fallbackResult  名称节点
     * @return 节点是否符合条件
     */
    private boolean isCandidateMatch(VitalResult record,
                                     boolean originSize,
                                     String val,
                                     int deduction,
                                     VitalResult fallbackResult) {
        // Page type 0 uses the prefix rules and page type 1 uses the relative-text rules; any
        // other page type skips both and applies only the common checks below. For either named
        // page, records from the ids in filteredTypes are refused when there is no title.
        switch (pageType) {
            case 0:
                if (filteredTypes.contains(deduction)
                        && !originSize) {
                    return false;
                }
                if (!matchesByPrefix(record, originSize,
                        val, fallbackResult
                )) {
                    return false;
                }
                break;
            case 1:
                if (filteredTypes.contains(deduction)
                        && !originSize) {
                    return false;
                }
                if (!matchesRelativeText(record, originSize,
                        val, fallbackResult
                )) {
                    return false;
                }
                break;
            default:
                break;
        }

        // Common checks: the address area must be in bounds, and the address must be non-empty and
        // pass isNotExcludedType4.
        if (!isInBounds(record.getTertiaryArea())) {
            return false;
        }
        String detailDir = record.getDetailDir();
        if (TextUtils.isEmpty(detailDir)) {
            return false;
        }
        if (!AddressPatterns.getInstance().isNotExcludedType4(detailDir)) {
            return false;
        }
        String description = record.getDescription();
        // A missing description is accepted; only a present one must pass isNotExcludedType1.
        if (TextUtils.isEmpty(description)) {
            return true;
        }
        if (!AddressPatterns.getInstance().isNotExcludedType1(description)) {
            return false;
        }
        return true;
    }

    /**
     * 检查首字符串是否匹配
     *
     * @param record 地址信息
     * @param match  是否匹配
     * @param val1   地址信息起始字符串
     * @param val2   保留地址信息起始字符串
     * @return true为选中，false反之
     */
    private boolean matchesByPrefix(VitalResult record,
                                    boolean match,
                                    String val1,
                                    VitalResult val2) {
        // Used for page type 0. Without title text, any record with a non-empty address is
        // accepted; a record whose address area equals the title's name area is rejected.
        String dirShort = record.getDetailDir();
        if (TextUtils.isEmpty(dirShort)) {
            return false;
        }

        if (!match) {
            return true;
        }

        if (sameBounds(record, val2)) {
            return false;
        }

        // The final return rejects a record when either dirShort or dirOrigin is a prefix of the
        // title covering at least 55% of it. Example: a 20-character title that starts with an
        // 11-character address gives 0.55 and is rejected, while a 10-character prefix gives 0.5
        // and passes.
        String dirOrigin = record.getDetailDirOrigin();

        // 地址信息对应主地址区域的值符合规范，直接认为有效
        if (AddressPatterns.getInstance().matchesAddressShape(dirOrigin)) {
            return true;
        }

        // 名称以该地址开头且地址长度不小于 15 时，认为该区域无效
        if (val1.startsWith(dirOrigin) && dirOrigin.length() >= 15) {
            return false;
        }

        // 名称以地址与描述拼接的文本开头时，认为该区域无效
        String des = record.getDescription();
        if (!TextUtils.isEmpty(des) && val1.replace(" ", "").startsWith(dirOrigin.replace(" ", "") + des.replace(" ", ""))) {
            return false;
        }

        /*
         * 地址信息与备用地址信息，检查是否存在起始字符串相同情况，
         * 如果存在，且区域节点文本长度超过设置的阈值，则认为该区域无效
         */
        return (!val1.startsWith(dirShort)
                || (dirShort.length() * 1.0f / val1.length()
                < 0.55))
                && (!val1.startsWith(dirOrigin)
                || (dirOrigin.length() * 1.0f / val1.length()
                < 0.55));
    }

    /**
     * 检查节点位置是否匹配
     *
     * @param record1 节点
     * @param record2 节点
     * @return 节点果匹配
     */
    private boolean sameBounds(VitalResult record1,
                               VitalResult record2) {
        // Compares the second record's name area with the first record's address area, edge by
        // edge. Any null record or area yields false, so a missing title node never causes a
        // rejection.
        if (record2 == null) {
            return false;
        }
        if (record1 == null) {
            return false;
        }

        Rect nameBounds = record2.getPrimaryArea();
        Rect addressBounds = record1.getTertiaryArea();
        if (nameBounds == null || addressBounds == null) {
            return false;
        }

        if (nameBounds.bottom != addressBounds.bottom) {
            return false;
        }
        if (nameBounds.top != addressBounds.top) {
            return false;
        }
        if (nameBounds.left != addressBounds.left) {
            return false;
        }
        if (nameBounds.right != addressBounds.right) {
            return false;
        }
        return true;
    }

    /**
     * 检查节点文本是否相似
     *
     * @param val1 地址信息的起始字符串
     * @param val2 文本近邻字符
     * @param val3 地址信息短字符
     * @return 均不满足相似条件时返回true
     */
    private boolean textSimilar(String val1,
                                String val2, String val3) {
        // Returns true only when none of the three prefix tests hold. dirShort must cover 55% of
        // the title to count; dirOrigin must cover 55% for titles under 20 characters and 50% from
        // 20 characters on. Example: a 24-character title that starts with a 12-character
        // dirOrigin gives 0.5, sets the long-name flag and returns false.
        boolean startsWithShortAddress = false;
        boolean shortNameStartsWithAddress = false;
        boolean longNameStartsWithAddress = false;
        if (val1.startsWith(val3)
                && ((val3.length() * 1.0f / val1.length())
                >= 0.55)) {
            startsWithShortAddress = true;
        }
        if (val1.length() < 20 && val1.startsWith(val2)
                && ((val2.length() * 1.0f / val1.length())
                >= 0.55)) {
            shortNameStartsWithAddress = true;
        }
        if (val1.length() >= 20 && val1.startsWith(val2)
                && ((val2.length() * 1.0f / val1.length())
                >= 0.5)) {
            longNameStartsWithAddress = true;
        }
        return !startsWithShortAddress && !shortNameStartsWithAddress && !longNameStartsWithAddress;
    }

    /**
     * 返回抽离结果
     *
     * @param result   抽离结果
     * @param package1 包名信息
     */
    void submitResult(VitalResult result,
                      String package1) {
        // An empty address still reports through onResult, with results set to null rather than to
        // an empty list.
        if (TextUtils.isEmpty(result.getDetailDir())) {
            scene.setResults(null);
            scene.setExtra(package1);
            callback.onResult(scene);
            return;
        }

        // 将地址信息添加到地址列表中
        List<ReasoningResult> addressList =
                new ArrayList<>();
        // At most one result is reported, pairing the title with the address.
        addressList.add(new ReasoningResult(
                result.getName(),
                result.getDetailDir()
        ));
        scene.setResults(addressList);
        scene.setExtra(package1);
        callback.onResult(scene);
    }
}
