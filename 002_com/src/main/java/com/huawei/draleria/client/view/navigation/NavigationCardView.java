/*
 * Drives the phone navigation card, a single view that moves between five panels: an app picker, a
 * start-use panel with an optional cruise sub-view, an ongoing-navigation card, a familiar card
 * and an abandon panel. Each show method makes one panel visible and hides the other four. Events
 * come from CruiseManager and FamiliarManager callbacks, from CardDataCenter through
 * DrasaFenHandler, and from screen and lifecycle events, and most handlers act only for the
 * default package from NavigationUtils. Each show method stores layoutState and, while that
 * state's bit in layoutFlags is clear, asks the content view to re-measure; the next content
 * layout pass then runs the matching adjust method, which sets the bit. initViews relies on both
 * managers, which onFinishInflate creates first, and onDestroyInternal releases them on the
 * lifecycle ON_DESTROY event.
 */
package com.huawei.draleria.client.view.navigation;

import app.navigation.NavigationUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.client.view.navigation.cruise.CruiseManager;
import com.huawei.draleria.client.view.navigation.cruise.CruiseView;
import com.huawei.draleria.client.view.navigation.familiar.FamiliarManager;
import com.huawei.draleria.client.view.navigation.familiar.FamiliarView;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.hicar.databinding.PhoneNavigationCardViewStartUseCommonBinding;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mobile.common.PhoneScreenMonitor;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.viewmodel.ViewModelFactory;

import app.shortcut.navcard.ShortcutViewModel;

import mode.ModeSwitchContext;

import recommend.download.RecommendDownloadUtils;

import report.PhoneEventReporter;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import app.util3.BundleUtils2;

/**
 * 导航卡片视图
 *
 */
