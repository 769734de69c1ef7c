package com.huawei.perception.reasoning;

/**
 * 推导基本类
 *
 */
public class TypedBase {
    /**
     * 推导结构类型
     */
    protected int type;

    /**
     * 获取推导结构类型
     * @return 推导结构类型
     */
    public int getType() {
        // Reads 0 until a subclass or same-package code assigns type.
        return type;
    }
}
