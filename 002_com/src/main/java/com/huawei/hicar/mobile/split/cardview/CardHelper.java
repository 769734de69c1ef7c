/*
 * Listens for outside events that affect the cards and forwards them to the CardPresenter
 * singleton. register and unregister pair up to attach and detach an event registrar, a theme
 * callback, a call log observer and an app add/remove callback. Call log changes and the contacts
 * permission event both refresh card 2. Adds and removals of listed apps update card 0. A theme
 * change hands a mode-specific context to every cached presenter, and the park and weather
 * permission events are passed on to the presenters for cards 3 and 4.
 */
package com.huawei.hicar.mobile.split.cardview;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.CallLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.hicar.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.split.cardview.contact.IContactPresenter;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;

import drivemode.PermissionCodeEvent;

import app.theme.ThemeManager;

import app.util3.DraleRiaLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 卡片监听帮助类
 */
public class CardHelper implements ThemeCallBack {
    /**
     * TAG
     */
    private static final String TAG = "CardHelper ";

    private CommonUtil.EventRegistrar mThemeListener = new CommonUtil.EventRegistrar();

    /**
     * IsRegisterCallLogObserver
     */
    private boolean isRegisterCallLogObserver = false;

    /**
     * app列表变化的监听类
     */
    private AppsChangedListener mAppsChangedListener = new AppsChangedListener();

    /**
     * Identifies this callback by its runtime class name.
     */
    @Override
    public String getCurrentName() {
        return getClass().getName();
    }

