/*
 * Turns navigation requests into dock and view-page changes. The four back* methods send a
 * dock-click broadcast with a fixed key. backToAppList, backToHomeCardPage and slideIconPage
 * instead post their ExternalFeatureProxy calls to the main handler, so the view changes run on
 * the main thread. The int constants are page operations passed to changeViewPage. BACK_TO_ICON
 * also serves as the page number compared with getCurrentViewPageNum.
 */
package com.huawei.draleria.deviceai.intent.common;

import android.text.TextUtils;

import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;

import app.thread.TaskExecutor;

import app.util3.BroadcastWrapperUtil;
import app.util3.DraleRiaLog;

/**
 * CommonProcessHelper
 */
public class CommonProcessHelper {
    private static final String TAG = "CommonProcessHelper";

    private static final int BACK_HOME = 0;
    private static final int BACK_TO_ICON = 1;
    private static final int ICON_PAGE_PRE = 3;
    private static final int ICON_PAGE_NEXT = 4;

    private CommonProcessHelper() {
        // do nothing
    }

    /**
     * backToAppList
     */
    public static void backToAppList() {
        DraleRiaLog.debug(TAG, "current page: " + ExternalFeatureProxy.getInstance().getCurrentViewPageNum());
        // On the main thread, both the clicked and current dock state are set to CAR_HOME, app
        // activities are hidden and the state value is stored. Only then is the view moved to the
        // icon page.
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            ExternalFeatureProxy.getInstance().setClickDockState(DockState.CAR_HOME);
            ExternalFeatureProxy.getInstance().updateDockState(DockState.CAR_HOME);
            ExternalFeatureProxy.getInstance().hideAllAppActivity();
            ExternalFeatureProxy.getInstance().setDockStateValue(DockState.CAR_HOME.getDockStateValue());
            ExternalFeatureProxy.getInstance().changeViewPage(BACK_TO_ICON);
        });
    }

    /**
     * backToHomeCardPage
     */
    public static void backToHomeCardPage() {
        DraleRiaLog.debug(TAG, "current page: " + ExternalFeatureProxy.getInstance().getCurrentViewPageNum());
        // 跳转到卡片位
        boolean isHomePage = ExternalFeatureProxy.getInstance().getCurrentViewPageNum() == BACK_TO_ICON;
        if (isHomePage) {
            TaskExecutor.getInstance().getMainHandler().post(() -> {
                ExternalFeatureProxy.getInstance().changeViewPage(BACK_HOME);
            });
        }
    }

    /**
     * backHome
     */
    public static void backHome() {
        BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
    }

    /**
     * backToMedia
     */
    public static void backToMedia() {
        BroadcastWrapperUtil.sendDockClickBroadcast("MEDIA");
    }

    /**
     * backToNavi
     */
    public static void backToNavi() {
        BroadcastWrapperUtil.sendDockClickBroadcast("NAVIGATION");
    }

    /**
     * backToTel
     */
    public static void backToTel() {
        BroadcastWrapperUtil.sendDockClickBroadcast("TEL");
    }

    /**
     * 页面滑动切换
     *
     * @param direction 翻页方向
     */
    public static void slideIconPage(String direction) {
        // The match is exact and case-sensitive. "NextPage" gives ICON_PAGE_NEXT (4), and any
        // other value, including null, gives ICON_PAGE_PRE (3). TextUtils.equals accepts null
        // without throwing.
        int operator = TextUtils.equals("NextPage", direction) ? ICON_PAGE_NEXT : ICON_PAGE_PRE;
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            ExternalFeatureProxy.getInstance().changeViewPage(operator);
        });
    }
}
