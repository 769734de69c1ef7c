/*
 * Lets the user choose which phone apps appear in the more-apps list, shown as a horizontally
 * paged grid with a page indicator over a blurred wallpaper. Every load, from onCreate or a
 * MoreAppManager callback, shows the loading view and then works on a TaskExecutor thread. That
 * work copies the manager's phone app list, reorders and filters it in sortApps, and fills a
 * first-open default selection in preselectApps. After 600 ms it posts back to the main thread,
 * where applyAppList hands the list to the adapter. The dataReady flag holds back saving until
 * that first hand-off, and both bottom buttons call resumeBlockedApp before finishing.
 */
package com.huawei.draleria.externalapps.moreapp.ui;

import com.huawei.draleria.externalapps.moreapp.ui.MoreAppAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.DimenRes;

import app.status.ThirdPartyAppStatusManager;
import bitmap.util.BitmapHelper;
import app.blur.BlurBuilderFactory;
import app.display6.CarDisplayUtils;
import app.dpi.MoreAppManager;
import car.input.RockerUtils;
import app.display.DisplayInfo;
import app.thread.TaskExecutor;
import app.router.UiHelper;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo.PhoneAppInfo;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo.PkgBaseInfo;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.common.ui.motionblur.builder.IBlurBuilder;
import com.huawei.hicar.externalapps.moreapp.MoreAppChangedListener;
import com.huawei.hicar.externalapps.moreapp.ui.MoreAppRecyclerView;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.extraapp.view.ExtraCarAppLayoutAttrImpl;
import com.huawei.hicar.launcher.rebound.ReboundManager;
import com.huawei.draleria.launcher.util.HorizontalLayoutManager;
import com.huawei.draleria.launcher.util.PageScrollHelper;
import com.huawei.draleria.launcher.views.LauncherIndicator;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import com.huawei.hicar.common.CommonUtil;

/**
 * 配置更多应用列表页面
 */
