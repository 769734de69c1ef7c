/*
 * Drives the car dock bar's buttons. It binds the home, navigation, music, phone and voice buttons
 * and their larger hot areas, sends every click to CarDockBarManager, and repaints icons when the
 * manager calls back through CarDockBarCallback. The current dock state in mDockState decides
 * which icon updates are skipped and how the home icon looks, so updateDockState stores it before
 * refreshing. Subclasses supply the theme, orientation and screen edge. They must call initViews
 * after inflating their layout, because attaching to the window registers the callback and at once
 * refreshes icons through the bound views.
 */
package com.huawei.draleria.systemui.dock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.draleria.R;
import com.huawei.hicar.systemui.dock.CarDockBarManager;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconHelper;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.recentapps.RecentAppsCardMgr;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;

import app.adapter.AppListWindow;

import app.status.ThirdPartyAppStatusManager;

import app.util3.DraleRiaLog;

import app.thread.TaskExecutor;

import app.display6.CarDisplayUtils;

import car.input.ViewInfo2;

import java.util.List;
import java.util.Optional;

/**
 * Abstract bottom navigation bar view.
 *
 */
public abstract class AbsCarNavigationBarView extends LinearLayout implements View.OnClickListener, CarDockBarCallback {
    private static final String TAG = "AbsCarNavigationBarView ";
    private static final String FOCUS_TAG = ":Focus CarNaviView ";

    /**
     * Last state received from the manager. It starts at CAR_HOME and is read by updateDockAppIcon
     * and updateHomeIcon.
     */
    protected DockState mDockState = DockState.CAR_HOME;

    protected HwImageButton mHomeView;

    protected HwImageButton mNavView;

    protected HwImageButton mMusicView;

    protected HwImageButton mPhoneView;

    protected VoiceAnimatorIdleLiteView mVoiceView;

    protected ImageView mMusicArrowView;

    protected ImageView mNaviArrowView;

    protected RelativeLayout mHomeHotArea;

    protected RelativeLayout mMusicHotArea;

    protected RelativeLayout mNavHotArea;

    protected RelativeLayout mPhoneHotArea;

    protected RelativeLayout mVoiceHotArea;

    /**
     * Marks a theme change whose focus frames are reapplied, and the flag cleared, the next time
     * the window gains focus.
     */
    protected volatile boolean mIsThemeChanged = false;

    /**
     * Focused child saved when the window lost focus and handed to CarKnobUtils so focus can be
     * restored; it is cleared once restoring succeeds.
     */
    private View mLastFocusedView;

    /**
     * Foreground of the saved view, captured at the same moment so it travels with it.
     */
    private Drawable mLastFocusedViewForeground = null;

    /**
     * Only a value of 0 here, together with mIsOnlyParkAllow, gives a phone-slot entertainment app
     * the restricted icon.
     */
    private int mCarDrivingStatus = -1;

    private boolean mIsOnlyParkAllow = false;

    public AbsCarNavigationBarView(Context context) {
        super(context);
    }

    public AbsCarNavigationBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * get right position on screen
     *
     * @return right position
     */
    public abstract int getRightOnScreen();

    /**
     * is dark theme
     *
     * @return is dark theme or not
     */
    protected abstract boolean isDarkTheme();

    /**
     * is layout land
     *
     * @return is land layout or not
     */
    public abstract boolean isLayoutLand();

    /**
     * get default app icon
     *
     * @param dockItemType dock item type
     * @return default icon optional value
     */
    private Optional<Drawable> getDefaultDrawable(DockState dockItemType) {
        // Dark mode is read from DockBackgroundController, not from isDarkTheme(), so default
        // icons follow the dock background even in subclasses that fix the theme.
        boolean isDarkTheme = DockBackgroundController.getInstance().isDarkMode();
        int drawableId = 0;
        switch (dockItemType) {
            case CAR_PHONE:
                drawableId = isDarkTheme ? R.drawable.ic_dock_default_dark_phone : R.drawable.ic_dock_default_phone;
                break;
            case CAR_MUSIC:
                drawableId = isDarkTheme ? R.drawable.ic_dock_default_dark_music : R.drawable.ic_dock_default_musice;
                break;
            case CAR_NAV:
                drawableId = isDarkTheme ? R.drawable.ic_dock_default_dark_nav : R.drawable.ic_dock_default_nav;
                break;
            // Any other state leaves drawableId at 0, meaning there is no default icon.
            default:
                break;
        }
        // For example, CAR_MUSIC in dark mode yields ic_dock_default_dark_music. An id of 0
        // returns empty, so the caller clears the image.
        return drawableId != 0 ? CommonUtil.getOptimizedDrawable(getContext().getDrawable(drawableId)) : Optional.empty();
    }

