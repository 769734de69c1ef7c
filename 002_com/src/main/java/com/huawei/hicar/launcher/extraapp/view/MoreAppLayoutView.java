/*
 * Shows the downloaded apps as pages of icons that scroll sideways, with a toolbar back button
 * above them and a panel that appears when the list is empty. When inflation finishes, the view
 * looks up its children, sets padding from the car display and the dock, wires up the toolbar,
 * builds the adapter and applies theme resources. Attaching to a window registers the
 * configuration, dock-click and theme callbacks and creates the list manager and the controller.
 * Detaching removes those callbacks and clears both objects. The list manager reports changes
 * through updateRecyclerView, which moves to the main thread before it toggles the empty panel and
 * hands the list to the adapter.
 */
package com.huawei.hicar.launcher.extraapp.view;

import com.huawei.draleria.launcher.extraapp.view.ExtraCarAppLayoutAttrImpl;
import com.huawei.draleria.launcher.extraapp.view.DownloadAppListMgr;
import com.huawei.draleria.launcher.extraapp.view.DownloadAppIconAdapter;
import display.DisplayHelper;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.LayoutUtils;
import com.huawei.draleria.common.carfocus.baseview.BaseFrameLayout;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.hicar.common.layout.ScreenLayoutInfo;
import com.huawei.hicar.deviceai.R;
import com.huawei.hicar.launcher.app.adapter.AppIconAdapter;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.extraapp.controller.IDownloadAppController;
import com.huawei.draleria.launcher.extraapp.controller.IMoreAppViewOperate;
import com.huawei.hicar.launcher.rebound.ReboundHelper;
import com.huawei.draleria.launcher.util.HorizontalLayoutManager;
import com.huawei.draleria.launcher.util.PageScrollHelper;
import com.huawei.draleria.launcher.views.LauncherIndicator;
import com.huawei.draleria.systemui.dock.DockStateManager;
import app.theme.ThemeManager;

import config.ConfigurationManager;

import executor.BackgroundExecutor;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

import cardisplay.CarDisplayUtil;

import screen.ScreenParams;

/**
 * 更多应用页面，显示已下载的应用列表
 */
