/*
 * Shows the navigation hopping setting with a switch and an instruction video that can move
 * between a normal and a full-screen container. onCreate registers with PerceptionProxy for the
 * current device, picks a wide or normal layout from the screen aspect ratio, builds the switch
 * row and sets up knob focus, then listens to dock state. The switch drives PerceptionProxy only
 * on user presses, while callbacks from PerceptionProxy set the switch programmatically. The
 * activity finishes itself when another car activity is on top or the dock leaves the app-on-top
 * state, releasing the video at most once through an atomic flag.
 */
package com.huawei.draleria.settings.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.app.widget.CommonVideoView;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.uikit.car.hwswitch.widget.HwSwitch;

import ui.transition.CommonVideoTransition;

import huawei.android.widget.ScrollView;

import app.display6.CarDisplayUtils;
import app.ui.util.ViewHelper2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import proxy.PerceptionProxy;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

public class CarSettingNavigationHoppingActivity extends CarSettingBaseActivity
    implements NavigationHoppingListener, DockCallback {
    private static final String TAG = "CarSettingNavigationHoppingActivity ";

    /**
     * Aspect ratio bounds in hundredths: width divided by height must lie between 0.45 and 1.80
     * for the wide layout.
     */
    private static final int ORIENTATION_EXPAND_RATIO_MIN = 45;

    private static final int ORIENTATION_EXPAND_RATIO_MAX = 180;

    private static final float HUNDRED = 100.0f;

    private HwSwitch mHoppingSwitch;

    private LinearLayout mSettingsContainer;

    private View mHoppingItem;

    private ScrollView mScrollView;

    private CommonVideoView mCommonVideoView;

    private ViewGroup mTransitionViewGroup;

    private ViewGroup mVideoLayoutNormal;

    private FrameLayout mVideoLayoutFull;

    private boolean mIsWideStyle;

    /**
     * Set on the first release so that onStateChanged followed by onDestroy does not release the
     * player twice.
     */
    private AtomicBoolean mIsReleasedVideo = new AtomicBoolean(false);

    private final CommonVideoTransition mVideoTransition = new CommonVideoTransition();

    /**
     * Tracks which container holds the video; toggleVideoLayout flips it only after the move is
     * done.
     */
    private boolean mIsVideoOnFullScreen;

    /**
     * 寻航开关监听
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a pressed switch counts as a user action, so setChecked calls from initSwitch
            // and the hopping callbacks never open or close hopping again.
            if (buttonView == null || !buttonView.isPressed()) {
                DraleRiaLog.warn(TAG, "onCheckedChanged buttonView is null or buttonView is not pressed");
                return;
            }
            if (isChecked) {
                PerceptionProxy.getInstance().openNavigationHopping(CarSettingNavigationHoppingActivity.this);
            } else {
                PerceptionProxy.getInstance().closeNavigationHopping(CarSettingNavigationHoppingActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info(TAG, "onCreate");
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // Without a current device the activity returns before setting any content, so initUi and
        // the dock registration are skipped.
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null");
            return;
        }
        PerceptionProxy.getInstance().registerListener(this, deviceInfo.getHashedDeviceId());
        setContentView(getLayoutRes());
        initUi();
        DockStateManager.getInstance().registerDockCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info(TAG, "onDestroy");
        PerceptionProxy.getInstance().unregisterListener(this);
        // Undoes both registrations from onCreate and then releases the video.
        DockStateManager.unregisterDockCallback(this);
        releaseVideo();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        // Every non-down event is consumed here, so key ups never reach the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        int keyCode = event.getKeyCode();
        View focusedView = getCurrentFocus();
        switch (keyCode) {
            // Back first leaves full-screen video and only opens the settings home when the video
            // is in its normal container.
            case KeyEvent.KEYCODE_BACK:
                handleBackKey();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case 742:
            case 744:
                // Direction keys are consumed only when the play or pause button has focus, where
                // they become a progress click; otherwise normal focus movement applies.
                return handleDpadFocus(focusedView);
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                performFocusedClick(focusedView);
                return true;
            default:
                DraleRiaLog.warn(TAG, "other key event");
                return false;
        }
    }

    private boolean handleDpadFocus(View focusedView) {
        int buttonId = R.id.video_play_pause;
        if (focusedView != null && focusedView.getId() == buttonId) {
            mCommonVideoView.simulateProgressClick();
            return true;
        }
        return false;
    }

    private void performFocusedClick(View view) {
        if (view == null) {
            return;
        }
        // The back button is routed to the settings home directly instead of through its own click
        // handler.
        if (view == actionButton) {
            openSettingHome();
        } else {
            view.performClick();
        }
    }

    private void handleBackKey() {
        if (mIsVideoOnFullScreen) {
            toggleVideo();
        } else {
            openSettingHome();
        }
    }

    private void openSettingHome() {
        ComponentUtils2.startActivitySafely(this, new Intent(this, SettingHomeActivity.class));
    }

    private void toggleVideo() {
        // Rapid repeat presses are dropped so the layout is not toggled twice within one
        // transition.
        if (ViewHelper2.isFastClick(mCommonVideoView)) {
            return;
        }
        // The current flag is still the old state here; toggleVideoLayout flips it after moving
        // the view.
        mCommonVideoView.setFullScreen(!mIsVideoOnFullScreen);
        toggleVideoLayout();
    }

    private void toggleVideoLayout() {
        if (mCommonVideoView == null) {
            return;
        }
        // The three containers are looked up once and reused on later toggles.
        if (mTransitionViewGroup == null) {
            mTransitionViewGroup = findViewById(R.id.car_setting_video_layout);
        }
        if (mVideoLayoutNormal == null) {
            mVideoLayoutNormal = findViewById(R.id.car_setting_common_video_layout);
        }
        if (mVideoLayoutFull == null) {
            mVideoLayoutFull = findViewById(R.id.car_setting_common_video_layout_full_screen);
        }
        ViewParent parent = mCommonVideoView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup videoContainer = (ViewGroup) parent;
        // The transition is started before the view is removed and re-added so it captures the
        // layout before the change and animates to the new one.
        TransitionManager.beginDelayedTransition(mTransitionViewGroup, mVideoTransition);
        videoContainer.removeView(mCommonVideoView);
        ViewGroup.LayoutParams layoutParams = mCommonVideoView.getLayoutParams();
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        // In the normal layout the end margin is restored to sideMargin when leaving full screen
        // and cleared when entering it; the wide layout keeps its margin.
        if (!mIsWideStyle) {
            params.setMarginEnd(mIsVideoOnFullScreen ? sideMargin : 0);
        }
        params.gravity = mIsVideoOnFullScreen ? Gravity.NO_GRAVITY : Gravity.CENTER;
        mVideoLayoutNormal.setVisibility(mIsVideoOnFullScreen ? View.VISIBLE : View.GONE);
        // Entering full screen moves the video into the full-screen container, keeping its
        // existing layout params, and focuses it; leaving puts it back into the normal container
        // with the adjusted params.
        if (!mIsVideoOnFullScreen) {
            mVideoLayoutFull.addView(mCommonVideoView);
            ViewHelper2.requestFocusIfVisible(mCommonVideoView);
        } else {
            mVideoLayoutNormal.addView(mCommonVideoView, params);
        }
        mIsVideoOnFullScreen = !mIsVideoOnFullScreen;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
            return;
        }
        // Pressed is set around performClick so the switch listener accepts the click as a user
        // action.
        if (v == mHoppingItem && mHoppingSwitch != null) {
            mHoppingSwitch.setPressed(true);
            mHoppingSwitch.performClick();
            mHoppingSwitch.setPressed(false);
            return;
        }
        if (v.getId() == R.id.back_button) {
            openSettingHome();
        }
    }

    @Override
    public void onStateChanged(DockState mode) {
        if (mode == null) {
            DraleRiaLog.warn(TAG, "onStateChanged: dockState is null.");
            return;
        }
        Activity topActivity = TopActivityManager.getInstance().getTopCarActivity();
        // Finishes when a different car activity, compared by short class name, is on top or when
        // the dock is in any state other than app on top; a null top activity alone does not
        // finish it.
        if ((topActivity != null
            && !getComponentName().getShortClassName().equals(topActivity.getComponentName().getShortClassName()))
            || mode != DockState.CAR_APPONTOP) {
            releaseVideo();
            finish();
        }
    }

    /**
     * UI初始化
     */
    private void initUi() {
        initToolbar();
        initViews();
        setupFocusChain();
    }

    private void initToolbar() {
        initTopBar(true);
        titleView.setText(R.string.car_navigation_hopping_edge);
        contentLayout.setOnClickListener(this);
    }

    private void initViews() {
        mScrollView = findViewById(R.id.car_scroll_view);
        mScrollView.setPadding(sideMargin, 0, sideMargin, 0);
        mSettingsContainer = findViewById(R.id.car_setting_navigation_hopping_activity_settings_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The row is inflated without a parent and given a generated id so the focus chain below
        // can refer to it.
        mHoppingItem = inflater.inflate(R.layout.activity_car_setting_hopping_item, null, false);
        mHoppingItem.setId(View.generateViewId());
        mHoppingItem.setOnClickListener(this);
        ViewHelper2.applyFocusOutline(mHoppingItem,
            resources.getDimensionPixelSize(R.dimen.car_corner_radius_mediums));
        mSettingsContainer.addView(mHoppingItem);

        initSwitch();
    }

    private void initSwitch() {
        mHoppingSwitch = new HwSwitch(this);
        ViewGroup.MarginLayoutParams switchParams = ViewHelper2.setWrapContentParams(mHoppingSwitch.getLayoutParams());
        switchParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.car_setting_switch_margin_end), 0);
        mHoppingSwitch.setLayoutParams(switchParams);
        mHoppingSwitch.setTrackDrawable(getDrawable(R.drawable.hwswitch_track_t_md));
        // The switch starts from the stored agreement; this happens before the listener is
        // attached, and the listener also ignores unpressed changes.
        mHoppingSwitch.setChecked(PerceptionProxy.getInstance().isAgreeNavigationHopping(this));
        mHoppingSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        LinearLayout switchContainer = findViewById(R.id.custom_view);
        switchContainer.addView(mHoppingSwitch);
    }

    /**
     * The back button and the hopping row point at each other, and the row points right and down
     * at itself so the knob cannot move focus past it.
     */
    private void setupFocusChain() {
        actionButton.setNextFocusRightId(mHoppingItem.getId());
        actionButton.setNextFocusDownId(mHoppingItem.getId());
        mHoppingItem.setNextFocusLeftId(actionButton.getId());
        mHoppingItem.setNextFocusUpId(actionButton.getId());
        mHoppingItem.setNextFocusRightId(mHoppingItem.getId());
        mHoppingItem.setNextFocusDownId(mHoppingItem.getId());
        ViewHelper2.requestFocusIfVisible(mHoppingItem);
    }

    @Override
    public void onNavigationHoppingOn() {
        if (mHoppingSwitch != null) {
            mHoppingSwitch.setChecked(true);
        }
    }

    @Override
    public void onNavigationHoppingOff() {
        if (mHoppingSwitch != null) {
            mHoppingSwitch.setChecked(false);
        }
    }

    private int getLayoutRes() {
        // Sets mIsWideStyle as a side effect, which toggleVideoLayout later reads to keep the wide
        // layout margins.
        if (isScreenRatioInRange()) {
            mIsWideStyle = true;
            return R.layout.activity_car_setting_hopping_wide;
        } else {
            return R.layout.activity_car_setting_hopping;
        }
    }

    private boolean isScreenRatioInRange() {
        int rawHeight = CarDisplayUtils.getRawHeight();
        if (rawHeight == 0) {
            return false;
        }
        int rawWidth = CarDisplayUtils.getRawWidth();
        // The ratio is rounded half up to three decimals. Example: 1920 x 1080 gives 1.778, inside
        // the range, so the wide layout is used; 2560 x 1080 gives 2.370, outside it.
        float ratio =
            new BigDecimal(rawWidth).divide(new BigDecimal(rawHeight), 3, BigDecimal.ROUND_HALF_UP).floatValue();
        return Float.compare(ratio, ORIENTATION_EXPAND_RATIO_MIN / HUNDRED) >= 0
            && Float.compare(ratio, ORIENTATION_EXPAND_RATIO_MAX / HUNDRED) <= 0;
    }

    private void releaseVideo() {
        // The flag is set even when no video view exists, so later calls do nothing.
        if (!mIsReleasedVideo.getAndSet(true) && mCommonVideoView != null) {
            mCommonVideoView.releasePlayer();
            mCommonVideoView = null;
        }
    }
}
