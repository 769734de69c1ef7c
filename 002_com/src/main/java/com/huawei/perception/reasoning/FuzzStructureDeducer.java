/*
 * Finds one labelled text node on a screen for each fuzz rule, then turns the top and bottom hits
 * into a VitalResult. deduce runs deduceFromPage on the given page and, if that yields nothing
 * useful, on the node tree carried by a NodeResult. For each rule, findBestMatch gets anchor nodes
 * from filterBySettledArea, which uses selectBySplitArea and one of the pairing or matching
 * helpers. It then widens the anchors' bounding box by the seek ratios, gathers candidates with
 * collectCandidates, drops row clashes with filterUnpaired and picks one node. The screen-bound
 * fields are shared mutable state, set at the start of each deduceFromPage and read by the
 * geometry checks.
 */
package com.huawei.perception.reasoning;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.perception.knowledgegraph.reasoning.modules.domain.deduce.FuzzStructureData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * 关系推导实现类
 *
 */
public class FuzzStructureDeducer implements Deducer {
    private static final String TAG = "FuzzStructure ";
    /**
     * Screen bounds taken from the first node of the page being processed. updateScreenBounds
     * writes them, and isInSplitRange, isRightHalf and isLeftHalf read them, so they always
     * reflect the last page passed to deduceFromPage.
     */
    private int screenLeft;
    private int screenTop;
    private int screenBottom;
    private int screenRight;

    /**
     * The page is tried first, and its result is kept only if it has a non-empty name or detail
     * dir. Otherwise the same rules run on the node tree inside sensorData. A null sensorData, a
     * non-NodeResult or a null tree gives empty.
     */
    @Override
    public Optional<VitalResult> deduce(ScreenNodeData page, List<?> fuzzData, SupplyResult sensorData) {
        PerceptionLog.info(TAG, "acc deduce");

        // Unchecked cast: elements that are not FuzzStructureData only fail, with
        // ClassCastException, when the loop in deduceFromPage reads them.
        Optional<VitalResult> result = deduceFromPage(page, (List<FuzzStructureData>) fuzzData);

        // A present result whose name and detail dir are both empty is treated like no result and
        // falls through to the sensor page.
        if (result.isPresent()) {
            VitalResult vitalResult = result.get();
            if (!TextUtils.isEmpty(vitalResult.getName()) || !TextUtils.isEmpty(vitalResult.getDetailDir())) {
                return result;
            }
        }

        PerceptionLog.info(TAG, "sensor deduce");
        if (sensorData == null) {
            PerceptionLog.warn(TAG, "page sensorIntegrateData is null");
            return Optional.empty();
        }
        // Only a NodeResult carries a node tree, so any other SupplyResult subtype ends the
        // deduction with empty.
        if (!(sensorData instanceof NodeResult)) {
            PerceptionLog.warn(TAG, "page sensorIntegrateData instance err");
            return Optional.empty();
        }
        ScreenNodeData sensorPage = ((NodeResult) sensorData).getNodeTree();
        if (sensorPage == null) {
            PerceptionLog.warn(TAG, "page sensorPage is null");
            return Optional.empty();
        }

        // Screen bounds are recomputed here from the sensor tree's first node, replacing those of
        // the first page.
        return deduceFromPage(sensorPage, (List<FuzzStructureData>) fuzzData);
    }

