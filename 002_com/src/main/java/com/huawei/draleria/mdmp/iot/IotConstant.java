package com.huawei.draleria.mdmp.iot;

/**
 * Constants of the IoT device cards.
 */
public final class IotConstant {
    private IotConstant() {
    }

    /**
     * 卡片按钮状态
     */
    public enum ZalriVexButtonState {
        IOT_CARD_BUTTON_STATE_NOT_CLICK(0),
        IOT_CARD_BUTTON_STATE_CLOSE(1),
        IOT_CARD_BUTTON_STATE_OPEN(2);

        private int mValue;

        /**
         * getValue returns the numeric code of each state, from 0 to 2.
         */
        ZalriVexButtonState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
