/*
 * Lists the card button shapes, each tied to a fixed integer code from 0 to 3 that getValue
 * returns.
 */
package com.huawei.draleria.launcher.card;

public enum CardButtonStyleEnum {
    /**
     * 胶囊形按钮
     */
    CHIPS(0),

    /**
     * 圆角按钮
     */
    ROUND(1),

    /**
     * widget按钮
     */
    WIDGET(2),

    /**
     * 图片按钮
     */
    IMAGE(3);

    private int value;

    CardButtonStyleEnum(int buttonStyle) {
        value = buttonStyle;
    }

    public int getValue() {
        return value;
    }
}
