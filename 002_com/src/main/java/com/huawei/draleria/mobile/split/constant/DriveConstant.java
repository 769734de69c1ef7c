package com.huawei.draleria.mobile.split.constant;

/**
 * States and actions of the phone's drive mode (split screen, dock, download and about pages).
 */
public final class DriveConstant {
    private DriveConstant() {
    }

    /**
     * drive state
     */
    public enum DriveState {
        CARD_SPLIT_STATE(0),
        APP_SPLIT_STATE(1),
        MORE_DOCK_STATE(2),
        SETTING_STATE(3),
        DOWNLOAD_CARD_STATE(4),
        DOWNLOAD_APP_STATE(5),
        ABOUT_STATE(6),
        PERMISSION_STATE(7),
        JUMP_EXTERNAL_STATE(8);

        /**
         * Numeric code returned by getValue, independent of ordinal().
         */
        private int mState;

        DriveState(int state) {
            this.mState = state;
        }

        /**
         * get drive state
         *
         * @return int
         */
        public int getValue() {
            return mState;
        }
    }

    /**
     * Drive state action
     */
    public enum DriveAction {
        LAUNCH,
        INIT,
        SCREEN_HEIGHT_CHANGE,
        WINDOW_CHANGE,
        BACK_PRESSED,
        APP_OPEN,
        CONNECTED_TO_CAR
    }
}
