/*
 * A floating variant of the dock bar that always uses the dark theme and landscape arrows and
 * draws no focus frames. The constructor inflates the shared bottom-bar layout and binds views
 * through initViews. Only after that does it size the icons, voice ball and hot areas from the
 * float dock type, because sizing needs the bound views. Attaching refreshes every icon and
 * resumes the voice ball in the manager's current voice state; detaching pauses it. Voice state
 * changes become voice ball transitions applied on the main thread.
 */
package com.huawei.draleria.systemui.dock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.draleria.R;
import com.huawei.hicar.systemui.dock.CarDockBarManager;
import com.huawei.draleria.base.systemui.dock.DockState;

import app.util3.DraleRiaLog;

import app.thread.TaskExecutor;

/**
 * Car dock bar view.
 *
 */
public class CarFloatNavigationBarView extends AbsCarNavigationBarView {
    public CarFloatNavigationBarView(Context context) {
        super(context);
        LayoutInflater.from(context)
                .inflate(R.layout.draleria_base_bottom_bar, this);
        initViews();
        adjustLayoutSizes();
    }

    public void destroy() {
        DraleRiaLog.info("CarFloatNavigationBarView ", "destroy");
        // Clearing the flag drops any pending theme reapply.
        mIsThemeChanged = false;
    }

    @Override
    public int getRightOnScreen() {
        // The right edge is the float dock size plus the minimum dock margin.
        return DockSizeManager.getInstance().getFloatDockSize() + getResources().getDimensionPixelSize(R.dimen.float_dock_margin_min);
    }

    @Override
    protected boolean isDarkTheme() {
        // A fixed dark theme means focus and arrow drawables always come from the dark UI-mode
        // context.
        return true;
    }

    @Override
    public boolean isLayoutLand() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info("CarFloatNavigationBarView ", "onAttachedToWindow");
        refreshAllIcons();
        resumeQuameZo();
    }

    @Override
    protected void setFocusLayout() {
        // Focus frames are not used in the float dock
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info("CarFloatNavigationBarView ", "onDetachedFromWindow");
        pauseQuameZo();
    }

    private void refreshAllIcons() {
        // Refreshes all three app slots whatever the current state, though updateDockAppIcon may
        // still skip navigation or music.
        updateHomeIcon();
        updateDockAppIcon(DockState.CAR_NAV);
        updateDockAppIcon(DockState.CAR_MUSIC);
        updateDockAppIcon(DockState.CAR_PHONE);
        setShowArrow(mDockState);
    }

    private void resumeQuameZo() {
        mVoiceView.onResume();
        // Reports a fixed sound level, then either resets to the initial animation when idle or
        // replays the manager's current voice state.
        mVoiceView.reportSoundLevel(20);
        if (CarDockBarManager.getInstance().isVoiceStateIdle()) {
            mVoiceView.transferToInitial();
        } else {
            onAnimationArrived(CarDockBarManager.getInstance().getVoiceState());
        }
    }

    private void pauseQuameZo() {
        mVoiceView.onPause();
    }

    @Override
    public void onVoiceStateChange(int state) {
        onAnimationArrived(state);
    }

    private void applyVoiceState(int state) {
        // States 0 to 3 select initial, listening, thinking and TTS. Other values leave the
        // animation unchanged.
        switch (state) {
            case 0:
                mVoiceView.transferToInitial();
                break;
            case 1:
                mVoiceView.transferToListening();
                break;
            case 2:
                mVoiceView.transferToThinking();
                break;
            case 3:
                mVoiceView.transferToTts();
                break;
            default:
                break;
        }
    }

    private void onAnimationArrived(int state) {
        DraleRiaLog.info("CarFloatNavigationBarView ", "onNewAnimationArrived state = " + state);
        if (mVoiceView == null) {
            DraleRiaLog.warn("CarFloatNavigationBarView ", "voice ball invisible");
            return;
        }
        // Posted to the main thread, so the view is only changed there whatever thread reports the
        // state.
        TaskExecutor.runOnMainThread(() -> applyVoiceState(state));
    }

    private void adjustLayoutSizes() {
        int compactIconSize;
        int compactIconHotArea;
        int floatDockSize = DockSizeManager.getInstance().getFloatDockType();
        // Type 1 selects small sizes, type 3 large, and any other type normal.
        if (floatDockSize == 1) {
            compactIconSize = getResources().getDimensionPixelSize(R.dimen.float_dock_small_icon_height);
            compactIconHotArea = getResources().getDimensionPixelSize(R.dimen.float_dock_small_icon_hot_area_size);
        } else if (floatDockSize == 3) {
            compactIconSize = getResources().getDimensionPixelSize(R.dimen.float_dock_large_icon_height);
            compactIconHotArea = getResources().getDimensionPixelSize(R.dimen.float_dock_large_icon_hot_area_size);
        } else {
            compactIconSize = getResources().getDimensionPixelSize(R.dimen.float_dock_normal_icon_height);
            compactIconHotArea = getResources().getDimensionPixelSize(R.dimen.float_dock_normal_icon_hot_area_size);
        }
        resetAllIconSizes(compactIconSize);
        ViewGroup.LayoutParams layoutParams = mVoiceView.getLayoutParams();
        // The voice ball is 1.2 times the icon size, truncated; for example, a 40 px icon gives 48
        // px.
        layoutParams.width = (int) (compactIconSize * 1.2);
        layoutParams.height = (int) (compactIconSize * 1.2);
        mVoiceView.setLayoutParams(layoutParams);
        // Half the hot area size becomes the top and bottom padding of each hot area, so 60 gives
        // 30 each. Left and right padding are kept.
        compactIconHotArea /= 2;
        setHotAreaPadding(mHomeHotArea, compactIconHotArea);
        setHotAreaPadding(mNavHotArea, compactIconHotArea);
        setHotAreaPadding(mMusicHotArea, compactIconHotArea);
        setHotAreaPadding(mPhoneHotArea, compactIconHotArea);
    }

    private void resetAllIconSizes(int compactIconSize) {
        resetIconSize(mHomeView, compactIconSize);
        resetIconSize(mNavView, compactIconSize);
        resetIconSize(mMusicView, compactIconSize);
        resetIconSize(mPhoneView, compactIconSize);
    }

    private void setHotAreaPadding(RelativeLayout hotArea, int padding) {
        hotArea.setPadding(hotArea.getPaddingLeft(), padding, hotArea.getPaddingRight(), padding);
    }
}