    /**
     * Maps a numeric state to the button to animate: 2 is navigation, 4 is music and 5 is phone.
     * Any other value, including home and voice, gives empty.
     */
    public Optional<View> getAnimView(int state) {
        switch (state) {
            case 2:
                return Optional.of(mNavView);
            case 4:
                return Optional.of(mMusicView);
            case 5:
                return Optional.of(mPhoneView);
            default:
                return Optional.empty();
        }
    }

    /**
     * Must run after the layout is inflated; otherwise the lookups return null and the listener
     * calls below throw.
     */
    protected void initViews() {
        mHomeView = findViewById(R.id.dock_item_home);
        mNavView = findViewById(R.id.dock_item_navigation);
        mMusicView = findViewById(R.id.dock_item_music);
        mPhoneView = findViewById(R.id.dock_item_tel);
        mVoiceView = findViewById(R.id.dock_item_voice);
        mNaviArrowView = findViewById(R.id.dock_navi_arrow_view);
        mMusicArrowView = findViewById(R.id.dock_music_arrow_view);
        mHomeHotArea = findViewById(R.id.dock_item_home1);
        mNavHotArea = findViewById(R.id.dock_item_navigation1);
        mMusicHotArea = findViewById(R.id.dock_item_music1);
        mPhoneHotArea = findViewById(R.id.dock_item_tel1);
        mVoiceHotArea = findViewById(R.id.dock_item_voice_only);
        // Init dockState
        mDockState = DockState.CAR_HOME;
        mHomeView.setOnClickListener(this);
        mMusicView.setOnClickListener(this);
        mPhoneView.setOnClickListener(this);
        mNavView.setOnClickListener(this);
        mVoiceView.setOnClickListener(this);
        // One light spring instance is shared as the touch listener of all five buttons.
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        mHomeView.setOnTouchListener(springMotion);
        mMusicView.setOnTouchListener(springMotion);
        mPhoneView.setOnTouchListener(springMotion);
        mNavView.setOnTouchListener(springMotion);
        mVoiceView.setOnTouchListener(springMotion);
        // Hot areas go to the same onClick, so the manager may receive either a button or the hot
        // area around it.
        mHomeHotArea.setOnClickListener(this);
        mNavHotArea.setOnClickListener(this);
        mMusicHotArea.setOnClickListener(this);
        mPhoneHotArea.setOnClickListener(this);
        mVoiceHotArea.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with removal on detach, so a detached bar gets no callbacks.
        // The current state is then pulled at once instead of waiting for the next change.
        CarDockBarManager.getInstance().addCallback(this);
        updateDockState(DockStateManager.getInstance().getCurrentDockState());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CarDockBarManager.getInstance().removeCallback(this);
    }

    @Override
    public void onDisplayResume() {
        DraleRiaLog.info(TAG, "onDisplayResume");
        if (mHomeView != null) {
            // postInvalidate lets this callback arrive off the main thread and simply asks the
            // home button to redraw.
            mHomeView.postInvalidate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Apply a pending theme change once the window regains focus
        if (hasWindowFocus && mIsThemeChanged) {
            setFocusLayout();
            mIsThemeChanged = false;
        }

        // The focused view and its foreground are remembered only when the window loses focus
        // while a child of this bar holds focus. Gaining focus keeps the earlier saved values.
        if (!hasWindowFocus && hasFocus()) {
            View focusView = findFocus();
            mLastFocusedView = focusView;
            mLastFocusedViewForeground = focusView == null ? null : focusView.getForeground();
        }

        // This is built on both focus gain and loss, so CarKnobUtils decides whether to save or
        // restore knob focus.
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, this, mLastFocusedView, mLastFocusedViewForeground);
        if (CarKnobUtils.onWindowFocusChanged(getContext(), FOCUS_TAG, viewInfo)) {
            // If onWindowFocusChanged returns true, the focus has been restored, so clear mLastFocusedView
            // to prepare for the next focus saving.
            mLastFocusedView = null;
        }
    }

