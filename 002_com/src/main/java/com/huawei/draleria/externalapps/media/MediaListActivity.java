/*
 * Shows one media app's browsable list (an album, a category or the current play queue) as a paged
 * RecyclerView with an optional header row, a toolbar with back button and an app icon shortcut to
 * the player. Startup runs in order: onBeforeStart reads the intent and registers the client
 * listener, then onMediaClientReady builds the toolbar and list and asks the media client for page
 * 1. Pages come back through onLoadQueue into updateQueue, which creates the adapter on first use,
 * merges the page into queueItems and recomputes the loading, empty or no-network view. Playback
 * callbacks then mark the playing row, and StatusCacheManager keeps the saved scroll position and
 * per-package flags across activities.
 */
package com.huawei.draleria.externalapps.media;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.DeviceAiUiActionListener;
import com.huawei.draleria.common.anim.AnimUtils;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.carfocus.baseview.BaseFrameLayout;
import com.huawei.draleria.common.carfocus.baseview.BaseLinearLayout;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.control.ICommonServlet;
import com.huawei.draleria.externalapps.media.core.model.IClientChangeListener;
import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaListAdapter;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheModel;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import app.layout.PatternLayoutCalculator;
import app.layout.ScreenCalculators;
import app.list.ListItemDecoration;
import app.media.state.MediaQueueState;
import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;
import app.music.MediaUtils;
import app.report2.MediaReportHelper;
import app.scroll.RecyclerViewScrollListener;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.util3.ProductFlavorChecker;
import proxy.CommonFeatureProxy;
import proxy.DeviceAiProxy;
import proxy.VoiceCapabilityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.base.constant.BdMediaConstant$ScrollPageType;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

/**
 * The isActive flag, inherited from MediaActivity, gates most callbacks: it turns true only at the
 * end of onMediaClientReady and false again in onMediaStop, so queue and playback events arriving
 * outside that window are ignored.
 */
public class MediaListActivity extends MediaActivity implements View.OnClickListener, AlmeDexStateListener {
    private static final String TAG = ":MediaList ";

    /**
     * Accumulated rows of every loaded page in page order, shared by the adapter, selection
     * marking and progress updates; onMediaStop sets it to null, which is why so many methods
     * null-check it.
     */
    private List<MediaQueueItem> queueItems = new ArrayList<>(10);

    /**
     * Id of the list this screen shows; callbacks compare incoming parent ids against it to decide
     * whether a loaded page belongs here.
     */
    private String parentId = "";

    private String listType;

    /**
     * Extras forwarded unchanged with every loadQueue and play request; it is never null after
     * parseIntent because the fallback branch creates an empty Bundle.
     */
    private Bundle queueBundle;

    private BaseListRecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private MediaListAdapter adapter = null;

    /**
     * Leading character of patternStyle; parseIntent overwrites it with the raw intent extra,
     * which may be null or longer than one character.
     */
    private String styleFirst = "0";

    private LinearLayout appLoadingLayout;

    private LinearLayout stateLayout;

    private LinearLayout noNetworkLayout;

    private TextView noNetworkText;

    private ImageView noNetworkIcon;

    private LinearLayout noContentLayout;

    private String title = "";

    private String subTitle = "";

    private String description = "";

    private String detailUrl = "";

    private HwImageView headerIcon;

    private TextView headerTitle;

    private TextView headerSummary;

    private Button headerButton;

    private TextView headerButtonText;

    private BaseFrameLayout headerIconRightLayout;

    private TextView iconText;

    private BaseLinearLayout iconLayout;

    private RelativeLayout toolbarLayout;

    private LinearLayout toolbarButtonLayout;

    private ImageView toolbarButton;

    private TextView toolbarText;

    /**
     * Highest page index whose load returned result 0; the next load-more request asks for this
     * value plus one.
     */
    private int loadedPageIndex = 0;

    /**
     * Five-character code built by createPatternStyle from the first loaded page; updatePlayState
     * and updateProgressBar do nothing unless it has exactly five characters.
     */
    private String patternStyle;

    /**
     * Total item count reported by the last loaded page; onScrollOver uses it to clamp the saved
     * scroll position.
     */
    private int totalSize = 1;

    /**
     * Number of pages derived from totalSize and the page size in updateRecyclerData;
     * onScrollToBottom stops requesting pages once loadedPageIndex reaches it.
     */
    private int pageCount = 1;

    /**
     * True for the play-list and album-list types; such screens do not save their scroll position,
     * do not register as the details page and finish after opening the player.
     */
    private boolean isFourthPage = false;

    /**
     * True when the intent's startWhere extra equals "MediaListForVoice"; back navigation and the
     * icon shortcut then route through the home screen.
     */
    private boolean isVoiceStart = false;

    private View headerView = null;

    /**
     * Filled from the status cache's enabled flag in initToolbar; when it is false, initIconLayout
     * centres the icon layout's content.
     */
    private boolean isCenterIcon = true;

    /**
     * Set only for the play-list type so scrollRecyclerView jumps once to the row that is playing.
     */
    private boolean needScroll = false;

    private RecyclerViewScrollListener scrollListener;

    private MediaQueueItem mediaQueueItem = null;

    /**
     * Loading footer under the list, present only after updateQueue has inflated it; empty until
     * the adapter exists.
     */
    private Optional<View> footerView = Optional.empty();

    /**
     * Once set, nothing in this class clears it, so restoreFocus is posted at most once per
     * activity instance.
     */
    private boolean isLoadMoreScheduled = false;

    /**
     * Receives media client events; onBeforeStart registers it under the random custom title, and
     * onMediaStop unregisters it with that same title.
     */
    private IClientChangeListener mClientChangeListener = new IClientChangeListener() {
        @Override
        public void onMediaSongChange(MediaItemData mediaItemData) {
            // Song changes refresh the header button and the selected row only while the screen is
            // initialised and not paused in the background.
            if (mediaItemData != null && isActive) {
                DraleRiaLog.info(TAG, "onMediaSongChange" + " background: " + paused);
                if (!paused) {
                    updateFirstItem();
                    updatePlayState(mediaItemData.getParentId(), mediaItemData.getMediaId2(), "updatePlayState");
                }
            } else {
                DraleRiaLog.warn(TAG, "onMediaSongChange, mediaItemData is null!");
            }
        }

        @Override
        public void onSongProgressChange(int currentTime) {
            // Every progress tick is forwarded; updateProgressBar decides whether any row needs
            // redrawing.
            updateProgressBar(currentTime);
        }

        @Override
        public void onPlayStateChange(PlayStateData playStateData,
                ExternalMediaConstant.MediaPlayStateChangeType changeType) {
            if (playStateData == null || !isActive || mediaClient == null) {
                DraleRiaLog.warn(TAG, "onPlayStateChange, playStateData is null!");
                return;
            }
            DraleRiaLog.info(TAG, "onPlayState: " + playStateData.getState() + " changeType: " + changeType
                    + " background: " + paused);

            // Only playback-related change types move the selection marker; other change types are
            // logged and ignored.
            if (changeType == ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_PLAY_BACK
                        || changeType == ExternalMediaConstant.MediaPlayStateChangeType.CHANGE_ALL) {
                if (!paused) {
                    updatePlayState(mediaClient.getMediaItemData().getParentId(),
                            mediaClient.getMediaItemData().getMediaId2(), "updatePlayState");
                    updateAppPicAnimation();
                    updateFirstItem();
                }
            }
        }

        @Override
        public void onUpdateQueue(String parent) {
            if (TextUtils.isEmpty(parent)) {
                DraleRiaLog.warn(TAG, "onUpdateQueue, parent is null");
                return;
            }
            // A refresh for the list on screen reloads it from page 1; for any other list, the
            // parent id is stored in the status cache's package list so removeCurrentItemFromList
            // can reload it later if this screen shows that list.
            if (parent.equals(parentId)) {
                updateAllData(parent);
            } else {
                StatusCacheManager.getInstance().addPackage(parent);
            }
        }

        @Override
        public void onLoadQueue(String parent, List<MediaQueueItem> mediaQueueItemLists, int result, Bundle bundle) {
            if (TextUtils.isEmpty(parent)
                    || mediaQueueItemLists == null
                    || !isActive) {
                DraleRiaLog.warn(TAG, "param is invalid");
                return;
            }
            // Header text is refreshed only from pages of this list, but every page is still
            // passed to updateQueue, which itself ignores foreign parents apart from refreshing
            // the playing-row marker.
            if (parent.equals(parentId)) {
                refreshHeadViewData(bundle);
            }
            // Missing bundle values default to page 1 and a total of 0, so a bare response is
            // treated as a first page of unknown size.
            int pageIndex = BundleUtils2.getInt(bundle, "draleria.media.bundle.QUEUE_PAGE_INDEX", 1);
            int totalSize = BundleUtils2.getInt(bundle, "draleria.media.bundle.QUEUE_TOTAL_SIZE", 0);
            updateQueue(parent, mediaQueueItemLists, pageIndex, totalSize, result);
            if (!parent.equals(parentId)) {
                StatusCacheManager.getInstance().addPackage(parent);
            }
        }

        @Override
        public void onPlayQueueChange(List<MediaQueueItem> mediaQueue) {
            if (mediaQueue == null) {
                DraleRiaLog.warn(TAG, "onPlayQueueChange, queue is null!");
                return;
            }
            // The play queue is mirrored only on the play-list screen; other list types ignore
            // queue changes.
            if ("MediaListPlayList".equals(listType)) {
                refreshQueueData(mediaQueue);
            }
        }

        @Override
        public void onFavoriteChange(String mediaId, boolean isFavorite) {
        }

        @Override
        public void onMediaDataChange(MediaItemData mediaItemData) {
        }

        @Override
        public void onMediaUiChange(MediaUiData mediaUiData) {
            if (mediaUiData == null || mediaUiData.getTabs().isEmpty()) {
                DraleRiaLog.warn(TAG, "onMediaUiChange, ui data is null");
                return;
            }
            // UI data updates build the screen only once; if onMediaClientReady already ran, later
            // updates change nothing here.
            if (isActive) {
                DraleRiaLog.info(TAG, "onMediaUiChange, the activity ui has init");
                return;
            }
            onMediaClientReady();
        }

        @Override
        public void onCheckPayment(boolean canPlay, String parentId) {
            DraleRiaLog.info(TAG, "onCheckPayment, canPlay: " + canPlay + " requestId: " + parentId);
            if (TextUtils.isEmpty(parentId)) {
                return;
            }
            // When playback is allowed, the payment-check action stored under this parent id in
            // the package's status cache model runs, if one is there; with canPlay false nothing
            // runs here.
            if (canPlay) {
                StatusCacheManager.getInstance().getStatusCacheModel(packageName)
                        .takeCheckPaymentRunnable(parentId).ifPresent(Runnable::run);
            }
        }

        @Override
        public void onMediaDestroy() {
            DraleRiaLog.info(TAG, "onMediaDestroy");
            releaseMediaClient();
        }
    };

