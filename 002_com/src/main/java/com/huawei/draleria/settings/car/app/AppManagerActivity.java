/*
 * Shows the app-ordering screen for one connected device, whose DeviceInfo must arrive in the
 * launching intent under "dev_info" or the activity finishes at once. onCreate validates that
 * extra, creates the data helper and registers theme, dynamic-icon and connection callbacks, which
 * onDestroy removes again. The inset callbacks then pick one layout path by fold state and
 * orientation. Each path computes an items-area width, rebuilds layoutAttr, sizes the panel in
 * setupViews (which starts the data load) and decodes a background off the UI thread. Load results
 * and list or icon changes are posted back to the main thread to refresh the order container, and
 * saved state restores the page the user was on.
 */
package com.huawei.draleria.settings.car.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.excutor.thread.CarUiThread;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.draleria.common.layout.CarAppLayoutAttrImpl;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconUpdaterManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.BaseActivity;
import com.huawei.draleria.settings.car.app.view.AppOrderManagerContainer;
import com.huawei.draleria.settings.car.app.view.OnLayoutListenableLinearLayout;
import com.huawei.draleria.theme.CarThemeManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.display.DisplayInfo;
import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.display6.CarDisplayUtils;
import app.devices.DeviceConnectionCallback;
import app.font.FontScaleUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import appsettings.AppManagerFragment;
import appsettings.ScaledLayoutAttr;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * The app manager activity for carputer.
 *
 */
