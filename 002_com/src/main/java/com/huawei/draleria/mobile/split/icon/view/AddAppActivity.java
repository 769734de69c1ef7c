/*
 * Shows a searchable list of apps that PhoneWhiteConfigManager reports as split-screen apps, each
 * held as an AppIconInfo in an AddAppAdapter. After onCreate builds the views, refreshAppList
 * loads the full list on a TaskExecutor thread and hands it to the main thread, which replaces the
 * adapter content only while the search text is blank. Typing goes through updateSelectList, which
 * reloads the full list for a blank query or otherwise shows name matches from IconAppDbHelper.
 * Package add and remove callbacks from LauncherAppsCompat and ValueBean events keep the list
 * current, and searchFixedOpen records whether the mask's open animation has been started.
 */
package com.huawei.draleria.mobile.split.icon.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import android.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.display3.DensityUtils;
import app.mobile.MobileCommonManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import drivemode.ValueBean;
import drivemode2.DriveModeContext;
import splitscreen.AutoSplitScreenModeManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.BaseMobileActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.split.icon.IconAppDbHelper;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.draleria.mobile.split.icon.adapter.AddAppAdapter;
import com.huawei.draleria.mobile.split.icon.adapter.BaseAppIconAdapter;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwsearchview.widget.HwSearchView;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import huawei.android.view.HwSearchAnimationUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;

/**
  * 新增应用界面
  */
public class AddAppActivity extends BaseMobileActivity implements LauncherAppsCompat.OnAppsChangedCallbackCompat {
    private static final String TAG = "AddAppActivity ";

    private AddAppAdapter adapter;

    private HwSearchView searchView;

    private HwRecyclerView recyclerView;

    private HwScrollbarView scrollbarView;

    private View emptyView;

    private View maskView;

    /**
     * Registered with this activity in initView and unregistered in onDestroy.
     */
    private CommonUtil.EventRegistrar searchHelper = new CommonUtil.EventRegistrar();

    /**
     * 搜索数据
     */
    private String searchText = "";

    /**
     * 是否固定搜索栏
     */
    private boolean searchFixedOpen;