    /**
     * Drives updateLoadingState; it starts as LOADING so the spinner shows until the first page is
     * handled.
     */
    private ExternalMediaConstant.MediaAlbumListLoadingState loadingState =
            ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;

    /**
     * Voice page-up and page-down commands; onBeforeStart registers it only on builds where
     * isSuperHwMarketBuild is true, and onMediaStop removes it under the same check.
     */
    private DeviceAiUiActionListener mDeviceAiActionListener = new DeviceAiUiActionListener() {

        @Override
        public void onListPageDown() {
            scrollPage(false);
        }

        @Override
        public void onListPageUp() {
            scrollPage(true);
        }
    };

    /**
     * Moves the list by one screenful, using the number of attached child views minus one as the
     * page length, so the local pageCount here is unrelated to the field. For example, with rows
     * 10 to 15 visible and 6 children, paging up scrolls row 5 to the top, and paging down brings
     * row 15 to the top. Paging down from a last visible row at or past the final adapter item
     * calls onScrollToBottom to request the next page. The subscript range is refreshed with a
     * flag that is true only when the assistant state equals 1.
     */
    private void scrollPage(boolean isUp) {
        if (layoutManager == null || adapter == null || recyclerView == null) {
            DraleRiaLog.warn(TAG, "mDeviceAiActionListener, ui member is null!");
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int pageCount = recyclerView.getChildCount() - 1;
        DraleRiaLog.info(TAG, " first:" + firstPosition + " last:" + lastPosition + " pageCount:" + pageCount);
        if (isUp) {
            int first = firstPosition - pageCount;
            // Clamp so paging up near the top lands on row 0 instead of a negative position.
            if (first <= 0) {
                first = 0;
            }
            layoutManager.scrollToPositionWithOffset(first, 0);
            DraleRiaLog.info(TAG, "LIST_PAGE_UP first:" + first);
            adapter.notifySubscriptUpdate(VoiceCapabilityProxy.getInstance().getAssistantState() == 1,
                    first, first + pageCount);
        } else {
            DraleRiaLog.info(TAG, "TOTAL:" + adapter.getItemCount());
            layoutManager.scrollToPositionWithOffset(lastPosition, 0);

            if (lastPosition >= adapter.getItemCount() - 1) {
                scrollListener.onScrollToBottom();
            }
            adapter.notifySubscriptUpdate(VoiceCapabilityProxy.getInstance().getAssistantState() == 1,
                    lastPosition, lastPosition + pageCount);
        }
    }

    /**
     * Maps loadingState to exactly one visible area: the spinner layout, the no-network view, the
     * no-content view, or the list itself for any other state. It returns early until
     * onMediaClientReady has looked up stateLayout and recyclerView.
     */
    private void updateLoadingState() {
        if (stateLayout == null || recyclerView == null) {
            DraleRiaLog.warn(TAG, "view is not init");
            return;
        }
        DraleRiaLog.info(TAG, "updateLoadingState: " + loadingState);
        switch (loadingState) {
            case LOADING:
                showLoadingView();
                break;
            case NO_NETWORK:
                showNoNetworkView();
                break;
            case NO_CONTENT:
                showNoContentView();
                break;
            default:
                stateLayout.setVisibility(View.GONE);
                setNoNetworkVisible(false);
                setNoContentVisible(false);
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showLoadingView() {
        stateLayout.setVisibility(View.VISIBLE);
        setNoNetworkVisible(false);
        setNoContentVisible(false);
        recyclerView.setVisibility(View.GONE);
    }

    private void showNoContentView() {
        stateLayout.setVisibility(View.GONE);
        setNoNetworkVisible(false);
        setNoContentVisible(true);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The message depends on whether the network is available at the moment the view is shown:
     * R.string.media_list_activity_string_3 when it is, R.string.media_list_activity_string_4 when
     * it is not.
     */
    private void showNoNetworkView() {
        setNoNetworkVisible(true);
        if (noNetworkText != null) {
            if (CommonFeatureProxy.getInstance().isNetworkAvailable(this)) {
                noNetworkText.setText(getString(R.string.media_list_activity_string_3));
            } else {
                noNetworkText.setText(getString(R.string.media_list_activity_string_4));
            }
        }
        stateLayout.setVisibility(View.GONE);
        setNoContentVisible(false);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Showing inflates the ViewStub on first use; hiding only touches the layout if it was
     * inflated earlier.
     */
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
     * A ViewStub leaves the view hierarchy once inflated, so after the first call the stub lookup
     * returns null and the layout found earlier is reused from the field.
     */
    private void inflateNoContentLayout() {
        ViewStub stub = findViewById(R.id.media_list_activity_stub);
        if (stub != null) {
            noContentLayout = stub.inflate().findViewById(R.id.media_list_activity_no_content_layout);
        }
        if (noContentLayout == null) {
            DraleRiaLog.warn(TAG, "MediaNoContentLayout is null");
            return;
        }
        noContentLayout.setVisibility(View.GONE);
        MediaUtils.initLoadingParams(noContentLayout.findViewById(R.id.id_media_list_activity_1149),
                (TextView) noContentLayout.findViewById(R.id.id_media_list_activity_1151));
        noContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On first inflation the view is sized and offset from ScreenCalculators, and a tap on it
     * re-requests page 1; later calls find no stub and reuse the field.
     */
    private void inflateNoNetworkLayout() {
        ViewStub stub = findViewById(R.id.media_list_activity_stub_2);
        if (stub != null) {
            noNetworkLayout = stub.inflate().findViewById(R.id.media_list_activity_no_network_layout);
        }
        if (noNetworkLayout == null) {
            DraleRiaLog.warn(TAG, "MediaListNoNetworkLayout is null");
            return;
        }
        if (noNetworkLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) noNetworkLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.setMargins(ScreenCalculators.getInstance().getOffset(), 0, 0, 0);
            noNetworkLayout.setLayoutParams(layoutParams);
        }
        noNetworkIcon = noNetworkLayout.findViewById(R.id.media_list_activity_no_network_icon);
        // Assumes the inflated layout contains the icon and text ids; a missing view would throw
        // here, before the null check above can help.
        ViewGroup.LayoutParams iconParams = noNetworkIcon.getLayoutParams();
        iconParams.width = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
        iconParams.height = ScreenCalculators.getInstance().getHomeCalculator().getIconSize();
        noNetworkIcon.setLayoutParams(iconParams);
        noNetworkText = noNetworkLayout.findViewById(R.id.media_list_activity_no_network_text);
        noNetworkText.setMaxWidth(ScreenCalculators.getInstance().getSuggestWidth());
        noNetworkText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
        noNetworkLayout.setVisibility(View.GONE);
        // Tapping the no-network view retries the first page and switches back to the loading
        // spinner.
        noNetworkLayout.setOnClickListener(view -> reloadQueue(view));
        noNetworkLayout.setOnTouchListener(springMotion);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-requests page 1 with the client's page size; only album lists send the title along, and
     * other types send an empty string.
     */
    private void reloadQueue(View view) {
        DraleRiaLog.info(TAG, "click, reload");
        mediaClient.loadQueue(MediaUtils.createQueueBundle(parentId, 1,
                mediaClient.getMediaUiData().getPageSize(),
                "MediaListAlbumList".equals(listType) ? title : "", queueBundle));
        loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;
        updateLoadingState();
    }

    /**
     * REORDER_TO_FRONT brings an existing home activity instance forward instead of stacking a new
     * one; startWhere tells it which screen came before.
     */
    private void startMediaHomeActivity() {
        DraleRiaLog.info(TAG, "startMediaHomeActivity");
        Intent intent = new Intent(this, MediaHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", packageName);
        intent.putExtra("startWhere", "MediaListActivity");
        ComponentUtils2.startActivityWithBundleSafely(this, intent, AnimUtils.makeDefaultAnimBundle());
    }

    /**
     * Replaces the whole list with the client's current play queue, re-marks the playing row, then
     * gives the list knob focus after 200 ms so focus lands on rows that are already laid out.
     */
    private void refreshQueueData(List<MediaQueueItem> mediaQueueItemList) {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "refreshQueueData, mMediaClient is null");
            return;
        }
        if (adapter == null || queueItems == null) {
            DraleRiaLog.warn(TAG, "refreshQueueData, this adapter is not exist or data is null");
            return;
        }
        queueItems.clear();
        queueItems.addAll(mediaQueueItemList);
        adapter.setRecyclerData(mediaQueueItemList);
        updatePlayState(mediaClient.getMediaItemData().getParentId(),
                mediaClient.getMediaItemData().getMediaId2(), "updatePlayState");
        CarKnobUtils.setViewFocus(recyclerView, 200L);
    }

    /**
     * Discards all loaded pages and starts over from page 1 with the loading view shown. A
     * non-null id that differs from this screen's parent is ignored, while a null id is treated as
     * this screen's own list.
     */
    private void updateAllData(String parentId) {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "updateData, mMediaClient is null");
            return;
        }
        if (parentId != null && !parentId.equals(this.parentId)) {
            DraleRiaLog.warn(TAG, "updateData, parent id is not this create id");
            return;
        }
        if (adapter != null && queueItems != null) {
            queueItems.clear();
            adapter.setRecyclerData(queueItems);
        }
        loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;
        updateLoadingState();
        DraleRiaLog.info(TAG, "loadQueue updateAllData page: " + 1);
        mediaClient.loadQueue(MediaUtils.createQueueBundle(this.parentId, 1,
                mediaClient.getMediaUiData().getPageSize(), "", queueBundle));
    }

    /**
     * Play lists get no icon animator, because their icon layout is hidden; the loaded animator is
     * kept only when it is an ObjectAnimator, so iconAnimator can stay null.
     */
    private void initAnimator() {
        Animator animator;

        if ("MediaListPlayList".equals(listType)) {
            return;
        }
        animator = AnimatorInflater.loadAnimator(this, R.animator.icon_animator);
        if (animator instanceof ObjectAnimator) {
            iconAnimator = (ObjectAnimator) animator;
        }
    }

    /**
     * Clears the first selected row it finds and stops, relying on updatePlayState marking at most
     * one row at a time.
     */
    private void cleanQueueState(String mediaId) {
        int itemNumber;

        if (queueItems == null || queueItems.size() == 0) {
            DraleRiaLog.warn(TAG, "cleanQueueState, data is null");
            return;
        }
        itemNumber = queueItems.size();
        for (int index = 0; index < itemNumber; index++) {
            if (queueItems.get(index) == null) {
                DraleRiaLog.warn(TAG, "cleanQueueState, item is null");
                continue;
            }
            if (queueItems.get(index).isSelected()) {
                queueItems.get(index).setSelected(false);
                if (adapter != null) {
                    adapter.updatePositionItem(index, queueItems.get(index), mediaId);
                }
                return;
            }
        }
    }

    /**
     * Reads the launch parameters; a MediaQueueItem extra, when present, supplies the parent id,
     * extras and header texts. Without it, play lists use parent id "0" and a fixed title, album
     * lists take mediaId and albumTitle from the intent, and any other type keeps the defaults.
     */
    private void parseIntent(Intent intent) {
        packageName = IntentWrapperUtils.getStringExtra(intent, "packageName");
        listType = IntentWrapperUtils.getStringExtra(intent, "listActivityType");
        isFourthPage = "MediaListPlayList".equals(listType)
                || "MediaListAlbumList".equals(listType);
        source = IntentWrapperUtils.getStringExtra(intent, "startWhere");
        styleFirst = IntentWrapperUtils.getStringExtra(intent, "styleFirst");
        isVoiceStart = "MediaListForVoice".equals(source);
        IntentWrapperUtils.<MediaQueueItem>getParcelableExtra(intent, "mediaQueueItem").ifPresent(it ->
                setMediaQueueItem(it));
        if (mediaQueueItem != null) {
            parentId = mediaQueueItem.getItemId();
            queueBundle = mediaQueueItem.getExtras();
            title = mediaQueueItem.getTitle();
            subTitle = mediaQueueItem.getSubTitle();
            description = mediaQueueItem.getDescription();
            detailUrl = mediaQueueItem.getIconUri();
        } else {
            queueBundle = new Bundle();
            // A null listType would throw in a string switch, so it is swapped for an empty string
            // to reach the default branch.
            switch (listType == null ? "" : listType) {
                case "MediaListPlayList":
                    title = getString(R.string.media_list_activity_title);
                    parentId = "0";
                    break;
                case "MediaListAlbumList":
                    parentId = IntentWrapperUtils.getStringExtra(intent, "mediaId");
                    title = IntentWrapperUtils.getStringExtra(intent, "albumTitle");
                    break;
                default:
                    break;
            }
        }

        DraleRiaLog.info(TAG, "onResume mIsFourthPage :" + isFourthPage
                + "   mIsVoiceStart:" + isVoiceStart
                + "  mStartWhere:" + source);
    }

    /**
     * True only when this screen's list is the parent of the current media item and the state is
     * exactly STATE_PLAYING; buffering or seeking count as not playing here.
     */
    private boolean isCurrentPlaying() {
        return mediaClient != null
                && !TextUtils.isEmpty(parentId)
                && parentId.equals(mediaClient.getMediaItemData().getParentId())
                && mediaClient.getPlayStateData().getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Sets the label and bitmap for the app icon shortcut; the icon keeps its previous image when
     * no bitmap is available.
     */
    private void refreshIconData() {
        if (mediaClient != null) {
            String label = mediaClient.getMediaAppInfo(packageName).getLabel();
            iconText.setText(label);
        }

        Optional<Bitmap> bitmapOpt = getAppIconBitmap();
        if (bitmapOpt.isPresent()) {
            appIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            appIconView.setImageBitmap(bitmapOpt.get());
        }
    }

    /**
     * The label next to the icon shows only when the status cache model for this package is
     * enabled; its size and margins come from ScreenCalculators.
     */
    private void updateIconText() {
        iconText = findViewById(R.id.media_list_icon_text);
        if (iconText == null) {
            DraleRiaLog.warn(TAG, "mediaListIconText is null");
            return;
        }

        if (StatusCacheManager.getInstance().getStatusCacheModel(packageName).isEnabled()) {
            iconText.setVisibility(View.VISIBLE);
            if (iconText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconText.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.setMargins(ScreenCalculators.getInstance().getHomeCalculator().getIconSpacing(),
                        0, ScreenCalculators.getInstance().getPatternCalculator().getCardInset(), 0);
                iconText.setLayoutParams(layoutParams);
                iconText.setMaxWidth(ScreenCalculators.getInstance().getPatternCalculator().getInnerSpacing());
            }
            iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ScreenCalculators.getInstance().getPatternCalculator().getInnerSize());
        } else {
            iconText.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the icon from the pattern calculator, fills the label and bitmap, then points the
     * animator at the icon. This depends on initAnimator having run first.
     */
    private void updateIconImage() {
        appIconView = findViewById(R.id.media_list_icon);
        if (appIconView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) appIconView.getLayoutParams();
            iconLayoutParams.width = ScreenCalculators.getInstance().getPatternCalculator().getCardBorder();
            iconLayoutParams.height = ScreenCalculators.getInstance().getPatternCalculator().getCardBorder();
            int padding = ScreenCalculators.getInstance().getPatternCalculator().getCardMargin();
            iconLayoutParams.setMargins(padding, padding, padding, padding);
            appIconView.setLayoutParams(iconLayoutParams);
        }

        updateIconText();
        refreshIconData();

        if (iconAnimator != null) {
            iconAnimator.setTarget(appIconView);
        }
    }

    /**
     * Wires the icon shortcut that opens the player. It needs mediaClient set for the content
     * description and needs isCenterIcon, which initToolbar sets just before calling this.
     */
    private void initIconLayout() {
        iconLayout = findViewById(R.id.media_list_icon_layout);
        iconLayout.setOnClickListener(this);
        iconLayout.setOnTouchListener(springMotion);
        iconLayout.setContentDescription(mediaClient.getMediaAppInfo(packageName).getLabel());
        if (iconLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.setMargins(0, 0, ScreenCalculators.getInstance()
                    .getPatternCalculator().getLineSpacing(), 0);
            iconLayout.setLayoutParams(layoutParams);
            if (!isCenterIcon) {
                iconLayout.setGravity(Gravity.CENTER);
            }

            setButtonKeyListener(iconLayout, iconLayout, false, true, false);
            LinearLayout iconBackground = findViewById(R.id.media_list_icon_background);
            iconBackground.setBackground(getDrawable(R.drawable.media_list_activity_background_3));
            iconLayout.setFocusChild(iconBackground);
            // The clip radius below adds half the icon size to its margin, so the background
            // becomes a circle around the icon: for example a 48 px icon with 8 px margins gives a
            // 64 px box and a 32 px radius.
            iconLayout.setFocusDrawableRadius(Float.NEGATIVE_INFINITY);
            MediaUtils.clipViewRadius(iconBackground, ScreenCalculators.getInstance().getPatternCalculator()
                    .getCardBorder() / 2 + ScreenCalculators.getInstance().getPatternCalculator().getCardMargin());
        }

        updateIconImage();
        updateAppPicAnimation();

        // Play lists still build the icon layout but hide it.
        if ("MediaListPlayList".equals(listType)) {
            iconLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the toolbar, back button and title text from ScreenCalculators, then builds the icon
     * shortcut. isCenterIcon is assigned at the top, so initIconLayout sees the current cache
     * value.
     */
    private void initToolbar() {
        isCenterIcon = StatusCacheManager.getInstance().getStatusCacheModel(packageName).isEnabled();
        toolbarLayout = findViewById(R.id.media_list_toolbar_layout);
        toolbarLayout.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams toolbarLayoutParam = toolbarLayout.getLayoutParams();
        toolbarLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarLayoutParam.height = ScreenCalculators.getInstance().getPatternCalculator().getDotSize();
        toolbarLayout.setLayoutParams(toolbarLayoutParam);

        toolbarButtonLayout = findViewById(R.id.media_list_toolbar_button_layout);
        if (toolbarButtonLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams toolbarButtonLayoutParams = (LinearLayout.LayoutParams)
                    toolbarButtonLayout.getLayoutParams();
            toolbarButtonLayoutParams.height = ScreenCalculators.getInstance().getPatternCalculator().getDotSize();
            toolbarButtonLayoutParams.width = ScreenCalculators.getInstance().getPatternCalculator().getDotSize();
            toolbarButtonLayoutParams.setMargins(ScreenCalculators.getInstance().getPatternCalculator().getDotSpacing(),
                    0, 0, 0);
            toolbarButtonLayout.setLayoutParams(toolbarButtonLayoutParams);
        }
        toolbarButtonLayout.setOnClickListener(this);
        toolbarButtonLayout.setOnTouchListener(springMotion);

        toolbarButton = findViewById(R.id.media_list_toolbar_button);
        ViewGroup.LayoutParams buttonLayoutParams = toolbarButton.getLayoutParams();
        buttonLayoutParams.width = ScreenCalculators.getInstance().getPatternCalculator().getRingSpacing();
        buttonLayoutParams.height = ScreenCalculators.getInstance().getPatternCalculator().getRingSpacing();
        toolbarButton.setLayoutParams(buttonLayoutParams);

        // The overridden applyFocusOutline also links left and right focus between the back button
        // and the list on play-list screens.
        applyFocusOutline(toolbarButton, toolbarButtonLayout, ScreenCalculators.getInstance()
                .getDetailCalculator().getButtonSize() / 2);

        toolbarText = findViewById(R.id.media_list_toolbar_text);

        if (toolbarText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams toolbarTextParams = (LinearLayout.LayoutParams)
                    toolbarText.getLayoutParams();
            toolbarTextParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            toolbarTextParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            toolbarTextParams.setMargins(
                    ScreenCalculators.getInstance().getPatternCalculator().getRingWidth(),
                    0, 0, 0);
            toolbarText.setLayoutParams(toolbarTextParams);
        }

        toolbarText.setMaxWidth(ScreenCalculators.getInstance().getHomeCalculator()
                .getAvailableWidth(StatusCacheManager.getInstance().getStatusCacheModel(packageName)
                        .isEnabled()));
        toolbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenCalculators.getInstance()
                .getPatternCalculator().getOuterSpacing());
        // Play lists show the fixed title resource; every other type shows the title taken from
        // the intent or queue item.
        toolbarText.setText("MediaListPlayList".equals(listType)
                ? getResources().getString(R.string.media_list_activity_title) : title);

        initIconLayout();
    }

    private void setMediaQueueItem(MediaQueueItem item) {
        this.mediaQueueItem = item;
    }

    /**
     * Moves the selection marker to the playing row. The old selection is cleared first, even when
     * a later check returns early, so nothing stays marked once playback stops. A row is marked
     * only while the state is playing, fast-forwarding, rewinding or buffering, and only if
     * patternStyle is valid. The first row whose id equals the media id is chosen. For packages
     * other than the two named below, a row whose id equals the parent id also matches.
     */
    private void updatePlayState(String parentId, String mediaId, String mediaPlayId) {
        cleanQueueState(mediaPlayId);
        if (TextUtils.isEmpty(mediaId) || mediaClient == null) {
            DraleRiaLog.warn(TAG, "param is null");
            return;
        }
        if (mediaClient.getPlayStateData().getState() != PlaybackStateCompat.STATE_PLAYING
                && mediaClient.getPlayStateData().getState() != PlaybackStateCompat.STATE_FAST_FORWARDING
                && mediaClient.getPlayStateData().getState() != PlaybackStateCompat.STATE_REWINDING
                && mediaClient.getPlayStateData().getState() != PlaybackStateCompat.STATE_BUFFERING) {
            DraleRiaLog.warn(TAG, "not music play");
            return;
        }
        if (TextUtils.isEmpty(patternStyle)
                || patternStyle.length() != 5) {
            DraleRiaLog.warn(TAG, "illegal patternStyle");
            return;
        }
        if (queueItems == null || queueItems.isEmpty()) {
            DraleRiaLog.warn(TAG, "updateQueueState, data is null");
            return;
        }
        DraleRiaLog.info(TAG, "updateQueueState parentId: " + parentId);
        int itemNumber = queueItems.size();
        boolean isFromAutoSdk = TextUtils.equals("com.huawei.music", packageName)
                || TextUtils.equals("com.android.mediacenter", packageName);
        for (int index = 0; index < itemNumber; index++) {
            if (queueItems.get(index) == null) {
                DraleRiaLog.warn(TAG, "updateQueueState, item is null");
            } else if (TextUtils.equals(mediaId, queueItems.get(index).getItemId()) || (!isFromAutoSdk
                     && TextUtils.equals(parentId, queueItems.get(index).getItemId()))) {
                updateQueueState(index, mediaPlayId);
                return;
            }
        }
    }

    /**
     * Switches the header's play button between its two text and background pairs according to
     * isCurrentPlaying; it does nothing until createHeaderView has built the header.
     */
    private void updateFirstItem() {
        if (headerButtonText == null || headerButton == null) {
            DraleRiaLog.warn(TAG, "updateFirstItem, param is null");
            return;
        }
        if (isCurrentPlaying()) {
            headerButtonText.setText(R.string.media_list_activity_string);
            headerButton.setBackground(getDrawable(R.drawable.media_list_activity_background));
        } else {
            headerButtonText.setText(R.string.media_list_activity_string_2);
            headerButton.setBackground(getDrawable(R.drawable.media_list_activity_background_2));
        }
    }

    /**
     * Marks the row at index as selected and redraws only that position; an index past the end is
     * logged and skipped.
     */
    private void updateQueueState(int index, String mediaPlayId) {
        if (queueItems != null && queueItems.size() > index) {
            DraleRiaLog.info(TAG, "updateQueueState index: " + index);
            queueItems.get(index).setSelected(true);
            if (adapter != null) {
                adapter.updatePositionItem(index, queueItems.get(index), mediaPlayId);
            }
        } else {
            DraleRiaLog.warn(TAG, "mMediaQueueItemLists is error");
        }
    }

    /**
     * True when the item's id equals the current media id and the state is exactly STATE_PLAYING;
     * scrollRecyclerView uses it to find the row to jump to.
     */
    private boolean isItemPlaying(MediaQueueItem item) {
        return mediaClient != null
                && item != null
                && item.getItemId().equals(mediaClient.getMediaItemData().getMediaId2())
            && mediaClient.getPlayStateData().getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * The incoming value is stored as the cached tab position and the current item's duration,
     * cast to int, as the list position, before any style check. After that, only the selected row
     * is redrawn, and not at all when patternStyle starts with '0'.
     */
    private void updateProgressBar(int index) {
        if (mediaClient == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "mediaClient is null");
            return;
        }
        StatusCacheManager.getInstance().getStatusCacheModel(packageName).setTabPosition(index);
        StatusCacheManager.getInstance().getStatusCacheModel(packageName)
                .setListPosition((int) this.mediaClient.getMediaItemData().getDuration());
        if (TextUtils.isEmpty(patternStyle)
                || patternStyle.length() != 5) {
            DraleRiaLog.warn(TAG, "illegal patternStyle");
            return;
        }
        if ("0".equals(String.valueOf(patternStyle.charAt(0)))) {
            DraleRiaLog.warn(TAG, "now is music style");
            return;
        }
        if (adapter == null || queueItems == null || queueItems.size() == 0) {
            DraleRiaLog.warn(TAG, "this adapter is not exist or data is null");
            return;
        }
        int itemNumber = queueItems.size();
        for (int i = 0; i < itemNumber; i++) {
            if (queueItems.get(i) == null) {
                DraleRiaLog.warn(TAG, "updateProgressbar, item is null");
            } else if (queueItems.get(i).isSelected()) {
                adapter.updatePositionItem(i, "updateProgressbar");
                return;
            }
        }
    }

    /**
     * Builds patternStyle from the first item of the first page only: styleFirst, then "00", then
     * "1" if that item has an icon and the page has at most 200 items, then "1" if it has no
     * subtitle. For example styleFirst "2", an icon, 30 items and a subtitle give "20010". An
     * empty list gives an icon flag of "0" and a subtitle flag of "1".
     */
    private void createPatternStyle(List<MediaQueueItem> mediaQueueItemIdLists) {
        String mediaQueueHaveIcon = "0";
        String mediaQueueExistSubtitle;
        MediaQueueItem firstItem = null;

        if (!mediaQueueItemIdLists.isEmpty()) {
            firstItem = mediaQueueItemIdLists.get(0);
        }
        if (firstItem != null && !TextUtils.isEmpty(firstItem.getIconUri())
                && mediaQueueItemIdLists.size() <= 200) {
            mediaQueueHaveIcon = "1";
        }

        mediaQueueExistSubtitle = "1";
        if (firstItem != null && !TextUtils.isEmpty(firstItem.getSubTitle())) {
            mediaQueueExistSubtitle = "0";
        }
        // five characters: first style, two fixed zeros, icon flag, subtitle flag
        patternStyle = styleFirst + "00" + mediaQueueHaveIcon + mediaQueueExistSubtitle;
        DraleRiaLog.info(TAG, "mPatternStyle: " + patternStyle);
    }

    /**
     * Adds the scroll listener once, when updateQueue creates the adapter. Scrolling saves the
     * position and refreshes subscripts, and reaching the bottom either loads the next page or
     * hides the footer.
     */
    private void initScrollListener() {
        scrollListener = new RecyclerViewScrollListener() {
            @Override
            public void onScrollOver(int firstVisibleItem, int dx, int lastVisibleItem, int dy) {
                // The saved position is clamped to the last index: first visible row 50 with
                // totalSize 45 stores 44.
                if (!isFourthPage) {
                    StatusCacheManager.getInstance()
                            .setDetailPosition(packageName, (
                                    firstVisibleItem < totalSize ? firstVisibleItem : totalSize - 1));
                }

                if (adapter != null) {
                    adapter.notifySubscriptUpdate(
                            VoiceCapabilityProxy.getInstance().getAssistantState() == 1,
                            firstVisibleItem, lastVisibleItem);
                }
                int pageType = "MediaListPlayList".equals(listType)
                        ? BdMediaConstant$ScrollPageType.MEDIA_PLAYING_LIST_PAGE.getValue()
                        : BdMediaConstant$ScrollPageType.MEDIA_DETAILS_PAGE.getValue();
                BdReporter.reportMediaPageScroll(packageName, pageType);
            }

            @Override
            public void onScrollToBottom() {
                // Once every page is loaded, or for play lists, which arrive whole, the footer is
                // hidden instead of requesting more.
                if (loadedPageIndex >= pageCount) {
                    DraleRiaLog.info(TAG, "onScrollToBottom, is last page");
                    footerView.ifPresent(view -> MediaUtils.setFooterViewVisibility(view, false));
                    return;
                }
                if ("MediaListPlayList".equals(listType)) {
                    DraleRiaLog.info(TAG, "onScrollToBottom, is play list, return");
                    footerView.ifPresent(view -> MediaUtils.setFooterViewVisibility(view, false));
                    return;
                }
                DraleRiaLog.info(TAG, "onScrollToBottom");
                doLoadMoreData();
            }
        };
        scrollListener.setBottomThreshold(7);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Requests the page after the last one loaded successfully; a failed page leaves
     * loadedPageIndex unchanged, so the same page is asked for again.
     */
    private void doLoadMoreData() {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "doLoadMoreData, mMediaClient is null");
            return;
        }
        DraleRiaLog.info(TAG, "loadQueue doLoadMoreData page: " + (loadedPageIndex + 1));
        mediaClient.loadQueue(MediaUtils.createQueueBundle(parentId, loadedPageIndex + 1,
                mediaClient.getMediaUiData().getPageSize(),
                "MediaListAlbumList".equals(listType) ? title : "", queueBundle));
    }

    /**
     * The footer shows while more pages remain: page 2 of 3 shows it, the last page or a pageCount
     * of 0 hides it, and play lists never show it.
     */
    private void updateFooterVisibility(int pageIndex, View footer) {
        MediaUtils.setFooterViewVisibility(footer,
                pageIndex != pageCount && pageCount != 0
                    && !"MediaListPlayList".equals(listType));
    }

    private void setFooterView(View footer) {
        adapter.setFooterView(footer);
    }

    /**
     * Hands the adapter the whole accumulated queueItems rather than just the new page, and makes
     * the list focusable once a non-empty page arrives.
     */
    private void updateAllAdapterData(List<MediaQueueItem> mediaQueueItemLists) {
        if (adapter == null) {
            return;
        }

        adapter.setRecyclerData(queueItems);
        if (!mediaQueueItemLists.isEmpty()) {
            recyclerView.setFocusable(true);
        }
        MediaUtils.updateFooterVisibility(mediaQueueItemLists, footerView);
    }

    /**
     * Restores the scroll position after a page arrives. A play list first jumps to its playing
     * row and stops looking once a page has none. When restoring a saved position, the page
     * holding it is position / pageSize + 1: position 45 with page size 20 is on page 3. Pages are
     * requested one after another until that page scrolls and clears the flag; the call that does
     * so still requests one more page unless it is the last. Any other case just clears the flag.
     */
    private void scrollRecyclerView(List<MediaQueueItem> mediaQueueItemListsH, int index, int count,
            int pageSize, int errorCode) {
        DraleRiaLog.info(TAG, "scrollRecyclerView pageIndex: " + index
                + " totalSize: " + count + " pageSize: " + pageSize);
        if (needScroll) {
            int i = 0;
            int itemNumber = mediaQueueItemListsH.size();
            while (i < itemNumber) {
                if (isItemPlaying(mediaQueueItemListsH.get(i))) {
                    DraleRiaLog.info(TAG, "scrollRecyclerView scrollToPosition index: " + i);
                    layoutManager.scrollToPosition(i);
                    return;
                }
                i++;
            }
            needScroll = false;
        }
        if (canScrollToPlaying()) {
            int position = StatusCacheManager.getInstance().getStatusCacheModel(packageName)
                    .getDetailPosition();
            if (position >= 0 && position < count && position / pageSize + 1 == index) {
                DraleRiaLog.info(TAG, "pageSize: " + pageSize
                        + " pageIndex: " + index + " scroll to position: " + position);
                layoutManager.scrollToPosition(position);
                StatusCacheManager.getInstance().getStatusCacheModel(packageName).setFlagged(false);
                MediaUtils.setRecyclerViewFocus(400L,
                        false, recyclerView, queueItems);
            }

            if (index == pageCount) {
                StatusCacheManager.getInstance().getStatusCacheModel(packageName).setFlagged(false);
                return;
            }
            DraleRiaLog.info(TAG, "loadQueue need scroll page: " + (index + 1));
            // The next page is requested only when the current one loaded with result 0, so a
            // failure stops the chain.
            if (errorCode == 0) {
                mediaClient.loadQueue(MediaUtils.createQueueBundle(parentId, index + 1,
                        mediaClient.getMediaUiData().getPageSize(), "", queueBundle));
            }
        } else {
            StatusCacheManager.getInstance().getStatusCacheModel(packageName).setFlagged(false);
        }
    }

    /**
     * Merges one page into queueItems: rows of the same page index and null rows are dropped, and
     * the new rows go after the last row whose queue index is at most pageIndex. For example,
     * indexes [1, 1, 3] with pageIndex 2 insert at position 2. This keeps pages in order when they
     * arrive out of order or are reloaded.
     */
    private void updateQueueItemList(List<MediaQueueItem> mediaQueueItemList, int pageIndex,
            int pageSize) {
        if (mediaQueueItemList == null) {
            DraleRiaLog.warn(TAG, "updateQueueItemList mediaQueueItemLists is null");
            return;
        }
        DraleRiaLog.info(TAG, "updateQueueItemList, mediaQueueItemList.size: "
                + mediaQueueItemList.size() + " pageIndex: " + pageIndex + " pageSize: " + pageSize);
        if (queueItems == null) {
            queueItems = new ArrayList<>(10);
        }
        queueItems.removeIf(e -> isItemOfPage(pageIndex, e));
        int insertPosition = 0;
        for (int i = 0; i < queueItems.size(); i++) {
            if (queueItems.get(i).getQueueIndex() > pageIndex) {
                break;
            }
            insertPosition = i + 1;
        }
        queueItems.addAll(insertPosition, mediaQueueItemList);
    }

    private static boolean isItemOfPage(int pageIndex, MediaQueueItem item) {
        return item == null || item.getQueueIndex() == pageIndex;
    }

    /**
     * Main handler for a loaded page of this list. pageCount is totalSize divided by pageSize,
     * rounded up, so 45 items at 20 per page give 3 pages; the client's page size must be non-zero
     * for this division. A page index past pageCount is dropped unless pageCount is 0. An empty
     * list with result 200 is shown as no network on page 1; anything else updates the adapter,
     * scroll and state views.
     */
    private void updateRecyclerData(List<MediaQueueItem> mediaQueueItemLists,
            int pageIndex, int totalSize, int errorCode) {
        int pageSize = mediaClient.getMediaUiData().getPageSize();
        this.totalSize = totalSize;
        pageCount = totalSize / pageSize + (0 != totalSize % pageSize ? 1 : 0);
        if (pageIndex > pageCount && 0 != pageCount) {
            DraleRiaLog.warn(TAG, "wrong page index");
            return;
        }
        footerView.ifPresent(it -> updateFooterVisibility(pageIndex, it));
        // Page 1 puts the spinner back up before the data is merged; updateLoadingState below
        // replaces it with the final view.
        if (pageIndex == 1) {
            loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.LOADING;
            updateLoadingState();
        }

        List<MediaQueueItem> mediaQueueItemListsH = truncateToPage(mediaQueueItemLists, pageSize);
        updateQueueItemList(mediaQueueItemListsH, pageIndex, pageSize);
        if (queueItems == null) {
            DraleRiaLog.warn(TAG, "updateRecyclerData mediaQueueItemLists is null");
            return;
        }
        DraleRiaLog.info(TAG, "updateRecyclerData, index: "
                + pageIndex + " totalSize: " + totalSize + " result: " + errorCode);
        if (queueItems.isEmpty() && errorCode == 200) {
            DraleRiaLog.info(TAG, "there is no network, load failed");
            if (pageIndex == 1) {
                loadingState = ExternalMediaConstant.MediaAlbumListLoadingState.NO_NETWORK;
                updateLoadingState();
            }
            recyclerView.setFocusable(false);
        } else {
            updateAllAdapterData(mediaQueueItemListsH);
            if (errorCode == 0) {
                loadedPageIndex = pageIndex;
            }
            scrollRecyclerView(mediaQueueItemListsH, pageIndex, totalSize, pageSize, errorCode);
            // An empty list that was not a 200 failure shows the no-content view; otherwise the
            // list itself becomes visible.
            loadingState = queueItems.isEmpty() ? ExternalMediaConstant.MediaAlbumListLoadingState.NO_CONTENT
                                : ExternalMediaConstant.MediaAlbumListLoadingState.LOADING_SUCCESS;
            updateLoadingState();
            if (pageIndex == 1) {
                MediaUtils.setRecyclerViewFocus(
                        200L, canScrollToPlaying(), recyclerView, queueItems);
            }
            scheduleFocusRestore();
        }
    }

    /**
     * Posts restoreFocus 300 ms after the first successful page so the back button's focus colour
     * is reset once the list has settled; later pages skip this.
     */
    private void scheduleFocusRestore() {
        if (isLoadMoreScheduled) {
            return;
        }
        recyclerView.postDelayed(this::restoreFocus, 300L);
        isLoadMoreScheduled = true;
    }

    /**
     * The header is refreshed only when the bundle carries a subtitle; with no subtitle,
     * description and URL are ignored as well.
     */
    private void refreshHeadViewData(Bundle bundle) {
        String sub = BundleUtils2.getString(bundle,
                "draleria.media.bundle.QUEUE_DETAIL_SUB_TITLE");
        String desc = BundleUtils2.getString(bundle,
                "draleria.media.bundle.QUEUE_DETAIL_DESCRIPTION");
        String url = BundleUtils2.getString(bundle,
                "draleria.media.bundle.QUEUE_DETAIL_URL");
        if (TextUtils.isEmpty(sub)) {
            DraleRiaLog.warn(TAG, "refreshHeadViewData, subTitle is null");
            return;
        }
        updateHeaderParams(sub, desc, url);
    }

    /**
     * Stores the header texts even while inactive so a later createHeaderView uses them; when
     * active, the header is created and attached if missing, or else rebound.
     */
    private void updateHeaderParams(String sub, String desc, String url) {
        this.subTitle = sub;
        this.description = desc;
        this.detailUrl = url;
        if (isActive) {
            if (headerView == null) {
                DraleRiaLog.info(TAG, "refreshHeadViewData, isInitSuccess and head view is null");
                createHeaderView(recyclerView);
                if (adapter != null) {
                    adapter.setHeaderView(headerView);
                }
            } else {
                DraleRiaLog.info(TAG, "refreshHeadViewData, isInitSuccess and head view has init");
                refreshHeaderData();
            }
        }
    }

    /**
     * Shows the UI data's default icon, or the cache's default bitmap when that is null or
     * recycled, then lets Glide replace it with the image at detailUrl, keeping the current
     * drawable as placeholder. The summary line is hidden when there is no description.
     */
    private void refreshHeaderData() {
        Bitmap defaultIcon = mediaClient.getMediaUiData().getDefaultIcon();
        if (defaultIcon == null || defaultIcon.isRecycled()) {
            defaultIcon = StatusCacheManager.getInstance().getDefaultBitmap();
        }
        headerIcon.setImageBitmap(defaultIcon);
        Glide.with(this).load(detailUrl).placeholder(headerIcon.getDrawable()).into(headerIcon);
        headerTitle.setText(subTitle);
        if (TextUtils.isEmpty(description)) {
            headerSummary.setVisibility(View.GONE);
        } else {
            headerSummary.setVisibility(View.VISIBLE);
            headerSummary.setText(description);
        }
    }

    /**
     * Applies header paddings, icon size, text sizes and margins from the pattern calculator
     * passed in; it requires createHeaderView to have assigned headerView and the header fields
     * first.
     */
    private void applyHeaderDimens(PatternLayoutCalculator gradientCalculator) {
        LinearLayout firstLinearLayout = headerView.findViewById(R.id.media_list_first_linear_layout);
        int dotSize = gradientCalculator.getDotSize();
        firstLinearLayout.setPaddingRelative(0, dotSize, 0, dotSize);
        firstLinearLayout.setMinimumHeight(gradientCalculator.getRingWidth());
        ViewGroup.LayoutParams headerIconParams = headerIcon.getLayoutParams();
        headerIconParams.width = gradientCalculator.getOuterSize();
        headerIconParams.height = gradientCalculator.getOuterSize();
        headerIcon.setLayoutParams(headerIconParams);
        LinearLayout headerTextLayout = headerView.findViewById(R.id.media_list_first_text_layout);
        if (headerTextLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams headerTextLayoutParams = (LinearLayout.LayoutParams)
                    headerTextLayout.getLayoutParams();
            headerTextLayoutParams.setMarginStart(gradientCalculator.getLineWidth());
            headerTextLayout.setLayoutParams(headerTextLayoutParams);
        }

        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gradientCalculator.getCardBorder());
        if (headerSummary.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams headerSummaryParams = (LinearLayout.LayoutParams)
                    headerSummary.getLayoutParams();
            headerSummaryParams.topMargin = gradientCalculator.getCardMargin();
            headerSummary.setLayoutParams(headerSummaryParams);
            headerSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, gradientCalculator.getCardInset());
        }

        if (headerIconRightLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams headerIconRightParams = (LinearLayout.LayoutParams)
                    headerIconRightLayout.getLayoutParams();
            headerIconRightParams.width = gradientCalculator.getIconHeight();
            headerIconRightParams.height = gradientCalculator.getIconHeight();
            headerIconRightParams.setMarginStart(gradientCalculator.getCardPadding());
            headerIconRightLayout.setLayoutParams(headerIconRightParams);
        }

        ViewGroup.LayoutParams headerIconRightParams = headerButton.getLayoutParams();
        headerIconRightParams.width = gradientCalculator.getIconWidth();
        headerIconRightParams.height = gradientCalculator.getIconWidth();
        headerButton.setLayoutParams(headerIconRightParams);

        if (headerButtonText.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams headerButtonTextLayoutParams = (LinearLayout.LayoutParams)
                    headerButtonText.getLayoutParams();
            headerButtonTextLayoutParams.setMarginStart(gradientCalculator.getIconSpacing());
            headerButtonText.setLayoutParams(headerButtonTextLayoutParams);
            headerButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gradientCalculator.getCardBorder());
        }
    }

    /**
     * Inflates the header row without attaching it; the caller gives it to the adapter. The play
     * button's focus and clip radius are half the icon-height dimension, making it round. The
     * button state and texts are then filled from the current playback and header fields.
     */
    private View createHeaderView(RecyclerView parent) {
        headerView = LayoutInflater.from(this)
                .inflate(R.layout.media_list_header_view, parent,
                false);

        headerIcon = headerView.findViewById(R.id.media_list_first_icon_shape);
        headerTitle = headerView.findViewById(R.id.media_list_first_title);
        headerSummary = headerView.findViewById(R.id.media_list_first_summary);
        headerIconRightLayout = headerView.findViewById(R.id.media_list_first_icon_right_layout);
        headerIconRightLayout.setFocusDrawableRadius(
                getResources().getDimensionPixelSize(R.dimen.pattern_layout_calculator_icon_height) / 2.0f);
        headerIconRightLayout.setOnClickListener(this);
        headerIconRightLayout.setOnTouchListener(springMotion);

        headerButton = headerView.findViewById(R.id.media_list_first_icon_right);
        headerButtonText = headerView.findViewById(R.id.media_list_first_icon_right_text);

        ImageView headerIconRightBackground = headerView
                .findViewById(R.id.media_list_first_icon_right_background);
        headerIconRightBackground.setBackground(getDrawable(R.drawable.media_list_activity_background_3));

        MediaUtils.clipViewRadius(headerIconRightBackground,
                getResources().getDimensionPixelSize(R.dimen.pattern_layout_calculator_icon_height) / 2);
        applyHeaderDimens(ScreenCalculators.getInstance().getPatternCalculator());
        updateFirstItem();
        LinearLayout headerLinearLayout = headerView.findViewById(R.id.media_list_first_linear_layout);
        headerLinearLayout.setOnClickListener(this);
        headerLinearLayout.setOnTouchListener(springMotion);
        refreshHeaderData();

        return headerView;
    }

    /**
     * Hides the startup spinner, binds the scrollbar and starts loading. A header is built only
     * when the detail page style is not "1" and a subtitle or description exists. The
     * mediaOperationEnd report closes the mediaOperationStart(3) issued in onBeforeStart.
     */
    private void initRecyclerView() {
        appLoadingLayout.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.media_list_recycler_view);
        HwScrollbarView scrollBarView = findViewById(R.id.media_list_recycler_view_scrollbar);
        HwScrollbarHelper.bindRecyclerView(recyclerView, scrollBarView);
        scrollBarView.setDefaultFocusHighlightEnabled(false);
        scrollBarView.setFocusable(false);

        initLayoutManager();
        if (!"1".equals(mediaClient.getMediaUiData().getDetailPageStyle())
                && (!TextUtils.isEmpty(subTitle) || !TextUtils.isEmpty(description))) {
            createHeaderView(recyclerView);
        } else {
            headerView = null;
        }
        MediaReportHelper.mediaOperationEnd(packageName, 3, 0);
    }

