/*
 * Shows two entry cards on the phone: one opens ExclusiveSearchActivity for a result when a
 * disclaimer setting is true, and a live-view card grabs a bitmap of the casting display, saves it
 * through ScreenShotUtils and shows a scaled, rounded thumbnail in an overlay window. The activity
 * registers with ModeSwitchEventCenter in onCreate and unregisters in onDestroy. Each of its mode
 * switch callbacks goes through checkAndFinish, which either finishes, returns to a home launcher,
 * or hands off to driving mode. onResume does the same hand-off whenever car mode is not active.
 * screenshotView, screenshotUri and windowParams are shared between capturing and displaying;
 * windowParams is built lazily and cleared on configuration change.
 */
package com.huawei.draleria.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.views.ScreenshotView;

import app.connect.ConnectNotificationManager;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import bitmap.util.BitmapHelper;

import app.display6.CarDisplayUtils;
import app.display4.ScreenUtils;
import app.display3.DensityUtils;
import app.util4.ScreenShotUtils;
import app.notify.LiveNotificationHelper;
import app.mobile.MobileCommonManager;
import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;
import drivemode2.DriveModeContext;
import report.PhoneEventReporter;

/**
 * 独占模式
 */
public class ExclusiveActivity extends WorkMobileActivity implements IModeSwitchListener {
    private static final String TAG = "ExclusiveActivity ";

    /**
     * Read once in onCreate. scaleBitmap and layoutWindow use it to choose between portrait and
     * landscape sizing.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * URI of the last screenshot that saved with result 0. It is handed to ScreenshotView.show
     * with the thumbnail.
     */
    private Uri screenshotUri;

    /**
     * The overlay currently on screen. It is removed before a new one is shown, on configuration
     * change and in onDestroy.
     */
    private ScreenshotView screenshotView;

    /**
     * Set from DensityUtils.isRtlLayout(). When true, layoutWindow anchors the thumbnail to the
     * right edge instead of the left.
     */
    private boolean isLeftHandDrive = false;