    /**
     * Only adds and removals trigger a card update; onPackageChanged is left empty, so changes to
     * an installed package are ignored.
     */
    private class AppsChangedListener implements LauncherAppsCompat.OnAppsChangedCallbackCompat {

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            DraleRiaLog.i(TAG, "onPackageAdded: " + packageName);
            CardHelper.this.onAppPackageChanged(packageName);
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            DraleRiaLog.i(TAG, "onPackageRemoved: " + packageName);
            CardHelper.this.onAppPackageChanged(packageName);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
        }
    }

    /**
     * The Handler is created without a looper argument, so onChange runs on the looper of the
     * thread that builds CardHelper. Returning true from deliverSelfNotifications also delivers
     * changes this process makes itself.
     */
    private ContentObserver mCallLogObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DraleRiaLog.i(TAG, "contact CallLogObserver onChange");
            refreshContactPresenter();
        }
    };

    /**
     * Registers at most once, guarded by the flag, and only while contacts permission is held.
     * Without the permission it logs and leaves the flag false, so a later call, such as the one
     * in refreshContactPresenter after the permission event, can register it then. Unregistering
     * just before registering keeps the resolver from holding the observer twice.
     */
    private void registerCallLogObserver() {
        DraleRiaLog.i(TAG, "contact registerCallLogObserver");
        if (isRegisterCallLogObserver) {
            DraleRiaLog.i(TAG, "contact IsRegisterCallLogObserver true");
            return;
        }
        if (PermissionReqUtils.hasContactsPermissions()) {
            CarApplication.getAppContext().getContentResolver().unregisterContentObserver(mCallLogObserver);
            // notifyForDescendants is true, so changes to individual call entries under the call
            // log URI also fire onChange.
            CarApplication.getAppContext().getContentResolver()
                    .registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
            isRegisterCallLogObserver = true;
        } else {
            DraleRiaLog.w(TAG, "contact isAgreeReadCallLogPermission not");
        }
    }

    /**
     * Unregisters only when the flag says the observer is registered, and clears the flag so a
     * later register works again.
     */
    private void unregisterCallLogObserver() {
        DraleRiaLog.i(TAG, "contact unregisterContentObserver");
        if (!isRegisterCallLogObserver) {
            DraleRiaLog.i(TAG, "contact IsRegisterCallLogObserver false");
            return;
        }
        CarApplication.getAppContext().getContentResolver().unregisterContentObserver(mCallLogObserver);
        isRegisterCallLogObserver = false;
    }

    /**
     * Both resource arrays are read on every package event. A media app or a listed app updates
     * the media card, card 0.
     */
    private void onAppPackageChanged(String packageName) {
        // The two lists are checked separately, so a package listed in both asks for card 0 twice.
        List<String> musicList = Arrays.asList(CarApplication.getAppContext().getResources().
                getStringArray(R.array.media_app_spinner_entries));
        // 多媒体应用包名发生变化
        if (musicList.contains(packageName)) {
            CardPresenter.getInstance().updateCard(0);
        }

        List<String> draleriaAppList = Arrays.asList(CarApplication.getAppContext().getResources().
                getStringArray(R.array.app_spinner_entries));
        // 投屏应用包名发生变化
        if (draleriaAppList.contains(packageName)) {
            CardPresenter.getInstance().updateCard(0);
        }
    }

    /**
     * First tries to register the call log observer, which matters right after the contacts
     * permission arrives, then asks CardPresenter to update card 2. Only if type 2 is in the
     * current card list and its cached presenter implements IContactPresenter are the contacts
     * reloaded. A missing list, map or presenter ends the method quietly after the updateCard
     * call.
     */
    public void refreshContactPresenter() {
        registerCallLogObserver();
        CardPresenter.getInstance().updateCard(2);
        List<Integer> cardTypeList = CardPresenter.getInstance().getCardTypeList();
        Integer type = 2;
        if (cardTypeList == null || !cardTypeList.contains(type)) {
            return;
        }
        Map<Integer, IBasePresenter> presenterMap = CardPresenter.getInstance().getPresenterMap();
        if (presenterMap == null) {
            return;
        }
        IBasePresenter iBasePresenter = presenterMap.get(type);
        if (!(iBasePresenter instanceof IContactPresenter)) {
            return;
        }
        IContactPresenter iContactPresenter = (IContactPresenter) iBasePresenter;
        iContactPresenter.refreshContacts();
    }

    /**
     * Attaches the event registrar, the call log observer, the theme callback and the app change
     * callback; unregister detaches the same set.
     */
    public void register() {
        DraleRiaLog.i(TAG, "register");
        if (mThemeListener != null) {
            mThemeListener.register(this);
        }
        registerCallLogObserver();
        ThemeManager.getInstance().addRegisterCallBack(this);
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).
                addOnAppsChangedCallback(mAppsChangedListener, null);
    }

    public void unregister() {
        DraleRiaLog.i(TAG, "unregister");
        unregisterCallLogObserver();
        if (mThemeListener != null) {
            mThemeListener.unregister(this);
        }
        ThemeManager.getInstance().removeRegisterCallBack(this);
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).
                removeOnAppsChangedCallback(mAppsChangedListener);
    }

    /**
     * 权限同意事件
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionAgree(PermissionCodeEvent event) {
        DraleRiaLog.i(TAG, "EventBus");
        // The event type picks the card. Type 5 refreshes the contact card. Types 4 and 6 forward
        // the grant to the presenters for card types 3 and 4, with the event type as the request
        // code. Other types are ignored. For example, an event of type 6 calls
        // onPermissionAgree(6) on the card 4 presenter.
        int index = event.getType();
        switch (index) {
            case 5:
                DraleRiaLog.i(TAG, "contact onPermissionAgree");
                refreshContactPresenter();
                return;
            case 4:
                DraleRiaLog.i(TAG, "park onPermissionAgree");
                CardPresenter.getInstance().getPresenter(3).onPermissionAgree(index);
                return;
            case 6:
                DraleRiaLog.i(TAG, "weather onPermissionAgree");
                CardPresenter.getInstance().getPresenter(4).onPermissionAgree(index);
                return;
            default:
                return;
        }
    }

    @Override
    public void onThemeModeChanged(boolean isModeChanged) {
        DraleRiaLog.i(TAG, "onThemeModeChanged: " + isModeChanged);
        // One context built for the new mode is shared by all cached presenters. In the base
        // implementation, each presenter recolours its views and, for types 0 and 1, shows the app
        // menu again. Only presenters already in the map are reached; card types never requested
        // have no presenter to update.
        Context context = ThemeManager.getInstance().createContextForMode(isModeChanged);
        Map<Integer, IBasePresenter> presenterMap = CardPresenter.getInstance().getPresenterMap();
        if (presenterMap == null) {
            return;
        }
        for (IBasePresenter presenterEntry : presenterMap.values()) {
            presenterEntry.updateDayNightMode(context);
        }
    }
}