    /**
     * Zero cached item views means rows scrolling back into view are rebound, so selection and
     * subscript changes are redrawn. Play lists are filled straight from the client's playing
     * queue as one page with result 0. Other lists request page 1 through the client; a saved
     * position above 0 sets the cache flag so scrollRecyclerView pages towards it.
     */
    private void initLayoutManager() {
        ListItemDecoration decoration = new ListItemDecoration(
                ScreenCalculators.getInstance().getPatternCalculator().getLineSpacing(),
                ScreenCalculators.getInstance().getPatternCalculator().getLineWidth());
        recyclerView.addItemDecoration(decoration);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(0);
        if ("MediaListPlayList".equals(listType)) {
            updateQueue(parentId, this.mediaClient.getPlayingQueue(), 1,
                    this.mediaClient.getPlayingQueue().size(), 0);
            return;
        }
        int detailPosition = StatusCacheManager.getInstance().getStatusCacheModel(packageName)
                .getDetailPosition();
        if (detailPosition > 0) {
            StatusCacheManager.getInstance().getStatusCacheModel(packageName).setFlagged(true);
        }
        DraleRiaLog.info(TAG, "loadQueue first page");
        mediaClient.loadQueue(MediaUtils.createQueueBundle(
                parentId, 1, mediaClient.getMediaUiData().getPageSize(),
                "MediaListAlbumList".equals(listType) ? title : "", queueBundle));
    }

