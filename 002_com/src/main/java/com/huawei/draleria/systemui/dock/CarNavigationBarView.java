/*
 * Lays out and runs a car dock bar holding home, navigation, music, phone and voice buttons plus a
 * clock area. After inflation, onFinishInflate looks up the child views, then picks a landscape or
 * portrait sizing pass from the raw display size. Each pass works out an icon size and a
 * per-button container size, then hands them to layoutContainers, resizeIcons and
 * setContainerSize. Those methods write the sizes into the layout params of the shared container
 * fields. The barOffset field is set during the sizing pass and read later, so calculateBarOffset
 * must run before layoutContainers and setContainerSize. Attach and detach register and release
 * the background controller, the motion-blur binding and the global focus listener.
 */
package com.huawei.draleria.systemui.dock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.AppListWindow;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwimagebutton.widget.HwImageButton;

import java.util.Locale;
import java.util.Optional;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

public class CarNavigationBarView extends AbsCarNavigationBarView {
    private static final String TAG = "CarNavigationBarView ";
    /**
     * Pixels taken from the navigation container and given to the voice area; it is either 0 or
     * the dock_three_dpi dimension, set by calculateBarOffset.
     */
    private int barOffset;
    private LinearLayout clockArea;
    private RelativeLayout homeContainer;
    private RelativeLayout musicContainer;
    private RelativeLayout navContainer;
    private RelativeLayout phoneContainer;
    private TextView timeText;
    /**
     * Fires on any focus change in the view tree. If the dock still holds focus after its window
     * has lost it, the listener removes itself, drops focus and reports a window-focus loss.
     * Because it removes itself, it fires at most once per attach; onAttachedToWindow registers it
     * again.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            if (CarNavigationBarView.this.hasFocus() && !CarNavigationBarView.this.hasWindowFocus()) {
                DraleRiaLog.debug(CarNavigationBarView.TAG, "clear focus on dock");
                CarNavigationBarView.this.getViewTreeObserver().removeOnGlobalFocusChangeListener(CarNavigationBarView.this.focusChangeListener);
                CarNavigationBarView.this.clearFocus();
                CarNavigationBarView.this.onWindowFocusChanged(false);
            }
        }
    };
    private RelativeLayout voiceContainer;

    public CarNavigationBarView(Context context) {
        super(context);
    }

    public CarNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives a non-zero offset only when the total length reaches dock_portrait_full_size and the
     * spare space can absorb a full dock_three_dpi. For example, with three_dpi 4, extraSpace 3
     * gives 0 and extraSpace 46 gives 4. The landscape pass passes the raw height as totalWidth.
     */
    private void calculateBarOffset(int totalWidth, int extraSpace) {
        if (totalWidth < getResources().getDimensionPixelOffset(R.dimen.dock_portrait_full_size)) {
            this.barOffset = 0;
            return;
        }
        int navigationBarOffset = getResources().getDimensionPixelSize(R.dimen.dock_three_dpi);
        if (extraSpace < navigationBarOffset) {
            this.barOffset = 0;
        } else {
            this.barOffset = navigationBarOffset;
        }
    }

