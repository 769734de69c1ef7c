/*
 * Shows one tab of a media package's content as a paged list of queue items, and switches between
 * a loading view, an empty view, a no-network view and the list itself. Pages arrive through
 * updateRecyclerData, which recomputes the page count and merges the page into queueItems by queue
 * index. It then refreshes the adapter, may jump to a cached position, and sets loadingState,
 * which updateLoadingState renders. Reaching the bottom or calling listPageDown asks mediaClient
 * for the next page, and updateData reloads every page loaded so far. loadArguments or
 * updateParams must set packageName, tabId and mediaClient first, and rootView, layoutManager and
 * mediaHomeAdapter must be assigned before onViewCreated, because setupRecyclerView dereferences
 * them.
 */
package media.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.media.state.CardParams2;
import app.music.MediaUtils;
import app.layout.ScreenCalculators;
import app.scroll.RecyclerViewScrollListener;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.externalapps.media.ExternalMediaConstant;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaHomeBaseAdapter;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import proxy.CommonFeatureProxy;
import proxy.VoiceCapabilityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.draleria.base.constant.BdMediaConstant$ScrollPageType;

/**
 * Implements AlmeDexStateListener so onNewAnimationArrived receives assistant animation changes.
 * The listener is registered with VoiceCapabilityProxy in onViewCreated and unregistered in
 * onDestroy.
 */
public class MediaBaseFragment extends Fragment implements AlmeDexStateListener {
    private static final String TAG = ":MediaBaseFrag ";

    /**
     * Holds every loaded page, ordered by each item's queue index (its page number), so that a
     * reloaded page can be swapped in place. getQueueItems and the adapter receive this same list
     * object, and onDestroy clears it.
     */
    protected List<MediaQueueItem> queueItems = new ArrayList<>(10);
    protected IMediaClient mediaClient;
    protected MediaHomeBaseAdapter mediaHomeAdapter;

    private RecyclerViewScrollListener scrollListener;
    protected View rootView;
    protected String packageName;
    protected String recyclerViewStyle;
    private String tabId;
    protected LinearLayoutManager layoutManager;
    protected HwRecyclerView recyclerView;
    /**
     * Set to the page index only when a page arrives with statusCode 0; 0 means no page has been
     * accepted yet, and updateData then reloads page 1 alone.
     */
    private int currentPage = 0;
    /**
     * Ceiling of totalSize / pageSize, recomputed on every page; 0 when totalSize is 0, which
     * scrollToPage and updateRecyclerData treat as "no paging".
     */
    private int maxPage = 1;
    /**
     * Used by the scroll listener to clamp the stored position to the last real item.
     */
    private int totalSize = 1;
    private LinearLayout loadingLayout;
    private LinearLayout noContentLayout;
    private LinearLayout noNetworkLayout;
    private TextView noNetworkTextView;
    /**
     * Starts as LOADING, so the first updateLoadingState after the view exists shows the spinner
     * until a page arrives.
     */
    private ExternalMediaConstant.MediaAlbumListLoadingState loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;
    /**
     * Controls whether the footer is shown; it turns false on the last page, on an empty total, or
     * when MediaUtils reports the footer should hide.
     */
    private boolean hasMore = true;
    /**
     * Stays empty until setupRecyclerView inflates a footer, so updateFooter and hideFooterView do
     * nothing before that.
     */
    private Optional<View> footerView = Optional.empty();

