/*
 * Shows a media app's home screen: a bottom tab strip of up to four tabs, a view pager with one
 * fragment per tab, and an app icon that opens the play screen. onBeforeStart reads the package
 * name from the intent and starts the media client with clientChangeListener. When the client's UI
 * data arrives, onMediaUiChange calls onMediaClientReady, which builds the icon, the tabs and the
 * pager and then sets isActive. Selecting a tab requests its first queue page, and onLoadQueue
 * feeds each reply to updateQueue, which can request the next page. Per-package focus and paging
 * state lives in StatusCacheManager, and onMediaStop tears down the client, the fragments and the
 * cached lists.
 */
package com.huawei.draleria.externalapps.media;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.layout.ScreenCalculators;
import app.media.state.CardParams2;
import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;
import app.mediadata.RecommendedInfo;
import app.music.MediaUtils;
import app.report2.MediaReportHelper;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.util3.ProductFlavorChecker;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.DeviceAiUiActionListener;
import com.huawei.draleria.common.carfocus.baseview.BaseLinearLayout;
import com.huawei.draleria.common.carfocus.baseview.MediaViewPager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IClientChangeListener;
import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaFragmentPagerAdapter;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheModel;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView;

import media.list.MediaBaseFragment;

import proxy.DeviceAiProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

/**
 * Acts as its own bottom-navigation listener, page-change listener and click listener, so tab,
 * pager and icon events all arrive at methods of this activity.
 */