public class MoreAppLayoutView extends FrameLayout implements View.OnClickListener, IMoreAppViewOperate,
        ConfigurationCallbacks, DockStateManager.DockViewClickCallBack, ThemeCallBack {
    private static final String TAG = "MoreAppLayoutView ";

    /**
     * Log tag used for warnings from the toolbar button's key listener.
     */
    private static final String FOCUS_TAG = ":Focus MoreAppView ";

    private FrameLayout mMoreToolbarLayout;

    private BaseFrameLayout mMoreBtnLeftLayout;

    private ImageView mMoreBtnLeftImg;

    private TextView mMoreToolbarName;

    private FrameLayout mMoreItemLayout;

    private RecyclerView mMoreRecyclerView;

    private LauncherIndicator mMoreIndicator;

    /**
     * Built in initRecyclerView and built again each time resetView runs; it is null before that,
     * which is why setRecycleData checks it.
     */
    private AppIconAdapter mMoreIconAdapter = null;

    private HorizontalLayoutManager mMoreHorizontalLayoutManager;

    /**
     * Sizing attributes worked out from the car display metrics; they stay null if no car display
     * is present, and they are passed as they are to the adapter and the layout manager.
     */
    private ExtraCarAppLayoutAttrImpl mAppLayoutAttr;

    /**
     * Read once in onFinishInflate before any padding is computed, because initLayoutParams and
     * initToolbar both add it to their padding.
     */
    private int mDefaultMargin;

    /**
     * Context that supplies themed colors and drawables; it starts as the application context, and
     * resetView replaces it with the car display context when one is available.
     */
    private Context mThemeModeContext = CarApplication.getAppContext();

    private LinearLayout mNoMoreAppLayout;

    private TextView mNoMoreAppText;

    private ImageView mNoMoreAppImage;

    // 下载应用列表管理类
    private DownloadAppListMgr mDownloadAppListMgr = null;

    // 应用跳转管理类
    private IDownloadAppController mDownloadAppController = null;

    /**
     * 初始化View的宽高、margin边距等布局参数
     */
    private void initLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        Optional<Display> display = CarDisplayUtil.getCarDisplay();
        // With no car display, mAppLayoutAttr stays null and the padding and indicator updates
        // below are skipped.
        if (!display.isPresent()) {
            return;
        }
        display.get().getRealMetrics(dm);
        ScreenLayoutInfo layoutInfo = new ScreenLayoutInfo(new ScreenParams(dm.widthPixels, dm.heightPixels, dm.density));
        mAppLayoutAttr = new ExtraCarAppLayoutAttrImpl(layoutInfo);
        mAppLayoutAttr.init();

        // The dock size becomes extra padding on the side where the dock sits. For example, a
        // margin of 24 and a dock of 80 give a left padding of 104 and a right padding of 24 in
        // landscape, or a bottom padding of 80 in portrait.
        int horizontalMargin = DisplayHelper.getInstance().getDockSize();
        if (CarDisplayUtil.isLandscape()) {
            mMoreItemLayout.setPadding(mDefaultMargin + horizontalMargin, 0, mDefaultMargin, 0);
        } else {
            mMoreItemLayout.setPadding(mDefaultMargin, 0, mDefaultMargin, horizontalMargin);
            // Only portrait also sets fixed top and bottom margins on the list itself.
            setPortLayoutMargin(mMoreRecyclerView);
        }

        updateIndicatorLayout(mMoreIndicator);
    }

    private void initRecyclerView() {
        int itemLayoutId = CarDisplayUtil.isLandscape() ? R.layout.more_app_layout_view_item_layout_id : R.layout.more_app_layout_view_item_layout_id_2;
        // At inflation time onAttachedToWindow has not yet created the list manager, so the first
        // adapter gets a null list; data arrives later through setRecycleData.
        mMoreIconAdapter = new DownloadAppIconAdapter(getContext(), itemLayoutId,
                (mDownloadAppListMgr == null) ? null : mDownloadAppListMgr.getDownloadAppInfoList(), mAppLayoutAttr);
        mMoreHorizontalLayoutManager = new HorizontalLayoutManager(mAppLayoutAttr);
        setupIconRecyclerView(mMoreRecyclerView, mMoreIconAdapter, mMoreHorizontalLayoutManager, mMoreIndicator);
        int moreToolbarSize = getResources().getDimensionPixelSize(R.dimen.more_app_layout_view_more_toolbar_size);
        // Adjusts the list edges by the toolbar size dimension.
        LayoutUtils.adjustRecyclerViewEdge(mMoreRecyclerView, moreToolbarSize);
    }

    private void initToolbar() {
        // Uses the same landscape dock offset as the item layout, so the toolbar lines up with the
        // icon list.
        if (CarDisplayUtil.isLandscape()) {
            mMoreToolbarLayout.setPadding(mDefaultMargin + DisplayHelper.getInstance().getDockSize(), 0, mDefaultMargin, 0);
        } else {
            mMoreToolbarLayout.setPadding(mDefaultMargin, 0, mDefaultMargin, 0);
        }
        mMoreBtnLeftLayout.setOnClickListener(this);
        mMoreBtnLeftLayout.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        // The focus highlight radius reuses the toolbar size dimension.
        mMoreBtnLeftLayout.setFocusDrawableRadius(getResources().getDimensionPixelSize(R.dimen.more_app_layout_view_more_toolbar_size));
        updateText();
    }

    public MoreAppLayoutView(Context context) {
        this(context, null);
    }

    public MoreAppLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreAppLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Child views are not looked up here because they do not exist until onFinishInflate.
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getCurrentName() {
        return MoreAppLayoutView.class.getName();
    }

    /**
     * Inflates from the car display context, or from the application context if there is none. It
     * always returns a present Optional and sets the id so callers can find the view by id.
     */
    public static Optional<View> create(Context context) {
        View moreView = LayoutInflater.from(CarDisplayUtil.getCarContext().orElseGet(CarApplication::getAppContext))
                .inflate(R.layout.more_app_layout_view_layout, null);
        moreView.setId(R.id.layout_more_apps);
        return Optional.of(moreView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "onAttachedToWindow");
        // Each registration here has a matching removal in onDetachedFromWindow.
        ConfigurationManager.getInstance().addCallback(this);
        DockStateManager.getInstance().registerViewClickCallback(this);
        ThemeManager.getInstance().addThemeCallBack(this);

        // After a detach both objects are null, so a new attach creates fresh ones. The manager
        // reports list changes through updateRecyclerView.
        if (mDownloadAppListMgr == null) {
            mDownloadAppListMgr = new DownloadAppListMgr();
            mDownloadAppListMgr.init(this::updateRecyclerView);
        }

        if (mDownloadAppController == null) {
            mDownloadAppController = IDownloadAppController.create();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, "onDetachedFromWindow");
        ConfigurationManager.getInstance().removeCallback(this);
        DockStateManager.unregisterViewClickCallback(this);
        ThemeManager.getInstance().removeThemeCallBack(this);

        if (mDownloadAppListMgr != null) {
            // Once the manager is nulled, app add, remove and theme events and any update that is
            // still posted do nothing until the next attach.
            mDownloadAppListMgr.destroy();
            mDownloadAppListMgr = null;
        }

        mDownloadAppController = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DraleRiaLog.info(TAG, "onFinishInflate");
        // The order matters. The views must be found first. The margin must be set before it is
        // used in padding. mAppLayoutAttr must exist before initRecyclerView passes it to the
        // adapter and the layout manager.
        mDefaultMargin = LayoutUtils.getDefaultMargin();
        initViewName();
        initLayoutParams();
        initToolbar();
        initRecyclerView();
        setKeyListener();
        // resetView calls initRecyclerView again, so when a car context exists the adapter is
        // built a second time with the themed resources.
        resetView();
    }

    private void initViewName() {
        mMoreToolbarLayout = findViewById(R.id.more_layout_toolbar);
        mMoreBtnLeftLayout = findViewById(R.id.more_button_left);
        mMoreBtnLeftImg = findViewById(R.id.more_button_left_img);
        mMoreToolbarName = findViewById(R.id.more_text_toolbar_name);
        mMoreItemLayout = findViewById(R.id.more_layout_item);
        mMoreRecyclerView = findViewById(R.id.more_recycler_view);
        mMoreIndicator = findViewById(R.id.more_launcher_indicator);
        mNoMoreAppLayout = findViewById(R.id.no_more_app_layout);
        mNoMoreAppText = findViewById(R.id.no_more_app_text);
        mNoMoreAppImage = findViewById(R.id.no_more_app_img);
    }

    private void resetView() {
        Optional<Context> context = CarDisplayUtil.getCarContext();
        // Without a car context, the theme resources are not applied and the adapter is not
        // rebuilt.
        if (!context.isPresent()) {
            DraleRiaLog.info(TAG, "resetView context is null");
            return;
        }
        mThemeModeContext = context.get();
        setBackground(mThemeModeContext.getDrawable(R.color.emui_color_subbg));
        mMoreBtnLeftLayout.setBackground(mThemeModeContext.getDrawable(R.drawable.media_card_content_view_image_drawable_2));
        mMoreBtnLeftImg.setBackground(mThemeModeContext.getDrawable(R.drawable.more_app_layout_view_background));
        mMoreToolbarName.setTextColor(mThemeModeContext.getColor(R.color.emui_color_primary));
        mNoMoreAppText.setTextColor(mThemeModeContext.getColor(R.color.emui_color_secondary));
        mNoMoreAppImage.setImageDrawable(mThemeModeContext.getDrawable(R.drawable.more_app_layout_view_image_drawable));
        // Rebuilds the adapter and the layout manager so the items pick up the new theme; the new
        // adapter takes the manager's current list.
        initRecyclerView();
    }

    private void setupIconRecyclerView(RecyclerView view, AppIconAdapter iconAdapter,
        HorizontalLayoutManager layoutManager, LauncherIndicator indicator) {
        // With a cache size of zero, items that scroll off screen are not kept aside for reuse
        // without rebinding.
        view.setItemViewCacheSize(0);
        view.setHasFixedSize(true);
        view.setAdapter(iconAdapter);
        // The indicator is given to the layout manager before the manager is set on the list.
        // PageScrollHelper then makes the list scroll a page at a time.
        layoutManager.setIndicator(indicator);
        view.setLayoutManager(layoutManager);
        view.setFocusable(false);
        PageScrollHelper pageScrollHelper = new PageScrollHelper();
        pageScrollHelper.attachToRecyclerView(view);
        ReboundHelper.attach(view);
    }

    private void updateIndicatorLayout(LauncherIndicator indicator) {
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.more_app_layout_view_indicator_height);
        ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        // Changes are made only when the parent is a FrameLayout. The indicator spans the full car
        // display width, and its bottom margin equals the indicator height dimension.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.width = CarDisplayUtil.getCarDisplayWidth();
            params.bottomMargin = indicatorHeight;
            indicator.setLayoutParams(params);
        } else {
            DraleRiaLog.warn(TAG, "mLauncherIndicator.getLayoutParams not FrameLayout.LayoutParams");
        }
    }

    private void updateText() {
        if (mMoreToolbarName != null) {
            // Strings come from the application context and are read again when the locale
            // changes.
            mMoreToolbarName.setText(CarApplication.getAppContext().getString(R.string.more_app_layout_view_string));
        }

        if (mNoMoreAppText != null) {
            mNoMoreAppText.setText(CarApplication.getAppContext().getString(R.string.more_app_layout_view_string_2));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick, view is null!");
            return;
        }
        DraleRiaLog.info(TAG, "onClick, view:" + view);
        // Only the toolbar back button is handled, and only while a controller exists, which is
        // between attach and detach.
        if (view.getId() == R.id.more_button_left && mDownloadAppController != null) {
            mDownloadAppController.switchLauncherType(IDownloadAppController.LauncherType.NORMAL_TYPE);
        }
    }

    @Override
    public void onDockViewClick(DockState state) {
        if (state == null) {
            return;
        }

        // Any dock click with a non-null state dismisses the dialog tagged with this string,
        // trailing space included.
        DialogWindowManager.getInstance().dismissDialogByTag("DownloadAppIconAdapter ");
    }

    // 更新跳转图标，可能执行在子线程，将更新转移到主线程UI线程
    private void updateRecyclerView() {
        // Calls from the main thread update at once; calls from other threads are posted to the
        // main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setRecycleData();
        } else {
            // The posted task runs later, so it reads the manager's list as it is when it runs,
            // not when the post was made.
            BackgroundExecutor.getInstance().getMainHandler().post(() -> {
                setRecycleData();
            });
        }
    }

    private void setRecycleData() {

        // After a detach the manager is null, so an update that was already posted does nothing.
        if (mDownloadAppListMgr != null) {
            List<AppInfo> appInfoList = mDownloadAppListMgr.getDownloadAppInfoList();
            // An empty list shows the empty panel, and the adapter still gets the empty list.
            if (appInfoList.isEmpty()) {
               showNoMoreApp();
            } else {
                hideNoMoreApp();
            }
            if (mMoreIconAdapter != null) {
                mMoreIconAdapter.setRecycleData(appInfoList);
            }
        }
    }

    @Override
    public void onAppsAddedOrUpdated(List<AppInfo> appInfo) {
        // Passed to the list manager; ignored while the view is detached.
        if (mDownloadAppListMgr != null) {
            mDownloadAppListMgr.appsAddedOrUpdated(appInfo);
        }
    }

    @Override
    public void onAppsRemoved(List<AppInfo> appInfo) {
        if (mDownloadAppListMgr != null) {
            mDownloadAppListMgr.appsRemoved(appInfo);
        }
    }

    // 监听语言设置改变
    @Override
    public void onLocalChanged() {
        // Only the text is refreshed; layout and theme stay as they are.
        updateText();
    }

    // 监听屏幕布局方向改变
    @Override
    public void onLayoutDirectionChanged(int layoutDirection) {}

    private void setKeyListener() {
        mMoreBtnLeftLayout.setOnKeyListener((v, keyCode, event) -> {
            // Returning false when something is missing lets the system handle the key as usual.
            if (event == null || mMoreBtnLeftLayout == null || mMoreRecyclerView == null) {
                DraleRiaLog.warn(FOCUS_TAG, "setButtonKeyListener, event or click view is null");
                return false;
            }
            boolean result = false;
            // Only key-down events are acted on; key-up and other actions return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // 车机按键，焦点移到应用列表
                    case 742: {
                        mMoreRecyclerView.requestFocus();
                        result = true;
                        break;
                    }
                    // Back performs a click on the button, which goes through onClick and switches
                    // the launcher back to the normal type.
                    case KeyEvent.KEYCODE_BACK:
                        mMoreBtnLeftLayout.performClick();
                        result = true;
                        break;
                    default:
                        break;
                }
            }
            return result;
        });
    }

    @Override
    public void onPhoneThemeChanged() {
        if (mDownloadAppListMgr != null) {
            // A phone theme change asks the manager to reload the app list.
            mDownloadAppListMgr.loadMoreApps();
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.info(TAG, "theme change");
        // Reapplies theme resources and rebuilds the adapter for either mode; the isDarkMode flag
        // is not consulted.
        resetView();
    }

    private void setPortLayoutMargin(View view) {
        // Only FrameLayout parameters are changed; the top and bottom margins come from dimension
        // resources and the side margins are zero.
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0,
                    getResources().getDimensionPixelSize(R.dimen.more_app_list_activity_size),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.more_app_list_activity_offset_h));
            view.setLayoutParams(params);
        }
    }

    private void hideNoMoreApp() {
        // GONE rather than INVISIBLE, so the panel takes up no space while the list is shown.
        mNoMoreAppLayout.setVisibility(GONE);
    }

    private void showNoMoreApp() {
        mNoMoreAppLayout.setVisibility(VISIBLE);
    }
}
