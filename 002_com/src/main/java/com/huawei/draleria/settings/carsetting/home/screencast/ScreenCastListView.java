/*
 * A car-settings panel that shows the supported apps installed on the device in a grid of one or
 * two columns and lets the user toggle which of them are selected for screen casting. Once
 * inflated, it sizes the padding and the column count from the screen width, builds the grid, and
 * fills it from SupportAppManager's supported-app list. A tap flips the selection and records it,
 * adjusts the launcher icon alpha, may kill a running task, updates the map card and queues a
 * launcher package update. A connected navigation app keeps its state, and a dialog is shown
 * instead. While attached, the view listens to CardDataCenter so installs and uninstalls add or
 * remove rows.
 */
package com.huawei.draleria.settings.carsetting.home.screencast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ICardConnector;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.draleria.common.DefaultAppConfig;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.draleria.common.auth.SupportAppManager;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.app.model.PackageUpdatedTask;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.settings.carsetting.cardmanager.BaseSettingsRecyclerView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import viewutil.ViewUtils;

import navbar.NavBarHelper;

import screenutil.ScreenUtils;

import commonutil.CollectionUtils;
import app.util3.DraleRiaLog;
import app.util3.BundleUtils2;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;

public class ScreenCastListView extends FrameLayout implements ScreenCastAppAdapter.SelectListener, DrasaFenListener {
    /**
     * Filled once by loadSupportApps, in the order of the supported-app list. Nothing here removes
     * duplicates, so a package listed twice would appear twice.
     */
    private List<AppInfo> screenCastList = new ArrayList(10);
    private BaseSettingsRecyclerView recyclerView;
    private RelativeLayout contentLayout;
    /**
     * Set by updateSidePadding before initViews and initRecyclerView read it. It stays 0 if no
     * Resources are available.
     */
    private int sidePadding;
    /**
     * Rewritten by getItemWidth as a side effect. Both the GridLayoutManager and the item
     * decoration read the live value, so getItemWidth must run before the layout manager is built.
     */
    private int spanCount = 2;
    /**
     * Stays null when initRecyclerView finds no usable item width, which is why the attach, detach
     * and updateAppList paths check it.
     */
    private ScreenCastAppAdapter adapter;

    @Override
    public void appDisconnect(String pkgName, int[] businessIdList) {
    }

    public ScreenCastListView(Context context) {
        this(context, null);
    }