    /**
     * Each show method hides the other two overlays and the list, so after any call at most one of
     * loading, empty or no-network is visible.
     */
    private void showEmptyState() {
        setLoadingVisible(false);
        setNoNetworkVisible(false);
        setNoContentVisible(true);
        recyclerView.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        setNoNetworkVisible(true);
        if (noNetworkTextView != null) {
            // When the network is up, the failure is not connectivity, so the error-context string
            // is shown; otherwise the error-title string is shown.
            if (CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
                noNetworkTextView.setText(CarApplication.getAppContext().getString(R.string.media_error_context));
            } else {
                noNetworkTextView.setText(CarApplication.getAppContext().getString(R.string.media_error_title));
            }
        }
        setLoadingVisible(false);
        setNoContentVisible(false);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Jumps to the tab model's priority position only when the page containing it arrives. For
     * example, with pageSize 25 and priority 60, pageIndex is 60 / 25 + 1 = 3, so it scrolls only
     * on page 3 and only if totalSize is greater than 60.
     */
    private void scrollToPage(int requestPageIndex, int totalSize, int pageSize) {
        CardParams2 params = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getOrCreateTabModel(tabId);
        // The tab model's enabled flag marks a pending jump; once it is cleared, later pages do
        // not scroll the list again.
        if (!isDataReady(params)) {
            // 不需要跳转
            DraleRiaLog.warn(TAG, "scrollRecyclerView, do not need scroll");
            return;
        }
        int pos = params.getPriority();
        int pageIndex = pos / pageSize + 1;
        if (pos >= 0 && pos < totalSize && (pageIndex  == requestPageIndex)) {
            DraleRiaLog.info(TAG, "pageSize: " + pageSize + " scroll to position: " + pos);
            // The flag is cleared before scrolling so that reloads of the same page do not jump a
            // second time.
            params.setEnabled(false);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
                MediaUtils.setRecyclerViewFocus(400L,
                        false, recyclerView, queueItems);
            }
        }
        // 最后一页或无分页时清除跳转状态
        if (requestPageIndex == maxPage || maxPage == 0) {
            params.setEnabled(false);
        }
    }

    /**
     * Showing goes through the inflate method, which inflates the stub on the first use; hiding
     * only touches a layout that already exists.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            inflateLoadingLayout();
        } else {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setNoContentVisible(boolean visible) {
        if (visible) {
            inflateNoContentLayout();
        } else {
            if (noContentLayout != null) {
                noContentLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setNoNetworkVisible(boolean visible) {
        if (visible) {
            inflateNoNetworkLayout();
        } else {
            if (noNetworkLayout != null) {
                noNetworkLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept as a single field so removeCallbacks can cancel exactly the delayed post made in
     * updateData.
     */
    private Runnable updateRunnable = this::updateLoadingState;

    private void updateLoadingState() {
        // Any direct call cancels the pending 1.5 s run from updateData, so the state rendered now
        // is not overwritten later.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(updateRunnable);
        DraleRiaLog.info(TAG, "updateLoadingState, mediaLoadingState: " + loadingState);
        // Before the view exists there is nothing to render; loadingState is kept and shown by
        // initView once the view is created.
        if (rootView == null) {
            DraleRiaLog.warn(TAG, "updateLoadingState, view is not init");
            return;
        }
        switch (loadingState) {
            case LOADING:
                showLoading();
                break;
            case NO_CONTENT:
                showEmptyState();
                break;
            case NO_NETWORK:
                showNoNetwork();
                break;
            // LOADING_SUCCESS and any other state hide all overlays and show the list.
            default:
                setLoadingVisible(false);
                setNoNetworkVisible(false);
                setNoContentVisible(false);
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces one page in queueItems. It first removes items whose queue index equals the page,
     * then inserts the new page after the last item with an index no greater than it. For example,
     * with items on pages 1, 1, 3 and page 2 arriving, the loop stops at index 2 with refreshIndex
     * 2, giving 1, 1, 2…, 3. pageSize is only logged, and a null list leaves queueItems untouched.
     */
    private void updateQueueItemList(List<MediaQueueItem> mediaQueueItemList, int queueIndex, int pageSize) {
        if (mediaQueueItemList == null) {
            return;
        }
        DraleRiaLog.info(TAG, "updateQueueItemList, mediaQueueItemList.size: " + mediaQueueItemList.size() + " pageIndex: " + queueIndex + " pageSize: " + pageSize);
        // Null entries also match in isItemOnPage, so this pass purges them too.
        queueItems.removeIf(mediaQueueItem -> isItemOnPage(queueIndex, mediaQueueItem));
        int refreshIndex = 0;
        int index = 0;
        while (index < queueItems.size()) {
            MediaQueueItem item = queueItems.get(index);
            // The loop stops at the first item from a later page, so the search relies on
            // queueItems staying sorted by queue index.
            if (item.getQueueIndex() > queueIndex) {
                break;
            }
            // 按页序查找插入位置
            refreshIndex = index + 1;
            index++;
        }
        queueItems.addAll(refreshIndex, mediaQueueItemList);
    }

    /**
     * Hands the whole merged list to the adapter, not just the new page. A true result from
     * updateFooterVisibility ends further loading by clearing hasMore.
     */
    private void refreshAdapter(List<MediaQueueItem> mediaQueueItemList) {
        if (mediaHomeAdapter != null) {
            mediaHomeAdapter.setRecyclerData(queueItems);
            if (MediaUtils.updateFooterVisibility(mediaQueueItemList, footerView)) {
                hasMore = false;
            }
        }
    }

    /**
     * Returns true for null so that removeIf drops null entries along with the page being
     * replaced.
     */
    private static boolean isItemOnPage(int queueIndex, MediaQueueItem mediaQueueItem) {
        if (mediaQueueItem == null) {
            return true;
        }
        return mediaQueueItem.getQueueIndex() == queueIndex;
    }

    /**
     * Requests page currentPage + 1 with the client's page size and the tab's extras. currentPage
     * does not advance here, only when updateRecyclerData accepts that page, so repeated calls
     * before a reply request the same page again.
     */
    private void loadMoreData() {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "doLoadMoreData, mMediaClient is null");
            return;
        }
        DraleRiaLog.info(TAG, "doLoadMoreData, tabId: " + tabId + " pageIndex: " + (currentPage + 1));
        CardParams2 params = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getOrCreateTabModel(tabId);
        mediaClient.loadQueue(
                MediaUtils.createQueueBundle(tabId, currentPage + 1, mediaClient.getMediaUiData().getPageSize(), "", params.getExtras()));
    }

