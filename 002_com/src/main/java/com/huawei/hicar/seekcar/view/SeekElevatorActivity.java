/*
 * Guides the user on a floor toward a target point and then hands over to the backtrack page.
 * Location and floor come in as intent extras. onStart starts the indoor location detector and
 * compass monitor, and onStop stops them. Each detector location is converted and compared with
 * the track holder's last user point. refreshView then picks the approaching layout (arrow placed
 * by distance), the escalator layout on a floor mismatch, or the latched arrived layout, while
 * compass readings rotate the arrow by heading minus bearing. The arrived button, the refresh-tip
 * dialog or a countdown started by AutoBacktrackController all end in navigateToBacktrack.
 */
package com.huawei.hicar.seekcar.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.amap.api.maps.model.LatLng;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.seekcar.SeekCarReportHelper;
import com.huawei.draleria.seekcar.detector.IndoorLocationDetector;
import com.huawei.hicar.seekcar.sensor.CompassMonitor;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;
import com.huawei.hicar.seekcar.view.controller.AutoBacktrackController;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.Serializable;

import unnamed.CoordinateConverter;
import unnamed.DeviceTextUtils;
import unnamed.FloorInfo;
import app.thread.TaskExecutor;
import app.util3.IntentWrapperUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import unnamed.SeekCarConfig;
import unnamed.SeekViewUtils;
import app.mobile.SettingsHelper;
import app.view.ViewUtils;

/**
 * 电梯下车页面
 *
 */