    public ScreenCastListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenCastListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info("ScreenCastListView ", "onAttachedToWindow");
        // The adapter is absent when initRecyclerView returned early, so there is then no listener
        // to attach.
        if (adapter != null) {
            adapter.setSelectListener(this);
        }
        // Registration is paired with the unregister in onDetachedFromWindow; while registered,
        // appInstall and appUninstall receive package events.
        CardDataCenter.getInstance().registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info("ScreenCastListView ", "onDetachedFromWindow");
        if (adapter != null) {
            // Clearing the listener stops taps that reach the adapter after detaching from calling
            // back into this view.
            adapter.setSelectListener(null);
        }
        // The driving dialog that onSelectChange may have shown is dismissed and then removed, so
        // it does not outlive the view.
        DialogWindowManager.getInstance().dismissDialog("isDrivingTag");
        DialogWindowManager.getInstance().removeDialog("isDrivingTag");
        CardDataCenter.getInstance().unregisterListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DraleRiaLog.info("ScreenCastListView ", "onFinishInflate");
        // The order matters: the side padding must exist before the title and grid are padded,
        // initViews must find the recycler view before initRecyclerView configures it, and
        // loadSupportApps needs the adapter that initRecyclerView creates.
        updateSidePadding();
        initViews();
        initRecyclerView();
        loadSupportApps();
    }

    @Override
    public void onSelectChange(ScreenCastAppAdapter.ScreenCastViewHolder holder) {
        if (holder == null || holder.getAppInfo() == null) {
            DraleRiaLog.warn("ScreenCastListView ", "onSelectChange param illegal");
            return;
        }
        AppInfo appInfo = holder.getAppInfo();
        String packageName = appInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Set<String> originSelect = adapter.getSelectSet();
        // Whether the package is already in the adapter's selection set decides the direction of
        // the toggle.
        boolean isRemove = originSelect.contains(packageName);
        if (isMapAppConnected(appInfo.getPackageName())) {
            // For a connected navigation app the item is set to its current state (selected stays
            // selected, unselected stays unselected), nothing is recorded, and a dialog naming the
            // app is shown instead.
            adapter.setItemSelected(holder, isRemove);
            DialogWindowManager.getInstance().showDialog("isDrivingTag", buildDialogBundle(appInfo.getmName()));
        } else {
            // Otherwise the item flips, the adapter's set is updated to match, and
            // updateSelectState applies the new state outside the view.
            adapter.setItemSelected(holder, !isRemove);
            if (isRemove) {
                originSelect.remove(packageName);
            } else {
                originSelect.add(packageName);
            }
            updateSelectState(packageName, !isRemove);
        }
    }

    private int getDimenPixelSize(@DimenRes int id) {
        // The scaled dimension is truncated toward zero, not rounded.
        return (int) getScaledDimen(id);
    }

    private int getItemHeight() {
        int innerHeight = getDimenPixelSize(R.dimen.screen_cast_app_item_title_height);
        // The height is the larger of the title height plus padding on both sides and the fixed
        // item height. For example, title 40 and padding 12 give 64, so a fixed height of 80 wins.
        return Math.max((getDimenPixelSize(R.dimen.screen_cast_app_item_padding) * 2) + innerHeight, getDimenPixelSize(R.dimen.screen_cast_app_item_height));
    }

    private float getScaledDimen(@DimenRes int id) {
        return ScreenUtils.getScaledDimension(getContext(), 1.0f, id);
    }

    /**
     * The usable width is the available screen width minus the navigation bar height, when there
     * is a bar, minus both side paddings. If two default-width items do not fit, the grid drops to
     * one column. With two columns, one item space is subtracted before the width is split.
     * Example: usable 1000, default 400, space 24 gives 2 columns, 976, and items of 488. Usable
     * 700 gives 1 column and items of 700. Usable 300 gives 1 column, and the item is clamped to
     * 300.
     */
    private int getItemWidth() {
        int cardWidth = ScreenUtils.getAvailableWidth() - (ScreenUtils.hasNavigationBar() ? NavBarHelper.getInstance().getHeight() : 0) - (sidePadding * 2);
        int defaultWidth = getDimenPixelSize(R.dimen.screen_cast_app_item_width);
        this.spanCount = 2;
        while (defaultWidth * this.spanCount > cardWidth) {
            this.spanCount--;
            if (this.spanCount == 1) {
                break;
            }
            cardWidth -= getDimenPixelSize(R.dimen.horizontal_list_item_space);
        }
        // Only the two-column case reaches here with the gap not yet removed, since the loop
        // breaks as soon as one column is left.
        if (this.spanCount == 2) {
            cardWidth -= getDimenPixelSize(R.dimen.horizontal_list_item_space);
        }
        // An item wider than the card is clamped to the card width. Otherwise the card width is
        // split evenly across the columns and rounded.
        if (defaultWidth > cardWidth) {
            defaultWidth = cardWidth;
        } else {
            defaultWidth = Math.round(((float) cardWidth) / ((float) this.spanCount));
        }
        DraleRiaLog.info("ScreenCastListView ", "getItemWidth cardWidth = " + cardWidth + " mSpan = " + this.spanCount + " itemWidth = " + defaultWidth);
        return defaultWidth;
    }

    private void updateSidePadding() {
        Resources res = getResources();
        if (res == null) {
            return;
        }
        // There are three screen-width bands: below the simple-layout width, below the
        // complex-layout width, and wider. Wider screens get smaller side padding.
        int width = ScreenUtils.getScreenWidth();
        if (width < res.getDimensionPixelSize(R.dimen.screen_simple_layout_large_width)) {
            this.sidePadding = res.getDimensionPixelSize(R.dimen.car_padding_360dp);
        } else if (width < res.getDimensionPixelSize(R.dimen.screen_complex_layout_large_width)) {
            this.sidePadding = res.getDimensionPixelSize(R.dimen.car_padding_243dp);
        } else {
            this.sidePadding = res.getDimensionPixelSize(R.dimen.car_padding_162dp);
        }
    }

    private void initRecyclerView() {
        // The padding is applied even when the item width below turns out to be invalid.
        ViewUtils.setPadding(this.recyclerView, this.sidePadding, 0, this.sidePadding, 0);
        int itemWidth = getItemWidth();
        // A width of zero or less, for example when the navigation bar and padding use up the
        // screen, leaves the grid without a layout manager or adapter.
        if (itemWidth <= 0) {
            DraleRiaLog.warn("ScreenCastListView ", "invalid item width.");
            return;
        }
        // The column count was just chosen by getItemWidth above.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), this.spanCount);
        this.recyclerView.setLayoutManager(layoutManager);
        HwScrollbarHelper.bindRecyclerView(this.recyclerView, (HwScrollbarView) findViewById(R.id.horizontal_list_scroll_view));
        // The grid takes focus at inflation and is the default focus target, but it does not take
        // focus from touches.
        this.recyclerView.setFocusableInTouchMode(false);
        this.recyclerView.setFocusable(true);
        this.recyclerView.requestFocus();
        this.recyclerView.setFocusedByDefault(true);
        int horizontalGap = getDimenPixelSize(R.dimen.horizontal_list_horizontal_gap);
        int verticalGap = getDimenPixelSize(R.dimen.horizontal_list_item_vertical_space);
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Offsets are read from the live spanCount. With horizontalGap 24 and two columns,
                // column 0 gets left 0 and right 12. Column 1 gets invertedX 12 and x = 24 - 2*24/2
                // = 0, so the two columns are 24 px apart. With one column, both offsets are
                // 0.
                int column = position % ScreenCastListView.this.spanCount;
                int invertedX = horizontalGap * column / ScreenCastListView.this.spanCount;
                int x = horizontalGap - (column + 1) * horizontalGap / ScreenCastListView.this.spanCount;
                // In right-to-left locales, the left and right offsets are swapped so the column
                // spacing mirrors.
                boolean isLayoutRtl = ScreenCastListView.this.isLocaleRtl();
                outRect.left = isLayoutRtl ? x : invertedX;
                outRect.right = isLayoutRtl ? invertedX : x;
                // Only rows after the first get a top gap, so the first row sits flush with the
                // title's bottom padding.
                if (position >= ScreenCastListView.this.spanCount) {
                    outRect.top = verticalGap;
                }
            }
        });
        int itemHeight = getItemHeight();
        this.adapter = new ScreenCastAppAdapter(R.layout.screen_cast_app_item, itemWidth, itemHeight);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setSpanAndItemHeight(this.spanCount, itemHeight);
    }

    private boolean isLocaleRtl() {
        // TextUtils.getLayoutDirectionFromLocale returns View.LAYOUT_DIRECTION_RTL, which is 1,
        // for right-to-left locales.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    private void loadSupportApps() {
        LauncherAppsCompat appsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        List<BlockAndWhiteListInfo.Item> supportPhoneAppList = SupportAppManager.getInstance().getSupportAppList();
        // With an empty supported list, the adapter never receives data and the grid stays empty
        // until appInstall adds a row.
        if (CollectionUtils.isEmpty(supportPhoneAppList)) {
            DraleRiaLog.warn("ScreenCastListView ", "supportPhoneAppList is empty");
            return;
        }
        DraleRiaLog.info("ScreenCastListView ", " supportPhoneAppList size:" + supportPhoneAppList.size());
        for (BlockAndWhiteListInfo.Item item : supportPhoneAppList) {
            if (item != null) {
                String pkg = item.getPackageName();
                // A package is listed only if it has a launchable activity and AppsCustomManager
                // can resolve an AppInfo for the current user.
                if (!TextUtils.isEmpty(pkg) && appsCompat.getLauncherActivity(pkg) != null) {
                    AppsCustomManager.getInstance().getAppInfo(pkg, Process.myUserHandle(), false)
                            .ifPresent(info -> addToScreenCastList(info));
                }
            }
        }
        // Binds the collected apps together with the selection already stored in
        // SupportAppManager.
        updateAppList(this.screenCastList, getSelect());
    }

    List<AppInfo> getScreenCastList() {
        return this.screenCastList;
    }

    private void initViews() {
        // The title gets the same side padding as the grid, a top margin, and a bottom gap equal
        // to the horizontal column gap.
        ViewUtils.setPadding((TextView) findViewById(R.id.screen_cast_app_title), this.sidePadding, getDimenPixelSize(R.dimen.screen_cast_recycle_view_margin_top), this.sidePadding, getDimenPixelSize(R.dimen.horizontal_list_horizontal_gap));
        this.recyclerView = findViewById(R.id.horizontal_list_content_recyclerview);
        this.contentLayout = findViewById(R.id.horizontal_list_content_layout);
    }

    public Set<String> getSelect() {
        return SupportAppManager.getInstance().getSelectedApps();
    }

    private boolean isMapAppConnected(String selectPackage) {
        boolean isMapPackage = CarMapController.getInstance().getNavPackageName().equals(selectPackage);
        ICardConnector connector = ThirdAppConnectorStore.getConnector(selectPackage);
        boolean isConnected = connector != null && connector.isConnected();
        // This is true only when the package is the current navigation app and its card connector
        // exists and reports a connection.
        return isMapPackage && isConnected;
    }

    private void addToScreenCastList(AppInfo info) {
        this.screenCastList.add(info);
    }

    private Bundle buildDialogBundle(String name) {
        // Inserts the app name into the localized message, formatting with Locale.ROOT.
        String dialogContent = String.format(Locale.ROOT, CarApplication.getAppContext().getString(R.string.close_nav_cast_content), name);
        Bundle dialogBundle = new Bundle();
        dialogBundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        dialogBundle.putString("draleria.media.bundle.DIALOG_CONTENT", dialogContent);
        dialogBundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT", CarApplication.getAppContext().getString(R.string.confirm));
        return dialogBundle;
    }

    private void updateSelectState(String pkgName, boolean isSelect) {
        DraleRiaLog.info("ScreenCastListView ", "updateSelect.packageName:" + pkgName + ",isSelect:" + isSelect);
        // A task of the package running on the current display is killed before the new selection
        // is applied.
        if (DefaultAppConfig.findRunningTask(ScreenUtils.getDisplayId(), pkgName).isPresent()) {
            DraleRiaLog.info("ScreenCastListView ", "kill app");
            DefaultAppConfig.killApp(pkgName);
        }
        applySelect(pkgName, isSelect);
    }

    private void applySelect(String selectPackage, boolean isSelect) {
        // The steps run in order: record the selection, adjust the icon alpha, update the map
        // card, then queue a PackageUpdatedTask (op code 2) for this package so the launcher model
        // reloads it.
        SupportAppManager.getInstance().setAppSelected(selectPackage, isSelect);
        updateIconAlpha(selectPackage, isSelect);
        updateMapCardLayout(selectPackage);
        LauncherModel launcherModel = LauncherAppState.getInstance().getModel();
        if (launcherModel == null) {
            DraleRiaLog.warn("ScreenCastListView ", "launcherModel is null ");
        } else {
            launcherModel.enqueueModelUpdateTask(new PackageUpdatedTask(2, Process.myUserHandle(), selectPackage));
        }
    }

    private void updateIconAlpha(String selectPackage, boolean isSelect) {
        // Deselecting restores full opacity. Selecting uses the alpha from the supported-list
        // entry with the same package, and leaves the alpha unchanged if no entry matches. The
        // icons are refreshed in both cases.
        if (!isSelect) {
            ScreenCastIconHelper.setIconAlpha(selectPackage, 1.0f);
        } else {
            for (BlockAndWhiteListInfo.Item item : SupportAppManager.getInstance().getSupportAppList()) {
                if (!(item == null || TextUtils.isEmpty(item.getPackageName()) || !item.getPackageName().equals(selectPackage))) {
                    ScreenCastIconHelper.setIconAlpha(selectPackage, item.getAlpha());
                }
            }
        }
        ScreenCastIconHelper.refresh();
    }

    private void updateMapCardLayout(String selectPackage) {
        List<AbstractDrasaFenDataClient> clients;
        AppInfo info = CarDefaultAppManager.getInstance().resolveDefaultMapApp();
        // Continues only when the package is the resolved default map app, or when no default map
        // app resolves.
        if (info != null && !selectPackage.equals(info.getPackageName())) {
            DraleRiaLog.warn("ScreenCastListView ", "isn't default map app changed");
            return;
        }
        String selectApp = selectPackage;
        List<AbstractDrasaFenDataClient> clients2 = CardDataCenter.getInstance().getClients(selectApp);
        // When the package has no card clients, the clients of the fixed nav package are used, and
        // only clients of that package qualify below.
        if (DefaultAppConfig.isCollectionEmpty(clients2)) {
            selectApp = "com.huawei.draleria.nav";
            clients = CardDataCenter.getInstance().getClients("com.huawei.draleria.nav");
        } else {
            clients = clients2;
        }
        if (DefaultAppConfig.isCollectionEmpty(clients)) {
            DraleRiaLog.warn("ScreenCastListView ", "can not find client. packageName : " + selectApp);
            return;
        }
        DraleRiaLog.info("ScreenCastListView ", "pkgName: " + selectApp + ", client size:" + clients.size());
        for (AbstractDrasaFenDataClient client : clients) {
            // Only the first matching client whose card data holds a cardLayout bundle is updated.
            // Its click action is turned off and the card data is pushed back through
            // CardDataCenter.
            if (client != null && client.getPackageName().equals(selectApp)) {
                Bundle cardBundle = client.getCardData();
                Bundle layoutBundle = BundleUtils2.getBundle(cardBundle, "cardLayout");
                if (layoutBundle != null) {
                    layoutBundle.putBoolean("cardClickAction", false);
                    cardBundle.putBundle("cardLayout", layoutBundle);
                    CardDataCenter.getInstance().updateCardData(client.getCardId(), selectApp, cardBundle);
                    return;
                }
            }
        }
    }

    @Override // com.huawei.draleria.launcher.card.listener.DrasaFenListener
    public void appInstall(String pkgName) {
        // Empty names are ignored. Then, in turn, packages missing from the supported list and
        // packages already shown are ignored.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        List<BlockAndWhiteListInfo.Item> supportPhoneAppList = SupportAppManager.getInstance().getSupportAppList();
        if (TextUtils.isEmpty(pkgName) || DefaultAppConfig.isCollectionEmpty(supportPhoneAppList)) {
            DraleRiaLog.warn("ScreenCastListView ", "pkgName or supportPhoneAppList is empty");
            return;
        }
        boolean isInstallSupportApp = false;
        Iterator<BlockAndWhiteListInfo.Item> it = supportPhoneAppList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            BlockAndWhiteListInfo.Item whiteBean = it.next();
            if (whiteBean == null || TextUtils.isEmpty(whiteBean.getPackageName())) {
                DraleRiaLog.warn("ScreenCastListView ", "whiteBean or pkgName is empty");
            } else if (whiteBean.getPackageName().equals(pkgName)) {
                isInstallSupportApp = true;
                break;
            }
        }
        if (!isInstallSupportApp) {
            DraleRiaLog.warn("ScreenCastListView ", "isn't InstallSupportApp");
            return;
        }
        // The list is read from the adapter, so a row added after loading lands where the grid's
        // data lives, not only in screenCastList.
        List<AppInfo> data = this.adapter.getAppList();
        boolean isHasInList = false;
        Iterator<AppInfo> it2 = data.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            } else if (it2.next().getPackageName().equals(pkgName)) {
                isHasInList = true;
                break;
            }
        }
        if (isHasInList) {
            return;
        }
        // Nothing is added if no AppInfo can be resolved for the current user.
        AppsCustomManager.getInstance().getAppInfo(pkgName, Process.myUserHandle(), false)
                .ifPresent(info -> addAppToList(data, info));
    }

    private void addAppToList(List<AppInfo> data, AppInfo info) {
        // Appends to the given list, then rebinds it with the current stored selection so the new
        // row shows the right selected state.
        data.add(info);
        updateAppList(data, getSelect());
    }

    @Override // com.huawei.draleria.launcher.card.listener.DrasaFenListener
    public void appUninstall(String pkgName) {
        // Removes every entry with that package name, then redraws the whole grid.
        this.adapter.getAppList().removeIf(info -> isSamePackage(pkgName, info));
        this.adapter.notifyDataSetChanged();
    }

    private static boolean isSamePackage(String pkgName, AppInfo info) {
        return info.getPackageName().equals(pkgName);
    }

    /**
     * Card creation, removal and update events are received but not acted on here.
     */
    @Override // com.huawei.draleria.launcher.card.listener.DrasaFenListener
    public void onCreateCard(int id, String cardData, AbstractDrasaFenDataClient client) {
    }

    @Override // com.huawei.draleria.launcher.card.listener.DrasaFenListener
    public void onRemoveCard(int id, String packageName) {
    }

    @Override // com.huawei.draleria.launcher.card.listener.DrasaFenListener
    public void onUpdateCard(int id, AbstractDrasaFenDataClient client) {
    }

    private void setContentVisibility(int visibility) {
        this.contentLayout.setVisibility(visibility);
    }

    /**
     * This is the single point that hands a list and selection set to the adapter. Before the
     * adapter exists it only logs a warning.
     */
    public void updateAppList(List<AppInfo> appList, Set<String> select) {
        if (this.adapter == null) {
            DraleRiaLog.warn("ScreenCastListView ", "adapter is null");
            return;
        }
        // 0 is View.VISIBLE. The content layout is visible while setData runs and stays visible
        // after every call.
        setContentVisibility(0);
        this.adapter.setData(appList, select);
        setContentVisibility(0);
    }
}
