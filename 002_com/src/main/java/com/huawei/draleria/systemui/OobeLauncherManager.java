/*
 * Shows a first-run overlay on the car display where the user picks a launcher layout and applies
 * it. show inflates a row of selectable setting items plus an apply button, registers for theme,
 * configuration, phone and voice callbacks, and adds the view as a system window. Clicking an item
 * stores its index in mSelectedIndex. Applying saves that index as the map window card layout
 * type, refreshes the cards, records the choice for the connected device and notifies the listener
 * once. A ringing call or one voice outcome interrupts instead: it records false and resets the
 * layout type to 0.
 */
package com.huawei.draleria.systemui;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.mapwindowcard.MapWindowCardConfig;
import com.huawei.draleria.launcher.mapwindowcard.MapWindowCardManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.app.view.SettingItemView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;

import configuration.ConfigurationManager;

import devicestore.DeviceDataStore;

import app.display6.CarDisplayUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;

import phone.PhoneStateManager;

import app.util5.ThreadUtils;

import app.util3.DraleRiaLog;
import util.WindowUtils;

import voice.VoiceManager;

public class OobeLauncherManager implements ThemeCallBack, OnPhoneStateChangedListener, AlmeDexStateListener, ConfigurationCallbacks, SettingItemView.SettingItemClickListener, View.OnClickListener {
    private static final String TAG = "OobeLauncherManager ";
    private static OobeLauncherManager instance;
    private OobeLauncherListener mListener;
    /**
     * The index the user chose. updateSelection compares it with each item's getIntTag, and apply
     * saves it as the layout type. initViews resets it to the default for the screen size.
     */
    private int mSelectedIndex;
    /**
     * Items in display order. buildSettingItems refills the list and destroy empties it.
     */
    private LinkedList<SettingItemView> mSettingItems = new LinkedList<>();
    /**
     * Built on the first attach and reused by every later attach, including after destroy.
     */
    private WindowManager.LayoutParams mWindowLayoutParams;
    private WindowManager mWindowManager;
    private ViewGroup oobeLauncherView;
    /**
     * True from addView until destroy. It blocks a second attach and gates both destroy and
     * resetIfAttached.
     */
    private boolean windowAttached = false;

    public interface OobeLauncherListener {
        void notifyUserApplySetting();

        void notifyUserInterruptSetting();
    }

    private OobeLauncherManager() {
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * manager.
     */
    public static synchronized OobeLauncherManager getInstance() {
        OobeLauncherManager oobeLauncherManager;
        synchronized (OobeLauncherManager.class) {
            if (instance == null) {
                instance = new OobeLauncherManager();
            }
            oobeLauncherManager = instance;
        }
        return oobeLauncherManager;
    }

    /**
     * Resets the saved state only if a window was up, removes the window, and drops the instance.
     * The next getInstance then builds a fresh manager with default fields.
     */
    public static synchronized void release() {
        synchronized (OobeLauncherManager.class) {
            if (instance == null) {
                return;
            }
            // Must run before destroy, because destroy clears windowAttached.
            instance.resetIfAttached();
            instance.destroy();
            instance = null;
        }
    }

    private void resetIfAttached() {
        if (this.windowAttached) {
            setApplyByUser(false);
            MapWindowCardConfig.getInstance().setLayoutType(0);
        }
    }

    private void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        WindowManager windowManager = this.mWindowManager;
        // Nothing is removed, unregistered or cleared unless the window is attached, so a second
        // destroy does nothing.
        if (windowManager != null && this.oobeLauncherView != null && windowManager != null && this.windowAttached) {
            WindowUtils.removeView(windowManager, this.oobeLauncherView, true, false);
            this.oobeLauncherView = null;
            this.windowAttached = false;
            ThemeConfigManager.getInstance().removeThemeCallback(this);
            ConfigurationManager.getInstance().removeCallback(this);
            PhoneStateManager.getInstance().removePhoneStateListener(this);
            VoiceManager.getInstance().removeVoiceStateListener(this);
            this.mSettingItems.clear();
        }
    }