public class SeekElevatorActivity extends SeekBaseActivity implements View.OnClickListener,
        IndoorLocationDetector.IndoorLocationListener {
    /**
     * Cap for distances used by the view; any larger distance counts as 50, which is also the
     * denominator of the progress formula in refreshView.
     */
    private static final float MAX_DISTANCE_APPROACHING = 50;

    private static final float MAX_PROGRESS = 100;

    /**
     * Divisor for arrow placement: the arrow loses distance/50 of its travel, so a capped distance
     * of 50 puts it at offset 0.
     */
    private static final float ARROW_DISTANCE_RATIO = 50;

    /**
     * The bubble tip is shown while the stored count is below this, and increaseBubbleTipCount
     * never raises the count past it.
     */
    private static final int BUBBLE_MAX_SHOW_COUNT = 3;

    /**
     * refreshView counts as arrived when 100 - distance * 100 / 50 exceeds this. With integer
     * distances that means 9 or less: 9 gives 82, while 10 gives exactly 80 and does not pass.
     */
    private static final int RESET_VISIBLE_DISTANCE = 80;

    /**
     * Milliseconds the refresh button waits for a location before stopRefreshing restores it.
     */
    private static final long REFRESH_IMAGE_STOP_DELAY = 5000;

    /**
     * Countdown length in one-second ticks before automatic navigation to the backtrack page.
     */
    private static final int AUTO_BACK_TRACK_TIME = 3;

    private static final String EXTRA_KEY_LOCATION = "seek_key_location";

    private static final String EXTRA_KEY_FLOOR = "seek_key_floor";

    /**
     * Pixel size of the refresh button dimension; it is the top of the arrow's travel range in
     * updateArrowPosition and updateArrowBackground.
     */
    private final float mBaseOffset = CarApplication.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.refresh_btn_size);

    private final IndoorLocationDetector mIndoorDetect = new IndoorLocationDetector();

    private View mElevatorView;

    private TextView mTitleView;

    private TextView mSubTitleView;

    private RadarSeekView mRadarView;

    private RelativeLayout mRotateLayout;

    private ImageView mArrowView;

    private HwBubbleLayout mBubbleLayout;

    private TextView mDistanceView;

    private TextView mFloorView;

    private TextView mHintView;

    private TextView mStatusView;

    private HwButton mArrivedButton;

    private ProgressLineView mProgressLineView;

    private ImageView mActionIconView;

    private HwButton mRefreshButton;

    /**
     * Converted location from the detector, or the intent extra; while null, onStart keeps the
     * radar spinning.
     */
    private LatLng mCarLocation;

    /**
     * Filled lazily by getUserLatLng from the track holder's last user point, then reused for
     * every later distance and bearing.
     */
    private LatLng mUserLocation;

    /**
     * Floor from the intent or onFloorChange; a floor number of Integer.MIN_VALUE makes
     * onLocationChange skip the view update.
     */
    private FloorInfo mCurrentFloor = new FloorInfo();

    private boolean mIsRefreshing;

    /**
     * Counts refresh taps; the second tap resets it to 0 and opens the tip dialog, and
     * stopRefreshing shows its toast only while it is 1.
     */
    private int mRefreshClickCount;

    /**
     * Top margin of the arrow in pixels, kept between 0 and mBaseOffset minus half the arrow
     * height.
     */
    private float mArrowOffset;

    /**
     * Layout rotation: compass heading minus mDegree, plus 360, modulo 360.
     */
    private float mCurrentRotation;

    private int mDistance;

    /**
     * mDistance capped at MAX_DISTANCE_APPROACHING; it drives both the arrival test and the arrow
     * offset.
     */
    private float mConvertDistance;

    /**
     * Bearing between the two points from refreshView; onCompassChanged subtracts it from each
     * heading.
     */
    private float mDegree;

    private RotateAnimation mRotateAnimation;

    /**
     * Latches the arrived layout: once set, refreshView ignores further locations until
     * navigateToBacktrack clears it.
     */
    private boolean mHasArrived;

    private AutoBacktrackController mAutoBacktrackController;

    /**
     * Seconds left in the auto-backtrack countdown, shown on the arrived button.
     */
    private int aliveTime;

    /**
     * Kept as one instance so navigateToBacktrack and onDestroy can remove the pending tick from
     * the main handler.
     */
    private final Runnable backTrackRunnable = this::autoNaviBacktrack;

    /**
     * Same instance is removed before each repost, in stopRefreshing and in onDestroy, so at most
     * one pending stop exists.
     */
    private final Runnable stopRefreshRunnable = this::stopRefreshing;

    private final CompassMonitor mCompassMonitor = new CompassMonitor(this::onCompassChanged);

    /**
     * The instanceof check keeps the default FloorInfo if the floor extra has another type. The
     * bubble view is looked up only while the tip count is below the limit; otherwise
     * mBubbleLayout stays null and every later visibility change skips it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_elevator);
        final Intent intent = getIntent();
        if (intent != null) {
            mCarLocation = intent.getParcelableExtra(EXTRA_KEY_LOCATION);

            final Serializable fl = IntentWrapperUtils.getSerializableExtra(intent,
                    EXTRA_KEY_FLOOR, new FloorInfo());
            if (fl instanceof FloorInfo) {
                mCurrentFloor = (FloorInfo) fl;
            }
        }
        initView();
        initRotateAnimation();

        if (!shouldShowBubbleTip()) {
            return;
        }

        mBubbleLayout = findViewById(R.id.bubble_view);
    }

    /**
     * Starts the detector and compass, paired with their stops in onStop. The radar spins only
     * while no location exists yet; refreshView clears the animation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SeekViewUtils.updateFloorViews(this, mSubTitleView, mTitleView, mElevatorView,
                mIndoorDetect.getFloorInfo());
        mIndoorDetect.start(this, true, false);
        if (mCarLocation == null) {
            mRadarView.startAnimation(mRotateAnimation);
        }

        mCompassMonitor.startMonitor(this);
    }

    private void initView() {
        mRotateLayout = findViewById(R.id.rotate_layout);
        mRadarView = findViewById(R.id.radar_view);
        mArrowView = findViewById(R.id.arrow_view);
        mActionIconView = findViewById(R.id.action_icon);
        mElevatorView = findViewById(R.id.floor_layout);
        mTitleView = findViewById(R.id.floor_name);
        mSubTitleView = findViewById(R.id.park_tip_text);
        findViewById(R.id.action_cancel_btn).setOnClickListener(this);
        mRefreshButton = findViewById(R.id.refresh_btn);
        mRefreshButton.setOnClickListener(this);
        mProgressLineView = findViewById(R.id.progress_line);
        mDistanceView = findViewById(R.id.distance_view);
        mHintView = findViewById(R.id.hint_view);
        mHintView.setText(getString(R.string.seek_hint));
        mStatusView = findViewById(R.id.status_view);
        mStatusView.setText(getString(R.string.seek_get_ready_car_floor));
        mFloorView = findViewById(R.id.floor_view);
        mArrivedButton = findViewById(R.id.action_arrived_btn);
        mArrivedButton.setOnClickListener(this);
        SeekViewUtils.updateFloorViews(this, mSubTitleView, mTitleView, mElevatorView, mCurrentFloor);
    }

    /**
     * One full turn around the view's own center every 1500 ms, repeating until cleared or
     * cancelled.
     */
    private void initRotateAnimation() {
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new FastOutSlowInInterpolator());
        mRotateAnimation.setDuration(1500);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Returns the cached point; when the track holder has no last user point yet it returns null
     * and tries again on the next call.
     */
    private LatLng getUserLatLng() {
        if (mUserLocation != null) {
            return mUserLocation;
        }
        final LatLng latLng = SeekCarConfig.getInstance().getTrackDataHolder().getLastUserLatLng();
        if (latLng != null) {
            mUserLocation = CoordinateConverter.convert(this, latLng);
        }

        return mUserLocation;
    }

    @Override
    public String getTag() {
        return "SeekCar: SeekElevatorActivity ";
    }

    @Override
    public void onClick(View view) {
        final int requestId = view.getId();
        if (requestId == R.id.action_cancel_btn) {
            showQuitDialog();
            return;
        }

        // Each tap puts the button into waiting state and re-arms a single 5000 ms stop; removing
        // the pending runnable first keeps an earlier tap from ending the new wait. Example: tap
        // one sets the count to 1, and a location arriving in time triggers the refresh-again
        // toast; tap two resets the count to 0 and opens the tip dialog.
        if (requestId == R.id.refresh_btn) {
            SeekCarReportHelper
                    .reportClickSeekElevator(SeekCarReportHelper.ReportClickBtn.REFRESH.getValue());
            mRefreshButton.setBackgroundResource(R.drawable.float_refresh_selected);
            mRefreshButton.setWaitingEnable(true, null);
            mIsRefreshing = true;
            mRefreshClickCount++;
            if (mRefreshClickCount > 1) {
                mRefreshClickCount = 0;
                showRefreshTipDialog();
            }

            TaskExecutor.getInstance().getMainHandler().removeCallbacks(stopRefreshRunnable);
            TaskExecutor.getInstance().getMainHandler().postDelayed(stopRefreshRunnable, REFRESH_IMAGE_STOP_DELAY);
            return;
        }

        if (requestId == R.id.action_arrived_btn) {
            showArrivedDialog();
            return;
        }
    }

    /**
     * The positive answer treats the user as arrived and goes straight to backtracking; cancel
     * only dismisses and reports.
     */
    private void showRefreshTipDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.seek_refresh_tip_title))
                .setMessage(getText(R.string.seek_refresh_tip_content))
                .setPositiveButton(R.string.seek_refresh_tip_arrived,
                        (dialog, which) -> onArrivedAnswer(dialog, which))
                .setNegativeButton(R.string.dialog_cancel,
                        (dialog, which) -> onCancelDialog(dialog, which));
        builder.create().show();
    }

    private static void onCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();

        SeekCarReportHelper.reportClickSeekElevator(SeekCarReportHelper.ReportClickBtn.CANCEL.getValue());
    }

    private void onArrivedAnswer(DialogInterface dialog, int which) {
        dialog.dismiss();

        navigateToBacktrack();

        SeekCarReportHelper.reportClickSeekElevator(SeekCarReportHelper.ReportClickBtn.ARRIVED.getValue());
    }

    private void onQuitConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();

        // 点击退出，打点
        SeekCarReportHelper.reportClickSeekElevator(SeekCarReportHelper.ReportClickBtn.QUIT.getValue());
        finishAndRemoveTask();
    }

    /**
     * Stores the checkbox state, so a checked box lets showArrivedDialog skip the dialog on later
     * taps.
     */
    private void onArrivedConfirm(CheckBox checkBox, DialogInterface dialog, int which) {
        dialog.dismiss();
        SettingsHelper.putBoolean("seek_memo_arrived_car_floor", checkBox.isChecked());
        // 已到达车门楼层，打点
        SeekCarReportHelper.reportClickSeekElevator(SeekCarReportHelper.ReportClickBtn.NAVI.getValue());
        navigateToBacktrack();
    }

    /**
     * When the stored preference is true it reports NAVI and navigates without asking; otherwise
     * the dialog's confirm button does the same through onArrivedConfirm.
     */
    private void showArrivedDialog() {
        boolean isMemoArrivedCarFloor = SettingsHelper.getBoolean(
                "seek_memo_arrived_car_floor",
                false);
        if (isMemoArrivedCarFloor) {
            // 已到达车门楼层，打点
            SeekCarReportHelper.reportClickSeekElevator(SeekCarReportHelper.ReportClickBtn.NAVI.getValue());
            navigateToBacktrack();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.seek_stop_dialog, null);
        final CheckBox checkBox = view.findViewById(R.id.cb_box);
        checkBox.setChecked(false);
        TextView dialogTextView = view.findViewById(R.id.dialog_title);
        dialogTextView.setText(R.string.seek_car_arrived_notice);
        builder.setView(view);
        builder.setNegativeButton(R.string.dialog_cancel_btn,
                null);
        builder.setPositiveButton(R.string.dialog_navi_btn,
                (dialog, which) -> onArrivedConfirm(checkBox, dialog, which));
        DeviceTextUtils.showDialog(this, builder.create(), true);
    }

    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.quit_dialog_content);
        builder.setNegativeButton(R.string.dialog_cancel,
                null);
        builder.setPositiveButton(R.string.ok,
                (dialog, which) -> onQuitConfirm(dialog, which));
        DeviceTextUtils.showDialog(this, builder.create(), true);
    }

    /**
     * Converts the detector's coordinate and ends any refresh wait, since a location has now
     * arrived. The view is refreshed only when the floor is known and both points exist.
     */
    @Override
    public void onLocationChange(LatLng location, boolean isFuseCoord) {
        mCarLocation = CoordinateConverter.convert(this, location);
        stopRefreshing();
        if (mCurrentFloor.getFloorNumber() == Integer.MIN_VALUE || getUserLatLng() == null
                || mCarLocation == null) {
            DraleRiaLog.warn("SeekCar: SeekElevatorActivity ",
                    "onLocationChange current floor or elevator or indoor location is null");
            return;
        }
        refreshView();
    }

    /**
     * 达到一定距离才进行自动导航返回
     *
     */
    private void refreshView() {
        // Already arrived: the arrived layout and any running countdown are left as they are.
        if (mHasArrived) {
            return;
        }
        mRadarView.clearAnimation();
        // The distance is truncated to int before capping, so 49.9 becomes 49.
        mDistance = (int) SeekViewUtils.calculateDistance(mCarLocation, getUserLatLng());
        mConvertDistance = Math.min(mDistance, MAX_DISTANCE_APPROACHING);
        mDegree = SeekViewUtils.calculateBearing(mCarLocation, getUserLatLng());

        DraleRiaLog.debug("SeekCar: SeekElevatorActivity ", "refreshView mConvertDistance = " + mConvertDistance + " mDegree =" + mDegree);
        mDistanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.distance_text_size));
        // On a mismatch, checkFloorMismatch has already shown the escalator layout, and the
        // progress is left unchanged.
        if (checkFloorMismatch(
            SeekCarConfig.getInstance().getTrackDataHolder().getParkFloor().getFloorNumber())) {
            DraleRiaLog.warn("SeekCar: SeekElevatorActivity ", "refreshView is not floor Arrived");
            return;
        }
        // The approaching branch always shows 50; arrival sets 100. Example: distance 30 gives 100
        // - 60 = 40, not above 80, so the page is approaching; distance 5 gives 90 and marks
        // arrival.
        int progress = 50;
        if (100 - (int) (mConvertDistance / MAX_DISTANCE_APPROACHING * MAX_PROGRESS) > RESET_VISIBLE_DISTANCE) {
            if (mHasArrived) {
                DraleRiaLog.warn("SeekCar: SeekElevatorActivity ", "refreshView is Arrived");
                return;
            }
            mHasArrived = true;
            // Posted on the rotating layout, so the layout switch runs in a later main-thread
            // pass.
            mRotateLayout.post(this::showArrivedState);
            // Automatic backtracking is watched only for ELEVATOR or ESCALATOR; other elevation
            // types wait for the button.
            if (isElevatorOrEscalator()) {
                DraleRiaLog.debug("SeekCar: SeekElevatorActivity ", "start auto backtrack handle.");
                mAutoBacktrackController = new AutoBacktrackController(
                        this::postStartCountdown);
                mAutoBacktrackController.startWatching(
                        SeekCarConfig.getInstance().getTrackDataHolder().getElevationType());
            }
            progress = 100;
        } else {
            mHasArrived = false;
            mStatusView.setVisibility(View.VISIBLE);
            mDistanceView.setVisibility(View.VISIBLE);
            mFloorView.setVisibility(View.GONE);
            mStatusView.setText(getString(R.string.seek_get_ready_car_floor));
            mArrowView.setVisibility(View.VISIBLE);
            mArrivedButton.setVisibility(View.GONE);
            if (mBubbleLayout != null) {
                mBubbleLayout.setVisibility(View.GONE);
            }
            // Posted so the arrow height read in updateArrowPosition comes after a layout pass.
            mRotateLayout.post(this::updateArrowPosition);
        }
        mProgressLineView.setProgress(progress);
    }

    /**
     * 扶梯楼层与当前楼层、停车楼层均不一致时显示扶梯布局
     *
     * @param parkFloor 停车楼层
     * @return true电梯楼层和楼层不一致，false电梯楼层和楼层一致
     */
    private boolean checkFloorMismatch(int parkFloor) {
        // With an unknown floor the check is skipped and refreshView carries on.
        if (SeekCarConfig.getInstance().getTrackDataHolder().isFloorUnknown()) {
            return false;
        }
        final FloorInfo escalatorFloor =
            SeekCarConfig.getInstance().getTrackDataHolder().getEscalatorFloor();
        int curFloor = escalatorFloor.getFloorNumber();
        DraleRiaLog.debug("SeekCar: SeekElevatorActivity ", "escalatorFloor = " + curFloor + " parkFloor =" + parkFloor);
        // A mismatch needs a known escalator floor that differs from both the current and the
        // parking floor, and a current floor that differs from the parking floor. Example:
        // escalator 2, current 1, park -1 is a mismatch; current equal to park is not.
        if (curFloor != Integer.MIN_VALUE && mCurrentFloor.getFloorNumber() != curFloor && mCurrentFloor.
            getFloorNumber() != parkFloor && parkFloor != curFloor) {
            showEscalatorState(escalatorFloor);
            return true;
        }
        return false;
    }

    private boolean isElevatorOrEscalator() {
        final TrackDataHolder.ElevationType elevationType =
                SeekCarConfig.getInstance().getTrackDataHolder().getElevationType();
        return elevationType == TrackDataHolder.ElevationType.ELEVATOR
                || elevationType == TrackDataHolder.ElevationType.ESCALATOR;
    }

    /**
     * 气泡提示是否需要展示
     *
     * @return 展示次数少于三次时返回true
     */
    private boolean shouldShowBubbleTip() {
        return SettingsHelper.getInt("seek_bubble_tip_key", 0) < BUBBLE_MAX_SHOW_COUNT;
    }

    /**
     * Ignored until initView has bound both views. Example: heading 30 and bearing 90 give (30 -
     * 90 + 360) % 360 = 300.
     */
    private void onCompassChanged(float degree) {
        if (mRotateLayout == null || mArrowView == null) {
            DraleRiaLog.warn("SeekCar: SeekElevatorActivity ", "onSensorChanged view not init");
            return;
        }
        mCurrentRotation = (degree - mDegree + 360) % 360;
        mRotateLayout.setRotation(mCurrentRotation);
        // 重新确定箭头背景
        updateArrowBackground();
    }

    /**
     * 根据箭头当前旋转角度与临界角度更新箭头背景
     *
     */
    private void updateArrowBackground() {
        // The threshold is half the arrow height over its distance from the top of its range,
        // taken as radians and converted, plus 15 degrees. Example: 20 / 100 = 0.2 rad ≈ 11.5°, so
        // the threshold is ≈ 26.5°. Rotation 10 or 350 keeps the plain drawable and rotation 90
        // picks the blue one; the floor-unknown flag only selects the dark variants.
        float fullCap = mBaseOffset - mArrowOffset;
        float halfArrowHeight = (0.5f * mArrowView.getHeight());
        double angle = Math.toDegrees(halfArrowHeight / fullCap) + 15;
        boolean isApplyLightBm = Double.compare(Math.abs(mCurrentRotation - 360), angle) >= 0
                && Double.compare(Math.abs(mCurrentRotation), angle) >= 0;
        if (isApplyLightBm) {
            mArrowView.setBackgroundResource(SeekCarConfig.getInstance().getTrackDataHolder().isFloorUnknown()
                    ? R.drawable.seek_compass_location_dark_blue
                    : R.drawable.seek_compass_location_blue);
        } else {
            mArrowView.setBackgroundResource(SeekCarConfig.getInstance().getTrackDataHolder().isFloorUnknown()
                    ? R.drawable.seek_compass_location_dark
                    : R.drawable.seek_compass_location);
        }
    }

    /**
     * 按照最大值50米根据距离确定箭头位置
     *
     */
    private void updateArrowPosition() {
        // Starts from the full range (base minus half the arrow height), removes the fraction
        // distance/50, then clamps into [0, range]. Example: base 100 and half height 20 give 80;
        // distance 25 gives 40, and distance 50 gives 0.
        mArrowOffset = mBaseOffset - (0.5f * mArrowView.getHeight());
        mArrowOffset -= (mConvertDistance / ARROW_DISTANCE_RATIO) * mArrowOffset;
        mArrowOffset = Math.max(mArrowOffset, 0);
        mArrowOffset = Math.min(mArrowOffset, mBaseOffset - (0.5f * mArrowView.getHeight()));
        // Applies the offset as top margin, then refreshes the background, which depends on it,
        // before switching to the approaching layout.
        ViewUtils.setViewMargins(mArrowView, 0, (int) mArrowOffset, 0, 0);
        updateArrowBackground();
        showApproachingState();
    }

    /**
     * 显示靠近终点时布局
     */
    private void showApproachingState() {
        mRadarView.setVisibility(View.VISIBLE);
        mStatusView.setVisibility(View.VISIBLE);
        mDistanceView.setVisibility(View.VISIBLE);
        mFloorView.setVisibility(View.GONE);
        mStatusView.setText(getString(R.string.seek_get_ready_car_floor));
        mDistanceView.setText(SeekViewUtils.formatDistance(this, mDistance));
        mHintView.setText(getString(R.string.seek_hint));
        mActionIconView.setBackgroundResource(SeekCarConfig.getInstance().getTrackDataHolder().
            isFloorUnknown()? R.drawable.seek_action_arrived_icon_dark :
            R.drawable.seek_action_arrived_icon);
    }

    /**
     * 显示本层电梯布局
     */
    private void showArrivedState() {
        mRadarView.setVisibility(View.GONE);
        mStatusView.setVisibility(View.GONE);
        mDistanceView.setVisibility(View.GONE);
        mArrowView.setVisibility(View.GONE);
        mFloorView.setVisibility(View.VISIBLE);
        mFloorView.setText(getString(R.string.seek_arrived_car_floor));
        mHintView.setText(getString(R.string.seek_guide_exit));
        mArrivedButton.setVisibility(View.VISIBLE);
        if (mBubbleLayout != null) {
            mBubbleLayout.setVisibility(View.VISIBLE);
        }
        mActionIconView.setBackgroundResource(SeekCarConfig.getInstance().getTrackDataHolder().
            isFloorUnknown() ? R.drawable.seek_action_exit_icon_dark : R.drawable.seek_action_exit_icon);
    }

    /**
     * 显示扶梯或者楼层不一致
     *
     * @param fl {@link FloorInfo}扶梯示意图或楼层文案
     */
    private void showEscalatorState(FloorInfo fl) {
        mStatusView.setVisibility(View.VISIBLE);
        mDistanceView.setVisibility(View.GONE);
        mFloorView.setVisibility(View.VISIBLE);
        mStatusView.setText(getString(R.string.seek_car_mismatched_floors));
        mFloorView.setText(getString(R.string.seek_louti_text, fl.getFloorName()));
        mActionIconView.setBackgroundResource(R.drawable.seek_action_arrived_icon);
    }

    /**
     * Callback from AutoBacktrackController; posting to the main handler runs the countdown on the
     * main thread. Returns early when the view was never bound.
     */
    private void postStartCountdown() {
        if (mArrivedButton == null) {
            return;
        }
        TaskExecutor.getInstance().getMainHandler().post(this::startCountdown);
    }

    private void startCountdown() {
        aliveTime = AUTO_BACK_TRACK_TIME;
        mArrivedButton.setText(getResources().getQuantityString(
            R.plurals.seek_arrived_notice_quantity, aliveTime, aliveTime));
        TaskExecutor.getInstance().getMainHandler().postDelayed(backTrackRunnable, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Each tick decrements first: 3 shows at start, 2 and 1 after one and two seconds, and
     * navigation happens at the third tick.
     */
    private void autoNaviBacktrack() {
        aliveTime--;
        if (aliveTime <= 0) {
            SeekCarReportHelper.reportClickSeekElevator(SeekCarReportHelper.ReportClickBtn.AUTO_BACK_TRACK.getValue());
            navigateToBacktrack();
            return;
        }
        mArrivedButton.setText(getResources().getQuantityString(
            R.plurals.seek_arrived_notice_quantity, aliveTime, aliveTime));
        TaskExecutor.getInstance().getMainHandler().postDelayed(backTrackRunnable, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Removes any pending tick so a countdown cannot navigate again. It has SeekCarConfig prepare
     * backtracking before starting SeekBacktrackActivity with CLEAR_TOP and NEW_TASK, then counts
     * one bubble display and finishes this page.
     */
    private void navigateToBacktrack() {
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(backTrackRunnable);
        SeekCarConfig.getInstance().prepareBacktrack();
        Intent it = new Intent(this, SeekBacktrackActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(this, it);
        increaseBubbleTipCount();
        mHasArrived = false;
        finish();
    }

    /**
     * Does nothing unless a refresh is pending; both the 5000 ms timer and an arriving location
     * land here, and the pending timer is removed so it cannot fire afterwards.
     */
    private void stopRefreshing() {
        if (!mIsRefreshing || mRefreshButton == null) {
            return;
        }
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(stopRefreshRunnable);
        mRefreshButton.setBackgroundResource(R.drawable.float_refresh_button);
        mRefreshButton.setWaitingEnable(false, null);
        mIsRefreshing = false;
        if (mRefreshClickCount == 1) {
            Toast.makeText(this, getString(R.string.seek_refresh_tip_again), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Increments the stored count only while it is below the limit, so it settles at 3.
     */
    private void increaseBubbleTipCount() {
        int bubbleTipCount = SettingsHelper.getInt("seek_bubble_tip_key", 0);
        if (bubbleTipCount >= BUBBLE_MAX_SHOW_COUNT) {
            return;
        }
        ++bubbleTipCount;
        SettingsHelper.putInt("seek_bubble_tip_key", bubbleTipCount);
    }

    @Override
    public void onFloorChange(int pdrStatus, @NonNull FloorInfo floorInfo) {
        // mCurrentFloor feeds both the guard in onLocationChange and checkFloorMismatch.
        mCurrentFloor = floorInfo;
        SeekViewUtils.updateFloorViews(this, mSubTitleView, mTitleView, mElevatorView, floorInfo);
    }

    @Override
    public void onFloorInvalid() {
        // Shows an empty FloorInfo but keeps mCurrentFloor unchanged.
        SeekViewUtils.updateFloorViews(this, mSubTitleView, mTitleView, mElevatorView, new FloorInfo());
    }

    /**
     * Stops what onStart started: the detector, the radar animation and the compass.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mIndoorDetect.stop(false);

        mRotateAnimation.cancel();
        mCompassMonitor.stopMonitor();
    }

    /**
     * Removes both pending runnables so no refresh stop or countdown tick runs after destruction,
     * and releases the controller's callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(stopRefreshRunnable);
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(backTrackRunnable);
        if (mAutoBacktrackController != null) {
            mAutoBacktrackController.releaseCallback();
            mAutoBacktrackController = null;
        }
    }
}