    /**
     * Returns empty for a null page, a null or empty node list, or null fuzz data. Each rule
     * contributes at most one node. Rules run in list order, and that order decides which node
     * ends up first in the top and bottom lists.
     */
    private Optional<VitalResult> deduceFromPage(ScreenNodeData page, List<FuzzStructureData> fuzzData) {
        if (page == null || page.getNodeList() == null || page.getNodeList().isEmpty()) {
            PerceptionLog.info(TAG, "page is null");
            return Optional.empty();
        }
        if (fuzzData == null) {
            PerceptionLog.info(TAG, "fuzz data is null");
            return Optional.empty();
        }
        // Must run before findBestMatch, because the split-window and right-half checks measure
        // nodes against these bounds.
        updateScreenBounds(page);
        List<NodeInfo> topList = new ArrayList<>();
        List<NodeInfo> bottomList = new ArrayList<>();

        for (FuzzStructureData fuzzStructureData : fuzzData) {
            NodeInfo bestNode = findBestMatch(fuzzStructureData, page);
            if (bestNode == null) {
                continue;
            }
            // An invisible best match discards the whole rule; the next-best candidate is not
            // tried.
            if (!bestNode.isVisible()) {
                continue;
            }
            int typeCode = fuzzStructureData.getType();
            // Only rules whose getMonthValue of the type code equals 2 are used. Their getDayValue
            // sorts the node into the top list (2) or the bottom list (3), and any other day value
            // drops it. The node search has already run before this filter.
            int screenType = DateCodeUtil.getMonthValue(typeCode);
            if (2 != screenType) {
                continue;
            }
            int locationType = DateCodeUtil.getDayValue(typeCode);
            if (locationType == 2) {
                topList.add(bestNode);
                continue;
            }
            if (locationType == 3) {
                bottomList.add(bestNode);
            }
        }
        // Only the first node of each list is used. With a top node, detailDir is its text and
        // name is the first bottom text, or "" if there is none. With no top node, detailDir is
        // the bottom text and name is "". Example: top "A", bottom "B" gives detailDir "A", name
        // "B"; no top and bottom "B" gives detailDir "B", name "".
        VitalResult vitalResult = new VitalResult();
        if (topList.size() != 0) {
            vitalResult.setDetailDir(topList.get(0).getText());
            if (bottomList.size() != 0) {
                vitalResult.setName(bottomList.get(0).getText());
            } else {
                vitalResult.setName("");
            }
        } else {
            if (bottomList.size() == 0) {
                return Optional.empty();
            }
            vitalResult.setName("");
            vitalResult.setDetailDir(bottomList.get(0).getText());
        }
        return Optional.of(vitalResult);
    }

    /**
     * Treats the first node's bounds as the whole screen area. The caller has already made sure
     * the node list is non-empty.
     */
    private void updateScreenBounds(ScreenNodeData page) {
        Rect screenArea = page.getNodeList().get(0).getBounds();
        screenLeft = screenArea.left;
        screenTop = screenArea.top;
        screenBottom = screenArea.bottom;
        screenRight = screenArea.right;
        PerceptionLog.info(TAG, "screen rect:" + screenArea.toString());
    }

    /**
     * True when the rect's horizontal centre is at or right of the screen's horizontal centre; a
     * null rect gives false. Example: a screen from 0 to 1080 has its centre at 540, and a rect
     * from 500 to 700 has its centre at 600, so the result is true.
     */
    private boolean isRightHalf(Rect rect) {
        if (rect == null) {
            return false;
        }
        float centerX = (rect.right + rect.left) / 2f;
        float screenCenterX = screenLeft + (screenRight - screenLeft) / 2f;
        if (centerX >= screenCenterX) {
            return true;
        }
        return false;
    }

    /**
     * 判断在左侧
     *
     * @param rect 节点
     * @return 判断结果
     */
    private boolean isLeftHalf(Rect rect) {
        if (rect == null) {
            return false;
        }
        float centerX = (rect.right + rect.left) / 2f;
        float screenCenterX = (screenRight - screenLeft) / 2f;
        if (centerX <= screenCenterX) {
            return true;
        }
        return false;
    }

    /**
     * 检查是否在预定义的分割区域内
     *
     * @param rect 节点
     * @param radios 数据
     * @return 判断结果
     */
    private boolean isInSplitRange(Rect rect, Map<String, Float> radios) {
        // The screen height is cut into Split_num equal bands, and the allowed vertical window
        // runs from band Split_start to band Split_end. Example: top 0, bottom 2000, Split_num 4,
        // start 1, end 3 give a window of 500 to 1500. All three keys must be present, because a
        // missing one unboxes null and throws NullPointerException.
        if (rect == null) {
            return false;
        }
        if (radios == null) {
            return false;
        }
        float splitNum = radios.get(DeduceConstants.RadiosKey.SPLIT_NUM);
        float startSplit = radios.get(DeduceConstants.RadiosKey.SPLIT_START);
        float endSplit = radios.get(DeduceConstants.RadiosKey.SPLIT_END);
        float splitStart = screenTop + (screenBottom - screenTop) / splitNum * startSplit;
        float splitEnd = screenTop + (screenBottom - screenTop) / splitNum * endSplit;
        // Rejects rects with zero or negative height.
        if (rect.bottom <= rect.top) {
            return false;
        }
        if (rect.bottom < screenTop || rect.top < screenTop) {
            return false; // 检查节点是否在屏幕内
        }
        // Partial overlap with the window is enough: a rect fails only if it lies wholly above
        // splitStart or wholly below splitEnd. With a window of 500 to 1500, a rect from 400 to
        // 600 passes and one from 1600 to 1700 fails.
        if (rect.bottom < splitStart || rect.top > splitEnd) {
            return false;
        }
        // A zero-width rect passes this check, unlike a zero-height one above.
        if (rect.left > rect.right) {
            return false;
        }
        if (rect.right < screenLeft || rect.left < screenLeft) {
            return false; // 检查节点是否在屏幕内
        }
        // Horizontally the rect must lie fully inside the screen; vertically only screenTop and
        // the split window limit it.
        if (rect.right > screenRight || rect.left > screenRight) {
            return false;
        }
        return true;
    }

