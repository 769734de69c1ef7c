/*
 * Maps dock states to fixed integers and back. Each constant stores its number, and getDockState
 * turns a number into a constant. It sends 0 and every number outside 1 to 6 to DEFAULT, so
 * getDockState(s.getDockStateValue()) returns s for every constant.
 */
package com.huawei.hicar.systemui.dock;

/**
 * Dock栏状态的枚举类
 *
 */
public enum DockState {
    /**
     * 无状态
     */
    DEFAULT(0),

    /**
     * 主页状态
     */
    CAR_HOME(1),
    /**
     * 导航状态
     */
    CAR_NAV(2),
    /**
     * 音乐状态
     */
    CAR_MUSIC(3),
    /**
     * 电话状态
     */
    CAR_PHONE(4),
    /**
     * 车控状态
     */
    CAR_CONTROL(5),
    /**
     * apponTop状态
     */
    CAR_APPONTOP(6);

    private final int mDockStateValue;

    /**
     * These repeat the numbers given to the constants because switch case labels must be
     * compile-time constants, which the enum's instance field is not.
     */
    private static final int HOME_VALUE = 1;
    private static final int NAV_VALUE = 2;
    private static final int MUSIC_VALUE = 3;
    private static final int PHONE_VALUE = 4;
    private static final int CONTROL_VALUE = 5;
    private static final int APPONTOP_VALUE = 6;

    DockState(int dockStateValue) {
        mDockStateValue = dockStateValue;
    }

    /**
     * 获取dockState
     *
     * @param dockState intValue
     * @return DockState 状态
     */
    public static DockState getDockState(int dockState) {
        // For example, 3 gives CAR_MUSIC, while 0, 7 or -1 give DEFAULT.
        switch (dockState) {
            case HOME_VALUE:
                return DockState.CAR_HOME;
            case NAV_VALUE:
                return DockState.CAR_NAV;
            case MUSIC_VALUE:
                return DockState.CAR_MUSIC;
            case PHONE_VALUE:
                return DockState.CAR_PHONE;
            case CONTROL_VALUE:
                return DockState.CAR_CONTROL;
            case APPONTOP_VALUE:
                return DockState.CAR_APPONTOP;
            default:
                return DockState.DEFAULT;
        }
    }

    public int getDockStateValue() {
        return mDockStateValue;
    }
}
