/*
 * Shows a full-screen disclaimer overlay on the car display and records whether the user accepted
 * it. show inflates the root layout, fills the scrolling disclaimer text with bold passages, and
 * wires the checkbox and the two buttons. It also registers for theme and configuration callbacks,
 * then adds the view as a system window; destroy removes that window and unregisters the
 * callbacks. The agree button's enabled state and its focus routing follow the checkbox. Agreeing
 * saves the choice to SettingsStore and notifies the listener, and disagreeing exits the app.
 */
package com.huawei.draleria.systemui;

import android.content.ContentValues;
import android.content.Context;
import android.os.Binder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.view.FocusCarScrollView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import configuration.ConfigurationManager;

import app.display6.CarDisplayUtils;

import java.util.Optional;

import app.util3.DraleRiaLog;
import util.SettingsStore;
import util.WindowUtils;
import com.huawei.hicar.common.CommonUtil;

public class DisclaimerManager implements ThemeCallBack, ConfigurationCallbacks {
    private static final String TAG = "DisclaimerManager ";
    private static DisclaimerManager instance;
    private HwButton mAgreeBtn;
    private CheckBox mAgreeCheckBox;
    private DisClaimerListener mDisClaimerListener;
    private HwButton mDisagreeBtn;
    private ViewGroup mDisclaimerView;
    private WindowManager mWindowManager;
    /**
     * True only from attachDisclaimerWindows until destroy. This flag makes destroy do nothing
     * when no window is shown.
     */
    private boolean windowAttached = false;

    public interface DisClaimerListener {
        void notifyUserAgreeDisclamer();
    }

    private DisclaimerManager() {
    }

