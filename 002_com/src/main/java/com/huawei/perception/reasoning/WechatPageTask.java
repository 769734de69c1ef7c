/*
 * Decides what kind of page a captured screen shows and extracts names and addresses for it.
 * startReasoning runs a fixed chain: the exclusion list, type 0 rules, the type 2 list, the type 1
 * list or rules, type 3 rules, and finally a generic page check that hands off to FallbackTask.
 * The first branch that applies ends the run. Each extraction path builds VitalResult lists from
 * the snapshot, and submitResults turns them into ReasoningResult entries on the shared state
 * before calling onResult. Every branch reports with the same fixed package string as extra.
 */
package com.huawei.perception.reasoning;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.perception.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WechatPageTask extends GenericReasoner {
    /**
     * Prefix for the log lines this task writes.
     */
    private static final String logTag = "IWR ";
    /**
     * Used both as the rule type for the constructor's filter and as the first two parts of every
     * group-list key.
     */
    private static final int defaultType = 0;
    private ScreenNodeData snapshot;
    private int[] typeIds;
    private List<ReasoningModule> modules;

    /**
     * 微信页面抽离任务
     *
     * @param scene     应用抽离状态数据
     * @param data      抽离节点数据
     * @param callback  结果回调
     * @param modules   所有规则码
     * @param typeIds   规则过滤码
     */
    public WechatPageTask(ReasoningState scene,
                          ScreenNodeData data,
                          ResultCallback2 callback,
                          List<ReasoningModule> modules,
                          int[] typeIds) {
        // typeIds is cloned once for the filter and again for the field, so later changes to the
        // caller's array affect neither.
        super(scene, data, callback, filterRules(modules,
                typeIds != null ? typeIds.clone() : new int[0], defaultType));
        snapshot = data;
        this.typeIds = typeIds != null ? typeIds.clone() : new int[0];
        // The unfiltered rule list is kept so that FallbackTask can filter it in its own way.
        this.modules = modules;
    }

    /**
     * 判断当前截图节点是否符合任一规则
     *
     * @return 是否符合规则
     */
    private boolean matchesAnyModule() {
        // Checks rules from lookup category 1 with the arguments 0, 0, 1, 1, 1; the first rule
        // whose checkPage passes ends the search.
        final int page = 1;
        for (ReasoningModule module : findRulesInPage(
                page, 0, 0, 1, 1, 1)) {
            if (checkPage(snapshot, module)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理第1类规则，抽离名称与地址
     */
    private void handleNodeList() {
        final int startIndex = 0;
        final int order = 2;
        final int patternCount = 4;
        final int resultType = 1;

        // Unlike the type 0 and type 2 path, results here are taken without isUsableNode filtering
        // and without sorting.
        List<ReasoningModule> searchModules = findRules(startIndex, resultType,
                order, patternCount, 1);
        List<VitalResult> foundResults = new ArrayList<>();

        // 遍历匹配所有规则
        for (ReasoningModule module : searchModules) {
            List<VitalResult> results = extractResults(snapshot, module);
            if (results == null || results.isEmpty()) {
                continue;
            }
            foundResults.addAll(results);

            // 若所有节点的名称或地址至少一项非空，则停止搜索
            int count = 0;
            for (VitalResult node : results) {
                if (!TextUtils.isEmpty(node.getName()) || !TextUtils.isEmpty(node.getDetailDir())) {
                    count++;
                }
            }
            // Every non-empty result list is kept, and the search stops after the first module in
            // which each record has a name or an address. Example: 3 records with one fully empty
            // keep the search going, while 3 records that all have text stop it.
            if (count == results.size()) {
                break;
            }
        }

        // 仅有名称而无地址时，将名称作为地址
        for (VitalResult result : foundResults) {
            String tempStr = result.getName();
            // Mutates the records so that a name-only record becomes an address-only one. Example:
            // name "X" with an empty address becomes an empty name with address "X".
            if (TextUtils.isEmpty(result.getDetailDir()) && !TextUtils.isEmpty(tempStr)) {
                result.setDetailDir(tempStr);
                result.setName("");
            }
        }

        // 回调给定义结果列表
        submitResults(foundResults, resultType, false);
    }

    /**
     * 判断当前截图节点是否含有当前规则
     *
     * @param resultType 规则类型
     * @return 是否含有当前规则
     */
    private boolean hasModuleOfType(int resultType) {
        // 打印日志
        PerceptionLog.info(logTag, "type:" + resultType);

        final int startIndex = 0;
        final int pageType = 1;
        final int patternCount = 1;

        // Returns true at the first rule of that type whose checkPage passes on the snapshot; if
        // no rule passes, the result is false.
        for (ReasoningModule module : findRules(startIndex,
                resultType, pageType, patternCount, 1)) {
            if (checkPage(snapshot, module)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理当前截图含有某一规则状态逻辑
     *
     * @param resultType 规则类型
     */
    private void handleTypeFiltered(int resultType) {
        final int startIndex = 0;
        final int secondSegment = 2;
        final int counter = 1;

        // Gathers usable nodes from every matching rule, with no early stop.
        List<ReasoningModule> matchingRules = findRules(startIndex, resultType,
                secondSegment, counter, 1);
        List<VitalResult> matchingNodes = new ArrayList<>();

        // 逐一读取匹配规则，获取到当前截图符合的所有规则节点
        for (ReasoningModule rule : matchingRules) {
            List<VitalResult> nodes = extractResults(snapshot, rule);
            if (nodes == null || nodes.isEmpty()) {
                continue;
            }
            for (VitalResult node : nodes) {
                if (isUsableNode(node)) {
                    matchingNodes.add(node);
                }
            }
        }

        // 选择无地址文本的节点
        List<VitalResult> filteredNodes = new ArrayList<>();
        // 是否为地图窗口页
        boolean isMapPage = false;
        for (VitalResult record : matchingNodes) {
            // Only nodes with an empty getDirOrigin are reported. A node that has text is dropped,
            // but if that text ends with one of four map-name string resources, the page is marked
            // as a map page.
            String detailAddress = record.getDirOrigin();
            // 无地址文本
            if (TextUtils.isEmpty(detailAddress)) {
                filteredNodes.add(record);
            } else {
                // 以地图名称结尾，认为属于地图窗口页
                Context context = ConfigManager.getInstance().getAppContext();
                // 匹配中文名称
                if (detailAddress.endsWith(context.getString(R.string.map_zh_simple))
                        || detailAddress.endsWith(context.getString(R.string.map_zh_complex))
                        // 匹配英文名称
                        || detailAddress.endsWith(context.getString(R.string.map_en_simple))
                        || detailAddress.endsWith(context.getString(R.string.map_en_complex))) {
                    isMapPage = true;
                }
            }
        }

        // 以顶部坐标作为排序依据
        for (VitalResult result : filteredNodes) {
            // resultType is overwritten with the primary area top so it can serve as the sort key.
            result.setResultType(result.getPrimaryArea().top);
        }

        // 排序结果
        final int sizeLimit = 1;
        // Sorting is skipped for zero or one node, since the order cannot change.
        if (filteredNodes.size() > sizeLimit) {
            filteredNodes.sort(Comparator.comparingInt(VitalResult::getResultType));
        }

        // 回调给定义结果列表
        submitResults(filteredNodes, resultType, isMapPage);
    }

    @Override
    public void startReasoning() {
        // 如果当前截图节点为空
        if (snapshot.getItems() == null) {
            // 不符合规则，返回失败信息
            scene.setExtra("com.tencent.mm");
            callback.onFailure(scene);
            return;
        }

        // 获取当前节点包名
        String packageName = snapshot.getExtra();
        // A null extra becomes an empty string, so contains is never asked about null.
        packageName = packageName != null ? packageName : "";

        // A missing groupMap is replaced by an empty one, which makes every list lookup below
        // return null.
        if (null == groupMap) {
            groupMap = new HashMap<>();
        }
        final int id1 = -1;
        // Keys are built from defaultType twice plus a list id: -1 for excluded pages, and 2 and 1
        // for pages sent onto those paths.
        List<String> fileNameList = groupMap.get(DateCodeUtil.toYearMonthDay(
                defaultType, defaultType, id1));
        // 当前页面在排除列表中
        if (fileNameList != null && fileNameList.contains(packageName)) {
            // 不符合规则，返回失败信息
            scene.setExtra("com.tencent.mm");
            callback.onFailure(scene);
            return;
        }

        // 命中第0类规则
        if (hasModuleOfType(0)) {
            // Type 0 rules are checked before the type 2 list, so a page that matches both goes
            // through the type 0 path.
            handleTypeFiltered(0);
            return;
        }

        // 当前页面在第2类列表中
        final int id2 = 2;
        fileNameList = groupMap.get(DateCodeUtil.toYearMonthDay(
                defaultType, defaultType, id2));
        if (fileNameList != null && fileNameList.contains(packageName)) {
            handleTypeFiltered(2);
            return;
        }

        // 当前页面在第1类列表中，或命中第1类规则
        final int id3 = 1;
        fileNameList = groupMap.get(DateCodeUtil.toYearMonthDay(
                defaultType, defaultType, id3));
        // && binds tighter than ||, so the type 1 rules are checked only when the type 1 list does
        // not contain the package.
        if (null != fileNameList && fileNameList.contains(packageName)
                || hasModuleOfType(1)) {
            handleNodeList();
            return;
        }

        // 命中第3类规则，回调空结果
        if (hasModuleOfType(3)) {
            // Type 3 reports an empty list, yet still sets needsWindow and marks the page as
            // detected, because submitResults receives true for isMapPage.
            submitResults(new ArrayList<>(), 3, true);
            return;
        }

        // 所有规则均不匹配时，进行兜底处理
        if (matchesAnyModule()) {
            // FallbackTask also reports failure with the same package string, so this branch
            // differs from the final one only in skipping the log line.
            new FallbackTask(scene, snapshot, callback,
                    modules, typeIds).startReasoning();
            return;
        }

        // 不符合规则，返回信息
        PerceptionLog.info(logTag, "not page");
        scene.setExtra("com.tencent.mm");
        callback.onFailure(scene);
    }

    /**
     * 判定节点是否可用
     *
     * @param node 节点
     * @return 命中状态
     */
    private boolean isUsableNode(VitalResult node) {
        // Both the name area and the address area must be in bounds, and each text must pass its
        // own exclusion check; the first failure returns false.
        if (!isInBounds(node.getPrimaryArea())) {
            return false;
        }
        if (!isInBounds(node.getTertiaryArea())) {
            return false;
        }
        if (!AddressPatterns.getInstance().isNotExcludedType2(node.getDetailDir())) {
            return false;
        }
        if (!AddressPatterns.getInstance().isNotExcludedType3(node.getName())) {
            return false;
        }
        return true;
    }

    /**
     * 返回抽离结果
     *
     * @param results    结果列表
     * @param resultType 规则类型
     * @param isMapPage  是否为地图页
     */
    private void submitResults(List<VitalResult> results,
                               int resultType,
                               boolean isMapPage) {
        // 返回结果构造
        List<ReasoningResult> addresses = new ArrayList<>();
        for (VitalResult vitalResult : results) {
            ReasoningResult reasoningResult =
                    new ReasoningResult(vitalResult.getName(),
                            vitalResult.getDetailDir());
            if (resultType == 0) {
                // For type 0, the record's getAltDir becomes the result's extra; other types leave
                // extra null.
                reasoningResult.setExtra(vitalResult.getAltDir());
            }
            addresses.add(reasoningResult);
        }
        // pageDetected is set on every call, so false here clears an earlier true.
        scene.setPageDetected(isMapPage);
        // 完整窗口
        if (resultType == 0 || resultType == 3) {
            // Types 1 and 2 leave needsWindow as it was instead of setting it to false.
            scene.setNeedsWindow(true);
        }
        scene.setResults(addresses);
        scene.setExtra("com.tencent.mm");
        callback.onResult(scene);
    }
}