    /**
     * Built on the first thumbnail and reused by later ones until onConfigurationChanged or
     * onDestroy sets it back to null.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Car disconnect, both-exit and switch-back-to-phone all end in the same exit decision,
     * checkAndFinish.
     */
    private final IModeSwitchCallbacks modeSwitchCallbacks = new IModeSwitchCallbacks() {
        @Override
        public void onCarDisconnected() {
            onModeSwitchExit(ExclusiveActivity.this);
        }

        @Override
        public void onBothExit() {
            DraleRiaLog.info(TAG, "onBothExit");
            onModeSwitchExit(ExclusiveActivity.this);
        }

        @Override
        public void onSwitchBackToPhone() {
            onModeSwitchExit(ExclusiveActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(
                com.huawei.draleria.deviceai.R.color.emui_color_subbg, null));
        setContentView(R.layout.exclusive_activity);

        Configuration config = getResources().getConfiguration();
        orientation = config.orientation;
        isLeftHandDrive = DensityUtils.isRtlLayout();
        // Registration makes the center ask getModeSwitchCallbacks for the callbacks above; the
        // matching unregister is in onDestroy.
        ModeSwitchEventCenter.register(this);
        LinearLayout destinationSearchLayout = findViewById(R.id.navigation_layout);
        destinationSearchLayout.setOnClickListener(view -> {
            // Search opens only when the "DraleRiaDisclaimer" setting reads true. Otherwise only a
            // toast is shown.
            if (DraleRiaSettings.getInstance().initBoolean("DraleRiaDisclaimer_car", "DraleRiaDisclaimer")) {
                PhoneEventReporter.reportCardType(0);
                Intent intent = new Intent(getApplicationContext(), ExclusiveSearchActivity.class);
                // ExclusiveSearchActivity answers this request code with RESULT_OK and the extras
                // title, Longitude and Latitude.
                ComponentUtils2.startActivityForResultSafely(this, intent, 1);
            } else {
                Toast.makeText(this, getResources().getString(
                        R.string.you_can_app_disclaimer_tips_phone), Toast.LENGTH_LONG).show();
            }
        });
        // 实况
        LinearLayout liveViewLayout = findViewById(R.id.live_view_layout);
        liveViewLayout.setOnClickListener(view -> {
            PhoneEventReporter.reportCardType(1);
            onScreenshotClicked(this);
        });
        reportNotificationLaunch();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (newBase == null) {
            return;
        }
        // The configuration is copied, so the font scale and uiMode changes below affect only the
        // context built from it.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        CommonUtil.applyFontScale(configuration, 1.45f);
        // Dark mode is kept only when uiMode is exactly normal type plus night yes. Any other
        // value, for example a car UI type with night yes, is forced to normal type with night no,
        // so the screen renders light.
        if (configuration.uiMode != (Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES)) {
            configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
        }
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay was added through a window manager rather than this activity's content view,
        // so it has to be removed explicitly here.
        if (screenshotView != null) {
            screenshotView.removeScreenshotView();
        }
        screenshotView = null;
        screenshotUri = null;
        windowParams = null;
        ModeSwitchEventCenter.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the foreground without car mode hands off to driving mode, and
        // launchDrivingMode finishes this activity.
        if (!MobileCommonManager.isCarModeActive()) {
            launchDrivingMode();
        }
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }

    /**
     * 通知跳转独占模式时上报usr信息
     */
    private void reportNotificationLaunch() {
        // A missing extra reads as -1; only 3 triggers the notification launch report.
        int fromWhere = IntentWrapperUtils.getIntExtra(getIntent(), "from_where", -1);
        if (fromWhere == 3) {
            DrivingModeReportHelper.reportLauncherUser(
                    DrivingModeReportHelper.LauncherUser.NOTIFICATION_TO_EXCLUSIVE);
        }
    }

    private static void onModeSwitchExit(ExclusiveActivity activity) {
        activity.checkAndFinish();
    }

    private void checkAndFinish() {
        // String.valueOf turns a null mode name into the text "null" for the log.
        String currentMode = String.valueOf(ModeSwitchContext.getInstance().getCurrentModeName());
        DraleRiaLog.info(TAG,  "currentMode is : " + currentMode);

        // Branch order matters. Car mode active or app in the background just finishes. An active
        // split mode first starts the home launcher, then finishes. Otherwise launchDrivingMode
        // runs and finishes the task itself.
        if (MobileCommonManager.isCarModeActive()
                || !MobileLifecycleManager.getInstance().isMobileAppInForeground()) {
            finishAndRemoveTask();
        } else if (isSplitModeActive()) {
            // 分屏
            MobileCommonManager.launchUniHomeLauncher(CarApplication.getInstance());
            finishAndRemoveTask();
        } else {
            // 驾驶情景
            launchDrivingMode();
        }
    }

    private static void onScreenshotClicked(ExclusiveActivity activity) {
        activity.captureScreenshot();
    }

    /**
     * Counts as split mode only when live notifications are enabled and the connect notification
     * is refreshing.
     */
    private boolean isSplitModeActive() {
        return LiveNotificationHelper.isEnabled() && ConnectNotificationManager.getInstance().isRefreshing();
    }

    /**
     * Both branches build the same disconnect-car report bundle and both end in
     * finishAndRemoveTask. The first drives DriveModeContext in-process; the second hands the
     * bundle to ManagerActivity.
     */
    private void launchDrivingMode() {
        if (DraleRiaSettings.getInstance().getBoolean("DraleRiaDisclaimer_phone", false)) {
            // The state has to be set before the LAUNCH action so that handleAction acts on the
            // card split state.
            DriveModeContext.getInstance().setCurrentState(DriveConstant.DriveState.CARD_SPLIT_STATE);
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.LAUNCH);
            Bundle disconnectedBundle = DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.DISCONNECT_CAR,
                DrivingModeReportHelper.LauncherUser.DISCONNECT_CAR);
            DrivingModeReportHelper.reportUsersFromBundle(disconnectedBundle);
        } else {
            // Without the "DraleRiaDisclaimer_phone" flag, ManagerActivity starts in a new task. The
            // report bundle travels in the intent instead of being reported here.
            Intent intent = new Intent(this, ManagerActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is added because this task is removed right after the start
            // call.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle disconnectedBundle = DrivingModeReportHelper.createUserBundle(
                DrivingModeReportHelper.StartUser.DISCONNECT_CAR,
                DrivingModeReportHelper.LauncherUser.DISCONNECT_CAR);

            intent.putExtra("drive_mode_extra_key", disconnectedBundle);
            ComponentUtils2.startActivitySafely(this, intent);
        }
        finishAndRemoveTask();
    }

    private void captureScreenshot() {
        // The live view needs DraleRia display casting to be running. Without it the user only gets a
        // toast.
        if (!ConnectionManager.getInstance().isDraleRiaShowRunning()) {
            Toast.makeText(
                    CarApplication.getInstance(),
                    R.string.you_can_not_exclusive_live_view_tips,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // On RemoteException the bitmap stays null and still goes to saveScreenshot. If that
        // returns 0, showScreenshotWindow returns early on the null bitmap.
        Bitmap screenBitmap = null;
        try {
            screenBitmap =
                    HwPCManagerEx.getDisplayBitmap(
                            CarDisplayUtils.getCastingDisplayId(),
                            CarDisplayUtils.getRawWidth(), CarDisplayUtils.getRawHeight());
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "get displayBitmap failed");
        }

        // A result of 0 means the save succeeded; any other value shows the failure toast instead
        // of a thumbnail.
        if (saveScreenshot(screenBitmap) == 0) {
            showScreenshotWindow(screenBitmap);
        } else {
            Toast.makeText(CarApplication.getInstance(), R.string.screenshot_failed_toast,
                    Toast.LENGTH_LONG).show();
        }
    }

    private int saveScreenshot(Bitmap image) {
        // On failure, a non-null URI is deleted through the content resolver so the entry made for
        // it does not remain. screenshotUri keeps its previous value.
        Uri uri = ScreenShotUtils.createImageUri();
        int error = ScreenShotUtils.saveScreenshot(image, uri);
        if (error == 0) {
            screenshotUri = uri;
        } else if (uri != null) {
            getContentResolver().delete(uri, null, null);
        }
        return error;
    }

    /**
     * The thumbnail width is a fraction of the screen width in portrait, or of the screen height
     * otherwise, and the height keeps the bitmap's aspect ratio. For example, a 2400x720 bitmap
     * gives imgRatio 3.33, so the ratio is 0.45. On a 1080-wide portrait screen that makes
     * newWidth 486 and newHeight (int)(486 / 3.33) = 145.
     */
    private Bitmap scaleBitmap(Bitmap screenBitmap) {
        int bitmapWidth = screenBitmap.getWidth();
        int bitmapHeight = screenBitmap.getHeight();

        int screenHeight = ScreenUtils.getScreenHeight(CarApplication.getInstance());
        int screenWidth = ScreenUtils.getScreenWidth(CarApplication.getInstance());
        float imgRatio = (float) bitmapWidth / bitmapHeight;
        float ratio = getScaleRatio(imgRatio);

        float newScreenWidth = orientation == Configuration.ORIENTATION_PORTRAIT ?
                screenWidth * ratio : screenHeight * ratio;
        int newWidth = (int) newScreenWidth;
        int newHeight = (int) (newScreenWidth / imgRatio);
        return BitmapHelper.scaleBitmap(screenBitmap, newWidth, newHeight);
    }

    /**
     * Wider images take a larger share: at least 16/6 gives 0.45, at least 5/3 gives 0.4, at least
     * 4/3 gives 0.35, and anything narrower gives 0.3. For example, 1280x720 (1.78) falls into the
     * 0.4 band.
     */
    private float getScaleRatio(float imgRatio) {
        if (imgRatio >= 16f / 6f) {
            return 0.45f;
        }
        if (imgRatio >= 5f / 3f) {
            return 0.4f;
        }
        if (imgRatio >= 4f / 3f) {
            return 0.35f;
        }
        return 0.3f;
    }

    private void showScreenshotWindow(Bitmap screenBitmap) {
        // A null bitmap means capture failed, so nothing is shown.
        if (screenBitmap == null) {
            return;
        }

        // Only one thumbnail overlay exists at a time; the old one is removed before the new one
        // is built.
        if (screenshotView != null) {
            screenshotView.removeScreenshotView();
        }

        Bitmap bitmap = scaleBitmap(screenBitmap);
        WindowManager windowManager =
                CarDisplayUtils.getWindowManager(CarApplication.getInstance()).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "windowManager is null");
            return;
        }
        // Window size and position come from the first bitmap laid out after a reset; later
        // bitmaps reuse these params until they are cleared.
        if (windowParams == null) {
            createWindowParams(
                    bitmap,
                    windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90);
        }
        View view =
                LayoutInflater.from(this)
                        .inflate(R.layout.screenshot_view_container, null);
        screenshotView = view.findViewById(R.id.screenshot_wrapper);
        screenshotView.show(windowManager, windowParams, screenshotUri);

        ImageView screenImage = view.findViewById(R.id.shot_img);
        int radius = getResources().getDimensionPixelSize(R.dimen.draleria_rc_sshot_image_radius);
        Drawable bitmapDrawable = BitmapHelper.toRoundedDrawable(bitmap, radius, CarApplication.getInstance())
                .orElse(null);
        screenImage.setImageDrawable(bitmapDrawable);
        // The inflated container is added to the window manager with the same params used by
        // screenshotView.show.
        ComponentUtils2.addWindowViewWithInsetsFit(windowManager, view, windowParams, false);
    }

    private void createWindowParams(Bitmap bitmap, boolean isRotated) {
        // An application overlay that never takes input focus and may extend beyond the screen
        // limits. With TOP|START gravity, x and y are offsets from the top-left corner.
        windowParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSLUCENT);
        windowParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        windowParams.gravity = Gravity.TOP | Gravity.START;
        layoutWindow(bitmap, isRotated);
    }

    /**
     * Window width is the image plus two white paddings, twice the left-right padding dimen and
     * once the left padding dimen. With hypothetical values image 486, white 8, left-right 12 and
     * left 16, the width is 486 + 16 + 24 + 16 = 542. Height follows the same pattern using the
     * top and bottom dimens.
     */
    private void layoutWindow(Bitmap bitmap, boolean isRotated) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int whitePadding = getResources().getDimensionPixelSize(
                R.dimen.draleria_screen_shot_white_thumbnail_padding);
        int rightPadding = getResources().getDimensionPixelSize(
                R.dimen.draleria_screen_shot_thumbnail_left_padding);
        int leftPadding = getResources().getDimensionPixelSize(
                R.dimen.draleria_screen_shot_thumbnail_left_right_padding);

        windowParams.width = imageWidth + 2 * whitePadding + 2 * leftPadding + rightPadding;
        int topPadding = getResources().getDimensionPixelSize(
                R.dimen.draleria_screen_shot_thumbnail_top_padding);
        int bottomPadding = getResources().getDimensionPixelSize(
                R.dimen.draleria_screen_shot_thumbnail_bottom_padding);
        windowParams.height = imageHeight + 2 * whitePadding + 2 * bottomPadding + topPadding;

        int screenHeight = ScreenUtils.getScreenHeight(CarApplication.getInstance());
        int screenWidth = ScreenUtils.getScreenWidth(CarApplication.getInstance());
        int safeInset = ScreenUtils.getDisplaySafeInset();
        int horizontalMargin =
                getResources().getDimensionPixelSize(R.dimen.draleria_screen_shot_margin_horizontal);
        int horizontalMarginRight = getResources().getDimensionPixelSize(
                R.dimen.draleria_screen_shot_margin_horizontal_right);
        int verticalMargin =
                getResources().getDimensionPixelSize(R.dimen.draleria_screen_shot_margin_vertical);
        // The navigation bar height is used as an extra margin. In landscape it is dropped unless
        // gesture navigation is on; in portrait it lifts the window by 1.7 times its value.
        int itemHeight = ScreenUtils.getNavigationBarHeightInResources(CarApplication.getInstance());

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean hasNotch = ScreenUtils.hasDisplayNotch(CarApplication.getInstance());
            int notchHeight = ScreenUtils.getNotchHeight();
            int notchMargin = notchHeight;
            if (!ScreenUtils.isGestureNavigation(CarApplication.getInstance())) {
                itemHeight = 0;
            }

            // Right-aligned placement subtracts the margin, notch height, navigation item height
            // and safe inset from the right edge. The notch term is dropped when rotated on a
            // device without a notch.
            if (isLeftHandDrive) {
                if (isRotated && !hasNotch) {
                    notchHeight = 0;
                }
                windowParams.x = screenWidth - windowParams.width - horizontalMarginRight
                        - notchHeight - itemHeight - safeInset;
            } else {
                // Left-aligned placement adds the notch height only when rotated on a device
                // without a notch; rotated with a notch, notchMargin becomes 0.
                if (isRotated) {
                    if (hasNotch) {
                        notchMargin = 0;
                    }
                    windowParams.x = horizontalMargin + notchMargin + safeInset;
                } else {
                    windowParams.x = horizontalMargin + safeInset;
                }
            }
            // In landscape the window bottom sits verticalMargin above the screen bottom.
            windowParams.y = screenHeight - windowParams.height - verticalMargin;
        } else {
            if (isLeftHandDrive) {
                windowParams.x = screenWidth - windowParams.width - horizontalMarginRight -
                        safeInset;
            } else {
                windowParams.x = horizontalMargin + safeInset;
            }
            // The offset is truncated to int. For example, itemHeight 100 gives a gap of 170 px
            // below the window.
            windowParams.y = screenHeight - windowParams.height - (int) (itemHeight * 1.7f);
        }
    }

    // 配置变化时移除截图窗口，窗口参数在下次显示时重新计算
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (screenshotView != null) {
            screenshotView.removeScreenshotView();
        }
        // Nulling the params makes the next showScreenshotWindow rebuild the layout for the new
        // configuration.
        windowParams = null;
    }
}
