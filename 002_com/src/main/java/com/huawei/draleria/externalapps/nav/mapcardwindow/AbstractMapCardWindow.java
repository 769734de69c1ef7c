/*
 * Picks a card window implementation for a navigation app package from the card window version it
 * supports, and holds the checks both implementations share. canCreateCard first asks
 * canShowIdleCard and canShowCarCard, which subclasses override, and only then polls the active
 * navigation clients. changeCardVisible pushes a visibility refresh to the data-center clients of
 * a given type that belong to this package. destroy marks the window destroyed before running the
 * onDestroy hook; the other lifecycle hooks are empty here, so subclasses implement only what they
 * need.
 */
package com.huawei.draleria.externalapps.nav.mapcardwindow;

import android.text.TextUtils;

import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.client.mapcard.AbstractMapCardClient;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.util3.DraleRiaLog;

import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * @Description: 第三方导航应用卡片窗口抽象类
 */
public abstract class AbstractMapCardWindow {
    private static final String TAG = "AbstractMapCardWindow ";

    /**
     * 第三方应用包名
     */
    private String mPackageName;

    /**
     * 是否已销毁
     */
    private volatile boolean mIsDestroy;

    public AbstractMapCardWindow(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 根据不同版本，创建不同的卡片管理类
     *
     * @param packageName 应用名称
     * @return AbstractMapCardWindow
     */
    public static AbstractMapCardWindow createMapCardWindow(String packageName) {
        // A version of 200 or above gets the broadcast-based window, and anything lower, for
        // example 105, gets the idle-card window.
        int version = CommonUtil.getSupportCardWindowVersion(packageName);
        DraleRiaLog.info(TAG, "create car map app.package:" + packageName + " version=" + version);
        // 根据版本选择对应的卡片窗口
        if (version >= 200) {
            return new BroadcastMapCardWindow(packageName);
        } else {
            return new IdleMapCardWindow(packageName);
        }
    }

    /**
     * 是否能创建卡片
     */
    public boolean canCreateCard() {
        // Because canShowCarCard returns true in this class, an instance that does not override it
        // returns here and never reaches the client loop.
        if (canShowIdleCard() || canShowCarCard()) {
            return true;
        }
        // 由各导航卡片客户端判断能否创建
        List<AbstractMapCardClient> navClients = CarMapController.getInstance().getActiveClients();
        if (CommonUtil.isCollectionEmpty(navClients)) {
            return false;
        }
        // The first active client that accepts this package decides the result; the method returns
        // false only if none does.
        for (AbstractMapCardClient navClient : navClients) {
            if (navClient.canCreateCard(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否可以显示闲时卡片
     */
    public boolean canShowIdleCard() {
        // Without floating card support no idle card is shown; otherwise the map app must be
        // available and must not be the package that is currently navigating.
        if (!MapFreeFormCardManager.getInstance().isFloatSupported()) {
            return false;
        }
        return CarMapController.getInstance().isMapAppAvailable(getPackageName())
            && !TextUtils.equals(getPackageName(), CarMapController.getInstance().getNavPackageName());
    }

    protected void changeCardVisible(CardDataCenter.DrasaFenClientType type) {
        // A null type is ignored, null clients in the list are skipped, and only clients whose
        // package matches this window's package get a visibility post.
        if (type == null) {
            return;
        }
        List<AbstractDrasaFenDataClient> cardClients = CardDataCenter.getInstance().getClientsByType(type);
        for (AbstractDrasaFenDataClient cardDataClient : cardClients) {
            if (cardDataClient == null) {
                continue;
            }
            String packageName = getPackageName();
            if (TextUtils.equals(packageName, cardDataClient.getPackageName())) {
                CardDataCenter.getInstance().postCardVisible(cardDataClient);
            }
        }
    }

    /**
     * 是否可以显示车机卡片
     */
    public boolean canShowCarCard() {
        return true;
    }

    /**
     * Synchronized on this instance, so it cannot interleave with the subclasses' synchronized
     * register, create or remove methods; the flag is set first so those methods already see the
     * window as destroyed while onDestroy runs.
     */
    public synchronized void destroy() {
        mIsDestroy = true;
        DraleRiaLog.info(TAG, "destroy MapCardWindow.package=" + getPackageName());
        onDestroy();
    }

    /**
     * 是否尝试创建其它卡片
     */
    public void changeCreateCardState() {
    }

    /**
     * 创建了卡片
     * */
    public void onCreateCard(AbstractDrasaFenDataClient dataClient) {
    }

    /**
     * 移除卡片
     */
    public void onRemoveCard(int cardId) {
    }

    /**
     * 巡航状态改变
     */
    public void onCruiseStateChange(boolean isOpened) {
    }

    protected void onDestroy() {
    }

    /**
     * Reads the volatile flag, so callers on other threads see destroy without taking the lock.
     */
    public boolean isDestroy() {
        return mIsDestroy;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 停止导航
     */
    public abstract void stopNavigating();


    /**
     * 通知三方导航任务开始
     */
    public void thirdStartNavigationTask() {
    }

    /**
     * 通知三方导航任务结束
     */
    public void thirdStopNavigationTask() {
    }
}
