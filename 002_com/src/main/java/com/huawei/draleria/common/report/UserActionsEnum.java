/*
 * Gives fixed integer codes to user actions, cards, pages and setting changes for reporting, using
 * seven nested enums that all work the same way. Each constant passes its code to its constructor,
 * which stores it in mValue, and getValue returns it, so callers report the number rather than the
 * ordinal.
 */
package com.huawei.draleria.common.report;

public class UserActionsEnum {
    /**
     * bluetooth operate type
     */
    public enum BluetoothOperate {
        REMOVE(0), ADD(1);

        /**
         * The -1 initializer is always overwritten by the constructor, so getValue never returns
         * -1 for any of these constants.
         */
        private int mValue = -1;

        BluetoothOperate(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * card type
     */
    public enum CurrentCardType {
        /**
         * GENERATE_NOTIFICATION also exists in NssPopStatus with the same code 0, so the enum type
         * decides what a reported 0 means.
         */
        GENERATE_NOTIFICATION(0), ENTER_PARKING_RECORD_POSITION(1), COMPLETED_RECORDING(2);

        private int mValue = -1;

        CurrentCardType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Nss pop status
     */
    public enum NssPopStatus {
        GENERATE_NOTIFICATION(0), EXIT_SURVEY_POSITION(1);

        private int mValue = -1;

        NssPopStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * User operation behavior
     */
    public enum OperationAction {
        /**
         * Codes are not contiguous: there is no constant with code 4, so DRIVE_BUTTON_CLICK is 5
         * and MINE_BUTTON_CLICK is 6.
         */
        UPPER_STROKE(0),
        UNDER_STROKE(1),
        LEFT_STROKE(2),
        RIGHT_STROKE(3),
        DRIVE_BUTTON_CLICK(5),
        MINE_BUTTON_CLICK(6);

        private int mValue = -1;

        OperationAction(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Enumeration of page category
     */
    public enum PageType {
        DRIVE_TAB(0), MINE_TAB(1);

        private int mValue = -1;

        PageType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Data reporting setting Item type
     */
    public enum SettingItem {
        BLUETOOTH_AUTO(0),
        MAP_OPEN(1),
        VOICE_NOT_AWAKE(2),
        STOP_CAR(3),
        ELECTRONIC_EYE(4),
        RECOMMEND_SERVICE(5),
        FLOATED_NAVIGATION(6);

        private int mValue = -1;

        SettingItem(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Data reporting setting item switch
     */
    public enum SettingItemSwitch {
        /**
         * The enabled state takes the lower code, so TURN_ON is 0 and TURN_OFF is 1.
         */
        TURN_ON(0), TURN_OFF(1);

        private int mValue = -1;

        SettingItemSwitch(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