    /**
     * Reset size.
     *
     * @param button image button
     * @param size icon size
     */
    protected void resetIconSize(HwImageButton button, int size) {
        // Width and height both become the icon size plus the total focus frame width. For
        // example, size 48 with a total frame width of 8 gives a 56 by 56 button.
        ViewGroup.LayoutParams layoutParam = button.getLayoutParams();
        layoutParam.height = size + getResources().getDimensionPixelSize(R.dimen.icon_focus_frame_total_width);
        layoutParam.width = size + getResources().getDimensionPixelSize(R.dimen.icon_focus_frame_total_width);
        button.setLayoutParams(layoutParam);
    }

    protected void setButtonFocusState(View view) {
        // Padding of one band width on every side keeps the icon inside the focus frame drawn as
        // the foreground.
        int padding = getResources().getDimensionPixelSize(R.dimen.icon_focus_frame_band_width);
        view.setPadding(padding, padding, padding, padding);

        Context droiContext = CarDisplayUtils.getContextForUiMode(isDarkTheme()).orElse(null);
        // Without a context for the requested UI mode, the padding stays but no focus foreground
        // is set.
        if (droiContext == null) {
            return;
        }
        Drawable foreground = droiContext.getDrawable(R.drawable.dock_icon_focus);
        view.setForeground(foreground);
    }

    /**
     * Applies the focus frame to the four app buttons; the voice view is not included.
     */
    protected void setFocusLayout() {
        setButtonFocusState(mHomeView);
        setButtonFocusState(mNavView);
        setButtonFocusState(mMusicView);
        setButtonFocusState(mPhoneView);
    }