public class NavigationCardView extends BaseCardView implements CruiseManager.CruiseStateListener,
        FamiliarManager.FamiliarStateListener {
    private static final String TAG = "NavigationCardView ";

    /**
     * Read once when the class loads; showStartUseLayout combines it with the default package to
     * decide whether the home and company buttons appear.
     */
    private static final boolean isOlderRom = CommonWrapperUtil.isOlderRom();

    /**
     * 锁屏关闭巡航提示的最大显示次数
     */
    private static final int MAX_SHOW_CRUISE_TIPS_TIMES = 3;

    /**
     * Used with View.postDelayed in onEnableCardInternal, so this delay runs on the view's own
     * queue, unlike the cruise delays, which go through the background handler.
     */
    private static final int TIMEOUT_SHOW_FAMILIAR_LAYOUT_DELAY = 1000; // 熟悉小卡延时显示时间

    /**
     * Compared against lastCruiseFailToastTime: a second failure within 3000 ms of the last toast
     * is logged but shows no toast.
     */
    private static final int GAP_TWO_SHOW_CRUISE_TOAST = 3000; // 两次巡航打开失败的提示间隔

    /**
     * onScreenOffInternal posts screenOffRunnable this many milliseconds after screen off;
     * onUserPresentInternal removes it if the user unlocks first.
     */
    private static final int TIMEOUT_CLOSE_CRUISE_DELAY = 30000; // 巡航关闭倒计时（锁屏后）

    /**
     * Delay that onResumeInternal waits before sendCruiseOpenMessage rechecks its conditions and
     * opens cruise.
     */
    private static final int TIMEOUT_RECOVERY_CRUISE_DELAY = 1000; // 延时恢复巡航

    /**
     * Bits of layoutFlags. Each bit records that the matching adjust method has already set its
     * margins, so the show method for that state stops requesting a re-measure; the zero value is
     * the empty set.
     */
    private static final int MASK_ADJUST_MARGINS_DISABLE = 0;

    private static final int MASK_ADJUST_ANDROID_MARGINS = 1;

    private static final int MASK_ADJUST_FOLD_TOP_MARGINS = 1 << 1;

    private static final int MASK_ADJUST_FOLD_EXPANDED_MARGINS = 1 << 2;

    private static final int MASK_ADJUST_ONGOING_MARGINS = 1 << 3;

    private static final int MASK_ADJUST_FAMILIAR_MARGINS = 1 << 5;

    /**
     * Values of layoutFlags' companion field layoutState, set by the show methods and read by
     * adjustLayoutByState to pick a margin adjuster; the abandon state has no adjuster.
     */
    private static final int STATE_APPITEM_LAYOUT = 0;

    private static final int STATE_STARTUSE_LAYOUT = 1;

    private static final int STATE_CRUISE_LAYOUT = 2;

    private static final int STATE_ONGOING_LAYOUT = 3;

    private static final int STATE_ABANDON_LAYOUT = 4;

    private static final int STATE_FAMILIAR_LAYOUT = 5;

    /**
     * Also assigned to mCardContentView in initViews; the layout listener and the one-shot
     * need-adjust flag both live on this instance.
     */
    private NavigationCardContentView navigationContentView;

    /**
     * Kept in a field so that onDestroyInternal removes the same listener instance that initViews
     * added.
     */
    private View.OnLayoutChangeListener contentLayoutListener;

    private View.OnLayoutChangeListener buttonLayoutListener;

    private View startUseView;

    private RelativeLayout startUseLayout;

    private OnGoingView onGoingView;

    private LinearLayout abandonLayout;

    private View collapsedView;

    private View expandedView;

    private LinearLayout appItemLayout;

    private CruiseView cruiseView;

    private FamiliarView familiarView;

    private FamiliarManager familiarManager;

    private CruiseManager cruiseManager;

    /**
     * Time of the last cruise-failure toast; the starting value 0 lets the first failure pass the
     * gap check.
     */
    private long lastCruiseFailToastTime = 0;

    /**
     * Added to CardDataCenter on every attach and removed on every detach, so card events reach
     * this view only while it is in a window.
     */
    private DrasaFenListener drasaFenListener = new DrasaFenHandler();

    /**
     * Found on the first attach; it stays null if the context has no lifecycle owner, and in that
     * case the cruise receiver and familiar callback are not registered.
     */
    private LifecycleOwner lifecycleOwner = null;

    /**
     * Guards the one-time registrations in onAttachedToWindow; later re-attaches only re-add the
     * card listener.
     */
    private boolean isFirstAttach = true;

    private int layoutState = STATE_APPITEM_LAYOUT;

    /**
     * Starts empty, so the first show of each state requests one margin adjustment. Bits are only
     * ever set, except that adjustCardHeightLayout clears the fold-expanded bit.
     */
    private int layoutFlags = MASK_ADJUST_MARGINS_DISABLE;

    /**
     * Top margin of the start-use button bar, computed once together with contentHeight and
     * reapplied on later shows.
     */
    private int naviTopMargin = 0;

    /**
     * Measured card height; 0 means not measured yet, and the start-use and cruise paths use that
     * value to trigger the first measurement.
     */
    private int contentHeight = 0;

    /**
     * The pending delayed cruise open. Each post replaces it, and cancelCruisePost removes it from
     * the handler.
     */
    private Runnable cruisePostRunnable = null;

    private PhoneScreenMonitor.ScreenStateListener screenStateListener = new ScreenStateHandler();

    /**
     * Set when a screen-off close stopped an active cruise while the tip quota still allowed a
     * tip; the next user-present event consumes it.
     */
    private boolean showCruiseOffTips = false;

    /**
     * True while the card is unfolded; it selects the expanded or collapsed start-use title view
     * and the top padding of the ongoing panel.
     */
    private boolean isExpanded;

    private LifecycleObserver lifecycleObserver = new CardLifecycleObserver();

    /**
     * Created in onFinishInflate, so the same instance is posted on screen off and removed on user
     * present or destroy.
     */
    private Runnable screenOffRunnable = null;

    /**
     * Each constructor builds the two layout listeners. The content listener drives
     * adjustLayoutByState, and the button listener keeps the familiar title's side margins
     * aligned.
     */
    public NavigationCardView(@NonNull Context context) {
        super(context);
        contentLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onContentLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        buttonLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                adjustFamiliarLayoutMargin(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public NavigationCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        contentLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onContentLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        buttonLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                adjustFamiliarLayoutMargin(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public NavigationCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onContentLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        buttonLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                adjustFamiliarLayoutMargin(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRemoteReceiver();
        if (isFirstAttach) {
            // With no owner, the lifecycle observer, cruise receiver and familiar callback are
            // skipped, but the screen listener is still added and the first-attach flag still
            // cleared.
            final Optional<LifecycleOwner> optional = LifecycleUtils.findLifecycleOwner(getContext());
            if (optional.isPresent()) {
                lifecycleOwner = optional.get();
                lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
                DraleRiaLog.info(TAG, "registerCruiseReceiver");
                cruiseManager.registerCruiseReceiver();
                familiarManager.registerCallback();
            }
            PhoneScreenMonitor.getInstance().addListener(screenStateListener);
            isFirstAttach = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the card listener is removed here; the other registrations stay until the lifecycle
        // reports ON_DESTROY.
        unregisterCardReceiver();
    }

    @Override
    protected void onFinishInflate() {
        // Both managers are created before super.onFinishInflate() because initViews registers
        // this view as their state listener. The shared CruiseManager also gets its forced and
        // blocked flags reset for this card.
        cruiseManager = CruiseManager.getInstance();
        cruiseManager.setCruiseForced(false);
        cruiseManager.setCruiseBlocked(false);
        familiarManager = new FamiliarManager();
        super.onFinishInflate();
        LinearLayout button = (LinearLayout) findViewById(R.id.carousal_button_layout);
        // The button layout listener re-aligns the familiar title's side margins whenever the
        // button row lays out.
        button.addOnLayoutChangeListener(buttonLayoutListener);
        // Built once so the screen-off post and its cancel refer to the same Runnable.
        screenOffRunnable = () -> handleCloseCruise();
    }

    @Override
    protected void initViews() {
        super.initViews();
        navigationContentView = (NavigationCardContentView) findViewById(R.id.navigation_content_view);
        startUseView = findViewById(R.id.btn_bar);
        // mCardContentView is the base-class field. The content listener is attached to it so that
        // any relayout of the card content can run the pending margin adjustment.
        mCardContentView = navigationContentView;
        mCardContentView.addOnLayoutChangeListener(contentLayoutListener);
        startUseLayout = (RelativeLayout) findViewById(R.id.carousal_start_use_layout);
        onGoingView = (OnGoingView) findViewById(R.id.carousal_onGoingView);
        abandonLayout = (LinearLayout) findViewById(R.id.carousal_abandon_layout);
        collapsedView = findViewById(R.id.carousal_start_use_title_hold_layout);
        expandedView = findViewById(R.id.carousal_start_use_title_layout);
        cruiseView = (CruiseView) findViewById(R.id.cruise_layout);
        appItemLayout = (LinearLayout) findViewById(R.id.carousal_app_item_layout);
        familiarView = (FamiliarView) findViewById(R.id.familiar_view);
        familiarManager.setStateListener(this);
        cruiseManager.setStateListener(this);
        cruiseView.setParentLayout(this);
        onGoingView.setParentLayout(this);
        familiarView.setParentLayout(this);
        // registerBinding reads startUseView, so it has to run after the lookups above.
        registerBinding();
        final ImageView navigationIcon = (ImageView) mCardContentView.findViewById(R.id.phone_bt_recommend_app_icon);
        navigationIcon.setImageDrawable(getResources().getDrawable(R.drawable.phone_ic_navigation_default_icon, null));
        // Runs last because it uses mCardTitleView and the views found above, and it may call the
        // show methods.
        setupCardViews();
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        return Optional.of(ConstantUtils.CardType.NAVIGATION);
    }

    @Override
    public void onEnableCard() {
        DraleRiaLog.info(TAG, "onEnableCard");
        onEnableCardInternal();
    }

    @Override
    public void onDisableCard() {
        DraleRiaLog.info(TAG, "onDisableCard");
        onDisableCardInternal();
    }

    @Override
    public void onClickFoldIcon(boolean isFold) {
        super.onClickFoldIcon(isFold);
        isExpanded = !isFold;
        if (startUseLayout.getVisibility() == VISIBLE) {
            updateFoldState(isExpanded);
        } else if (onGoingView.getVisibility() == VISIBLE) {
            updateOnGoingPadding();
        } else {
            DraleRiaLog.warn(TAG, "onClickFoldIcon impossible code branch");
        }
    }

    @Override
    public void onClickListItem(SpinnerAdapterData data, boolean isDup) {
        // A null item or an empty key is ignored before any state changes. A duplicate pick only
        // collapses the card and refreshes the visible panel. A new pick becomes the default app,
        // swaps the layout, moves cruise from the old title package to the new one and closes the
        // old familiar card.
        if (data == null || TextUtils.isEmpty(data.getKey())) {
            DraleRiaLog.warn(TAG, "onClickListItem fail");
            return;
        }
        isExpanded = false;
        if (isDup) {
            if (startUseLayout.getVisibility() == VISIBLE) {
                updateFoldState(isExpanded);
            }
            if (onGoingView.getVisibility() == VISIBLE) {
                updateOnGoingPadding();
            }
            super.onClickListItem(data, isDup);
            return;
        }
        final String packageName = data.getKey();
        NavigationUtils.setDefaultNavigationPackage(packageName);
        handlePackageChange(packageName);
        cruiseView.clearBundle();
        // Read before super.onClickListItem runs, so the close requests go to the package the
        // title showed before this pick.
        final String titlePackageName = mCardContentView.getTitlePackageName();
        cruiseManager.closeCruise(titlePackageName);
        cruiseManager.openCruise(packageName);
        familiarView.resetCard();
        familiarManager.sendCloseRequest(titlePackageName);
        DraleRiaLog.info(TAG, "onClickListItem:" + packageName + " title packageName " + mCardContentView.getTitlePackageName());
        super.onClickListItem(data, isDup);
    }

    @Override
    public void onClickTitleIcon(SpinnerAdapterData data) {
        super.onClickTitleIcon(data);
        final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode == ModeName.CAR_ALONE || currentMode == ModeName.CAR_WITH_PHONE) {
            return;
        }
    }

    @Override
    public void onCruiseEnableChanged(boolean isStart) {
        // Cruise is opened or closed only while the start-use panel is visible, but the cruise
        // data bundle is cleared on every disable.
        if (isStart) {
            final String packageName = NavigationUtils.getDefaultNavigationPackage();
            if (!TextUtils.isEmpty(packageName) && startUseLayout.getVisibility() == VISIBLE) {
                cruiseManager.openCruise(packageName);
            }
        } else {
            if (startUseLayout.getVisibility() == VISIBLE) {
                cruiseManager.closeCruiseForAllThirdApps();
            }
            cruiseView.clearBundle();
            if (startUseLayout.getVisibility() == VISIBLE) {
                showStartUseLayoutWithoutCruise();
            }
        }
    }

    @Override
    public void onReceiveCruiseData(String pkgName, Bundle data) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Cruise data for any package other than the default navigation app is dropped.
        if (pkgName.equals(NavigationUtils.getDefaultNavigationPackage())) {
            cruiseView.updateUI(data);
        }
    }

    @Override
    public void onReceiveOnCruiseMessage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        DraleRiaLog.info(TAG, "onReceiveOnCruiseSuccess pkgName=" + pkgName);
        // The cruise view is shown only when the message is for the default app and start-use is
        // the current panel; otherwise the message is only logged.
        if (pkgName.equals(NavigationUtils.getDefaultNavigationPackage())
                && startUseLayout.getVisibility() == VISIBLE) {
            showStartUseLayoutWithCruise();
            cruiseView.resetRestrictions(pkgName);
        }
    }

    @Override
    public void onReceiveOffCruiseMessage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Cleared for any non-empty package, even one that is not the default app.
        cruiseView.clearBundle();
        DraleRiaLog.info(TAG, "onReceiveOffCruiseMessage pkgName=" + pkgName);
        if (pkgName.equals(NavigationUtils.getDefaultNavigationPackage())
                && startUseLayout.getVisibility() == VISIBLE) {
            showStartUseLayoutWithoutCruise();
        }
    }

    @Override
    public void onReceiveOnFamiliarMessage(String pkgName, Bundle reportData) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        DraleRiaLog.info(TAG, "onReceiveOnFamiliarMessage pkgName=" + pkgName);
        // setFamiliarCardInfo gives the card a new id before the panel switch, and cruise for the
        // package is marked closed because the familiar panel replaces start-use.
        if (pkgName.equals(NavigationUtils.getDefaultNavigationPackage())) {
            setFamiliarCardInfo(pkgName);
            cruiseManager.markCruiseClosed(pkgName);
            showFamiliarLayout();
            // The familiar card is still shown when reportData is empty; only the report is
            // skipped.
            if (BundleUtils2.isEmpty(reportData)) {
                DraleRiaLog.warn(TAG, "reportData is null");
                return;
            }
            familiarView.onReportData(pkgName, reportData);
        }
    }

    @Override
    public void onReceiveOffFamiliarMessage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // The familiar card is reset for any package, but the layout falls back to start-use only
        // for the default app.
        familiarView.resetCard();
        // -1 is the id meaning no familiar card, which onEnableCardInternal checks before
        // reopening one.
        familiarView.setFamiliarCard(-1, null);
        DraleRiaLog.info(TAG, "onReceiveOffFamiliarMessage pkgName=" + pkgName);
        if (pkgName.equals(NavigationUtils.getDefaultNavigationPackage())) {
            showStartUseLayoutWithoutCruise();
        }
    }

    @Override
    public void onReceiveFamiliarData(String pkgName, Bundle data) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        DraleRiaLog.info(TAG, "onReceiveFamiliarData pkgName=" + pkgName);
        if (pkgName.equals(NavigationUtils.getDefaultNavigationPackage())) {
            familiarView.updateUi(data);
        }
    }

    @Override
    public void onReceiveOnCruiseFailed(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "pkgName is empty");
            return;
        }
        // cruiseManager is null after onDestroyInternal, so this check keeps the released manager
        // from being used.
        if (cruiseManager != null && cruiseManager.isCruiseModeOn()) {
            cruiseManager.setCruiseModeOn(false);
            // Example: after a toast at t=10000 ms, a failure at t=12000 (gap 2000) shows no
            // toast, while one at t=13500 (gap 3500) shows it and moves the mark to 13500.
            if ((System.currentTimeMillis() - lastCruiseFailToastTime) > GAP_TWO_SHOW_CRUISE_TOAST) {
                Context context = getContext();
                Toast.makeText(context, context.getString(R.string.cruise_open_failed), Toast.LENGTH_LONG).show();
                lastCruiseFailToastTime = System.currentTimeMillis();
            }
        }
        DraleRiaLog.info(TAG, "open cruise mode failed");
    }

    public void initCardClickReporter() {
        if (mCardContentView != null) {
            mCardContentView.setCardClickOperationBdReporter();
        }
    }

    private void registerBinding() {
        // The result of DataBindingUtil.a on the start-use bar is cast to the start-use binding.
        // When it is non-null, a ShortcutViewModel is built on it and handed to ViewModelFactory.
        final PhoneNavigationCardViewStartUseCommonBinding binding =
                (PhoneNavigationCardViewStartUseCommonBinding) DataBindingUtil.a(startUseView);
        if (binding != null) {
            final ShortcutViewModel viewModel = new ShortcutViewModel(binding);
            ViewModelFactory.getInstance().addViewModel(viewModel);
        }
    }

    private void showStartUseLayoutWithoutCruise() {
        showStartUseLayout(false);
    }

    private void handlePackageChange(String pkgName) {
        // Picks the panel after the user selects another app. A package other than the cached
        // ongoing card's package gets start-use. For the ongoing package, the ongoing panel is
        // shown only when onGoingView holds an id other than -1; otherwise the current panel
        // stays.
        if (!pkgName.equals(CarAndPhoneCardManager.getInstance().getPackageName())) {
            showStartUseLayoutWithoutCruise();
        } else {
            if (onGoingView.getOnGoingCardId() == -1) {
                return;
            }
            showOnGoingLayout();
        }
    }

    private void updateCardView(String packageName) {
        // Handles a tap on a first-enter app item. isDownload is true when the package matches a
        // key in getListContent(). If it does not, the card type is reported (when it has a
        // non-negative report value) and the app detail page is opened. If it does, first-enter
        // setup completes for that package and a removal event is posted for the
        // recommend-download card.
        if (mCardContentView instanceof NavigationCardContentView) {
            initCardClickReporter();
            boolean isDownload = false;
            for (final SpinnerAdapterData data : getListContent()) {
                if (packageName.equals(data.getKey())) {
                    isDownload = true;
                    break;
                }
            }
            if (!isDownload) {
                if (!TextUtils.isEmpty(packageName) && getCardType() != null
                        && getCardType().getBdReporterValue() >= 0) {
                    CardOperationReporterHelper.reportCardType(getCardType().getBdReporterValue());
                }
                NavigationUtils.openAppDetail(packageName);
            } else {
                completeFirstEnterSetup(packageName);
                EventBus.getDefault().post("recommend.download.card.delete.self");
                RecommendDownloadUtils.setFirstCreate(false);
            }
            DraleRiaLog.info(TAG, "updateCardView packageName:" + packageName + ",isDownload:" + isDownload);
        }
    }

    private void onAppItemClick(String packageName, View view) {
        // The tapped view is not used; only the bound package name matters.
        updateCardView(packageName);
    }

    private void onContentLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // Any layout change of the content view arrives here. Work is done only when a show method
        // has set the need-adjust flag.
        adjustLayoutByState();
    }

    private void onResumeInternal() {
        DraleRiaLog.info(TAG, "onResume");
        // On resume, cruise is restored for the default app when that app supports cruise,
        // start-use is showing and the cruise view is hidden. The package is marked closed first;
        // then, if isCruiseAllowedFor allows it, an open is posted after
        // TIMEOUT_RECOVERY_CRUISE_DELAY, and sendCruiseOpenMessage rechecks when the post runs.
        final String packageName = NavigationUtils.getDefaultNavigationPackage();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (CruiseUtils.hasCruiseCapability(packageName, false)
                && startUseLayout.getVisibility() == VISIBLE
                && cruiseView.getVisibility() != VISIBLE) {
            cruiseManager.markCruiseClosed(packageName);
            if (cruiseManager.isCruiseAllowedFor(packageName)) {
                postCruiseOpenMessage(packageName, TIMEOUT_RECOVERY_CRUISE_DELAY);
            }
        }
    }

    private void onDestroyInternal() {
        // Undoes the one-time registrations from onAttachedToWindow and onFinishInflate. Both
        // pending posts are cancelled before CruiseManager.releaseInstance(), and afterwards
        // cruiseManager is null, which sendCruiseOpenMessage and onReceiveOnCruiseFailed check
        // for.
        DraleRiaLog.info(TAG, "onDestroy");
        familiarManager.unregisterCallback();
        cancelScreenOffPost();
        cancelCruisePost();
        CruiseManager.releaseInstance();
        cruiseManager = null;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
        final View button = findViewById(R.id.carousal_button_layout);
        button.removeOnLayoutChangeListener(buttonLayoutListener);
        navigationContentView.removeOnLayoutChangeListener(contentLayoutListener);
        PhoneScreenMonitor.getInstance().removeListener(screenStateListener);
    }

    private void adjustLayoutByState() {
        // The one-shot flag is consumed before dispatching, so relayouts caused by the adjusters'
        // own margin changes return early here. The exception is an adjuster that sets the flag
        // again itself, as adjustCardHeightLayout does through showStartUseLayoutWithCruise.
        if (!navigationContentView.isNeedAdjustHeight()) {
            return;
        }
        navigationContentView.setIsNeedAdjustHeight(false);
        switch (layoutState) {
            case STATE_APPITEM_LAYOUT:
                adjustAppItemMargins();
                break;
            case STATE_STARTUSE_LAYOUT:
                adjustStartUseMargins();
                break;
            case STATE_CRUISE_LAYOUT:
                adjustCardHeightLayout();
                break;
            case STATE_ONGOING_LAYOUT:
                adjustOnGoingMargins();
                break;
            case STATE_FAMILIAR_LAYOUT:
                adjustFamiliarMargins();
                break;
            default:
                break;
        }
    }

    private void adjustAppItemMargins() {
        // Splits the content view's blank space above and below the app item row at about 1:1.6.
        // The top gets blank/2.6 rounded to nearest, and the bottom gets the rest. Example: blank
        // 100 gives top (int)(38.46 + 0.5) = 38 and bottom 62.
        final ViewGroup.LayoutParams params = appItemLayout.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) params;
            final int blankSpaceHeight = navigationContentView.getBlankSpaceHeight();
            param.topMargin = (int) (blankSpaceHeight / 2.6f + 0.5f);
            param.bottomMargin = blankSpaceHeight - param.topMargin;
            appItemLayout.setLayoutParams(param);
        }
        // Set even when the params are not LinearLayout params, so the state does not keep
        // requesting adjustments.
        layoutFlags |= MASK_ADJUST_ANDROID_MARGINS;
    }

    private void adjustStartUseMargins() {
        // The first call measures contentHeight as the content view height plus getOtherHeight(),
        // sizes both title views from it, and derives naviTopMargin from the blank space plus the
        // navi_second_top_margin dimension. Later calls only reapply that margin.
        if (contentHeight == 0) {
            contentHeight = navigationContentView.getHeight() + navigationContentView.getOtherHeight();
            adjustCardViewSize(expandedView);
            adjustCardViewSize(collapsedView);
            naviTopMargin = navigationContentView.getBlankSpaceHeight()
                    + getResources().getDimensionPixelSize(R.dimen.navi_second_top_margin);
        }
        // Removes the ratio pair that showStartUseLayout set before asking for this adjustment.
        navigationContentView.setFixedAspectRatioFloats(null);
        setNaviButtonsTopMargin(naviTopMargin);
        layoutFlags |= MASK_ADJUST_FOLD_TOP_MARGINS;
    }

    private void adjustCardHeightLayout() {
        // Two passes for the cruise state. With contentHeight still 0, it measures as
        // adjustStartUseMargins does, clears the fold-expanded bit, sets the fold-top bit and
        // calls showStartUseLayoutWithCruise. That call now sees a height and a clear
        // fold-expanded bit, so it requests another adjustment, and the second pass takes the else
        // branch to place the button area.
        if (contentHeight == 0) {
            contentHeight = navigationContentView.getHeight() + navigationContentView.getOtherHeight();
            adjustCardViewSize(expandedView);
            adjustCardViewSize(collapsedView);
            naviTopMargin = navigationContentView.getBlankSpaceHeight()
                    + getResources().getDimensionPixelSize(R.dimen.navi_second_top_margin);
            layoutFlags &= ~MASK_ADJUST_FOLD_EXPANDED_MARGINS;
            layoutFlags |= MASK_ADJUST_FOLD_TOP_MARGINS;
            showStartUseLayoutWithCruise();
        } else {
            layoutFlags |= MASK_ADJUST_FOLD_EXPANDED_MARGINS;
            // 已测量过卡片高度时，只调整按钮区域的上下边距
            final View buttonLayout = navigationContentView.findViewById(R.id.start_use_layout);
            final ViewGroup.LayoutParams buttonLayoutParams = buttonLayout.getLayoutParams();
            if (buttonLayoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams buttonMarginParams = (LinearLayout.LayoutParams) buttonLayoutParams;
                // Example: blank 80 and top padding 20 give target 100. The top margin is 100/4 =
                // 25, plus 0.5 truncated back to 25, and the bottom margin is 80 - 25 = 55.
                int target = navigationContentView.getBlankSpaceHeight() + startUseLayout.getPaddingTop();
                buttonMarginParams.topMargin
                        = divideAndAdd(target, 4f, 0.5f);
                buttonMarginParams.bottomMargin = navigationContentView.getBlankSpaceHeight()
                        - buttonMarginParams.topMargin;
                buttonLayout.setLayoutParams(buttonMarginParams);
            }
        }
    }

    private void adjustOnGoingMargins() {
        // target is the blank space plus the ongoing view's top padding. The button row gets
        // target/3.4, rounded, as its top margin, and the rest of target is added to its height.
        // Example: target 100 gives top margin 29 and height equal to the button view height plus
        // 71.
        layoutFlags |= MASK_ADJUST_ONGOING_MARGINS;
        final View button = onGoingView.findViewById(R.id.carousal_card_button_layout);
        final ViewGroup.LayoutParams params = button.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) params;
            final int target = navigationContentView.getBlankSpaceHeight() + onGoingView.getPaddingTop();
            buttonParams.topMargin = divideAndAdd(target, 3.4f, 0.5f);
            buttonParams.height
                    = onGoingView.findViewById(R.id.carousal_ongoing_button_view).getHeight()
                    + (target - buttonParams.topMargin);
            button.setLayoutParams(buttonParams);
        }
        // Swaps in the share summary. showOnGoingLayout swaps back to the plain summary only while
        // the ongoing bit is still unset.
        onGoingView.findViewById(R.id.navi_content_summary).setVisibility(GONE);
        onGoingView.findViewById(R.id.navi_content_summary_share).setVisibility(VISIBLE);
    }

    private void adjustCardViewSize(View layout) {
        // Uses the full background only when the measured ratio is exactly 0.5. The height is
        // contentHeight capped at 0.666666 of the content width. Example: width 900 and
        // contentHeight 700 give (int)599.9994 = 599, while a contentHeight of 500 stays 500.
        if (Float.compare(navigationContentView.getMeasuredRatio(), 1f / 2) == 0) {
            layout.setBackground(getResources().getDrawable(R.drawable.phone_navi_card_bg_full, null));
        } else {
            layout.setBackground(getResources().getDrawable(R.drawable.phone_navi_card_bg, null));
        }
        final ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (contentHeight > navigationContentView.getWidth() * 0.666666F) {
            params.height = (int) (navigationContentView.getWidth() * 0.666666F);
        } else {
            params.height = contentHeight;
        }
        layout.setLayoutParams(params);
    }

    private void adjustFamiliarMargins() {
        // All three margins come from target, the blank space plus the familiar view's top
        // padding, divided by 7.8 and rounded before scaling: button top ×2, button bottom ×4.8,
        // title bottom ×1. Example: target 100 gives a unit of 13, so the margins are 26, 62 and
        // 13.
        layoutFlags |= MASK_ADJUST_FAMILIAR_MARGINS;
        final View button = familiarView.findViewById(R.id.carousal_card_button_layout);
        final ViewGroup.LayoutParams params = button.getLayoutParams();
        int target = navigationContentView.getBlankSpaceHeight() + familiarView.getPaddingTop();
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) params;
            buttonParams.topMargin = computeScaledMargin(target, 7.8f, 2f, 0.5f);
            buttonParams.bottomMargin = computeScaledMargin(target, 7.8f, 4.8f, 0.5f);
            button.setLayoutParams(buttonParams);
        }
        final View title = familiarView.findViewById(R.id.carousel_content_title);
        final ViewGroup.LayoutParams titleParams = title.getLayoutParams();
        if (titleParams instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams titleMarginParams = (LinearLayout.LayoutParams) titleParams;
            titleMarginParams.bottomMargin = computeScaledMargin(target, 7.8f, 1f, 0.5f);
            title.setLayoutParams(titleMarginParams);
        }
        familiarView.findViewById(R.id.navi_content_summary).setVisibility(View.GONE);
        familiarView.findViewById(R.id.navi_content_summary_share).setVisibility(View.VISIBLE);
    }

    // root / divisor（四舍五入取整）* times + addend
    private int computeScaledMargin(int root, float divisor, float times, float addend) {
        // The root is an int, so its scale is 0 and the quotient is rounded half-up to a whole
        // number before multiplying. Because intValue() truncates, adding 0.5 rounds a positive
        // product to the nearest integer. Example: 100 / 7.8 = 12.82, rounded to 13; 13 × 4.8 =
        // 62.4; +0.5 = 62.9; result 62.
        BigDecimal rootValue = BigDecimal.valueOf(root);
        BigDecimal divisorValue = BigDecimal.valueOf(divisor);
        BigDecimal multiplyValue = BigDecimal.valueOf(times);
        return rootValue.divide(divisorValue, BigDecimal.ROUND_HALF_UP)
                .multiply(multiplyValue)
                .add(BigDecimal.valueOf(addend)).intValue();
    }

    // dividend / divisor（四舍五入取整）+ addend
    private int divideAndAdd(int dividend, float divisor, float addend) {
        // Same rounded division as computeScaledMargin, without the multiply. The quotient is
        // already whole, so intValue() drops the 0.5 again. Example: 100 / 3.4 rounds to 29, and
        // 29.5 becomes 29.
        BigDecimal dividendValue = BigDecimal.valueOf(dividend);
        BigDecimal divisorValue = BigDecimal.valueOf(divisor);
        BigDecimal addValue = BigDecimal.valueOf(addend);
        return dividendValue.divide(divisorValue, BigDecimal.ROUND_HALF_UP)
                .add(addValue).intValue();
    }

    private void registerRemoteReceiver() {
        CardDataCenter.getInstance().addCardListener(drasaFenListener);
        DraleRiaLog.info(TAG, "registerRemoteReceiver done");
    }

    private void unregisterCardReceiver() {
        CardDataCenter.getInstance().removeCardListener(drasaFenListener);
        DraleRiaLog.info(TAG, "unregisterCardReceiver done");
    }

    private void removeCardById(int cardId, String pkgName) {
        // Removals for any card other than the one onGoingView shows are ignored. For that card,
        // the panel falls back through clearOnGoingAndExit, and the third-app controller is asked
        // to remove the card only when CardDataCenter no longer holds a client for the id.
        DraleRiaLog.info(TAG, "onRemoveCard mCardId:" + onGoingView.getOnGoingCardId() + ",cardId:" + cardId);
        if (cardId == onGoingView.getOnGoingCardId()) {
            clearOnGoingAndExit();
            if (!CardDataCenter.getInstance().getClientById(cardId).isPresent()) {
                ThirdAppControllerUtil.removeCard(pkgName, cardId);
            }
        }
    }

    @Override
    public void onReceiveCloseCruiseSuccess(String pkgName) {
        // Both success callbacks reuse the on and off message handling below.
        this.onReceiveOffCruiseMessage(pkgName);
    }

    @Override
    public void onReceiveOnCruiseSuccess(String pkgName) {
        this.onReceiveOnCruiseMessage(pkgName);
    }

    private void showStartUseLayoutWithCruise() {
        showStartUseLayout(true);
    }

    private void switchToPackage(String packageName) {
        // Makes packageName the default app for an ongoing card, and does nothing in the car
        // modes. Cruise and the familiar card of the previous default are closed, and cruise of
        // the new package is closed too when it differs. The default is set before
        // updateTitleAndContentView, so the title and content follow the new package.
        final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode == ModeName.CAR_ALONE || currentMode == ModeName.CAR_WITH_PHONE) {
            return;
        }
        String oldPkg = NavigationUtils.getDefaultNavigationPackage();
        if (!TextUtils.isEmpty(oldPkg)) {
            cruiseManager.closeCruise(oldPkg);
            familiarManager.sendCloseRequest(oldPkg);
        }
        if (!packageName.equals(oldPkg)) {
            cruiseManager.closeCruise(packageName);
        }
        // 设置当前导航app
        NavigationUtils.setDefaultNavigationPackage(packageName);

        // 更新卡片标题和内容
        updateTitleAndContentView(packageName);
        showOnGoingLayout();
    }

    private void clearOnGoingAndExit() {
        // The ongoing id is reset to -1 first, so handlePackageChange and onEnableCardInternal
        // stop treating a card as ongoing. Outside the car modes, the card returns to start-use
        // and, if the default app supports cruise, marks it closed and reopens cruise.
        onGoingView.setCardInfo(-1, null);
        final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode != ModeName.CAR_ALONE && currentMode != ModeName.CAR_WITH_PHONE) {
            showStartUseLayoutWithoutCruise();
            final String currentNaviPkg = NavigationUtils.getDefaultNavigationPackage();
            if (!TextUtils.isEmpty(currentNaviPkg) && CruiseUtils.hasCruiseCapability(currentNaviPkg, false)) {
                cruiseManager.markCruiseClosed(currentNaviPkg);
                cruiseManager.openCruise(currentNaviPkg);
                DraleRiaLog.info(TAG, "exitNavigationApp sendCruiseOpenMessageToThirdMap");
            }
        }
    }

    private void rebuildNavCard() {
        // Recreates the ongoing card from the bundle cached in CarAndPhoneCardManager; an empty
        // package or a null bundle or cardLayout entry ends it quietly. The card type is written
        // into the nested cardLayout bundle so that createCardByBundle accepts it.
        // updateCardByBundle applies only if createCardByBundle stored the same id.
        final String pkgName = CarAndPhoneCardManager.getInstance().getPackageName();
        DraleRiaLog.info(TAG, "rebuildNavCard packageName:" + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        final Bundle bundle = CarAndPhoneCardManager.getInstance().getNaviCardBundle();
        if (bundle == null) {
            return;
        }

        final Bundle data = bundle.getBundle("cardLayout");
        if (data == null) {
            return;
        }
        data.putInt("cardType", CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue());

        final int id = CarAndPhoneCardManager.getInstance().getCardId();
        createCardByBundle(id, pkgName, data);
        updateCardByBundle(id, data);
        DraleRiaLog.info(TAG, "rebuildNavCard cardId:" + id);
    }

    private void rebuildNavCardOnFirstEnter() {
        // Rebuilds only when the cached ongoing card belongs to the app that first-enter setup has
        // just made the default.
        final String currentPackageName = NavigationUtils.getDefaultNavigationPackage();
        final String ongoingDataPkg = CarAndPhoneCardManager.getInstance().getPackageName();
        DraleRiaLog.info(TAG, "firstEnterRebuildNavCard currentPackageName:" + currentPackageName
                + ", ongoingDataPkg:" + ongoingDataPkg);
        if (TextUtils.isEmpty(ongoingDataPkg)) {
            return;
        }
        if (ongoingDataPkg.equals(currentPackageName)) {
            rebuildNavCard();
        }
    }

    private void cancelCruisePost() {
        // The field keeps the old Runnable after removal; removing a callback that already ran or
        // was removed has no effect on a Handler.
        if (cruisePostRunnable != null) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(cruisePostRunnable);
        }
    }

    private void sendCruiseOpenMessage(String packageName) {
        final String currentPkg = NavigationUtils.getDefaultNavigationPackage();
        // The conditions are checked again when the post runs, since the default app or the layout
        // can change during the delay. The package captured at post time is opened only while it
        // is still the default.
        if (cruiseManager != null && !TextUtils.isEmpty(currentPkg) && currentPkg.equals(packageName)
                && startUseLayout.getVisibility() == VISIBLE
                && cruiseView.getVisibility() != VISIBLE) {
            cruiseManager.openCruise(packageName);
        }
    }

    private void postCruiseOpenMessage(String packageName, int delay) {
        // Cancelling first means only the latest of these posts stays pending. The Runnable runs
        // on the background handler and captures packageName at post time.
        cancelCruisePost();
        cruisePostRunnable = () -> sendCruiseOpenMessage(packageName);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(cruisePostRunnable, delay);
        DraleRiaLog.info(TAG, "postCruiseOpenMessage run");
    }

    private void completeFirstEnterSetup(String packageName) {
        // Ends first-enter mode for packageName. The first-enter flag is cleared before
        // rebuildNavCardOnFirstEnter, because createCardByBundle returns early while that flag is
        // still true. The card is then collapsed, start-use is shown without cruise, and cruise is
        // opened if the ongoing panel is hidden.
        updateTitleAndContentView(packageName);
        NavigationUtils.setDefaultNavigationPackage(packageName);
        mCardTitleView.setTitleViewPicVisibility(VISIBLE);
        mCardTitleView.setTitleViewTextVisibility(VISIBLE);
        DraleRiaSettings.getInstance().putBoolean("is_first_enter_draleria", false);
        isExpanded = false;
        showStartUseLayoutWithoutCruise();
        cruiseView.clearBundle();
        refreshOnGoingIfHidden();
        rebuildNavCardOnFirstEnter();
    }

    private void refreshOnGoingIfHidden() {
        // Opens cruise for the default app whenever the ongoing panel is GONE.
        if (onGoingView.getVisibility() == GONE) {
            final String onGoingPkg = NavigationUtils.getDefaultNavigationPackage();
            cruiseManager.openCruise(onGoingPkg);
        }
    }

    private void handleCloseCruise() {
        // Runs on the background handler TIMEOUT_CLOSE_CRUISE_DELAY after screen off. An active
        // cruise is closed for all third apps and blocked in the shared manager. The tip flag is
        // raised only while the stored tip count is below MAX_SHOW_CRUISE_TIPS_TIMES.
        if (cruiseManager.hasActiveCruise()) {
            if (shouldShowCruiseOffTips()) {
                showCruiseOffTips = true;
            }
            DraleRiaLog.info(TAG, "close cruise cause by screen off, isShowCruiseOffTips=" + showCruiseOffTips);
            cruiseManager.closeCruiseForAllThirdApps();
            cruiseManager.setCruiseBlocked(true);
        }
    }

    private void cancelScreenOffPost() {
        if (screenOffRunnable != null) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(screenOffRunnable);
        }
    }

    private void setNaviButtonsTopMargin(int margin) {
        // The margin is applied only when btn_bar uses RelativeLayout params; otherwise it is left
        // unchanged.
        final View buttonLayout = navigationContentView.findViewById(R.id.btn_bar);
        final ViewGroup.LayoutParams buttonParams = buttonLayout.getLayoutParams();
        if (buttonParams instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams topMarginParams = (RelativeLayout.LayoutParams) buttonParams;
            topMarginParams.topMargin = margin;
            buttonLayout.setLayoutParams(topMarginParams);
        }
    }

    private void updateOnGoingPadding() {
        int paddingTop;
        // The ongoing panel gets the fold padding only while expanded; collapsed uses 0.
        if (isExpanded) {
            paddingTop = getResources().getDimensionPixelSize(R.dimen.navi_ongoing_onfold_padding_top);
        } else {
            paddingTop = 0;
        }
        onGoingView.setPadding(0, paddingTop, 0, 0);
    }

    private void updateFoldState(boolean isExpanded) {
        if (isExpanded) {
            showExpandedLayout();
        } else {
            showCollapsedLayout();
        }
    }

    private void showExpandedLayout() {
        // The start-use top padding is the fold padding only while the cruise view is visible, and
        // 0 otherwise. The background alpha follows the same cruise visibility through
        // setViewBgOfIsFold.
        if (cruiseView.getVisibility() == VISIBLE) {
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.navi_ongoing_onfold_padding_top);
            startUseLayout.setPadding(startUseLayout.getPaddingLeft(), paddingTop,
                    startUseLayout.getPaddingRight(), startUseLayout.getPaddingBottom());
        } else {
            startUseLayout.setPadding(startUseLayout.getPaddingLeft(), 0,
                    startUseLayout.getPaddingRight(), startUseLayout.getPaddingBottom());
        }
        collapsedView.setVisibility(GONE);
        setViewBgOfIsFold(expandedView);
        expandedView.setVisibility(VISIBLE);
    }

    private void showCollapsedLayout() {
        // Collapsing resets only the top padding to 0 and keeps the other three paddings.
        startUseLayout.setPadding(startUseLayout.getPaddingLeft(), 0,
                startUseLayout.getPaddingRight(), startUseLayout.getPaddingBottom());
        expandedView.setVisibility(GONE);
        setViewBgOfIsFold(collapsedView);
        collapsedView.setVisibility(VISIBLE);
    }

    private void setViewBgOfIsFold(View view) {
        // Dims the title view to 0.1 alpha while the cruise view is visible, and uses full opacity
        // otherwise.
        if (cruiseView.getVisibility() == VISIBLE) {
            view.setAlpha(0.1F);
        } else {
            view.setAlpha(1.0F);
        }
    }

    private void setFamiliarCardInfo(String packageName) {
        // 生成熟悉小卡卡id（目前都不一样）
        final int id = UUID.randomUUID().hashCode();
        familiarView.setFamiliarCard(id, packageName);
    }

    private void setupCardViews() {
        // Rebuilds the card from stored settings; called from initViews and after install, change
        // and uninstall events. resetFirstEnterConfig runs first, so a vanished default app sends
        // the card back to first-enter mode. In first-enter mode the picker is shown, and setup
        // completes at once with a hard-coded package when
        // RecommendDownloadUtils.isDownloadEligible() holds. Otherwise the title follows the title
        // package, the ongoing card is rebuilt, and the mode decides enable or disable.
        resetFirstEnterConfig();
        final boolean isFirstEnter = DraleRiaSettings.getInstance()
                .getBoolean("is_first_enter_draleria", true);
        DraleRiaLog.info(TAG, "initViews isFirstEnter:" + isFirstEnter);
        mCardTitleView.setCardTitleText(getResources().getString(R.string.card_title_voicecall_navi));
        final ImageView iconView = (ImageView) mCardTitleView.findViewById(R.id.card_title_pic_scrolling);
        iconView.setImageDrawable(getContext().getDrawable(R.mipmap.ic_navigation_title));

        if (isFirstEnter) {
            prepareFirstEnterLayout();
            navigationContentView.updateMobileNavigationAppList();
            // resIds and packageNames pair by index, so both arrays need the same length and
            // order.
            final int[] resIds = new int[]{R.id.carousal_baidu_app_item_layout,
                    R.id.carousal_gaode_app_item_layout};
            final String[] packageNames = new String[]{"com.baidu.BaiduMap",
                    "com.autonavi.minimap"};
            for (int index = 0; index < resIds.length; index++) {
                bindAppItemClick(resIds[index], packageNames[index]);
            }

            if (RecommendDownloadUtils.isDownloadEligible()) {
                PhoneEventReporter.reportNavCardBindApp("com.autonavi.minimap");
                completeFirstEnterSetup("com.autonavi.minimap");

                if (RecommendDownloadUtils.isFirstCreate()) {
                    EventBus.getDefault().post("recommend.download.card.delete.self");
                    RecommendDownloadUtils.setFirstCreate(false);
                }
            }
        } else {
            PhoneEventReporter.reportNavCardBindApp(mCardContentView.getTitlePackageName());
            updateTitleAndContentView(mCardContentView.getTitlePackageName());
            rebuildNavCard();
            refreshLayoutByMode();
        }
    }

    private void resetFirstEnterConfig() {
        if (isNeedResetFirstEnter()) {
            DraleRiaSettings.getInstance().putBoolean("is_first_enter_draleria", true);
            NavigationUtils.setDefaultNavigationPackage("");
            DraleRiaLog.info(TAG, "initAppUninstallCfg done");
        }
    }

    private void bindAppItemClick(int resId, String packageName) {
        final LinearLayout linearLayout = (LinearLayout) mCardContentView.findViewById(resId);
        linearLayout.setOnClickListener(view -> onAppItemClick(packageName, view));
    }

    private void prepareFirstEnterLayout() {
        // The title text stays hidden in first-enter mode. In the car modes the card is disabled
        // instead of showing the picker.
        mCardTitleView.setTitleViewTextVisibility(GONE);
        final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode != ModeName.CAR_ALONE && currentMode != ModeName.CAR_WITH_PHONE) {
            showAppItemLayout();
        } else {
            onDisableCardInternal();
        }
    }

    private void refreshLayoutByMode() {
        final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode == ModeName.CAR_ALONE || currentMode == ModeName.CAR_WITH_PHONE) {
            onDisableCardInternal();
        } else {
            onEnableCardInternal();
        }
    }

    private void onDisableCardInternal() {
        // Used for the car modes and for onDisableCard. Through showAbandonLayout it also clears
        // the title data and collapses the card.
        DraleRiaLog.info(TAG, "onDisableCardInternal");
        showAbandonLayout();
        cruiseView.clearBundle();
        final String packageName = NavigationUtils.getDefaultNavigationPackage();
        if (!TextUtils.isEmpty(packageName) && !CruiseUtils.hasCruiseCapability(packageName, true)) {
            cruiseManager.closeCruise(packageName);
        }
    }

    private void onEnableCardInternal() {
        DraleRiaLog.info(TAG, "onEnableCardInternal");
        // In first-enter mode only the picker shows. Otherwise a card counts as ongoing only when
        // the cached package is non-empty and onGoingView holds an id other than -1; then cruise
        // is closed for both packages involved and the ongoing app becomes the default. Without
        // one, start-use returns, cruise reopens if supported, and a familiar card whose id is not
        // -1 is requested open and shown after TIMEOUT_SHOW_FAMILIAR_LAYOUT_DELAY.
        if (DraleRiaSettings.getInstance().getBoolean("is_first_enter_draleria", true)) {
            showAppItemLayout();
            return;
        }
        final String ongoingPkg = CarAndPhoneCardManager.getInstance().getPackageName();
        final String currentPkg = NavigationUtils.getDefaultNavigationPackage();
        if (!TextUtils.isEmpty(ongoingPkg) && onGoingView.getOnGoingCardId() != -1) {
            if (!ongoingPkg.equals(currentPkg)) {
                cruiseManager.closeCruise(currentPkg);
            }
            if (CruiseUtils.hasCruiseCapability(ongoingPkg, false)) {
                cruiseManager.closeCruise(ongoingPkg);
            }
            showOnGoingLayout();
            cruiseView.clearBundle();
            NavigationUtils.setDefaultNavigationPackage(ongoingPkg);
            updateTitleAndContentView(ongoingPkg);
            rebuildNavCard();
        } else {
            showStartUseLayoutWithoutCruise();
            if (CruiseUtils.hasCruiseCapability(currentPkg, false)) {
                cruiseManager.markCruiseClosed(currentPkg);
                cruiseManager.openCruise(currentPkg);
            }
            if (familiarView.getFamiliarCardId() != -1) {
                familiarManager.sendOpenRequest(currentPkg);
                postDelayed(() -> showFamiliarLayoutDelayed(), TIMEOUT_SHOW_FAMILIAR_LAYOUT_DELAY);
            }
        }
        mCardTitleView.setTitleViewPicVisibility(VISIBLE);
    }

    private boolean isNeedResetFirstEnter() {
        // True only when setup has finished, a default app is set, and no entry of
        // getListContent() has it as key. Example: with default X and a list holding Y and Z, the
        // result is true; with an empty default, it is false.
        boolean resetFirstEnter = false;
        final boolean isFirstEnter = DraleRiaSettings.getInstance()
                .getBoolean("is_first_enter_draleria", true);
        final String packageName = NavigationUtils.getDefaultNavigationPackage();
        if (!isFirstEnter && !TextUtils.isEmpty(packageName)) {
            boolean isDownload = false;
            for (final SpinnerAdapterData data : getListContent()) {
                if (packageName.equals(data.getKey())) {
                    isDownload = true;
                    break;
                }
            }
            resetFirstEnter = !isDownload;
        }
        return resetFirstEnter;
    }

    private void increaseCruiseOffTipsCount() {
        DraleRiaSettings settings = DraleRiaSettings.getInstance();
        final String key = "cruise_off_by_screen_off_tips_time";
        int oldTimes = settings.getInt(key, 0);
        // A negative stored count is treated as 0, so -5 becomes 1.
        settings.putInt(key, (oldTimes < 0 ? 0 : oldTimes) + 1);
    }

    private boolean shouldShowCruiseOffTips() {
        final DraleRiaSettings settings = DraleRiaSettings.getInstance();
        final String key = "cruise_off_by_screen_off_tips_time";
        // A negative stored value is reset to 0 but compared as read, so it still allows a tip.
        // With the maximum of 3, counts 0, 1 and 2 allow a tip and a count of 3 does not.
        final int times = settings.getInt(key, 0);
        if (times < 0) {
            settings.putInt(key, 0);
        }
        return times < MAX_SHOW_CRUISE_TIPS_TIMES;
    }

    private void showFamiliarLayoutDelayed() {
        DraleRiaLog.info(TAG, " showFamiliarLayout run");
        showFamiliarLayout();
    }

    private void updateCardByBundle(int cardId, Bundle data) {
        // Only the card that onGoingView already holds is updated; other ids and null data are
        // logged and ignored, and in the car modes the update is dropped.
        if (data == null || cardId != onGoingView.getOnGoingCardId()) {
            DraleRiaLog.info(TAG, "updateCardByBundle cardId:" + cardId + ",mCardId:" + onGoingView.getOnGoingCardId());
            return;
        }
        final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (currentMode != ModeName.CAR_ALONE && currentMode != ModeName.CAR_WITH_PHONE) {
            onGoingView.updateView(data);
        }
    }

    private void createCardByBundle(int cardId, String packageName, Bundle data) {
        // A card from another package replaces the current ongoing card: the old one is cleared
        // and removed through ThirdAppControllerUtil. While first-enter is set nothing else
        // happens. An ongoing-navi card with an id other than -1 then gets a connector registered,
        // is stored in onGoingView, and switchToPackage makes its app the default.
        final int cardType = BundleUtils2.getInt(data, "cardType", -1);
        DraleRiaLog.info(TAG, "createCardByBundle cardId:" + cardId + ",cardType:" + cardType + ",packageName:" + packageName);
        String mPkgName = onGoingView.getOnGoingPkgName();
        if (!TextUtils.isEmpty(mPkgName) && !mPkgName.equals(packageName)) {
            DraleRiaLog.info(TAG, "createCardByBundle onRemoveCard mPkgName:" + mPkgName);
            // Read before clearOnGoingAndExit, which resets the id to -1, so the removal names the
            // old card.
            final int mCardId = onGoingView.getOnGoingCardId();
            clearOnGoingAndExit();
            ThirdAppControllerUtil.removeCard(mPkgName, mCardId);
        }

        if (DraleRiaSettings.getInstance().getBoolean("is_first_enter_draleria", true)) {
            return;
        }
        if (cardType == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue() && cardId != -1) {
            ThirdAppControllerUtil.addAppConnector(packageName, "com.huawei.draleria.CALLBACK_EVENT");
            onGoingView.setCardInfo(cardId, packageName);
            cruiseManager.markCruiseClosed(packageName);
            switchToPackage(packageName);
        }
    }

    private void adjustFamiliarLayoutMargin(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // Keeps the content title inset on both sides by the distance of the first button item
        // from the start-use left padding. Example: an item left of 48 and a padding of 16 give 32
        // on each side. It stops early if no title is found or its params carry no margins.
        final View titleView = findViewById(R.id.carousel_content_title);
        if (titleView == null) {
            return;
        }
        final ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        final View buttonItem = v.findViewById(R.id.carousal_button_item);
        final int gap = buttonItem.getLeft() - startUseLayout.getPaddingLeft();
        final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginParams.leftMargin = gap;
        marginParams.rightMargin = gap;
        titleView.setLayoutParams(marginParams);
    }

    private void onUserPresentInternal() {
        // Removing the pending close means unlocking within TIMEOUT_CLOSE_CRUISE_DELAY keeps
        // cruise running. The tip is shown once per flagged close and then counted.
        cancelScreenOffPost();
        if (showCruiseOffTips) {
            DraleRiaLog.info(TAG, "show cruise off tips");
            Toast.makeText(getContext(), getResources().getText(R.string.cruise_off_by_screen_off), Toast.LENGTH_LONG)
                    .show();
            showCruiseOffTips = false;
            increaseCruiseOffTipsCount();
        }
    }

    private void onScreenOffInternal() {
        DraleRiaLog.info(TAG, "onScreenOff");
        // Cancelling first makes repeated screen-offs restart the countdown instead of stacking
        // posts.
        cancelScreenOffPost();
        TaskExecutor.getInstance().getBackgroundHandler()
                .postDelayed(screenOffRunnable, TIMEOUT_CLOSE_CRUISE_DELAY);
    }

    private void showAppItemLayout() {
        navigationContentView.setFixedAspectRatioFloats(null);
        layoutState = STATE_APPITEM_LAYOUT;
        // An adjustment is requested only until the app-item bit is set; the title picture and
        // fold views are hidden while the user picks an app.
        navigationContentView.setIsNeedAdjustHeight((layoutFlags & MASK_ADJUST_ANDROID_MARGINS) == 0);
        DraleRiaLog.info(TAG, "showAppItemLayout");
        mCardTitleView.setTitleViewPicVisibility(GONE);
        startUseLayout.setVisibility(GONE);
        onGoingView.setVisibility(GONE);
        familiarView.setVisibility(GONE);
        abandonLayout.setVisibility(GONE);
        appItemLayout.setVisibility(VISIBLE);
        collapsedView.setVisibility(GONE);
    }

    private void showStartUseLayout(boolean recover) {
        DraleRiaLog.info(TAG, "showStartUseLayout isShowCruiseView=" + recover);
        navigationContentView.setFixedAspectRatioFloats(null);
        boolean isWithHomeAndCompany = true;
        // The home and company buttons are hidden only when isOlderRom is set and the default app is
        // this one package.
        if (isOlderRom && "com.autonavi.minimap".equals(NavigationUtils.getDefaultNavigationPackage())) {
            DraleRiaLog.info(TAG, "not show home ane company under EMUI 11");
            isWithHomeAndCompany = false;
        }
        startUseLayout.findViewById(R.id.navi_home_button).setVisibility(isWithHomeAndCompany ? VISIBLE : GONE);
        startUseLayout.findViewById(R.id.navi_company_button).setVisibility(isWithHomeAndCompany ? VISIBLE : GONE);
        abandonLayout.setVisibility(GONE);
        appItemLayout.setVisibility(GONE);
        onGoingView.setVisibility(GONE);
        familiarView.setVisibility(GONE);
        startUseLayout.setVisibility(VISIBLE);
        // recover selects the cruise variant of the start-use panel.
        layoutState = recover ? STATE_CRUISE_LAYOUT : STATE_STARTUSE_LAYOUT;
        // With recover but contentHeight still 0, the cruise view stays hidden and the panel is
        // measured first; adjustCardHeightLayout then calls back here once the height is set. The
        // ratio pair is set only while a measurement is still pending.
        if (!recover || contentHeight == 0) {
            final boolean isNeedAdjust = (layoutFlags & MASK_ADJUST_FOLD_TOP_MARGINS) == 0;
            navigationContentView.setIsNeedAdjustHeight(isNeedAdjust);
            if (isNeedAdjust) {
                navigationContentView.setFixedAspectRatioFloats(new float[]{0.5f, 0.666666F});
            } else {
                setNaviButtonsTopMargin(naviTopMargin);
            }
            cruiseView.setVisibility(GONE);
        } else {
            // Second cruise pass: it requests adjustCardHeightLayout's button placement until the
            // fold-expanded bit is set, and drops the button bar top margin to 0.
            navigationContentView.setIsNeedAdjustHeight((layoutFlags & MASK_ADJUST_FOLD_EXPANDED_MARGINS) == 0);
            cruiseView.setVisibility(VISIBLE);
            setNaviButtonsTopMargin(0);
        }
        // Applied last because the padding and alpha depend on the cruise view visibility set
        // above.
        updateFoldState(isExpanded);
    }

    private void showOnGoingLayout() {
        DraleRiaLog.info(TAG, "showOnGoingLayout");
        navigationContentView.setFixedAspectRatioFloats(null);
        layoutState = STATE_ONGOING_LAYOUT;
        final boolean isNeedAdjust = (layoutFlags & MASK_ADJUST_ONGOING_MARGINS) == 0;
        navigationContentView.setIsNeedAdjustHeight(isNeedAdjust);
        // While the ongoing bit is unset, the plain summary is restored before the pending
        // adjustOnGoingMargins swaps it for the share summary.
        if (isNeedAdjust) {
            onGoingView.findViewById(R.id.navi_content_summary).setVisibility(VISIBLE);
            onGoingView.findViewById(R.id.navi_content_summary_share).setVisibility(GONE);
        }
        startUseLayout.setVisibility(GONE);
        abandonLayout.setVisibility(GONE);
        appItemLayout.setVisibility(GONE);
        onGoingView.setVisibility(VISIBLE);
        familiarView.setVisibility(GONE);
        mCardTitleView.setTitleViewPicVisibility(VISIBLE);
        mCardTitleView.setTitleViewTextVisibility(VISIBLE);
        collapsedView.setVisibility(GONE);
        updateOnGoingPadding();
    }

    private void showFamiliarLayout() {
        DraleRiaLog.info(TAG, "showFamiliarLayout");
        navigationContentView.setFixedAspectRatioFloats(null);
        layoutState = STATE_FAMILIAR_LAYOUT;
        final boolean isNeedAdjust = (layoutFlags & MASK_ADJUST_FAMILIAR_MARGINS) == 0;
        navigationContentView.setIsNeedAdjustHeight(isNeedAdjust);
        // Same summary swap as the ongoing panel, tied to the familiar bit and
        // adjustFamiliarMargins.
        if (isNeedAdjust) {
            familiarView.findViewById(R.id.navi_content_summary).setVisibility(VISIBLE);
            familiarView.findViewById(R.id.navi_content_summary_share).setVisibility(GONE);
        }
        startUseLayout.setVisibility(GONE);
        abandonLayout.setVisibility(GONE);
        appItemLayout.setVisibility(GONE);
        onGoingView.setVisibility(GONE);
        familiarView.setVisibility(VISIBLE);
        mCardTitleView.setTitleViewPicVisibility(VISIBLE);
        mCardTitleView.setTitleViewTextVisibility(VISIBLE);
        collapsedView.setVisibility(GONE);
    }

    private void showAbandonLayout() {
        DraleRiaLog.info(TAG, "showAbandonLayout");
        navigationContentView.setFixedAspectRatioFloats(null);
        layoutState = STATE_ABANDON_LAYOUT;
        // No adjustment is requested for this state; the card is also collapsed and the title data
        // cleared.
        navigationContentView.setIsNeedAdjustHeight(false);
        mCardTitleView.setTitleViewPicVisibility(GONE);
        mCardTitleView.clearCurrentData();
        appItemLayout.setVisibility(GONE);
        startUseLayout.setVisibility(GONE);
        onGoingView.setVisibility(GONE);
        familiarView.setVisibility(GONE);
        abandonLayout.setVisibility(VISIBLE);
        isExpanded = false;
        collapsedView.setVisibility(GONE);
    }

    private class ScreenStateHandler implements PhoneScreenMonitor.ScreenStateListener {
        /**
         * Routes PhoneScreenMonitor events to the screen-off countdown and its cancel.
         */
        @Override
        public void onScreenOff() {
            onScreenOffInternal();
        }

        @Override
        public void onUserPresent() {
            onUserPresentInternal();
        }
    }

    private class CardLifecycleObserver implements LifecycleEventObserver {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            // Only ON_RESUME and ON_DESTROY change anything; other events are ignored.
            if (event == null) {
                return;
            }
            switch (event) {
                case ON_RESUME:
                    onResumeInternal();
                    break;
                case ON_DESTROY:
                    onDestroyInternal();
                    break;
                default:
                    break;
            }
        }
    }

    private class DrasaFenHandler implements DrasaFenListener {
        @Override
        public boolean isNeedCardData() {
            return true;
        }

        @Override
        public void onRemoveCard(int cardId, String pkgName) {
            removeCardById(cardId, pkgName);
        }

        @Override
        public void appUninstall(String pkgName) {
            if (TextUtils.isEmpty(pkgName)) {
                DraleRiaLog.warn(TAG, "appUninstall packageName is null");
                return;
            }
            // Cruise names are refreshed before handleAppUninstall rebuilds the card.
            cruiseManager.refreshAppName(pkgName, true);

            handleAppUninstall(pkgName);
        }

        @Override
        public void appInstall(String pkgName) {
            DraleRiaLog.info(TAG, "appInstall packageName:" + pkgName);
            if (TextUtils.isEmpty(pkgName)) {
                DraleRiaLog.warn(TAG, "appInstall packageName is null");
                return;
            }
            // An install can make a first-enter choice or a title app valid again, so the card is
            // rebuilt and the drop-down refreshed.
            cruiseManager.refreshAppName(pkgName, false);
            setupCardViews();
            mCardTitleView.refreshDropDownData();
        }

        @Override
        public void appDisconnect(String pkgName, int[] cardIds) {
            if (TextUtils.isEmpty(pkgName)) {
                DraleRiaLog.warn(TAG, "appDisconnect packageName is null");
                return;
            }
            // A disconnecting app loses its ongoing and familiar cards if it owns them. The panel
            // falls back only outside the car modes, when the picker is not showing and the app is
            // the default.
            String onGoingPkgName = onGoingView.getOnGoingPkgName();
            DraleRiaLog.info(TAG, "appDisconnect packageName:" + pkgName + ",OnGoing mPkgName:" + onGoingPkgName);
            if (pkgName.equals(onGoingPkgName)) {
                onGoingView.setCardInfo(-1, null);
            }

            String familiarPkgName = familiarView.getFamiliarPkgName();
            DraleRiaLog.info(TAG, "appDisconnect packageName:" + pkgName + ", Familiar mPkgName:" + familiarPkgName);
            if (pkgName.equals(familiarPkgName)) {
                familiarManager.sendCloseRequest(pkgName);
                familiarView.setFamiliarCard(-1, null);
            }

            final ModeName currentMode = ModeSwitchContext.getInstance().getCurrentModeName();
            if (currentMode != ModeName.CAR_ALONE && currentMode != ModeName.CAR_WITH_PHONE
                    && appItemLayout.getVisibility() != VISIBLE) {
                if (pkgName.equals(NavigationUtils.getDefaultNavigationPackage())) {
                    clearOnGoingAndExit();
                }
            }
        }

        @Override
        public void appChanged(String pkgName) {
            DraleRiaLog.info(TAG, "pkgName changed=" + pkgName);
            // For the default app with cruise support, stale cruise data is cleared and marked
            // closed before the card is rebuilt.
            cruiseManager.refreshAppName(pkgName, false);
            if (NavigationUtils.getDefaultNavigationPackage().equals(pkgName)
                    && CruiseUtils.hasCruiseCapability(pkgName, false)) {
                cruiseView.clearBundle();
                cruiseManager.markCruiseClosed(pkgName);
            }
            setupCardViews();
            mCardTitleView.refreshDropDownData();
        }

        @Override
        public void onCreateCard(int cardId, String pkgName, AbstractDrasaFenDataClient drasaFenDataClient) {
            // Only ongoing-navi cards from valid navigation packages reach createCardByBundle;
            // other card types are ignored here.
            if (drasaFenDataClient == null || !NavigationUtils.isValidNavigationType(pkgName)) {
                return;
            }
            Bundle cardData = drasaFenDataClient.getCardData();
            final int cardType = BundleUtils2.getInt(cardData, "cardType", -1);
            if (cardType == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue()) {
                createCardByBundle(cardId, pkgName, cardData);
            }
        }

        @Override
        public void onUpdateCard(int cardId, AbstractDrasaFenDataClient drasaFenDataClient) {
            if (drasaFenDataClient == null) {
                return;
            }
            Bundle bundle = drasaFenDataClient.getCardData();
            // The layout bundle sits under cardLayout, the same key that rebuildNavCard reads.
            Bundle cardData = BundleUtils2.getBundle(bundle, "cardLayout");
            updateCardByBundle(cardId, cardData);
        }

        private void handleAppUninstall(String packageName) {
            // When the title app is removed, the card goes back to first-enter mode: the flag is
            // set, the menu picture hidden, the card folded and the default cleared. Because the
            // default is already empty, clearOnGoingAndExit opens no cruise here. The ongoing card
            // is dropped only if it belongs to both the removed app and the title app, and
            // setupCardViews then rebuilds from the new settings.
            cruiseManager.markCruiseClosed(packageName);
            String titlePackageName = mCardContentView.getTitlePackageName();
            DraleRiaLog.info(TAG, "appUninstall packageName:" + packageName + ",cardTitleName:" + titlePackageName);
            if (packageName.equals(titlePackageName)) {
                DraleRiaSettings.getInstance().putBoolean("is_first_enter_draleria", true);
                mCardTitleView.findViewById(R.id.card_title_menu_pic).setVisibility(GONE);
                mCardContentView.onClickFoldIcon(true);
                cruiseView.clearBundle();
                NavigationUtils.setDefaultNavigationPackage("");
            }
            final String onGoingPkgName = onGoingView.getOnGoingPkgName();
            if (!TextUtils.isEmpty(onGoingPkgName)
                    && onGoingPkgName.equals(packageName)
                    && onGoingPkgName.equals(titlePackageName)) {
                clearOnGoingAndExit();
            }

            setupCardViews();
            mCardTitleView.refreshDropDownData();
        }
    }
}
