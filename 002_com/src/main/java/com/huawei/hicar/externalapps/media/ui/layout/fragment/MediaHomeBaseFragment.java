/*
 * Base fragment that shows one tab of a media app's album list as a paged recycler view, and
 * switches between a loading view, a no-network view, a no-content view and the list. A subclass
 * inflates mView and supplies mLayoutManager and mMediaHomeAdapter, then onViewCreated wires the
 * state views and the list. Pages are requested through the media client's loadQueue.
 * updateRecyclerData takes each page's result, merges it into mMediaQueueItemLists by page index,
 * recomputes the page count and footer, restores a saved scroll position and picks the visible
 * state. Page-up/down scrolling and the playing-item marks work on that same shared list.
 */
package com.huawei.hicar.externalapps.media.ui.layout.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.hicar.AppStateReporter;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.RecyclerViewScrollImpl;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.hicar.externalapps.media.ExternalMediaConstant.MediaAlbumListLoadingState;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.hicar.externalapps.media.ui.config.layout.MediaLayoutConfigManager;
import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaHomeBaseAdapter;
import com.huawei.hicar.externalapps.media.ui.status.MediaStatusManager;
import com.huawei.hicar.externalapps.media.ui.status.MediaTabStatus;
import com.huawei.hicar.externalapps.media.utils.MediaPlaybackUtils;
import com.huawei.hicar.permission.CallPermissionChecker;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import app.util3.BundleUtils2;
import app.thread.TaskExecutor;

/**
 * Listens for animation-state callbacks between the registration in onViewCreated and the
 * unregistration in onDestroy.
 */
public class MediaHomeBaseFragment extends Fragment implements AlmeDexStateListener {
    protected HwRecyclerView mRecyclerView;
    protected IMediaClient mMediaClient;
    protected MediaHomeBaseAdapter mMediaHomeAdapter;
    protected String mRecyclerViewStyle;
    protected String mPackageName;
    protected LinearLayoutManager mLayoutManager;
    /**
     * The list shown on screen, kept ordered by page index. The same list object is handed to the
     * adapter and to the delayed refresh helper, so its contents change in place rather than being
     * replaced.
     */
    protected List<MediaQueueItem> mMediaQueueItemLists = new ArrayList<>(10);
    String mTabId;
    protected View mView;
    /**
     * Highest page index whose result arrived with error 0. It is 0 before any page succeeds, and
     * it sets how far loadMoreData and updateAllData request.
     */
    int mCurrentPage = 0;
    /**
     * Page count derived from the total item count, rounded up. It is 0 when the total is 0.
     */
    int mMaxPage = 1;
    int mTotalItemCount = 1;
    /**
     * Decides which of the four views updateLoadingState shows. It starts as LOADING so the first
     * layout shows the progress view.
     */
    private MediaAlbumListLoadingState mMediaLoadingState = MediaAlbumListLoadingState.LOADING;
    private LinearLayout mMediaLoadingLayout;
    private LinearLayout mMediaNoNetworkLayout;
    private LinearLayout mMediaNoContentLayout;
    private TextView mMediaNoNetworkText;
    private RecyclerViewScrollImpl mRecyclerViewScrollImpl;
    /**
     * Remembered so that initRecyclerView can hide a footer that is created after a reply has
     * already marked the last page.
     */
    boolean mIsFooterVisible = true;
    /**
     * Empty until initRecyclerView runs, and it stays empty if the helper cannot create a footer.
     */
    Optional<View> mFooterView = Optional.empty();