    /**
     * Set arrow.
     *
     * @param dockState dock state
     */
    protected void setShowArrow(DockState dockState) {
        Optional<Context> contextOptional = CarDisplayUtils.getContextForUiMode(isDarkTheme());
        // Returning here happens before the arrows are hidden, so both arrows keep their previous
        // visibility.
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "car context is null.");
            return;
        }

        // get arrow layout drawable
        Drawable arrowDrawable = contextOptional.get().getDrawable(isLayoutLand()
                ? R.drawable.arrow_dock_land_layout : R.drawable.arrow_dock_port_layout);

        if (arrowDrawable != null) {
            mNaviArrowView.setImageDrawable(arrowDrawable);
            mMusicArrowView.setImageDrawable(arrowDrawable);
        }
        // Both arrows are hidden first, so afterwards at most the one for the current state can be
        // visible.
        mNaviArrowView.setVisibility(View.GONE);
        mMusicArrowView.setVisibility(View.GONE);
        if (dockState != DockState.CAR_NAV && dockState != DockState.CAR_MUSIC) {
            return;
        }
        // Uses the same codes as getAnimView, 2 for navigation and 4 for music, to ask
        // AppListWindow for candidate apps. The arrow shows only when there is more than one
        // candidate; for example, two map apps show the navigation arrow.
        int clickAppType = dockState == DockState.CAR_NAV ? 2 : 4;
        List<String> list = AppListWindow.getInstance().buildAppList(clickAppType);
        boolean isShowArrow = list.size() > 1;
        View arrowView = dockState == DockState.CAR_NAV ? mNaviArrowView : mMusicArrowView;
        arrowView.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);
    }

    /**
     * Helper to update app icon
     *
     * @param dockState dock state
     */
    protected void updateDockAppIcon(DockState dockState) {
        DraleRiaLog.info(TAG, "updateDockAppIcon " + dockState);
        AppInfo appInfo = null;
        ImageView imageView = null;
        if (dockState == DockState.CAR_NAV) {
            appInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
            // When the bar is already in navigation state and the real foreground package differs
            // from the default map app, the update is skipped and the current icon stays.
            if (mDockState == DockState.CAR_NAV && appInfo != null && !TextUtils.equals(
                    ThirdPartyAppStatusManager.getInstance().getRealPackage(),
                    CarDefaultAppManager.getInstance().getDefaultMapApp().getPackageName())) {
                return;
            }
            imageView = mNavView;
        } else if (dockState == DockState.CAR_MUSIC) {
            appInfo = CarDefaultAppManager.getInstance().getDefaultMediaApp();
            // In music state the update is skipped only when the default media app matches neither
            // the media manager's current package nor the real foreground package.
            if (mDockState == DockState.CAR_MUSIC && appInfo != null && !TextUtils.equals(
                    MediaActivityManager.getInstance().getCurrentPackage(), appInfo.getPackageName()) && !TextUtils.equals(
                    ThirdPartyAppStatusManager.getInstance().getRealPackage(), appInfo.getPackageName())) {
                return;
            }
            imageView = mMusicView;
        } else if (dockState == DockState.CAR_PHONE) {
            imageView = mPhoneView;
            // The phone slot shows the most recent top app, or the default phone icon when there
            // is none.
            appInfo = RecentAppsCardMgr.getInstance().getRecentTopAppInfo().orElse(null);
        } else {
            // Any other state, including CAR_HOME, is logged and leaves every icon unchanged.
            DraleRiaLog.error(TAG, "illegal dockState");
            return;
        }
        // Effectively final copies let the lambda capture the choices made above. The app lookups
        // run on the caller's thread; only the drawable is applied on the main thread.
        final AppInfo info = appInfo;
        final ImageView targetImageView = imageView;
        TaskExecutor.runOnMainThread(() -> {
            // A missing app falls back to the themed default icon for this slot.
            if (info == null) {
                targetImageView.setImageDrawable(getDefaultDrawable(dockState).orElse(null));
            } else {
                // The restricted icon is drawn only when park-only is on, the slot is phone, the
                // app is of entertainment type and the driving status is 0. Otherwise the app's
                // own icon is used.
                if (mIsOnlyParkAllow && dockState == DockState.CAR_PHONE && info.getType() == AppInfo.ENTERTAINMENT_TYPE
                        && mCarDrivingStatus == 0) {
                    DynamicIconHelper.applyRestrictedIcon(getContext(), targetImageView, info.getmIcon());
                } else {
                    targetImageView.setImageDrawable(info.getmIcon());
                }
            }
        });
    }

    /**
     * From CarDockBarCallback, this method updates the icon for the given dock state.
     *
     * @param dockState Dock state
     */
    @Override
    public void updateDockBarIcon(DockState dockState) {
        DraleRiaLog.info(TAG, "updateDockBarIcon dockState = " + dockState);
        // Home has its own icon logic. Every other state goes through updateDockAppIcon, which
        // rejects states it does not handle.
        if (dockState == DockState.CAR_HOME) {
            updateHomeIcon();
        } else {
            updateDockAppIcon(dockState);
        }
    }

    /**
     * From CarDockBarCallback, this method will update state.
     *
     * @param dockState new dock state
     */
    @Override
    public void updateDockState(DockState dockState) {
        // Stored first because updateDockAppIcon compares against mDockState to decide whether to
        // skip.
        mDockState = dockState;
        updateDockAppIcon(dockState);
    }

    /**
     * Helper to update home icon
     *
     */
    protected void updateHomeIcon() {
        boolean isPageLeft = LauncherPageManager.getInstance().getCurrentPage() == 0;
        // True when both or neither of "dock at home" and "on page 0" hold. For example,
        // navigation state on page 2 gives true and the no-card icon, while home state on page 1
        // gives false and the card icon.
        boolean isShowMessage = (mDockState == DockState.CAR_HOME && isPageLeft)
                || (mDockState != DockState.CAR_HOME && !isPageLeft);
        int drawableId = isShowMessage ? R.drawable.ic_dock_main_nocard : R.drawable.ic_dock_main_card;
        mHomeView.setImageDrawable(CommonUtil.getOptimizedDrawable(getContext()
                .getDrawable(drawableId)).orElse(null));
    }

    @Override
    public void onClick(View view) {
        // Every click, from a button or a hot area, goes to the manager with this bar as the
        // source.
        CarDockBarManager.getInstance().onDockClick(this, view);
    }

    @Override
    public void updateShowArrow(DockState dockState) {
        setShowArrow(dockState);
    }

}
