/*
 * Shows the focused media session's title, artist or lyric, and cover art on an always-on-display
 * card that takes no touches. initCardConfig reads sizes and the lyric switch, styles the card,
 * and registers this view as the callback of the focus media client. Metadata arrives through
 * onUpdateMediaData, which updates the text under the mediaInfo lock and hands cover work to a
 * background handler. The cover logic tracks three fields: the embedded bitmap, the URL in use and
 * the last downloaded bitmap. Each change posts coverUpdateTask, which chooses among them on the
 * UI thread. destroyView hides the card and detaches the callback on the main thread.
 */
package com.huawei.draleria.systemui.aod.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.R;
import com.huawei.draleria.base.util.StringSpeedUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.externalapps.media.client.IMediaClient;
import com.huawei.draleria.externalapps.media.client.MediaPublicClient;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import cardstate.CardStateManager;

import executor.BackgroundExecutor;

import java.util.Optional;

import mediainfo.MediaInfo;

import imageutil.ImageUtils;

/**
 * AoD音乐卡片
 */
public class AodMusicCardView extends CardView implements MediaPublicClient.Callback {
    private static final String TAG = "AodMusicCardView ";
    private HwTextView artistView;
    private TextView titleView;
    private HwImageView coverImage;

    private int cardWidth;
    private int cardHeight;
    /**
     * Embedded cover taken from metadata; while non-null and not recycled it wins over any
     * downloaded cover.
     */
    private Bitmap currentCover = null;
    /**
     * URL of the network cover being loaded or shown; empty means no network cover is in use. Also
     * used to discard stale Glide results.
     */
    private String currentCoverUrl = "";
    /**
     * Last bitmap Glide delivered; coverUpdateTask shows it only while currentCoverUrl is
     * non-empty.
     */
    private Bitmap downloadedCover = null;
    private HwImageView blurImage;
    private boolean lyricSwitchEnabled;

    private final MediaInfo mediaInfo = new MediaInfo();

    /**
     * The client whose callback points at this view, kept so releaseView clears that same client
     * even if media focus has moved on.
     */
    private IMediaClient registeredMediaClient;

    /**
     * Display priority: the embedded cover, then the downloaded cover when a URL is set, then the
     * shared default bitmap. Recycled bitmaps are skipped so setImageBitmap is not handed one.
     */
    private final Runnable coverUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (coverImage == null) {
                return;
            }

