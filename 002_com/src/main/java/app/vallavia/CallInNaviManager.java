/*
 * Tracks a phone call that starts while a navigation app is in front and, once the call screen has
 * held the foreground for 5 seconds, brings navigation (or the car home view) back. startListening
 * registers the top-app, car-notification, dock and card listeners and creates a private handler
 * thread; the 5-second check and the exit task run on that thread, while a main-thread task hides
 * the calling notification and prompt when an ongoing-call card is on car home. onCallingChanged
 * records the navigation package and call state at call start. setTopActivityApp posts the check
 * when the call package comes to front, and reset clears the per-call flags after that check or
 * when the call ends. destroyInstance unregisters everything and quits the thread.
 */
package app.vallavia;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.card.DrasaFenManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.systemui.notification.CarNotificationManager;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.status.ThirdPartyAppStatusManager;
import proxy.VoiceCapabilityProxy;
import alrato.AlraToWindowManager;
import app.ixnotro.CallingPromptController;
import app.display6.CarDisplayUtils;

import java.util.Optional;

public class CallInNaviManager implements TopAppCallback, CarNotificationManager.CarNotificationCallback, DockCallback {
    private static CallInNaviManager instance;
    /**
     * Set by every top-app change and by a return to the launcher, and cleared only when the call
     * package becomes top; while it is true the delayed check leaves the foreground alone.
     */
    private volatile boolean appSwitching;
    /**
     * Stops setTopActivityApp from posting the 5-second check again when the call package is
     * reported more than once in the same call.
     */
    private volatile boolean delayedCheckPosted;
    private volatile boolean callingActive;
    /**
     * Foreground package captured at call start; an empty value means none is known, which
     * isNaviAppActive treats specially.
     */
    private volatile String navPackage;
    private volatile int callType;
    /**
     * Runs on the thread created in startListening; it is null before that and after release, so
     * every user checks for null first.
     */
    private Handler handler;
    private Runnable checkRunnable;
    private Runnable exitRunnable;
    private Runnable showCallRunnable;
    /**
     * Snapshot taken at call start that decides whether the check returns to car home or
     * relaunches the navigation app.
     */
    private volatile boolean carHomeShown;
    private DrasaFenListener cardListener;

    /**
     * Maps the recorded call type to the package whose arrival in front starts the 5-second check:
     * 1 gives the system in-call UI, 2 gives the second call package, and anything else, including
     * the initial -1, gives an empty string.
     */
    private String getCallPackage() {
        switch (this.callType) {
            case 1:
                return "com.android.incallui";
            case 2:
                return "com.huawei.prilavia";
            default:
                return "";
        }
    }

    public String getNavPackage() {
        return this.navPackage;
    }

    /**
     * Body of checkRunnable, run on the handler thread 5 s after the call screen came to front. If
     * another app switch happened in the meantime, or the navigation app is no longer the one
     * recorded, nothing changes.
     */
    private void checkAndLaunchNavApp() {
        if (!appSwitching) {
            if (!isNaviAppActive()) {
                return;
            }
            
            // A call that began on car home returns there by hiding all third-party apps;
            // otherwise the navigation app is relaunched on the car display.
            if (carHomeShown) {
                ThirdPartyAppStatusManager.getInstance().hideAllApps();
            } else {
                Context context;
                Intent intent;
                Optional<AppInfo> navApp = CarDefaultAppManager.getInstance().getAppByPackageName(navPackage);
                Optional<Context> carContext = CarDisplayUtils.getCarDisplayContext();
                
                if (!navApp.isPresent() || !carContext.isPresent()) {
                    DraleRiaLog.warn("CallInNaviManager ", "Can not get the app info or the display is null.");
                    return;
                }
                context = carContext.get();
                // An AppInfo without a launch intent yields null here, which is passed on
                // unchanged.
                intent = navApp.get().getIntent().orElse(null);
                CarDisplayUtils.startActivitySafely(context, intent);
            }
        }
    }

