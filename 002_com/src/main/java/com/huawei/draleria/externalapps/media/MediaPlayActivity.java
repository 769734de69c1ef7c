/*
 * Drives the now-playing page of the media feature. It picks a layout by screen aspect ratio,
 * sizes the views from the detail screen calculator, and mirrors the media client's item, play
 * state, queue and progress into the controls. onBeforeStart finds the views, hides the panels and
 * registers mediaListener with the client. onMediaClientReady, also reached from onMediaUiChange
 * while the page is inactive, sizes the layout, sets isActive and paints the first state; most
 * listener callbacks return early until then. Artwork comes from the item bitmap, a URL loaded
 * through Glide, or defaults, and is blurred into a page background and a dock strip, while clicks
 * and D-pad keys become client commands or page changes.
 */
package com.huawei.draleria.externalapps.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.anim.AnimUtils;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.carfocus.baseview.BaseFrameLayout;
import com.huawei.draleria.common.view.CircleImageView;
import com.huawei.draleria.common.view.MusicFlowView;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.model.IClientChangeListener;
import com.huawei.draleria.externalapps.media.ui.RateChangeLayoutView;
import com.huawei.draleria.externalapps.media.ui.RateMaskLayoutView;
import com.huawei.draleria.externalapps.media.ui.RingProgressView;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheModel;
import com.huawei.draleria.systemui.dock.DockBackgroundController;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

import app.blur.BlurBuilderFactory;
import app.display6.CarDisplayUtils;
import app.layout.ScreenCalculators;
import app.map.image.MapImageGetter;
import app.mediadata.MediaItemData;
import app.mediadata.MediaUiData;
import app.mediadata.PlayStateData;
import app.music.MediaUtils;
import app.report2.MediaReportHelper;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import bitmap.util.BitmapHelper;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

/**
 * Fills in the MediaActivity hooks onBeforeStart, onMediaClientReady, onMediaReady and
 * onMediaStop, and is itself the click listener for every control frame.
 */
public class MediaPlayActivity extends MediaActivity implements View.OnClickListener {
    private static final String TAG = ":MediaPlay ";

    private static final String FOCUS_TAG = ":Focus MediaPlay ";

    private HwTextView vipTag;

    private LinearLayout progressBar;

    private TextView tvCurrentTime;

    private SeekBar progressView;

    private TextView tvDuration;

    private LinearLayout musicFlow;

    private MusicFlowView musicFlowView;

    private ConstraintLayout controlBar;

    private BaseFrameLayout btnPlayListFrame;

    private Button btnPlayList;

    private BaseFrameLayout btnPrevFrame;

    private Button btnPrev;

    private BaseFrameLayout btnPlayFrame;

    private RingProgressView ringProgressView;

    private Button btnPlay;

    private BaseFrameLayout btnNextFrame;

    private Button btnNext;

    private BaseFrameLayout btnPlayModeFrame;

    private Button btnPlayMode;

    private TextView tvPlayRate;

    private FrameLayout playInfoFrame;

    private FrameLayout picFrame;

    private ImageView ivPic;

    private LinearLayout favoriteFrame;

    private FrameLayout favoriteButtonFrame;

    private ImageView favoriteButton;

    private LinearLayout loadingLayout;

    private View mRateMaskView;

    /**
     * Set per item by updateExtraPlayRate. When true and extraPlayRateList is non-empty, the right
     * slot shows rate text and a click opens the rate list instead of stepping the rate.
     */
    private boolean extraPlayRateEnabled = false;

    /**
     * Set per item in updateControlState while the right button is a play-mode toggle. Only when
     * true does updateExtraPlayModeIcon read the app's mode bitmap ids; otherwise extra modes
     * leave the icon unchanged.
     */
    private boolean extraPlayModeEnabled = false;

    /**
     * Rate entries from the UI data, read by updateExtraPlayRate and handed to the rate mask list;
     * it stays null until an item puts the right button in rate mode.
     */
    private List extraPlayRateList;

    /**
     * Set once by initDisplayDeviceType from the aspect ratio; applyPicLayouts and
     * refreshFocusNextOrder branch on it.
     */
    private ExternalMediaConstant.MediaPlayPageLayoutState pageLayoutState =
            ExternalMediaConstant.MediaPlayPageLayoutState.PORT;

    /**
     * Position shown on the seek bar and the time label. Play-state and progress reports write it
     * only while allowUpdateProgress is true, and onProgressChanged writes it on every progress
     * change of the bar.
     */
    private long playProgress = 0;

    /**
     * Duration of the current item, also used as the seek bar maximum so positions and duration
     * share one unit.
     */
    private long duration = 0;

    /**
     * Whether the current queue is non-empty, kept so hideRateMask can rebuild the focus chain
     * without a queue list at hand.
     */
    private boolean enableList = false;

    /**
     * False from the start of a seek-bar drag until 100 ms after it ends, so client reports leave
     * playProgress at the dragged value during the drag and just after the seek request.
     */
    private boolean allowUpdateProgress = true;

    /**
     * One instance is built in the constructor, so removeCallbacks can cancel a pending re-enable
     * before a new one is posted.
     */
    private Runnable enableProgressRunnable;

    /**
     * Item last painted by updateMediaInfo; onFavoriteClick sends its media id.
     */
    private MediaItemData lastMediaItemData;

    /**
     * Spin for the loading ring shown while buffering; built by initRotateAnimation.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Created in applyLayoutParams, so updateExtraPlayModeIcon depends on onMediaClientReady
     * having run first.
     */
    private MapImageGetter mAlloGlideManager;

    private RelativeLayout rootRl;

    private ImageView ivBackground;

    private LinearLayout mediaInfoAndControlLayout;

    private LinearLayout albumInfoLayout;

    private RelativeLayout appInfoLayout;

    private LinearLayout backButtonLayout;

    private ImageButton backButtonImageBtn;

    private CircleImageView appIcon;

    private TextView appName;

    private LinearLayout appTitleContentLayout;

    private RelativeLayout infoLayout;

    private TextView title;

    private TextView artist;

    private TextView alias;

    /**
     * Chosen per item in updateControlState. True makes the right control button a play-mode
     * toggle; false makes it a play-rate control.
     */
    private boolean rightBtnIsPlayMode = true;

    /**
     * Blurred dock strip from the latest artwork. Its presence also turns on the same-pixels check
     * in updatePic.
     */
    private Drawable mCacheMapDrawable;

    /**
     * Artwork bitmap last applied, compared pixel by pixel in updatePic to skip repeat work. It is
     * cleared when a URL or default artwork is used instead.
     */
    private Bitmap rawBitmap;

    /**
     * URL of the artwork last requested through Glide, used to skip a repeat request for the same
     * URL. It is empty when the artwork came from a bitmap or from defaults.
     */
    private String rawPicUrl = "";

    /**
     * The method reference is taken once here; a fresh reference for each post would not match in
     * removeCallbacks.
     */
    public MediaPlayActivity() {
        enableProgressRunnable = this::enableProgressUpdate;
    }

    /**
     * Repaints from the client's current state and marks the play control page as current in the
     * status cache for this package.
     */
    @Override
    public void onMediaReady() {
        DraleRiaLog.info(TAG, "resumeFreshView");
        // applyDockBackground still drops the cached strip unless the dock is in music state and
        // this page is the top car activity.
        if (mCacheMapDrawable != null) {
            applyDockBackground(mCacheMapDrawable);
        }

        // isActive stays false until onMediaClientReady has laid out the views, so a page resumed
        // before the client was ready skips the refresh.
        if (mediaClient != null && isActive) {
            updateMediaInfo(mediaClient.getMediaItemData());
            updatePlayState(mediaClient.getPlayStateData());
            // Only one of mode and rate is painted, matching the role the right button has for the
            // current item.
            if (rightBtnIsPlayMode) {
                updatePlayMode(mediaClient.getPlayStateData());
            } else {
                updatePlayRate(mediaClient.getPlayStateData());
            }
        }

        StatusCacheManager.getInstance().setCurrentPage(packageName, StatusCacheModel.FocusPage.PLAY_CONTROL_PAGE);
    }