    /**
     * A single instance, so that removeCallbacks can cancel the delayed update posted by
     * updateAllData.
     */
    private Runnable mUpdateLoadingStateRunnable = () -> updateLoadingState();

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info(":MediaBaseFrag ", "onDestroy");
        MediaHomeBaseAdapter mediaHomeBaseAdapter = this.mMediaHomeAdapter;
        if (mediaHomeBaseAdapter != null) {
            // Stops the adapter's running animations before the adapter reference is dropped
            // below.
            mediaHomeBaseAdapter.stopAnimation();
        }
        HwRecyclerView hwRecyclerView = this.mRecyclerView;
        if (hwRecyclerView != null) {
            hwRecyclerView.clearOnScrollListeners();
        }
        // Once these are null, listPageDown, listPageUp, updateAllData and the queue-update
        // methods log and return instead of acting.
        this.mMediaHomeAdapter = null;
        this.mMediaClient = null;
        this.mMediaQueueItemLists.clear();
        // Pairs with the registration in onViewCreated, so no callback reaches this fragment after
        // it is destroyed.
        AppStateReporter.getInstance().unregisterListener(this);
    }

    @Override // com.huawei.draleria.base.listener.AlmeDexStateListener
    public void onNewAnimationArrived(int state, String widget, Intent voiceResultIntent) {
        LinearLayoutManager linearLayoutManager = this.mLayoutManager;
        if (linearLayoutManager == null || this.mMediaHomeAdapter == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "onAniArrived, mLayoutManager or mMediaHomeAdapter is null!");
            return;
        }
        int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPos = this.mLayoutManager.findLastVisibleItemPosition();
        DraleRiaLog.info(":MediaBaseFrag ", "onAniArrived state:" + state + " firstPos:" + firstPos + " lastPos:" + lastPos);
        // State 0 refreshes the visible range with false and state 1 with true. Any other state is
        // logged and ignored.
        if (state != 0) {
            if (state == 1) {
                this.mMediaHomeAdapter.notifySubscriptUpdate(true, firstPos, lastPos);
            }
        } else {
            this.mMediaHomeAdapter.notifySubscriptUpdate(false, firstPos, lastPos);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews needs mView, which the subclass sets in onCreateView, and the subclass's
        // initRecyclerView override runs from inside it.
        initViews();
        AppStateReporter.getInstance().registerListener(this);
    }

    private void initNoNetworkView() {
        this.mMediaNoNetworkLayout = (LinearLayout) this.mView.findViewById(R.id.media_no_network);
        // The layout is shrunk to wrap its content (-2) and shifted by the configured content
        // start margin. This is done only when the parent uses FrameLayout params.
        if (this.mMediaNoNetworkLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mMediaNoNetworkLayout.getLayoutParams();
            layoutParams.width = -2;
            layoutParams.height = -2;
            layoutParams.setMargins(MediaLayoutConfigManager.getInstance().getContentMarginStart(), 0, 0, 0);
            this.mMediaNoNetworkLayout.setLayoutParams(layoutParams);
        }
        ImageView noNetworkIcon = (ImageView) this.mView.findViewById(R.id.no_network_icon);
        ViewGroup.LayoutParams noNetLayoutParams = noNetworkIcon.getLayoutParams();
        noNetLayoutParams.width = MediaLayoutConfigManager.getInstance().getLayoutConfig().getIconSize();
        noNetLayoutParams.height = MediaLayoutConfigManager.getInstance().getLayoutConfig().getIconSize();
        noNetworkIcon.setLayoutParams(noNetLayoutParams);
        this.mMediaNoNetworkText = (TextView) this.mView.findViewById(R.id.media_no_network_reason);
        this.mMediaNoNetworkText.setMaxWidth(MediaLayoutConfigManager.getInstance().getTextMaxWidth());
        // Unit 0 is pixels, so the configured size is applied as raw pixels.
        this.mMediaNoNetworkText.setTextSize(0, MediaLayoutConfigManager.getInstance().getLayoutConfig().getTextSize());
        // Hidden here. It becomes visible only in the NO_NETWORK state.
        this.mMediaNoNetworkLayout.setVisibility(8);
        // Tapping the no-network hint reloads the first page of this tab
        this.mMediaNoNetworkLayout.setOnClickListener(view -> {
            DraleRiaLog.info(":MediaBaseFrag ", "click media_no_network, reload tabId: " + this.mTabId);
            MediaTabStatus mediaTabStatus = MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getTabStatus(this.mTabId);
            IMediaClient iMediaClient = this.mMediaClient;
            // A retry always asks for page 1, whatever mCurrentPage is, with the tab's stored
            // queue extra.
            iMediaClient.loadQueue(MediaPlaybackUtils.buildQueueRequest(this.mTabId, 1, iMediaClient.getMediaUiData().getPageSize(), "", mediaTabStatus.getQueueExtra()));
            this.mMediaLoadingState = MediaAlbumListLoadingState.LOADING;
            updateLoadingState();
        });
        // Gives the no-network hint a light spring press animation.
        this.mMediaNoNetworkLayout.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
    }

    private void initViews() {
        this.mMediaLoadingLayout = (LinearLayout) this.mView.findViewById(R.id.media_loading);
        // Configures the progress indicator and its text, then hides the loading layout until
        // updateLoadingState decides what to show.
        MediaPlaybackUtils.initStateView(this.mView.findViewById(R.id.media_loading_progress_bar), (TextView) this.mView.findViewById(R.id.media_loading_text));
        this.mMediaLoadingLayout.setVisibility(8);
        this.mMediaNoContentLayout = (LinearLayout) this.mView.findViewById(R.id.media_no_content);
        MediaPlaybackUtils.initStateView(this.mView.findViewById(R.id.no_content_icon), (TextView) this.mView.findViewById(R.id.media_no_content_reason));
        initNoNetworkView();
        initRecyclerView();
        // This must run after all four views are looked up, because every branch of
        // updateLoadingState touches them.
        updateLoadingState();
    }

    private void updateLoadingState() {
        // A direct call supersedes any pending delayed run, so a reply that arrives within 1500 ms
        // of updateAllData keeps the loading view from flashing.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.mUpdateLoadingStateRunnable);
        DraleRiaLog.info(":MediaBaseFrag ", "updateLoadingState, mediaLoadingState: " + this.mMediaLoadingState);
        if (this.mView == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "updateLoadingState, view is not init");
            return;
        }
        // Exactly one of the four views ends up visible. The default branch covers LOADING_SUCCESS
        // and any other state by showing the list.
        switch (this.mMediaLoadingState) {
            case LOADING:
                this.mMediaLoadingLayout.setVisibility(0);
                this.mMediaNoNetworkLayout.setVisibility(8);
                this.mMediaNoContentLayout.setVisibility(8);
                this.mRecyclerView.setVisibility(8);
                return;
            case NO_NETWORK:
                // The no-network message differs depending on whether the app holds call
                // permission.
                if (CallPermissionChecker.getInstance().hasCallPermission(CarApplication.getAppContext())) {
                    this.mMediaNoNetworkText.setText(CarApplication.getAppContext().getString(R.string.media_no_network_navi));
                } else {
                    this.mMediaNoNetworkText.setText(CarApplication.getAppContext().getString(R.string.media_no_network_phone));
                }
                this.mMediaLoadingLayout.setVisibility(8);
                this.mMediaNoNetworkLayout.setVisibility(0);
                this.mMediaNoContentLayout.setVisibility(8);
                this.mRecyclerView.setVisibility(8);
                return;
            case NO_CONTENT:
                this.mMediaLoadingLayout.setVisibility(8);
                this.mMediaNoNetworkLayout.setVisibility(8);
                this.mMediaNoContentLayout.setVisibility(0);
                this.mRecyclerView.setVisibility(8);
                return;
            default:
                this.mMediaLoadingLayout.setVisibility(8);
                this.mMediaNoNetworkLayout.setVisibility(8);
                this.mMediaNoContentLayout.setVisibility(8);
                this.mRecyclerView.setVisibility(0);
                return;
        }
    }

    /**
     * Reads the style, tab id and package name from the fragment arguments and looks up the media
     * client for that package. With no arguments every field stays null. The subclass calls this
     * before inflating.
     */
    protected void initParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mRecyclerViewStyle = BundleUtils2.getString(bundle, "recyclerViewStyle");
            this.mTabId = BundleUtils2.getString(bundle, "tabId");
            this.mPackageName = BundleUtils2.getString(bundle, "packageName");
            this.mMediaClient = MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getMediaClient();
            StringBuilder sb = new StringBuilder();
            sb.append("onCreateView, update params : ");
            sb.append(this.mPackageName);
            sb.append(" ");
            sb.append(this.mTabId);
            sb.append(" ");
            sb.append(this.mRecyclerViewStyle);
            DraleRiaLog.info(":MediaBaseFrag ", sb.toString());
        }
    }

    protected void initRecyclerView() {
        // The subclass must have set mLayoutManager and mMediaHomeAdapter before this runs. The
        // adapter is dereferenced directly below.
        this.mRecyclerView = (HwRecyclerView) this.mView.findViewById(R.id.cl_media_style_recycler_list);
        HwScrollbarView scrollView = (HwScrollbarView) this.mView.findViewById(R.id.category_scrollbar);
        // Links the custom scrollbar to the list. The scrollbar is made unfocusable so it takes no
        // focus or highlight.
        HwScrollbarHelper.bindRecyclerView(this.mRecyclerView, scrollView);
        scrollView.setDefaultFocusHighlightEnabled(false);
        scrollView.setFocusable(false);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        // No offscreen view cache, so items that scroll back into view are rebound through the
        // adapter.
        this.mRecyclerView.setItemViewCacheSize(0);
        this.mRecyclerView.setAdapter(this.mMediaHomeAdapter);
        // The adapter gets the shared list right away, so it shows whatever has already been
        // merged.
        this.mMediaHomeAdapter.setRecyclerData(this.mMediaQueueItemLists);
        this.mFooterView = MediaPlaybackUtils.createFooterView(getContext(), this.mRecyclerView);
        if (this.mFooterView.isPresent()) {
            this.mMediaHomeAdapter.setFooterView(this.mFooterView.get());
            // Reapplies a hidden state that updateRecyclerData set before the footer existed.
            if (!this.mIsFooterVisible) {
                MediaPlaybackUtils.setFooterVisible(this.mFooterView.get(), false);
            }
        }
        this.mRecyclerView.setFocusable(false);
        this.mRecyclerViewScrollImpl = new MediaScrollListener(this);
        // The scroll listener's bottom threshold is three item heights from the layout config.
        this.mRecyclerViewScrollImpl.setBottomThreshold(MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemHeight() * 3);
        this.mRecyclerView.addOnScrollListener(this.mRecyclerViewScrollImpl);
    }

    /**
     * Jumps the list five items forward. Example: with 21 adapter items, total is 20. If lastPos
     * is 16, nextLastPos is 21, which is at least 20, so the refresh window ends at 19. A firstPos
     * of 10 becomes 15. Because 21 is at least 19, onScrollToBottom also runs.
     */
    public void listPageDown() {
        LinearLayoutManager linearLayoutManager = this.mLayoutManager;
        if (linearLayoutManager == null || this.mMediaHomeAdapter == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "listPageDown, mLayoutManager or mMediaHomeAdapter is null!");
            return;
        }
        int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPos = this.mLayoutManager.findLastVisibleItemPosition();
        DraleRiaLog.info(":MediaBaseFrag ", "listPageDown first:" + firstPos + ", last:" + lastPos + " mCurrentPage:" + this.mCurrentPage + " mMaxPage:" + this.mMaxPage);
        // One less than the adapter's item count, which is the upper bound for the jump below.
        int total = this.mMediaHomeAdapter.getItemCount() - 1;
        int nextLastPos = lastPos + 5;
        int newLastPos;
        if (nextLastPos >= total) {
            newLastPos = total - 1;
        } else {
            newLastPos = nextLastPos;
        }
        // The first position moves forward only while it is below total. The refresh window's end
        // is clamped to total - 1 above.
        if (firstPos < total) {
            firstPos += 5;
        }
        this.mLayoutManager.scrollToPositionWithOffset(firstPos, 0);
        this.mMediaHomeAdapter.notifySubscriptUpdate(false, firstPos, newLastPos);
        // Saves the new first position so the tab can later restore it through scrollRecyclerView.
        MediaStatusManager.getInstance().updateScrollPosition(this.mPackageName, this.mTabId, firstPos);
        DraleRiaLog.info(":MediaBaseFrag ", "LIST_PAGE_DOWN first:" + firstPos + ", last:" + newLastPos + " total:" + total);
        // When the jump reaches the last item, this calls the scroll listener's bottom handler
        // directly, the same as a real scroll to the bottom.
        if (nextLastPos >= total - 1) {
            this.mRecyclerViewScrollImpl.onScrollToBottom();
        }
    }

    /**
     * Jumps five items back, clamped at 0. Example: firstPos 3 gives -2, which becomes 0, and
     * positions 0 to 10 are refreshed. The new first position is saved for the tab.
     */
    public void listPageUp() {
        LinearLayoutManager linearLayoutManager = this.mLayoutManager;
        if (linearLayoutManager == null || this.mMediaHomeAdapter == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "listPageUp, mLayoutManager or mMediaHomeAdapter is null!");
            return;
        }
        int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
        DraleRiaLog.info(":MediaBaseFrag ", "listPageUp first:" + firstPos + " last:" + this.mLayoutManager.findLastVisibleItemPosition() + " mCurrentPage:" + this.mCurrentPage + " mMaxPage:" + this.mMaxPage);
        int firstPos2 = firstPos - 5;
        if (firstPos2 <= 0) {
            firstPos2 = 0;
        }
        this.mLayoutManager.scrollToPositionWithOffset(firstPos2, 0);
        this.mMediaHomeAdapter.notifySubscriptUpdate(false, firstPos2, firstPos2 + 10);
        MediaStatusManager.getInstance().updateScrollPosition(this.mPackageName, this.mTabId, firstPos2);
    }

    /**
     * Reloads every page up to mCurrentPage, and at least page 1, by issuing one loadQueue request
     * per page. The loading state is set to LOADING, but the view only switches to it if no other
     * updateLoadingState call comes within 1500 ms.
     */
    public void updateAllData() {
        if (this.mMediaClient == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "updateData, mMediaClient is null");
        } else if (this.mMediaHomeAdapter == null || this.mMediaQueueItemLists == null) {
            DraleRiaLog.info(":MediaBaseFrag ", "updateAllData, data is null");
        } else {
            this.mMediaLoadingState = MediaAlbumListLoadingState.LOADING;
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(this.mUpdateLoadingStateRunnable);
            TaskExecutor.getInstance().getMainHandler().postDelayed(this.mUpdateLoadingStateRunnable, 1500L);
            MediaTabStatus mediaTabStatus = MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getTabStatus(this.mTabId);
            // Example: mCurrentPage 3 requests pages 1, 2 and 3. A value of 0 still requests page
            // 1.
            int pageIndexCount = this.mCurrentPage;
            if (pageIndexCount < 1) {
                pageIndexCount = 1;
            }
            DraleRiaLog.info(":MediaBaseFrag ", "loadQueue, page from 1 to " + pageIndexCount + " size: " + this.mMediaClient.getMediaUiData().getPageSize());
            for (int pageIndex = 1; pageIndex <= pageIndexCount; pageIndex++) {
                this.mMediaClient.loadQueue(MediaPlaybackUtils.buildQueueRequest(this.mTabId, pageIndex, this.mMediaClient.getMediaUiData().getPageSize(), "", mediaTabStatus.getQueueExtra()));
            }
        }
    }

    /**
     * Requests only the page after mCurrentPage, using the client's page size and the tab's queue
     * extra.
     */
    private void loadMoreData() {
        if (this.mMediaClient == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "doLoadMoreData, mMediaClient is null");
            return;
        }
        DraleRiaLog.info(":MediaBaseFrag ", "doLoadMoreData, tabId: " + this.mTabId + " pageIndex: " + (this.mCurrentPage + 1));
        MediaTabStatus mediaTabStatus = MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getTabStatus(this.mTabId);
        IMediaClient iMediaClient = this.mMediaClient;
        iMediaClient.loadQueue(MediaPlaybackUtils.buildQueueRequest(this.mTabId, this.mCurrentPage + 1, iMediaClient.getMediaUiData().getPageSize(), "", mediaTabStatus.getQueueExtra()));
    }

    /**
     * Returns the live list, not a copy, so callers see later merges.
     */
    public List<MediaQueueItem> getQueueItems() {
        return this.mMediaQueueItemLists;
    }

    /**
     * Same field updates as initParams for a new bundle, without logging. A null bundle leaves all
     * fields unchanged.
     */
    public void updateArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        this.mRecyclerViewStyle = BundleUtils2.getString(bundle, "recyclerViewStyle");
        this.mTabId = BundleUtils2.getString(bundle, "tabId");
        this.mPackageName = BundleUtils2.getString(bundle, "packageName");
        this.mMediaClient = MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getMediaClient();
    }

    /**
     * Replaces the first item whose media id equals mediaId or parentId with the given item and
     * notifies the adapter for that position only. Later matches are left untouched. Nothing
     * happens when an id is empty, the item is null, the client is gone or the list is empty.
     */
    public void updateQueueItem(String parentId, String mediaId, MediaQueueItem mediaQueueItem) {
        DraleRiaLog.info(":MediaBaseFrag ", "mMediaQueueItemLists" + getTag() + ":" + getQueueItems().size());
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(mediaId) || mediaQueueItem == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueState, param is null");
        } else if (this.mMediaClient == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueItem, mediaClient is null");
        } else {
            List<MediaQueueItem> list = this.mMediaQueueItemLists;
            if (list == null || list.isEmpty()) {
                DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueItem, data is null");
                return;
            }
            int length = this.mMediaQueueItemLists.size();
            for (int i = 0; i < length; i++) {
                MediaQueueItem item = this.mMediaQueueItemLists.get(i);
                if (item == null) {
                    DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueItem, item is null");
                } else if (item.getMediaId().equals(mediaId) || item.getMediaId().equals(parentId)) {
                    this.mMediaQueueItemLists.set(i, mediaQueueItem);
                    MediaHomeBaseAdapter mediaHomeBaseAdapter = this.mMediaHomeAdapter;
                    if (mediaHomeBaseAdapter != null) {
                        mediaHomeBaseAdapter.updatePositionItem(i, mediaQueueItem, "updatePlayState");
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * First clears the current playing mark through cleanQueueState. Only for the listed playback
     * states does it then mark the first item matching currentMediaId or parentId and notify the
     * adapter with updateState. In any other state the list is left with no item marked.
     */
    public void updateQueueState(String parentId, String currentMediaId, String updateState) {
        if (TextUtils.isEmpty(currentMediaId) || TextUtils.isEmpty(updateState)) {
            DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueState, param is null");
        } else if (this.mMediaClient == null) {
            DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueState, mMediaClient is null");
        } else {
            List<MediaQueueItem> list = this.mMediaQueueItemLists;
            if (list == null || list.isEmpty()) {
                DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueState, data is null");
                return;
            }
            DraleRiaLog.info(":MediaBaseFrag ", "updateQueueState, parentId: " + parentId);
            cleanQueueState(updateState);
            int playingState = this.mMediaClient.getPlayStateData().getState();
            // Only mark the item while playing, fast forwarding, rewinding or buffering
            if (playingState == 3 || playingState == 4 || playingState == 5 || playingState == 6) {
                String str = this.mRecyclerViewStyle;
                // A style string that is null or not exactly five characters long counts as
                // uninitialised, and no item is marked.
                if (str == null || str.length() != 5) {
                    DraleRiaLog.warn(":MediaBaseFrag ", "this fragment is not init");
                    return;
                }
                int dataSize = this.mMediaQueueItemLists.size();
                for (int position = 0; position < dataSize; position++) {
                    MediaQueueItem queueItem = this.mMediaQueueItemLists.get(position);
                    if (queueItem == null) {
                        DraleRiaLog.warn(":MediaBaseFrag ", "updateQueueState, item is null");
                    } else if (queueItem.getMediaId().equals(currentMediaId) || queueItem.getMediaId().equals(parentId)) {
                        DraleRiaLog.info(":MediaBaseFrag ", "updateQueueState i: " + position);
                        queueItem.setPlaying(true);
                        MediaHomeBaseAdapter mediaHomeBaseAdapter = this.mMediaHomeAdapter;
                        if (mediaHomeBaseAdapter != null) {
                            mediaHomeBaseAdapter.updatePositionItem(position, queueItem, updateState);
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            DraleRiaLog.info(":MediaBaseFrag ", "not music play");
        }
    }

    /**
     * Clears the playing flag on the first playing item only and notifies the adapter for it. This
     * relies on at most one item being marked at a time. An empty updateType or an empty list does
     * nothing.
     */
    public void cleanQueueState(String updateType) {
        if (TextUtils.isEmpty(updateType)) {
            DraleRiaLog.warn(":MediaBaseFrag ", "cleanQueueState, updateView is null");
            return;
        }
        List<MediaQueueItem> list = this.mMediaQueueItemLists;
        if (list == null || list.isEmpty()) {
            DraleRiaLog.info(":MediaBaseFrag ", "cleanQueueState, data is null");
            return;
        }
        int dataSize = this.mMediaQueueItemLists.size();
        for (int position = 0; position < dataSize; position++) {
            MediaQueueItem queueItem = this.mMediaQueueItemLists.get(position);
            if (queueItem == null) {
                DraleRiaLog.warn(":MediaBaseFrag ", "cleanQueueState, item is null");
            } else if (queueItem.isPlaying()) {
                DraleRiaLog.info(":MediaBaseFrag ", "cleanQueueState i: " + position);
                queueItem.setPlaying(false);
                MediaHomeBaseAdapter mediaHomeBaseAdapter = this.mMediaHomeAdapter;
                if (mediaHomeBaseAdapter != null) {
                    mediaHomeBaseAdapter.updatePositionItem(position, queueItem, updateType);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Handles one page of results. It recomputes mMaxPage and the footer, merges the page into the
     * list, chooses no-network, no-content or success, advances mCurrentPage only when error is 0,
     * and restores a saved scroll position. Every early return clears the tab's need-scroll flag.
     */
    public void updateRecyclerData(List<MediaQueueItem> mediaQueueItemList, int pageIndex, int totalItemCount, int error) {
        DraleRiaLog.info(":MediaBaseFrag ", "updateRecyclerData, pageIndex: " + pageIndex + " totalSize: " + totalItemCount);
        IMediaClient iMediaClient = this.mMediaClient;
        // 25 is the fallback page size when the client is already gone.
        int pageSize = 25;
        if (iMediaClient != null) {
            pageSize = iMediaClient.getMediaUiData().getPageSize();
        }
        MediaTabStatus mediaTabStatus = MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getTabStatus(this.mTabId);
        this.mTotalItemCount = totalItemCount;
        // Example: 60 items with a page size of 25 give 2 full pages plus 1 for the remainder, so
        // mMaxPage is 3. 50 items give 2, and 0 items give 0.
        this.mMaxPage = totalItemCount / pageSize + (totalItemCount % pageSize == 0 ? 0 : 1);
        int maxPage = this.mMaxPage;
        // A page index past the computed maximum is dropped, except when the maximum is 0, which
        // lets an empty first page through.
        if (pageIndex > maxPage && maxPage != 0) {
            DraleRiaLog.warn(":MediaBaseFrag ", "wrong page index");
            mediaTabStatus.setNeedScroll(false);
            return;
        }
        int currentMaxPage = this.mMaxPage;
        // The footer shows only while more pages remain. With mMaxPage 3, page 2 shows it and page
        // 3 hides it. A maximum of 0 also hides it.
        this.mIsFooterVisible = pageIndex != currentMaxPage && currentMaxPage != 0;
        this.mFooterView.ifPresent(view -> MediaPlaybackUtils.setFooterVisible(view, this.mIsFooterVisible));
        // A fresh first page puts the fragment back into the loading view until the merge below
        // finishes.
        if (pageIndex == 1) {
            this.mMediaLoadingState = MediaAlbumListLoadingState.LOADING;
            updateLoadingState();
        }
        updateQueueItemList(mediaQueueItemList, pageIndex, pageSize);
        // An empty merged list together with error code 200 counts as a network failure. Only page
        // 1 switches to the no-network view, and the adapter is not updated.
        if (this.mMediaQueueItemLists.isEmpty() && error == 200) {
            DraleRiaLog.info(":MediaBaseFrag ", "there is no network, load failed");
            if (pageIndex == 1) {
                this.mMediaLoadingState = MediaAlbumListLoadingState.NO_NETWORK;
                updateLoadingState();
            }
            mediaTabStatus.setNeedScroll(false);
            return;
        }
        updateAdapterData(mediaQueueItemList);
        if (error == 0) {
            this.mCurrentPage = pageIndex;
        }
        scrollRecyclerView(pageIndex, totalItemCount, pageSize);
        // A non-empty list shows the recycler view, and an empty one shows the no-content view.
        this.mMediaLoadingState = this.mMediaQueueItemLists.isEmpty() ? MediaAlbumListLoadingState.NO_CONTENT : MediaAlbumListLoadingState.LOADING_SUCCESS;
        updateLoadingState();
        if (pageIndex == 1) {
            // After the first page, items are refreshed after 200 ms. The call passes whether a
            // saved scroll is still pending.
            MediaPlaybackUtils.refreshItemsDelayed(200L, isScrollNeeded(MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getTabStatus(this.mTabId)), this.mRecyclerView, this.mMediaQueueItemLists);
        }
    }

    /**
     * Merges one page into the shared list by page index. Example: with existing pages 1, 1, 3, 3,
     * page 2 items go in at index 2, after both page-1 items and before page 3. A null input list
     * leaves the list unchanged.
     */
    private void updateQueueItemList(List<MediaQueueItem> mediaQueueItemList, int pageIndex, int pageSize) {
        if (mediaQueueItemList != null) {
            DraleRiaLog.info(":MediaBaseFrag ", "updateQueueItemList, mediaQueueItemList.size: " + mediaQueueItemList.size() + " pageIndex: " + pageIndex + " pageSize: " + pageSize);
            // Removes null items and any earlier copy of this page, so a page that arrives again
            // replaces its items instead of duplicating them.
            this.mMediaQueueItemLists.removeIf(item -> item == null || item.getPageIndex() == pageIndex);
            // Insert the new page after all items of earlier pages
            int position = 0;
            int start = 0;
            while (true) {
                if (position >= this.mMediaQueueItemLists.size()) {
                    break;
                } else if (this.mMediaQueueItemLists.get(position).getPageIndex() > pageIndex) {
                    break;
                } else {
                    start = position + 1;
                    position++;
                }
            }
            // start ends just after the last item whose page index is at most pageIndex, or at 0
            // when the first item already belongs to a later page.
            this.mMediaQueueItemLists.addAll(start, mediaQueueItemList);
        }
    }

    /**
     * Pushes the merged list to the adapter. If the helper reports that it hid the footer for this
     * page's items, the flag is cleared so the footer is not shown again.
     */
    private void updateAdapterData(List<MediaQueueItem> mediaQueueItemList) {
        MediaHomeBaseAdapter mediaHomeBaseAdapter = this.mMediaHomeAdapter;
        if (mediaHomeBaseAdapter != null) {
            mediaHomeBaseAdapter.setRecyclerData(this.mMediaQueueItemLists);
            // The helper returns true when it hid the footer, and the flag is updated to match.
            if (MediaPlaybackUtils.hideFooterIfNeeded(mediaQueueItemList, this.mFooterView)) {
                this.mIsFooterVisible = false;
            }
        }
    }

    /**
     * Restores the tab's saved position once the page holding it has loaded. Example: position 30
     * with a page size of 25 lies on page 30 / 25 + 1 = 2, so the scroll happens only when page 2
     * arrives and 30 is below the total. Reaching the last page, or having 0 pages, also stops
     * further restore attempts.
     */
    private void scrollRecyclerView(int pageIndex, int totalItemCount, int pageSize) {
        MediaTabStatus mediaTabStatus = MediaStatusManager.getInstance().getAppStatus(this.mPackageName).getTabStatus(this.mTabId);
        if (isScrollNeeded(mediaTabStatus)) {
            int position = mediaTabStatus.getScrollPosition();
            int indexPage = (position / pageSize) + 1;
            if (position >= 0 && position < totalItemCount && indexPage == pageIndex) {
                DraleRiaLog.info(":MediaBaseFrag ", "pageSize: " + pageSize + " scroll to position: " + position);
                mediaTabStatus.setNeedScroll(false);
                LinearLayoutManager linearLayoutManager = this.mLayoutManager;
                if (linearLayoutManager != null) {
                    linearLayoutManager.scrollToPosition(position);
                    // Items are refreshed again 400 ms after the jump. The call passes false here
                    // because the need-scroll flag was just cleared.
                    MediaPlaybackUtils.refreshItemsDelayed(400L, false, this.mRecyclerView, this.mMediaQueueItemLists);
                }
            }
            int maxPage = this.mMaxPage;
            if (pageIndex == maxPage || maxPage == 0) {
                mediaTabStatus.setNeedScroll(false);
                return;
            }
            return;
        }
        DraleRiaLog.info(":MediaBaseFrag ", "scrollRecyclerView, do not need scroll");
    }

    /**
     * A missing tab status counts as no scroll needed.
     */
    private boolean isScrollNeeded(MediaTabStatus mediaTabStatus) {
        return (mediaTabStatus == null || !mediaTabStatus.isNeedScroll()) ? false : true;
    }
}
