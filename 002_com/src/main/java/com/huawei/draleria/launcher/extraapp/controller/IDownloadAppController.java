package com.huawei.draleria.launcher.extraapp.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.List;

/**
 * Entry point for the launcher's more-apps page. Get instances through create(), because the
 * implementation constructor is package-private.
 */
public interface IDownloadAppController {
    /**
     * 启动器类型
     */
    enum LauncherType {
        /**
         * 正常入口类型
         */
        NORMAL_TYPE(0),
        /**
         * 更多应用类型
         */
        MORE_TYPE(1);
        /**
         * Numeric code: 0 for NORMAL_TYPE, 1 for MORE_TYPE. Switching compares the constant
         * itself, not this value.
         */
        private int mValue;

        /**
         * 初始化LauncherType
         *
         * @param value 类型值
         */
        LauncherType(int value) {
            this.mValue = value;
        }

        /**
         * 获取启动类型
         *
         * @return 返回启动类型
         */
        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * 切换启动器类型
     *
     * @param launcherType 启动器类型，0为默认入口，1为扩展应用入口
     */
    void switchLauncherType(LauncherType launcherType);

    /**
     * 入口添加更多应用布局
     *
     * @param parent  mainView 启动器布局
     * @param context 上下文
     */
    void addMoreAppLayoutView(ViewGroup parent, Context context);

    /**
     * 更多应用列表出现应用新增或者已有应用更新
     *
     * @param appInfos 更新应用列表
     */
    void appsAddedOrUpdated(List<AppInfo> appInfos);

    /**
     * 更多应用列表出现应用移除
     *
     * @param appInfos 移除应用列表
     */
    void appsRemoved(List<AppInfo> appInfos);

    /**
     * 去除更多应用layout view
     */
    void removeMoreAppLayoutView();

    /**
     * 获取更多应用名称
     *
     * @return 返回更多应用名称
     */
    String getMoreAppName();

    /**
     * 判断是否支持下载app
     *
     * @return 支持下载app返回true
     */
    boolean isSupportDownloadApp();

    /**
     * 判断是否打开更多应用入口
     *
     * @return 是否打开下载页面入口
     */
    boolean isOpenMoreAppView();

    /**
     * 创建更多应用控制器实例
     *
     * @return IDownloadAppController实例
     */
    static IDownloadAppController create() {
        // Each call builds a new controller, which reads the support flag at that moment.
        return new DownloadAppControllerImpl();
    }
}
