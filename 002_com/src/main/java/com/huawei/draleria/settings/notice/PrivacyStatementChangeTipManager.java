/*
 * Manages one overlay tip window on the car display that announces a privacy statement change,
 * plus a static check that launches an update dialog. show builds the view from the car display
 * context, registers theme, configuration and local broadcast listeners, and then adds the view as
 * an application overlay window. destroyTip removes the window and drops all three listeners only
 * while isWindowShown is true, so extra calls do nothing. Theme, phone theme and locale changes
 * rebuild the tip through destroyTip and then show. The contract-change broadcast ends the tip
 * after either notifying the listener or marking a user disconnect.
 */
package com.huawei.draleria.settings.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class PrivacyStatementChangeTipManager implements ThemeCallBack, ConfigurationCallbacks {
    private static final String TAG = "PrivacyStatementChangeTipManager ";
    /**
     * Created on the first getInstance call and shared by every later call.
     */
    private static PrivacyStatementChangeTipManager instance;
    /**
     * Set by setListener and told when the user agrees to the changed contract.
     */
    private PrivacyStatementListener listener;
    private ViewGroup tipView;
    /**
     * Obtained from the car display context in showTip and kept for the later removal in
     * destroyTip.
     */
    private WindowManager windowManager;
    /**
     * Guards destroyTip: only a shown window is removed and has its listeners unregistered, so a
     * second call does nothing.
     */
    private boolean isWindowShown = false;
    private BroadcastReceiver contractChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are logged and ignored.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(PrivacyStatementChangeTipManager.TAG, "intent err:the intent is null ");
                return;
            }
            String action = intent.getAction();
            // Only this action, with the agreed-or-not extra present, is handled; other intents do
            // nothing.
            if ("com.huawei.draleria.LOCAL_ACTION_CONTRACT_CHANGE_AGREED_PHONE".equals(action) && intent.hasExtra("contract_change_agreed_or_not")) {
                boolean isAgreed = IntentWrapperUtils.getBooleanExtra(intent, "contract_change_agreed_or_not", false);
                DraleRiaLog.info(PrivacyStatementChangeTipManager.TAG, "onReceive : action = " + action);
                // If the user agreed, the listener is notified and the tip closes, but with no
                // listener set the tip stays open. If not, CommonUtil.setUserActiveDisconnect runs
                // and then the tip closes.
                if (isAgreed) {
                    if (PrivacyStatementChangeTipManager.this.listener != null) {
                        PrivacyStatementChangeTipManager.this.listener.notifyUserSignContract();
                        PrivacyStatementChangeTipManager.this.destroyTip();
                        return;
                    }
                    return;
                }
                CommonUtil.setUserActiveDisconnect();
                PrivacyStatementChangeTipManager.this.destroyTip();
            }
        }
    };

    public interface PrivacyStatementListener {
        void notifyUserSignContract();
    }

    private PrivacyStatementChangeTipManager() {
    }

    public static synchronized PrivacyStatementChangeTipManager getInstance() {
        PrivacyStatementChangeTipManager privacyStatementChangeTipManager;
        synchronized (PrivacyStatementChangeTipManager.class) {
            if (instance == null) {
                instance = new PrivacyStatementChangeTipManager();
            }
            privacyStatementChangeTipManager = instance;
        }
        return privacyStatementChangeTipManager;
    }

    private void showTip(Context context) {
        // A missing window manager stops the call here, before any view is built or listener
        // registered.
        this.windowManager = CarDisplayUtils.getWindowManager(context).get();
        if (this.windowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        DraleRiaLog.info(TAG, "createAndAddWindows");
        createTipView(context);
        addTipWindow();
    }

    private void createTipView(Context context) {
        // Inflated without a parent; a result that is not a ViewGroup is dropped and tipView keeps
        // its previous value.
        View inflate = LayoutInflater.from(context).inflate(R.layout.privacy_statement_change_tip_manager_inflate, (ViewGroup) null);
        if (!(inflate instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "inflate view fail");
            return;
        }
        DraleRiaLog.info(TAG, "addContractChangeView");
        setTipText(context, inflate);
        // Listeners are registered together with the view and unregistered together in destroyTip.
        registerListeners();
        this.tipView = (ViewGroup) inflate;
    }

    private void addTipWindow() {
        DraleRiaLog.info(TAG, "attachContractChangeWindows");
        // A fresh Binder serves as the window token.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        layoutParams.token = new Binder();
        layoutParams.setTitle("PrivacyStatementChangeTip_window");
        new LayoutParamsEx(layoutParams).addHwFlags(128);
        ComponentUtils2.addWindowView(this.windowManager, this.tipView, layoutParams);
        // Set after the add so that destroyTip knows a window exists to remove.
        this.isWindowShown = true;
    }

    private void registerListeners() {
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.draleria.LOCAL_ACTION_CONTRACT_CHANGE_AGREED_PHONE");
        // Registered through the application context, which is the same LocalBroadcastManager that
        // destroyTip unregisters from.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(this.contractChangeReceiver, intentFilter);
    }

    private void setTipText(Context context, View view) {
        if (context == null || view == null) {
            DraleRiaLog.warn(TAG, "carContext is null");
            return;
        }
        TextView textView = (HwTextView) view.findViewById(R.id.privacy_statement_change_tip_manager_text_view);
        String string = context.getString(R.string.privacy_statement_change_tip_manager_string);
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.privacy_statement_change_tip_manager_spannable_string));
        // The first resource string is styled where it last occurs in the second.
        highlightPermission(context, spannableString, string);
        textView.setText(spannableString);
    }

    public static boolean showUpdateDialog(DeviceInfo deviceInfo) {
        // The dialog launches only for status 1 and an updated car statement version; otherwise
        // the method returns false without side effects.
        if (deviceInfo == null || deviceInfo.getStatus() != 1) {
            DraleRiaLog.warn(TAG, "not in no perception discovery");
            return false;
        } else if (!StatementManager.getInstance().isCarStatementVersionUpdated()) {
            DraleRiaLog.warn(TAG, "not privacy version update");
            return false;
        } else {
            // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed.
            Intent intent = new Intent(CarApplication.getAppContext(), CarPrivacyUpdateDialogActivity.class);
            intent.putExtra("no_perception_discovery_name", true);
            intent.putExtra("is_relate_tp_terms ", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
            return true;
        }
    }

    public void setListener(PrivacyStatementListener privacyStatementListener) {
        this.listener = privacyStatementListener;
    }

    public void show() {
        // Without a car display context, nothing is shown.
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (carDisplayContext.isPresent()) {
            showTip(carDisplayContext.get());
        } else {
            DraleRiaLog.error(TAG, "display context is null.");
        }
    }

    private void refreshTip() {
        // Destroying and then showing rebuilds the view, so its text and styles are reloaded for
        // the new theme or locale.
        destroyTip();
        show();
    }

    private void highlightPermission(@NonNull Context context, SpannableString spannableString, String permission) {
        // Empty text or an empty target leaves the text unstyled.
        if (!TextUtils.isEmpty(spannableString) && !TextUtils.isEmpty(permission)) {
            // For example, in "Tap Details for Details" the target "Details" last starts at 16, so
            // the span covers 16 up to 23, end exclusive.
            int lastIndexOf = spannableString.toString().lastIndexOf(permission);
            if (lastIndexOf == -1) {
                DraleRiaLog.warn(TAG, "not contains target permission");
                return;
            }
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.privacy_statement_change_tip_manager_span),
                    lastIndexOf, permission.length() + lastIndexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void destroyTip() {
        DraleRiaLog.info(TAG, "destroy");
        WindowManager manager = this.windowManager;
        // Both a window manager and a shown window are required before anything is removed.
        if (manager != null && this.isWindowShown) {
            ComponentUtils2.removeViewSafely(manager, this.tipView, true, true);
            this.isWindowShown = false;
            ThemeConfigManager.getInstance().removeThemeCallback(this);
            ConfigurationStatusManager.getInstance().unregisterCallback(this);
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(this.contractChangeReceiver);
        }
    }

    @Override
    public void onLayoutDirectionChanged(int direction) {
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.info(TAG, "onThemeModeChanged");
        refreshTip();
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.info(TAG, "onLocalChanged");
        refreshTip();
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.info(TAG, "onPhoneThemeChanged");
        refreshTip();
    }

    @Override
    public String getCurrentName() {
        return PrivacyStatementChangeTipManager.class.getName();
    }
}