    public void show() {
        Optional<Context> context = CarDisplayUtils.getDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn(TAG, "display context is null.");
            return;
        }
        createAndAddWindows(context.get());
    }

    private void createAndAddWindows(Context context) {
        DraleRiaLog.info(TAG, "createAndAddWindows");
        if (this.windowAttached) {
            // Returns early while a window is up, so show can be called again without stacking
            // overlays.
            DraleRiaLog.warn(TAG, "window already attached");
            return;
        }
        this.mWindowManager = (WindowManager) CarDisplayUtils.getWindowManager(context).orElse(null);
        if (this.mWindowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        addOobeLauncherView(context);
        // attach checks that a view, window manager and params all exist before adding anything.
        attachOobeLauncherWindows();
    }

    private void addOobeLauncherView(Context context) {
        DraleRiaLog.info(TAG, "addOobeLauncherView");
        View rootView = LayoutInflater.from(context).inflate(R.layout.oobe_launcher_manager_root_view, null);
        if (!(rootView instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "inflate view fail");
            return;
        }
        initViews(context, rootView);
        this.oobeLauncherView = (ViewGroup) rootView;
    }

    private void setupListeners() {
        // Called from attach just before addView, and undone in destroy, so the manager listens
        // only while its window is attached.
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationManager.getInstance().addCallback(this);
        PhoneStateManager.getInstance().addPhoneStateListener(this);
        VoiceManager.getInstance().addVoiceStateListener(this);
    }

    private void setupWindowManagerLayoutParams() {
        this.mWindowLayoutParams = new WindowManager.LayoutParams(2038);
        WindowManager.LayoutParams layoutParams = this.mWindowLayoutParams;
        layoutParams.token = new Binder();
        layoutParams.setTitle("OobeLauncher_window");
        new LayoutParamsEx(layoutParams).addHwFlags(128);
    }

    private void attachOobeLauncherWindows() {
        DraleRiaLog.info(TAG, "attachOobeLauncherWindows");
        if (this.mWindowLayoutParams == null) {
            setupWindowManagerLayoutParams();
        }
        // Listeners are set and the view is added only when all three exist and no window is
        // attached yet.
        if (this.mWindowManager == null || this.oobeLauncherView == null || this.mWindowLayoutParams == null || this.windowAttached) {
            DraleRiaLog.warn(TAG, "attachOobeLauncherWindows, param is null");
            return;
        }
        setupListeners();
        WindowUtils.addView(this.mWindowManager, this.oobeLauncherView, this.mWindowLayoutParams);
        this.windowAttached = true;
    }

    @Override
    public void onCallHook() {
        DraleRiaLog.info(TAG, "phone is calling");
    }

    @Override
    public void onCallRing() {
        DraleRiaLog.info(TAG, "phone is ring");
        // Only a ringing call interrupts the setup; off-hook and hang-up only log.
        interruptSetting();
    }

    @Override
    public void onHangup() {
        DraleRiaLog.info(TAG, "phone is onHangup");
    }

    private void initViews(Context context, View view) {
        if (context != null && view != null) {
            HwButton btnApply = (HwButton) view.findViewById(R.id.oobe_apply_btn);
            btnApply.setEnabled(true);
            btnApply.setOnClickListener(this);
            btnApply.setNextFocusRightId(R.id.oobe_apply_btn);
            boolean isLarge = CarDisplayUtils.isLargeScreen();
            // The default selection is 2 on large screens and 3 otherwise; updateSelection below
            // marks the item whose tag equals it.
            this.mSelectedIndex = isLarge ? 2 : 3;
            // Large screens get three items and other screens two. createItemLayoutParams spaces
            // the items for the same counts.
            buildSettingItems(context, isLarge);
            LinearLayout settingView = (LinearLayout) view.findViewById(R.id.oobe_setting_list);
            settingView.removeAllViews();
            Iterator<SettingItemView> it = this.mSettingItems.iterator();
            while (it.hasNext()) {
                SettingItemView itemView = it.next();
                itemView.setTextVisibility(8);
                settingView.addView(itemView, createItemLayoutParams(context, CarDisplayUtils.getDisplayWidth(), isLarge));
                itemView.setClickListener(this);
            }
            updateSelection(this.mSelectedIndex);
            settingView.setFocusableInTouchMode(false);
            // getFirst and getLast need a non-empty list. buildSettingItems adds at least two
            // items whenever the context is non-null, and this branch guarantees that.
            this.mSettingItems.getFirst().setFocusedByDefault(true);
            // Right from the last item's checkbox goes to the apply button. Left from the apply
            // button comes back to that checkbox, and right from the apply button stays on it.
            this.mSettingItems.getLast().getCheckBox().ifPresent(box -> setCheckBoxFocus(box));
            btnApply.setNextFocusLeftId(this.mSettingItems.getLast().getCheckBoxId());
            btnApply.setNextFocusRightId(R.id.oobe_apply_btn);
        }
    }

    private void interruptSettingLater() {
        // Posts the interrupt so the window teardown runs on the main thread, whichever thread
        // calls this.
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public final void run() {
                OobeLauncherManager.this.interruptSetting();
            }
        });
    }

    private void refresh() {
        // Rebuilds from scratch: destroy removes the window and its listeners, and show inflates
        // again, which resets the selection to its default.
        destroy();
        show();
    }

    @Override
    public void onItemClick(int index) {
        // Only the in-memory choice changes; nothing is saved until the apply button is clicked.
        this.mSelectedIndex = index;
        updateSelection(index);
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.info(TAG, "onPhoneThemeChanged");
        refresh();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkTheme) {
        DraleRiaLog.info(TAG, "onThemeModeChanged");
        refresh();
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.info(TAG, "onLocalChanged");
        refresh();
    }

    @Override
    public void onNewAnimationArrived(int listenDoneReason, String content, Intent intent) {
        DraleRiaLog.info(TAG, "onNewAnimationArrived state = " + listenDoneReason);
        // Only the value 3 interrupts. The voice session is finished first, and the interrupt runs
        // from its completion callback on the main thread.
        if (listenDoneReason == 3) {
            VoiceManager.getInstance().finishVoice("", new Runnable() {
                @Override
                public final void run() {
                    OobeLauncherManager.this.interruptSettingLater();
                }
            });
        }
    }

    private void buildSettingItems(Context context, boolean isLarge) {
        if (context != null) {
            boolean customize = ThemeConfigManager.getInstance().isCustomizeTheme();
            // Cleared first so a rebuild does not append duplicate items.
            this.mSettingItems.clear();
            // The icon depends on the screen size and on whether a customized theme is active. The
            // last constructor argument differs per item: 0 here, 2 for the app settings item, and
            // 1 or 3 for the phone item.
            SettingItemView hicloudItem = new SettingItemView(context, isLarge ? customize ? R.drawable.idle_yellow_souce_circle : R.drawable.idle_yoyo : customize ? R.drawable.bride_ra_card_view_image_drawable : R.drawable.oobe_launcher_manager_hicloud_item, -1, 0, 0);
            this.mSettingItems.add(hicloudItem);
            if (isLarge) {
                SettingItemView appSettingsItem = new SettingItemView(context, customize ? R.drawable.oobe_launcher_manager_app_settings_item : R.drawable.more_app_manager_icon_id, -1, 0, 2);
                this.mSettingItems.add(appSettingsItem);
            }
            SettingItemView phoneSettingsItem = new SettingItemView(context, isLarge ? customize ? R.drawable.idle_yellow_c : R.drawable.idle_yellow_mask : customize ? R.drawable.more_app_manager_icon_id_2 : R.drawable.oobe_launcher_manager_phone_settings_item, -1, 0, isLarge ? 1 : 3);
            this.mSettingItems.add(phoneSettingsItem);
        }
    }

    private LinearLayout.LayoutParams createItemLayoutParams(Context context, int windowWidth, boolean isLarge) {
        int itemWidth;
        if (isLarge) {
            // On large screens each item takes 24% of the width, rounded by adding 0.5 before
            // truncating. Other screens use a fixed dimension.
            itemWidth = (int) ((((float) windowWidth) * 0.24f) + 0.5f);
        } else {
            itemWidth = context.getResources().getDimensionPixelSize(R.dimen.oobe_launcher_manager_item_width);
        }
        int size = 2;
        if (isLarge) {
            size = 3;
        }
        // Free space is split into size + 1 gaps, and each gap into two half-margins, one on each
        // neighbouring item. Example, large window 1000 px wide: itemWidth = (int)(240 + 0.5) =
        // 240, free space = 1000 − 3 × 240 = 280, 280 / 4 = 70, so margin = 35 on each side.
        // Integer division truncates at each step.
        int margin = ((windowWidth - (size * itemWidth)) / (size + 1)) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -2);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        return params;
    }

    private static void setCheckBoxFocus(HwCheckBox hwCheckBox) {
        hwCheckBox.setNextFocusRightId(R.id.oobe_apply_btn);
    }

    private void updateSelection(int index) {
        Iterator<SettingItemView> it = this.mSettingItems.iterator();
        while (it.hasNext()) {
            SettingItemView view = it.next();
            // Only items whose tag equals index are selected and all others are deselected, so an
            // index that matches no tag clears the selection.
            view.setSelected(index == view.getIntTag());
        }
    }

    private void interruptSetting() {
        // Records false and resets the layout type to 0 before notifying. The listener is then
        // dropped so it is told at most once, and finally the window is removed.
        setApplyByUser(false);
        MapWindowCardConfig.getInstance().setLayoutType(0);
        OobeLauncherListener oobeLauncherListener = this.mListener;
        if (oobeLauncherListener != null) {
            oobeLauncherListener.notifyUserInterruptSetting();
            this.mListener = null;
        }
        destroy();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
        } else if (view.getId() == R.id.oobe_apply_btn) {
            setApplyByUser(true);
            // Saves the chosen index and also applies it at once, then asks the map window card
            // and the card data to refresh.
            MapWindowCardConfig.getInstance().saveLayoutType(this.mSelectedIndex);
            MapWindowCardConfig.getInstance().setLayoutType(this.mSelectedIndex);
            MapWindowCardManager.getInstance().refreshCard();
            CardDataCenter.getInstance().refreshCardData();
            // The listener is notified before destroy and then cleared, so a later interrupt does
            // not notify it again.
            notifyApplySetting();
            destroy();
        }
    }

    @Override
    public String getCurrentName() {
        return OobeLauncherManager.class.getName();
    }

    @Override
    public void onLayoutDirectionChanged(int layoutDirection) {
    }

    public void setApplyByUser(boolean isApplyByUser) {
        DraleRiaLog.info(TAG, "setApplyByUser: " + isApplyByUser);
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getConnectedDevice();
        // Stored per device id as the string "true" or "false". With no connected device, or an
        // empty id, nothing is written.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            DraleRiaLog.warn(TAG, "device or id is empty");
        } else {
            DeviceDataStore.getInstance().putValue(deviceInfo.getDeviceId(), "DraleRiaOobeLauncher", String.valueOf(isApplyByUser));
        }
    }

    private void notifyApplySetting() {
        OobeLauncherListener oobeLauncherListener = this.mListener;
        if (oobeLauncherListener != null) {
            oobeLauncherListener.notifyUserApplySetting();
            this.mListener = null;
        }
    }

    public void setListener(OobeLauncherListener listener) {
        // Replaced on each call and cleared after the first apply or interrupt notification, so it
        // must be set again before the next show to hear the outcome.
        this.mListener = listener;
    }
}