    /**
     * Tears down the page: the listener registered under the custom title is removed before the
     * client is released, animations stop, cached artwork state is dropped and the page leaves the
     * activity stack.
     */
    @Override
    protected void onMediaStop() {
        DraleRiaLog.info(TAG, "onDestroy");
        if (mediaClient != null) {
            mediaClient.unregisterClientChangeListener(getCustomTitle());
            mediaClient.activityDestroy();
            // With the client nulled, handleClick and the listener guards that check mediaClient
            // turn later clicks and reports into no-ops.
            mediaClient = null;
        }

        ringProgressView.clearAnimation();
        musicFlowView.stop(true);
        // With isActive false, onPlayStateChange, onMediaDataChange, onPlayQueueChange and
        // onSongProgressChange return early.
        isActive = false;
        rawBitmap = null;
        rawPicUrl = null;
        MediaActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onAppListUpdated() {
        // Skipped unless the page is in the foreground. Otherwise it refreshes the icon and app
        // name, and the title when the item has none.
        if (!isInForeground()) {
            return;
        }

        updateAppInfo();
        if (mediaClient == null) {
            return;
        }
        // An empty item title falls back to the app's label, the same rule updateMediaInfo
        // applies.
        String titleText = mediaClient.getMediaItemData().getTitle();
        title.setText(TextUtils.isEmpty(titleText) ? mediaClient.getMediaAppInfo(packageName).getLabel() : titleText);
    }

    @Override
    protected void onBackAction() {
        // Coming from the list or home page, back only finishes. Otherwise the status cache's
        // previous page decides: CONTENT_PAGE opens home, anything else opens the list. Every
        // branch ends in finish.
        if ("MediaListActivity".equals(source) || "MediaHomeActivity".equals(source)) {
            DraleRiaLog.info(TAG, "back to list page or home");
        } else if (StatusCacheManager.getInstance().getStatusCacheModel(packageName).getPreviousPage()
                == StatusCacheModel.FocusPage.CONTENT_PAGE) {
            backToMediaHome();
        } else {
            backToMediaList();
        }

        finish();
    }

    @Override
    public void onClick(View view) {
        // Null views are logged and ignored; handleClick dispatches by view id.
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick, view is null!");
            return;
        }
        handleClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Center on the focused favorite icon is forwarded to its frame, because setClickListeners
        // puts the click listener on favoriteButtonFrame, not on the icon.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && favoriteButton.isFocused()) {
            DraleRiaLog.info(FOCUS_TAG, "onKeyDown, KEYCODE_DPAD_CENTER favorite isFocused");
            favoriteButtonFrame.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新dock背景
     *
     * @param dockState 当前dock状态
     */
    @Override
    public void onStateChanged(final DockState dockState) {
        // The superclass handles the state change first; the cached dock strip is then reapplied,
        // subject to the checks in applyDockBackground.
        super.onStateChanged(dockState);

        if (mCacheMapDrawable != null) {
            applyDockBackground(mCacheMapDrawable);
        }
    }

    /**
     * 设置文本内容
     *
     * @param textContent 文本内容
     */
    public void setPlayRateText(String textContent) {
        // A missing view or null text is ignored. The content description mirrors the text so
        // accessibility reads the current rate.
        if (tvPlayRate == null || textContent == null) {
            return;
        }
        tvPlayRate.setText(textContent);
        tvPlayRate.setContentDescription(textContent);
    }

    @Override
    protected void onBeforeStart() {
        Intent intent = getIntent();
        // Without an intent there are no packageName or startWhere extras, so the page finishes
        // before any view is looked up.
        if (intent == null) {
            DraleRiaLog.warn(TAG, "null intent");
            finish();
            return;
        }
        // initDisplayDeviceType must run first: it sets the content view and finds all views,
        // which setClickListeners and the visibility calls below use.
        initDisplayDeviceType();
        setClickListeners();

        // The main panels stay hidden until onMediaClientReady shows them once the client's UI
        // data is usable.
        appInfoLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        controlBar.setVisibility(View.INVISIBLE);
        playInfoFrame.setVisibility(View.INVISIBLE);

        MediaUtils.initLoadingParams(
                findViewById(R.id.media_play_load_layout), findViewById(R.id.music_load_tv));

        // packageName selects the media app for every client and status-cache call. startWhere is
        // kept in source for onBackAction, and startPlayListActivity passes it on.
        packageName = IntentWrapperUtils.getStringExtra(intent, "packageName");
        source = IntentWrapperUtils.getStringExtra(intent, "startWhere");
        // Built before initMediaClient, so rotateAnimation exists by the time updatePlayState may
        // start it.
        initRotateAnimation();

        // The random title keys this page's listener registration; onMediaStop unregisters
        // with getCustomTitle, so the title must not change after initMediaClient.
        String title = CommonUtil.generateRandomString(10);
        setCustomTitle(title);
        // The page joins MediaActivityManager's stack here and leaves it in onMediaStop.
        MediaActivityManager.getInstance().pushActivity(this);

        initMediaClient(mediaListener, title);
    }

    private void initDisplayDeviceType() {
        // Picks one of three layouts by aspect ratio: below about 1.33 portrait, below about 2.33
        // landscape, otherwise the wide layout. For example, a ratio of 1.78 falls in the middle
        // band and uses LAND, while 2.67 uses NEW_LAND.
        float widthHeightRadio = ScreenCalculators.getInstance().getDetailCalculator().getAspectRatio();
        DraleRiaLog.info(TAG, "doCreateActivity, widthHeightRadio: " + widthHeightRadio);
        if (widthHeightRadio < 1.3333334F) {
            pageLayoutState = ExternalMediaConstant.MediaPlayPageLayoutState.PORT;
            setContentView(R.layout.music_play_page_port);
        } else if (widthHeightRadio < 2.3333333F) {
            pageLayoutState = ExternalMediaConstant.MediaPlayPageLayoutState.LAND;
            setContentView(R.layout.music_play_page);
        } else {
            pageLayoutState = ExternalMediaConstant.MediaPlayPageLayoutState.NEW_LAND;
            setContentView(R.layout.music_play_page_new_land);
        }

        // Views are looked up only after setContentView. Each layout variant must define every one
        // of these ids, since later code uses the fields without null checks.
        rootRl = findViewById(R.id.music_root_rl);
        ivBackground = findViewById(R.id.music_page_background);
        // Center-crop fills the background view with the blurred artwork whatever the bitmap's
        // aspect.
        ivBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mediaInfoAndControlLayout = findViewById(R.id.music_media_info_layout);
        albumInfoLayout = findViewById(R.id.music_album_info_layout);
        appInfoLayout = findViewById(R.id.media_title_layout);
        backButtonLayout = findViewById(R.id.media_back_action_layout);
        backButtonImageBtn = findViewById(R.id.media_back_action_btn);
        appIcon = findViewById(R.id.media_app_icon);
        appName = findViewById(R.id.tv_app_name);
        appTitleContentLayout = findViewById(R.id.music_text_layout);
        infoLayout = findViewById(R.id.music_artist_layout);
        title = findViewById(R.id.music_title);
        artist = findViewById(R.id.music_artist);
        alias = findViewById(R.id.music_top_area_alias);
        vipTag = findViewById(R.id.music_vip_tag);
        progressBar = findViewById(R.id.process_ll);
        tvCurrentTime = findViewById(R.id.tv_current_time);
        progressView = findViewById(R.id.sb_process);
        tvDuration = findViewById(R.id.tv_duration);
        musicFlow = findViewById(R.id.music_flow_layout);
        musicFlowView = findViewById(R.id.music_flow);
        controlBar = findViewById(R.id.music_control_bar_layout);
        btnPlayListFrame = findViewById(R.id.music_play_list_btn_layout);
        btnPlayList = findViewById(R.id.music_play_list_btn);
        btnPrevFrame = findViewById(R.id.music_previous_btn_layout);
        btnPrev = findViewById(R.id.music_previous_btn);
        btnPlayFrame = findViewById(R.id.music_play_btn_layout);
        ringProgressView = findViewById(R.id.loading_ring);
        btnPlay = findViewById(R.id.music_play_btn);
        btnNextFrame = findViewById(R.id.music_next_btn_layout);
        btnNext = findViewById(R.id.music_next_btn);
        btnPlayModeFrame = findViewById(R.id.music_mode_btn_layout);
        btnPlayMode = findViewById(R.id.music_mode_btn);
        tvPlayRate = findViewById(R.id.change_play_rate_tv);
        playInfoFrame = findViewById(com.huawei.draleria.deviceai.R.id.media_play_pic_layout);
        picFrame = findViewById(com.huawei.draleria.deviceai.R.id.media_play_pic_frame);
        ivPic = findViewById(com.huawei.draleria.deviceai.R.id.media_play_pic);
        favoriteFrame = findViewById(com.huawei.draleria.deviceai.R.id.btn_favorite_layout);
        favoriteButtonFrame = findViewById(com.huawei.draleria.deviceai.R.id.btn_favorite_frame);
        favoriteButton = findViewById(com.huawei.draleria.deviceai.R.id.btn_favorite);
        loadingLayout = findViewById(R.id.music_mask_layout);
    }

    /**
     * Finishes setup once the client has UI data with at least one tab. Otherwise it returns with
     * isActive still false, so a later onMediaUiChange can run it again.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onMediaClientReady() {
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "initMediaView, mediaClient is null");
            return;
        }
        MediaUiData mediaUiData = mediaClient.getMediaUiData();
        // Empty tabs count as not ready, and the loading layout stays in place.
        if (mediaUiData == null || mediaUiData.getTabs().isEmpty()) {
            DraleRiaLog.warn(TAG, "initViews, ui data is null");
            return;
        }

        // applyLayoutParams also creates mAlloGlideManager and the rate mask layer, which later
        // updates use.
        applyLayoutParams();
        // isActive must be true before updateMediaInfo, because refreshFocusNextOrder, reached
        // through updateControlState, returns early while it is false.
        isActive = true;
        loadingLayout.setVisibility(View.GONE);
        appInfoLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        controlBar.setVisibility(View.VISIBLE);
        playInfoFrame.setVisibility(View.VISIBLE);
        mediaInfoAndControlLayout.setVisibility(View.VISIBLE);

        updateMediaInfo(mediaClient.getMediaItemData());
        updatePlayState(mediaClient.getPlayStateData());

        if (rightBtnIsPlayMode) {
            updatePlayMode(mediaClient.getPlayStateData());
        } else {
            updatePlayRate(mediaClient.getPlayStateData());
        }

        updateUiData(mediaClient.getMediaUiData());
        updateAppInfo();
        // Any pending closeRunnable is removed before posting, so only one copy waits its 1000 ms.
        controlBar.removeCallbacks(closeRunnable);
        controlBar.postDelayed(closeRunnable, 1000L);

        boolean isScrollProgressSupported = mediaClient.getMediaUiData().isScrollProgressSupported();
        // A round thumb appears only when the app supports seeking by scroll; a null thumb leaves
        // a plain bar.
        progressView.setThumb(isScrollProgressSupported ? createProgressThumb() : null);

        // without scroll support the seek bar swallows touches
        if (!isScrollProgressSupported) {
            progressView.setOnTouchListener((View v, MotionEvent event) -> true);
        }

        // D-pad focus never lands on the seek bar, so key navigation stays on the buttons.
        progressView.setFocusable(false);
        progressView.setThumbOffset(0);
        progressView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(
                    SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress change, including those set by updatePlayState and
                // onSongProgressChange, so the time label follows the bar.
                playProgress = progress;
                tvCurrentTime.setText(MediaUtils.formatTime(playProgress));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == null) {
                    return;
                }
                int progress = seekBar.getProgress();
                if (mediaClient == null) {
                    return;
                }
                // Seeks to the dropped position, then lets reports drive progress again 100 ms
                // later; any pending re-enable is removed first, so only one stays queued.
                mediaClient.seekTo(progress);
                TaskExecutor.getInstance()
                        .getMainHandler()
                        .removeCallbacks(enableProgressRunnable);
                TaskExecutor.getInstance()
                        .getMainHandler()
                        .postDelayed(
                                enableProgressRunnable, 100L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // From here until enableProgressUpdate runs, client reports no longer overwrite
                // playProgress.
                allowUpdateProgress = false;
            }
        });
    }

    /**
     * Applies computed sizes to each region, then creates the bitmap getter and adds the rate mask
     * above the window content.
     */
    private void applyLayoutParams() {
        DraleRiaLog.info(TAG, "setLayoutParams");

        applyContentLayouts();
        applyAppIconLayout();
        int thirdTitleStyle = mediaClient.getMediaUiData().getThirdTitleStyle();
        // A thirdTitleStyle of 1 keeps the layout's own title gravity and lets the alias wrap. Any
        // other value centers the title block and limits the alias to one line.
        boolean applyPortLayouts = thirdTitleStyle == 1;
        applyTitleLayouts(applyPortLayouts);
        applyTextLayouts(applyPortLayouts);
        applyProgressLayoutParams();
        applyPicLayouts();
        applyFavoriteLayouts();
        mAlloGlideManager = new MapImageGetter(CarApplication.getAppContext(), packageName);
        // Inflated without a parent and added to android.R.id.content by addLayer, so it sits
        // above the page layout; it becomes visible only in showExtraPlayRateList.
        mRateMaskView = LayoutInflater.from(this).inflate(R.layout.rate_mask_layout, null);
        addLayer(this, mRateMaskView);
    }

    private void applyContentLayouts() {
        // The info and control block is hidden while sizes change; onMediaClientReady shows it
        // again.
        mediaInfoAndControlLayout.setVisibility(View.GONE);
        // Each view is changed only when its parent gives the expected LayoutParams type, so a
        // variant with a different parent leaves that view as inflated.
        if (albumInfoLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) albumInfoLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.setMargins(
                    ScreenCalculators.getInstance().getDetailCalculator().getSideMargin(),
                    0,
                    ScreenCalculators.getInstance().getDetailCalculator().getSideMargin(),
                    0);
            albumInfoLayout.setLayoutParams(params);
        }

        if (appInfoLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) appInfoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ScreenCalculators.getInstance().getDetailCalculator().getLabelHeight();
            params.setMargins(
                    0, 0, ScreenCalculators.getInstance().getDetailCalculator().getSideMargin(), 0);
            appInfoLayout.setLayoutParams(params);
        }