    /**
     * Runs the close animation on the mask only while the fixed state is open. The flag is cleared
     * only after an animator was obtained and started, so a null animator leaves the state open
     * and the next call tries again.
     */
    private void hideSearchFixed() {
        if (!searchFixedOpen) {
            return;
        }
        Animator animator = HwSearchAnimationUtils.getSearchFixedCloseAnimator(
                getBaseContext(), maskView);
        if (animator != null) {
            animator.start();
            searchFixedOpen = false;
        }
    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.add_app_activity_string);
    }

    private void initData() {
        DraleRiaLog.info(TAG, "initData");
        refreshAppList();
    }

    private void initRecyclerView() {
        // The adapter starts with an empty list, and initData fills it later in onCreate.
        List<AppIconInfo> bottomList = new ArrayList<>();
        adapter = new AddAppAdapter(this, bottomList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The list is shown and the empty-search view is hidden before any data arrives.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        HwScrollbarHelper.bindRecyclerView(recyclerView, scrollbarView);
    }

    private void initSearchView() {
        if (searchView == null) {
            DraleRiaLog.warn(TAG, "initSearchView mSearchView is null");
            return;
        }
        // Sets 16 dp of horizontal padding inside the search bar and none vertically.
        LinearLayout searchBar = searchView.findViewById(
                com.huawei.uikit.car.hwsearchview.R.id.hwsearchview_search_bar);
        searchBar.setPadding(
                DensityUtils.dpToPx(16f), DensityUtils.dpToPx(0F),
                DensityUtils.dpToPx(16f), DensityUtils.dpToPx(0F));
        // Shows a Done key on the keyboard, and the flags keep the input method from switching to
        // a full-screen extracted editor.
        searchView.setImeOptions(
                EditorInfo.IME_ACTION_DONE
                        | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_FLAG_NO_FULLSCREEN
        );
        // The field starts unfocused and not focusable, so the keyboard and fixed search do not
        // open when the screen appears; iconified false keeps the field expanded.
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        searchView.setClickable(true);
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setQueryHint(getResources().getString(R.string.add_app_activity_string_2));

        // Focus drives the mask: gaining focus opens the fixed search state and losing it closes
        // it.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showSearchFixed();
            } else {
                hideSearchFixed();
            }
        });
        // Both submit and every text change store the text in searchText before updateSelectList
        // reads it. Returning false leaves the SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = query;
                updateSelectList(searchText);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchText = newText;
                updateSelectList(searchText);
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        scrollbarView = findViewById(R.id.scrollbar_view);
        searchView = findViewById(R.id.split_icon_search_view);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_layout_search);

        this.maskView = findViewById(R.id.search_mask);
        this.maskView.setBackgroundResource(R.color.add_app_activity_background_resource);
        this.maskView.setAlpha(0.0F);
        this.searchHelper.register(this);

        // A touch that starts on the mask clears the search focus, and the focus listener then
        // closes the fixed search. Returning false leaves the event unconsumed.
        maskView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
            return false;
        });

        // Registers for package add, remove and change callbacks with a null handler argument;
        // onDestroy removes the same callback.
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).addOnAppsChangedCallback(this, null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (newBase == null || newBase.getResources() == null) {
            return;
        }
        // Works on a copy of the incoming configuration, applies the 1.45 font scale and the UI
        // mode to it, and attaches a context built from that copy.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        CommonUtil.applyFontScale(configuration, 1.45F);
        CommonUtil.updateUiMode(configuration);
        Context context = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.add_app_activity_color));
        setContentView(R.layout.add_app_activity_layout);

        // The layout must be set before these steps because they look up views in it. initView
        // must run before initSearchView and initRecyclerView, which use the views it finds.
        // initRecyclerView must run before initData, because updateAppList does nothing while the
        // adapter is null.
        initActionBar();
        initView();
        initSearchView();
        initRecyclerView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initView and releases the PhoneWhiteConfigManager
        // instance.
        this.searchHelper.unregister(this);
        PhoneWhiteConfigManager.destroyInstance();
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).removeOnAppsChangedCallback(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // The action bar's Up item acts like Back, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit() && MobileCommonManager.isCarModeActive()) {
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.CONNECTED_TO_CAR);
        }
        // Clearing focus here means the screen resumes without the keyboard or the fixed search
        // open.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageRemoved packageName " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "onPackageRemoved is packageName null.");
            return;
        }

        if (adapter == null) {
            DraleRiaLog.warn(TAG, "onPackageRemoved is mAppIconAdapter null.");
            return;
        }
        // Drops every entry whose package name matches the removed package, compared with
        // TextUtils.equals, which also handles nulls.
        List<AppIconInfo> appInfoList = adapter.getDataList();
        if (CommonUtil.isCollectionEmpty(appInfoList)) {
            return;
        }
        for (int i = 0; i < appInfoList.size(); i++) {
            AppIconInfo data = appInfoList.get(i);
            if (TextUtils.equals(data.getPackageName(), packageName)) {
                adapter.removeItem(data);
            }
        }
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "onPackageAdded packageName is empty");
            return;
        }
        // Only a package that the whitelist marks as a split-screen app triggers a full reload;
        // other packages are ignored.
        boolean isOk = PhoneWhiteConfigManager.getInstance().isSplitScreenApp(packageName);
        if (isOk) {
            initData();
        }
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageChanged packageName: " + packageName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshIconData(ValueBean data) {
        DraleRiaLog.info(TAG, "onRefreshIconDate");
        if (data == null) {
            return;
        }
        // Only a value of 2 reloads the list; null or any other value is ignored.
        if (data.getValue() == 2) {
            refreshAppList();
        }
    }

    private void refreshAppList() {
        // updateAppList runs on a TaskExecutor thread and posts its result back to the main thread
        // itself.
        TaskExecutor.getInstance().execute(this::updateAppList);
    }

    /**
     * 刷新数据
     */
    private void updateAppList() {
        // A null or empty list leaves the adapter unchanged.
        List<AppIconInfo> dataList = PhoneWhiteConfigManager.getInstance().getSplitScreenIcons();
        if (adapter != null && !CommonUtil.isCollectionEmpty(dataList)) {
            // Sorting on the boolean puts unchecked apps before checked ones, because false orders
            // before true: [checked A, unchecked B] becomes [B, A].
            dataList.sort(Comparator.comparing(AppIconInfo::isChecked));
            // The list is changed on the main thread, and only while no search is shown: clearing
            // the query loads it again.
            TaskExecutor.runOnMainThread(() -> {
                if (TextUtils.isEmpty(searchText) || TextUtils.isEmpty(searchText.trim())) {
                    adapter.replaceItems(dataList);
                }
            });
        }
    }

    /**
     * 更新已选列表
     *
     * @param searchText searchText
     */
    private void updateSelectList(String searchText) {
        // The blank check reads the field, which the query listener has just set to the same text
        // as the parameter. Blank or whitespace-only text restores the full list and opens the
        // fixed search state.
        if (TextUtils.isEmpty(this.searchText) || TextUtils.isEmpty(this.searchText.trim())) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            refreshAppList();
            showSearchFixed();
            return;
        }
        // A result with entries replaces the adapter content. An empty or absent result shows the
        // empty view instead and leaves the adapter content unchanged.
        Optional<List<AppIconInfo>> appIconBeans = IconAppDbHelper.fuzzyQueryByName(searchText);
        if (appIconBeans.isPresent()) {
            if (appIconBeans.get().size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.replaceItems(appIconBeans.get());
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            DraleRiaLog.info(TAG, "updateSelectList appIconBeans is null");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // After a non-blank search the fixed search state closes.
        hideSearchFixed();
    }

    /**
     * Mirrors hideSearchFixed: it does nothing if the state is already open and sets the flag only
     * once an animator has been started.
     */
    private void showSearchFixed() {
        if (searchFixedOpen) {
            return;
        }
        Animator animator = HwSearchAnimationUtils.getSearchFixedOpenAnimator(
                getBaseContext(), maskView);
        if (animator != null) {
            animator.start();
            searchFixedOpen = true;
        }
    }
}