    /**
     * Shrinks the clock frame and its text on small screens. The smaller margin and text size
     * apply only when the screen is both small and landscape.
     */
    private void adjustClockView() {
        View timeFrame = findViewById(R.id.dock_status_area_clock);
        boolean isSmallDisplay = DockSizeManager.isSmallScreen();
        boolean isLandscape = CarDisplayUtils.isLandscape();
        ViewGroup.LayoutParams layoutParams = timeFrame.getLayoutParams();
        // The margin is set only when the params are LinearLayout params; the width and height
        // changes below apply to any params type.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            int marginStart = getResources().getDimensionPixelSize(R.dimen.time_frame_margin_start);
            if (isLandscape && isSmallDisplay) {
                marginStart = getResources().getDimensionPixelSize(R.dimen.time_frame_margin_start_small);
            }
            ((LinearLayout.LayoutParams) layoutParams).setMarginStart(marginStart);
        }
        if (isSmallDisplay) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dock_clock_area_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dock_clock_area_height);
            timeFrame.setLayoutParams(layoutParams);
        }
        TextView timeTextView = (TextView) findViewById(R.id.dateTimeView_time);
        int clockSize = getResources().getDimensionPixelSize(R.dimen.status_clock_text_px);
        if (isLandscape && isSmallDisplay) {
            clockSize = getResources().getDimensionPixelSize(R.dimen.status_clock_text_small_px);
        }
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) clockSize);
    }

    /**
     * The four app buttons get iconSize and the voice button gets 1.2 times that, cast down, so 80
     * becomes 96.
     */
    private void resizeIcons(int iconSize) {
        resetIconSize(this.mHomeView, iconSize);
        resetIconSize(this.mNavView, iconSize);
        resetIconSize(this.mMusicView, iconSize);
        resetIconSize(this.mPhoneView, iconSize);
        ViewGroup.LayoutParams params = this.mVoiceView.getLayoutParams();
        params.height = (int) (((double) iconSize) * 1.2d);
        params.width = (int) (((double) iconSize) * 1.2d);
        this.mVoiceView.setLayoutParams(params);
    }

    /**
     * extraSpace is spaceLeft capped at dock_icon_padding and floored at 0. Home and navigation
     * each take that extra length on top of containerSize. Navigation then gives back barOffset,
     * which setContainerSize adds to the voice area, so the total length stays the same.
     */
    private void layoutContainers(boolean isHorizontal, int containerSize, int spaceLeft, int iconSize) {
        int extraSpace = Math.min(spaceLeft, getResources().getDimensionPixelSize(R.dimen.dock_icon_padding));
        if (spaceLeft < 0) {
            extraSpace = 0;
        }
        setLayoutSize(this.homeContainer, isHorizontal, containerSize + extraSpace);
        setLayoutSize(this.musicContainer, isHorizontal, containerSize);
        setLayoutSize(this.phoneContainer, isHorizontal, containerSize);
        setLayoutSize(this.navContainer, isHorizontal, (containerSize + extraSpace) - this.barOffset);
        // With extra space, home and phone are re-centred on only one axis and pushed along the
        // other by a margin. For example, containerSize 100, iconSize 80 and three_dpi 4 give
        // centerOffset (100-80-4)/2 = 8. When isHorizontal is true, home gets a top margin of
        // extraSpace+8 and phone gets 8.
        if (extraSpace != 0) {
            int centerOffset = (containerSize - iconSize - getResources().getDimensionPixelSize(R.dimen.dock_three_dpi)) / 2;
            Optional<RelativeLayout.LayoutParams> homeLayout = alignButton(this.mHomeView, isHorizontal);
            Optional<RelativeLayout.LayoutParams> phoneLayout = alignButton(this.mPhoneView, isHorizontal);
            // If either button's params are not RelativeLayout params, neither margin is applied.
            if (homeLayout.isPresent() && phoneLayout.isPresent()) {
                homeLayout.get().setMargins(isHorizontal ? 0 : centerOffset + extraSpace, isHorizontal ? extraSpace + centerOffset : 0, 0, 0);
                phoneLayout.get().setMargins(isHorizontal ? 0 : centerOffset, isHorizontal ? centerOffset : 0, 0, 0);
            }
        }
    }

    /**
     * Fits four icons, three gaps and two clock-sized end areas into the raw display height. Each
     * end area is maxContainerPadding, and setContainerSize later gives that same value to the
     * clock and voice areas.
     */
    private void layoutLandscape() {
        boolean isSmallDisplay = DockSizeManager.isSmallScreen();
        int iconSize = getResources().getDimensionPixelSize(isSmallDisplay ? R.dimen.dock_icon_size_small : R.dimen.dock_icon_size);
        int iconGap = getResources().getDimensionPixelSize(R.dimen.dock_landscape_normal_internal_gap);
        int containerPadding = getResources().getDimensionPixelSize(R.dimen.dock_land_clock_area_side_margin);
        int minIconGap = getResources().getDimensionPixelSize(R.dimen.dock_icon_min_gap_size);
        int minContainerPadding = getResources().getDimensionPixelSize(R.dimen.dock_landscape_side_padding);
        int maxContainerPadding = getResources().getDimensionPixelSize(isSmallDisplay ? R.dimen.dock_landscape_side_padding_small : R.dimen.dock_land_clock_height);
        int rawHeight = CarDisplayUtils.getRawHeight();
        int totalClockHeight = maxContainerPadding * 2;
        int totalIconSize = iconSize * 4;
        int fixedSize = totalClockHeight + totalIconSize;
        int totalContainerPadding = containerPadding * 2;
        int totalGap = iconGap * 3;
        // Example with icon 100, gap 40, containerPadding 50, end areas 150 each (300 total) and
        // min gap 20. The layout needs 300+400+100+120 = 920. At height 820, remainingSpace is 520
        // and the gap becomes (520-400-100)/3 = 6. That is below 20, so the icon becomes
        // (520-100-60)/4 = 90 and the gap is set to 20.
        if (rawHeight < fixedSize + totalContainerPadding + totalGap) {
            // Not enough room: shrink the gaps first, then the icons
            int remainingSpace = rawHeight - totalClockHeight;
            iconGap = (remainingSpace - totalIconSize - totalContainerPadding) / 3;
            if (iconGap < minIconGap) {
                iconSize = (remainingSpace - totalContainerPadding - minIconGap * 3) / 4;
                iconGap = minIconGap;
            }
        } else if (rawHeight > fixedSize + minContainerPadding * 2 + totalGap) {
            // Spare room: widen the gaps up to their maximum
            iconGap += ((rawHeight - totalClockHeight - totalIconSize - totalGap) / 2 - minContainerPadding) / 5;
            int maxIconGap = getResources().getDimensionPixelSize(R.dimen.dock_icon_max_gap_size);
            if (iconGap > maxIconGap) {
                iconGap = maxIconGap;
            }
        }
        // Each container holds one icon plus one gap. spaceLeft is half of whatever the four
        // containers leave, e.g. (1000-300-4*152)/2 = 46. spaceLeft can be negative after
        // shrinking, and layoutContainers then treats it as 0.
        int containerSize = iconGap + iconSize;
        int spaceLeft = (rawHeight - totalClockHeight - containerSize * 4) / 2;
        calculateBarOffset(rawHeight, spaceLeft);
        layoutContainers(true, containerSize, spaceLeft, iconSize);
        resizeIcons(iconSize);
        setContainerSize(true, maxContainerPadding);
    }

    /**
     * Icon size is fixed here; only the container spacing grows, on displays at least
     * dock_land_width wide. spaceLeft is the width left after both dock_height_min_gap ends, four
     * containers and both side paddings, halved. Sizes are written to widths because isHorizontal
     * is false.
     */
    private void layoutPortrait() {
        setPadding(getResources().getDimensionPixelSize(R.dimen.dock_height_padding), 0, getResources().getDimensionPixelSize(R.dimen.dock_height_padding), 0);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.dock_icon_size);
        int containerSize = getResources().getDimensionPixelSize(R.dimen.dock_icon_padding_min);
        if (CarDisplayUtils.getRawWidth() >= getResources().getDimensionPixelSize(R.dimen.dock_land_width)) {
            containerSize = getResources().getDimensionPixelSize(R.dimen.dock_icon_padding_large);
        }
        int remainingSpace = (CarDisplayUtils.getRawWidth() - (getResources().getDimensionPixelOffset(R.dimen.dock_height_min_gap) * 2)) - ((iconSize + containerSize) * 4);
        layoutContainers(false, iconSize + containerSize, (remainingSpace - (getResources().getDimensionPixelSize(R.dimen.dock_height_padding) * 2)) / 2, iconSize);
        resizeIcons(iconSize);
        setContainerSize(false, getResources().getDimensionPixelOffset(R.dimen.dock_height_min_gap));
    }

    /**
     * Sizes the clock and voice end areas along the dock axis. Only the horizontal case adds
     * barOffset to the voice area and pads the voice hot area's bottom by the same amount, so the
     * taken-away pixels stay touchable.
     */
    private void setContainerSize(boolean isHorizontal, int offset) {
        ViewGroup.LayoutParams clockParams = this.clockArea.getLayoutParams();
        ViewGroup.LayoutParams voiceParams = this.voiceContainer.getLayoutParams();
        if (isHorizontal) {
            clockParams.height = offset;
            voiceParams.height = offset + this.barOffset;
            this.mVoiceHotArea.setPadding(0, 0, 0, this.barOffset);
        } else {
            clockParams.width = offset;
            voiceParams.width = offset;
        }
        this.clockArea.setLayoutParams(clockParams);
        this.voiceContainer.setLayoutParams(voiceParams);
    }

    /**
     * Writes only the height or only the width, so the other dimension keeps its inflated value.
     */
    private void setLayoutSize(RelativeLayout relativeLayout, boolean isHorizontal, int size) {
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        if (isHorizontal) {
            layoutParams.height = size;
        } else {
            layoutParams.width = size;
        }
        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Mirrors the clock area for right-to-left locales; 1 and 0 match the platform's RTL and LTR
     * layout direction values. The null check covers calls made before initViews has run.
     */
    private void updateClockLayoutDirection() {
        LinearLayout linearLayout = this.clockArea;
        if (linearLayout != null) {
            linearLayout.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1 ? 1 : 0);
        }
    }

    @Override
    public void onVoiceStateChange(int state) {
    }

    @Override
    public int getRightOnScreen() {
        return DockSizeManager.getInstance().getDockSize();
    }

    @Override
    protected boolean isDarkTheme() {
        return DockBackgroundController.getInstance().isDarkMode();
    }

    @Override
    public boolean isLayoutLand() {
        return CarDisplayUtils.isLandscape();
    }

    /**
     * Only clickability changes, so the views stay visible and focusable. Null views are skipped.
     */
    public void disableClicks() {
        disableView(this.mHomeView);
        disableView(this.mMusicView);
        disableView(this.mPhoneView);
        disableView(this.mNavView);
        disableView(this.mVoiceView);
        disableView(this.mHomeHotArea);
        disableView(this.mMusicHotArea);
        disableView(this.mPhoneHotArea);
        disableView(this.mNavHotArea);
        disableView(this.mVoiceHotArea);
    }

    public void enableClicks() {
        enableView(this.mHomeView);
        enableView(this.mMusicView);
        enableView(this.mPhoneView);
        enableView(this.mNavView);
        enableView(this.mVoiceView);
        enableView(this.mHomeHotArea);
        enableView(this.mMusicHotArea);
        enableView(this.mPhoneHotArea);
        enableView(this.mNavHotArea);
        enableView(this.mVoiceHotArea);
    }

    /**
     * Caches the clock and container views that every layout method reads. This must run before
     * layoutLandscape or layoutPortrait.
     */
    @Override
    protected void initViews() {
        super.initViews();
        this.timeText = (TextView) findViewById(R.id.dateTimeView_time);
        this.clockArea = (LinearLayout) findViewById(R.id.dock_status_area_clock);
        this.homeContainer = (RelativeLayout) findViewById(R.id.dock_home_container);
        this.musicContainer = (RelativeLayout) findViewById(R.id.dock_music_container);
        this.phoneContainer = (RelativeLayout) findViewById(R.id.dock_phone_container);
        this.navContainer = (RelativeLayout) findViewById(R.id.dock_nav_container);
        this.voiceContainer = (RelativeLayout) findViewById(R.id.dock_voice_container);
        adjustClockView();
        updateClockLayoutDirection();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.debug(TAG, "onAttachedToWindow");
        // The background controller is bound on attach and released on detach, so its lifetime
        // matches the window attachment.
        DockBackgroundController.getInstance().bindNavigationBar(this);
        getViewTreeObserver().addOnGlobalFocusChangeListener(this.focusChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.debug(TAG, "onDetachedFromWindow");
        CardMotionBlurManager.getInstance().unbindView(this, BlurConstant$ClientType.DOCK.toString());
        DockBackgroundController.getInstance().release();
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this.focusChangeListener);
        // Clears any focus refresh that refreshDockIcons deferred while the window lacked focus.
        this.mIsThemeChanged = false;
    }

    /**
     * Order matters here. initViews fills the container fields, the orientation pass sizes them,
     * and then focus state, icons and the blur binding are applied to the final layout.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        if (CarKnobUtils.isKnobSupported() && !CarDisplayUtils.isLandscape()) {
            setPadding(0, 0, 2, 0);
        }
        if (CarDisplayUtils.isLandscape()) {
            layoutLandscape();
        } else {
            layoutPortrait();
        }
        setFocusLayout();
        updateHomeIcon();
        updateDockAppIcon(DockState.CAR_NAV);
        updateDockAppIcon(DockState.CAR_MUSIC);
        updateDockAppIcon(DockState.CAR_PHONE);
        CardMotionBlurManager.getInstance().bindView(this, BlurConstant$ClientType.DOCK.toString());
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.debug(TAG, "onLocalChanged");
        updateClockLayoutDirection();
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.debug(TAG, "onPhoneThemeChanged");
        TextView textView = this.timeText;
        if (textView != null) {
            textView.invalidate();
        }
    }

    /**
     * Refreshes the navigation, music and phone icons only when no default app of that kind is
     * set. It then closes the app list window and redraws the arrow for the current dock state.
     * The focus layout is rebuilt now if the window has focus; otherwise mIsThemeChanged records
     * that a refresh is pending.
     */
    public void refreshDockIcons() {
        if (CarDefaultAppManager.getInstance().getDefaultMapApp() == null) {
            updateDockAppIcon(DockState.CAR_NAV);
        }
        if (CarDefaultAppManager.getInstance().getDefaultMediaApp() == null) {
            updateDockAppIcon(DockState.CAR_MUSIC);
        }
        if (CarDefaultAppManager.getInstance().getDefaultContactApp() == null) {
            updateDockAppIcon(DockState.CAR_PHONE);
        }
        AppListWindow.getInstance().close();
        setShowArrow(this.mDockState);
        if (hasWindowFocus()) {
            setFocusLayout();
        } else {
            this.mIsThemeChanged = true;
        }
    }

    /**
     * The voice button's focus state is set here, before the base class handles the rest of the
     * focus layout.
     */
    @Override
    protected void setFocusLayout() {
        setButtonFocusState(this.mVoiceView);
        super.setFocusLayout();
    }

    /**
     * Swaps CENTER_IN_PARENT for centring on one axis only, so a margin can move the button along
     * the other axis. Returns empty, changing nothing, when the params are not RelativeLayout
     * params.
     */
    private Optional<RelativeLayout.LayoutParams> alignButton(HwImageButton hwImageButton, boolean isHorizontal) {
        ViewGroup.LayoutParams layoutParams = hwImageButton.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return Optional.empty();
        }
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) layoutParams;
        buttonParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        buttonParams.addRule(isHorizontal ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.CENTER_VERTICAL);
        return Optional.of(buttonParams);
    }

    private void disableView(View view) {
        if (view != null) {
            view.setClickable(false);
        }
    }

    private void enableView(View view) {
        if (view != null) {
            view.setClickable(true);
        }
    }
}