    /**
     * Returns the chosen node, or null for a null rule, a null settled area or no anchors. The
     * first sorted candidate whose text matches the Target_Legal pattern wins. Failing that, the
     * top-most remaining candidate is returned, or null if none is left.
     */
    private NodeInfo findBestMatch(FuzzStructureData fuzzStructureData, ScreenNodeData page) {
        if (fuzzStructureData == null || fuzzStructureData.getSettledArea() == null) {
            PerceptionLog.info(TAG, "fuzz data error!");
            return null;
        }
        List<NodeInfo> allNodes = page.getNodeList();
        List<NodeInfo> settledNodes = filterBySettledArea(fuzzStructureData, allNodes);
        // A null result means the settled-area slots were malformed or their anchors could not be
        // found or matched.
        if (settledNodes == null) {
            return null;
        }
        // Union box of all anchor bounds. settledNodes is never empty here, because every branch
        // of filterBySettledArea returns null instead of an empty list.
        int rectLeft = Integer.MAX_VALUE;
        int rectTop = Integer.MAX_VALUE;
        int rectRight = Integer.MIN_VALUE;
        int rectBottom = Integer.MIN_VALUE;
        for (NodeInfo nodeInfo : settledNodes) {
            rectTop = Math.min(rectTop, nodeInfo.getBounds().top);
            rectBottom = Math.max(rectBottom, nodeInfo.getBounds().bottom);
            rectLeft = Math.min(rectLeft, nodeInfo.getBounds().left);
            rectRight = Math.max(rectRight, nodeInfo.getBounds().right);
        }
        // The window extends upward by Seek_top times the box height and downward by Seek_bottom
        // times it, and its right limit is left + width × Seek_right. Example: a box at top 100,
        // bottom 200, left 0, right 300 with Seek_top 0.5, Seek_bottom 1 and Seek_right 2 gives 50
        // to 300 vertically and a right limit of 600. A missing key throws NullPointerException on
        // unboxing.
        float rectHeight = rectBottom - rectTop;
        float minHeight = rectTop - rectHeight * fuzzStructureData.getRadios().get(DeduceConstants.RadiosKey.SEEK_TOP);
        float maxHeight =
                rectBottom + rectHeight * fuzzStructureData.getRadios().get(DeduceConstants.RadiosKey.SEEK_BOTTOM);
        float maxLeft =
                rectLeft + (rectRight - rectLeft) * fuzzStructureData.getRadios().get(DeduceConstants.RadiosKey.SEEK_RIGHT);
        // Candidates can include the anchor nodes themselves if they pass every filter.
        List<NodeInfo> candidates = collectCandidates(minHeight, maxHeight, maxLeft, allNodes, fuzzStructureData);
        // Clash removal runs on candidates in page order, before sorting, so the order affects
        // which half heights are compared.
        List<NodeInfo> urnodeList = filterUnpaired(candidates);
        // Sorts by top ascending, with ties broken by longer text first, so the fallback below is
        // the highest node. getText() is non-null here because collectCandidates skips empty text.
        urnodeList.sort(new Comparator<NodeInfo>() {
            private int compareNodes(NodeInfo node1, NodeInfo node2) {
                if (node1.getBounds().top == node2.getBounds().top) {
                    return node2.getText().length() - node1.getText().length();
                }
                return node1.getBounds().top - node2.getBounds().top;
            }

            @Override
            public int compare(NodeInfo node1, NodeInfo node2) {
                return compareNodes(node1, node2);
            }
        }); // 排序以确保选择最优节点

        // Only the first Target_Legal regex is used; getRegex() must be non-null, and an invalid
        // regex makes Pattern.compile throw PatternSyntaxException.
        List<String> patternList = fuzzStructureData.getRegex().get(DeduceConstants.RegexKey.TARGET_LEGAL);

        Pattern targetIllegalPattern = Pattern.compile(patternList != null && !patternList.isEmpty() ? patternList.get(0) : "");

        for (NodeInfo nodeInfo : urnodeList) {
            if (targetIllegalPattern.matcher(nodeInfo.getText()).find()) {
                return nodeInfo;
            }
        }
        return urnodeList.size() > 0 ? urnodeList.get(0) : null;
    }

