/*
 * Relays car-control card data changes and toast requests from any caller to at most one listener
 * through a lazily created process-wide instance. getInstance is synchronized, so concurrent first
 * calls create a single instance. setChangeListener ignores null, which leaves clearChangeListener
 * as the only way to detach the current listener.
 */
package com.huawei.draleria.client.control.carcontrol;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 车控数据管理类
 */
public class CarControlDataMgr {
    private static CarControlDataMgr instance;
    private ICarControlChangeListener changeListener = null;

    /**
     * 通知卡片数据变化
     */
    public interface ICarControlChangeListener {
        /**
         * 数据变化
         *
         * @param bundle 数据
         * @param scene 场景
         */
        void onDataChange(Bundle bundle, String scene);

        /**
         * 卡片显示toast
         *
         * @param bundle bundle
         * @param type 类型
         */
        void onToast(Bundle bundle, String type);
    }

    private CarControlDataMgr() {

    }

    /**
     * 获取实例
     *
     * @return CarControlDataMgr
     */
    public static synchronized CarControlDataMgr getInstance() {
        if (instance == null) {
            instance = new CarControlDataMgr();
        }
        return instance;
    }

    public void notifyDataChange(Bundle bundle, String scene) {
        // A null bundle, an empty scene, or a call made while no listener is set is dropped
        // silently.
        if (changeListener == null || bundle == null || TextUtils.isEmpty(scene)) {
            return;
        }
        changeListener.onDataChange(bundle, scene);
    }

    public void notifyToast(Bundle bundle, String scene) {
        if (changeListener == null || bundle == null || TextUtils.isEmpty(scene)) {
            return;
        }
        // The scene argument is passed to the listener as the toast type.
        changeListener.onToast(bundle, scene);
    }

    /**
     * 清除监听
     */
    public void clearChangeListener() {
        if (changeListener != null) {
            changeListener = null;
        }
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    public void setChangeListener(ICarControlChangeListener listener) {
        // A new listener replaces the previous one rather than being added alongside it.
        if (listener != null) {
            changeListener = listener;
        }
    }
}
