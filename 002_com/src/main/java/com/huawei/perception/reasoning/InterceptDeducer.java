/*
 * Applies a list of InterceptData rules to the attribute map of a NodeResult page, either to
 * decide whether the page matches or to fill a VitalResult. Each rule's type is split with
 * DateCodeUtil into a middle and a low digit pair. Middle 1 marks page-matching rules (low 1
 * positive, low 2 negative), and middle 2 marks result rules (low 3 name, low 2 direction). Both
 * paths return false or empty for a null page, a page that is not a NodeResult or a null attribute
 * map, and neither keeps state between calls.
 */
package com.huawei.perception.reasoning;

import android.text.TextUtils;

import com.huawei.perception.knowledgegraph.reasoning.modules.domain.deduce.InterceptData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class InterceptDeducer implements Deducer {
    private static final String TAG = "InterceptDeduce ";

    @Override
    public Optional<VitalResult> deduce(ScreenNodeData screenNodeData, List<?> orderList, PageData sensorIntegrateData) {
        // The list is cast without checking its elements, so a non-InterceptData element fails
        // with ClassCastException only when read.
        return deduceIntercepts(sensorIntegrateData, (List<InterceptData>) orderList);
    }

    @Override
    public boolean isApplicable(ScreenNodeData screenNodeData, List<?> currentClickData, PageData sensorIntegrateData) {
        return deducePageIntercepts(sensorIntegrateData, (List<InterceptData>) currentClickData);
    }

    /**
     * Only the page is checked here; the rule list goes straight to buildResult.
     */
    private Optional<VitalResult> deduceIntercepts(PageData sensorIntegrateData, List<InterceptData> interceptDataList) {
        PerceptionLog.info(TAG, "start deduce");
        if (sensorIntegrateData == null) {
            PerceptionLog.warn(TAG, "sensorIntegrateData is null");
            return Optional.empty();
        }
        if (!(sensorIntegrateData instanceof NodeResult)) {
            PerceptionLog.warn(TAG, "sensorIntegrateData instance err");
            return Optional.empty();
        }

        Map<String, String> intentMap = ((NodeResult) sensorIntegrateData).getAttributes();
        if (intentMap == null) {
            PerceptionLog.info(TAG, "intentMap is null");
            return Optional.empty();
        }
        return buildResult(interceptDataList, intentMap);
    }

    /**
     * 页面拦截
     *
     * @param sensorIntegrateData 意图slot信息
     * @param interceptDataList   需拦截的页面参数列表
     * @return 是否匹配
     */
    private boolean deducePageIntercepts(PageData sensorIntegrateData, List<InterceptData> interceptDataList) {
        PerceptionLog.info(TAG, "start handleDeducePage");
        if (interceptDataList == null || interceptDataList.isEmpty()) {
            PerceptionLog.warn(TAG, "page interceptData is null");
            return false;
        }

        if (sensorIntegrateData == null) {
            PerceptionLog.warn(TAG, "page sensorIntegrateData is null");
            return false;
        }

        if (!(sensorIntegrateData instanceof NodeResult)) {
            PerceptionLog.warn(TAG, "page sensorIntegrateData instance err");
            return false;
        }

        Map<String, String> intentMap = ((NodeResult) sensorIntegrateData).getAttributes();
        if (intentMap == null) {
            PerceptionLog.info(TAG, "page intentMap is null");
            return false;
        }

        int positiveNum = 0;
        int positiveRight = 0;
        int negativeNum = 0;
        int negativeRight = 0;
        for (InterceptData data : interceptDataList) {
            int type = data.getType();
            // E.g. type 101 gives month 1 and day 1, a positive rule, and 102 gives a negative
            // rule; a type such as 203 is skipped here.
            int month = DateCodeUtil.getMonthValue(type);
            int day = DateCodeUtil.getDayValue(type);
            if (1 != month) {
                continue;
            }

            switch (day) {
                case 1:
                    positiveNum++;
                    String value = intentMap.get(data.getWord());
                    // A word missing from the map still counts in the rule total but can never
                    // count as right, for negative rules too.
                    if (value != null && value.contains(data.getTarget())) {
                        positiveRight++;
                    }
                    break;
                case 2:
                    negativeNum++;
                    String negativeValue = intentMap.get(data.getWord());
                    if (negativeValue != null && !negativeValue.contains(data.getTarget())) {
                        negativeRight++;
                    }
                    break;
                default:
                    break;
            }
        }

        PerceptionLog.info(TAG, "positiveNum:" + positiveNum + ", right:" + positiveRight + ", negativeNum:"
            + negativeNum + ", right:"
            + negativeRight);

        // Positive rules dominate: when any exist, one match decides and negative results are
        // ignored. Only without them does one satisfied negative rule suffice; e.g. one failed
        // positive and one satisfied negative gives false.
        boolean applicable = false;
        if (positiveNum > 0) {
            applicable = positiveRight > 0;
        } else {
            if (negativeNum > 0 && negativeRight > 0) {
                applicable = true;
            }
        }
        return applicable;
    }

    private Optional<VitalResult> buildResult(List<InterceptData> orderList, Map<String, String> intentMap) {
        List<String> titleList = new ArrayList<>();
        List<String> directList = new ArrayList<>();
        for (InterceptData data : orderList) {
            int type = data.getType();
            int month = DateCodeUtil.getMonthValue(type);
            int day = DateCodeUtil.getDayValue(type);
            // Only rules whose middle pair is 2 build the result; a word absent from the map adds
            // nothing.
            if (2 != month) {
                continue;
            }

            switch (day) {
                case 3:
                    String titledValue = intentMap.get(data.getWord());
                    if (titledValue != null) {
                        titleList.add(titledValue);
                    }
                    break;
                case 2:
                    String directValue = intentMap.get(data.getWord());
                    if (directValue != null) {
                        // The direction text may get a city name prefixed before it is kept.
                        directValue = completeWithCity(intentMap, data, directValue);
                        directList.add(directValue);
                    }
                    break;
                default:
                    break;
            }
        }

        if (titleList.isEmpty() && directList.isEmpty()) {
            return Optional.empty();
        }

        VitalResult result = new VitalResult();
        if (!titleList.isEmpty()) {
            // Only the first value of each kind, in list order, is used.
            result.setName(titleList.get(0));
        }
        if (!directList.isEmpty()) {
            result.setDetailDir(directList.get(0));
        }
        return Optional.of(result);
    }

    /**
     * Looks up the city code under the rule's city key and then its name in
     * RegionCodes.cityNamesByCode. The name is prefixed unless any step yields an empty value or
     * the text already contains it; e.g. name 'X市' and text '中山路' give 'X市中山路'.
     */
    private String completeWithCity(Map<String, String> intentMap, InterceptData data, String directValue) {
        String cityNameKey = data.getCityNameKey();
        if (!TextUtils.isEmpty(cityNameKey)) {
            String cityCode = intentMap.get(cityNameKey);
            if (!TextUtils.isEmpty(cityCode)) {
                String cityName = RegionCodes.cityNamesByCode.get(cityCode);
                if (!TextUtils.isEmpty(cityName) && !directValue.contains(cityName)) {
                    directValue = cityName + directValue;
                }
            }
        }
        return directValue;
    }
}