            if (currentCover != null && !currentCover.isRecycled()) {
                coverImage.setImageBitmap(currentCover);
            } else if (!TextUtils.isEmpty(currentCoverUrl) && downloadedCover != null && !downloadedCover.isRecycled()) {
                coverImage.setImageBitmap(downloadedCover);
            } else {
                coverImage.setImageBitmap(StatusCacheManager.getInstance().getDefaultBitmap());
            }
        }
    };


    /**
     * Returning false here and in dispatchTouchEvent means the card consumes no touch, so events
     * pass to the views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     */
    public AodMusicCardView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public AodMusicCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     * @param defStyleAttr
     *            defStyleAttr
     */
    public AodMusicCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(View.inflate(getContext(), R.layout.fullscreen_clock_aod_music_card, this));
    }

    /**
     * 配置卡片布局参数
     */
    private void configLayoutParams() {
        DraleRiaLog.info(TAG, "configLayoutParams.");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);
        setElevation(0);
        // Background alpha 0 hides the card's own fill; the tinted blur on blurImage below
        // supplies the visible backdrop.
        getBackground().setAlpha(0);
        setRadius(getResources().getDimensionPixelSize(com.huawei.uikit.hwtoast.R.dimen.emui_corner_radius_mediums));
        // RenderEffect exists only from API 31, so older devices keep the transparent card without
        // the blur.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        int colorInt = getContext().getColor(R.color.sys_control_color_button_bg);
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
        RenderEffect blurEffect = RenderEffect.createColorFilterEffect(porterDuffColorFilter);
        float radius = 20f;
        // The color filter is the blur's input effect, so the button tint is applied to blurImage
        // first and the result is then blurred by 20 in both axes. MIRROR reflects the edge pixels
        // for samples taken outside the bounds.
        blurEffect = RenderEffect.createBlurEffect(radius, radius, blurEffect, Shader.TileMode.MIRROR);
        blurImage.setRenderEffect(blurEffect);
    }

    /**
     * 初始化视图
     *
     * @param view
     *            父视图
     */
    private void initViews(View view) {
        DraleRiaLog.info(TAG, "initLayout.");
        titleView = view.findViewById(R.id.title);
        artistView = view.findViewById(R.id.artist);
        coverImage = view.findViewById(R.id.cover);
        blurImage = view.findViewById(R.id.background);
    }

    /**
     * 注册媒体会话回调
     */
    private void registerMediaCallback() {
        IMediaClientControl mediaClientControl = MediaClientControllerMgr.getInstance().getFocusClientControl();
        // Without a focus controller there is no metadata to read, so no callback is set and the
        // visibility is left unchanged.
        if (mediaClientControl == null || mediaClientControl.getMediaController() == null) {
            DraleRiaLog.warn(TAG, "empty focus media controller");
            return;
        }
        DraleRiaLog.info(TAG, "initMediaController");
        IMediaClient mediaClient = mediaClientControl.getMediaClient();
        if (mediaClient != null) {
            DraleRiaLog.info(TAG, "initMediaController, registerCallback");
            mediaClient.getPublicClient().setCallback(this);
            registeredMediaClient = mediaClient;
            // Reads the current metadata immediately so the card is filled without waiting for the
            // next change callback.
            onUpdateMediaData(mediaClientControl.getMediaController().getMetadata());
            setVisibility(VISIBLE);
            // Card state is recomputed after setVisibility so that it sees the card as visible.
            CardStateManager.getInstance().updateCardState();
        }
    }

    /**
     * Order: hide the card, drop any pending cover refresh, recompute card state, then detach from
     * the client the callback was registered with.
     */
    private void releaseView() {
        setVisibility(GONE);
        if (coverImage != null) {
            coverImage.removeCallbacks(coverUpdateTask);
        }
        CardStateManager.getInstance().updateCardState();
        // Reading and then nulling the field means a second release finds null and skips
        // clearCallback.
        IMediaClient mediaClient = registeredMediaClient;
        registeredMediaClient = null;
        if (mediaClient != null) {
            mediaClient.getPublicClient().clearCallback();
        }
    }

    private void updateCoverFromMedia() {
        // Holding the mediaInfo lock stops onUpdateMediaData from changing the info while the
        // background thread picks the cover.
        synchronized (mediaInfo) {
            updateCover(mediaInfo);
        }
    }

    private void refreshCoverImage() {
        if (coverImage != null) {
            // Removing before posting merges bursts: several refreshes before the task runs result
            // in a single run.
            coverImage.removeCallbacks(coverUpdateTask);
            coverImage.post(coverUpdateTask);
        }
    }

    private void updateCover(MediaInfo mediaInfo) {
        Optional<Bitmap> coverOpt = mediaInfo.getCover();
        // With no usable embedded bitmap the URL path is taken; otherwise the bitmap path below is
        // used.
        if (!coverOpt.isPresent() || coverOpt.get().isRecycled()) {
            currentCover = null;
            if (TextUtils.isEmpty(mediaInfo.getCoverUrl())) {
                currentCoverUrl = "";
                refreshCoverImage();
            } else {
                String sourceCoverUrl = mediaInfo.getCoverUrl();
                // The same non-empty URL means the download is already done or in flight, so no
                // new request is made. This return also skips applyRoundedOutline.
                if (!TextUtils.isEmpty(currentCoverUrl) && TextUtils.equals(currentCoverUrl, sourceCoverUrl)) {
                    DraleRiaLog.info(TAG, "updatePic internet same, return");
                    return;
                }
                DraleRiaLog.info(TAG, "updatePic internet");
                // Set before the request so onResourceReady can tell whether a newer URL has
                // replaced this one.
                currentCoverUrl = sourceCoverUrl;
                RequestBuilder<Bitmap> builder = Glide.with(coverImage).asBitmap().load(sourceCoverUrl).dontAnimate();
                builder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // no op
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure the task is reposted; with currentCover null it shows
                        // whatever downloadedCover holds, or else the default bitmap.
                        refreshCoverImage();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Example: URL A is requested, then URL B; when A's bitmap arrives
                        // currentCoverUrl is B, so A's result is dropped.
                        if (!TextUtils.equals(currentCoverUrl, sourceCoverUrl)) {
                            return;
                        }
                        downloadedCover = resource;
                        refreshCoverImage();
                    }
                });
            }
        } else {
            Bitmap sourceCover = coverOpt.get();
            // The isSameBitmap check skips the repost when metadata updates repeat the same song
            // cover.
            if (currentCover != null && ImageUtils.isSameBitmap(currentCover, sourceCover)) {
                DraleRiaLog.info(TAG, "same song cover, do not update");
                return;
            }
            DraleRiaLog.info(TAG, "updatePic content");
            currentCover = sourceCover;
            // Clearing the URL makes the task ignore any downloaded bitmap. It also means the same
            // URL is downloaded again if it returns later, because the same-URL check requires a
            // non-empty currentCoverUrl.
            currentCoverUrl = "";
            refreshCoverImage();
        }
        applyRoundedOutline();
    }

    private void applyRoundedOutline() {
        // The clip is a square of outlineSize on each side with a 3dp corner radius, taken from
        // dimensions rather than from the container's actual bounds.
        final int outlineSize = getResources().getDimensionPixelSize(R.dimen.fullscreen_clock_card_music_cover_width);
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int cornerRadius = getResources().getDimensionPixelSize(R.dimen.default_3dp);

                if (outline == null) {
                    return;
                }
                outline.setRoundRect(0, 0, outlineSize, outlineSize, cornerRadius);
            }
        };
        FrameLayout coverContainer = findViewById(R.id.cover_container);
        coverContainer.setOutlineProvider(viewOutlineProvider);
        coverContainer.setClipToOutline(true);
    }

    private void updateTexts(MediaInfo mediaInfo) {
        String songName = mediaInfo.getTitle();
        String artist = mediaInfo.getArtist();
        String lyric = mediaInfo.getLyric();
        titleView.setText(StringSpeedUtils.isEmpty(songName) ? "" : songName);
        // The lyric replaces the artist line only when the switch is on and the lyric is
        // non-empty; a missing title becomes an empty string.
        artistView.setText(lyricSwitchEnabled && !StringSpeedUtils.isEmpty(lyric) ? lyric : artist);
    }

    @Override
    public void onUpdateMediaData(MediaMetadata mediaMetadata) {
        DraleRiaLog.info(TAG, "onUpdateMediaData");
        // Null metadata leaves the previous text and cover unchanged.
        if (mediaMetadata == null) {
            DraleRiaLog.warn(TAG, "onUpdateMediaData, mediaMetadata is null");
            return;
        }
        synchronized (mediaInfo) {
            mediaInfo.update(mediaMetadata);
            updateTexts(mediaInfo);
        }
        // Cover comparison runs off the UI thread. The posted task takes the mediaInfo lock again,
        // so it reads this update or a later one.
        BackgroundExecutor.getInstance().getHandler().post(this::updateCoverFromMedia);
    }

    @Override
    public void onUpdatePlaybackState(PlaybackState playbackState) {
        // no op
    }

    @Override
    public void onSessionDestroy() {
        // Ending the session tears the card down through the same path as an external destroyView
        // call.
        destroyView();
    }

    @Override
    public void onSongProgressChange() {
        // no op
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * 销毁卡片视图
     */
    public void destroyView() {
        DraleRiaLog.info(TAG, "destroyView");
        // releaseView is posted to the main thread, not run synchronously.
        new Handler(Looper.getMainLooper()).post(this::releaseView);
    }

    /**
     * 初始化卡片配置
     */
    public void initCardConfig() {
        // Read once per initCardConfig call; a later change to the switch only applies at the next
        // call.
        lyricSwitchEnabled = CommonUtil.isSwitchOn("lyric_switch");
        cardWidth = getResources().getDimensionPixelSize(R.dimen.fullscreen_clock_card_music_width);
        cardHeight = getResources().getDimensionPixelSize(R.dimen.card_157dp);
        // cardWidth and cardHeight must be set above before configLayoutParams reads them. Styling
        // also comes before registerMediaCallback makes the card visible.
        configLayoutParams();
        registerMediaCallback();
        DraleRiaLog.info(TAG, "mCardWidth： " + cardWidth + " mCardHeight: " + cardHeight);
    }

}