public class MoreAppListActivity extends CarSettingBaseActivity implements
        MoreAppChangedListener, WallpaperMgr.WallpaperLoadCallback {
    /**
     * 是否第一次打开列表
     */
    private final AtomicBoolean firstOpen = new AtomicBoolean(true);

    /**
     * 数据是否准备完成
     */
    private final AtomicBoolean dataReady = new AtomicBoolean(false);

    /**
     * Created in setupRecyclerView; holds the shown list and the user's current package selection,
     * which saving and the remove and refresh callbacks read back.
     */
    private MoreAppAdapter adapter;

    /**
     * 列表RecyclerView
     */
    private MoreAppRecyclerView recyclerView;

    /**
     * 列表指示器
     */
    private LauncherIndicator indicator;

    /**
     * 列表RecyclerViewManager
     */
    private HorizontalLayoutManager layoutManager;

    /**
     * Made visible at the start of every load and hidden again in applyAppList once data reaches
     * the adapter.
     */
    private View loadingView;

    /**
     * 顶部的提示按钮
     */
    private ImageButton tipsButton;

    /**
     * 提示信息弹框
     */
    private PopupWindow tipsPopup;

    /**
     * 记录提示信息状态，避免重复弹窗
     */
    private boolean tipsShowing = false;

    private LinearLayout backgroundLayout;

    /**
     * initViews must run before setupRecyclerView, which needs the list and indicator views found
     * there. The adapter must exist before the listener is registered and the first load starts,
     * because the callbacks and applyAppList read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_app_list_activity_layout);
        initViews();
        setupRecyclerView();
        MoreAppManager.getInstance().addListener(this);
        // Read before the first load so preselectApps sees the stored flag; true when nothing is
        // stored yet.
        firstOpen.getAndSet(DraleRiaSettings.getInstance().getBoolean(
            "isFirstOpenMoreApp", true));
        loadAppsAsync(MoreAppManager.getInstance().getSelectedApps());

        backgroundLayout = (LinearLayout) findViewById(R.id.more_app_list_root_view);
        WallpaperMgr.getInstance().registerCallback(this);
        applyWallpaperBlur(WallpaperMgr.getInstance().getWallpaperBitmap());
        setFinishWithAnim("com.huawei.hicar.moreapp");
    }

    /**
     * Reloads the whole list but keeps the choices currently made in the adapter, including
     * unsaved ones.
     */
    @Override public void onAllMoreAppRefresh() {
        MoreAppAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        Set<String> set = adapter.getSelectedPackages();
        loadAppsAsync(set);
    }

    /**
     * The left button leaves without saving, and the right button saves on a background thread and
     * leaves. The save is skipped until dataReady is set, so a press before the first list arrives
     * does not pass the adapter's unfilled selection to updateSelectedApps.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.second_left_button:
                // 释放应用
                ThirdPartyAppStatusManager.getInstance().resumeBlockedApp();
                finish();
                break;
            case R.id.second_right_button:
                if (adapter != null && dataReady.get()) {
                    TaskExecutor.getInstance().execute(this::saveAppList);
                }
                // 释放应用
                ThirdPartyAppStatusManager.getInstance().resumeBlockedApp();
                finish();
                break;
            case R.id.more_app_tips:
                toggleTips(view);
                break;
            default:
                break;
        }
    }

    /**
     * Undoes the registrations made while setting up, so the indicator, MoreAppManager and
     * WallpaperMgr stop referring to and calling back into this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info(":MoreAppListActivity ", "onDestroy");
        layoutManager.removePageChangeListener(indicator);
        MoreAppManager.getInstance().removeListener(this);
        WallpaperMgr.getInstance().unregisterCallback(this);
    }

    /**
     * Reloads with the manager's stored selection rather than the adapter's current choices; an
     * empty package name is ignored.
     */
    @Override
    public void onMoreAppAdd(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        Set<String> set = MoreAppManager.getInstance().getSelectedApps();
        loadAppsAsync(set);
    }

    /**
     * Redraws only the one row; indexOf finds it through PhoneAppInfo's equals, and an app missing
     * from the list is ignored.
     */
    @Override public void onMoreAppChange(PhoneAppInfo appInfo) {
        MoreAppAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        List<PhoneAppInfo> phoneAppInfoList = adapter.getData();
        if (phoneAppInfoList == null) {
            return;
        }
        if (appInfo == null) {
            return;
        }
        int position = phoneAppInfoList.indexOf(appInfo);
        if (position < 0) {
            return;
        }
        this.adapter.notifyItemChanged(position);
    }

    @Override public void onMoreAppRemove(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Copied into a new set so removing the package does not touch the set the adapter
        // returned; the reload keeps the other current choices.
        Set<String> set = new HashSet<>(adapter.getSelectedPackages());
        set.remove(pkgName);
        loadAppsAsync(set);
    }

    /**
     * toggleTips stores isTipsDisplayed, so the tips open on their own only once. Posting to the
     * button runs showTips later on the main thread, after pending layout work, so showAsDropDown
     * has a placed anchor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tipsButton != null) {
            if (!DraleRiaSettings.getInstance().getBoolean(
                "isTipsDisplayed", false)) {
                tipsButton.post(this::showTips);
            }
        }
    }

    @Override
    public void onWallpaperLoadFinish(Bitmap bitmap) {
        applyWallpaperBlur(bitmap);
    }

    /**
     * True only for a non-null app with a package name that LauncherAppsCompat resolves to a
     * launcher activity.
     */
    private static boolean isLauncherAvailable(PhoneAppInfo info) {
        return info != null && !TextUtils.isEmpty(info.getPkgName()) &&
            LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                .getLauncherActivity(info.getPkgName()) != null;
    }

    /**
     * Runs on the main thread from the delayed post in loadAppList; a full refresh is used because
     * both order and selection can change.
     */
    private void applyAppList(List<PhoneAppInfo> data, Set<String> set) {
        if (adapter != null) {
            adapter.setData(data, set);
            adapter.notifyDataSetChanged();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void applyBackground(Drawable background) {
        if (backgroundLayout != null) {
            backgroundLayout.setBackground(background);
        }
    }

    /**
     * An app counts as available when createAppInfo returns a value for its package. Available
     * apps in the selection go to selectedList, and available unselected ones stay where they are.
     * Unavailable apps go to recvList when recommended and to otherList otherwise, whatever the
     * selection says.
     */
    private static void classifyApp(Set<String> set, List<PhoneAppInfo> selectedList,
        List<PhoneAppInfo> recvList, List<PhoneAppInfo> otherList, PhoneAppInfo appInfo) {

        boolean available = MoreAppManager.getInstance().createAppInfo(appInfo.getPkgName())
            .isPresent();

        if (set.contains(appInfo.getPkgName()) && available) {
            selectedList.add(appInfo);
            return;
        }
        if (available) {
            return;
        }
        if (appInfo.isRecommended()) {
            recvList.add(appInfo);
        } else {
            otherList.add(appInfo);
        }
    }

    private Optional<Drawable> createBlurDrawable(Bitmap bitmap) {
        return BitmapHelper.toDrawable(bitmap, this.getApplicationContext());
    }

    /**
     * A null or recycled bitmap cannot be blurred, so the current background stays until
     * onWallpaperLoadFinish brings a usable one.
     */
    private void applyWallpaperBlur(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            DraleRiaLog.warn(":MoreAppListActivity ", "wallpaper invalid");
            return;
        }
        IBlurBuilder blurBuilder = BlurBuilderFactory.createBlurBuilder();
        int style = ThemeConfigManager.getInstance().isDarkMode() ? 1 : 6;
        // Each step yields an Optional, so a failed blur or drawable conversion leaves the
        // background unchanged.
        blurBuilder.style(style)
            .blur(bitmap)
            .flatMap(this::createBlurDrawable)
            .ifPresent(this::applyBackground);
    }

    private void dismissTips(View view) {
        tipsPopup.dismiss();
    }

    /**
     * Fills the popup built in createTipsPopup, so tipsPopup must already be set. The width is a
     * dimension, or 60% of the raw display width on small screens: a 1920 px wide display gives
     * 1152 px.
     */
    private void getInitializedViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.more_app_list_activity_root_view, null);
        rootView.setOnClickListener(this::dismissTips);
        int width = getDimensionSize(R.dimen.more_app_list_activity_width);
        if (DockSizeManager.isSmallScreen()) {
            width = (int) (CarDisplayUtils.getRawWidth() * 0.6f);
        }
        tipsPopup.setWidth(width);
        tipsPopup.setContentView(rootView);
    }

    private int getDimensionSize(@DimenRes int id) {
        return resources.getDimensionPixelSize(id);
    }

    /**
     * Runs on executor threads and is synchronized so that overlapping loads do not both decide
     * the default. It acts only while firstOpen is set. An empty selection gets up to three
     * launchable apps and clears the flag, but if none qualify the flag stays set and the next
     * load retries. A non-empty selection just clears the flag. The passed set is changed in place
     * and later given to the adapter.
     */
    private synchronized void preselectApps(List<PhoneAppInfo> phoneAppInfos, Set<String> selectSet) {
        if (!firstOpen.get()) {
            return;
        }
        if (CommonUtil.isCollectionEmpty(selectSet)) {
            // Takes them from the front of the already sorted list: if A, B, C, D all launch, A, B
            // and C are chosen; if only B and D launch, those two are.
            Set<String> preselect = phoneAppInfos.stream()
                .filter(MoreAppListActivity::isLauncherAvailable)
                .limit(3L)
                .map(PkgBaseInfo::getPkgName)
                .collect(Collectors.toSet());
            if (!CommonUtil.isCollectionEmpty(preselect)) {
                selectSet.addAll(preselect);
                DraleRiaSettings.getInstance()
                    .putBoolean("isFirstOpenMoreApp", false);
                firstOpen.getAndSet(false);
            }
        } else {
            DraleRiaSettings.getInstance()
                .putBoolean("isFirstOpenMoreApp", false);
            firstOpen.getAndSet(false);
        }
    }

    /**
     * DPAD_RIGHT on the right button enters the list, and MoreAppRecyclerView sends DPAD_LEFT on
     * its first item back to that button, so focus can cycle between them.
     */
    private void initViews() {
        initTopBar(false);
        if (resources != null) {
            titleView.setText(resources.getString(R.string.more_app_list_activity_string));
        }
        tipsButton = (ImageButton) findViewById(R.id.more_app_tips);
        tipsButton.setOnClickListener(this);
        tipsButton.setOnKeyListener(MoreAppListActivity::onTipsButtonKey);
        recyclerView = (MoreAppRecyclerView) findViewById(R.id.moreAppListView);
        int sideMargin = CommonUtil.getWindowWidthLevel();
        UiHelper.setMargins(recyclerView, sideMargin, 0, sideMargin, 0);
        indicator = (LauncherIndicator) findViewById(R.id.moreAppListIndicator);
        loadingView = findViewById(R.id.app_list_loading_view);
        HwButton left = (HwButton) findViewById(R.id.second_left_button);
        left.setOnClickListener(this);
        HwButton right = (HwButton) findViewById(R.id.second_right_button);
        // On small screens the two buttons keep their layout sizes; otherwise both get the
        // more_app_list_activity_size dimension.
        if (!DockSizeManager.isSmallScreen()) {
            int size = getDimensionSize(R.dimen.more_app_list_activity_size);
            UiHelper.setSize(left, size, 0);
            UiHelper.setSize(right, size, 0);
        }
        UiHelper.setSizeAndHorizontalMargins(right, 0, 0,
            getDimensionSize(R.dimen.more_app_list_activity_dimen_2), sideMargin);
        right.setOnClickListener(this);
        right.setOnKeyListener(this::onSecondaryButtonKey);
    }

    /**
     * Each call starts its own load, and every load posts its result with the same delay. The list
     * that posts last is the one left in the adapter.
     */
    private void loadAppsAsync(Set<String> selectedPkgs) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        TaskExecutor.getInstance().execute(() -> loadAppList(selectedPkgs));
    }

    private void loadAppList(Set<String> selectSet) {
        // A copy, so sorting and filtering never change the manager's list.
        List<PhoneAppInfo> data =
            new ArrayList<>(MoreAppManager.getInstance().getPhoneAppList());
        sortApps(data, selectSet);
        // Runs after sorting so defaults come from the top of the ordered list.
        preselectApps(data, selectSet);
        // Set only once the list has reached the adapter, after the 600 ms delay below.
        TaskExecutor.getInstance().getMainHandler().postDelayed(
            () -> {
                applyAppList(data, selectSet);
                dataReady.getAndSet(true);
            },
            600L);
    }

    /**
     * Called however the popup closes, outside touches included, so the next toggleTips opens it
     * instead of closing it.
     */
    private void onTipsDismissed() {
        tipsShowing = false;
    }

    /**
     * Called on each global layout. If the first indicator dot was laid out with zero height,
     * another layout pass is requested. Nothing happens while the indicator has no children.
     */
    private void relayoutIfEmpty() {
        if (indicator != null && indicator.getChildCount() > 0) {
            View indicatorItem = indicator.getChildAt(0);
            if (indicatorItem.getHeight() == 0) {
                DraleRiaLog.info(":MoreAppListActivity ", "requestLayout");
                indicator.requestLayout();
            }
        }
    }

    /**
     * Consumes only a DPAD_LEFT key-down, passing 743 to RockerUtils.moveRockerRight; other keys
     * keep default handling.
     */
    private static boolean onTipsButtonKey(View view, int keyCode, KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                RockerUtils.moveRockerRight(743);
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes only a DPAD_RIGHT key-down, and only when the list exists; other keys keep default
     * handling.
     */
    private boolean onSecondaryButtonKey(View view, int keyCode, KeyEvent event) {
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (recyclerView != null) {
                    recyclerView.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    private void saveAppList() {
        MoreAppManager.getInstance().updateSelectedApps(adapter.getSelectedPackages());
    }

    /**
     * Returns early without a list view, leaving adapter null, which applyAppList and several
     * callbacks check.
     */
    private void setupRecyclerView() {
        if (recyclerView == null) {
            return;
        }
        DisplayInfo displayInfo =
            new DisplayInfo(CarDisplayUtils.getRawWidth(), CarDisplayUtils.getRawHeight(),
                CarDisplayUtils.getCarDisplayDensity());
        CarLayoutBaseAttrImpl attribute = new CarLayoutBaseAttrImpl(displayInfo);
        ExtraCarAppLayoutAttrImpl layoutAttr = new ExtraCarAppLayoutAttrImpl(attribute);
        layoutAttr.init();
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        layoutManager = new HorizontalLayoutManager(layoutAttr);
        layoutManager.addPageChangeListener(indicator);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoreAppAdapter(this, R.layout.more_app_list_activity_adapter, layoutAttr);
        recyclerView.setAdapter(adapter);
        // Without an item animator, notifyItemChanged updates a row without the change animation.
        recyclerView.setItemAnimator(null);
        new PageScrollHelper().attachToRecyclerView(recyclerView);
        ReboundManager.attach(recyclerView);
        getWindow().getDecorView()
            .getViewTreeObserver()
            .addOnGlobalLayoutListener(this::relayoutIfEmpty);
    }

    private void showTips() {
        toggleTips(tipsButton);
    }

    // 已选应用排在最前，recvList中的应用排在最后，otherList中的应用被移除
    private static void sortApps(List<PhoneAppInfo> phoneAppInfos, Set<String> selectedPkg) {
        // Example: list B, A, C, D with selection {C}; A and C available, B unavailable and
        // recommended, D unavailable and not. Removing otherList gives B, A, C; moving C to the
        // front gives C, B, A; moving B to the end gives C, A, B.
        List<PhoneAppInfo> selectedList = new CopyOnWriteArrayList<>();
        List<PhoneAppInfo> recvList = new CopyOnWriteArrayList<>();
        List<PhoneAppInfo> otherList = new CopyOnWriteArrayList<>();
        phoneAppInfos.forEach(
            app -> classifyApp(selectedPkg, selectedList, recvList, otherList, app));
        // Each bucket is removed before it is re-added, so no app appears twice, and selected apps
        // keep their relative order.
        phoneAppInfos.removeAll(otherList);
        phoneAppInfos.removeAll(selectedList);
        phoneAppInfos.addAll(0, selectedList);
        phoneAppInfos.removeAll(recvList);
        phoneAppInfos.addAll(recvList);
    }

    /**
     * Returns when there is no car display context. Otherwise it marks the tips as seen and
     * creates the popup on first use. Then it closes the popup if tipsShowing is set, or opens it
     * under the anchor view.
     */
    private void toggleTips(View view) {
        Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (context == null) {
            return;
        }
        DraleRiaSettings.getInstance()
            .putBoolean("isTipsDisplayed", true);
        createTipsPopup(context);
        if (tipsShowing) {
            tipsShowing = false;
            tipsPopup.dismiss();
            return;
        }
        tipsShowing = true;
        // In right-to-left locales the horizontal offset is +offsetH, otherwise -offsetH.
        boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            == View.LAYOUT_DIRECTION_RTL;
        int offsetH = getDimensionSize(R.dimen.more_app_list_activity_offset_h);
        tipsPopup.showAsDropDown(view, isRtl ? offsetH : -offsetH, getDimensionSize(
            R.dimen.more_app_list_activity_dimen));
    }

    /**
     * Builds the popup at most once and keeps it in tipsPopup; outside touches close it, and it
     * takes focus while shown.
     */
    private PopupWindow createTipsPopup(Context context) {
        if (tipsPopup != null) {
            return tipsPopup;
        }
        tipsPopup = new PopupWindow(context);
        tipsPopup.setBackgroundDrawable(null);
        tipsPopup.setOutsideTouchable(true);
        tipsPopup.setFocusable(true);
        tipsPopup.setOnDismissListener(this::onTipsDismissed);
        getInitializedViews(context);
        return tipsPopup;
    }
}