    /**
     * Entry point for queue data from both the load callback and the play-list path. The adapter,
     * pattern style, header, footer and scroll listener are created on the first page of this
     * list. Pages of other parents are not shown, but the playing-row marker is refreshed in every
     * case.
     */
    private void updateQueue(String parentId, List<MediaQueueItem> mediaQueueItemLists,
            int pageIndex, int totalSize, int errorCode) {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "updateQueue, mediaClient is null");
            return;
        }
        DraleRiaLog.info(TAG, "onLoadQueue, parentId:" + parentId + " queueSize: "
                + mediaQueueItemLists.size() + " pageIndex: " + pageIndex
                + " totalSize: " + totalSize + " result: " + errorCode);
        if (parentId.equals(this.parentId)) {
            if (adapter == null) {
                createPatternStyle(mediaQueueItemLists);
                adapter = new MediaListAdapter(getBaseContext(),
                        packageName, patternStyle, mediaClient, listType);
                adapter.setFromVoice(isVoiceStart);
                recyclerView.setAdapter(adapter);
                recyclerView.setFocusable(false);
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                adapter.setHeaderView(headerView);
                footerView = MediaUtils.inflateLoadingView(this, recyclerView);
                footerView.ifPresent(this::setFooterView);
                initScrollListener();
            }

            updateRecyclerData(mediaQueueItemLists, pageIndex, totalSize, errorCode);
        }
        updatePlayState(mediaClient.getMediaItemData().getParentId(),
                mediaClient.getMediaItemData().getMediaId2(), "updatePlayState");
    }

    /**
     * Drops rows beyond one page: 25 rows with a page size of 20 keep the first 20. Play lists are
     * never cut.
     */
    private List<MediaQueueItem> truncateToPage(List<MediaQueueItem> mediaQueueItemLists,
        int pageSize) {
        List<MediaQueueItem> mediaQueueItemListsH;

        if (mediaQueueItemLists.size() > pageSize
                && !"MediaListPlayList".equals(listType)) {
            mediaQueueItemListsH = new ArrayList<>(pageSize);
            for (int index = 0; index < pageSize; index++) {
                mediaQueueItemListsH.add(mediaQueueItemLists.get(index));
            }
            return mediaQueueItemListsH;
        } else {
            return mediaQueueItemLists;
        }
    }

    /**
     * Reloads this list if another event recorded its id as stale, then removes that id. The
     * return right after removing ends the for-each before the modified list is iterated again.
     */
    private void removeCurrentItemFromList() {
        List<String> packageList = StatusCacheManager.getInstance().getPackageList();
        if (packageList == null || packageList.isEmpty()) {
            return;
        }
        for (String parent : packageList) {
            if (parentId.equals(parent)) {
                updateAllData(parent);
                packageList.remove(parent);
                return;
            }
        }
    }

    /**
     * Restores the saved position only for lists that are not play or album lists, when the cache
     * flag is set, and when the screen was opened from MediaActivityManager or MediaPlayActivity.
     */
    private boolean canScrollToPlaying() {
        return !isFourthPage
                && StatusCacheManager.getInstance().getStatusCacheModel(packageName).isFlagged()
                && ("MediaActivityManager".equals(source)
                || "MediaPlayActivity".equals(source));
    }

    /**
     * Pauses when this list is the one playing; otherwise plays it from its parent id, first going
     * through the payment check when the queue item asks for one, with playFromParentId as the
     * callback.
     */
    private void onPlayPauseClick() {
        if (isCurrentPlaying()) {
            mediaClient.pauseMedia();
            BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.DETAIL_PAUSE.getValue());
        } else {
            if (mediaQueueItem != null && mediaQueueItem.isCheckPayment()) {
                MediaUtils.checkPayment(packageName, parentId, queueBundle, mediaClient,
                        () -> playFromParentId());
            } else {
                mediaClient.playFromMediaId(parentId, queueBundle);
            }
            BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.DETAIL_PLAY.getValue());
        }
    }

    private void playFromParentId() {
        if (mediaClient != null) {
            mediaClient.playFromMediaId(parentId, queueBundle);
        }
    }

    /**
     * Called once the media session is ready. It syncs header, animation and selection, and
     * reloads this list if it was marked stale. Other list types then register this screen as the
     * details page, with its queue item, in the status cache.
     */
    @Override
    public void onMediaReady() {
        if (mediaClient != null && isActive) {
            updateFirstItem();
            updateAppPicAnimation();
            updatePlayState(mediaClient.getMediaItemData().getParentId(),
                    mediaClient.getMediaItemData().getMediaId2(), "updatePlayState");
            removeCurrentItemFromList();
        }
        if (!isFourthPage) {
            StatusCacheModel.FocusPage page = StatusCacheModel.FocusPage.DETAILS_PAGE;
            StatusCacheManager.getInstance().setCurrentPage(packageName, page);
            MediaQueueState queueState = new MediaQueueState();
            queueState.setQueueItem(mediaQueueItem);
            queueState.setMediaId(styleFirst);
            StatusCacheManager.getInstance().setDetailParentMes(packageName, queueState);
            StatusCacheManager.getInstance().setPreviousPageOfPlayPage(packageName, page);
        }
    }

    /**
     * App list changes redraw the icon and label only while the screen is in the foreground.
     */
    @Override
    protected void onAppListUpdated() {
        if (isInForeground()) {
            refreshIconData();
        }
    }

    /**
     * Play lists link horizontal focus from the back button to the list and back before the
     * outline colour is applied.
     */
    @Override
    protected void applyFocusOutline(View view,
            View parent, int cornerRadius) {
        super.applyFocusOutline(view, parent, cornerRadius);
        if ("MediaListPlayList".equals(listType)) {
            toolbarButton.setNextFocusRightId(R.id.media_list_recycler_view);
            findViewById(R.id.media_list_recycler_view)
                    .setNextFocusLeftId(R.id.media_list_toolbar_button);
        }
        setFocusOutlineColor(view, true);
    }

    private void restoreFocus() {
        setFocusOutlineColor(toolbarButton, false);
    }

    /**
     * Voice-started screens always return through the home screen. Other screens open home only
     * when they are not play or album lists and did not come from home, and then finish in every
     * case.
     */
    @Override
    protected void onBackAction() {
        if (isVoiceStart) {
            DraleRiaLog.info(TAG, "doClickBack mIsVoiceStart");
            startMediaHomeActivity();
            finish();
            return;
        }

        if (!isFourthPage
                && !"MediaHomeActivity".equals(source)) {
            startMediaHomeActivity();
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick, view is null!");
            return;
        }
        handleClick(view);
    }

    /**
     * Dispatches clicks by view id. The back button and its layout act as back, the header row and
     * its button toggle play and pause, and the icon opens the player. Nothing runs without a
     * media client.
     */
    private void handleClick(View view) {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "onClick, mMediaClient is null!");
            return;
        }
        DraleRiaLog.info(TAG, "onClick, view:" + view.getId());
        switch (view.getId()) {
            case R.id.media_list_toolbar_button_layout:
            case R.id.media_list_toolbar_button:
                onBackAction();
                break;
            case R.id.media_list_first_linear_layout:
            case R.id.media_list_first_icon_right_layout:
                onPlayPauseClick();
                break;
            case R.id.media_list_icon_layout:
                Intent intent = new Intent(this, MediaPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("packageName", packageName);
                // Voice-started screens tell the player they came from home, so its back action
                // skips this list.
                if (isVoiceStart) {
                    intent.putExtra("startWhere", "MediaHomeActivity");
                } else {
                    intent.putExtra("startWhere", "MediaListActivity");
                }

                ComponentUtils2.startActivitySafely(this, intent);
                // Play and album lists close after opening the player instead of staying on the
                // back stack.
                if (isFourthPage) {
                    finish();
                }
                BdReporter.reportMediaViewClick(packageName,
                        BdMediaConstant$ViewType.DETAIL_QUICK_ENTRY.getValue());
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes subscripts of the visible rows: state 1 turns them on, 0 turns them off, and any
     * other value changes nothing.
     */
    @Override
    public void onNewAnimationArrived(int stat, String ttsId, Intent intent) {
        int firstPosition;

        if (layoutManager == null || adapter == null) {
            DraleRiaLog.warn(TAG, "onNewAnimationArrived, mLinearLayoutManager or mMediaListAdapter is null!");
            return;
        }
        firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        DraleRiaLog.info(TAG, "onAniArr state = " + stat
                + " firstPosition:" + firstPosition
                + " lastPosition:" + lastPosition);

        switch (stat) {
            case 1:
                adapter.notifySubscriptUpdate(true, firstPosition, lastPosition);
                break;
            case 0:
                adapter.notifySubscriptUpdate(false, firstPosition, lastPosition);
                break;
            default:
                break;
        }
    }

    /**
     * The random custom title is the key the client listener is registered under; onMediaStop
     * unregisters with getCustomTitle, so the two must match. A missing intent finishes the
     * activity before any layout or registration happens.
     */
    @Override
    protected void onBeforeStart() {
        DraleRiaLog.info(TAG, "doCreateActivity");
        MediaReportHelper.mediaOperationStart(3);
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn(TAG, "null intent");
            finish();
            return;
        }
        setContentView(R.layout.media_list_activity_layout);
        parseIntent(intent);
        appLoadingLayout = findViewById(R.id.media_app_loading_layout);
        MediaUtils.initLoadingParams(findViewById(R.id.media_app_loading_background),
                findViewById(R.id.media_app_loading_icon));

        String customTitle = CommonUtil.generateRandomString(10);
        setCustomTitle(customTitle);
        MediaActivityManager.getInstance().pushActivity(this);
        initMediaClient(mClientChangeListener, customTitle);
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this);
        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            DraleRiaLog.info(TAG, "register list activity listener");
            DeviceAiProxy.getInstance().registerUiActionListener(mDeviceAiActionListener);
        }
    }

    /**
     * Builds the UI once the client has UI data with at least one tab. Order matters: initAnimator
     * runs before initToolbar so the icon can become the animator's target, and initRecyclerView
     * runs before updateLoadingState because that method needs the list. isActive turns true only
     * at the end, and the toolbar's close runnable is re-posted one second later.
     */
    @Override
    protected void onMediaClientReady() {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "initViews, mediaClient is null");
            return;
        }
        if (mediaClient.getMediaUiData() == null
                || mediaClient.getMediaUiData().getTabs().isEmpty()) {
            DraleRiaLog.warn(TAG, "initViews, ui data is null");
            return;
        }

        if ("MediaListPlayList".equals(listType)) {
            needScroll = true;
        }
        if (appLoadingLayout != null) {
            appLoadingLayout.setVisibility(View.GONE);
        }
        stateLayout = findViewById(R.id.media_app_list_loading_layout);
        MediaUtils.initLoadingParams(findViewById(R.id.media_app_list_loading_background),
                findViewById(R.id.media_app_list_loading_icon));
        stateLayout.setVisibility(View.GONE);
        initAnimator();
        initToolbar();
        initRecyclerView();
        updateLoadingState();
        isActive = true;
        toolbarLayout.removeCallbacks(closeRunnable);
        toolbarLayout.postDelayed(closeRunnable, 1000L);
    }

    /**
     * Tears down in reverse of startup: voice listener, client listener and client, adapter
     * animation, data and scroll listeners, then the activity registry. Clearing mediaClient and
     * isActive makes late callbacks return early.
     */
    @Override
    protected void onMediaStop() {
        DraleRiaLog.info(TAG, "onDestroy");
        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            DraleRiaLog.info(TAG, "unregister list activity listener");
            DeviceAiProxy.getInstance().unregisterUiActionListener(mDeviceAiActionListener);
        }
        if (mediaClient != null) {
            mediaClient.unregisterClientChangeListener(getCustomTitle());
            mediaClient.activityDestroy();
            mediaClient = null;
        }
        if (adapter != null) {
            adapter.stopAnimation();
        }
        adapter = null;
        if (queueItems != null) {
            queueItems.clear();
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        queueItems = null;
        destroyAppPicAnimation();
        listType = null;
        isActive = false;
        MediaActivityManager.getInstance().removeActivity(this);
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this);
    }
}
