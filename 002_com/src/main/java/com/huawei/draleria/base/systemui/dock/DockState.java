/*
 * Maps each dock state to a fixed integer and back: every constant stores its number, getDockState
 * turns an int into a constant, and getDockStateValue returns the stored number.
 */
package com.huawei.draleria.base.systemui.dock;

/**
 * 底板Dock控件状态的枚举类
 *
 */
public enum DockState {
    /**
     * Default
     */
    DEFAULT(0),
    /**
     * Car home
     */
    CAR_HOME(1),
    /**
     * Car nav
     */
    CAR_NAV(2),
    /**
     * Car music
     */
    CAR_MUSIC(3),
    /**
     * Car phone
     */
    CAR_PHONE(4),
    /**
     * Car control
     */
    CAR_CONTROL(5),
    /**
     * Car apponTop
     */
    CAR_APPONTOP(6);

    /**
     * These repeat the numbers given to the constants because switch case labels need compile-time
     * constants, so both lists must stay in step.
     */
    private static final int HOME_VALUE = 1;
    private static final int NAV_VALUE = 2;
    private static final int MUSIC_VALUE = 3;
    private static final int PHONE_VALUE = 4;
    private static final int CONTROL_VALUE = 5;
    private static final int APPONTOP_VALUE = 6;

    private final int mDockStateValue;

    DockState(int dockStateValue) {
        this.mDockStateValue = dockStateValue;
    }

    /**
     * 根据 state获取底板状态
     *
     * @param state 底板状态
     * @return 底板状态
     */
    public static DockState getDockState(int state) {
        // Any value without a case, such as 0, 7 or -1, gives DEFAULT; getDockState(3) gives
        // CAR_MUSIC.
        switch (state) {
            case HOME_VALUE:
                return CAR_HOME;
            case NAV_VALUE:
                return CAR_NAV;
            case MUSIC_VALUE:
                return CAR_MUSIC;
            case PHONE_VALUE:
                return CAR_PHONE;
            case CONTROL_VALUE:
                return CAR_CONTROL;
            case APPONTOP_VALUE:
                return CAR_APPONTOP;
            default:
                return DEFAULT;
        }
    }

    /**
     * 获取底板状态值
     *
     * @return 底板状态值
     */
    public int getDockStateValue() {
        // For example CAR_NAV gives 2, and getDockState(2) maps it back.
        return mDockStateValue;
    }
}
