/*
 * Runs onboarding in a full-screen overlay window on the car display. start registers for phone,
 * voice, theme and configuration events, builds four page clients and a root RelativeLayout, shows
 * the first page that wants to be shown, then attaches the window. showNextPage steps forward
 * through the list, sliding the old page out and the new one in, and finishes once no page is
 * left. finish notifies the listener and tears everything down through destroyInstance, so the
 * next getInstance returns a fresh manager.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.vallavia.PhoneStateController;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import proxy.VoiceCapabilityProxy;

public class OobeViewManager implements OnPhoneStateChangedListener, AlmeDexStateListener, ThemeCallBack, ConfigurationCallbacks {
    private static final String TAG = "OobeViewManger: ";
    private static OobeViewManager instance;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private WindowManager.LayoutParams layoutParams;
    private OobeListenCallback listenCallback;
    private RelativeLayout rootView;
    private WindowManager windowManager;
    /**
     * Set once any page has been added; start resets it.
     */
    private boolean hasShownPage = false;
    /**
     * Filled by initPageClients in display order. currentPageIndex indexes this list, and -1 means
     * no page is shown yet.
     */
    private List<BaseOobePageClient> pageClients = new ArrayList<>(4);
    private int currentPageIndex = -1;
    /**
     * True from when a second page is added until the old one is removed, so showNextPage calls
     * during a transition are dropped.
     */
    private boolean isFlipping = false;

    private OobeViewManager() {
    }

    public interface OobeListenCallback {
        void onFinished();
    }

    /**
     * Undoes start: stops both animations, removes the window, destroys and forgets every page,
     * and unregisters all four listeners.
     */
    private void release() {
        this.isFlipping = false;
        if (this.enterAnimation != null) {
            this.enterAnimation.cancel();
        }
        if (this.exitAnimation != null) {
            this.exitAnimation.cancel();
        }
        RelativeLayout relativeLayout = this.rootView;
        if (relativeLayout != null) {
            ComponentUtils2.removeViewSafely(this.windowManager, relativeLayout, true, false);
            this.rootView = null;
        }
        for (BaseOobePageClient baseOobePageClient : this.pageClients) {
            baseOobePageClient.destroy();
        }
        this.pageClients.clear();
        this.currentPageIndex = -1;
        PhoneStateController.getInstance().removePhoneStateListener(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this);
    }

    public static synchronized OobeViewManager getInstance() {
        if (instance == null) {
            instance = new OobeViewManager();
        }
        return instance;
    }

    /**
     * After release the singleton is dropped, so a later getInstance builds a new manager with
     * empty state.
     */
    public static void destroyInstance() {
        OobeViewManager oobeViewManager = instance;
        if (oobeViewManager != null) {
            oobeViewManager.release();
            instance = null;
        }
    }

    @Override
    public String getCurrentName() {
        return OobeViewManager.class.getName();
    }

    public boolean hasPage() {
        return this.hasShownPage;
    }

    public void setListenCallback(OobeListenCallback oobeListenCallback) {
        this.listenCallback = oobeListenCallback;
    }

    @Override
    public void onCallRing() {
        // Index 0 is always the disclaimer page, the first one initPageClients adds. A ringing
        // call there does not end onboarding; on any other page it does.
        if (this.currentPageIndex == 0) {
            DraleRiaLog.w(TAG, "current page is disclaimer no need stop");
            return;
        }
        DraleRiaLog.i(TAG, "phone is ring");
        finish();
    }

    @Override
    public void onCallHook() {
    }

    @Override
    public void onHangup() {
    }

    @Override
    public void onNewAnimationArrived(int state, String requestId, Intent intent) {
        DraleRiaLog.i(TAG, "onNewAnimationArrived state = " + state + " mCurrentPageIndex = " + this.currentPageIndex);
        int pageIndex = this.currentPageIndex;
        // A current page whose isVoiceInterrupt returns false blocks the event. With no valid
        // current page, such as index -1 before the first page, the event is handled.
        if (pageIndex >= 0 && pageIndex < this.pageClients.size() && !this.pageClients.get(this.currentPageIndex).isVoiceInterrupt()) {
            return;
        }
        // Only state 3 ends onboarding. Finishing waits for the textToSpeak completion callback
        // and is then moved to the main thread.
        if (state == 3) {
            VoiceCapabilityProxy.getInstance().textToSpeak("", () -> finishOnMainThread());
        }
    }

    @Override
    public void onLocalChanged() {
        // Locale and both theme changes rebuild only the page currently shown.
        restartCurrentPage();
    }

    @Override
    public void onPhoneThemeChanged() {
        restartCurrentPage();
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        restartCurrentPage();
    }

    @MainThread
    public void start() {
        // Without a display context, onboarding ends at once and the listener is told it finished.
        this.hasShownPage = false;
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.w(TAG, "display context is null.");
            finish();
            return;
        }
        PhoneStateController.getInstance().addPhoneStateListener(this);
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
        initPageClients();
        // The first page is added before the window is attached. A second start while rootView
        // exists attaches no further window.
        if (this.rootView == null) {
            this.rootView = new RelativeLayout(carDisplayContext.get());
            this.rootView.setFocusableInTouchMode(false);
            showNextPage();
            createAndAddWindows(carDisplayContext.get());
        }
    }

    @MainThread
    public void showNextPage() {
        // Dropped while a transition is running or before start has built the root view.
        if (this.isFlipping || this.rootView == null) {
            DraleRiaLog.w(TAG, "is page flip or root view is null");
            return;
        }
        // With currentPageIndex at -1, the search starts at index 0.
        Optional<BaseOobePageClient> nextPage = getNextPage(this.currentPageIndex);
        if (!nextPage.isPresent()) {
            DraleRiaLog.i(TAG, "not next page.");
            finish();
            return;
        }
        CommonUtil.setScreenToBackground(false);
        BaseOobePageClient baseOobePageClient = nextPage.get();
        baseOobePageClient.createPageView(this.rootView);
        // The index comes from the list, so hidden pages are jumped over. For example, if page 1
        // is hidden, moving on from page 0 gives index 2.
        this.currentPageIndex = this.pageClients.indexOf(baseOobePageClient);
        DraleRiaLog.i(TAG, "move next page:" + this.currentPageIndex);
        this.rootView.addView(baseOobePageClient.getPageView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.hasShownPage = true;
        this.isFlipping = true;
        // With one child, as for the first page, there is nothing to animate. With two children,
        // the old page is animated out and removed when that ends, or removed at once if
        // AnimManager is not ready.
        if (this.rootView.getChildCount() <= 1) {
            this.isFlipping = false;
        } else if (AnimManager.getInstance().isAnimReady()) {
            startPageAnimations();
        } else {
            removeOldPage();
        }
    }

    private void restartCurrentPage() {
        RelativeLayout relativeLayout = this.rootView;
        if (relativeLayout != null) {
            int i = this.currentPageIndex;
            if (i >= 0 && i < this.pageClients.size()) {
                DraleRiaLog.i(TAG, "restart oobe view");
                this.pageClients.get(this.currentPageIndex).reStart(relativeLayout);
            }
        }
    }

    private void removeOldPage() {
        // isFlipping is cleared first so the next flip is allowed even when there is no root or
        // child.
        this.isFlipping = false;
        RelativeLayout relativeLayout = this.rootView;
        if (relativeLayout == null) {
            return;
        }
        View childAt = relativeLayout.getChildAt(0);
        if (childAt == null) {
            return;
        }
        childAt.setVisibility(View.GONE);
        childAt.clearAnimation();
        // Child 0 is hidden at once, but its removal is posted to the root view's queue instead of
        // done inside this call, which can run from an animation-end callback.
        this.rootView.post(() -> removePageView(childAt));
    }

    /**
     * Child 0 is the outgoing page and child 1 the new one. Only exitAnimation carries the end
     * listener, so removal follows the animation on child 0.
     */
    private void startPageAnimations() {
        initAnimations();
        View exitingPage = this.rootView.getChildAt(0);
        if (exitingPage != null) {
            exitingPage.startAnimation(this.exitAnimation);
        }
        View enteringPage = this.rootView.getChildAt(1);
        if (enteringPage != null) {
            enteringPage.startAnimation(this.enterAnimation);
        }
    }

    private void finish() {
        // The listener is cleared after one call, so repeated finish calls notify it only once.
        // destroyInstance then releases everything.
        OobeListenCallback oobeListenCallback = this.listenCallback;
        if (oobeListenCallback != null) {
            oobeListenCallback.onFinished();
            this.listenCallback = null;
        }
        destroyInstance();
    }

    // Skips pages that are not to be shown.
    private Optional<BaseOobePageClient> getNextPage(int index) {
        // Recurses past hidden pages. Example with four pages: from index 1, if page 2 is hidden
        // and page 3 shown, it returns page 3. From index 3 it returns empty, which makes
        // showNextPage finish.
        int nextIndex = index + 1;
        if (nextIndex < 0 || nextIndex >= this.pageClients.size()) {
            return Optional.empty();
        }
        BaseOobePageClient baseOobePageClient = this.pageClients.get(nextIndex);
        if (!baseOobePageClient.isShowPage()) {
            return getNextPage(nextIndex);
        }
        return Optional.of(baseOobePageClient);
    }

    private void initAnimations() {
        // Both animations are loaded together once and reused on later flips.
        if (this.exitAnimation == null || this.enterAnimation == null) {
            this.enterAnimation = AnimationUtils.loadAnimation(this.rootView.getContext(), R.anim.oobe_page_move_in);
            this.exitAnimation = AnimationUtils.loadAnimation(this.rootView.getContext(), R.anim.oobe_page_move_out);
            this.exitAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationRepeat(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationStart(Animation animation) {
                }

                @Override // android.view.animation.Animation.AnimationListener
                public void onAnimationEnd(Animation animation) {
                    OobeViewManager.this.removeOldPage();
                }
            });
        }
    }

    private void initPageClients() {
        this.pageClients.add(new DisclaimerOobePage());
        this.pageClients.add(new LauncherOobePage());
        this.pageClients.add(new SmarthomeOobePage());
        this.pageClients.add(new AecDetectOobePage());
    }

    private void createAndAddWindows(Context context) {
        DraleRiaLog.i(TAG, "createAndAddWindows");
        // Without a WindowManager the root view is never attached to a window.
        this.windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (this.windowManager == null) {
            DraleRiaLog.w(TAG, "get WindowManager fail");
        } else {
            attachOobeLauncherWindows();
        }
    }

    private void attachOobeLauncherWindows() {
        DraleRiaLog.i(TAG, "attachOobeLauncherWindows");
        // Window parameters are built once: a full-size application overlay with its own Binder
        // token, a window animation style and an extra flag set through LayoutParamsEx.
        if (this.layoutParams == null) {
            this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            this.layoutParams.token = new Binder();
            this.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.layoutParams.setTitle("DraleRia_oobeWindow");
            LayoutParamsEx layoutParamsEx = new LayoutParamsEx(this.layoutParams);
            this.layoutParams.windowAnimations = R.style.oobeWindowAnimation;
            layoutParamsEx.addHwFlags(128);
        }
        WindowManager manager = this.windowManager;
        if (manager == null || this.rootView == null || this.layoutParams == null) {
            DraleRiaLog.w(TAG, "attachOobeLauncherWindows, param is null");
            return;
        }
        ComponentUtils2.addWindowView(manager, this.rootView, this.layoutParams);
    }

    private void removePageView(View view) {
        // This runs later from the posted message, and by then release may have cleared rootView,
        // which is why it is checked.
        RelativeLayout relativeLayout = this.rootView;
        if (relativeLayout != null) {
            relativeLayout.removeView(view);
        }
    }

    private void finishOnMainThread() {
        TaskExecutor.getInstance();
        // Posts finish to the main thread through TaskExecutor, matching the view-changing methods
        // marked @MainThread.
        TaskExecutor.runOnMainThread(() -> finish());
    }
}