        if (backButtonLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) backButtonLayout.getLayoutParams();
            params.height = ScreenCalculators.getInstance().getDetailCalculator().getLabelHeight();
            params.width = ScreenCalculators.getInstance().getDetailCalculator().getLabelHeight();
            params.setMargins(ScreenCalculators.getInstance().getDetailCalculator().getLabelStart(),
                    0, 0, 0);
            backButtonLayout.setLayoutParams(params);
            // bringToFront raises the back button above overlapping siblings in its
            // RelativeLayout.
            backButtonLayout.bringToFront();
        }

        if (backButtonImageBtn.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) backButtonImageBtn.getLayoutParams();
            params.height = ScreenCalculators.getInstance().getDetailCalculator().getLabelOffset();
            params.width = ScreenCalculators.getInstance().getDetailCalculator().getLabelOffset();
            backButtonImageBtn.setLayoutParams(params);
            // An outline radius of half the label height makes the focus ring a circle; for
            // example, a 64 px label gives radius 32.
            applyFocusOutline(
                    backButtonImageBtn,
                    backButtonLayout,
                    ScreenCalculators.getInstance().getDetailCalculator().getLabelHeight() / 2);
        }
    }

    private void applyAppIconLayout() {
        // The icon is an icon-size square. The app name gets a left margin of twice the artwork
        // margin and a right margin of one, and its width is capped at the home text width.
        ViewGroup.LayoutParams params = appIcon.getLayoutParams();
        params.width = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        params.height = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        appIcon.setLayoutParams(params);

        if (appName.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams appNameParams =
                    (LinearLayout.LayoutParams) appName.getLayoutParams();
            appNameParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            appNameParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appNameParams.setMargins(
                    ScreenCalculators.getInstance().getDetailCalculator().getArtworkMargin() * 2,
                    0,
                    ScreenCalculators.getInstance().getDetailCalculator().getArtworkMargin(),
                    0);
            appName.setLayoutParams(appNameParams);
            appName.setMaxWidth(ScreenCalculators.getInstance().getHomeCalculator().getTextWidth());
            appName.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
        }
    }

    private void applyTitleLayouts(boolean applyPortLayouts) {
        if (appTitleContentLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams contentParams =
                    (LinearLayout.LayoutParams) appTitleContentLayout.getLayoutParams();
            contentParams.width = ScreenCalculators.getInstance().getDetailCalculator().getContentWidth();
            contentParams.height = ScreenCalculators.getInstance().getDetailCalculator().getContentHeight();
            appTitleContentLayout.setLayoutParams(contentParams);
            // The whole text block is centered only when the port arrangement is off.
            if (!applyPortLayouts) {
                appTitleContentLayout.setGravity(Gravity.CENTER);
            }
        }

        if (infoLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams infoParams =
                    (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
            infoParams.width = ScreenCalculators.getInstance().getDetailCalculator().getContentWidth();
            infoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            infoLayout.setLayoutParams(infoParams);
        }
        if (title.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams titleParams =
                    (RelativeLayout.LayoutParams) title.getLayoutParams();
            titleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            title.setLayoutParams(titleParams);
            // Max width leaves room for the VIP tag: content width minus 14 artist spacings, for
            // example 600 - 14 x 4 = 544 px. updateVipTag restores the full width when the tag
            // hides.
            title.setMaxWidth(
                    ScreenCalculators.getInstance().getDetailCalculator().getContentWidth()
                            - 14 * ScreenCalculators.getInstance().getDetailCalculator().getArtistSpacing());
            title.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
        }
        if (vipTag.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams vipTagParams =
                    (RelativeLayout.LayoutParams) vipTag.getLayoutParams();
            vipTagParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            vipTagParams.height = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
            vipTagParams.setMargins(
                    ScreenCalculators.getInstance().getDetailCalculator().getArtistSpacing(), 0, 0, 0);
            vipTag.setLayoutParams(vipTagParams);
            vipTag.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
            vipTag.setPadding(
                    ScreenCalculators.getInstance().getDetailCalculator().getArtistSpacing(),
                    0,
                    ScreenCalculators.getInstance().getDetailCalculator().getArtistSpacing(),
                    0);
        }
        // The VIP tag's stroke and corner radius are styled after its size and padding are set.
        applyBackgroundStroke();
    }

    private void applyTextLayouts(boolean applyPortLayouts) {
        if (artist.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams artistParams =
                    (LinearLayout.LayoutParams) artist.getLayoutParams();
            artistParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            artistParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            artistParams.setMargins(
                    0, ScreenCalculators.getInstance().getDetailCalculator().getSubtitleSpacing(), 0, 0);
            artist.setLayoutParams(artistParams);
            artist.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
        }

        if (alias.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams aliasParams =
                    (LinearLayout.LayoutParams) alias.getLayoutParams();
            aliasParams.setMargins(0, ScreenCalculators.getInstance().getDetailCalculator().getSubtitleSpacing(),
                    0, 0);
            aliasParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            aliasParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            alias.setLayoutParams(aliasParams);
            alias.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
            // Without the port arrangement, the alias is one line at the top center. With it, the
            // alias may take getLayoutMode() lines and is centered.
            if (!applyPortLayouts) {
                alias.setMaxLines(1);
                alias.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else {
                alias.setMaxLines(
                        ScreenCalculators.getInstance().getDetailCalculator().getLayoutMode());
                alias.setGravity(Gravity.CENTER);
            }
        }
    }

    private void applyProgressLayoutParams() {
        if (progressBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            params.width = ScreenCalculators.getInstance().getDetailCalculator().getProgressBarWidth();
            params.height = ScreenCalculators.getInstance().getDetailCalculator().getProgressBarHeight();
            params.setMargins(
                    0, ScreenCalculators.getInstance().getDetailCalculator().getCardPadding(), 0, 0);
            progressBar.setLayoutParams(params);

            if (musicFlow.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                // musicFlow receives the same LayoutParams object as progressBar, so both take the
                // same size and margins and can swap by visibility in updateControlState. A later
                // change to one object's values applies to both views.
                musicFlow.setLayoutParams(params);
            }
        }

        tvCurrentTime.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());
        applySeekBarLayoutParams(progressView);
        tvDuration.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ScreenCalculators.getInstance().getDetailCalculator().getTimeTextSize());

        if (musicFlowView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams musicFlowViewParams =
                    (LinearLayout.LayoutParams) musicFlowView.getLayoutParams();
            musicFlowViewParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            musicFlowViewParams.height = ScreenCalculators.getInstance().getDetailCalculator().getProgressBarHeight();
            // The flow view is inset by the control inset on both sides, the same inset
            // applySeekBarLayoutParams gives the seek bar.
            int sideMargin = ScreenCalculators.getInstance().getDetailCalculator().getControlInset();
            musicFlowViewParams.setMargins(sideMargin, 0, sideMargin, 0);
            musicFlowView.setLayoutParams(musicFlowViewParams);
        }
    }

    private void applyPicLayouts() {
        if (playInfoFrame.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) playInfoFrame.getLayoutParams();
            layoutParams.width = ScreenCalculators.getInstance().getDetailCalculator().getAvailableWidth();
            layoutParams.height = ScreenCalculators.getInstance().getDetailCalculator().getAvailableHeight();
            // Only the LAND layout drops the bottom gap under the picture area; PORT and NEW_LAND
            // keep getTopGap() below it.
            if (pageLayoutState != ExternalMediaConstant.MediaPlayPageLayoutState.LAND) {
                layoutParams.setMargins(
                        ScreenCalculators.getInstance().getDetailCalculator().getLeftGap(),
                        0,
                        0,
                        ScreenCalculators.getInstance().getDetailCalculator().getTopGap());
            } else {
                layoutParams.setMargins(
                        ScreenCalculators.getInstance().getDetailCalculator().getLeftGap(),
                        0,
                        0,
                        0);
            }
            playInfoFrame.setLayoutParams(layoutParams);
        }

        // The artwork frame is a square of the calculator's max size.
        int size = ScreenCalculators.getInstance().getDetailCalculator().getMaxSize();
        ViewGroup.LayoutParams picFrameParams = picFrame.getLayoutParams();
        picFrameParams.width = size;
        picFrameParams.height = size;
        picFrame.setLayoutParams(picFrameParams);
    }

    private void applyFavoriteLayouts() {
        // The favorite row spans the width at side-button height, and its frame is a side-button
        // square. The icon is an icon-size square with a focus outline radius of half that size,
        // making a circle.
        int favoriteFrameSize = ScreenCalculators.getInstance().getDetailCalculator().getSideButtonSize();
        ViewGroup.LayoutParams params = favoriteFrame.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = favoriteFrameSize;
        favoriteFrame.setLayoutParams(params);
        ViewGroup.LayoutParams favoriteButtonFrameParams = favoriteButtonFrame.getLayoutParams();
        favoriteButtonFrameParams.width = favoriteFrameSize;
        favoriteButtonFrameParams.height = favoriteFrameSize;
        favoriteButtonFrame.setLayoutParams(favoriteButtonFrameParams);
        int favoriteSize = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        ViewGroup.LayoutParams favoriteButtonParams = favoriteButton.getLayoutParams();
        favoriteButtonParams.width = favoriteSize;
        favoriteButtonParams.height = favoriteSize;
        favoriteButton.setLayoutParams(favoriteButtonParams);
        HwOutlineDrawable focusDrawable = new HwFocusedOutlineDrawable(getBaseContext(), null, favoriteButton,
                favoriteButton, true);
        focusDrawable.setOutlineRadius(favoriteSize / 2.0F);
        favoriteButton.setForeground(focusDrawable);
    }

    private void setClickListeners() {
        // Each control frame gets this page as click listener and springMotion for touch. The
        // favorite frame gets only a click listener, and picFrame gets springMotion later in
        // updateControlState when liking is enabled.
        backButtonLayout.setOnClickListener(this);
        backButtonLayout.setOnTouchListener(springMotion);
        btnPlayListFrame.setOnClickListener(this);
        btnPlayListFrame.setOnTouchListener(springMotion);
        btnPrevFrame.setOnClickListener(this);
        btnPrevFrame.setOnTouchListener(springMotion);
        btnPlayFrame.setOnClickListener(this);
        btnPlayFrame.setOnTouchListener(springMotion);
        btnNextFrame.setOnClickListener(this);
        btnNextFrame.setOnTouchListener(springMotion);
        btnPlayModeFrame.setOnClickListener(this);
        btnPlayModeFrame.setOnTouchListener(springMotion);
        favoriteButtonFrame.setOnClickListener(this);
    }

    private void updateUiData(MediaUiData mediaUiData) {
        // Null UI data is logged and leaves colors, links and clipping as they were.
        if (mediaUiData == null) {
            DraleRiaLog.warn(TAG, "mediaUiData is null");
            return;
        }
        // Linked titles get the app's highlight color and open the album list on click: the artist
        // when subtitle style is 1 and third title style is not 0, the alias when third title
        // style is 0. For example, subtitle style 1 with third style 0 links only the alias.
        // Without links, both lines are gray.
        if (mediaUiData.isTitleLinkable()) {
            if (mediaUiData.getSubTitleStyle() == 1
                    && mediaUiData.getThirdTitleStyle() != 0) {
                artist.setTextColor(mediaUiData.getLogoHighLightColor());
                artist.setOnClickListener(this);
            }
            if (mediaUiData.getThirdTitleStyle() == 0) {
                alias.setTextColor(mediaUiData.getLogoHighLightColor());
                alias.setOnClickListener(this);
            }
        } else {
            artist.setTextColor(getColor(R.color.emui_color_gray_9));
            alias.setTextColor(getColor(R.color.emui_color_gray_9));
        }
        // Tints the played part of the bar with the same highlight color; setProgressColor decides
        // which layer changes.
        setProgressColor(progressView.getProgressDrawable(), mediaUiData.getLogoHighLightColor());
        MediaUtils.clipViewRadius(ivPic, ScreenCalculators.getInstance().getDetailCalculator().getArtworkMargin());
        MediaUtils.clipViewRadius(favoriteFrame,
                ScreenCalculators.getInstance().getDetailCalculator().getArtworkMargin());
    }

    private void updateMediaInfo(MediaItemData mediaItemData) {
        // A null item lays out the controls as if list and function buttons were both enabled,
        // then stops; no text or artwork changes.
        if (mediaItemData == null) {
            DraleRiaLog.warn(TAG, "updateMediaInfo, mediaItemData is null");
            updateLayoutParams(true, true);
            return;
        }

        String titleText = mediaItemData.getTitle();
        if (TextUtils.isEmpty(titleText)) {
            titleText = mediaClient.getMediaAppInfo(packageName).getLabel();
        }
        title.setText(titleText);

        MediaUiData mediaUiData = mediaClient.getMediaUiData();
        if (mediaUiData != null) {
            // The styles decide which field feeds each line. Subtitle style 1 with third style 1
            // puts the album on the artist line and the subtitle on the alias. Third style 1 alone
            // puts the subtitle on both. Otherwise the artist line shows the subtitle and the
            // alias the album.
            if (mediaUiData.getSubTitleStyle() == 1
                    && mediaUiData.getThirdTitleStyle() == 1) {
                artist.setText(mediaItemData.getAlbumTitle());
            } else {
                artist.setText(mediaItemData.getSubtitle());
            }
            if (mediaUiData.getThirdTitleStyle() == 1) {
                alias.setText(mediaItemData.getSubtitle());
            } else {
                alias.setText(mediaItemData.getAlbumTitle());
            }
        } else {
            artist.setText(mediaItemData.getSubtitle());
            alias.setText(mediaItemData.getAlbumTitle());
        }

        // Artwork lookup and blurring run on the background handler; updatePic posts view changes
        // back through View.post.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> refreshPic(mediaItemData));

        duration = mediaItemData.getDuration();
        // The duration becomes the bar maximum, and playProgress is reapplied against it.
        progressView.setMax((int) duration);
        tvDuration.setText(MediaUtils.formatTime(duration));
        progressView.setProgress((int) playProgress);
        updateVipTag(mediaItemData);
        updateControlState(mediaItemData, (mediaClient == null) ? null : mediaClient.getPlayingQueue());
        updateFavoriteState(mediaItemData);
        // Stored after all updates so onFavoriteClick acts on the item now on screen.
        lastMediaItemData = mediaItemData;
    }

    /**
     * Resizes the list, previous, play, next and mode frames for one pair of flags, which all
     * three methods turn into the same layout type.
     */
    private void updateLayoutParams(boolean isListEnable, boolean isFuncEnable) {
        updatePlayListLayout(isListEnable, isFuncEnable);
        updatePrevButtonLayout(isListEnable, isFuncEnable);
        updateNextButtonLayout(isListEnable, isFuncEnable);
    }

    /**
     * Encodes the two flags as a number: 5 with both, 4 with exactly one, 3 with neither. For
     * example, a queue present but no function button gives 5 - 1 = 4.
     */
    private int getButtonLayoutType(boolean isListEnable, boolean isFuncEnable) {
        int type;
        if (!isListEnable) {
            type = 4;
        } else {
            type = 5;
        }

        return !isFuncEnable ? type - 1 : type;
    }

    private void updatePrevButtonLayout(boolean isListEnable, boolean isFuncEnable) {
        int playButtonFrameSize = ScreenCalculators.getInstance().getDetailCalculator().getSideButtonSize();
        int buttonSize = ScreenCalculators.getInstance().getDetailCalculator().getButtonSize();
        int layoutType = getButtonLayoutType(isListEnable, isFuncEnable);
        // Only layout type 5 gives the previous frame the side-button size and spread-inside
        // chaining. The play frame always uses the button size.
        int prevFrameSize = layoutType == 5 ? playButtonFrameSize : buttonSize;

        if (btnPrevFrame.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) btnPrevFrame.getLayoutParams();
            params.width = prevFrameSize;
            params.height = prevFrameSize;
            params.horizontalChainStyle =
                    layoutType == 5
                            ? ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                            : ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            btnPrevFrame.setLayoutParams(params);
            // A focus outline radius of half the frame size draws a circle.
            btnPrevFrame.setFocusDrawableRadius(prevFrameSize / 2.0F);
            setButtonKeyListener(btnPrevFrame, btnPrevFrame, false, false, false);
        }

        ViewGroup.LayoutParams btnPrevParams = btnPrev.getLayoutParams();
        btnPrevParams.width = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnPrevParams.height = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnPrev.setLayoutParams(btnPrevParams);

        if (btnPlayFrame.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams btnPlayFrameParams =
                    (ConstraintLayout.LayoutParams) btnPlayFrame.getLayoutParams();
            btnPlayFrameParams.width = buttonSize;
            btnPlayFrameParams.height = buttonSize;
            btnPlayFrameParams.horizontalChainStyle =
                    layoutType == 5
                            ? ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                            : ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            btnPlayFrame.setLayoutParams(btnPlayFrameParams);
            btnPlayFrame.setFocusDrawableRadius(buttonSize / 2.0F);
            setButtonKeyListener(btnPlayFrame, btnPlayFrame, false, false, false);
        }
        HwImageView ivPlay = findViewById(R.id.btn_play_frame);
        // The play disc is gray with no mask only for type 4. Types 3 and 5 get the secondary
        // color, the mask drawable and a round clip of half the button size.
        if (layoutType == 4) {
            ivPlay.setBackgroundColor(getColor(R.color.emui_color_gray_8));
            ivPlay.setForeground(null);
        } else {
            ivPlay.setBackgroundColor(getColor(R.color.emui_color_secondary));
            ivPlay.setForeground(getDrawable(R.drawable.play_mask));
            MediaUtils.clipViewRadius(ivPlay, buttonSize / 2);
        }

        ViewGroup.LayoutParams btnPlayParams = btnPlay.getLayoutParams();
        btnPlayParams.width = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnPlayParams.height = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnPlay.setLayoutParams(btnPlayParams);
    }

    private void updatePlayListLayout(boolean isListEnable, boolean isFuncEnable) {
        if (controlBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) controlBar.getLayoutParams();
            params.width = ScreenCalculators.getInstance().getDetailCalculator().getInnerWidth();
            params.height = ScreenCalculators.getInstance().getDetailCalculator().getControlHeight();
            params.setMargins(
                    0,
                    ScreenCalculators.getInstance().getDetailCalculator().getControlSpacing(),
                    0,
                    ScreenCalculators.getInstance().getDetailCalculator().getBottomMargin());
            controlBar.setLayoutParams(params);
        }

        int layoutType = getButtonLayoutType(isListEnable, isFuncEnable);
        // The list frame takes the side-button size only in layout type 5 and the button size
        // otherwise.
        int playListFrameSize = layoutType != 5
                ? ScreenCalculators.getInstance().getDetailCalculator().getButtonSize()
                : ScreenCalculators.getInstance().getDetailCalculator().getSideButtonSize();

        if (btnPlayListFrame.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams btnPlayListFrameParams =
                    (ConstraintLayout.LayoutParams) btnPlayListFrame.getLayoutParams();
            btnPlayListFrameParams.width = playListFrameSize;
            btnPlayListFrameParams.height = playListFrameSize;
            btnPlayListFrameParams.horizontalChainStyle =
                    layoutType == 5
                            ? ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                            : ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            btnPlayListFrame.setLayoutParams(btnPlayListFrameParams);
            btnPlayListFrame.setFocusDrawableRadius(playListFrameSize / 2.0F);
            setButtonKeyListener(btnPlayListFrame, btnPlayListFrame, false, false, false);
        }

        ViewGroup.LayoutParams params = btnPlayList.getLayoutParams();
        params.width = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        params.height = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnPlayList.setLayoutParams(params);
        // An empty or missing queue hides the list frame entirely.
        int visibility = isListEnable ? View.VISIBLE : View.GONE;
        btnPlayListFrame.setVisibility(visibility);
    }

    private void updateNextButtonLayout(boolean isListEnable, boolean isFuncEnable) {
        int layoutType = getButtonLayoutType(isListEnable, isFuncEnable);
        // Next and mode frames share the list frame's size rule.
        int nextBtnFrameSize = layoutType != 5
                ? ScreenCalculators.getInstance().getDetailCalculator().getButtonSize()
                : ScreenCalculators.getInstance().getDetailCalculator().getSideButtonSize();

        if (btnNextFrame.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) btnNextFrame.getLayoutParams();
            params.width = nextBtnFrameSize;
            params.height = nextBtnFrameSize;
            params.horizontalChainStyle =
                    layoutType == 5
                            ? ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                            : ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            btnNextFrame.setLayoutParams(params);
            btnNextFrame.setFocusDrawableRadius(nextBtnFrameSize / 2.0F);
            setButtonKeyListener(btnNextFrame, btnNextFrame, false, false, false);
        }
        ViewGroup.LayoutParams btnNextParams = btnNext.getLayoutParams();
        btnNextParams.width = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnNextParams.height = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnNext.setLayoutParams(btnNextParams);

        if (btnPlayModeFrame.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams btnPlayModeFrameParams =
                    (ConstraintLayout.LayoutParams) btnPlayModeFrame.getLayoutParams();
            btnPlayModeFrameParams.width = nextBtnFrameSize;
            btnPlayModeFrameParams.height = nextBtnFrameSize;
            btnPlayModeFrameParams.horizontalChainStyle =
                    layoutType == 5
                            ? ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
                            : ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            btnPlayModeFrame.setLayoutParams(btnPlayModeFrameParams);
            btnPlayModeFrame.setFocusDrawableRadius(nextBtnFrameSize / 2.0F);
            setButtonKeyListener(btnPlayModeFrame, btnPlayModeFrame, false, false, false);
        }

        ViewGroup.LayoutParams btnPlayModeParams = btnPlayMode.getLayoutParams();
        btnPlayModeParams.width = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnPlayModeParams.height = ScreenCalculators.getInstance().getDetailCalculator().getIconSize();
        btnPlayMode.setLayoutParams(btnPlayModeParams);

        // The mode frame is hidden when the item has no function button.
        int visibility = isFuncEnable ? View.VISIBLE : View.GONE;
        btnPlayModeFrame.setVisibility(visibility);
    }

    private void addLayer(Activity activity, View maskLayout) {
        // Adds the view as the last child of the window's content frame, so it draws above the
        // page; null arguments or a missing content frame are logged and ignored.
        if (activity == null || maskLayout == null) {
            DraleRiaLog.warn(TAG, "addLayer, params is null");
            return;
        }
        ViewGroup contentView = activity.getWindow().findViewById(android.R.id.content);
        if (contentView == null) {
            DraleRiaLog.warn(TAG, "addLayer, contentView is null");
            return;
        }
        contentView.addView(maskLayout);
    }

    /**
     * These setters all set ivPic's bitmap. Callers run them through ivPic.post, so the view
     * changes on the UI thread while artwork work runs on the background handler.
     */
    private void setLoadedPic(Bitmap bitmap) {
        ivPic.setImageBitmap(bitmap);
    }

    private void setPicBitmap(Bitmap bitmap) {
        ivPic.setImageBitmap(bitmap);
    }

    private void setPrimaryPicBitmap(Bitmap bitmap) {
        ivPic.setImageBitmap(bitmap);
    }

    private void setSecondaryPicBitmap(Bitmap bitmap) {
        ivPic.setImageBitmap(bitmap);
    }

    private void setDefaultPicBitmap() {
        // Uses the status cache's shared default bitmap.
        ivPic.setImageBitmap(StatusCacheManager.getInstance().getDefaultBitmap());
    }

    private void setBackgroundBitmap(Bitmap bitmap) {
        ivBackground.setImageBitmap(bitmap);
    }

    private void setDefaultBackground() {
        ivBackground.setImageDrawable(getDrawable(R.drawable.default_background));
    }

    private void applyDockBackground(Drawable drawable) {
        // Pushes the drawable to the dock only while the dock is in CAR_MUSIC state and the top
        // car activity is a MediaPlayActivity; otherwise it logs and returns. The update itself
        // runs on the UI thread.
        if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_MUSIC) {
            DraleRiaLog.warn(TAG, "top activity dock is not music");
            return;
        }
        if (!(TopActivityManager.getInstance().getTopCarActivity() instanceof MediaPlayActivity)) {
            DraleRiaLog.warn(TAG, "top activity is not MediaPlayActivity");
            return;
        }
        runOnUiThread(() -> setDockBackground(drawable));
    }

    private static void setDockBackground(Drawable drawable) {
        DockBackgroundController.getInstance().updateBackground(drawable);
    }

    private void updateDockBackground(Bitmap bitmap, boolean isLandscape) {
        // A floating dock gets no strip, so nothing is blurred or cached.
        if (DockSizeManager.getInstance().isFloatDock()) {
            return;
        }
        // The whole bitmap is blurred, style 5 in dark mode and 4 otherwise, then the dock
        // rectangle is cut out. In landscape it is the left column, for example 120 x 720 at the
        // origin on a 1920 x 720 screen with a 120 px dock. In portrait it is the bottom band, for
        // example top 1770 and 1080 x 150 on a 1080 x 1920 screen.
        int left = 0;
        int top = isLandscape ? 0 : CarDisplayUtils.getRawHeight() - DockSizeManager.getInstance().getEffectiveDockSize();
        int width = isLandscape ? DockSizeManager.getInstance().getEffectiveDockSize() : CarDisplayUtils.getRawWidth();
        int height = isLandscape ? CarDisplayUtils.getRawHeight() : DockSizeManager.getInstance().getEffectiveDockSize();
        Bitmap blurBitmap = BlurBuilderFactory.createBlurBuilder()
                .style(ThemeConfigManager.getInstance().isDarkMode() ? 5 : 4)
                .blur(bitmap)
                .orElse(null);
        Bitmap dockMapBitmap = BitmapHelper.crop(blurBitmap, left, top, width, height).orElse(null);

        // Cached so onMediaReady and onStateChanged can reapply the dock background without
        // blurring again.
        mCacheMapDrawable = BitmapHelper.toDrawable(dockMapBitmap, CarApplication.getAppContext()).orElse(null);
        applyDockBackground(mCacheMapDrawable);
    }

    private void initRotateAnimation() {
        // A full turn about the view's center every 1750 ms, repeating without end. The listener
        // shows the ring when a run starts and hides it when it ends.
        rotateAnimation =
                new RotateAnimation(
                        0.0F,
                        359.0F,
                        Animation.RELATIVE_TO_SELF,
                        0.5F,
                        Animation.RELATIVE_TO_SELF,
                        0.5F);
        rotateAnimation.setInterpolator(new FastOutSlowInInterpolator());
        rotateAnimation.setDuration(1750L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (ringProgressView != null) {
                            ringProgressView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (ringProgressView != null) {
                            ringProgressView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // do nothing
                    }
                });
    }

    /**
     * Posted 100 ms after a drag ends, so client reports drive playProgress again.
     */
    private void enableProgressUpdate() {
        allowUpdateProgress = true;
    }

    /**
     * Runs on the background handler, posted from updateMediaInfo.
     */
    private void refreshPic(MediaItemData mediaItemData) {
        updatePic(mediaItemData);
    }

    private void updateFavoriteState(MediaItemData mediaItemData) {
        // Skipped while the favorite row is hidden; updateMediaInfo runs updateControlState, which
        // sets that visibility, just before this call.
        if (favoriteFrame.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean fav = mediaItemData.isFavorite();
        DraleRiaLog.info(TAG, "update favorite: " + fav);
        // The icon's tag holds the state last drawn. An untagged icon counts as unfavorited, so a
        // first unfavorited item keeps the layout's own image.
        Object status = favoriteButton.getTag();
        boolean needUpdate = false;
        if (!(status instanceof Boolean)) {
            status = false;
            favoriteButton.setTag(status);
        }
        if (fav) {
            if (!(Boolean) status) {
                favoriteButton.setImageDrawable(getDrawable(R.drawable.ic_favorite));
                favoriteButton.setTag(true);
                favoriteButtonFrame.setContentDescription(getApplicationContext()
                        .getString(R.string.accessibility_common_favorite_selected));
                needUpdate = true;
            }
        } else {
            if ((Boolean) status) {
                favoriteButton.setImageDrawable(getDrawable(R.drawable.ic_unfavorite));
                favoriteButton.setTag(false);
                favoriteButtonFrame.setContentDescription(getApplicationContext()
                        .getString(R.string.accessibility_common_favorite_unselect));
                needUpdate = true;
            }
        }

        // Icon, tag and description change only when the state flips. Only a flip reports the end
        // of the favorite operation, with the same code 4 that handleClick uses to start it.
        if (needUpdate) {
            MediaReportHelper.mediaOperationEnd(packageName, 4, 0);
        }
    }

    private void onPlayModeClick() {
        // As a mode toggle, the client cycles the play mode and the operation start is reported.
        // As a rate control, an enabled, non-empty extra list opens the picker; otherwise the
        // client steps the rate.
        if (rightBtnIsPlayMode) {
            mediaClient.changePlayMode();
            BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.PLAY_MODE.getValue());
            MediaReportHelper.mediaOperationStart(5);
        } else {
            boolean notNullExtraPlayRateList =
                    !(extraPlayRateList == null || extraPlayRateList.isEmpty());
            if (extraPlayRateEnabled && notNullExtraPlayRateList) {
                showExtraPlayRateList();
            } else {
                mediaClient.changePlayRate();
            }
            BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.PLAY_RATE.getValue());
        }
    }

    private void updatePlayState(PlayStateData playStateData) {
        if (playStateData == null) {
            DraleRiaLog.warn(TAG, "updateMediaPlayState, playStateData is null!");
            return;
        }

        // playProgress comes from getPlayActions unless a drag holds it; the bar and label are
        // redrawn either way.
        if (allowUpdateProgress) {
            playProgress = playStateData.getPlayActions();
        }

        progressView.setProgress((int) playProgress);
        tvCurrentTime.setText(MediaUtils.formatTime(playProgress));
        int playState = playStateData.getState();

        // Buffering spins the ring and shows the pause icon. Playing, fast-forward and rewind stop
        // the ring, show pause and start the flow view if it is on screen. Every other state shows
        // play and stops the flow.
        switch (playState) {
            case PlaybackState.STATE_BUFFERING:
                ringProgressView.startAnimation(rotateAnimation);
                btnPlay.setBackgroundResource(R.drawable.media_pause);
                break;
            case PlaybackState.STATE_PLAYING:
            case PlaybackState.STATE_FAST_FORWARDING:
            case PlaybackState.STATE_REWINDING:
                ringProgressView.clearAnimation();
                ringProgressView.setVisibility(View.INVISIBLE);
                btnPlay.setBackgroundResource(R.drawable.media_pause);
                btnPlayFrame.setContentDescription(
                        getApplicationContext()
                                .getString(R.string.media_accessibility_media_play_page_btn_pause));
                if (musicFlowView.isShown()) {
                    musicFlowView.start();
                }
                break;
            default:
                ringProgressView.clearAnimation();
                ringProgressView.setVisibility(View.INVISIBLE);
                btnPlay.setBackgroundResource(R.drawable.media_play);
                btnPlayFrame.setContentDescription(
                        getApplicationContext()
                                .getString(R.string.media_accessibility_media_play_page_btn_play));
                musicFlowView.stop(false);
                break;
        }
    }

    private void updateVipTag(MediaItemData mediaItemData) {
        // Title width and tag visibility change only when the tag's visibility must flip, so
        // repeated items of the same kind do no layout work.
        boolean isVip = mediaItemData.isMediaVip();
        if (isVip) {
            if (vipTag.getVisibility() != View.VISIBLE) {
                title.setMaxWidth(
                        ScreenCalculators.getInstance().getDetailCalculator().getContentWidth()
                                - 14 * ScreenCalculators.getInstance().getDetailCalculator().getArtistSpacing());
                vipTag.setVisibility(View.VISIBLE);
            }
        } else {
            if (vipTag.getVisibility() != View.GONE) {
                title.setMaxWidth(ScreenCalculators.getInstance().getDetailCalculator().getContentWidth());
                vipTag.setVisibility(View.GONE);
            }
        }
    }

    private void onFavoriteClick() {
        // Sends the favorite request only with a painted item and a visible favorite row. The icon
        // changes later, when updateFavoriteState sees new item data.
        if (lastMediaItemData != null && favoriteFrame != null && favoriteFrame.getVisibility() == View.VISIBLE) {
            mediaClient.favoriteMedia(lastMediaItemData.getMediaId2());
            BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.FAVORITE.getValue());
        }
    }

    private void updatePlayMode(PlayStateData playStateData) {
        if (playStateData == null) {
            DraleRiaLog.warn(TAG, "updatePlayMode, playStateData is null!");
            return;
        }
        // The four standard modes have fixed icons; any other mode goes to
        // updateExtraPlayModeIcon.
        switch (ExternalMediaConstant.MediaPlayMode.getPlayMode(playStateData.getPlayMode())) {
            case LOOP_ALL:
                btnPlayMode.setBackground(getDrawable(R.drawable.media_play_mode_all));
                break;
            case LOOP_SINGLE:
                btnPlayMode.setBackground(getDrawable(R.drawable.media_play_mode_single));
                break;
            case SHUFFLE:
                btnPlayMode.setBackground(getDrawable(R.drawable.media_play_mode_shuffle));
                break;
            case ORDER:
                btnPlayMode.setBackground(getDrawable(R.drawable.media_play_mode_order));
                break;
            default:
                updateExtraPlayModeIcon(playStateData);
                break;
        }
    }

    private void updateExtraPlayModeIcon(PlayStateData playStateData) {
        // EXTRA_ONE, EXTRA_TWO and EXTRA_THREE map to entries 0, 1 and 2 of the app's mode bitmap
        // ids. For example, EXTRA_TWO with a one-entry list keeps -1 and leaves the icon
        // unchanged.
        int remoteBitmapId = -1;
        List<Integer> extraRemoteBitmapIds =
                extraPlayModeEnabled ? mediaClient.getMediaUiData().getPlayModeBitmaps() : null;
        switch (ExternalMediaConstant.MediaPlayMode.getPlayMode(playStateData.getPlayMode())) {
            case EXTRA_ONE:
                if (extraRemoteBitmapIds != null && extraRemoteBitmapIds.size() >= 1) {
                    remoteBitmapId = extraRemoteBitmapIds.get(0);
                }
                break;
            case EXTRA_TWO:
                if (extraRemoteBitmapIds != null && extraRemoteBitmapIds.size() >= 2) {
                    remoteBitmapId = extraRemoteBitmapIds.get(1);
                }
                break;
            case EXTRA_THREE:
                if (extraRemoteBitmapIds != null && extraRemoteBitmapIds.size() >= 3) {
                    remoteBitmapId = extraRemoteBitmapIds.get(2);
                }
                break;
            default:
                break;
        }
        if (remoteBitmapId == -1) {
            DraleRiaLog.warn(TAG, "remoteBitmapId error");
            return;
        }
        // The id is resolved through the bitmap getter created in applyLayoutParams. A missing or
        // recycled bitmap is logged and the icon stays as it was.
        Optional<Bitmap> rawBitmap = mAlloGlideManager.getBitmapByResId(remoteBitmapId);
        if (rawBitmap.isPresent() && !rawBitmap.get().isRecycled()) {
            Drawable drawable =
                    BitmapHelper.toDrawable(rawBitmap.get(), CarApplication.getAppContext())
                            .get();
            btnPlayMode.setBackground(drawable);
        } else {
            DraleRiaLog.warn(TAG, "remoteBitmap is null or has been recycled");
        }
    }

    private void updatePlayRate(PlayStateData playStateData) {
        if (playStateData == null) {
            DraleRiaLog.warn(TAG, "updatePlayRate, playStateData is null!");
            return;
        }
        // When the rate text is showing, the app's state label is written into it. Otherwise the
        // rate picks one of three icons, and any other rate leaves the icon.
        if (tvPlayRate.getVisibility() == View.VISIBLE) {
            setPlayRateText(playStateData.getStateLabel());
        } else {
            switch (ExternalMediaConstant.MediaPlayRate.getPlayRate(playStateData.getPlayRate())) {
                case RATE_SLOW:
                    btnPlayMode.setBackgroundResource(R.drawable.media_rate_slow);
                    break;
                case RATE_NORMAL:
                    btnPlayMode.setBackgroundResource(R.drawable.media_rate_normal);
                    break;
                case RATE_FAST:
                    btnPlayMode.setBackgroundResource(R.drawable.media_rate_fast);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateExtraPlayRate(MediaItemData mediaItemData) {
        if (mediaItemData == null) {
            DraleRiaLog.warn(TAG, "isShowExtraPlayRate, mediaItemData is null");
            return;
        }
        // The right slot shows either the rate text or the mode/rate icon button, never both. Text
        // is used when the item enables extra rates and the UI data lists any.
        extraPlayRateEnabled = mediaItemData.isEnableExtraPlayRate();
        extraPlayRateList = mediaClient.getMediaUiData().getPlayRates();
        boolean notNullExtraPlayRateList = extraPlayRateList.size() != 0;
        if (extraPlayRateEnabled && notNullExtraPlayRateList) {
            tvPlayRate.setVisibility(View.VISIBLE);
            btnPlayMode.setVisibility(View.GONE);
        } else {
            tvPlayRate.setVisibility(View.GONE);
            btnPlayMode.setVisibility(View.VISIBLE);
        }
    }

    private void updateControlState(MediaItemData mediaItemData, List<MediaQueueItem> queueList) {
        // Applies one item's flags to the controls: favorite row, progress bar or flow view,
        // right-button role, prev and next enablement, button sizes and focus order. It runs for
        // each painted item and each queue change.
        boolean isFavoriteEnable = mediaItemData.isLikeBtnEnable();
        if (isFavoriteEnable) {
            // Spring touch feedback on the artwork follows the like flag; handleClick treats the
            // artwork frame's id as a favorite click.
            picFrame.setOnTouchListener(springMotion);
            favoriteFrame.setVisibility(View.VISIBLE);
        } else {
            picFrame.setOnTouchListener(null);
            favoriteFrame.setVisibility(View.GONE);
        }

        // Exactly one of progress bar and flow view is visible. Without a progress bar, the flow
        // starts here only in STATE_PLAYING.
        if (mediaItemData.isProgressbarEnable()) {
            progressBar.setVisibility(View.VISIBLE);
            musicFlow.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            musicFlow.setVisibility(View.VISIBLE);
            if (mediaClient != null && mediaClient.getPlayStateData().getState() == PlaybackState.STATE_PLAYING) {
                musicFlowView.start();
            }
        }

        // A null or empty queue hides the list button and keeps the list out of the focus chain.
        boolean isListEnable = queueList != null && queueList.size() != 0;
        boolean isFuncEnable = mediaItemData.isFunctionBtnEnable();
        enableList = isListEnable;

        DraleRiaLog.info(
                TAG,
                "isListEnable: "
                        + isListEnable
                        + " isFuncEnable: "
                        + isFuncEnable
                        + " isLikeEnable: "
                        + mediaItemData.isLikeBtnEnable());

        // Chosen per item; onMediaReady and onPlayStateChange read it to decide between mode
        // and rate updates. When isFuncEnable is false the mode button is hidden and neither mode
        // nor rate is refreshed.
        rightBtnIsPlayMode = mediaItemData.isRightBtnPlayMode();

        // The content description follows the role, so accessibility names the button as play mode
        // or play rate.
        if (mediaClient != null && isFuncEnable) {
            if (rightBtnIsPlayMode) {
                btnPlayModeFrame.setContentDescription(
                        getApplicationContext()
                                .getString(
                                        R.string.media_accessibility_media_play_page_btn_play_mode));
                updatePlayMode(mediaClient.getPlayStateData());
                extraPlayModeEnabled = mediaItemData.isEnableExtraPlayMode();
                DraleRiaLog.info(TAG, "mEnableExtraPlayMode" + extraPlayModeEnabled);
            } else {
                btnPlayModeFrame.setContentDescription(
                        getApplicationContext()
                                .getString(R.string.accessibility_media_play_rate));
                updatePlayRate(mediaClient.getPlayStateData());
                updateExtraPlayRate(mediaItemData);
            }
        }

        // Disabled prev and next frames stay in the layout; only the list and mode frames are ever
        // hidden.
        btnPrevFrame.setEnabled(mediaItemData.isPrevBtnEnable());
        btnNextFrame.setEnabled(mediaItemData.isNextBtnEnable());
        // Sizes follow from the flags first, then focus links are rebuilt for the same flags.
        updateLayoutParams(isListEnable, isFuncEnable);
        refreshFocusNextOrder(isListEnable, mediaItemData.isLikeBtnEnable(), mediaItemData.isPrevBtnEnable());
    }

    private void refreshFocusNextOrder(boolean isListEnable, boolean isFavorEnable, boolean isPrevEnable) {
        // Wires D-pad left and right links across the top and control rows, and does nothing
        // before onMediaClientReady. NEW_LAND never puts the favorite icon in the chain; other
        // layouts do when liking is enabled.
        if (!isActive) {
            DraleRiaLog.warn(FOCUS_TAG, "refreshFocusNextOrder, the view has not init");
            return;
        }

        switch (pageLayoutState) {
            case NEW_LAND:
                applyNextFocusDefault(isPrevEnable, isListEnable);
                break;
            default:
                if (isFavorEnable) {
                    applyNextFocusFavorite(isPrevEnable, isListEnable);
                } else {
                    applyNextFocusDefault(isPrevEnable, isListEnable);
                }
                break;
        }
    }

    private void applyNextFocusDefault(boolean isPrevEnable, boolean isListEnable) {
        // Links the back button to the first control present: list frame, else previous frame,
        // else play frame. For example, no queue with prev enabled gives back, prev, play. Right
        // links beyond the first hop are set only in the prev case.
        if (isListEnable) {
            backButtonImageBtn.setNextFocusRightId(R.id.music_play_list_btn_layout);
            btnPlayListFrame.setNextFocusLeftId(R.id.media_back_action_btn);
            btnPrevFrame.setNextFocusLeftId(R.id.music_play_list_btn_layout);
            btnPlayFrame.setNextFocusLeftId(R.id.music_previous_btn_layout);
        } else if (isPrevEnable) {
            backButtonImageBtn.setNextFocusRightId(R.id.music_previous_btn_layout);
            btnPrevFrame.setNextFocusLeftId(R.id.media_back_action_btn);
            btnPrevFrame.setNextFocusRightId(R.id.music_play_btn_layout);
            btnPlayFrame.setNextFocusLeftId(R.id.music_previous_btn_layout);
        } else {
            backButtonImageBtn.setNextFocusRightId(R.id.music_play_btn_layout);
            btnPlayFrame.setNextFocusLeftId(R.id.media_back_action_btn);
        }
    }

    private void applyNextFocusFavorite(boolean isPrevEnable, boolean isListEnable) {
        // The same chain with the favorite icon after the back button: back, favorite, then list,
        // prev or play.
        backButtonImageBtn.setNextFocusRightId(com.huawei.draleria.deviceai.R.id.btn_favorite);
        favoriteButton.setNextFocusLeftId(R.id.media_back_action_btn);
        if (isListEnable) {
            favoriteButton.setNextFocusRightId(R.id.music_play_list_btn_layout);
            btnPlayListFrame.setNextFocusLeftId(com.huawei.draleria.deviceai.R.id.btn_favorite);
            btnPrevFrame.setNextFocusLeftId(R.id.music_play_list_btn_layout);
            btnPlayFrame.setNextFocusLeftId(R.id.music_previous_btn_layout);
        } else if (isPrevEnable) {
            favoriteButton.setNextFocusRightId(R.id.music_previous_btn_layout);
            btnPrevFrame.setNextFocusLeftId(com.huawei.draleria.deviceai.R.id.btn_favorite);
            btnPrevFrame.setNextFocusRightId(R.id.music_play_btn_layout);
            btnPlayFrame.setNextFocusLeftId(R.id.music_previous_btn_layout);
        } else {
            favoriteButton.setNextFocusRightId(R.id.music_play_btn_layout);
            btnPlayFrame.setNextFocusLeftId(com.huawei.draleria.deviceai.R.id.btn_favorite);
        }

    }

    private void updatePic(MediaItemData mediaItemData) {

        // Sources are tried in order: the item's own bitmap, then its icon URL through Glide, then
        // defaults. View changes are posted, since this runs on the background handler.
        Optional<Bitmap> bitmapOptional = mediaItemData.getIcon();
        if (bitmapOptional.isPresent() && !bitmapOptional.get().isRecycled()) {
            Bitmap rawBitmap = bitmapOptional.get();
            // The pixel comparison runs only once a dock strip exists or the dock floats, so the
            // first artwork still builds the dock strip even when it repeats.
            if (DockSizeManager.getInstance().isFloatDock() || mCacheMapDrawable != null) {
                if (this.rawBitmap != null
                        && BitmapHelper.isSamePixels(this.rawBitmap, rawBitmap)) {
                    return;
                }
            }
            DraleRiaLog.info(TAG, "updatePic content");
            this.rawBitmap = rawBitmap;
            // Clearing the URL lets a later URL item load even if it matches an earlier one.
            rawPicUrl = "";
            if (ivPic != null) {
                ivPic.post(() -> setLoadedPic(rawBitmap));
            }
            updateBlurBackground(rawBitmap);
        } else {
            // With no bitmap and no URL, the UI data's default icon is used, else the cached
            // default bitmap, else the default images.
            if (TextUtils.isEmpty(mediaItemData.getIconUrl())) {
                rawBitmap = null;
                rawPicUrl = "";
                updatePicView(mediaClient.getMediaUiData().getDefaultIcon(),
                        StatusCacheManager.getInstance().getDefaultBitmap());
            } else {
                String picUrl = mediaItemData.getIconUrl();
                // The same non-empty URL as the last request returns at once, without asking Glide
                // again.
                if (!TextUtils.isEmpty(rawPicUrl) && TextUtils.equals(rawPicUrl, picUrl)) {
                    DraleRiaLog.info(TAG, "updatePic internet same, return");
                    return;
                }
                DraleRiaLog.info(TAG, "updatePic internet");
                rawBitmap = null;
                rawPicUrl = picUrl;
                // Glide is bound to this activity. Success paints and blurs the bitmap, failure
                // falls back to defaults, and a cleared load is ignored.
                Glide.with(this)
                        .asBitmap()
                        .load(picUrl)
                        .dontAnimate()
                        .into(
                                new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(
                                            @NonNull Bitmap resource,
                                            @Nullable Transition<? super Bitmap> transition) {
                                        applyGlideBitmap(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                        // do nothing
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        updateFallbackPic();
                                    }
                                });
            }
        }
    }

    private void updateBlurBackground(Bitmap bitmap) {
        // Scales the artwork to cover the raw display, blurs it in style 3 in dark mode and 2
        // otherwise, and cuts away the dock area. For a 1920 x 720 landscape screen with a 120 px
        // dock, the page background is the 1800 x 720 region starting at x 120.
        if (bitmap != null
                && !bitmap.isRecycled()
                && mediaClient != null
                && ivBackground != null) {
            bitmap.setDensity(CarDisplayUtils.getCarDisplayDensityDpi());
            Optional<Bitmap> cropBitmap = BitmapHelper.centerCrop(bitmap,
                    CarDisplayUtils.getRawWidth(), CarDisplayUtils.getRawHeight());
            Bitmap raw = cropBitmap.orElse(null);
            // A failed or recycled crop stops here, leaving the old background and dock strip.
            if (raw == null || raw.isRecycled()) {
                return;
            }
            Bitmap originBitmap = BlurBuilderFactory.createBlurBuilder()
                    .style(ThemeConfigManager.getInstance().isDarkMode() ? 3 : 2)
                    .blur(raw).orElse(null);

            boolean isLeft = CarDisplayUtils.isLandscape();
            int left = isLeft ? DockSizeManager.getInstance().getEffectiveDockSize() : 0;
            int width = isLeft ? CarDisplayUtils.getRawWidth()
                    - DockSizeManager.getInstance().getEffectiveDockSize()
                    : CarDisplayUtils.getRawWidth();
            int top = 0;
            int height =
                    isLeft
                            ? CarDisplayUtils.getRawHeight()
                            : CarDisplayUtils.getRawHeight() - DockSizeManager.getInstance().getEffectiveDockSize();
            Bitmap bluredBitmap = BitmapHelper.crop(originBitmap, left, top, width, height)
                    .orElse(null);
            if (ivBackground != null) {
                ivBackground.post(() -> setBackgroundBitmap(bluredBitmap));
            }
            // The dock strip is cut from the same screen-sized crop, so its rectangle lines up
            // with the background cut above.
            updateDockBackground(raw, isLeft);
        }
    }

    private void updatePicView(Bitmap primaryBitmap, Bitmap secondaryPic) {
        // Tries the primary bitmap, then the secondary, skipping null or recycled ones. With
        // neither, the picture and background get default images and no dock strip is built.
        if (primaryBitmap != null && !primaryBitmap.isRecycled()) {
            ivPic.post(() -> setPrimaryPicBitmap(primaryBitmap));
            updateBlurBackground(primaryBitmap);
        } else if (secondaryPic != null && !secondaryPic.isRecycled()) {
            ivPic.post(() -> setSecondaryPicBitmap(secondaryPic));
            updateBlurBackground(secondaryPic);
        } else {
            if (ivPic != null) {
                ivPic.post(() -> setDefaultPicBitmap());
            }
            if (ivBackground != null) {
                ivBackground.post(() -> setDefaultBackground());
            }
        }
    }

    private void updateFallbackPic() {
        // Glide failure path; it needs the client for the app's default icon.
        if (mediaClient != null && ivPic != null) {
            updatePicView(
                    mediaClient.getMediaUiData().getDefaultIcon(), StatusCacheManager.getInstance().getDefaultBitmap());
        }
    }

    private void applyGlideBitmap(@NonNull Bitmap bitmap) {
        // Glide success path: paints the picture and runs the blur pipeline.
        if (ivPic != null) {
            ivPic.post(() -> setPicBitmap(bitmap));
            updateBlurBackground(bitmap);
        }
    }

    private void updateAppInfo() {
        // Only a present icon replaces the current one; the name needs the client for the app
        // label.
        Optional<Bitmap> logoOptional = getAppIconBitmap();
        if (logoOptional.isPresent()) {
            appIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            appIcon.setImageBitmap(logoOptional.get());
        }
        if (mediaClient != null) {
            appName.setText(mediaClient.getMediaAppInfo(packageName).getLabel());
        }
    }

    private void onSongProgressChange(int position) {
        // Stores position as the cache's tab position and the item duration, or 0 with no item, as
        // its list position, before the view update below.
        StatusCacheManager.getInstance().getStatusCacheModel(packageName).setTabPosition(position);
        StatusCacheManager.getInstance()
                .getStatusCacheModel(packageName)
                .setListPosition(
                        (mediaClient.getMediaItemData() == null)
                                ? 0
                                : (int) mediaClient.getMediaItemData().getDuration());
        if (progressView != null && tvCurrentTime != null) {
            if (allowUpdateProgress) {
                playProgress = position;
            }
            // Even while paused, playProgress follows the reports unless a drag holds it; only the
            // redraw waits, and onMediaReady repaints later.
            if (!paused) {
                progressView.setProgress((int) playProgress);
                tvCurrentTime.setText(MediaUtils.formatTime(playProgress));
            }
        } else {
            DraleRiaLog.warn(TAG, "onSongProgressChange, view is null");
        }
    }

    private void handleClick(View view) {
        // Dispatches by view id, and with no client every click is ignored. Play toggles on
        // STATE_PLAYING only, so a click while buffering or paused sends play.
        DraleRiaLog.info(TAG, "onClick, view:" + view);
        if (mediaClient == null) {
            DraleRiaLog.warn(TAG, "onClick, mMediaClient is null!");
            return;
        }
        switch (view.getId()) {
            case com.huawei.draleria.deviceai.R.id.btn_favorite:
            case com.huawei.draleria.deviceai.R.id.btn_favorite_frame:
            // The icon, its frame and the artwork frame all count as a favorite click, and each
            // starts the favorite operation report.
            case com.huawei.draleria.deviceai.R.id.media_play_pic_frame:
                onFavoriteClick();
                MediaReportHelper.mediaOperationStart(4);
                break;
            case R.id.music_play_list_btn_layout:
                startPlayListActivity();
                BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.PLAYING_LIST.getValue());
                break;
            case R.id.music_play_btn_layout:
                if (mediaClient.getPlayStateData().getState() == PlaybackState.STATE_PLAYING) {
                    mediaClient.pauseMedia();
                    BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.PAUSE.getValue());
                } else {
                    mediaClient.playMedia();
                    BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.PLAY.getValue());
                }
                break;
            case R.id.music_mode_btn_layout:
                onPlayModeClick();
                break;
            case R.id.music_next_btn_layout:
                mediaClient.skipNext();
                BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.SKIP_NEXT.getValue());
                break;
            case R.id.music_previous_btn_layout:
                mediaClient.skipPrev();
                BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.SKIP_PREV.getValue());
                break;
            case R.id.music_artist:
            case R.id.music_top_area_alias:
                startMediaListActivity();
                break;
            case R.id.media_back_action_layout:
                // The back layout's click takes the same path as the system back action.
                onBackAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void pauseIconAnimation() {
        // Stops the loading ring and the flow view as well as the superclass's icon pause.
        super.pauseIconAnimation();
        if (ringProgressView != null) {
            ringProgressView.clearAnimation();
            ringProgressView.setVisibility(View.INVISIBLE);
        }
        if (musicFlowView != null) {
            musicFlowView.stop(false);
        }
    }

    public void startPlayListActivity() {
        // Opens the play list for this package and passes startWhere on unchanged from this page's
        // own start.
        DraleRiaLog.info(TAG, "startPlayListActivity");
        Intent intent = new Intent(this, MediaListActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("styleFirst", "0");
        intent.putExtra("startWhere", source);
        intent.putExtra("listActivityType", "MediaListPlayList");
        ComponentUtils2.startActivitySafely(this, intent);
    }

    private void startMediaListActivity() {
        // Opens the album list for the current item in a new task, with its media id and album
        // title; this page is given as the source.
        Intent intent = new Intent(this, MediaListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", packageName);
        intent.putExtra("mediaId", mediaClient.getMediaItemData().getMediaId2());
        intent.putExtra("styleFirst", "0");
        intent.putExtra("startWhere", "MediaPlayActivity");
        intent.putExtra("listActivityType", "MediaListAlbumList");
        intent.putExtra("albumTitle", mediaClient.getMediaItemData().getAlbumTitle());
        ComponentUtils2.startActivitySafely(this, intent);
    }

    private void backToMediaHome() {
        // REORDER_TO_FRONT brings a running home activity forward instead of stacking a new one;
        // the default animation bundle is applied.
        DraleRiaLog.info(TAG, "back and start to MediaHomeActivity");
        Intent intent = new Intent(this, MediaHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", packageName);
        intent.putExtra("startWhere", "MediaPlayActivity");
        ComponentUtils2.startActivityWithBundleSafely(
                this, intent, AnimUtils.makeDefaultAnimBundle());
    }

    private void backToMediaList() {
        // Rebuilds the list page from the parent recorded in the status cache: its queue item when
        // present, and its media id as styleFirst.
        DraleRiaLog.info(TAG, "back and new to MediaListActivity");
        Intent intent = new Intent(this, MediaListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("packageName", packageName);
        StatusCacheManager.getInstance()
                .getStatusCacheModel(packageName)
                .getParentMes()
                .getQueueItem()
                .ifPresent(
                        parentQueueItem ->
                                intent.putExtra("mediaQueueItem", parentQueueItem));
        intent.putExtra(
                "styleFirst",
                StatusCacheManager.getInstance()
                        .getStatusCacheModel(packageName)
                        .getParentMes()
                        .getMediaId());
        intent.putExtra("startWhere", "MediaPlayActivity");
        ComponentUtils2.startActivityWithBundleSafely(
                this, intent, AnimUtils.makeDefaultAnimBundle());
    }

    /**
     * 展示额外的速率列表
     */
    private void showExtraPlayRateList() {
        // A click while the mask shows closes it, so the rate button toggles the picker.
        if (mRateMaskView != null && mRateMaskView.getVisibility() == View.VISIBLE) {
            hideRateMask();
            return;
        }
        MediaUiData mediaUiData = mediaClient.getMediaUiData();
        if (mediaUiData == null) {
            DraleRiaLog.warn(TAG, "mediaUiData is null ");
            return;
        }
        // The list opens only when the UI data has rates, the rate text is visible and the cached
        // list is non-empty.
        if (mediaUiData.getPlayRates().size() == 0) {
            DraleRiaLog.warn(TAG, "mediaUiData.getExtraPlayRateList().size() == 0 ");
            return;
        }
        if (tvPlayRate == null
                || tvPlayRate.getVisibility() != View.VISIBLE
                || tvPlayRate.getText() == null) {
            DraleRiaLog.warn(TAG, "mTvPlayRate is gone");
            return;
        }
        if (extraPlayRateList.isEmpty()) {
            DraleRiaLog.warn(TAG, "extraPlayRateList is null");
            return;
        }

        if (controlBar == null) {
            DraleRiaLog.warn(TAG, "mMediaPlayControlLayout is null ");
            return;
        }

        // The mask is made visible before the list is built. The current rate text and the control
        // bar are passed to showRateChangeList.
        mRateMaskView.setVisibility(View.VISIBLE);
        RateMaskLayoutView rateMaskLayoutView = mRateMaskView.findViewById(R.id.rate_mask_layout_view);
        rateMaskLayoutView.setRateChangeListener(
                new RateChangeLayoutView.RateChangeListener() {
                    @Override
                    public void onItemSelected(String rateString) {
                        // A pick sends the rate as a bundle, reports the click and closes the mask
                        // 100 ms later.
                        mediaClient.changePlayRate(MediaUtils.createRateBundle(rateString));
                        BdReporter.reportMediaViewClick(packageName, BdMediaConstant$ViewType.PLAY_RATE.getValue());
                        TaskExecutor.getInstance()
                                .getMainHandler()
                                .postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                hideRateMask();
                                            }
                                        },
                                        100L);
                    }
                });
        // Dismissing from the mask itself takes the same close path.
        rateMaskLayoutView.setDismissRateMaskLayoutListener(
                new RateMaskLayoutView.DismissRateMaskLayoutListener() {
                    @Override
                    public void dismiss() {
                        hideRateMask();
                    }
                });
        rateMaskLayoutView.showRateChangeList(
                extraPlayRateList, tvPlayRate.getText().toString(), controlBar);
    }

    private void hideRateMask() {
        // Closes the picker and restores the control bar color. It then rebuilds the focus chain
        // from enableList and the current item and returns focus to the right button's frame.
        if (mRateMaskView != null && mRateMaskView.getVisibility() == View.VISIBLE) {
            mRateMaskView.setVisibility(View.GONE);
        }
        if (controlBar != null) {
            controlBar.setBackgroundColor(getColor(R.color.emui_color_gray_8));
        }
        if (mediaClient != null) {
            MediaItemData mediaItemData = mediaClient.getMediaItemData();
            refreshFocusNextOrder(
                    enableList, mediaItemData.isLikeBtnEnable(), mediaItemData.isPrevBtnEnable());
        }
        btnPlayModeFrame.requestFocus();
    }

    private void applyBackgroundStroke() {
        // mutate gives the tag its own drawable state, so the stroke and radius stay on this view;
        // a non-gradient background is left as it is.
        Drawable bg = vipTag.getBackground().mutate();
        if (bg instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) bg;
            gradientDrawable.setStroke(
                    ScreenCalculators.getInstance()
                            .getDetailCalculator()
                            .getAlbumInset(),
                    getColor(com.huawei.draleria.deviceai.R.color.emui_primary));
            gradientDrawable.setCornerRadius(
                    ScreenCalculators.getInstance()
                            .getDetailCalculator()
                            .getArtistSpacing());
        }
    }

    private void applySeekBarLayoutParams(View seekbar) {
        if (seekbar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) seekbar.getLayoutParams();
            // Zero width with weight 1 lets the bar take the width its LinearLayout parent has
            // left, between control-inset margins.
            params.width = 0;
            params.weight = 1;
            params.height = ScreenCalculators.getInstance().getDetailCalculator().getSeekBarHeight();
            params.setMargins(
                    ScreenCalculators.getInstance().getDetailCalculator().getControlInset(),
                    0,
                    ScreenCalculators.getInstance().getDetailCalculator().getControlInset(),
                    0);
            seekbar.setLayoutParams(params);
        }
    }

    // 设置进度颜色
    private void setProgressColor(Drawable progressDrawable, int color) {
        // Only a progress layer that is a ScaleDrawable wrapping a GradientDrawable is recolored;
        // any other drawable is left untouched, and mutate keeps the change to this seek bar.
        Drawable mutatedDrawable = progressDrawable.mutate();
        if (mutatedDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) mutatedDrawable;
            ScaleDrawable scaleDrawable = null;
            if (layerDrawable.findDrawableByLayerId(android.R.id.progress) instanceof ScaleDrawable) {
                scaleDrawable =
                        (ScaleDrawable)
                                layerDrawable.findDrawableByLayerId(android.R.id.progress);
            }
            if (scaleDrawable != null && scaleDrawable.getDrawable() instanceof GradientDrawable) {
                GradientDrawable gradientDrawable =
                        (GradientDrawable) scaleDrawable.getDrawable();
                gradientDrawable.setColor(color);
            }
        }
    }

    private Drawable createProgressThumb() {
        // A white circle as tall as the seek bar, used as the thumb when scroll seeking is
        // supported.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getBaseContext().getColor(R.color.emui_common_white));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        int size = ScreenCalculators.getInstance().getDetailCalculator().getSeekBarHeight();
        gradientDrawable.setSize(size, size);
        return gradientDrawable;
    }

    /**
     * Client callbacks for this page. Those that touch the views return early until isActive is
     * set, and onPlayStateChange also drops updates while paused.
     */
    private IClientChangeListener mediaListener =
            new IClientChangeListener() {

                @Override
                public void onLoadQueue(
                        String parent, List<MediaQueueItem> playingList, int position, Bundle bundle) {
                    if (TextUtils.isEmpty(parent)) {
                        DraleRiaLog.warn(TAG, "onLoadQueue, parent is null");
                        return;
                    }
                    // Queue loads and updates only record the parent in the status cache; the
                    // controls change through onPlayQueueChange.
                    StatusCacheManager.getInstance().addPackage(parent);
                }

                @Override
                public void onUpdateQueue(String parent) {
                    if (TextUtils.isEmpty(parent)) {
                        DraleRiaLog.warn(TAG, "onUpdateQueue, parent is null");
                        return;
                    }
                    StatusCacheManager.getInstance().addPackage(parent);
                }

                @Override
                public void onMediaUiChange(MediaUiData mediaUiData) {
                    if (mediaUiData == null || mediaUiData.getTabs().isEmpty()) {
                        DraleRiaLog.warn(TAG, "onMediaUiChange, ui data is null");
                        return;
                    }
                    // Once the page is active, later UI data is ignored. Before that, the first
                    // usable UI data completes setup.
                    if (isActive) {
                        DraleRiaLog.info(TAG, "onMediaUiChange, the activity ui has init");
                        return;
                    }
                    onMediaClientReady();
                }

                @Override
                public void onPlayStateChange(
                        PlayStateData playStateData,
                        ExternalMediaConstant.MediaPlayStateChangeType changeType) {
                    if (playStateData == null || !isActive) {
                        DraleRiaLog.warn(TAG, "onPlayStateChange, playStateData is null!");
                        return;
                    }

                    DraleRiaLog.info(
                            TAG,
                            "onPlayState: "
                                    + playStateData.getState()
                                    + " playMode: "
                                    + playStateData.getPlayMode()
                                    + " changeType: "
                                    + changeType
                                    + " background: "
                                    + paused);

                    // Updates dropped while paused are made up by onMediaReady, which rereads
                    // the full play state.
                    if (paused) {
                        return;
                    }
                    // Each change type touches only its part. Playback updates state and progress,
                    // mode and rate changes apply only when the right button has that role, and
                    // CHANGE_ALL refreshes state and the active role.
                    switch (changeType) {
                        case CHANGE_PLAY_BACK:
                            updatePlayState(playStateData);
                            break;
                        case CHANGE_PLAY_MODE:
                            if (rightBtnIsPlayMode) {
                                updatePlayMode(playStateData);
                            }
                            break;
                        case CHANGE_PLAY_RATE:
                            if (!rightBtnIsPlayMode) {
                                updatePlayRate(playStateData);
                            }
                            break;
                        case CHANGE_ALL:
                            updatePlayState(playStateData);
                            if (rightBtnIsPlayMode) {
                                updatePlayMode(playStateData);
                            } else {
                                updatePlayRate(playStateData);
                            }
                            break;
                        default:
                            break;
                    }
                }


                @Override
                public void onPlayQueueChange(List<MediaQueueItem> playingList) {
                    if (mediaClient == null || !isActive) {
                        DraleRiaLog.warn(TAG, "onPlayQueueChange, mediaClient is null!");
                        return;
                    }
                    // Rebuilds the controls for the client's current item with the new queue,
                    // which can show or hide the list button.
                    updateControlState(mediaClient.getMediaItemData(), playingList);
                }

                @Override
                public void onMediaDataChange(MediaItemData mediaItemData) {
                    if (mediaItemData == null || !isActive) {
                        DraleRiaLog.warn(TAG, "onMediaDataChange, mediaItemData is null!");
                        return;
                    }

                    // Skipped while paused; otherwise the repaint is handed to the UI thread
                    // through runOnUiThread.
                    if (!paused) {
                        runOnUiThread(() -> updateMediaInfo(mediaItemData));
                    }
                }

                @Override
                public void onSongProgressChange(int position) {
                    if (mediaClient == null || !isActive) {
                        DraleRiaLog.warn(TAG, "mediaClient is null");
                        return;
                    }
                    // The qualified call reaches the activity's method of the same name rather
                    // than this listener method.
                    MediaPlayActivity.this.onSongProgressChange(position);
                }

                @Override
                public void onMediaSongChange(MediaItemData songData) {
                    // do nothing
                }

                @Override
                public void onCheckPayment(boolean isPay, String packageName) {
                    // do nothing
                }

                @Override
                public void onFavoriteChange(String mediaId, boolean isFavorite) {
                    // do nothing
                }

                @Override
                public void onMediaDestroy() {
                    DraleRiaLog.info(TAG, "onMediaDestroy");
                    // Releases the client when the media side reports it is gone.
                    releaseMediaClient();
                }
            };
}
