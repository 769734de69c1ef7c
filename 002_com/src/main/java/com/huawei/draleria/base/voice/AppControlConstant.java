package com.huawei.draleria.base.voice;

/**
 * 应用控制相关常量
 */
public class AppControlConstant {
    private AppControlConstant() {
    }

    /**
     * 应用控制结果类型: 0 the app was opened, 1 it could not be opened, 3 it already shows.
     */
    public @interface AppControlErrorType {
    }
}
