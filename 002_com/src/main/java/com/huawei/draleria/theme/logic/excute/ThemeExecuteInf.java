package com.huawei.draleria.theme.logic.excute;

/**
 * 主题执行类
 *
 */
public interface ThemeExecuteInf {

    /**
     * 改变launcher
     */
    void changeLauncher();

    /**
     * 改变系统ui
     *
     */
    void changeSystemUi();

    /**
     * 改变卡片
     *
     */
    void changeCard();

    /**
     * 改变dock
     *
     */
    void changeDock();

    /**
     * 通知第三方APP
     *
     */
    void notifyThirdApp();

    /**
     * 语音
     *
     */
    void changeVoiceUi();
}