    /**
     * True only when the dock is in CAR_HOME and the launcher shows page 0.
     */
    private boolean isInCarHome() {
        if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME || 
            LauncherPageManager.getInstance().getCurrentPage() != 0) {
            return false;
        }
        return true;
    }

    private CallInNaviManager() {
        this.appSwitching = false;
        this.delayedCheckPosted = false;
        this.callingActive = false;
        this.navPackage = "";
        this.callType = -1;
        
        // The flags are reset after every check, so the next call starts clean even when the check
        // returned early.
        this.checkRunnable = () -> {
            checkAndLaunchNavApp();
            reset();
        };
        
        // Restores the calling notification and prompt, but only when the voice assistant state is
        // 0.0 and the navigation app is the real foreground package.
        this.exitRunnable = () -> {
            float assistantState = VoiceCapabilityProxy.getInstance().getAssistantState();
            if (assistantState == 0.0f && TextUtils.equals(CarMapController.getInstance().getNavPackageName(), ThirdPartyAppStatusManager.getInstance().getRealPackage())) {
                AlraToWindowManager.getInstance().changeCallingNotificationAndPrompt(true);
            }
        };
        
        // The opposite of exitRunnable: it hides the calling notification and removes the calling
        // prompt, because the call card on car home already shows the call.
        this.showCallRunnable = () -> {
            AlraToWindowManager.getInstance().changeCallingNotificationAndPrompt(false);
            CallingPromptController.getInstance().removePrompt();
        };
        
        this.carHomeShown = false;
        // Only onCreateCard acts: when an ongoing-call card appears while car home is shown, the
        // notification and prompt are hidden 1 s later on the main thread.
        this.cardListener = new DrasaFenListener() {
            @Override
            public void onCreateCard(int cardId, String packageName, AbstractDrasaFenDataClient cardData) {
                if (TextUtils.isEmpty(packageName) || cardData == null) {
                    DraleRiaLog.warn("CallInNaviManager ", "Param is null.");
                } else {
                    if (cardData.getDrasaFenData() != null
                            && cardData.getDrasaFenData().getCardType() == CardTypeEnum.CARD_TYPE_ONGOING_CALL.getValue()
                            && CallInNaviManager.this.isInCarHome()) {
                        TaskExecutor.getInstance().getMainHandler().postDelayed(CallInNaviManager.this.showCallRunnable, 1000L);
                    }
                }
            }

            @Override
            public void onRemoveCard(int cardId, String packageName) {}

            @Override
            public void onUpdateCard(int cardId, AbstractDrasaFenDataClient cardData) {}

            @Override
            public void appDisconnect(String packageName, int[] cardIds) {}

            @Override
            public void appUninstall(String packageName) {}
        };
    }

    /**
     * With no remembered package, any navigation package other than "com.huawei.draleria.nav" counts.
     * For example, "x.maps" gives true and "" gives false. Otherwise the remembered package must
     * equal the current one exactly.
     */
    private boolean isNaviAppActive() {
        String navApp = CarMapController.getInstance().getNavPackageName();
        
        if (TextUtils.isEmpty(this.navPackage)) {
            if (!TextUtils.isEmpty(navApp) && !"com.huawei.draleria.nav".equals(navApp)) {
                return true;
            }
            return false;
        }
        return this.navPackage.equals(navApp);
    }

    /**
     * Created lazily under the class lock; the constructor registers nothing, so startListening
     * must be called before any callback arrives.
     */
    public static synchronized CallInNaviManager getInstance() {
        if (instance == null) {
            instance = new CallInNaviManager();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * Callbacks are unregistered before the thread quits, so no new work can be posted to a
     * handler that is going away.
     */
    private void release() {
        reset();
        CarNotificationManager.getInstance().unregisterCallback(this);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        DockStateManager.unregisterDockCallback(this);
        CardDataCenter.getInstance().removeCardListener(cardListener);
        
        if (handler != null) {
            // Drops a pending check or exit task so it cannot run after release.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != null) {
                looper.quitSafely();
            }
            handler = null;
        }
        
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(showCallRunnable);
        // With checkRunnable null, the guard in setTopActivityApp no longer posts a check.
        checkRunnable = null;
        exitRunnable = null;
    }

    // Waits longer before running exitRunnable while the phone UI is showing.
    private void scheduleExitRunnable() {
        if (handler == null) {
            return;
        }
        // Cancels a pending navigation relaunch and any earlier exit task, so only one exit task
        // is queued: 10 s later while the phone UI shows, otherwise at once.
        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(exitRunnable);
        if (AlraToWindowManager.getInstance().isPhoneShowing()) {
            handler.postDelayed(exitRunnable, 10000L);
        } else {
            handler.post(exitRunnable);
        }
    }

    public void startListening() {
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        CarNotificationManager.getInstance().registerCallback(this);
        DockStateManager.getInstance().registerDockCallback(this);
        CardDataCenter.getInstance().addCardListener(cardListener);
        
        // The thread is created only once; later calls reuse the existing handler.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("CallInNaviThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    @Override
    public void notifySendCallingCarNotification() {
        // With the navigation app in front, the calling notification is handled by the exit task
        // instead.
        if (TextUtils.equals(CarMapController.getInstance().getNavPackageName(), ThirdPartyAppStatusManager.getInstance().getRealPackage())) {
            scheduleExitRunnable();
            return;
        }
        
        if (handler != null) {
            handler.removeCallbacks(exitRunnable);
            // During a tracked call the pending 5-second check is kept; only the exit task is
            // dropped.
            if (!callingActive) {
                handler.removeCallbacks(checkRunnable);
            }
        }
        
        // On car home with an ongoing-call card, the notification is hidden again 1 s later,
        // because the card already shows the call.
        if (isInCarHome() && DrasaFenManager.getInstance().findCardByType(CardTypeEnum.CARD_TYPE_ONGOING_CALL) != null) {
            DraleRiaLog.debug("CallInNaviManager ", "A call card exists.Exit Notification");
            TaskExecutor.getInstance().getMainHandler().postDelayed(showCallRunnable, 1000L);
        }
    }

    @Override
    public void onStateChanged(DockState dockState) {
        // Leaving car home cancels a pending hide; entering it with a call card hides the
        // notification and prompt at once.
        if (!isInCarHome()) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(showCallRunnable);
        } else {
            if (DrasaFenManager.getInstance().findCardByType(CardTypeEnum.CARD_TYPE_ONGOING_CALL) != null) {
                DraleRiaLog.debug("CallInNaviManager ", "A call card exists.Hide call notification and calling prompt");
                TaskExecutor.getInstance().getMainHandler().post(showCallRunnable);
            }
        }
    }

    /**
     * Clears only the per-call flags; callType and queued handler tasks are left as they are.
     */
    public void reset() {
        delayedCheckPosted = false;
        navPackage = "";
        callingActive = false;
        appSwitching = false;
        carHomeShown = false;
    }

    /**
     * Three cases: a tracked call ending resets everything; a tracked call still running is
     * ignored, so navPackage keeps its value from call start; otherwise the current foreground
     * package is taken as the candidate navigation app.
     */
    public void onCallingChanged(boolean isCalling, int callType) {
        if (callingActive && !isCalling) {
            reset();
            return;
        }
        if (callingActive) {
            return;
        }
        navPackage = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        // Example: foreground "x.maps" and a map controller reporting "x.maps" start tracking; if
        // the foreground is some other app, nothing is tracked, yet navPackage keeps that package
        // until the next reset.
        updateCallState(isCalling, callType);
    }

    /**
     * Records the state only while the remembered package matches the current navigation app;
     * isCalling may be false, which leaves tracking off.
     */
    private void updateCallState(boolean isCalling, int callType) {
        if (!isNaviAppActive()) {
            return;
        }
        
        callingActive = isCalling;
        this.callType = callType;
        carHomeShown = isInCarHome();
    }

    /**
     * Skips the callingActive guard and keeps the current navPackage; if that is empty, any
     * navigation package other than the default one counts.
     */
    public void forceUpdateCallState(boolean isCalling, int callType) {
        updateCallState(isCalling, callType);
    }

    @Override
    public void setTopActivityApp(String packageName, int windowId) {
        // Marked first, so any top app other than the call screen makes a pending check skip the
        // relaunch.
        appSwitching = true;
        
        // The call screen came to front during a tracked call: the switch mark is cleared and the
        // 5-second check is posted once per call.
        if (callingActive && getCallPackage().equals(packageName)) {
            appSwitching = false;
            if (!delayedCheckPosted && handler != null && checkRunnable != null) {
                handler.removeCallbacks(checkRunnable);
                handler.removeCallbacks(exitRunnable);
                handler.postDelayed(checkRunnable, 5000L);
                delayedCheckPosted = true;
            }
            return;
        }
        
        // With no tracked call, the navigation app in front while the assistant state is 0.0
        // restores the notification and prompt; any other app cancels both pending tasks.
        if (!callingActive) {
            float assistantState = VoiceCapabilityProxy.getInstance().getAssistantState();
            if (assistantState == 0.0f && TextUtils.equals(packageName, CarMapController.getInstance().getNavPackageName())) {
                scheduleExitRunnable();
            } else if (handler != null) {
                handler.removeCallbacks(checkRunnable);
                handler.removeCallbacks(exitRunnable);
            }
        }
    }

    @Override
    public void notifyBackToLauncher(int windowId, int taskId) {
        // A return to the launcher makes a pending check leave the foreground alone.
        appSwitching = true;
    }

    /**
     * An empty value makes isNaviAppActive accept any navigation package other than the default
     * one.
     */
    public void setNavPackage(String packageName) {
        this.navPackage = packageName;
    }
}
