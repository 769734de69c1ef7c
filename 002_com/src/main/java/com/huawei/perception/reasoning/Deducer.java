package com.huawei.perception.reasoning;

import java.util.List;
import java.util.Optional;

/**
 * 关系推导基类
 *
 */
public interface Deducer {
    /**
     * 关系推导接口
     *
     * @param page 页面数据
     * @param fuzzData 模糊匹配数据
     * @param sensorPage 图谱匹配实例
     * @return 推导结果
     */
    Optional<VitalResult> deduce(ScreenNodeData page, List<?> fuzzData, SupplyResult sensorPage);

    /**
     * 是否适用该方法
     *
     * @param eventSource 事件
     * @param fuzzData 模糊匹配数据
     * @param sensorPage 图谱匹配实例
     * @return 是否
     */
    default boolean isApplicable(ScreenNodeData eventSource, List<?> fuzzData, SupplyResult sensorPage) {
        // By default an implementation is never applicable unless it overrides this method.
        return false;
    }
}
