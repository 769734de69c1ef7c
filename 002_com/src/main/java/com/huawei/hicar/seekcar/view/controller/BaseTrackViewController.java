package com.huawei.hicar.seekcar.view.controller;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.huawei.hicar.seekcar.view.TrackContainer;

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
     * 控件按寻车状态初始化
     */
    public void init() {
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
     * 页面不可见，页面不退出
     */
    public void onStop() {
        onStop(false);
    }

    /**
     * 楼层变化
     *
     * @param lastFloor 上一个楼层
     * @param currentFloor 当前楼层
     */
    public void onFloorChange(int lastFloor, int currentFloor) {
    }

    /**
     * 没有可用的楼层
     */
    public void onFloorInvalid() {
    }

    /**
     * 室内位置变化
     *
     * @param point 位置
     * @param isPhoneUser 位置是否精确
     */
    public void onLocationChange(LatLng point, boolean isPhoneUser) {
    }

    /**
     * 手机朝向变化
     *
     * @param degreeData 朝向
     */
    public void onOptionChanged(TrackContainer.DegreeData degreeData) {
    }

    /**
     * 释放控件
     */
    public void release() {
        trackView = null;
    }
}
