/*
 * Keeps an on-screen calling prompt in step with phone calls while the dock is shown. Three
 * broadcast receivers (two call-screen foreground actions and phone state changes), dock state
 * changes, launcher page selection, spatial state changes and top-app reports all lead into
 * refreshCallingPrompt. That method reads the current phone state, clears everything when the
 * state is idle, removes the prompt when a suppression rule applies, and otherwise passes a Bundle
 * to CallingPromptController. callingBundle, mCallingPromptCapsule and topAppPackage carry state
 * between these callbacks. Broadcasts arrive only after registerListeners, and unregisterListeners
 * or release removes them.
 */
package com.huawei.draleria.systemui.dock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.evlebex.EvleBexController;
import app.ixnotro.CallingPromptController;
import app.display6.CarDisplayUtils;
import app.status.ThirdPartyAppStatusManager;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import solvoto.SolvoToStateNotifier;
import alrato.AlraToWindowManager;
import privacymode.SuperPrivacyModeUtils;
import simcard.SimCardUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.card.DrasaFenManager;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateChangeListener;
import com.huawei.draleria.mdmp.spatialaware.SolvoToStateType;

import java.util.List;
import java.util.Optional;

public class DockPhoneStateManager implements SolvoToStateChangeListener,
        LauncherPageManager.LauncherPageChangeListener, TopAppCallback {
    private static final String TAG = "DockPhoneStateManager ";

    /**
     * Packages that setTopActivityApp accepts. Both entries must be non-null because
     * ImmutableLists rejects null.
     */
    private static final List<String> CALL_PACKAGE_NAME_LIST =
            ImmutableListPair.createPairList("com.android.incallui", "com.huawei.prilavia");
    /**
     * Top-activity class names that mark a call screen. A matching package alone is not enough.
     */
    private static final List<String> CALL_ACTIVITY_NAME_LIST =
            ImmutableListFactory.createPairList("com.android.incallui.CarCallActivity",
            "com.huawei.hicallmanager.InCallActivity");

    /**
     * Default action for callingStatusReceiver. The constructor may replace it.
     */
    private static final String SET_TOP_ACTIVITY_APP = "InCallScreenIsForegroundActivity";

    private static DockPhoneStateManager instance;

    /**
     * Package of the last call screen seen on top. isCallActivityNotRunning uses it, and it is
     * cleared when the phone state is idle.
     */
    private String topAppPackage;

    /**
     * Kept in a field so the same callback instance is passed to both register and unregister.
     */
    private DockCallback dockCallback = this::onDockStateChanged;

    private BroadcastReceiver callingStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "callingStatusReceiver, intent is invalid");
                return;
            }
            // Compared with the action chosen at construction, which is the one the receiver was
            // registered for.
            if (!mForegroundActivityAction.equals(intent.getAction())) {
                DraleRiaLog.warn(TAG, "callingStatusReceiver, action is invalid");
                return;
            }
            // Call type 2 marks events from the call-screen receiver.
            handleCallingIntent(intent, 2);
        }
    };

    private BroadcastReceiver meetTimeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "meetTimeStatusReceiver, intent is invalid");
                return;
            }
            if (!"HiCallManagerScreenIsForegroundActivity".equals(intent.getAction())) {
                DraleRiaLog.warn(TAG, "meetTimeStatusReceiver, action is invalid");
                return;
            }
            // Call type 1 marks this receiver's events. Only these are stored in callingBundle.
            handleCallingIntent(intent, 1);
        }
    };

    private BroadcastReceiver phoneStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "phoneStatusReceiver, intent is invalid");
                return;
            }
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                DraleRiaLog.warn(TAG, "phoneStatusReceiver, action is invalid");
                return;
            }
            // A phone state change only updates a prompt that is already showing. It never shows a
            // new one.
            if (!CallingPromptController.getInstance().isPromptShowing()) {
                DraleRiaLog.warn(TAG, "phoneStatusReceiver, not isCallingHintShowing");
                return;
            }
            Bundle bundle = new Bundle();
            // Flag 1 skips the flag 2 branch in refreshCallingPrompt, so the prompt is simply
            // refreshed with the new phone state.
            bundle.putInt("flag", 1);
            refreshCallingPrompt(bundle);
        }
    };

    private Context context;

    /**
     * The last bundle built from a call type 1 intent. updateCallingPromptBundle reuses it.
     */
    private Bundle callingBundle;

    /**
     * The last bundle accepted by refreshCallingPrompt. It is replayed when the dock returns to
     * CAR_PHONE or when the prompt is shown again.
     */
    private Bundle mCallingPromptCapsule;

    /**
     * Guards against registering or unregistering the receivers twice. Context.unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean isReceiversRegistered;

    /**
     * Start time of the current call timing, set by trackCallUseTime.
     */
    private long mForegroundStartMillis;

    /**
     * True from a phone state of 2 until the next state of 0, as tracked by trackCallUseTime.
     */
    private boolean isCallActive;

    /**
     * True while the spatial state is OUT_CAR. While true, the prompt is suppressed.
     */
    private boolean mIsSolvoToPageShowing = false;

    /**
     * Despite its name, this is true while the dock state is CAR_PHONE. It blocks flag 2 refreshes
     * and is copied into IsForegroundActivity.
     */
    private boolean isCallingInBackground = false;

    public DockPhoneStateManager() {
        context = CarApplication.getAppContext();
        // Field initialisers run before this body, so this assignment overrides the default action
        // set where the field is declared.
        if (CommonUtil.isSupportDraleRiaVersion("com.android.incallui", false, 1)) {
            mForegroundActivityAction = "CarCallScreenIsForegroundActivity";
        }
    }

    private void onDockStateChanged(DockState currentState) {
        // Leaving CAR_PHONE re-checks whether to show the prompt. Entering it replays the stored
        // capsule, which refreshCallingPrompt ignores if it is null.
        isCallingInBackground = currentState == DockState.CAR_PHONE;
        if (currentState != DockState.CAR_PHONE) {
            // Page 0 of the launcher while the dock is on CAR_HOME counts as the home page.
            boolean isHomePage = currentState == DockState.CAR_HOME
                    && LauncherPageManager.getInstance().getCurrentPage() == 0;
            showCallingPrompt(isHomePage);
        } else {
            refreshCallingPrompt(mCallingPromptCapsule);
        }
    }

    public boolean isCallingHintShowing() {
        return CallingPromptController.getInstance().isPromptShowing();
    }

    /**
     * Read when callingStatusReceiver is registered, so changing it later does not change the
     * registered filter.
     */
    private String mForegroundActivityAction = SET_TOP_ACTIVITY_APP;

    private void resetState() {
        mForegroundActivityAction = SET_TOP_ACTIVITY_APP;
        // Clears the context. The next getInstance builds a new instance that reads the
        // application context again.
        context = null;
        topAppPackage = null;
    }

    private void showCallingPrompt(boolean isDisplayedInLauncher) {
        // On the launcher home page, if an ongoing-call card exists, the prompt and calling
        // notification are removed instead of shown.
        if (isDisplayedInLauncher && DrasaFenManager.getInstance().findCardByType(
                CardTypeEnum.CARD_TYPE_ONGOING_CALL) != null) {
            AlraToWindowManager.getInstance().changeCallingNotificationAndPrompt(false);
            CallingPromptController.getInstance().removePrompt();
            return;
        }

        showCallingPromptAgain();
    }

    private void updateCallingPromptBundle(int callType, int phoneStatus) {
        // Without a stored call type 1 bundle, or when its connect time is still -1, the prompt is
        // removed.
        if (callingBundle == null) {
            CallingPromptController.getInstance().removePrompt();
            return;
        }
        long connectTime = BundleUtils2.getLong(callingBundle, "connectTimeMillis", -1L);
        if (connectTime == -1) {
            CallingPromptController.getInstance().removePrompt();
            return;
        }
        // For a call-screen event, the stored call type 1 bundle (not the incoming one) becomes
        // the capsule and is shown with the current phone state. Any other call type removes the
        // prompt.
        if (callType == 2) {
            mCallingPromptCapsule = callingBundle;
            mCallingPromptCapsule.putInt("phoneState", phoneStatus);
            CallingPromptController.getInstance().refreshPromptView(callingBundle);
        } else {
            CallingPromptController.getInstance().removePrompt();
        }
    }

    private void handleCallingIntent(Intent intent, int callType) {
        // Copied into a local so the lazy log and the bundle see the same value.
        boolean isCallInFrt = this.isCallingInBackground;
        boolean isVideoCall = IntentWrapperUtils.getBooleanExtra(intent, "IsVideoCall", false);
        // -1 is the default when the intent has no connect time. Later checks treat -1 as not
        // connected.
        long connectTime = IntentWrapperUtils.getLongExtra(intent, "connectTimeMillis", -1L);
        DraleRiaLog.infoLazy(() -> buildReceiveLogMessage(intent, isCallInFrt, isVideoCall, connectTime));
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsForegroundActivity", isCallInFrt);
        bundle.putLong("connectTimeMillis", connectTime);
        bundle.putBoolean("IsVideoCall", isVideoCall);
        bundle.putInt("flag", 2);
        bundle.putInt("CallType", callType);
        // Only call type 1 bundles are stored for updateCallingPromptBundle to reuse.
        if (callType == 1) {
            this.callingBundle = bundle;
        }
        refreshCallingPrompt(bundle);
    }

    /**
     * Creates the single shared instance on first use. release clears it.
     */
    public static synchronized DockPhoneStateManager getInstance() {
        DockPhoneStateManager dockPhoneStateManager;
        synchronized (DockPhoneStateManager.class) {
            if (instance == null) {
                instance = new DockPhoneStateManager();
            }
            dockPhoneStateManager = instance;
        }
        return dockPhoneStateManager;
    }

    private boolean isCallStateIdle() {
        int state = SimCardUtils.getPhoneState(context);
        // State 0 is treated as idle: all stored call data and the top-app record are cleared, and
        // the prompt is removed.
        if (state == 0) {
            mCallingPromptCapsule = null;
            callingBundle = null;
            topAppPackage = null;
            CallingPromptController.getInstance().removePrompt();
            return true;
        }
        // When the state is not 0, a call screen that was recorded but is no longer running also
        // counts as idle.
        return isCallActivityNotRunning();
    }

    private boolean isCallActivityNotRunning() {
        // With no recorded call screen, the call is treated as still live.
        if (TextUtils.isEmpty(topAppPackage)) {
            return false;
        }
        Optional<ActivityManager.RunningTaskInfo> taskInfoOptional =
                CommonUtil.getTaskInfoByPkg(CarDisplayUtils.getCastingDisplayId(), topAppPackage);
        // Looks on the casting display. A missing task and a task that is not running both count
        // as not running.
        return !taskInfoOptional.isPresent() || !taskInfoOptional.get().isRunning;
    }

    private boolean isInCarHomeWithCallCard() {
        return DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME
                && LauncherPageManager.getInstance().getCurrentPage() == 0
                && DrasaFenManager.getInstance().findCardByType(
                CardTypeEnum.CARD_TYPE_ONGOING_CALL) != null;
    }

    private boolean shouldSuppressCallingPrompt() {
        // The checks run in order and the first match wins. Any match makes refreshCallingPrompt
        // remove the prompt.
        if (EvleBexController.getInstance().isCallingPromptShown()) {
            DraleRiaLog.debug(TAG, "use bluetooth");
            return true;
        }
        if (isInCarHomeWithCallCard()) {
            DraleRiaLog.debug(TAG, "is in launcher card");
            return true;
        }
        // Both the OUT_CAR spatial state and super privacy mode hide the prompt.
        if (mIsSolvoToPageShowing || SuperPrivacyModeUtils.isSuperPrivacyModeOn()) {
            DraleRiaLog.warn(TAG, "leave sensing page or super privacy mode");
            return true;
        }
        return false;
    }

    private void refreshCallingPrompt(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // The phone state is read fresh on each refresh, not taken from the bundle.
        int phoneStatus = SimCardUtils.getPhoneState(context);
        // Timing is updated before the idle check, so the change to state 0 is still reported.
        trackCallUseTime(phoneStatus);
        if (isCallStateIdle()) {
            DraleRiaLog.debug(TAG, "is Call State Idle, don't refresh");
            return;
        }
        long connectTimeMills = BundleUtils2.getLong(bundle, "connectTimeMillis", -1L);
        // The bundle is kept as the capsule when the phone state is 1 or it has a connect time,
        // even if the prompt is then suppressed.
        if (phoneStatus == 1 || (connectTimeMills != -1)) {
            DraleRiaLog.debug(TAG, "set mCallingPromptCapsule");
            mCallingPromptCapsule = bundle;
        }
        if (shouldSuppressCallingPrompt()) {
            CallingPromptController.getInstance().removePrompt();
            return;
        }
        int refreshFlag = BundleUtils2.getInt(bundle, "flag");
        // A flag 2 bundle is shown directly only when the dock is not on CAR_PHONE and the phone
        // state is 1 or 2. For example, with the dock on CAR_PHONE, isRefresh is false and
        // updateCallingPromptBundle decides by call type; a call type 1 event then removes the
        // prompt.
        if (refreshFlag == 2) {
            boolean isRefresh = !this.isCallingInBackground && (phoneStatus == 2
                    || phoneStatus == 1);
            DraleRiaLog.infoLazy(() -> buildRefreshLogMessage(isRefresh, phoneStatus));
            if (!isRefresh) {
                int callType = BundleUtils2.getInt(bundle, "CallType", -1);
                updateCallingPromptBundle(callType, phoneStatus);
                return;
            }
        } else if (refreshFlag == 1) {
            DraleRiaLog.debug(TAG, "refreshCallingPromptView: phoneStatus=" + phoneStatus);
        } else {
            DraleRiaLog.debug(TAG, "refreshCallingPromptView: flag=" + refreshFlag);
        }
        // Every refresh that gets this far carries the phone state read at its start.
        bundle.putInt("phoneState", phoneStatus);
        CallingPromptController.getInstance().refreshPromptView(bundle);
    }

    private void registerCallingStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mForegroundActivityAction);
        // Only senders that hold this permission can deliver the action.
        context.registerReceiver(callingStatusReceiver,
                intentFilter,
                "com.huawei.permission.INCALL_SCREEN_IS_FOREGROUND_ACTIVITY",
                null);
    }

    private void registerMeetTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HiCallManagerScreenIsForegroundActivity");
        context.registerReceiver(meetTimeStatusReceiver,
                intentFilter,
                "com.huawei.permission.INCALL_SCREEN_IS_FOREGROUND_ACTIVITY",
                null);
    }

    private void registerPhoneStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered without a sender permission.
        context.registerReceiver(phoneStatusReceiver, intentFilter);
    }

    /**
     * Unregisters, clears the fields and drops the instance. A later getInstance builds a fresh
     * one.
     */
    public static synchronized void release() {
        DraleRiaLog.debug(TAG, "release " + instance);
        DockPhoneStateManager dockPhoneStateManager = instance;
        if (dockPhoneStateManager != null) {
            dockPhoneStateManager.unregisterListeners();
            instance.resetState();
            instance = null;
        }
    }

    private void trackCallUseTime(int phoneStatus) {
        // Example: state 2 at 10,000 ms starts timing, and state 0 at 12,500 ms gives 2,500 ms.
        // Integer division turns that into 2 seconds, which is reported. A call shorter than one
        // second gives 0 and is not reported.
        if (isCallActive && phoneStatus == 0) {
            long interval = System.currentTimeMillis() - mForegroundStartMillis;
            isCallActive = false;
            long duration = interval / 1000;
            if (duration > 0) {
                BdReporter.reportCardUseTime(3, "", duration);
            }
        }
        // Timing starts only on state 2. A state of 1 after 2 keeps the timer running.
        if (!isCallActive && phoneStatus == 2) {
            isCallActive = true;
            mForegroundStartMillis = System.currentTimeMillis();
        }
    }

    public void showCallingPromptAgain() {
        // Returns early when the phone state is idle or when the dock is already on CAR_PHONE.
        if (isCallStateIdle()) {
            DraleRiaLog.debug(TAG, "is Call State Idle, don't show again");
            return;
        }
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_PHONE) {
            DraleRiaLog.debug(TAG, "current dock state is CAR_PHONE");
            return;
        }
        DraleRiaLog.debug(TAG, "showCallingPromptAgain");
        // The default capsule has no CallType. If refreshCallingPrompt takes the non-refresh path,
        // the call type is -1 and the prompt is removed.
        if (mCallingPromptCapsule == null) {
            DraleRiaLog.warn(TAG, "mCallingPromptCapsule is null and will create");
            mCallingPromptCapsule = new Bundle();
            mCallingPromptCapsule.putInt("flag", 2);
            mCallingPromptCapsule.putLong("connectTimeMillis", -1);
            mCallingPromptCapsule.putBoolean("IsForegroundActivity", false);
            mCallingPromptCapsule.putBoolean("IsVideoCall", false);
        }
        int phoneState = SimCardUtils.getPhoneState(context);
        mCallingPromptCapsule.putInt("phoneState", phoneState);
        refreshCallingPrompt(mCallingPromptCapsule);
    }

    public void unregisterListeners() {
        // Callbacks are always removed. Only the receivers depend on isReceiversRegistered.
        DockStateManager.unregisterDockCallback(dockCallback);
        LauncherPageManager.getInstance().removePageChangeListener(this);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        if (isReceiversRegistered) {
            isReceiversRegistered = false;
            context.unregisterReceiver(callingStatusReceiver);
            context.unregisterReceiver(phoneStatusReceiver);
            context.unregisterReceiver(meetTimeStatusReceiver);
            SolvoToStateNotifier.getInstance().removeListener(this);
            DraleRiaLog.debug(TAG, "unRegisterBroadcast");
            // Drops the stored call type 1 bundle so updateCallingPromptBundle cannot use a bundle
            // from before this unregistration.
            callingBundle = null;
        }
    }

    public void registerListeners() {
        // Callbacks are added on every call. Receivers are registered only once until
        // unregisterListeners.
        DockStateManager.getInstance().registerDockCallback(dockCallback);
        LauncherPageManager.getInstance().addPageChangeListener(this);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        if (!isReceiversRegistered) {
            // Cleared so a call screen recorded before registration is not reused.
            topAppPackage = null;
            registerCallingStatusReceiver();
            registerMeetTimeReceiver();
            registerPhoneStateReceiver();
            SolvoToStateNotifier.getInstance().addListener(this);
        }
        isReceiversRegistered = true;
    }

    @Override // com.huawei.draleria.mdmp.spatialaware.SolvoToStateChangeListener
    public void solvoToStateChange(SolvoToStateType state) {
        if (state == null) {
            return;
        }
        // Any state other than OUT_CAR clears the flag, but that alone does not show the prompt
        // again.
        mIsSolvoToPageShowing = SolvoToStateType.OUT_CAR == state;
        DraleRiaLog.debug(TAG, "solvoToStateChange mIsSolvoToPageShowing = " + mIsSolvoToPageShowing);
        if (mIsSolvoToPageShowing && CallingPromptController.getInstance().isPromptShowing()) {
            CallingPromptController.getInstance().removePrompt();
        }
    }

    @Override // com.huawei.draleria.base.listener.TopAppCallback
    public void setTopActivityApp(String packageName, int taskId) {
        // A task id of -1 or a package outside the call list is ignored. A non-call top app does
        // not clear topAppPackage.
        if (taskId == -1 || !CALL_PACKAGE_NAME_LIST.contains(packageName)) {
            return;
        }
        CommonUtil.getTaskInfoOrEmpty(taskId).ifPresent(abstractTask -> {
            ComponentName topActivityName = abstractTask.topActivity;
            if (topActivityName != null && CALL_ACTIVITY_NAME_LIST.contains(topActivityName.getClassName())) {
                topAppPackage = packageName;
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // Selecting page 0 makes showCallingPrompt check for the ongoing-call card. Other pages go
        // straight to showCallingPromptAgain and its checks.
        showCallingPrompt(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static String buildRefreshLogMessage(boolean isCallingInBackground, int phoneStatus) {
        return "DockPhoneStateManager refreshCallingPromptView: isCallingInBackground=" + isCallingInBackground + ",phoneStatus=" + phoneStatus;
    }

    private static String buildReceiveLogMessage(Intent intent, boolean isCallInFrt,
            boolean isVideoCall, long connectTime) {
        return "DockPhoneStateManager  onReceive::action=" + intent.getAction() + ",foreground=" + isCallInFrt + ",videoCall="
                + isVideoCall + ",connectMills=" + connectTime;
    }
}
