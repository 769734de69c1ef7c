/*
 * Hosts one of three dialogs chosen by the integer "dialog_type" extra: consent to the
 * device-aware service (1), a prompt to connect to a recommended car (2), or a Bluetooth
 * recommendation with an animation and a learn-more link (3 or 4). onCreate reads the extras and
 * calls showDialogByType, which uses AwareDialogStateUtil to keep only one such dialog in front.
 * Each show method registers its dialog type there, and most exit paths go through finishDialog,
 * which reports the dismissal and then finishes. The button handlers store the user's choice in
 * shared preferences, the remind-info store and the reports, and they hand service work to the
 * thread pool. A configuration change cancels the current dialog and rebuilds it for the new
 * orientation.
 */
package com.huawei.draleria.mdmp.deviceaware.ui;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mdmp.deviceaware.AwareDialogStateUtil;
import com.huawei.draleria.mdmp.deviceaware.DeviceAwareManager;
import com.huawei.draleria.mobile.BaseMobileActivity;
import com.huawei.draleria.mobile.ManagerActivity;
import com.huawei.draleria.mobile.bluetooth.BluetoothRecommendManager;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;
import com.huawei.draleria.settings.car.app.view.BaseClickableSpan;
import com.huawei.draleria.settings.notice.PrivacyOnLineActivity;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import connect.ConnectStateManager;

import device.DeviceUtil;

import learnmore.LearnMoreUtil;

import notification.NotificationUtil;

import preference.SharedPrefUtil;

import privacy.PrivacyStateHelper;

import remind.RemindInfoManager;
import remind.RemindUtil;

import report.RecommendReportUtil;

import thread.ThreadPoolUtil;

import utils.AppUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

public class DeviceAwareActivity extends BaseMobileActivity {
    /**
     * Added to ANIMATION_INTERVAL_TIME to give the loop period: 3000 + 1500 = 4500 ms from one
     * replay start to the next.
     */
    private static final long ANIMATION_TIME = 3000;

    private static final long ANIMATION_INTERVAL_TIME = 1500;

    private static final String TAG = "DeviceAwareActivity ";

    private LottieAnimationView lottieView;

    /**
     * Holds an empty entity until showRecommendDialog replaces it with the stored or new entry for
     * the device's MAC address. The recommend handlers change this object and write it back
     * through RemindInfoManager.
     */
    RemindInfoEntity remindInfo = new RemindInfoEntity();

    /**
     * Set to this activity in onCreate. The span, intent and notification builders read it, so
     * they only work after onCreate has run.
     */
    private Context appContext;

    /**
     * Recorded by showDialogByType. handleConnectPositive reuses it so the consent dialog opens in
     * the same orientation as the connect dialog.
     */
    private boolean isLandscape = false;

    /**
     * 1 selects the consent dialog, 2 the connect dialog, and 3 or 4 the recommendation dialog.
     * Any other value, including the default 0, shows no dialog.
     */
    private int dialogType;

    /**
     * The dialog most recently built by a show method. dismissCurrentDialog cancels it when the
     * configuration changes.
     */
    private AlertDialog currentDialog;

    /**
     * Becomes true only after showDialogByType passes the foreground check. An instance that
     * finished at once because another dialog was in front therefore leaves the shared dialog
     * state alone in onDestroy.
     */
    private boolean isDialogOwner = false;

    /**
     * Read from the "carModelId" extra and passed only to the connect-dialog reports.
     */
    private String carModelId;

