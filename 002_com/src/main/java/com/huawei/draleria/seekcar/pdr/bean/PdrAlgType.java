/*
 * Maps integer PDR algorithm modes to enum constants and back: valueOf(int) returns
 * ROTATION_EQUAL_CORRECT_ABS for 2 and RELATIVE for every other value, including unknown ones,
 * while value() gives the integer back.
 */
package com.huawei.draleria.seekcar.pdr.bean;

/**
 * PDR 算法类型
 *
 */
public enum PdrAlgType {
    RELATIVE(0),
    ROTATION_EQUAL_CORRECT_ABS(2);
    private int value;

    PdrAlgType(int value) {
        this.value = value;
    }

    /**
     * 根据int值获取枚举值
     *
     * @param value 整型模式值
     * @return 枚举值，非2时为RELATIVE
     */
    public static PdrAlgType valueOf(int value) {
        switch (value) {
            case 2:
                return ROTATION_EQUAL_CORRECT_ABS;
            case 0:
            default:
                return RELATIVE;
        }
    }

    /**
     * 获取整型模式值
     *
     * @return 枚举int值
     */
    public int value() {
        return this.value;
    }
}