    /**
     * Creates the instance lazily on the first call under the class lock, so concurrent first
     * calls share one manager.
     */
    public static synchronized DisclaimerManager getInstance() {
        DisclaimerManager disclaimerManager;
        synchronized (DisclaimerManager.class) {
            if (instance == null) {
                instance = new DisclaimerManager();
            }
            disclaimerManager = instance;
        }
        return disclaimerManager;
    }

    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        // Guarded by windowAttached, so calling destroy twice, or before show, removes nothing and
        // leaves the callbacks untouched.
        if (this.mWindowManager != null && this.windowAttached) {
            WindowUtils.removeView(this.mWindowManager, this.mDisclaimerView, true, false);
            this.windowAttached = false;
            ThemeConfigManager.getInstance().removeThemeCallback(this);
            ConfigurationManager.getInstance().removeCallback(this);
        }
    }

    public void show() {
        Optional<Context> context = CarDisplayUtils.getDisplayContext();
        // Without a display context nothing is inflated or attached; the call only logs.
        if (!context.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
        } else {
            createAndAddWindows(context.get());
        }
    }

    private void createAndAddWindows(Context context) {
        DraleRiaLog.info(TAG, "createAndAddWindows");
        this.mWindowManager = (WindowManager) CarDisplayUtils.getWindowManager(context).orElse(null);
        // If the display gives no window manager, the method returns before inflating, so no
        // listeners are set and windowAttached stays false.
        if (this.mWindowManager == null) {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
            return;
        }
        addDisclaimerView(context);
        attachDisclaimerWindows();
    }

    private void addDisclaimerView(Context context) {
        DraleRiaLog.info(TAG, "addDisclaimerView");
        // Inflated with a null parent; the window's size and type come from the layout params
        // built in attachDisclaimerWindows.
        View rootView = LayoutInflater.from(context).inflate(R.layout.disclaimer_manager_root_view, null);
        if (!(rootView instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "inflate view fail");
            return;
        }
        setupListeners(context, rootView);
        this.mDisclaimerView = (ViewGroup) rootView;
    }

    private void setupListeners(Context context, View view) {
        // initViews must run first, because it assigns the three view fields that the listener
        // lines below dereference.
        initViews(context, view);
        this.mAgreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeCheckedChanged(buttonView, isChecked));
        this.mAgreeBtn.setOnClickListener(clickedView -> onAgreeClicked(clickedView));
        this.mDisagreeBtn.setOnClickListener(clickedView -> onDisAgreeClicked(clickedView));
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationManager.getInstance().addCallback(this);
    }

    private void onAgreeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Agree is usable only while the box is ticked, and focus routing changes with it so D-pad
        // navigation skips the disabled button. Ticked: right from the checkbox and left from
        // disagree both go to agree. Unticked: right from the checkbox goes to disagree, and left
        // from disagree comes back to the checkbox.
        this.mAgreeBtn.setEnabled(isChecked);
        this.mAgreeCheckBox.setNextFocusRightId(isChecked ? R.id.disclaimer_btn_agree : R.id.disclaimer_btn_disagree);
        this.mDisagreeBtn.setNextFocusLeftId(isChecked ? R.id.disclaimer_btn_agree : R.id.disclaimer_check_agree);
    }

    private void onAgreeClicked(View arg0) {
        // Stores the checkbox state rather than a constant. Since the button is enabled only while
        // the box is ticked, this normally records true.
        setAgreeByUser(this.mAgreeCheckBox.isChecked());
        DisClaimerListener disClaimerListener = this.mDisClaimerListener;
        // The listener is notified first and then the window is torn down. With no listener set,
        // the choice is still stored but the overlay stays on screen.
        if (disClaimerListener != null) {
            disClaimerListener.notifyUserAgreeDisclamer();
            destroy();
        }
    }

    private void initViews(Context context, View view) {
        fillDisclaimerText(context, view);
        HwColumnLinearLayout buttonLayout = (HwColumnLinearLayout) view.findViewById(R.id.disclaimer_action_button);
        // The button row is laid out for the current display width, height and density.
        buttonLayout.configureColumn(CarDisplayUtils.getDisplayWidth(), CarDisplayUtils.getDisplayHeight(), CarDisplayUtils.getDisplayDensity());
        this.mAgreeBtn = (HwButton) view.findViewById(R.id.disclaimer_btn_agree);
        this.mDisagreeBtn = (HwButton) view.findViewById(R.id.disclaimer_btn_disagree);
        this.mAgreeCheckBox = (CheckBox) view.findViewById(R.id.disclaimer_check_agree);
        // Every build starts unticked, so a rebuild from refreshView also clears an earlier tick.
        this.mAgreeCheckBox.setChecked(false);
        this.mAgreeBtn.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        this.mDisagreeBtn.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        TextView titleTextView = (HwTextView) view.findViewById(R.id.disclaimer_title);
        titleTextView.setText(context.getResources().getString(R.string.disclaimer_manager_string_3, CommonUtil.getAppVersion()));
    }

    private void fillDisclaimerText(Context context, View view) {
        // A null context or view leaves the scroll area without its text and only logs.
        if (context == null || view == null) {
            DraleRiaLog.warn(TAG, "context or disclaimerView is null");
            return;
        }
        View disclaimerTextLayout = LayoutInflater.from(context).inflate(R.layout.disclaimer_manager_disclaimer_text_layout, null);
        if (!(disclaimerTextLayout instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "disclaimerTextLayout is not the instance of ViewGroup");
            return;
        }
        ((TextView) disclaimerTextLayout.findViewById(R.id.general_title)).setText(context.getResources().getString(R.string.disclaimer_manager_string_2, 1));
        // CommonUtil.isAlternatePolicy decides which of the two policy strings goes into the
        // disclaimer.
        int protocolTextId = CommonUtil.isAlternatePolicy(context) ? R.string.disclaimer_manager_protocol_text_id : R.string.app_voice_call_emergency;
        String privacyPolicy = context.getResources().getString(protocolTextId);
        String deviceModel = CommonUtil.getDeviceModel();
        String appVersion = CommonUtil.getAppVersion();
        String appAuthority = context.getResources().getString(R.string.disclaimer_manager_app_authority, appVersion);
        String faq = context.getResources().getString(R.string.disclaimer_manager_faq, appVersion);
        // All pieces are substituted into one format string, including appAuthority and faq, which
        // carry the version themselves. The bolding below then searches this final text for each
        // piece.
        String rawDisclaimerText = context.getResources().getString(R.string.disclaimer_manager_raw_disclaimer_text, 2, appVersion, privacyPolicy, deviceModel, appAuthority, faq);
        SpannableString spannableDisclaimerText = new SpannableString(rawDisclaimerText);
        String driveTruckReminderText = context.getResources().getString(R.string.theme_mode_title);
        if (rawDisclaimerText.contains(driveTruckReminderText)) {
            boldText(spannableDisclaimerText, driveTruckReminderText);
        }
        String driveTruckProtocolTxt = context.getResources().getString(R.string.introduce_phone_presenter_intent);
        String privacyRangeText = context.getResources().getString(R.string.disclaimer_manager_privacy_range_text);
        String privacyAuthorityText = context.getResources().getString(R.string.disclaimer_manager_privacy_authority_text);
        // Each call bolds only the first occurrence. A piece missing from the text is logged and
        // skipped, and the other highlights are unaffected.
        boldText(spannableDisclaimerText, driveTruckProtocolTxt);
        boldText(spannableDisclaimerText, privacyRangeText);
        boldText(spannableDisclaimerText, privacyAuthorityText);
        boldText(spannableDisclaimerText, appAuthority);
        boldText(spannableDisclaimerText, faq);
        ((TextView) disclaimerTextLayout.findViewById(R.id.main_text)).setText(spannableDisclaimerText);
        ((TextView) disclaimerTextLayout.findViewById(R.id.release_title)).setText(context.getResources().getString(R.string.bluetooth_auto_fragment_pref_key, 3, appVersion));
        HwTextView releaseTextView = (HwTextView) disclaimerTextLayout.findViewById(R.id.release_text);
        releaseTextView.setText(context.getResources().getString(R.string.disclaimer_manager_string, appVersion));
        // The filled text layout is handed to the scroll view from the root layout. Focus moving
        // on from the scroll view goes to the checkbox.
        FocusCarScrollView disclaimerTextScrollView = (FocusCarScrollView) view.findViewById(R.id.disclaimer_text_scroll);
        disclaimerTextScrollView.setCustomView(disclaimerTextLayout);
        disclaimerTextScrollView.setNextFocusId(R.id.disclaimer_check_agree);
    }

    private void boldText(SpannableString disclaimerTextSpan, String disclaimerText) {
        // Does nothing if either the span text or the target is empty. Otherwise the span covers
        // the first match: for the text "Read the FAQ" and the target "FAQ", indexOf gives 9 and
        // the span runs from 9 up to 12, exclusive.
        if (!TextUtils.isEmpty(disclaimerTextSpan) && !TextUtils.isEmpty(disclaimerText)) {
            String disclaimerTextStr = disclaimerTextSpan.toString();
            int startIndexPermission = disclaimerTextStr.indexOf(disclaimerText);
            if (startIndexPermission == -1) {
                DraleRiaLog.warn(TAG, "not contains target permission");
                return;
            }
            try {
                disclaimerTextSpan.setSpan(new StyleSpan(1), startIndexPermission, disclaimerText.length() + startIndexPermission, 33);
            } catch (IndexOutOfBoundsException e) {
                DraleRiaLog.error(TAG, "index is invalid");
            }
        }
    }

    private void attachDisclaimerWindows() {
        DraleRiaLog.info(TAG, "attachDisclaimerWindows");
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(2038);
        // A fresh Binder serves as the window token, and the params are rebuilt on every attach.
        layoutParams.token = new Binder();
        layoutParams.setTitle("Disclaimer_window");
        new LayoutParamsEx(layoutParams).addHwFlags(128);
        WindowUtils.addView(this.mWindowManager, this.mDisclaimerView, layoutParams);
        // Set right after addView; destroy relies on it to know there is a window to remove.
        this.windowAttached = true;
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.info(TAG, "onPhoneThemeChanged");
        // Theme, mode and locale changes all rebuild the window, so the view is re-inflated with
        // the current resources and the box starts unticked again.
        refreshView();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkTheme) {
        DraleRiaLog.info(TAG, "onThemeModeChanged");
        refreshView();
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.info(TAG, "onLocalChanged");
        refreshView();
    }

    @Override
    public void onLayoutDirectionChanged(int layoutDirection) {
    }

    private void refreshView() {
        // destroy must run first. It removes the old window and unregisters the callbacks, which
        // show then registers again through setupListeners.
        destroy();
        show();
    }

    private static void onDisAgreeClicked(View arg0) {
        CommonUtil.exitApp();
    }

    public void setAgreeByUser(boolean agreed) {
        DraleRiaLog.info(TAG, "setAgreeByUser: " + agreed);
        ContentValues cv = new ContentValues();
        // The same value goes into both the car key and the plain key.
        cv.put("DraleRiaDisclaimer_car", Boolean.valueOf(agreed));
        cv.put("DraleRiaDisclaimer", Boolean.valueOf(agreed));
        // The phone key is only seeded with false when it is absent, so an existing phone-side
        // value is never overwritten here. All values are written in the single update call.
        if (!SettingsStore.getInstance().contains("DraleRiaDisclaimer_phone")) {
            cv.put("DraleRiaDisclaimer_phone", (Boolean) false);
        }
        SettingsStore.getInstance().update(cv);
    }

    @Override
    public String getCurrentName() {
        return DisclaimerManager.class.getName();
    }

    public void setListener(DisClaimerListener listener) {
        // Replaces any earlier listener; onAgreeClicked calls it once the user agrees.
        this.mDisClaimerListener = listener;
    }
}