    /**
     * 过滤出指定层的Node
     *
     * @param fuzzStructureData 数据
     * @param allNodes nodeList
     * @return 匹配的节点
     */
    private List<NodeInfo> filterBySettledArea(FuzzStructureData fuzzStructureData, List<NodeInfo> allNodes) {
        // The settled area must hold exactly four (type, value) slots, indexed 0 to 3. The
        // structure type chooses which slots are searched and how their nodes are combined. An
        // empty required slot list, a failed match or an unknown type returns null, never an empty
        // list.
        List<NodeInfo> settledNodes = new ArrayList<>();
        List<Pair<Integer, String>> settledAreas = fuzzStructureData.getSettledArea();
        if (settledAreas.size() != 4) {
            PerceptionLog.info(TAG, "settledArea size err");
            return null;
        }
        List<NodeInfo> predList;
        List<NodeInfo> topicList;
        List<NodeInfo> suppList;
        List<NodeInfo> supplList;
        List<NodeInfo> noticeList;
        int structureType = fuzzStructureData.getStructureType();
        List<NodeInfo> settledCores;
        switch (structureType) {
            // Keeps only the shortest node of slot 0, since selectBySplitArea sorts by height
            // ascending.
            case DeduceConstants.StructureType.ONE:
                predList = selectBySplitArea(settledAreas.get(0), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                if (predList.isEmpty()) {
                    return null;
                }
                settledCores = keepFirst(predList);
                break;
            // Slots 0 and 2, paired when their horizontal centres are close.
            case DeduceConstants.StructureType.TWO:
                predList = selectBySplitArea(settledAreas.get(0), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                suppList = selectBySplitArea(settledAreas.get(2), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                if (predList.isEmpty() || suppList.isEmpty()) {
                    return null;
                }
                settledCores = pairByHorizontalOverlap(predList, suppList);
                if (settledCores.isEmpty()) {
                    return null;
                }
                break;
            // Slots 0 and 1, paired when their vertical centres are close.
            case DeduceConstants.StructureType.THREE:
                predList = selectBySplitArea(settledAreas.get(0), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                topicList = selectBySplitArea(settledAreas.get(1), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                if (predList.isEmpty() || topicList.isEmpty()) {
                    PerceptionLog.info(TAG, "settle is empty");
                    return null;
                }
                settledCores = pairByVerticalOverlap(predList, topicList);
                if (settledCores.isEmpty()) {
                    PerceptionLog.info(TAG, "settledCores is empty");
                    return null;
                }
                break;
            // Slot 2 is the reference; it needs a slot 0 node in its column and a slot 3 node in
            // its row.
            case DeduceConstants.StructureType.FOUR:
                predList = selectBySplitArea(settledAreas.get(0), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                suppList = selectBySplitArea(settledAreas.get(2), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                noticeList = selectBySplitArea(settledAreas.get(3), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                if (predList.isEmpty() || suppList.isEmpty() || noticeList.isEmpty()) {
                    return null;
                }
                settledCores = matchHorizontalTriples(predList, suppList, noticeList);
                if (settledCores.isEmpty()) {
                    return null;
                }
                break;
            // Slot 3 is the reference; it needs a slot 1 node in its column and a slot 2 node in
            // its row.
            case DeduceConstants.StructureType.FIVE:
                topicList = selectBySplitArea(settledAreas.get(1), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                suppList = selectBySplitArea(settledAreas.get(2), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                noticeList = selectBySplitArea(settledAreas.get(3), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                if (topicList.isEmpty() || suppList.isEmpty() || noticeList.isEmpty()) {
                    return null;
                }
                settledCores = matchVerticalTriples(topicList, suppList, noticeList);
                if (settledCores.isEmpty()) {
                    return null;
                }
                break;
            // All four slots must close a grid: slot 2 with slot 0 in its column and slot 3 in its
            // row, plus a slot 1 node at the remaining corner.
            case DeduceConstants.StructureType.SIX:
                predList = selectBySplitArea(settledAreas.get(0), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                topicList = selectBySplitArea(settledAreas.get(1), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                suppList = selectBySplitArea(settledAreas.get(2), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                supplList = selectBySplitArea(settledAreas.get(3), allNodes, fuzzStructureData.getRadios(),
                        fuzzStructureData.getRegex());
                if (predList.isEmpty() || topicList.isEmpty() || suppList.isEmpty() || supplList.isEmpty()) {
                    return null;
                }
                settledCores = matchHorizontalQuads(predList, topicList, suppList, supplList);
                if (settledCores.isEmpty()) {
                    return null;
                }
                break;
            default:
                return null;
        }
        settledNodes = settledCores;
        return settledNodes;
    }

    /**
     * Keeps nodes that are inside the split window and the search window, with non-empty text that
     * does not match the first Target_Illegal regex. The class name must also contain one of the
     * Target_cls strings. With no Target_cls entries no node can qualify, so the result is empty.
     */
    private List<NodeInfo> collectCandidates(float minHeight, float maxHeight, float maxLeft,
            List<NodeInfo> allNodes, FuzzStructureData fuzzStructureData) {

        List<String> patternList = fuzzStructureData.getRegex().get(DeduceConstants.RegexKey.TARGET_ILLEGAL);
        String targetIllegal = patternList != null && !patternList.isEmpty() ? fuzzStructureData.getRegex().get(
                DeduceConstants.RegexKey.TARGET_ILLEGAL).get(0) : "";
        List<String> clsRange = fuzzStructureData.getRegex().get(DeduceConstants.RegexKey.TARGET_CLS);
        if (clsRange == null) {
            clsRange = new ArrayList<>();
        }
        // Clamped to the absolute value 0, not to screenTop.
        if (minHeight < 0) {
            minHeight = 0;
        }
        PerceptionLog.info(TAG,
                "minHeight:" + minHeight + ", maxHeight:" + maxHeight + ", " + "leftLimit:" + maxLeft + ", clsRange: "
                        + Arrays.toString(clsRange.toArray()));
        Pattern targetIllegalPattern = Pattern.compile(targetIllegal);
        List<NodeInfo> candidates = new ArrayList<>();
        for (NodeInfo nodeInfo : allNodes) {
            Rect rect = nodeInfo.getBounds();
            if (!isInSplitRange(rect, fuzzStructureData.getRadios())) {
                continue;
            }
            // Containment test: the node's top must be at least minHeight, its bottom at most
            // maxHeight and its right edge at most maxLeft, with no left-side limit.
            if (!(rect.top >= minHeight) || !(rect.bottom <= maxHeight) || !(rect.right <= maxLeft)) {
                continue;
            }
            if (TextUtils.isEmpty(nodeInfo.getText())) {
                continue;
            }
            // An empty illegal pattern turns this filter off; otherwise any partial match in the
            // text excludes the node.
            if (!targetIllegal.isEmpty() && targetIllegalPattern.matcher(nodeInfo.getText()).find()) {
                continue;
            }
            boolean isClsMatch = false;
            // Substring test, not a regex match, despite the list coming from the regex map.
            for (String regex : clsRange) {
                if (nodeInfo.getClassName().contains(regex)) {
                    isClsMatch = true;
                    break;
                }
            }
            if (isClsMatch) {
                candidates.add(nodeInfo);
            }
        }
        return candidates;
    }

    /**
     * True when the class name contains any Settle_No_cls string. A null or empty name, or a
     * missing or empty list, gives false, so the node stays eligible as an anchor.
     */
    private boolean containsNoClsText(String strings, Map<String, List<String>> regex) {
        List<String> noClsList = regex.get(DeduceConstants.RegexKey.SETTLE_NO_CLS);
        if (strings == null || strings.isEmpty() || noClsList == null || noClsList.isEmpty()) {
            return false;
        }
        for (String noClsText : noClsList) {
            if (strings.contains(noClsText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The slot type picks the node field compared with the slot value: 2 means text equals it, 3
     * view id equals it, 4 description contains it, and 5 class name contains it. Type 0 returns
     * an empty list at once, and any other type matches nothing. Nodes must also pass the split
     * window, lie in the right half and not carry an excluded class.
     */
    private List<NodeInfo> selectBySplitArea(Pair<Integer, String> settledArea, List<NodeInfo> allNodes,
            Map<String, Float> radios, Map<String, List<String>> regex) {
        List<NodeInfo> settledGa = new ArrayList<>();
        int areaType = settledArea.first;
        // An empty list here makes filterBySettledArea return null for any structure that needs
        // this slot.
        if (areaType == 0) {
            return settledGa;
        }
        String value = settledArea.second;
        for (NodeInfo nodeInfo : allNodes) {
            if (!isInSplitRange(nodeInfo.getBounds(), radios)) {
                continue;
            }
            if (!isRightHalf(nodeInfo.getBounds())) {
                continue;
            }
            if (containsNoClsText(nodeInfo.getClassName(), regex)) {
                continue;
            }
            switch (areaType) {
                case 5:
                    if (nodeInfo.getClassName().contains(value)) {
                        settledGa.add(nodeInfo);
                    }
                    break;
                case 3:
                    if (nodeInfo.getViewId().equals(value)) {
                        settledGa.add(nodeInfo);
                    }
                    break;
                case 4:
                    if (nodeInfo.getDescription().contains(value)) {
                        settledGa.add(nodeInfo);
                    }
                    break;
                case 2:
                    if (nodeInfo.getText().equals(value)) {
                        settledGa.add(nodeInfo);
                    }
                    break;
                default:
                    break;
            }
        }
        // Height ascending, so index 0 is the shortest anchor that keepFirst and the matchers try
        // first.
        settledGa.sort(new Comparator<NodeInfo>() {
            private int compareNodes(NodeInfo node1, NodeInfo node2) {
                return (node1.getBounds().bottom - node1.getBounds().top)
                        - (node2.getBounds().bottom - node2.getBounds().top);
            }

            @Override
            public int compare(NodeInfo node1, NodeInfo node2) {
                return compareNodes(node1, node2);
            }
        });
        return settledGa;
    }

    /**
     * Precondition: the list is non-empty. Returns a new one-element list holding its first entry.
     */
    private List<NodeInfo> keepFirst(List<NodeInfo> nodeList) {
        List<NodeInfo> result = new ArrayList<>();
        result.add(nodeList.get(0));
        return result;
    }

    /**
     * 只保留纵向中心不与其他节点重叠的节点
     *
     * @param nodeList 节点列表
     * @return 筛选结果
     */
    private List<NodeInfo> filterUnpaired(List<NodeInfo> nodeList) {
        // Each row holds centre Y, half height and a clash flag. Two nodes clash when their centre
        // distance is below the earlier node's half height, and both are then dropped. Example:
        // centres 100 and 110 with half height 20 are both dropped, while a lone centre at 200 is
        // kept. Integer division truncates centres and half heights.
        List<NodeInfo> results = new ArrayList<>();
        int count = nodeList.size();
        int[][] areaInfo = new int[count][3];
        for (int index = 0; index < count; index++) {
            Rect rect = nodeList.get(index).getBounds();
            areaInfo[index][0] = (rect.bottom + rect.top) / 2;
            areaInfo[index][1] = (rect.bottom - rect.top) / 2;
        }
        int index = 0;
        while (index < count - 1) {
            int countIndex = index + 1;
            for (int j = countIndex; j < count; j++) {
                int heightDistance = Math.abs(areaInfo[index][0] - areaInfo[j][0]);
                if (heightDistance < areaInfo[index][1]) {
                    areaInfo[index][2] = 1;
                    areaInfo[j][2] = 1;
                }
            }
            index = countIndex;
        }
        for (int i = 0; i < count; i++) {
            if (areaInfo[i][2] == 0) {
                results.add(nodeList.get(i));
            }
        }
        return results;
    }

    /**
     * Returns the first (pred, topic) pair, scanning pred then topic in list order, whose topic
     * centre Y lies within pred's half height of pred's centre Y, or an empty list. Example: pred
     * 100 to 200 has centre 150 and half height 50; a topic centre of 180 is 30 away, so the two
     * pair.
     */
    private List<NodeInfo> pairByVerticalOverlap(List<NodeInfo> predList, List<NodeInfo> topicList) {
        List<NodeInfo> nodeList = new ArrayList<>();
        for (int i = 0; i < predList.size(); i++) {
            Rect predRect = predList.get(i).getBounds();
            int predCenterY = (predRect.bottom + predRect.top) / 2;
            int predHalfHeight = (predRect.bottom - predRect.top) / 2;

            for (int j = 0; j < topicList.size(); j++) {
                Rect topicRect = topicList.get(j).getBounds();
                int topicCenterY = (topicRect.bottom + topicRect.top) / 2;
                if (Math.abs(topicCenterY - predCenterY) < predHalfHeight) {
                    nodeList.add(predList.get(i));
                    nodeList.add(topicList.get(j));
                    return nodeList;
                }
            }
        }
        return nodeList; // 如果没有找到匹配，返回空列表
    }

    /**
     * For each notice node, finds the first pred whose centre X is within notice's half width and
     * the first supp whose centre Y is within notice's half height. Each notice with both appends
     * notice, pred and supp, so the list grows in threes and may repeat a pred or supp.
     */
    private List<NodeInfo> matchVerticalTriples(List<NodeInfo> predList, List<NodeInfo> suppList,
            List<NodeInfo> noticeList) {
        List<NodeInfo> nodeList = new ArrayList<>();
        for (int index = 0; index < noticeList.size(); index++) {
            Rect noticeRect = noticeList.get(index).getBounds();
            int noticeCenterY = (noticeRect.bottom + noticeRect.top) / 2;
            int noticeHalfHeight = (noticeRect.bottom - noticeRect.top) / 2;
            int noticeCenterX = (noticeRect.right + noticeRect.left) / 2;
            int noticeHalfWidth = (noticeRect.right - noticeRect.left) / 2;

            int predIndex = -1;
            for (int predI = 0; predI < predList.size(); predI++) {
                Rect predRect = predList.get(predI).getBounds();
                int predCenterX = (predRect.right + predRect.left) / 2;
                if (Math.abs(predCenterX - noticeCenterX) < noticeHalfWidth) {
                    predIndex = predI;
                    break;
                }
            }
            int suppIndex = -1;
            for (int suppI = 0; suppI < suppList.size(); suppI++) {
                Rect suppRect = suppList.get(suppI).getBounds();
                int suppCenterY = (suppRect.bottom + suppRect.top) / 2;
                if (Math.abs(suppCenterY - noticeCenterY) < noticeHalfHeight) {
                    suppIndex = suppI;
                    break;
                }
            }
            if (predIndex != -1 && suppIndex != -1) {
                nodeList.add(noticeList.get(index));
                nodeList.add(predList.get(predIndex));
                nodeList.add(suppList.get(suppIndex));
            }
        }
        return nodeList; // 如果没有找到匹配，返回空列表
    }

    /**
     * Same as pairByVerticalOverlap, but it compares centre X against pred's half width, so the
     * pair shares a column.
     */
    private List<NodeInfo> pairByHorizontalOverlap(List<NodeInfo> predList, List<NodeInfo> topicList) {
        List<NodeInfo> nodeList = new ArrayList<>();
        for (int i = 0; i < predList.size(); i++) {
            Rect predRect = predList.get(i).getBounds();
            int predCenterX = (predRect.right + predRect.left) / 2;
            int predHalfWidth = (predRect.right - predRect.left) / 2;

            for (int j = 0; j < topicList.size(); j++) {
                Rect topicRect = topicList.get(j).getBounds();
                int topicCenterX = (topicRect.right + topicRect.left) / 2;
                if (Math.abs(topicCenterX - predCenterX) < predHalfWidth) {
                    nodeList.add(predList.get(i));
                    nodeList.add(topicList.get(j));
                    return nodeList;
                }
            }
        }
        return nodeList;
    }

    /**
     * Same scheme as matchVerticalTriples with topic as the reference. pred must share its column
     * and supp its row, and each success appends topic, pred and supp.
     */
    private List<NodeInfo> matchHorizontalTriples(List<NodeInfo> predList, List<NodeInfo> topicList,
            List<NodeInfo> suppList) {
        List<NodeInfo> nodeList = new ArrayList<>();
        for (int topicIndex = 0; topicIndex < topicList.size(); topicIndex++) {
            Rect topicRect = topicList.get(topicIndex).getBounds();
            int topicCenterY = (topicRect.bottom + topicRect.top) / 2;
            int topicHalfHeight = (topicRect.bottom - topicRect.top) / 2;
            int topicCenterX = (topicRect.right + topicRect.left) / 2;
            int topicHalfWidth = (topicRect.right - topicRect.left) / 2;

            int predIndex = -1;
            for (int predI = 0; predI < predList.size(); predI++) {
                Rect predRect = predList.get(predI).getBounds();
                int predCenterX = (predRect.right + predRect.left) / 2;
                if (Math.abs(topicCenterX - predCenterX) < topicHalfWidth) {
                    predIndex = predI;
                    break;
                }
            }
            int suppIndex = -1;
            for (int i1 = 0; i1 < suppList.size(); i1++) {

                Rect suppRect = suppList.get(i1).getBounds();
                int suppCenterY = (suppRect.bottom + suppRect.top) / 2;
                if (Math.abs(topicCenterY - suppCenterY) < topicHalfHeight) {
                    suppIndex = i1;
                    break;
                }
            }
            if (predIndex != -1 && suppIndex != -1) {
                nodeList.add(topicList.get(topicIndex));
                nodeList.add(predList.get(predIndex));
                nodeList.add(suppList.get(suppIndex));
            }
        }
        return nodeList;
    }

    /**
     * For each topic, takes the first rule in its column and the first supp in its row. It then
     * needs a pred in the rule's row and the supp's column, closing a rectangle. Each success
     * appends topic, rule, supp and pred, and topics lacking a rule or supp are skipped.
     */
    private List<NodeInfo> matchHorizontalQuads(List<NodeInfo> ruleList, List<NodeInfo> predList,
            List<NodeInfo> topicList, List<NodeInfo> suppList) {
        List<NodeInfo> ctgBloclList = new ArrayList<>();
        for (int i = 0; i < topicList.size(); i++) {
            Rect topicRect = topicList.get(i).getBounds();
            int topicCenterY = (topicRect.bottom + topicRect.top) / 2;
            int topicHalfHeight = (topicRect.bottom - topicRect.top) / 2;
            int topicCenterX = (topicRect.right + topicRect.left) / 2;
            int topicHalfWidth = (topicRect.right - topicRect.left) / 2;
            int ruleI = -1;
            for (int ruleIndex = 0; ruleIndex < ruleList.size(); ruleIndex++) {
                Rect ruleRect = ruleList.get(ruleIndex).getBounds();
                int ruleCenterX = (ruleRect.right + ruleRect.left) / 2;
                if (Math.abs(topicCenterX - ruleCenterX) < topicHalfWidth) {
                    ruleI = ruleIndex;
                    break;
                }
            }
            int suppI = -1;
            for (int suppIndex = 0; suppIndex < suppList.size(); suppIndex++) {
                Rect suppRect = suppList.get(suppIndex).getBounds();
                int suppCenterY = (suppRect.bottom + suppRect.top) / 2;
                if (Math.abs(topicCenterY - suppCenterY) < topicHalfHeight) {
                    suppI = suppIndex;
                    break;
                }
            }
            if (ruleI == -1 || suppI == -1) {
                continue;
            }
            int chIndex1 = -1;
            Rect rule1Rect = ruleList.get(ruleI).getBounds();
            int rule1CenterY = (rule1Rect.bottom + rule1Rect.top) / 2;
            int rule1HalfHeight = (rule1Rect.bottom - rule1Rect.top) / 2;
            Rect supp1Rect = suppList.get(suppI).getBounds();
            int supp1CenterX = (supp1Rect.right + supp1Rect.left) / 2;
            int supp1HalfWidth = (supp1Rect.right - supp1Rect.left) / 2;
            for (int predIndex = 0; predIndex < predList.size(); predIndex++) {
                Rect predRect = predList.get(predIndex).getBounds();
                int predCenterX = (predRect.right + predRect.left) / 2;
                // Example: a rule with centre Y 100 and half height 20 and a supp with centre X
                // 500 and half width 50 accept a pred centred at (520, 110).
                if (Math.abs((predRect.bottom + predRect.top) / 2 - rule1CenterY) < rule1HalfHeight) {
                    if (Math.abs(predCenterX - supp1CenterX) < supp1HalfWidth) {
                        chIndex1 = predIndex;
                        break;
                    }
                }
            }
            if (chIndex1 != -1) {
                ctgBloclList.add(topicList.get(i));
                ctgBloclList.add(ruleList.get(ruleI));
                ctgBloclList.add(suppList.get(suppI));
                ctgBloclList.add(predList.get(chIndex1));
            }
        }
        return ctgBloclList;
    }
}