    private void updateFooter(View view) {
        MediaUtils.setFooterViewVisibility(view, hasMore);
    }

    private boolean isDataReady(CardParams2 params) {
        return params != null && params.isEnabled();
    }

    /**
     * After the first inflate the stub is replaced in the hierarchy and findViewById returns null,
     * so later calls reuse the stored loadingLayout and only reapply setup and visibility.
     */
    private void inflateLoadingLayout() {
        ViewStub stub = rootView.findViewById(R.id.media_loading);
        View realView;
        if (stub != null) {
            realView = stub.inflate();
            loadingLayout = realView.findViewById(R.id.media_loading_layout);
        }
        if (loadingLayout == null) {
            DraleRiaLog.warn(TAG, "MediaLoadingLayout is null");
            return;
        }
        // The layout is hidden while its views are configured through MediaUtils and shown again
        // at the end.
        loadingLayout.setVisibility(View.GONE);
        View loading = loadingLayout.findViewById(R.id.loading);
        TextView textView = loadingLayout.findViewById(R.id.loading_tx);
        MediaUtils.initLoadingParams(loading, textView);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Follows the same stub-once pattern as the loading layout, configuring the empty-state icon
     * and text before showing it.
     */
    private void inflateNoContentLayout() {
        ViewStub stub = rootView.findViewById(R.id.media_no_content);
        View realView;
        if (stub != null) {
            realView = stub.inflate();
            noContentLayout = realView.findViewById(R.id.media_no_content_layout);
        }
        if (noContentLayout == null) {
            DraleRiaLog.warn(TAG, "MediaNoContentLayout is null");
            return;
        }
        noContentLayout.setVisibility(View.GONE);
        View imageView = noContentLayout.findViewById(R.id.empty_view_icon_ImageView);
        TextView textView = noContentLayout.findViewById(R.id.empty_view_description_TextView);
        MediaUtils.initLoadingParams(imageView, textView);
        noContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the no-network stub once. On every call it then resizes the layout to wrap its
     * content with a left margin from ScreenCalculators, but only if its parent uses FrameLayout
     * params.
     */
    private void inflateNoNetworkLayout() {
        ViewStub stub = rootView.findViewById(R.id.media_no_network);
        View realView;
        if (stub != null) {
            realView = stub.inflate();
            noNetworkLayout = realView.findViewById(R.id.no_network_layout);
        }
        if (noNetworkLayout == null) {
            DraleRiaLog.warn(TAG, "MediaNoNetworkLayout is null");
            return;
        }
        if (noNetworkLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noNetworkLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.setMargins(ScreenCalculators.getInstance().getOffset(), 0, 0, 0);
            noNetworkLayout.setLayoutParams(params);
        }
        ImageView icon = noNetworkLayout.findViewById(R.id.no_network_icon);
        ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        // The icon is made square using the home calculator's icon size.
        layoutParams.width = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
        layoutParams.height = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
        icon.setLayoutParams(layoutParams);

        noNetworkTextView = noNetworkLayout.findViewById(R.id.no_network_text);
        noNetworkTextView.setMaxWidth(ScreenCalculators.getInstance().getSuggestWidth());
        // The text size is the dimension resource scaled by the screen scale, set in pixels so the
        // system does not apply a second scaling.
        noNetworkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.media_no_content_text_size) * ScreenCalculators.getInstance().getScale());
        noNetworkLayout.setVisibility(View.GONE);
        // Tapping the view retries the load through onNoNetworkClick, and touches get the spring
        // press effect.
        noNetworkLayout.setOnClickListener(this::onNoNetworkClick);
        noNetworkLayout.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the list first, because updateLoadingState's branches change recyclerView's
     * visibility.
     */
    private void initView() {
        setupRecyclerView();
        updateLoadingState();
    }

    /**
     * Retries from page 1 only and shows the spinner at once; the reply arrives later through
     * updateRecyclerData.
     */
    private void onNoNetworkClick(View v) {
        DraleRiaLog.info(TAG, "click media_no_network, reload tabId: " + tabId);
        // 重新triggerLoadQueue
        CardParams2 params = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getOrCreateTabModel(tabId);
        mediaClient.loadQueue(
                MediaUtils.createQueueBundle(tabId, 1, mediaClient.getMediaUiData().getPageSize(), "", params.getExtras()));
        loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;
        updateLoadingState();
    }

    private void showLoading() {
        setLoadingVisible(true);
        setNoNetworkVisible(false);
        setNoContentVisible(false);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Reloads pages 1 to currentPage, or only page 1 when currentPage is 0. For example, with
     * currentPage 3 it issues three loadQueue calls.
     */
    public void updateData() {
        // 刷新已加载的全部页数据，先置位加载状态
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "updateData, mMediaClient is null");
            return;
        }
        if (mediaHomeAdapter == null || queueItems == null) {
            DraleRiaLog.warn(TAG, "updateAllData, data is null");
            return;
        }
        // The spinner is not shown right away. updateRunnable is posted 1500 ms later and renders
        // LOADING only if no page has called updateLoadingState, which cancels the post, in the
        // meantime.
        loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;
        // Removing before posting keeps only one delayed run pending when updateData is called
        // repeatedly.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(updateRunnable);
        TaskExecutor.getInstance().getMainHandler().postDelayed(updateRunnable,
                1500L);
        CardParams2 params = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getOrCreateTabModel(tabId);
        int pageCount = currentPage < 1 ? 1 : currentPage;
        DraleRiaLog.info(TAG, "loadQueue, page from 1 to " + pageCount + " size: " + mediaClient.getMediaUiData().getPageSize());
        for (int pageNumber = 1; pageNumber <= pageCount; pageNumber++) {
            mediaClient.loadQueue(
                    MediaUtils.createQueueBundle(tabId, pageNumber, mediaClient.getMediaUiData().getPageSize(), "", params.getExtras()));
        }
    }