public class AppManagerActivity extends BaseActivity
        implements AppOrderManagerContainer.AllAppListUpdateCallBack,
        CarThemeManager.ThemeChangeCallBack, DynamicIconUpdaterManager.DynamicIconCallBack,
        AppManagerDataHelper.AppManagerLoaderCallback {
    private static final String TAG = "AppManagerActivity ";

    /**
     * Bundle key for the flag that tells applyLoadedData to scroll back to the saved page after
     * the activity is recreated.
     */
    private static final String SAVE_INSTANCE_RESTART_LOADER_DATA = "save_instance_restart_loader";

    private static final String SAVE_INSTANCE_ORDER_PAGE_INDEX_DATA = "save_instance_app_order_pageIndex";

    /**
     * Set only after a valid DeviceInfo is read in onCreate, so it stays null when the activity
     * finishes early; every user of it checks for null first.
     */
    private AppManagerDataHelper dataHelper;

    /**
     * Rebuilt by each configureLayout call; setupViews and the background decoder read the
     * items-area size from it.
     */
    private CarAppLayoutAttr layoutAttr;

    private DeviceInfo deviceInfo;

    private AppOrderManagerContainer orderContainer;

    private Bitmap backgroundBitmap;

    /**
     * Set on the first applyLayout call so later inset callbacks never rebuild the layout; in
     * half-folded mode it is set before the posted relayout has run.
     */
    private boolean layoutApplied = false;

    /**
     * Ensures the deferred sizing in onContainerLayout runs once, although the layout listener
     * fires on every layout pass.
     */
    private boolean itemsAreaMeasured = false;

    /**
     * True only when state was restored from a bundle; cleared once the saved page scroll has been
     * scheduled.
     */
    private volatile boolean restartLoader = false;

    private int savedPageIndex = 0;

    private TextView titleView;

    private CardView cardView;

    private AppManagerFragment listFragment;

    /**
     * Builds a ScaledLayoutAttr around a base layout template for this device's type, capability
     * and screen scale, then calls init on it. The width and fixed-height flag come from the
     * chosen layout path, and deviceInfo must already be set.
     */
    private void configureLayout(int itemsWidth, int fixedHeight) {
        float density = getResources().getDisplayMetrics().density;
        CarAppLayoutAttrImpl template = new CarAppLayoutAttrImpl(
                new CarLayoutBaseAttrImpl(
                        new DisplayInfo(deviceInfo.getDeviceType(),
                                deviceInfo.getCapability(),
                                deviceInfo.getScreenScale())));
        layoutAttr = new ScaledLayoutAttr(itemsWidth, fixedHeight, density, template);
        layoutAttr.init();
    }

    /**
     * Needs layoutAttr from configureLayout first. The order container is hidden when the device
     * has no saved order file and shown again once a non-empty app list arrives. The loader starts
     * only after the panel has its final size.
     */
    private void setupViews() {
        orderContainer = findViewById(R.id.layout_app_order);
        titleView = findViewById(R.id.order_manager_title);
        orderContainer.initialize(deviceInfo.getHashedDeviceId(), layoutAttr);
        if (!AppOrderManager.deviceHasOrderFile(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.info(TAG, "order file not exists.");
            setOrderContainerVisible(false);
        }
        orderContainer.setAppListUpdateCallBack(this);
        View itemsPanel = findViewById(R.id.selected_app_card_view);
        ViewGroup.LayoutParams panelParam = itemsPanel.getLayoutParams();
        panelParam.width = layoutAttr.getItemsAreaWidth();
        panelParam.height = layoutAttr.getItemsAreaHeight();
        itemsPanel.setLayoutParams(panelParam);
        dataHelper.startLoad();
    }

    /**
     * Entry point from both inset callbacks. Half-folded mode posts the work to cardView so it
     * runs after the card has been measured, because applyDisplayLayout compares the card's
     * measured width with the real screen width. If cardView is null in that mode, nothing is laid
     * out but the flag is still set.
     */
    private void applyLayout(int deviceLeft, int deviceRight) {
        if (layoutApplied) {
            return;
        }
        if (FoldScreenUtils.isHalfFoldedMode()) {
            if (cardView != null) {
                cardView.post(new Runnable() {
                    public void run() {
                        relayoutOnDisplay(deviceLeft, deviceRight);
                    }
                });
            }
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            applyDimensionLayout(deviceLeft, deviceRight);
        } else {
            applyDefaultLayout();
        }
        layoutApplied = true;
    }

    /**
     * Landscape path: the selected panel gets a fixed width at once, but the items area is sized
     * later in onContainerLayout, since that needs the title view's laid-out height.
     */
    private void applyDefaultLayout() {
        int width = CommonUtil.getShortLineLength(this,
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && !FoldScreenUtils.isHalfFoldedMode());
        View appListSelectedCardView = findViewById(R.id.selected_app_panel);
        ViewGroup.LayoutParams selectedCardViewLayoutParams = appListSelectedCardView.getLayoutParams();
        if (selectedCardViewLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectedCardViewLayoutParams;
            layoutParams.width = width;
            appListSelectedCardView.setLayoutParams(layoutParams);
        }
        OnLayoutListenableLinearLayout panel = findViewById(R.id.app_manager_content_layout);
        panel.setOnLayoutListener(
                (changed, l, t, r, b) -> onContainerLayout(width, changed, l, t, r, b));
    }

    /**
     * Portrait path: the width is the screen width less the safe insets and the device insets on
     * each side. For example, 1080 px minus (48 + 0) and (48 + 0) gives 984 px. The card's margins
     * use the same device insets.
     */
    private void applyDimensionLayout(int deviceLeft, int deviceRight) {
        float insetStart = getResources().getDimension(R.dimen.safe_inset_start);
        float insetEnd = getResources().getDimension(R.dimen.safe_inset_end);
        int width = getResources().getDisplayMetrics().widthPixels - (int) (insetStart + deviceLeft)
                - (int) (insetEnd + deviceRight);
        configureLayout(width, 0);
        setMarginsById(R.id.selected_app_card_view,
                (int) (getResources().getDimension(R.dimen.margin_start) + deviceLeft),
                (int) (getResources().getDimension(R.dimen.margin_end) + deviceRight));
        setupViews();
        loadBackground(width);
    }

    /**
     * Used when the measured card plus the display insets fills the real screen width; the insets
     * come from theme dimensions plus the device insets.
     */
    private void applyCarLayout(int deviceLeft, int deviceRight) {
        // theme attribute ids from the system resource package
        int insetStart =
                CommonUtil.getThemeDimensionPixelSize(this, 33620168) + deviceLeft;
        int insetEnd =
                CommonUtil.getThemeDimensionPixelSize(this, 33620170) + deviceRight;
        int width = getResources().getDisplayMetrics().widthPixels - insetStart - insetEnd;
        configureLayout(width, 0);
        setMarginsById(R.id.selected_app_card_view,
                insetStart - getResources().getDimensionPixelSize(R.dimen.car_margin_1),
                insetEnd - getResources().getDimensionPixelSize(R.dimen.car_margin_5));
        setupViews();
        loadBackground(width);
    }

    /**
     * Used when the card does not fill the screen. It takes 60% of the width less the insets, e.g.
     * 0.6 × 2000 = 1200, minus 48 and 48, gives 1104 px.
     */
    private void applyScaledLayout(int deviceLeft, int deviceRight) {
        int insetStart = (int) (getResources().getDimension(R.dimen.safe_inset_start) + deviceLeft);
        int insetEnd = (int) (getResources().getDimension(R.dimen.safe_inset_end) + deviceRight);
        int width = (int) (0.6f * getResources().getDisplayMetrics().widthPixels) - insetStart -
                insetEnd;
        configureLayout(width, 0);
        setMarginsById(R.id.selected_app_card_view, insetStart, insetEnd);
        setupViews();
        loadBackground(width);
    }

    /**
     * Runs on each layout of the content panel, but only the first pass does work. The vertical
     * budget is the screen height less the status bar, action bar, title margin and title height.
     * If the default layout's items area is taller than that budget, layoutAttr is rebuilt from
     * the budget with fixed-height flag 1.
     */
    private void onContainerLayout(int width, boolean changed, int l, int t, int r, int b) {
        if (!itemsAreaMeasured) {
            int allocatedVertical = getResources().getDisplayMetrics().heightPixels
                    - ScreenUtils.getStatusBarHeightPx(this)
                    - ScreenUtils.getActionBarHeight(this)
                    - getResources().getDimensionPixelSize(R.dimen.app_list_fragment_title_margin_top)
                    - titleView.getHeight();
            configureLayout(width, 0);
            if (layoutAttr.getItemsAreaHeight() > allocatedVertical) {
                configureLayout(allocatedVertical, 1);
            }
            setMarginsById(R.id.items_panel_end, 0, getMargin());
            setupViews();
            loadBackground(layoutAttr.getItemsAreaWidth());
            itemsAreaMeasured = true;
        }
    }

    /**
     * Called on the main thread after a list-change notice. It does nothing until the first load
     * has finished or after the activity is destroyed. A container hidden for lack of an order
     * file is revealed once apps exist.
     */
    private void refreshAppList() {
        if (orderContainer == null || !dataHelper.isLoaded() || isDestroyed()) {
            return;
        }
        if (orderContainer.getVisibility() == View.GONE && !CommonUtil.isCollectionEmpty(getAllAppList())) {
            setOrderContainerVisible(true);
        }
        orderContainer.refreshAppList();
    }

    /**
     * Runs on the main thread with a finished load. The title and icon are applied before the list
     * is refreshed, and a restored page index is scrolled to only once.
     */
    private void applyLoadedData(AppManagerDataHelper.LoadResult result) {
        if (orderContainer == null || isDestroyed()) {
            return;
        }
        if (orderContainer.getVisibility() == View.GONE && result.appList.isPresent() &&
                !CommonUtil.isCollectionEmpty(result.appList.get())) {
            setOrderContainerVisible(true);
        }
        orderContainer.setTitleAndIcon(result.filterCarType, result.icon);
        orderContainer.refreshAppList();
        if (restartLoader) {
            restartLoader = false;
            orderContainer.scheduleScrollToPage(savedPageIndex);
        }
    }

    /**
     * Picks the car layout only when the card's measured width plus both display insets equals the
     * real display width in pixels; otherwise it uses the scaled layout. With a null cardView, no
     * layout is applied.
     */
    private void applyDisplayLayout(
            int displayLeft,
            int displayRight,
            int deviceLeft,
            int deviceRight,
            WindowManager windowManager) {
        Display hostDevice = windowManager.getDefaultDisplay();
        Point deviceRealSize = new Point();
        hostDevice.getRealSize(deviceRealSize);
        DisplayMetrics metrics = new DisplayMetrics();
        hostDevice.getMetrics(metrics);
        if (cardView != null) {
            if (cardView.getMeasuredWidth() + displayLeft + displayRight == deviceRealSize.x) {
                applyCarLayout(deviceLeft, deviceRight);
            } else {
                applyScaledLayout(deviceLeft, deviceRight);
            }
        }
    }

    /**
     * Runs only when the app context yields a window manager; if it does not, the layout stays
     * unapplied.
     */
    private void relayoutOnDisplay(int deviceLeft, int deviceRight) {
        int displayLeft = getResources().getDimensionPixelSize(R.dimen.safe_inset_start);
        int displayRight = getResources().getDimensionPixelSize(R.dimen.safe_inset_end);
        CarDisplayUtils.getWindowManager(CarApplication.getAppContext())
                .ifPresent(
                        wm -> applyDisplayLayout(displayLeft, displayRight, deviceLeft, deviceRight, wm));
    }

    /**
     * Shows or hides the order container, title, card and panel together. The spacer after the
     * panel gets a start margin only while the panel is visible, so hiding it leaves no gap. If
     * the panel view is absent, the method returns before touching the spacer.
     */
    private void setOrderContainerVisible(boolean visible) {
        DraleRiaLog.info(TAG, "update order container." + visible);
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (orderContainer != null) {
            orderContainer.setVisibility(visibility);
        }
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
        View cardViewRef = findViewById(R.id.selected_app_card_view);
        if (cardViewRef != null) {
            cardViewRef.setVisibility(visibility);
        }
        View panel = findViewById(R.id.selected_app_panel);
        if (panel == null) {
            return;
        }
        panel.setVisibility(visibility);
        View spacer = findViewById(R.id.items_panel_end);
        if (spacer != null) {
            ViewGroup.LayoutParams params = spacer.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).setMarginStart(visible
                        ? getResources().getDimensionPixelSize(R.dimen.app_list_fragment_padding) : 0);
                spacer.setLayoutParams(params);
            }
        }
    }

    /**
     * Only RelativeLayout parameters are changed; a view in any other parent keeps its margins.
     */
    private void setMarginsById(int id, int start, int end) {
        View view = findViewById(id);
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vlp;
            lp.setMarginStart(start);
            lp.setMarginEnd(end);
            view.setLayoutParams(lp);
        }
    }

    // Get layout resource identifier according to screen orientation and window mode
    private int getLayoutResId() {
        // Check if current orientation is not portrait and not in half-folded mode
        if (!FoldScreenUtils.isHalfFoldedMode()
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Return landscape layout resource
            return R.layout.app_manager_activity;
        }
        // Return portrait layout resource
        return R.layout.app_manager_activity_portrait;
    }

    /**
     * The corner radius comes from a theme dimension, and the background uses the activated card
     * colour.
     */
    private void applyCardStyle() {
        float radius = CommonUtil.getThemeDimension(this, 33620212);
        int color = getResources().getColor(R.color.car_card_bg_color_activated, null);
        CardView card = findViewById(R.id.selected_app_card_view);
        card.setRadius(radius);
        card.setCardBackgroundColor(color);
    }

    /**
     * The order container sees each touch first so that it can run drags; when it consumes an
     * event, the normal dispatch is skipped for that event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (orderContainer != null) {
            return orderContainer.onDragTouchEvent(event) || super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, and portrait insets are
        // enabled for the base activity's inset callbacks.
        setContentView(getLayoutResId());
        portraitInsetsEnabled = true;
        if (savedInstanceState != null) {
            restartLoader = savedInstanceState.getBoolean(SAVE_INSTANCE_RESTART_LOADER_DATA, false);
            savedPageIndex = savedInstanceState.getInt(SAVE_INSTANCE_ORDER_PAGE_INDEX_DATA, 0);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        cardView = findViewById(R.id.selected_app_card_view);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.app_classify, CommonUtil.getAppNewName()));

        // The fragment is committed before the intent is validated, so it is added even when the
        // activity then finishes.
        listFragment = new AppManagerFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.all_app_list, listFragment)
                .commit();

        Intent intent = getIntent();
        if (null == intent) {
            DraleRiaLog.warn(TAG, "null intent");
            finish();
            return;
        }
        // Without this parcelable the screen has no device to work on, so the activity finishes.
        Optional<DeviceInfo> deviceInfoOp = IntentWrapperUtils.getParcelableExtra(intent, "dev_info");
        if (!deviceInfoOp.isPresent()) {
            DraleRiaLog.warn(TAG, "null device info from intent");
            finish();
            return;
        }

        deviceInfo = deviceInfoOp.get();
        dataHelper = new AppManagerDataHelper(deviceInfo, this);
        titleView = findViewById(R.id.order_manager_title);

        // At large font scales the title is set to twice the base size in pixels.
        if (FontScaleUtils.isFontScaleAtLeast2()) {
            int textSize = getResources().getDimensionPixelSize(R.dimen.attr_font_size);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 2.0f);
        }
        applyCardStyle();
        // Each registration here is matched by a removal in onDestroy except register on the icon
        // updater.
        ConnectionManager.getInstance().addCallback(connectionListener);
        CarThemeManager.getInstance().registerCallback(this);
        DynamicIconUpdaterManager.getInstance().register();
        DynamicIconUpdaterManager.getInstance().addCallBack(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (dataHelper != null) {
            dataHelper.release();
        }
        // The decoded background is recycled only if one was made and is not already recycled.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        ConnectionManager.getInstance().removeCallback(connectionListener);
        CarThemeManager.getInstance().unregisterCallback(this);
        DynamicIconUpdaterManager.getInstance().removeCallBack(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null == outState) {
            return;
        }
        // Always marks a restart, so a recreated activity scrolls to the saved page once the data
        // reloads.
        outState.putBoolean(SAVE_INSTANCE_RESTART_LOADER_DATA, true);
        if (orderContainer != null) {
            outState.putInt(SAVE_INSTANCE_ORDER_PAGE_INDEX_DATA, orderContainer.getmCurrentPageIndex());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.handleHomeItem(item);
    }

    @Override
    public List<AppInfo> getAllAppList() {
        if (dataHelper == null) {
            return new ArrayList<>(0);
        }
        return dataHelper.getAppList();
    }

    @Override
    public void onAppListChange() {
        // List changes may arrive off the main thread, so the refresh is posted there.
        TaskExecutor.runOnMainThread(() -> refreshAppList());
    }

    @Override
    public String getCallbackName() {
        return TAG;
    }

    /**
     * Ignored in landscape; otherwise the left and right insets feed the layout before the base
     * class applies them.
     */
    @Override
    public void onApplyPortraitLayoutInsets(Rect insets) {
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        applyLayout(insets.left, insets.right);
        super.onApplyPortraitLayoutInsets(insets);
    }

    @Override
    public void onApplyLandscapeLayoutInsets(Rect insets) {
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        applyLayout(0, 0);
    }

    @Override
    public boolean onThemeChanged() {
        DraleRiaLog.info(TAG, "onThemeChanged.");
        if (layoutAttr != null) {
            loadBackground(layoutAttr.getItemsAreaWidth());
            return true;
        }
        return false;
    }

    /**
     * Picks and loads the wallpaper on a worker thread, then installs it on the UI thread.
     * calculatedWidth sets the decode sample size when a bundled resource is used.
     */
    private void loadBackground(int calculatedWidth) {
        CarUiThread.execute(
                new CarUiThread.SimpleAsyncTask() {
                    private int resId;
                    private Bitmap bitmap = null;

                    // Starts from the device's wallpaper resource; in light mode a bundled round
                    // wallpaper replaces it, chosen by whether the device has a landscape-sized
                    // screen.
                    private void resolveWallpaper() {
                        resId =
                                CarDisplayUtils.getWallpaperResId(
                                        deviceInfo.getDeviceType(), deviceInfo.getCapability());
                        if (!ThemeConfigManager.getInstance().isDarkMode()) {
                            resId =
                                    CarDisplayUtils.isLandscapeSize(
                                            deviceInfo.getDeviceType(), deviceInfo.getCapability())
                                            ? R.drawable.wallpaper_order_round
                                            : R.drawable.wallpaper_order_round_portrait;
                        }
                    }

                    @Override
                    public boolean runInThread() {
                        resolveWallpaper();
                        // A device bitmap is fetched only when the stored "IDENTIFY" setting
                        // differs from the car identify code. An unset value defaults to that
                        // code, so no fetch happens then.
                        String identifyCode =
                                CarApplication.getAppContext().getString(R.string.app_device_identify_car);
                        if (!identifyCode.equals(
                                DraleRiaSettings.getInstance().getString("IDENTIFY", identifyCode))) {
                            bitmap = CarDisplayUtils.getWallpaperBitmap(resId, deviceInfo);
                        }
                        return true;
                    }

                    @Override
                    public void runInUiThread() {
                        // Without a fetched bitmap, the resource is first read for bounds only,
                        // then decoded with a sample size of at least 2. For example, a resource
                        // 2400 px wide for a width of 1000 gives 2.4, truncated to 2; a target
                        // wider than the image also gives 2. inScaled is off so density scaling
                        // does not enlarge it again.
                        if (bitmap != null) {
                            backgroundBitmap = bitmap;
                        } else {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeResource(getResources(), resId, opts);
                            float sample = opts.outWidth;
                            int scale =
                                    calculatedWidth > sample ? 2 : (int) (sample / (float) calculatedWidth);
                            opts.inSampleSize = scale < 2 ? 2 : scale;
                            opts.inJustDecodeBounds = false;
                            opts.inScaled = false;
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), resId, opts);
                        }
                        BitmapDrawable drawable =
                                new BitmapDrawable(getResources(), backgroundBitmap);
                        orderContainer.setBackground(drawable);
                    }
                });
    }

    @Override
    public void dynamicIconChanged(AppInfo changedAppInfo) {
        if (orderContainer != null) {
            orderContainer.refreshAppList();
        }
    }

    @Override
    public void onLoadFinished(AppManagerDataHelper.LoadResult result) {
        // A null result is dropped, so nothing is posted.
        if (result == null) {
            return;
        }
        // restartLoader is cleared by the apply task once it has scheduled the scroll.
        TaskExecutor.runOnMainThread(() -> applyLoadedData(result));
    }

    /**
     * Reacts only to events for the device this screen was opened for, matched by hashed device
     * id.
     */
    private final DeviceConnectionCallback connectionListener =
            new DeviceConnectionCallback() {
                @Override
                public void onBrandIconReceive(DeviceInfo deviceInfo) {
                    if (deviceInfo == null) {
                        return;
                    }
                    if (AppManagerActivity.this.deviceInfo.getHashedDeviceId()
                            .equals(deviceInfo.getHashedDeviceId())) {
                        DraleRiaLog.info(TAG, "update brand icon and name");
                        // The icon is loaded on the callback's thread and applied through the main
                        // handler; the device address is used as the title.
                        Optional<Drawable> iconBitmap = AppManagerDataHelper.loadAppIcon(
                                CarApplication.getAppContext(),
                                deviceInfo.getHashedDeviceId());
                        Optional<String> title = Optional.ofNullable(deviceInfo.getAddress());
                        TaskExecutor.getInstance().getMainHandler().post(() -> updateBrandInfo(title, iconBitmap));
                    }
                }

                @Override
                public void onDeviceRemove(DeviceInfo deviceInfo) {
                    if (deviceInfo == null) {
                        return;
                    }
                    if (AppManagerActivity.this.deviceInfo.getHashedDeviceId()
                            .equals(deviceInfo.getHashedDeviceId())) {
                        // Removing this device closes the screen.
                        finishOnMainThread();
                    }
                }

                private void updateBrandInfo(Optional<String> title, Optional<Drawable> iconBitmap) {
                    // Skips the update if the views have not been set up yet.
                    if (orderContainer == null) {
                        return;
                    }
                    orderContainer.setTitleAndIcon(title, iconBitmap);
                }
            };
}
