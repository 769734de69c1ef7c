/*
 * Online theme home screen with two pages in a ViewPager, all themes and favourites, each a
 * BaseGalleryFragment told its type through a gallery_type argument. It listens to GalleryManager,
 * and download callbacks set loadingState, for which updateViewVisibility shows the pager for 101,
 * a placeholder for 104, a no-network view for 103 and an empty view for 105, inflating the last
 * two from ViewStubs on first use. On resume, on reconnect and from the retry button it either
 * offers the mobile-data dialog or starts the config download. Key listeners on the two sub-tabs
 * move focus between tabs and their lists.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.travel.TravelUtils;
import app.router.UiHelper;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.externalapps.gallery.GalleryDownloadStatusListener;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;

import car.input.RockerUtils;

/**
 * 在线车机主题Activity
 *
 */
public class GalleryHomeActivity extends BaseGalleryActivity implements
        GalleryDownloadStatusListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "onlineTheme: GalleryHomeActivity ";
    private ViewPager viewPager;
    private HwSubTabWidget subTabWidget;
    private View placeholderView;
    private BaseGalleryFragment themesPage;
    private BaseGalleryFragment favouritesPage;
    private View emptyStateView;
    private View noNetworkView;
    private TextView noNetworkText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and setupSubTabs needs the
        // pager and tab widget found there.
        setContentView(R.layout.car_theme_online_activity);
        initViews();
        // The handlers post their view work through runOnUiThread, so GalleryManager may call them
        // off the main thread.
        GalleryManager.getInstance().addDownloadStatusListener(this);
        setupSubTabs();
        setFinishWithAnim("com.huawei.draleria.gallery");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed so GalleryManager no longer calls into the destroyed activity; the page
        // references are dropped as well.
        GalleryManager.getInstance().removeDownloadStatusListener(this);
        themesPage = null;
        favouritesPage = null;
    }

    /**
     * No super call, so nothing is written to outState and a recreated activity builds its pages
     * afresh through onCreate.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGalleryOrPrompt();
    }

    /**
     * Stores the state first so onNetChange and loadGalleryOrPrompt see it, then updates the views
     * on the UI thread.
     */
    @Override
    public void updateLoadingState(int loadingState) {
        DraleRiaLog.debug(TAG, "updateLoadingState: " + loadingState);
        this.loadingState = loadingState;
        runOnUiThread(() -> updateViewVisibility(loadingState));
    }

    @Override
    public void onGalleryApplyTypeChanged() {
        runOnUiThread(this::notifyPagesApplyTypeChanged);
    }

    /**
     * A favourites change refreshes both pages the same way an apply change does.
     */
    @Override
    public void onGalleryFavoritesTypeChanged() {
        onGalleryApplyTypeChanged();
    }

    /**
     * The argument is stored inverted: true writes false to the setting, after which
     * shouldNotifyMobileNetwork returns false on every later visit; the download starts either
     * way.
     */
    @Override
    public void onMobileDataChoice(boolean shouldNotifyAgain) {
        mobileNetworkConfirmed = true;
        DraleRiaSettings.getInstance().putBoolean("GalleryNeedNotifyMobileNetwork", !shouldNotifyAgain);
        GalleryManager.getInstance().downloadGalleryConfigByModuleId();
    }

    @Override
    protected void onNetworkAvailable() {
        super.onNetworkAvailable();
        loadGalleryOrPrompt();
    }

    /**
     * Cancel on the mobile-data dialog: with no config list it shows the empty state (105),
     * otherwise it shows the existing list as if the download had just finished.
     */
    @Override
    public void onRightButtonClick() {
        mobileNetworkConfirmed = false;
        if (CommonUtil.isCollectionEmpty(GalleryManager.getInstance().getConfigList())) {
            updateLoadingState(105);
            return;
        }
        onConfigFileDownloadCompleted();
    }

    @Override
    public void onConfigFileDownloadCompleted() {
        DraleRiaLog.debug(TAG, "onConfigFileDownloadCompleted.");
        // An empty list maps to 103, the no-network view, whose retry button leads back to
        // loadGalleryOrPrompt.
        if (CommonUtil.isCollectionEmpty(GalleryManager.getInstance().getConfigList())) {
            updateLoadingState(103);
            return;
        }
        // 101 reveals the pager; the pages are then refreshed and default focus goes to the list
        // of the current page.
        updateLoadingState(101);
        onGalleryApplyTypeChanged();
        updateFocusDefault();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "view is null");
            return;
        }
        if (view.getId() == R.id.no_network_btn) {
            loadGalleryOrPrompt();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateFocusDefault();
    }

    @Override
    public void onPageScrollStateChanged(int round) {
    }

    /**
     * Handles keys on the first sub-tab, acting only on key down. Left hands movement to
     * RockerUtils and consumes the key; Enter or center selects this tab and focuses the category
     * list; right and other keys return false so default handling applies.
     */
    private boolean handleSubTabKeyLeft(HwSubTab subTab, View view, int keyCode, KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        View focusView = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                RockerUtils.moveRockerRight(743);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (subTabWidget != null) {
                    subTabWidget.selectSubTab(subTab);
                }
                focusView = findViewById(R.id.theme_category_recycler_view);
                break;
            default:
                break;
        }
        // Also reached when the list is not found in the view tree, leaving the key unconsumed.
        if (focusView == null) {
            return false;
        }
        focusView.requestFocus();
        return true;
    }

    /**
     * Handles keys on the last sub-tab, acting only on key down. Enter or center selects it and
     * focuses the favourites list; right focuses the list of the selected tab, position 1 meaning
     * favourites; left and other keys return false.
     */
    private boolean handleSubTabKeyRight(HwSubTab subTab, View view, int keyCode, KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        View focusView = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (subTabWidget != null) {
                    subTabWidget.selectSubTab(subTab);
                }
                focusView = findViewById(R.id.theme_favourite_recycler_view);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (subTabWidget.getSelectedSubTabPostion() == 1) {
                    focusView = findViewById(R.id.theme_favourite_recycler_view);
                } else {
                    focusView = findViewById(R.id.theme_category_recycler_view);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            default:
                break;
        }
        if (focusView == null) {
            return false;
        }
        focusView.requestFocus();
        return true;
    }

    private void initViews() {
        viewPager = findViewById(R.id.theme_pager);
        subTabWidget = findViewById(R.id.theme_tab);
        // The margin is applied only with LinearLayout params and when getItemMargin does not
        // return -1; a margin of 20 gives 20 on the left and 40 on the right.
        if (subTabWidget.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams mutableParams = (LinearLayout.LayoutParams) subTabWidget.getLayoutParams();
            int margin = TravelUtils.getItemMargin(this);
            if (margin != -1) {
                mutableParams.setMargins(margin, 0, margin * 2, 0);
            }
        }

        placeholderView = findViewById(R.id.theme_placeholder);
        // The loading indicator is a square whose side is search_card_size scaled by scaleRate.
        int pixelSize = getDimenPixelSize(R.dimen.search_card_size);
        UiHelper.setSize(findViewById(R.id.theme_place_holder_loading), pixelSize, pixelSize);
    }

    private void updateFocusDefault() {
        // Page 1 is favourites, since it is added second in setupSubTabs; of the two lists found,
        // exactly one is marked focused by default.
        boolean favoriteSelected = viewPager != null && viewPager.getCurrentItem() == 1;
        View themeCategoryRecyclerView = findViewById(R.id.theme_category_recycler_view);
        if (themeCategoryRecyclerView != null) {
            themeCategoryRecyclerView.setFocusedByDefault(!favoriteSelected);
        }
        View themeFavouriteRecyclerView = findViewById(R.id.theme_favourite_recycler_view);
        if (themeFavouriteRecyclerView != null) {
            themeFavouriteRecyclerView.setFocusedByDefault(favoriteSelected);
        }
    }

    private void showEmptyState(boolean isEmpty) {
        // The empty view is inflated from its ViewStub on first show and only toggled afterwards;
        // hiding before it was ever inflated does nothing.
        if (!isEmpty) {
            if (emptyStateView != null) {
                emptyStateView.setVisibility(View.GONE);
            }
            return;
        }
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.VISIBLE);
            return;
        }
        ViewStub mutableStub = findViewById(R.id.theme_view_empty_msg);
        if (mutableStub == null) {
            return;
        }
        emptyStateView = mutableStub.inflate();
        int pixelSize = getDimenPixelSize(R.dimen.search_card_size);
        // The image gets width search_card_size and height resource_empty_margin_top, both scaled.
        UiHelper.setSize(findViewById(R.id.car_theme_empty_img), pixelSize, getDimenPixelSize(
                R.dimen.resource_empty_margin_top));
        TextView msgMutable = findViewById(R.id.car_theme_empty_msg);
        msgMutable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.text_list_font_size));
    }

    private void showNoNetworkState(boolean isNoNetwork) {
        if (!isNoNetwork) {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.GONE);
            }
            return;
        }
        // The text is refreshed on every show because network availability may have changed: with
        // a network it says loading failed, without one it says no network.
        if (noNetworkText != null) {
            noNetworkText.setText(
                    this.isThemeSupported()
                            ? getString(R.string.theme_load_failed)
                            : getString(R.string.theme_no_network));
        }
        if (noNetworkView != null) {
            noNetworkView.setVisibility(View.VISIBLE);
            return;
        }
        ViewStub mutableNetWorkViewStub = findViewById(R.id.theme_view_no_network);
        if (mutableNetWorkViewStub == null) {
            return;
        }
        // The first show inflates the stub, wires the retry button to onClick, sizes the image and
        // text, and sets the message.
        noNetworkView = mutableNetWorkViewStub.inflate();
        View noNetworkBtn = findViewById(R.id.no_network_btn);
        noNetworkBtn.setOnClickListener(this);
        int pixelSize = getDimenPixelSize(R.dimen.search_card_size);
        UiHelper.setSize(findViewById(R.id.car_theme_no_network_img), pixelSize, pixelSize);
        noNetworkText = findViewById(R.id.car_theme_no_network_msg);
        noNetworkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.text_list_font_size));
        noNetworkText.setText(
                this.isThemeSupported()
                        ? getString(R.string.theme_load_failed)
                        : getString(R.string.theme_no_network));
    }

    /**
     * Bound to the tab at the last index, which with the two tabs added is favourites.
     */
    private void bindLastSubTabKeyListener(SubTabView subTabView, HwSubTab hwSubTab) {
        if (subTabView == null || hwSubTab == null || subTabWidget == null) {
            DraleRiaLog.warn(TAG, "lastSubTabView or subTab is null.");
            return;
        }
        subTabView.setOnKeyListener(
                (view, keyCode, keyEvent) -> handleSubTabKeyRight(hwSubTab, view, keyCode, keyEvent));
    }

    private void bindSubTabKeyListener(SubTabView subTabView, HwSubTab subTab) {
        if (subTabView == null || subTab == null) {
            DraleRiaLog.warn(TAG, "subTabView or subTab is null.");
            return;
        }
        subTabView.setOnKeyListener(
                (view, keyCode, keyEvent) -> handleSubTabKeyLeft(subTab, view, keyCode, keyEvent));
    }

    private void notifyPagesApplyTypeChanged() {
        if (themesPage != null) {
            themesPage.onGalleryTypeChanged();
        }
        if (favouritesPage != null) {
            favouritesPage.onGalleryTypeChanged();
        }
    }

    /**
     * Requests the config download unless the combined check routes to the mobile-data dialog
     * instead; a state of 101 always skips the dialog.
     */
    private void loadGalleryOrPrompt() {
        if (this.loadingState != 101 && shouldNotifyMobileNetwork()
                && !GalleryManager.getInstance().isConfigFileDownloaded()) {
            showMobileNetworkDialog();
            return;
        }
        GalleryManager.getInstance().downloadGalleryConfigByModuleId();
    }

    private void setupSubTabs() {
        HwSubTabFragmentPagerAdapter pagerAdapter = new HwSubTabFragmentPagerAdapter(
                getSupportFragmentManager(), viewPager, subTabWidget);
        viewPager.setAdapter(pagerAdapter);
        subTabWidget.removeAllSubTabs();
        // Each page gets the scale rate and its gallery type as arguments; themes is added first,
        // making it index 0 and favourites index 1, which updateFocusDefault and
        // handleSubTabKeyRight rely on.
        themesPage = new BaseGalleryFragment();
        HwSubTab themesSubTab = subTabWidget.newSubTab(getString(R.string.theme_display_by_theme));
        Bundle themesArguments = new Bundle();
        themesArguments.putFloat("scale_rate", scaleRate);
        themesArguments.putString("gallery_type", "carThemes");
        pagerAdapter.addSubTab(themesSubTab, themesPage, themesArguments, true);
        favouritesPage = new BaseGalleryFragment();
        HwSubTab favouritesSubTab = subTabWidget.newSubTab(getString(R.string.theme_favorites));
        Bundle favouritesArguments = new Bundle();
        favouritesArguments.putFloat("scale_rate", scaleRate);
        favouritesArguments.putString("gallery_type", "favouriteCarThemes");
        pagerAdapter.addSubTab(favouritesSubTab, favouritesPage, favouritesArguments, false);
        bindSubTabKeyListener(subTabWidget.getSubTabViewAt(0), themesSubTab);
        // Index of the last tab; a count of 2 gives index 1.
        int subTabCount = subTabWidget.getSubTabCount() - 1;
        bindLastSubTabKeyListener(subTabWidget.getSubTabViewAt(subTabCount), favouritesSubTab);
        viewPager.addOnPageChangeListener(this);
    }

    private void updateViewVisibility(int loadingState) {
        // Returns early when the views were not found, so no visibility is changed.
        if (placeholderView == null || viewPager == null) {
            DraleRiaLog.warn(TAG, "view is not init");
            return;
        }
        // Each state shows at most one of the four views; any value other than 101, 103, 104 or
        // 105 hides them all.
        placeholderView.setVisibility(loadingState == 104 ? View.VISIBLE
                : View.GONE);
        viewPager.setVisibility(loadingState == 101 ? View.VISIBLE
                : View.GONE);
        showNoNetworkState(loadingState == 103);
        showEmptyState(loadingState == 105);
    }
}