public class MediaHomeActivity extends MediaActivity implements HwBottomNavigationView.BottomNavListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = ":MediaHome ";

    /**
     * Tag for the key and focus handling logs in onKeyDown.
     */
    private static final String FOCUS_TAG = ":Focus MediaHome ";

    /**
     * Hidden in onBeforeStart and shown in initIconView, so the tab strip stays hidden while the
     * loading view is showing.
     */
    private FrameLayout tabLayoutContainer;

    /**
     * Clickable app icon that opens the play screen; in key navigation it sits to the right of the
     * tab strip (see moveFocusLeft and moveFocusRight).
     */
    private BaseLinearLayout iconLayout;

    private TextView iconTextView;

    private MediaViewPager viewPager;

    /**
     * Visible until initTabs has built the pager, then hidden.
     */
    private LinearLayout loadingLayout;

    private com.huawei.uikit.car.hwbottomnavigationview.widget.HwBottomNavigationView tabLayout;

    private MediaFragmentPagerAdapter pagerAdapter;

    /**
     * The tab list from the client's UI data, assigned in onMediaClientReady and set to null in
     * onMediaStop; initTabs and replaceTabIcons read its first tabCount entries.
     */
    private List<RecommendedInfo> recommendedInfoList;

    /**
     * Maps each shown tab's media id to whether its first queue page has arrived without error; it
     * decides in onBottomNavItemSelected whether a tab needs its first load.
     */
    private Map<String, Boolean> tabInitMap;

    /**
     * Number of tabs shown, capped at four in onMediaClientReady and replaceTabIcons.
     */
    private int tabCount = 1;

    /**
     * Set from shouldUseCompactLayout; it selects the tab strip width and whether the icon label
     * is shown.
     */
    private boolean compactLayout;

    /**
     * Receives callbacks from the media client registered in initMediaClient. Several callbacks
     * check paused, so list highlighting and icon animation are not updated while the activity is
     * in the background.
     */
    private IClientChangeListener clientChangeListener = new IClientChangeListener() {
        @Override
        public void onMediaSongChange(MediaItemData mediaItemData) {
            if (mediaItemData == null) {
                DraleRiaLog.warn(TAG, "onMediaSongChange, mediaItemData is null!");
                return;
            }
            DraleRiaLog.info(TAG, "onMediaSongChange background: " + paused);

            // The adapter highlights the item matching the playing item's parent id and media id.
            if (pagerAdapter != null && !paused) {
                pagerAdapter.updatePlayState(mediaItemData.getParentId(), mediaItemData.getMediaId2());
            }
        }

        @Override
        public void onMediaDataChange(MediaItemData mediaItemData) {

        }

        @Override
        public void onMediaDestroy() {
            DraleRiaLog.info(TAG, "onMediaDestroy");
            releaseMediaClient();
        }

        @Override
        public void onPlayStateChange(PlayStateData playStateData,
                                      ExternalMediaConstant.MediaPlayStateChangeType changeType) {
            // Play-state updates need both the adapter and the client, because the highlight is
            // read back from the client's current item.
            if (playStateData == null || pagerAdapter == null || mediaClient == null) {
                DraleRiaLog.warn(TAG, "onPlayStateChange, playStateData is null!");
                return;
            }
            DraleRiaLog.info(TAG, "onPlayState state: " + playStateData.getState()
                    + " changeType: " + changeType + " background: " + paused);
            // Only playback or full changes move the list highlight; any other change type only
            // refreshes the icon animation below.
            if (changeType == ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_PLAY_BACK
                    || changeType == ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_ALL) {
                if (!paused) {
                    pagerAdapter.updatePlayState(mediaClient.getMediaItemData().getParentId(),
                            mediaClient.getMediaItemData().getMediaId2());
                }
            }
            if (!paused) {
                updateAppPicAnimation();
            }
        }

        @Override
        public void onPlayQueueChange(List<MediaQueueItem> queue) {

        }

        @Override
        public void onUpdateItem(String tabId, String parentId, MediaQueueItem item) {
            if (TextUtils.isEmpty(tabId) || TextUtils.isEmpty(parentId) || item == null) {
                DraleRiaLog.warn(TAG, "param is invalid");
                return;
            }
            if (pagerAdapter != null) {
                pagerAdapter.notifyMediaItemUpdate(tabId, parentId, item);
            }
        }

        @Override
        public void onUpdateQueue(String tabId) {
            if (mediaClient == null || pagerAdapter == null) {
                DraleRiaLog.warn(TAG, "onUpdateQueue, client is null");
                return;
            }
            pagerAdapter.updateAllData(tabId);
        }

        @Override
        public void onLoadQueue(String tabId, List<MediaQueueItem> queueList, int pageIndex, Bundle bundle) {
            if (TextUtils.isEmpty(tabId) || queueList == null) {
                DraleRiaLog.warn(TAG, "param is invalid");
                return;
            }
            // The page index and total size come from the bundle (defaults 1 and 0), while the
            // pageIndex argument is passed on as the error page index. Example: bundle page 2,
            // total 50, pageIndex 0 gives updateQueue(tabId, list, 2, 50, 0).
            int queueTotalSize = BundleUtils2.getInt(bundle, "draleria.media.bundle.QUEUE_TOTAL_SIZE", 0);
            updateQueue(tabId, queueList, BundleUtils2.getInt(bundle, "draleria.media.bundle.QUEUE_PAGE_INDEX", 1),
                    queueTotalSize, pageIndex);
        }

        @Override
        public void onSongProgressChange(int progress) {
            onPlayProgressChange(progress);
        }

        @Override
        public void onCheckPayment(boolean canPlay, String requestId) {
            DraleRiaLog.info(TAG, "onCheckPayment, canPlay: " + canPlay + " requestId: " + requestId);
            // Without a request id there is no stored runnable to look up.
            if (TextUtils.isEmpty(requestId)) {
                return;
            }
            if (canPlay) {
                /* 如果本次申请相关的信息在缓存中不存在，则为无效数据的Listener回调，忽略 */
                StatusCacheManager.getInstance().getStatusCacheModel(packageName)
                        .takeCheckPaymentRunnable(requestId)
                        .ifPresent(Runnable::run);
            }
        }

        @Override
        public void onMediaUiChange(MediaUiData data) {
            // An empty tab list is treated like missing data, so no UI is built from it.
            if (data == null || data.getTabs().isEmpty()) {
                DraleRiaLog.warn(TAG, "onMediaUiChange, ui data is null");
                return;
            }
            // Once the UI is built, later UI changes only swap tab icons; the first valid change
            // builds the whole screen through onMediaClientReady.
            if (isActive) {
                replaceTabIcons();
                DraleRiaLog.info(TAG, "onMediaUiChange, the activity ui has init");
                return;
            }
            onMediaClientReady();
        }

        @Override
        public void onFavoriteChange(String tabId, boolean isFavorite) {
        }
    };

    // 是否抑制响应底部导航项的重复选中事件
    private boolean onReselectEventSkip = false;

    /**
     * Registered in onMediaReady and unregistered in onMediaStop, both only in the super market
     * build. Page left and right move the pager, and page up and down go to the current fragment.
     */
    private DeviceAiUiActionListener uiActionListener = new DeviceAiUiActionListener() {
        @Override
        public void onListPageLeft() {
            if (viewPager != null) {
                viewPager.pageLeft();
            }
        }

        @Override
        public void onListPageRight() {
            if (viewPager != null) {
                viewPager.pageRight();
            }
        }

        @Override
        public void onListPageDown() {
            setCurrentFragmentPlayState(false);
        }

        @Override
        public void onListPageUp() {
            setCurrentFragmentPlayState(true);
        }
    };

    /**
     * Back closes every activity tracked by MediaActivityManager, not only this one.
     */
    @Override
    protected void onBackAction() {
        MediaActivityManager.getInstance().finishAllActivity();
    }

    /**
     * Compact when the available width reaches the wide-layout dimension or there are fewer than
     * three tabs. Example: two tabs give compact at any width, and four tabs give compact only on
     * a wide screen.
     */
    private boolean shouldUseCompactLayout(int itemCount, int layoutWidth) {
        return layoutWidth >= getBaseContext().getResources().getDimensionPixelSize(R.dimen.media_home_wide_layout_width) || itemCount < 3;
    }

    /**
     * Copies the tab's extras into a new Bundle so the click keys are not written into the bundle
     * held by the UI data.
     */
    private Bundle buildClickBundle(String tabId, boolean isInit, boolean isReClick, Bundle extra) {
        Bundle result = extra == null ? new Bundle() : new Bundle(extra);
        result.putString("draleria.media.action.CLICK_TAB_ID", tabId);
        result.putBoolean("draleria.media.action.CLICK_IS_INIT", isInit);
        result.putBoolean("draleria.media.action.CLICK_IS_RE_CLICK", isReClick);
        return result;
    }

    /**
     * Moves focus into the pager only when the tab strip or the icon holds it; returning false
     * lets the key fall through to the default handling.
     */
    private boolean focusViewPager() {
        if (tabLayout.hasFocus() || iconLayout.hasFocus()) {
            return viewPager.requestFocus();
        }
        return false;
    }

    /**
     * Within the pager this pages left; from the icon it moves back to the tab strip, which is the
     * next element to the left.
     */
    private boolean moveFocusLeft() {
        if (viewPager.hasFocus()) {
            return viewPager.pageLeft();
        }
        if (iconLayout.hasFocus()) {
            return tabLayout.requestFocus();
        }
        return false;
    }

    /**
     * Mirror of moveFocusLeft: within the pager this pages right, and from the tab strip it moves
     * focus to the icon.
     */
    private boolean moveFocusRight() {
        if (viewPager.hasFocus()) {
            return viewPager.pageRight();
        }
        if (tabLayout.hasFocus()) {
            return iconLayout.requestFocus();
        }
        return false;
    }

    /**
     * Moves focus from the pager back up to the tab strip; from anywhere else the key is not
     * consumed.
     */
    private boolean focusTabs() {
        if (viewPager.hasFocus()) {
            return tabLayout.requestFocus();
        }
        return false;
    }

    /**
     * Returns the fragment at the pager's current index, or empty when the pager, the adapter or
     * its list is missing, or the index is outside the list.
     */
    private Optional<MediaBaseFragment> getCurrentFragment() {
        if (viewPager == null || pagerAdapter == null || pagerAdapter.getFragmentList() == null) {
            DraleRiaLog.warn(TAG, "listSlide mediaViewPager or adapter or list is null!");
            return Optional.empty();
        }
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < 0 || currentItem >= pagerAdapter.getFragmentList().size()) {
            DraleRiaLog.warn(TAG, "current item index error!");
            return Optional.empty();
        }
        return Optional.of(pagerAdapter.getFragmentList().get(currentItem));
    }

    /**
     * Order matters here: the pager is moved first, then a tab not yet loaded requests its first
     * page, and then the click is reported and sent to the client with the current init flag. The
     * focus tab id is stored last so initTabs can restore this tab when the screen is rebuilt.
     */
    @Override
    public void onBottomNavItemSelected(MenuItem item, int index) {
        if (viewPager == null || this.mediaClient == null) {
            DraleRiaLog.warn(TAG, "onSelected, param is invalid");
            return;
        }
        // The flag is set around setCurrentItem so that a reselect callback fired while the pager
        // moves is skipped rather than treated as a user re-click.
        onReselectEventSkip = true;
        viewPager.setCurrentItem(index);
        onReselectEventSkip = false;
        DraleRiaLog.info(TAG, "onSelected index: " + index);
        // If the index is beyond the tab list, the pager has already moved but nothing is loaded
        // or reported.
        if (index >= this.mediaClient.getMediaUiData().getTabs().size()) {
            DraleRiaLog.warn(TAG, "list out of bounds");
            return;
        }
        String tabId = this.mediaClient.getMediaUiData().getTabs().get(index).getMediaId();

        Bundle extra = this.mediaClient.getMediaUiData().getTabs().get(index).getExtras();

        if (tabInitMap == null) {
            DraleRiaLog.warn(TAG, "isTabInit is null");
            return;
        }
        if (!tabInitMap.getOrDefault(tabId, false)) {
            /* 首次进入tab页面加载队列 */
            CardParams2 cardParams = StatusCacheManager.getInstance()
                    .getStatusCacheModel(packageName).getOrCreateTabModel(tabId);
            // A tab model with a non-zero priority is enabled, which lets updateQueue chain
            // further pages after page 1.
            if (cardParams.getPriority() != 0) {
                cardParams.setEnabled(true);
            }
            DraleRiaLog.info(TAG, "loadQueue tabId: " + tabId + " pageIndex: " + 1);
            // Requests page 1 with the UI data's page size; the reply comes back through
            // onLoadQueue and updateQueue.
            this.mediaClient.loadQueue(MediaUtils.createQueueBundle(tabId, 1,
                    this.mediaClient.getMediaUiData().getPageSize(), "", extra));
            // Keeps the tab's extras in the cache model.
            StatusCacheManager.getInstance().getStatusCacheModel(packageName).setTabExtraBundle(tabId, extra);
        } else {
            // For a tab that is already loaded, focus moves to the pager only when the window has
            // focus.
            if (viewPager.hasWindowFocus()) {
                viewPager.requestFocus();
            }
        }
        BdReporter.reportE(CarApplication.getAppContext(), 97,
                "\"app\":\"%s\",\"name\":\"%s\"", packageName,
                this.mediaClient.getMediaUiData().getTabs().get(index).getTitle());

        // isInit is false on a tab's first visit, because tabInitMap only turns true after page 1
        // arrives in updateQueue.
        this.mediaClient.clickTab(buildClickBundle(tabId, tabInitMap.getOrDefault(tabId, false), false,
                this.mediaClient.getMediaUiData().getTabs().get(index).getExtras()));

        StatusCacheManager.getInstance().setFocusTabId(packageName, tabId);
    }

    /**
     * A reselect is sent to the client as an init, re-click tab press, and focus moves into the
     * pager only when that tab's fragment already has queue items.
     */
    @Override
    public void onBottomNavItemReselected(MenuItem item, int index) {
        // Consumes the flag set in onBottomNavItemSelected, so only that one programmatic reselect
        // is ignored.
        if (onReselectEventSkip) {
            onReselectEventSkip = false;
            return;
        }
        if (viewPager == null) {
            DraleRiaLog.warn(TAG, "onReselected, param is invalid");
            return;
        }
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "onReselected, param is invalid");
            return;
        }
        DraleRiaLog.info(TAG, "onReselected index: " + index);
        if (index >= this.mediaClient.getMediaUiData().getTabs().size()) {
            DraleRiaLog.warn(TAG, "list out of bounds");
            return;
        }
        String tabId = this.mediaClient.getMediaUiData().getTabs().get(index).getMediaId();
        this.mediaClient.clickTab(buildClickBundle(tabId, true, true,
                this.mediaClient.getMediaUiData().getTabs().get(index).getExtras()));
        List<MediaBaseFragment> fragmentList = pagerAdapter.getFragmentList();
        // The fragment list can be shorter than the tab list, so the index is checked before get.
        if (index > fragmentList.size() - 1) {
            return;
        }
        List<MediaQueueItem> queueItems = fragmentList.get(index).getQueueItems();
        if (queueItems == null || queueItems.isEmpty()) {
            return;
        }
        viewPager.requestFocus();
    }

    @Override
    public void onBottomNavItemUnselected(MenuItem item, int index) {
    }

    /**
     * Only the icon layout reacts: it opens the play activity for the same package and records
     * this screen as the source.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, " view is null");
            return;
        }
        DraleRiaLog.info(TAG, "onclick: " + view);
        if (view.getId() == R.id.media_home_icon_layout) {
            Intent intent = new Intent(this, MediaPlayActivity.class);
            // REORDER_TO_FRONT brings an existing play activity forward instead of stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("packageName", packageName);
            intent.putExtra("startWhere", "MediaHomeActivity");
            ComponentUtils2.startActivitySafely(this, intent);
            BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.HOME_QUICK_ENTRY.getValue());
        }
    }

    /**
     * Before the views are built (isActive false), every key goes to the default handling because
     * tabLayout and viewPager may still be null.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isActive) {
            DraleRiaLog.info(FOCUS_TAG, "onKeyDown, view has not init");
            return super.onKeyDown(keyCode, event);
        }

        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // Back or escape from inside the pager moves focus to the tab for the current page
                // and consumes the key; from elsewhere it reaches the default back handling.
                if (viewPager.hasFocus()) {
                    int currentItem = viewPager.getCurrentItem();
                    tabLayout.getChildAt(currentItem).requestFocus();
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            // The four custom key codes map in turn to focusTabs, focusViewPager, moveFocusLeft
            // and moveFocusRight; each returns whether focus actually moved.
            case 741:
                handled = focusTabs();
                break;
            case 742:
                handled = focusViewPager();
                break;
            case 743:
                handled = moveFocusLeft();
                break;
            case 744:
                handled = moveFocusRight();
                break;
            default:
                handled = false;
                break;
        }

        if (handled) {
            DraleRiaLog.info(FOCUS_TAG, "onKeyDown keyCode: " + keyCode + " handled");
        }
        // Keys this activity does not consume are passed on to the superclass.
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int newPosition, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int newScrollState) {
    }

    /**
     * State 2 is ViewPager's settling state; at that point the checked tab is synced to the page
     * the pager is moving to, so swiping keeps the tab strip in step.
     */
    @Override
    public void onPageScrollStateChanged(final int newState) {
        if (tabLayout == null || viewPager == null) {
            DraleRiaLog.warn(TAG, "onPageScrollStateChanged, param is invalid");
            return;
        }
        if (newState == 2) {
            DraleRiaLog.info(TAG, "onPageScrollStateChanged");
            tabLayout.setItemChecked(viewPager.getCurrentItem());
        }
    }

    /**
     * Sets up the screen before the client exists: the activity finishes on a null intent, the
     * layout is set, any tab state from a previous run is cleared, and the package name and source
     * are read. The client is started last, so the views it touches through callbacks already
     * exist.
     */
    @Override
    protected void onBeforeStart() {
        DraleRiaLog.info(TAG, "doCreateActivity");
        MediaReportHelper.mediaOperationStart(2);
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn(TAG, "null intent");
            finish();
            return;
        }
        setContentView(R.layout.activity_media_home);

        if (tabInitMap != null) {
            tabInitMap.clear();
        }

        packageName = IntentWrapperUtils.getStringExtra(intent, "packageName");
        source = IntentWrapperUtils.getStringExtra(intent, "startWhere");

        loadingLayout = findViewById(R.id.media_home_loading_layout);
        MediaUtils.initLoadingParams(findViewById(R.id.media_home_loading),
                findViewById(R.id.media_home_loading_text));
        tabLayoutContainer = findViewById(R.id.media_home_tab_layout);
        tabLayoutContainer.setVisibility(View.GONE);

        // The random id serves both as the custom title and as the client listener id; onMediaStop
        // unregisters the listener with the same value through getCustomTitle.
        String mediaClientId = CommonUtil.generateRandomString(10);
        setCustomTitle(mediaClientId);
        MediaActivityManager.getInstance().pushActivity(this);

        initMediaClient(clientChangeListener, mediaClientId);
    }

    /**
     * Teardown order: the listener is unregistered before activityDestroy and before the client
     * reference is dropped, so later callbacks do not reach this activity. Then the fragments are
     * removed, the cached lists are released, and isActive is reset.
     */
    @Override
    protected void onMediaStop() {
        DraleRiaLog.info(TAG, "onDestroy");
        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            DraleRiaLog.info(TAG, "unregister home activity listener");
            DeviceAiProxy.getInstance().unregisterUiActionListener(uiActionListener);
        }
        if (mediaClient != null) {
            mediaClient.unregisterClientChangeListener(getCustomTitle());
            mediaClient.activityDestroy();
            mediaClient = null;
        }

        if (pagerAdapter != null) {
            DraleRiaLog.info(TAG, "destroy all fragment");
            // The fragments are removed in one transaction; commitAllowingStateLoss still commits
            // if this runs after the activity state was saved.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            List<MediaBaseFragment> fragmentList = pagerAdapter.getFragmentList();
            for (Fragment fragment : fragmentList) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
            fragmentList.clear();

        }
        pagerAdapter = null;

        if (tabInitMap != null) {
            tabInitMap.clear();
        }
        destroyAppPicAnimation();
        tabInitMap = null;
        recommendedInfoList = null;
        isActive = false;
        MediaActivityManager.getInstance().removeActivity(this);
    }

    /**
     * When the client is ready and the UI is built, this refreshes the icon animation and the list
     * highlight, then reloads every tab id held in the manager's package list. That list is
     * cleared afterwards in every case, and this screen is recorded as the content page.
     */
    @Override
    public void onMediaReady() {
        if (mediaClient != null && isActive) {
            updateAppPicAnimation();
            if (pagerAdapter != null) {
                pagerAdapter.updatePlayState(mediaClient.getMediaItemData().getParentId(),
                        mediaClient.getMediaItemData().getMediaId2());
            }
            List<String> packageList = StatusCacheManager.getInstance().getPackageList();
            if (packageList != null && !packageList.isEmpty()) {
                for (String tabId : packageList) {
                    pagerAdapter.updateAllData(tabId);
                }
            }
        }

        StatusCacheManager.getInstance().clearPackages();
        StatusCacheManager.getInstance().setCurrentPage(packageName, StatusCacheModel.FocusPage.CONTENT_PAGE);
        StatusCacheManager.getInstance().setPreviousPageOfPlayPage(packageName,
                StatusCacheModel.FocusPage.CONTENT_PAGE);

        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            DraleRiaLog.info(TAG, "register home activity listener");
            DeviceAiProxy.getInstance().registerUiActionListener(uiActionListener);
        }
    }

    /**
     * Refreshes the icon and label only while the activity is in the foreground.
     */
    @Override
    protected void onAppListUpdated() {
        if (isInForeground()) {
            updateIconContent();
        }
    }

    /**
     * Stores the play progress as the tab position and the current item's duration as the list
     * position (0 when there is no item), then lets every fragment redraw from that state.
     */
    private void onPlayProgressChange(int progress) {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "mediaClient is null");
            return;
        }
        StatusCacheManager.getInstance().getStatusCacheModel(packageName).setTabPosition(progress);
        StatusCacheManager.getInstance().getStatusCacheModel(packageName).setListPosition(
                mediaClient.getMediaItemData() == null ? 0 : (int) mediaClient.getMediaItemData().getDuration());
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragments();
        }
    }

    /**
     * Hands one page to the adapter, refreshes the highlight, and marks the tab as loaded only for
     * an error-free page 1. An error disables the tab model, which stops paging; otherwise an
     * enabled model requests rspPageIndex + 1. Example: page 1 arrives and the model is enabled,
     * so page 2 is requested; page 2 arrives, so page 3 is requested, and so on.
     */
    private void updateQueue(String tabId, List<MediaQueueItem> queueList, int rspPageIndex, int queueTotalSize,
                             int returnErrPageIndex) {
        if (pagerAdapter == null || mediaClient == null) {
            DraleRiaLog.warn(TAG, "updateQueue, param is null");
            return;
        }
        pagerAdapter.updateRecyclerData(tabId, queueList, rspPageIndex, queueTotalSize, returnErrPageIndex);

        pagerAdapter.updatePlayState(mediaClient.getMediaItemData().getParentId(),
                mediaClient.getMediaItemData().getMediaId2());
        // Only an error-free first page counts as loaded, so a tab whose first load failed
        // requests page 1 again when it is next selected.
        if (tabInitMap != null && rspPageIndex == 1 && returnErrPageIndex == 0) {
            tabInitMap.put(tabId, true);
        }

        CardParams2 cardParams = StatusCacheManager.getInstance()
                .getStatusCacheModel(packageName).getOrCreateTabModel(tabId);
        /* 出错时停止继续加载下一页 */
        if (returnErrPageIndex != 0) {
            cardParams.setEnabled(false);
            return;
        }

        if (cardParams.isEnabled()) {
            this.mediaClient.loadQueue(MediaUtils.createQueueBundle(tabId, rspPageIndex + 1,
                    this.mediaClient.getMediaUiData().getPageSize(), "", cardParams.getExtras()));
        }
    }

    /**
     * The adapter is built from recommendedInfoList, so this must run after onMediaClientReady has
     * set it. An offscreen limit of 1 keeps the neighbouring pages' fragments alive.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.media_home_view_pager);
        pagerAdapter = new MediaFragmentPagerAdapter(getSupportFragmentManager(), packageName, recommendedInfoList);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * true calls listPageUp and false calls listPageDown on the current fragment; nothing happens
     * when there is no current fragment.
     */
    private void setCurrentFragmentPlayState(boolean shouldPlay) {
        getCurrentFragment().ifPresent(fragment -> {
            if (shouldPlay) {
                fragment.listPageUp();
            } else {
                fragment.listPageDown();
            }
        });
    }

    /**
     * Needs recommendedInfoList, tabCount, compactLayout and mediaClient, all set in
     * onMediaClientReady. Each tab uses its icon bitmap or a default drawable and is coloured with
     * the logo highlight colour. The pager is built before the loading view is hidden, and both
     * ways out end the report operation started in onBeforeStart.
     */
    private void initTabs() {
        tabLayout = findViewById(R.id.media_home_tab);
        tabLayout.setBottomNavListener(this);
        tabLayout.removeMenuItems();
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        // The strip width comes from the screen calculator and depends on whether the layout is
        // compact.
        layoutParams.width = ScreenCalculators.getInstance().getHomeCalculator()
                .getAvailableWidth(compactLayout);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabLayout.setLayoutParams(layoutParams);
        for (int i = 0; i < tabCount; i++) {
            if (recommendedInfoList.get(i).getIconBitmap().isPresent()) {
                Bitmap bitmap = recommendedInfoList.get(i).getIconBitmap().get();
                BitmapDrawable drawable = new BitmapDrawable(MediaHomeActivity.this
                        .getResources(), bitmap);
                tabLayout.addMenu(recommendedInfoList.get(i).getTitle(),
                        drawable);
            } else {
                tabLayout.addMenu(recommendedInfoList.get(i).getTitle(),
                        MediaHomeActivity.this.getDrawable(R.drawable.media_default_tab));
            }
        }
        tabLayout.setActiveColor(mediaClient.getMediaUiData().getLogoHighLightColor());
        tabLayout.setTitleActiveColor(mediaClient.getMediaUiData().getLogoHighLightColor());
        initViewPager();
        loadingLayout.setVisibility(View.GONE);
        // Restores the stored focus tab; the first tab whose media id matches it is checked.
        for (int index = 0; index < tabCount; index++) {
            if (recommendedInfoList.get(index).getMediaId()
                    .equals(StatusCacheManager.getInstance()
                            .getStatusCacheModel(packageName).getFocusTabId())) {
                tabLayout.setItemChecked(index);
                MediaReportHelper.mediaOperationEnd(packageName, 2, 0);
                return;
            }
        }

        // When no shown tab matches the stored focus tab, for example on first entry, the first
        // tab is checked.
        tabLayout.setItemChecked(0);
        MediaReportHelper.mediaOperationEnd(packageName, 2, 0);
    }

    /**
     * Runs when UI data changes after the screen is built; it works on the current
     * recommendedInfoList and finds the tab view again before changing it.
     */
    private void replaceTabIcons() {
        tabLayout = findViewById(R.id.media_home_tab);
        if (recommendedInfoList != null && recommendedInfoList.size() > 0) {
            // tabCount here takes the list size, capped at four like the built menu. Only tabs with
            // an icon are replaced, and the others keep their current drawable.
            tabCount = Math.min(recommendedInfoList.size(), 4);
            for (int index = 0; index < tabCount; index++) {
                if (recommendedInfoList.get(index).getIconBitmap().isPresent()) {
                    Bitmap bitmap = recommendedInfoList.get(index).getIconBitmap().get();
                    BitmapDrawable drawable = new BitmapDrawable(MediaHomeActivity.this
                            .getResources(), bitmap);
                    tabLayout.replaceMenuItem(recommendedInfoList.get(index).getTitle(), drawable, index, true);
                }
            }
        } else {
            DraleRiaLog.warn(TAG, "replaceTab,RecommendedInfoList is null");
        }
    }

    /**
     * Shows the tab container and sets up the icon. The animator is kept only if it inflates to an
     * ObjectAnimator. Layout changes apply only when the icon sits in a FrameLayout.
     * initIconLayout and initIconText must run before updateIconContent, because they assign the
     * image and text views it fills in.
     */
    private void initIconView() {
        tabLayoutContainer.setVisibility(View.VISIBLE);
        Animator iconAppAnimator = AnimatorInflater.loadAnimator(MediaHomeActivity.this, R.animator.icon_animator);
        if (iconAppAnimator instanceof ObjectAnimator) {
            iconAnimator = (ObjectAnimator) iconAppAnimator;
        }
        iconLayout = findViewById(R.id.media_home_icon_layout);
        iconLayout.setOnClickListener(this);
        iconLayout.setOnTouchListener(springMotion);
        iconLayout.setContentDescription(mediaClient.getMediaAppInfo(packageName).getLabel());
        if (iconLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams langouParams = (FrameLayout.LayoutParams) iconLayout.getLayoutParams();
            langouParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            langouParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            langouParams.setMargins(ScreenCalculators.getInstance().getHomeCalculator().getIconSpacing(), 0,
                    ScreenCalculators.getInstance().getHomeCalculator().getIconSpacing(), 0);
            iconLayout.setLayoutParams(langouParams);

            // In the wide layout the icon is centred; in the compact layout it keeps its default
            // gravity so the label can sit beside it.
            if (!compactLayout) {
                iconLayout.setGravity(Gravity.CENTER);
            }

            LinearLayout iconFocusLayout = findViewById(R.id.media_home_icon_background);
            iconFocusLayout.setBackground(getDrawable(R.drawable.media_home_background));
            iconLayout.setFocusChild(iconFocusLayout);
            iconLayout.setFocusDrawableRadius(Float.NEGATIVE_INFINITY);
            // The focus background is clipped to half the icon size plus the icon margin. Example:
            // icon size 96 and margin 8 give a radius of 56, a circle that covers the icon and its
            // margin.
            MediaUtils.clipViewRadius(iconFocusLayout, ScreenCalculators.getInstance().getHomeCalculator().getIconSize()
                    / 2 + ScreenCalculators.getInstance().getHomeCalculator().getIconMargin());
        }
        initIconLayout();
        initIconText();
        updateIconContent();
        updateAppPicAnimation();
    }

    /**
     * The label is shown only in the compact layout, with the icon margin on the left, the
     * calculator's right padding on the right, and its width and text size also taken from the
     * calculators; otherwise it is hidden.
     */
    private void initIconText() {
        iconTextView = findViewById(R.id.media_home_icon_text);
        if (compactLayout && iconTextView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            iconTextView.setVisibility(View.VISIBLE);
            if (iconTextView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) iconTextView.getLayoutParams();
                textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textParams.setMargins(ScreenCalculators.getInstance().getHomeCalculator()
                                .getIconMargin(), 0,
                        ScreenCalculators.getInstance().getHomeCalculator().getRightPadding(), 0);
                iconTextView.setLayoutParams(textParams);
            }
            iconTextView.setMaxWidth(ScreenCalculators.getInstance().getHomeCalculator().getTextWidth());
            iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
            iconTextView.setVisibility(View.VISIBLE);
        } else {
            iconTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is sized as a square from the calculator with equal margins on all sides, and the
     * animator is pointed at it so updateAppPicAnimation animates the icon.
     */
    private void initIconLayout() {
        appIconView = findViewById(R.id.media_home_icon);
        if (appIconView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) appIconView.getLayoutParams();
            iconParams.width = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
            iconParams.height = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
            int margin = ScreenCalculators.getInstance().getHomeCalculator().getIconMargin();
            iconParams.setMargins(margin, margin, margin, margin);
            appIconView.setLayoutParams(iconParams);
        }

        if (iconAnimator != null) {
            iconAnimator.setTarget(appIconView);
        }
    }

    /**
     * The label is set only when the client exists, and the image only when an app icon bitmap is
     * present; otherwise the current image stays.
     */
    private void updateIconContent() {
        if (mediaClient != null) {
            iconTextView.setText(mediaClient.getMediaAppInfo(packageName).getLabel());
        }
        Optional<Bitmap> appIcon = getAppIconBitmap();
        if (appIcon.isPresent()) {
            appIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            appIconView.setImageBitmap(appIcon.get());
        }
    }

    /**
     * Builds the screen once the client has UI data with at least one tab. It stores play actions
     * as the tab position and the item duration as the list position, caches up to four tabs with
     * unloaded flags, and picks the layout. The icon is built before the tabs, and isActive is set
     * only after both, so onKeyDown and onMediaUiChange see a complete UI.
     */
    @Override
    protected void onMediaClientReady() {
        DraleRiaLog.info(TAG, "initMediaView");
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "initMediaView, mediaClient is null");
            return;
        }
        if (mediaClient.getMediaUiData() == null || mediaClient.getMediaUiData().getTabs().isEmpty()) {
            DraleRiaLog.warn(TAG, "initMediaView, ui data is null");
            return;
        }

        StatusCacheManager.getInstance().
                getStatusCacheModel(packageName).setTabPosition(mediaClient.getPlayStateData().getPlayActions());

        StatusCacheManager.getInstance().getStatusCacheModel(packageName)
                .setListPosition((int) mediaClient.getMediaItemData().getDuration());

        recommendedInfoList = mediaClient.getMediaUiData().getTabs();
        tabCount = recommendedInfoList.size();
        // Example: six tabs give tabCount 4, so only the first four appear in tabInitMap and the
        // strip.
        if (tabCount > 4) {
            tabCount = 4;
        }
        tabInitMap = new HashMap<>(tabCount);
        for (int index = 0; index < tabCount; index++) {
            tabInitMap.put(recommendedInfoList.get(index).getMediaId(), false);
        }

        // The decision uses the non-compact available width, so a screen at least as wide as the
        // wide-layout dimension is compact whatever the tab count.
        compactLayout = shouldUseCompactLayout(tabCount,
                ScreenCalculators.getInstance().getHomeCalculator().getAvailableWidth(false));
        // The package's cache model is enabled exactly when the layout is compact.
        StatusCacheManager.getInstance().getStatusCacheModel(packageName).setEnabled(compactLayout);
        initIconView();
        initTabs();
        isActive = true;
        // Any pending closeRunnable is removed before a new one is posted, so a repeated call
        // leaves one pending run, due 1000 ms later.
        iconLayout.removeCallbacks(closeRunnable);
        iconLayout.postDelayed(closeRunnable, 1000L);
    }
}
