/*
 * Maps a structure-type code to a deducer: FIVE yields FuzzStructureDeducer, SIX yields
 * InterceptDeducer, and any other code yields null, so callers must check the result.
 */
package com.huawei.perception.reasoning;

/**
 * 推导实例工程类
 * 
 */
public class DeduceStrategyFactory {
    /**
     * 创建相应的数据推导器
     * 
     * @param type 推导数据类型
     * @return 推导实例
     */
    public Deducer create(int type) {
        switch (type) {
            case DeduceConstants.StructureType.FIVE:
                return new FuzzStructureDeducer();
            case DeduceConstants.StructureType.SIX:
                return new InterceptDeducer();
            default:
                break;
        }
        return null;
    }
}
