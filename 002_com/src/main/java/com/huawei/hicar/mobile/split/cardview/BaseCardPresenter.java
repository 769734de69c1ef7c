/*
 * Base presenter for home-screen cards, and the factory that hands out one shared presenter per
 * card type through the map held by the CardPresenter singleton. Each presenter keeps a list of
 * ViewChangeListener views: init adds a view once, destroy removes it and drops the list when it
 * empties, and updateDayNightMode pushes a theme context to every listed view on the main thread.
 * The lifecycle, permission and controller callbacks are empty here. requestPermission either
 * calls onPermissionAgree at once or starts a split-screen permission request.
 */
package com.huawei.hicar.mobile.split.cardview;

import android.content.Context;

import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;

import contactcard.ContactPhoneCardPresenter;

import app.introduce.IntroducePhonePresenter;

import media.card.MediaPhoneCardPresenter;

import park.ParkCardPresenter;

import card.payment.PaymentPhoneCardPresenter;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import weathercard.WeatherPhoneCardPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 卡片基类presenter
 */
public class BaseCardPresenter implements IBasePresenter, IBaseControllerInitListener {
    /**
     * 发生变化时卡片View的观察者
     */
    protected List<ViewChangeListener> listeners;

    /**
     * 当前卡片类型
     */
    protected int cardType;

    /**
     * Returns the shared presenter for a card type. It is created on first request and cached, so
     * later calls for the same type get the same instance. Types 0 to 5 map to the media, payment,
     * contact, park, weather and introduce presenters. Any other type gets a plain base presenter.
     * When the shared map is null, each call returns a new base presenter that is not cached.
     */
    public static IBasePresenter getPresenter(int cardType) {
        Map<Integer, IBasePresenter> presenterMap = CardPresenter.getInstance().getPresenterMap();
        if (presenterMap == null) {
            return new BaseCardPresenter();
        }

        if (presenterMap.containsKey(cardType)) {
            return presenterMap.get(cardType);
        }

        switch (cardType) {
            case 0:
                presenterMap.put(cardType, new MediaPhoneCardPresenter());
                break;
            case 1:
                presenterMap.put(cardType, new PaymentPhoneCardPresenter());
                break;
            case 2:
                presenterMap.put(cardType, new ContactPhoneCardPresenter());
                break;
            case 3:
                presenterMap.put(cardType, new ParkCardPresenter());
                break;
            case 4:
                presenterMap.put(cardType, new WeatherPhoneCardPresenter());
                break;
            case 5:
                presenterMap.put(cardType, new IntroducePhonePresenter());
                break;
            default:
                presenterMap.put(cardType, new BaseCardPresenter());
                break;
        }
        // Stores the updated map back on the CardPresenter singleton, so the new entry is visible
        // to later calls whatever map object getPresenterMap returned.
        CardPresenter.getInstance().setPresenterMap(presenterMap);
        return presenterMap.get(cardType);
    }

    /**
     * When the permission for type is already held, onPermissionAgree runs right away with the
     * same requestCode, so callers use one path for the granted and ungranted cases. Otherwise
     * only the request is started, and a later grant reaches onPermissionAgree only if something
     * calls it, as CardHelper does on a permission event.
     */
    public void requestPermission(PermissionReqUtils.Type type, int requestCode) {
        if (PermissionReqUtils.hasPermissions(type)) {
            onPermissionAgree(requestCode);
        } else {
            PermissionReqUtils.startSplitScreenPermission(type, requestCode);
        }
    }

    /**
     * Hook that receives the request code once a permission is granted; it does nothing in the
     * base class.
     */
    @Override
    public void onPermissionAgree(int requestCode) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void destoryPresenter() {

    }

    @Override
    public void updateCard(String packageName) {

    }

    /**
     * Unregisters one view. A null list only logs a warning. When the last view is removed, the
     * list is set back to null, so updateDayNightMode then skips its loop and the next init builds
     * a fresh list.
     */
    public void destroy(ViewChangeListener viewChangeListener) {
        if (listeners == null) {
            DraleRiaLog.w("BaseCardPresenter ", "ViewChangeList null");
            return;
        }
        if (listeners.contains(viewChangeListener)) {
            listeners.remove(viewChangeListener);
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    /**
     * Registers a view at most once. Adding the same listener twice leaves one entry, so a single
     * destroy call removes it fully.
     */
    public void init(ViewChangeListener viewChangeListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(viewChangeListener)) {
            listeners.add(viewChangeListener);
        }
    }

    @Override
    public void onControllerInit(IBaseController controller) {

    }

    @Override
    public void onControllerError(int errorCode, String reason) {

    }

    @Override
    public void updateDayNightMode(Context context) {
        // Each view's recolour is handed to TaskExecutor.runOnMainThread, so the view work happens
        // on the main thread even when the theme change arrives on another thread.
        if (!CommonUtil.isCollectionEmpty(listeners)) {
            for (ViewChangeListener viewChangeListener : listeners) {
                TaskExecutor.runOnMainThread(() -> updateListenerColor(viewChangeListener, context));
            }
        }
        // 卡片类型0和1带有应用菜单
        if (cardType == 0 || cardType == 1) {
            // For these two types, the app menu is also shown again with the new context.
            AppMenuWindowManager.showAppMenu(context, cardType);
        }
    }

    private static void updateListenerColor(ViewChangeListener viewChangeListener, Context context) {
        viewChangeListener.updateDayOrNightColor(context);
    }
}
