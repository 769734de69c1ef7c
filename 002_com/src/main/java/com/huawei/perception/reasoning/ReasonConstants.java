/*
 * Holds engine-wide int constants: the sentinel NO_VALUE and annotation types that each group
 * ordinal state codes counting up from 0, with NO_VALUE as their UNKNOWN member.
 */
package com.huawei.perception.reasoning;

/**
 * 引擎常量
 */
public class ReasonConstants {
    /**
     * Shared sentinel value (-1) for every UNKNOWN member below, so an unset state of any kind
     * compares equal to it.
     */
    public static final int NO_VALUE = -1;

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private ReasonConstants() {}

    public @interface PageState {
        int UNKNOWN = NO_VALUE;
        int FIRST = 0;
        int SECOND = 1;
        int THIRD = 2;
    }

    public @interface ReasonState {
        int UNKNOWN = NO_VALUE;
        int FIRST = 0;
        int SECOND = 1;
    }

    public @interface NodeState {
        int UNKNOWN = NO_VALUE;
        int FIRST = 0;
        int SECOND = 1;
        int THIRD = 2;
        int FOURTH = 3;
    }

    public @interface ContentState {
        int UNKNOWN = NO_VALUE;
        int FIRST = 0;
        int SECOND = 1;
    }

    public @interface ToggleState {
        int UNKNOWN = NO_VALUE;
        int FIRST = 0;
    }

    public @interface SourceState {
        int UNKNOWN = NO_VALUE;
        int FIRST = 0;
        int SECOND = 1;
    }

    public @interface ViewState {
        int UNKNOWN = NO_VALUE;
        int FIRST = 0;
        int SECOND = 1;
        int THIRD = 2;
    }
}
