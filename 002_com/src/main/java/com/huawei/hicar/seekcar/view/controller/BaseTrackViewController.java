package com.huawei.hicar.seekcar.view.controller;

import android.view.View;

/**
 * 寻车轨迹页面控件的控制器基类，跟随页面的生命周期
 *
 */
public abstract class BaseTrackViewController {
    /**
     * 控制器所管理的控件，页面中没有时为null
     */
    protected View trackView;

    protected BaseTrackViewController(View trackView) {
        this.trackView = trackView;
    }

    /**
     * 页面创建
     */
    public void onCreate() {
    }

    /**
     * 页面可见
     */
    public void onStart() {
    }

    /**
     * 页面不可见
     *
     * @param isFinishing true表示页面即将退出
     */
    public void onStop(boolean isFinishing) {
    }

    /**
     * 释放控件
     */
    public void release() {
        trackView = null;
    }
}