    /**
     * Reads the tab's identity from the given bundle. mediaClient is looked up from the status
     * cache for packageName, so it follows whatever client that cache model holds.
     */
    public void loadArguments(Bundle args) {
        if (args == null) {
            return;
        }

        recyclerViewStyle = BundleUtils2.getString(args, "recyclerViewStyle");
        tabId = BundleUtils2.getString(args, "tabId");
        packageName = BundleUtils2.getString(args, "packageName");
        mediaClient = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getMediaClient();
    }

    /**
     * Does the same as loadArguments, but takes the fragment's own arguments.
     */
    protected void updateParams() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        recyclerViewStyle = BundleUtils2.getString(arguments, "recyclerViewStyle");
        tabId = BundleUtils2.getString(arguments, "tabId");
        packageName = BundleUtils2.getString(arguments, "packageName");
        mediaClient = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getMediaClient();
        DraleRiaLog.info(TAG, "onCreateView, update params : " + packageName + " " + tabId + " " + recyclerViewStyle);
    }

    /**
     * Marks the first item whose id equals mediaId or action as selected and pushes playStatus to
     * the adapter for that position. The previous selection is cleared first, even when a later
     * check returns early.
     */
    public void updateQueueState(String action, String mediaId, String playStatus) {
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(playStatus)) {
            DraleRiaLog.warn(TAG, "updateQueueState, param is null");
            return;
        }
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "updateQueueState, mMediaClient is null");
            return;
        }
        if (queueItems == null || queueItems.isEmpty()) {
            DraleRiaLog.warn(TAG, "updateQueueState, data is null");
            return;
        }
        // 刷新之前，清除已选中状态
        cleanQueueState(playStatus);
        int currentPlayState = mediaClient.getPlayStateData().getState();
        // Continues only for play state values 3, 4, 5 or 6; any other value returns with the old
        // selection already cleared.
        if (!(currentPlayState == 3 || currentPlayState == 4
                || currentPlayState == 5 || currentPlayState == 6)) {
            // 如果当前不是播放态，不做处理
            DraleRiaLog.warn(TAG, "not music play");
            return;
        }
        // The style string must be exactly five characters long; otherwise the method returns.
        if (TextUtils.isEmpty(recyclerViewStyle) || recyclerViewStyle.length() != 5) {
            DraleRiaLog.warn(TAG, "this fragment is not init");
            return;
        }
        int length = queueItems.size();
        for (int i = 0; i < length; i++) {
            MediaQueueItem item = queueItems.get(i);
            if (item == null) {
                DraleRiaLog.warn(TAG, "updateQueueState, item is null");
            } else if (item.getItemId().equals(mediaId) || item.getItemId().equals(action)) {
                item.setSelected(true);
                if (mediaHomeAdapter != null) {
                    mediaHomeAdapter.updatePositionItem(i, item, playStatus);
                }
                return;
            }
        }
    }

    /**
     * Swaps in the replacement item at the first position whose id equals mediaId or action, and
     * tells the adapter with the "updatePlayState" tag. No position changes if nothing matches.
     */
    public void updateQueueItem(String action, String mediaId, MediaQueueItem queueItem) {
        DraleRiaLog.info(TAG, "mMediaQueueItemLists" + getTag() + ":" + getQueueItems().size());

        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(action) || queueItem == null) {
            DraleRiaLog.warn(TAG, "updateQueueState, param is null");
            return;
        }
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "updateQueueItem, mediaClient is null");
            return;
        }
        if (queueItems == null || queueItems.isEmpty()) {
            DraleRiaLog.warn(TAG, "updateQueueItem, data is null");
            return;
        }
        int length = queueItems.size();
        for (int i = 0; i < length; i++) {
            MediaQueueItem item = queueItems.get(i);
            if (item == null) {
                DraleRiaLog.warn(TAG, "updateQueueItem, item is null");
            } else if (item.getItemId().equals(mediaId) || item.getItemId().equals(action)) {
                queueItems.set(i, queueItem);
                if (mediaHomeAdapter != null) {
                    mediaHomeAdapter.updatePositionItem(i, queueItem, "updatePlayState");
                }
                return;
            }
        }
    }

    /**
     * Returns the live list, so callers see later page merges and the clear done in onDestroy.
     */
    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }

    /**
     * Main entry for a loaded page. With no client, the page size falls back to 25.
     */
    public void updateRecyclerData(List<MediaQueueItem> mediaQueueItemList, int pageIndex, int totalSize, int statusCode) {
        DraleRiaLog.info(TAG, "updateRecyclerData, pageIndex: " + pageIndex + " totalSize: " + totalSize);
        int pageSize = mediaClient != null ? mediaClient.getMediaUiData().getPageSize() : 25;
        CardParams2 params = StatusCacheManager.getInstance().getStatusCacheModel(packageName).getOrCreateTabModel(tabId);
        this.totalSize = totalSize;
        int remainder = totalSize % pageSize;
        int quotient = totalSize / pageSize;
        // Ceiling division, for example totalSize 60 and pageSize 25 give quotient 2 and remainder
        // 10, so maxPage is 3; totalSize 0 gives maxPage 0.
        maxPage = quotient + (remainder == 0 ? 0 : 1);
        // A page past the last one is dropped and any pending jump is cancelled; when maxPage is 0
        // every index is let through.
        if (pageIndex > maxPage && maxPage != 0) {
            DraleRiaLog.warn(TAG, "wrong page index");
            params.setEnabled(false);
            return;
        }
        // For example, page 3 of 3 gives hasMore false, and so does an empty total.
        hasMore = pageIndex != maxPage && maxPage != 0;
        footerView.ifPresent(this::updateFooter);
        // The first page shows the spinner before merging, so a fresh load starts from the loading
        // view.
        if (pageIndex == 1) {
            loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;
            updateLoadingState();
        }
        updateQueueItemList(mediaQueueItemList, pageIndex, pageSize);
        // A non-empty list, or any status other than 200, counts as a successful load; an empty
        // list together with status 200 takes the failure branch.
        if (!queueItems.isEmpty() || statusCode != 200) {
            refreshAdapter(mediaQueueItemList);
            // currentPage advances only for status 0, which controls when onScrollToBottom stops
            // and how many pages updateData reloads.
            if (statusCode == 0) {
                currentPage = pageIndex;
            }
            scrollToPage(pageIndex, totalSize, pageSize);

            // State is decided from the merged list, not the page, so an empty later page still
            // shows the list when earlier pages have items.
            loadingState = queueItems.isEmpty() ? ExternalMediaConstant.MediaAlbumListLoadingState.NO_CONTENT : ExternalMediaConstant
                .MediaAlbumListLoadingState.LOADING_SUCCESS;
            updateLoadingState();
            if (pageIndex == 1) {
                // The flag is read again after scrollToPage, which may just have cleared it.
                MediaUtils.setRecyclerViewFocus(200L,
                        isDataReady(StatusCacheManager.getInstance().getStatusCacheModel(packageName).getOrCreateTabModel(tabId)), recyclerView, queueItems);
            }
        } else {
            DraleRiaLog.info(TAG, "there is no network, load failed");
            // Only a failed first page switches to the no-network view; a failed later page keeps
            // the items already shown.
            if (pageIndex == 1) {
                loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.NO_NETWORK;
                updateLoadingState();
            }
            params.setEnabled(false);
        }
    }

    /**
     * Clears only the first selected item found and sends action to the adapter for that position.
     */
    public void cleanQueueState(String action) {
        if (TextUtils.isEmpty(action)) {
            DraleRiaLog.warn(TAG, "cleanQueueState, updateView is null");
            return;
        }
        if (queueItems == null || queueItems.isEmpty()) {
            DraleRiaLog.warn(TAG, "cleanQueueState, data is null");
            return;
        }
        int length = queueItems.size();
        for (int i = 0; i < length; i++) {
            MediaQueueItem oldItem = queueItems.get(i);
            if (oldItem == null) {
                DraleRiaLog.warn(TAG, "cleanQueueState, item is null");
            } else if (oldItem.isSelected()) {
                oldItem.setSelected(false);
                if (mediaHomeAdapter != null) {
                    mediaHomeAdapter.updatePositionItem(i, oldItem, action);
                }
                return;
            }
        }
    }

    /**
     * Cancels the delayed state update so it cannot run after destroy. Nulling the adapter and
     * client makes later callbacks stop at their null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DraleRiaLog.info(TAG, "onDestroy");
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(updateRunnable);
        if (mediaHomeAdapter != null) {
            mediaHomeAdapter.stopAnimation();
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        mediaHomeAdapter = null;
        mediaClient = null;
        queueItems.clear();
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this);
    }

    /**
     * State 1 refreshes the visible range's subscripts with true and state 0 with false; any other
     * state is ignored.
     */
    @Override
    public void onNewAnimationArrived(int animationState, String taskId, Intent intent) {
        if (layoutManager == null || mediaHomeAdapter == null) {
            DraleRiaLog.warn(TAG, "onAniArrived, mLayoutManager or mMediaHomeAdapter is null!");
            return;
        }
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        DraleRiaLog.info(TAG, "onAniArrived state:" + animationState + " firstPos:" + firstPos + " lastPos:" + lastPos);
        switch (animationState) {
            case 1:
                mediaHomeAdapter.notifySubscriptUpdate(true, firstPos, lastPos);
                break;
            case 0:
                mediaHomeAdapter.notifySubscriptUpdate(false, firstPos, lastPos);
                break;
            default:
                break;
        }
    }

    /**
     * Registers for assistant events only after the list exists, so callbacks find layoutManager
     * and the adapter ready.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView();
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this);
    }

    /**
     * Binds the scrollbar to the list and sets the item view cache to 0. It gives the adapter the
     * live queueItems list and attaches the footer.
     */
    protected void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.demo_recycleView);
        HwScrollbarView scrollbarView = rootView.findViewById(R.id.demo_recycleView_scrollbar);
        HwScrollbarHelper.bindRecyclerView(recyclerView, scrollbarView);
        scrollbarView.setDefaultFocusHighlightEnabled(false);
        scrollbarView.setFocusable(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setAdapter(mediaHomeAdapter);
        mediaHomeAdapter.setRecyclerData(queueItems);
        footerView = MediaUtils.inflateLoadingView(getContext(), recyclerView);
        if (footerView.isPresent()) {
            mediaHomeAdapter.setFooterView(footerView.get());
            // If pages arrived before the view existed and ended paging, the new footer starts
            // hidden.
            if (!hasMore) {
                // 没有更多数据时不显示footer动画
                MediaUtils.setFooterViewVisibility(footerView.get(), false);
            }
        }
        recyclerView.setFocusable(false);
        scrollListener = new RecyclerViewScrollListener() {
            @Override
            public void onScrollOver(int firstVisibleItem, int firstCompletelyVisibleItem, int lastVisibleItem,
                int lastCompletelyVisibleItem) {
                // 记录当前列表位置
                int pos = firstVisibleItem < totalSize ? firstVisibleItem : totalSize - 1;
                StatusCacheManager.getInstance().setTabCurrentPosition(packageName, tabId, pos);
                if (mediaHomeAdapter != null) {
                    mediaHomeAdapter.notifySubscriptUpdate(VoiceCapabilityProxy.getInstance().getAssistantState()
                            == 1, firstVisibleItem, lastVisibleItem);
                }
                BdReporter.reportMediaPageScroll(packageName, BdMediaConstant$ScrollPageType.MEDIA_HOME_PAGE.getValue());
            }

            @Override
            public void onScrollToBottom() {
                // When currentPage has reached maxPage no request is made; the footer is hidden
                // and hasMore is cleared.
                if (currentPage >= maxPage) {
                    DraleRiaLog.info(TAG, "onScrollToBottom, is last page");
                    footerView.ifPresent(this::hideFooterView);
                    hasMore = false;
                } else {
                    DraleRiaLog.info(TAG, "onScrollToBottom");
                    loadMoreData();
                }
            }

            private void hideFooterView(View view) {
                // 隐藏footerView
                MediaUtils.setFooterViewVisibility(view, false);
            }
        };
        // 设置触底加载阈值
        scrollListener.setBottomThreshold(ScreenCalculators.getInstance().getHomeCalculator().getColumnCount() * 3);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Pages down by five items. It refreshes subscripts from the new first position up to five
     * past the last visible one, and keeps clear of the final adapter item.
     */
    public void listPageDown() {
        if (layoutManager == null || mediaHomeAdapter == null) {
            DraleRiaLog.warn(TAG, "listPageDown, mLayoutManager or mMediaHomeAdapter is null!");
            return;
        }
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        DraleRiaLog.info(TAG, "listPageDown first:" + firstPos + ", last:" + lastPos + " mCurrentPage:" + currentPage + " mMaxPage:" + maxPage);
        int adapterCount = mediaHomeAdapter.getItemCount();
        // 刷新的时候避开footer
        int flushLast = lastPos + 5 >= adapterCount - 1 ? adapterCount - 2 : lastPos
                + 5;

        // Moves five items forward unless the first visible item is already the last adapter
        // position.
        int scrollToPosition = firstPos < adapterCount - 1 ? firstPos + 5 : firstPos;
        layoutManager.scrollToPositionWithOffset(scrollToPosition, 0);
        mediaHomeAdapter.notifySubscriptUpdate(
                VoiceCapabilityProxy.getInstance().getAssistantState() == 1,
                scrollToPosition,
                flushLast);
        StatusCacheManager.getInstance().setTabCurrentPosition(packageName, tabId, scrollToPosition);
        // 通知滚动监听器，方面触发loading更多
        if (lastPos + 5 >= adapterCount - 2) {
            scrollListener.onScrollToBottom();
        }
    }

    /**
     * Pages up by five items, clamped at 0. It refreshes subscripts over eleven positions from the
     * target and stores the target as this tab's position.
     */
    public void listPageUp() {
        if (layoutManager == null || mediaHomeAdapter == null) {
            DraleRiaLog.warn(TAG, "listPageUp, mLayoutManager or mMediaHomeAdapter is null!");
            return;
        }
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        DraleRiaLog.info(TAG, "listPageUp first:" + firstPos + " last:" + lastPos + " mCurrentPage:" + currentPage + " mMaxPage:" + maxPage);
        int scrollToPosition = firstPos - 5 <= 0 ? 0 : firstPos - 5;
        layoutManager.scrollToPositionWithOffset(scrollToPosition, 0);
        mediaHomeAdapter.notifySubscriptUpdate(VoiceCapabilityProxy.getInstance().getAssistantState() == 1,
                scrollToPosition, scrollToPosition + 10);
        StatusCacheManager.getInstance().setTabCurrentPosition(packageName, tabId, scrollToPosition);
    }
}