    // Replays the recommend animation in a loop on the main thread
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // lottieView stays null until initDialogLottie binds it, so the runnable does nothing
            // if no animation view exists.
            if (lottieView == null) {
                return;
            }
            // Cancels a play that is still running, so every cycle starts the animation from its
            // beginning.
            if (lottieView.isAnimating()) {
                lottieView.cancelAnimation();
            }
            lottieView.playAnimation();
            // Reposts itself every 4500 ms. The loop stops only when onDestroy or
            // showRecommendDialog removes the callback from the main handler.
            ThreadPoolUtil.getInstance().getMainHandler().postDelayed(this, ANIMATION_TIME + ANIMATION_INTERVAL_TIME);
        }
    };

    /**
     * Attached by setAgreementText to the mobile agreement name. A tap reports the privacy-link
     * click and opens the privacy page with agreement type 22.
     */
    private final ClickableSpan phonePrivacySpan = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            BdReporter.reportClickPhonePrivacyLink();
            startPrivacyActivity(22, "", true);
        }
    };

    /**
     * Attached to the vehicle organization agreement name and opens agreement type 21. It sends
     * the same report event as phonePrivacySpan.
     */
    private final ClickableSpan userAgreementSpan = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            BdReporter.reportClickPhonePrivacyLink();
            startPrivacyActivity(21, "", true);
        }
    };

    /**
     * The current dialog is cancelled without finishing the activity, its type is released, and
     * then showDialogByType builds it again. Releasing the type first matters: without it the
     * foreground check would still see a dialog showing, and the activity would finish instead of
     * redrawing.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissCurrentDialog();
        // Maps dialogType to the type its show method registered. For example, 2 gives
        // DIALOG_RECOMMEND_CAR_CONNECT, while 3, 4 and any other value fall through to
        // DIALOG_RECOMMEND_CAR_LOW_SDK_CONNECT.
        AwareDialogStateUtil.onDialogDismiss(
            dialogType == 1
                ? AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_OPEN_SERVICE
                : dialogType == 2
                    ? AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_CONNECT
                    : AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_LOW_SDK_CONNECT);
        showDialogByType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.debug(TAG, "onCreate ");
        Intent intent = getIntent();
        // Extras are read before showDialogByType because it branches on dialogType. The animation
        // and remind-info extras are read later, in showRecommendDialog.
        dialogType = IntentWrapperUtils.getIntExtra(intent, "dialog_type", 0);
        carModelId = IntentWrapperUtils.getStringExtra(intent, "carModelId");
        appContext = this;
        showDialogByType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadPoolUtil.getInstance().getMainHandler().removeCallbacks(animationRunnable);
        // When this instance showed a dialog, resets to NONE_DIALOG whichever dialog was open, so
        // a later launch is allowed.
        if (isDialogOwner) {
            AwareDialogStateUtil.onDialogDismiss(AwareDialogStateUtil.DialogType.NONE_DIALOG);
        }
        DraleRiaLog.debug(TAG, " onDestroy ");
    }

    /**
     * The toolbar home button on a recommendation dialog (types 3 and 4) counts as a refusal. That
     * refusal increments the refused count, posts the notification and finishes the activity, and
     * onBackPressed runs afterwards as for every type.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item == null) {
            DraleRiaLog.warn(TAG, "item is null");
            return false;
        }

        DraleRiaLog.debug(TAG, "onOptionsItemSelected = " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            if (dialogType == 3
                || dialogType == 4) {
                handleRecommendNegative();
            }
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the activity whenever the consent dialog is dismissed. dismissCurrentDialog clears
     * this listener first, so a rebuild on a configuration change does not close the activity.
     */
    private void onAgreeDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Back closes the consent dialog without writing "agree_aware_service", so the stored consent
     * keeps its previous value (-1 if the user was never asked). Returning true consumes the key.
     */
    private boolean onAgreeKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_OPEN_SERVICE);
            return true;
        }
        return false;
    }

    /**
     * Stores 0. Later positive taps on the connect dialog then only close it without starting the
     * aware task.
     */
    private void onAgreeNegative(DialogInterface dialog, int which) {
        SharedPrefUtil.putInt("agree_aware_service", 0);
        BdReporter.reportDeviceAware(0, -1, "", Build.MODEL);
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_OPEN_SERVICE);
    }

    /**
     * Stores 1, marks the first recommendation start, and starts the device-aware service on a
     * pool thread. The report's first argument carries the choice: 1 here, 0 for refusal.
     */
    private void onAgreePositive(DialogInterface dialog, int which) {
        SharedPrefUtil.putInt("agree_aware_service", 1);
        DeviceAwareManager.getInstance().setFirstStartRecommend(true);
        ThreadPoolUtil.getInstance().execute(DeviceAwareActivity::startAwareService);
        BdReporter.reportDeviceAware(1, -1, "", Build.MODEL);
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_OPEN_SERVICE);
    }

    private void onConnectNegative(DialogInterface dialog, int which) {
        handleConnectNegative();
    }

    /**
     * Reports the refusal with second argument 0, stops the aware task off the main thread, and
     * closes the activity while releasing the connect dialog type.
     */
    private void handleConnectNegative() {
        BdReporter.reportDeviceAware(-1, 0, carModelId, Build.MODEL);
        DraleRiaLog.debug(TAG, "OnNegativeClick");
        ThreadPoolUtil.getInstance().execute(DeviceAwareActivity::stopAwareTask);
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_CONNECT);
    }

    private void onConnectPositive(DialogInterface dialog, int which) {
        handleConnectPositive();
    }

    /**
     * Reports acceptance with second argument 1, then branches on the stored consent. An
     * AlertDialog button tap dismisses its dialog on its own, so in the -1 branch the consent
     * dialog shown next is the only dialog left on screen.
     */
    private void handleConnectPositive() {
        BdReporter.reportDeviceAware(-1, 1, carModelId, Build.MODEL);
        DraleRiaLog.debug(TAG, "OnPositiveClick");
        int userState = SharedPrefUtil.getInt("agree_aware_service", -1);
        DraleRiaLog.debug(TAG, "user agree: " + userState);
        // The stored consent is -1 when never asked, 1 after agreeing and 0 after refusing.
        // Unasked users get the consent dialog first and the activity stays open; a stored 0 only
        // closes the activity.
        if (userState == -1) {
            DraleRiaLog.debug(TAG, "should show user agree dialog");
            showAgreeDialog(isLandscape);
        } else if (userState == 1) {
            ThreadPoolUtil.getInstance().execute(DeviceAwareActivity::startAwareTask);
            finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_CONNECT);
        } else {
            finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_CONNECT);
        }
    }

    /**
     * The refusal is handled first, and its finish request does not stop the click report that
     * follows.
     */
    private void onLowSdkNegative(final DialogInterface dialog, int which) {
        handleRecommendNegative();
        RecommendReportUtil.reportClick(0, 0);
    }

    /**
     * Every refusal stamps the current time and increments the refused count. At 3 refusals the
     * device is black-listed and marked never-remind. For example, count 2 becomes 3 and sets both
     * flags, while count 0 becomes 1 and sets neither. A notification is then posted so the user
     * can still accept later.
     */
    private void handleRecommendNegative() {
        DraleRiaLog.debug(TAG, "recommendOnNegativeClick");
        remindInfo.setMIsInWhiteList(false);
        remindInfo.setMLastRemindTime(System.currentTimeMillis());
        remindInfo.setMRefusedTimes(remindInfo.getMRefusedTimes() + 1);
        if (remindInfo.getMRefusedTimes() >= 3) {
            remindInfo.setMIsInBlackList(true);
            remindInfo.setMIsNeverRemind(true);
        }
        RemindInfoManager.getInstance().update(remindInfo);
        sendRecommendNotification();
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_LOW_SDK_CONNECT);
    }

    /**
     * Consumes both the down and up events of the back key but acts only on ACTION_UP, so one back
     * press counts as a single refusal. Other keys pass through.
     */
    private boolean onLowSdkKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean isIntercepted = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                DraleRiaLog.debug(TAG, "keycode is back");
                RecommendReportUtil.reportClick(0, 0);
                handleRecommendNegative();
                finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_LOW_SDK_CONNECT);
            }
            isIntercepted = true;
        }
        return isIntercepted;
    }

    private void onRecommendPositive(DialogInterface dialog, int which) {
        handleRecommendPositive();
    }

    /**
     * Accepting white-lists the device, marks it never-remind and stamps the time. A refused count
     * below 3 is still incremented (1 becomes 2). A count of 3 or more is left unchanged and the
     * black-list flag is set again. The entity is then saved, the recommend key is stored as true,
     * the acceptance is reported, ManagerActivity opens, and the MAC address goes to the Bluetooth
     * recommend manager before the activity closes.
     */
    private void handleRecommendPositive() {
        DraleRiaLog.debug(TAG, "recommendOnPositiveClick");
        ConnectStateManager.getInstance().setStartByRecommend(true);
        RemindUtil.onRecommendAccepted();
        remindInfo.setMIsInBlackList(false);
        remindInfo.setMIsInWhiteList(true);
        remindInfo.setMLastRemindTime(System.currentTimeMillis());
        int currentRemindTime = remindInfo.getMRefusedTimes();
        DraleRiaLog.debug(TAG, "currentRemindTime: " + currentRemindTime);
        remindInfo.setMIsNeverRemind(true);
        if (currentRemindTime < 3) {
            remindInfo.setMRefusedTimes(currentRemindTime + 1);
        } else {
            remindInfo.setMIsInBlackList(true);
        }
        RemindInfoManager.getInstance().update(remindInfo);
        SharedPrefUtil.putBoolean(RemindUtil.getRecommendKey(), true);
        RecommendReportUtil.reportClick(1, 0);
        DrivingModeReportHelper.reportStartUser(DrivingModeReportHelper.StartUser.CAR_BLUETOOTH);
        AppUtil.startActivitySafely(this, new Intent(this, ManagerActivity.class));
        BluetoothRecommendManager.getInstance().handleAgree(remindInfo.getMMacAddress());
        finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_LOW_SDK_CONNECT);
    }

    /**
     * The three static helpers run on pool threads through method references. Because they are
     * static, the queued tasks hold no reference to the activity.
     */
    private static void stopAwareTask() {
        DeviceAwareManager.getInstance().refuseRecommendCar();
    }

    private static void startAwareTask() {
        DeviceAwareManager.getInstance().agreeRecommendCar();
    }

    private static void startAwareService() {
        DeviceAwareManager.getInstance().startDeviceAware();
    }

    /**
     * Used only as the fallback when RemindInfoManager has no entry for the MAC address. The
     * refused count keeps the entity's default value.
     */
    private RemindInfoEntity createDefaultRemindInfo(String deviceName, String macAddress,
        String deviceClass) {
        return createRemindInfo(deviceName, macAddress, deviceClass);
    }

    /**
     * Builds a fresh entity with the device name, address and class from the intent, and sets the
     * last remind time to now.
     */
    private RemindInfoEntity createRemindInfo(String deviceName, String macAddress,
        String deviceClass) {
        RemindInfoEntity remindInfo = new RemindInfoEntity();
        remindInfo.setMDeviceName(deviceName);
        remindInfo.setMMacAddress(macAddress);
        remindInfo.setMDeviceClass(deviceClass);
        remindInfo.setMLastRemindTime(System.currentTimeMillis());
        return remindInfo;
    }

    /**
     * Registers a channel whose id matches the one sendRecommendNotification passes to its
     * builder. The channel object is returned to the caller.
     */
    private NotificationChannel createNotificationChannel(final int importance) {
        NotificationChannel newChannel = new NotificationChannel(
            "recommend.channel.id",
            "recommend card", importance);
        NotificationUtil.createChannel(newChannel);
        return newChannel;
    }

    /**
     * Releases the given dialog type in the shared state before finishing, so the next launch
     * passes the foreground check in showDialogByType.
     */
    private void finishDialog(AwareDialogStateUtil.DialogType dialogType) {
        DraleRiaLog.debug(TAG, " finishDialog ");
        AwareDialogStateUtil.onDialogDismiss(dialogType);
        super.finish();
    }

    /**
     * Formats the notification title template with the learn-more word, then makes that word a
     * blue link without an underline. Tapping it opens learn-more content, counts as a refusal,
     * and reports click 2.
     */
    private SpannableString buildLearnMoreSpan() {
        ClickableSpan learnMoreSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                DraleRiaLog.debug(TAG, "onClick learn more");
                // Both branches make the same call, with the last argument 1; buildLearnMoreIntent
                // passes 0.
                if (dialogType == 3) {
                    LearnMoreUtil.createLearnMoreIntent(appContext,
                        "SF-10044619_f008", "SF-10044619_f008", 1);
                } else {
                    LearnMoreUtil.createLearnMoreIntent(appContext,
                        "SF-10044619_f008", "SF-10044619_f008", 1);
                }
                handleRecommendNegative();
                RecommendReportUtil.reportClick(2, 0);
                finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_LOW_SDK_CONNECT);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        String learnMoreTxt = appContext.getResources().getString(R.string.learn_more);
        String learnMoreContent = String.format(appContext.getResources().getString(
            R.string.recommend_title_notification), learnMoreTxt);
        SpannableString learnMoreContentSs = new SpannableString(learnMoreContent);
        // The spans cover the learn-more word where it appears in the formatted text; if it is
        // not found the text is left without spans.
        int learnMoreStart = learnMoreContent.indexOf(learnMoreTxt);
        if (learnMoreStart < 0) {
            return learnMoreContentSs;
        }
        // For example, a learn-more word of length 10 found at index 20 gives spans covering 20 up
        // to, but not including, 30.
        int learnMoreEnd = learnMoreStart + learnMoreTxt.length();
        learnMoreContentSs.setSpan(learnMoreSpan,
            learnMoreStart,
            learnMoreEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        learnMoreContentSs.setSpan(
            new ForegroundColorSpan(getColor(R.color.emui_functional_blue)),
            learnMoreStart,
            learnMoreEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return learnMoreContentSs;
    }

    /**
     * Supplies the PendingIntent for the notification's learn-more action.
     */
    private PendingIntent buildLearnMoreIntent() {
        DraleRiaLog.debug(TAG, "build Learn More Intent");
        if (dialogType == 3) {
            return LearnMoreUtil.createLearnMoreIntent(appContext,
                "SF-10044619_f008", "SF-10044619_f008", 0);
        }
        return LearnMoreUtil.createLearnMoreIntent(appContext,
            "SF-10044619_f008", "SF-10044619_f008", 0);
    }

    /**
     * Builds a broadcast limited to this app's package with the recommend-launcher action. It is
     * used both as the notification content intent and as its positive action. FLAG_UPDATE_CURRENT
     * lets a later call with request code 1 replace the extras of an existing matching
     * PendingIntent.
     */
    private PendingIntent buildLauncherIntent() {
        DraleRiaLog.debug(TAG, "build Launcher Activity Intent");
        Intent intent = new Intent();
        intent.setPackage(CarApplication.getInstance().getPackageName());
        intent.setAction("com.huawei.draleria.RECOMMEND_LAUNCHER_MANAGER_ACTIVITY");
        return PendingIntent.getBroadcast(appContext,
            1, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Called once for the collapsed view and once for the expanded view, so each gets its own
     * RemoteViews instance.
     */
    private RemoteViews buildRemoteViews(String title) {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(),
            R.layout.bluetooth_recommend_custom_layout);
        remoteViews.setTextViewText(R.id.custom_title, title);
        return remoteViews;
    }

    /**
     * The landscape animation layout applies only to phones, since tablets count as not landscape
     * here. lottieView is assigned inside the call, so animationRunnable can play it only after
     * this method has run.
     */
    private void initDialogLottie(View view) {
        Configuration config = getResources().getConfiguration();
        boolean isScreenLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
            && !DeviceUtil.isTablet();
        int imageHeight = com.huawei.draleria.common.DraleRiaCommonUtil.getAnimationHeight(this,
            isScreenLandscape);
        AppUtil.initAnimationLayout(
            view.findViewById(R.id.container),
            lottieView = view.findViewById(R.id.device_aware_recommend_connect_animation_view),
            isScreenLandscape, imageHeight);
    }

    /**
     * Marks the first occurrence of text with three spans: a click span, a medium-weight typeface
     * and a blue color. For example, "Terms" found at index 12 covers 12 up to 17. Empty input or
     * text that is not found leaves the span unchanged.
     */
    private void setClickableSpan(SpannableString span, String text, ClickableSpan clickableSpan) {
        if (TextUtils.isEmpty(span) || TextUtils.isEmpty(text)) {
            return;
        }
        int start = span.toString().indexOf(text);
        if (start == -1) {
            DraleRiaLog.warn(TAG, "not contains target text");
            return;
        }
        int end = start + text.length();
        try {
            span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TypefaceSpan span2 = new TypefaceSpan(
                    getString(R.string.emui_text_font_family_medium));
            span.setSpan(span2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getColor(R.color.emui_functional_blue)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException exception) {
            DraleRiaLog.error(TAG, "index is invalid");
        }
    }

    /**
     * Both agreement names come from the same template, once with the mobile name and once with
     * the vehicle name, and both are inserted into the content text. If the two names are
     * identical, indexOf finds the first occurrence both times, so both click spans land on the
     * same range.
     */
    private void setAgreementText(TextView view) {
        String mobileUserName = com.huawei.draleria.common.DraleRiaCommonUtil.getMobileName();
        String vehicleOrganizationName = com.huawei.draleria.common.DraleRiaCommonUtil.getVehicleName();
        String mobileUserAgreementName = String.format(getString(
            R.string.agree_user_privacy_name), mobileUserName);
        String organizationAgreementName = String.format(getString(
            R.string.agree_user_privacy_name), vehicleOrganizationName);
        String privacyMsg = String.format(getString(R.string.agree_user_privacy_content),
            mobileUserAgreementName, organizationAgreementName);
        SpannableString privacyContent = new SpannableString(privacyMsg);
        setClickableSpan(privacyContent, mobileUserAgreementName, phonePrivacySpan);
        setClickableSpan(privacyContent, organizationAgreementName, userAgreementSpan);
        view.setText(privacyContent);
        // LinkMovementMethod lets ClickableSpans receive taps. The view is made non-focusable and
        // non-clickable so only the spans react.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setFocusable(false);
        view.setClickable(false);
        view.setLongClickable(false);
    }

    private void dismissCurrentDialog() {
        AlertDialog tmpDialog = currentDialog;
        if (tmpDialog != null) {
            // cancel rather than dismiss, so a cancel listener still runs; the dismiss listener is
            // cleared first so the activity is not finished. The field is copied to a local first
            // in case it is reassigned meanwhile.
            tmpDialog.setOnDismissListener(null);
            tmpDialog.cancel();
        }
    }

    /**
     * Registers the consent dialog type and inflates the layout for the orientation. Every route
     * that dismisses this dialog (either button tap or back) ends in the dismiss listener or
     * finishDialog, and both finish the activity. Touches outside the dialog are ignored.
     */
    private void showAgreeDialog(boolean isLandscape) {
        AwareDialogStateUtil.onDialogShow(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_OPEN_SERVICE);
        DraleRiaLog.debug(TAG, "showAgreeDialog, isLandScape: " + isLandscape);
        View view;
        if (isLandscape) {
            view = LayoutInflater.from(this).inflate(
                    R.layout.device_aware_agree_dialog_layout_land, null);
        } else {
            view = LayoutInflater.from(this).inflate(
                    R.layout.device_aware_agree_dialog_layout, null);
        }
        HwTextView agreeTitleTextView = view.findViewById(R.id.device_aware_agree_title);
        String vehicleOrganizationName = com.huawei.draleria.common.DraleRiaCommonUtil.getMobileName();
        agreeTitleTextView.setText(String.format(getString(R.string.device_aware_agree_title),
                vehicleOrganizationName));
        HwTextView privacyView = view.findViewById(R.id.device_aware_agree_user_privacy_view);
        setAgreementText(privacyView);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.device_aware_agree, (dialog, which) -> {
            onAgreePositive(dialog, which);
        })
                .setNegativeButton(R.string.device_aware_not_agree, (dialog, which) -> {
                    onAgreeNegative(dialog, which);
                });
        builder.setOnDismissListener(dialog -> {
            onAgreeDismiss(dialog);
        }).setOnKeyListener((dialog, keyCode, event) -> {
            return onAgreeKeyEvent(dialog, keyCode, event);
        });
        builder.setView(view);
        currentDialog = builder.create();
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
    }

    /**
     * Unlike the consent dialog, this one has no dismiss listener. A button tap dismisses it
     * without finishing the activity, which is what lets the -1 consent branch continue to the
     * consent dialog.
     */
    private void showConnectDialog(boolean isLandscape) {
        AwareDialogStateUtil.onDialogShow(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_CONNECT);
        DraleRiaLog.debug(TAG, "showConnectDialog, isLandScape: " + isLandscape);
        View view;
        if (isLandscape) {
            view = LayoutInflater.from(this).inflate(R.layout.device_aware_activity_layout_2, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.device_aware_activity_layout, null);
        }
        HwTextView dialogTitle = view.findViewById(R.id.device_aware_activity_dialog_title);
        String vehicleOrganizationName = com.huawei.draleria.common.DraleRiaCommonUtil.getVehicleName();
        dialogTitle.setText(String.format(getString(R.string.device_aware_dialog_title),
            vehicleOrganizationName));
        HwTextView dialogSubtitle1 = view.findViewById(R.id.device_aware_dialog_subtitle1);
        dialogSubtitle1.setText(vehicleOrganizationName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton(R.string.bluetooth_recommend_agreement_dialog_positive_button,
                (dialog, which) -> {
                    onConnectPositive(dialog, which);
                });
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> {
                    onConnectNegative(dialog, which);
                });
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            return onConnectKeyEvent(dialog, keyCode, event);
        });
        currentDialog = builder.create();
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
    }

    /**
     * Back closes the activity and releases the connect type, but sends no report and does not
     * stop the aware task, unlike the cancel button.
     */
    private boolean onConnectKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DraleRiaLog.debug(TAG, "keycode is back");
            finishDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_CONNECT);
            return true;
        }
        return false;
    }

    /**
     * Registers the recommendation type, binds the animation, and restarts its loop. The loop is
     * removed before it is posted so a rebuild after a configuration change never runs two loops.
     */
    private void showRecommendDialog(boolean isLandscape) {
        AwareDialogStateUtil.onDialogShow(
            AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CAR_LOW_SDK_CONNECT);
        DraleRiaLog.debug(TAG, "showRecommendDialog, isLandScape: " + isLandscape);
        View view;
        if (isLandscape) {
            view = LayoutInflater.from(this).inflate(R.layout.device_aware_activity_layout_4, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.device_aware_activity_layout_3, null);
        }
        initDialogLottie(view);
        ThreadPoolUtil.getInstance().getMainHandler().removeCallbacks(animationRunnable);
        ThreadPoolUtil.getInstance().getMainHandler().post(animationRunnable);

        String deviceName = getIntent().getStringExtra("bluetooth_name");
        String majorClass = getIntent().getStringExtra("bluetooth_class");
        String macAddress = getIntent().getStringExtra("address");
        DraleRiaLog.debug(TAG, "device:" + deviceName + "  " + majorClass);
        // The stored entry for this MAC address is reused so refused counts accumulate across
        // launches. The address is set again so the entity carries the intent's value either way.
        remindInfo = RemindInfoManager.getInstance().query(macAddress).orElseGet(
            () -> createDefaultRemindInfo(deviceName, macAddress, majorClass));
        remindInfo.setMMacAddress(macAddress);
        HwTextView descText1 = view.findViewById(R.id.device_aware_dialog_subtitle1);
        descText1.setText(com.huawei.draleria.common.DraleRiaCommonUtil.getMobileName());
        TextView learnMore = view.findViewById(R.id.bluetooth_recommend_agreement_learn_more_id);
        SpannableString ss = buildLearnMoreSpan();
        learnMore.setText(ss);
        learnMore.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton(R.string.bluetooth_recommend_agreement_dialog_positive_button,
                (dialog, which) -> {
                    onRecommendPositive(dialog, which);
                });
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> {
                    onLowSdkNegative(dialog, which);
                });
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            return onLowSdkKeyEvent(dialog, keyCode, event);
        });
        // Kept in currentDialog so dismissCurrentDialog reaches it.
        currentDialog = builder.create();
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.show();
    }

    /**
     * If another aware dialog is already in front, this instance finishes without becoming the
     * owner. Otherwise it takes ownership, records the orientation, and shows the dialog for
     * dialogType.
     */
    private void showDialogByType() {
        if (!AwareDialogStateUtil.isNoDialogShowing()) {
            DraleRiaLog.warn(TAG, "other dialog is foreground");
            finish();
            return;
        }
        isDialogOwner = true;
        isLandscape = getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
        if (dialogType == 1) {
            showAgreeDialog(isLandscape);
            return;
        }
        if (dialogType == 2) {
            showConnectDialog(isLandscape);
            return;
        }
        if (dialogType == 3
            || dialogType == 4) {
            // For the recommendation types, the click receiver is registered before the dialog is
            // shown.
            DeviceAwareManager.getInstance().getClickReceiver().register();
            showRecommendDialog(isLandscape);
        }
    }

    /**
     * Posts a high-importance recommendation notification whose title uses the same template as
     * the learn-more text, with an empty string in its slot. It carries a learn-more action and a
     * positive action that sends the launcher broadcast. The fixed id 10099 means a later post
     * replaces an earlier one, and auto-cancel removes it on tap.
     */
    public void sendRecommendNotification() {
        DraleRiaLog.debug(TAG, "sendRecommendNotification");
        NotificationChannel channel = createNotificationChannel(NotificationManager.IMPORTANCE_HIGH);
        if (channel != null) {
            channel.enableVibration(true);
            channel.enableLights(true);
        }
        String title = String.format(appContext.getResources().getString(R.string.recommend_title_notification), "");
        NotificationCompat.Builder notify = new NotificationCompat.Builder(
            appContext, "recommend.channel.id");
        notify.setSmallIcon(R.drawable.bt_notify_small).setGroup(
                "draleria_bluetooth_recommend_group_notification")
            .setContentTitle(title)
            .setContentIntent(buildLauncherIntent())
            .setCustomBigContentView(buildRemoteViews(title))
            .setCustomContentView(buildRemoteViews(title))
            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
            .setShowWhen(false)
            .setAutoCancel(true);
        notify.addAction(1, appContext.getResources().getString(R.string.learn_more),
                buildLearnMoreIntent());
        notify.addAction(0, appContext.getResources().getString(
                R.string.bluetooth_recommend_agreement_dialog_positive_button),
                buildLauncherIntent());
        NotificationUtil.notify(10099, notify.build());
    }

    /**
     * Opens the privacy page with the agreement type, content tag and AI flag as extras. It then
     * records state 1 through PrivacyStateHelper once the start has been requested.
     */
    private void startPrivacyActivity(int agrtype, String contenttag, boolean isWithAi) {
        Intent privacyIntent = new Intent(this, PrivacyOnLineActivity.class);
        privacyIntent.putExtra("agrtype", agrtype);
        privacyIntent.putExtra("contenttag", contenttag);
        privacyIntent.putExtra("is_with_ai", isWithAi);
        AppUtil.startActivitySafely(this, privacyIntent);
        final int wait4OpenState = 1;
        new PrivacyStateHelper(this).setState(wait4OpenState);
    }
}
