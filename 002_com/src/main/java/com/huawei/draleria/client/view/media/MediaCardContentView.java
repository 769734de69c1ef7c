/*
 * Shows the current media session on a card (cover art, title, subtitle, a play-state icon,
 * previous/play/next buttons and a progress bar) and forwards button presses to an
 * IMediaController. The controller arrives through onControllerInit. onAttachedToWindow registers
 * this view as its client listener, and the callbacks onMediaDataChange, onPlayStateChange,
 * onSongProgressChange and onSeekBarStateChanged redraw the matching parts. The progress field and
 * the isSyncProgress flag are shared by the seek bar listener and those callbacks, so a value the
 * user is dragging is not overwritten by incoming progress. enableCard and disableCard swap
 * between the full content and a fade layout, and while that fade layout is visible, clicks on the
 * card and its title are ignored.
 */
package com.huawei.draleria.client.view.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.R;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.client.control.media.IMediaClientChangeListener;
import com.huawei.hicar.client.control.media.IMediaController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.BaseCardContentView;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import mobile.app.MobileAppUtils;

import app.util3.DraleRiaLog;

import app.mediadata.MediaItemData;
import app.mediadata.PlayStateData;

import app.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 多媒体卡片内容视图
 *
 */
public class MediaCardContentView extends FixedAspectRatioCardContentView
        implements IMediaClientChangeListener, View.OnClickListener {
    /**
     * Maximum given to the seek bar after the media session is destroyed, so no range is left from
     * the previous track.
     */
    private static final int DEFAULT_MAX = 0;

    private static final int DEFAULT_PROGRESS = 0;

    private static final String TAG = ":MediaCardConView ";

    private ImageView coverImage;

    private TextView titleText;

    private TextView artistText;

    private FrameLayout prevButton;

    private FrameLayout playButton;

    private FrameLayout nextButton;

    private ImageView playStateIcon;

    private LinearLayout infoLayout;

    private String packageName = "";

    private IMediaController mediaController;

    private SeekBar progressSeekBar;

    private LinearLayout contentLayout;

    private LinearLayout fadeLayout;

    /**
     * Last progress value put on the seek bar, written either from controller reports or from the
     * user's drag.
     */
    private int progress = DEFAULT_PROGRESS;

    /**
     * Mirrors the last value passed to onClickFoldIcon; enableCard reads it to decide how much
     * title height to reserve.
     */
    private boolean isFoldExpanded = true;

    /**
     * False while the user is dragging the seek bar and for a short delay after release; while
     * false, controller reports leave progress untouched.
     */
    private boolean isSyncProgress = true;

    /**
     * Held as one Runnable instance so removeCallbacks can find and cancel a pending re-enable
     * before a new one is posted.
     */
    private Runnable syncProgressTask = this::enableProgressSync;

    private LinearLayout mediaContentLayout;

    /**
     * Single Glide target reused for every cover load; loading into the same target again replaces
     * the earlier request on it.
     */
    private Target coverTarget;

    public MediaCardContentView (Context context) {
        this(context, null);
    }

    public MediaCardContentView (Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaCardContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The callbacks write straight into coverImage, so a load must not start before findViews
        // has bound it.
        coverTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                    @Nullable Transition<? super Bitmap> transition) {
                if (resource == null) {
                    return;
                }
                coverImage.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                coverImage.setImageDrawable(placeholder);
            }

            // A failed cover load shows the shared fallback bitmap from StatusCacheManager instead
            // of leaving the old cover in place.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                coverImage.setImageBitmap(
                        StatusCacheManager.getInstance().getTertiaryBitmap());
            }
        };

    }

    /**
     * Builds the round seek bar thumb. Its colour depends on whether seeking is supported, and its
     * width and height are both set to the same radius dimension.
     */
    private Drawable createThumbDrawable(boolean isSupportScrollProgress) {
        GradientDrawable thumbDrawable = new GradientDrawable();
        int colorResId = isSupportScrollProgress
                ? R.color.media_card_progress_background_color : R.color.card_content_view_background_color;
        thumbDrawable.setColor(getContext().getColor(colorResId));
        thumbDrawable.setShape(GradientDrawable.OVAL);
        int radius = getResources().getDimensionPixelSize(R.dimen.media_card_content_view_radius);
        thumbDrawable.setSize(radius, radius);
        return thumbDrawable;
    }

    /**
     * Removes the top padding and uses the plain card background. setupViews calls this so the
     * card starts in that look.
     */
    @Override
    protected void doShrinkAppIcon() {
        if (mediaContentLayout == null) {
            DraleRiaLog.warn(TAG, "doShrinkAppIcon, mMediaContentLayout is null");
            return;
        }
        mediaContentLayout.setPadding(0, 0, 0, 0);
        mediaContentLayout.setBackgroundColor(getContext().getColor(R.color.card_content_view_background_color));
    }

    /**
     * Reverses doShrinkAppIcon: it restores the title-sized top padding and switches to the media
     * card background colour.
     */
    @Override
    protected void doUnfoldAppIcon() {
        if (mediaContentLayout != null) {
            int titleSpace = getResources().getDimensionPixelSize(R.dimen.card_content_view_padding_text_top);
            mediaContentLayout.setPadding(0, titleSpace, 0, 0);
            mediaContentLayout.setBackgroundColor(getContext().getColor(R.color.media_card_content_view_background_color));
        } else {
            DraleRiaLog.warn(TAG, "doUnfoldAppIcon, mMediaContentLayout is null");
        }
    }

    @Override
    public String getTitlePackageName() {
        return packageName;
    }

    @Override
    public List<SpinnerAdapterData> getTitleListContent() {
        // Until a media controller is set, the title drop-down gets an empty list rather than
        // null.
        if (mediaController == null) {
            DraleRiaLog.debug(TAG, "empty content list");
            return new ArrayList<>(0);
        }
        // The controller's app list is copied into a new ArrayList before it is returned.
        return new ArrayList<>(mediaController.updateMobileMediaAppList());
    }

    @Override
    public void onControllerInit(IBaseController iBaseController) {
        // Any controller that is not a media controller is ignored, so mediaController stays null
        // and the media methods below return early.
        if (!(iBaseController instanceof IMediaController)) {
            DraleRiaLog.warn(TAG, "Not IMediaController");
            return;
        }
        DraleRiaLog.debug(TAG, "onControllerInit");
        mediaController = (IMediaController) iBaseController;
    }

    /**
     * isBackgroundChange is stored as the expanded state, so a later enableCard picks the matching
     * height.
     */
    @Override
    public void onClickFoldIcon(boolean isBackgroundChange) {
        super.onClickFoldIcon(isBackgroundChange);
        isFoldExpanded = isBackgroundChange;
    }

    @Override
    public void onClickTitleIcon(SpinnerAdapterData spinnerAdapterData) {
        if (spinnerAdapterData == null) {
            DraleRiaLog.warn(TAG, "onClickTitleIcon, spinnerAdapterData null");
            return;
        }
        // A visible fade layout means the card is disabled, so launching the chosen app is
        // suppressed.
        if (fadeLayout != null && fadeLayout.getVisibility() == View.VISIBLE) {
            DraleRiaLog.debug(TAG, "onClickTitleIcon, filter the click");
            return;
        }
        MobileAppUtils.startThirdApp(spinnerAdapterData.getKey());
    }

    /**
     * 拦截触摸事件，使进度条不可拖动
     * @param view 控件视图
     * @param event 控制事件对象
     * @return 始终为true
     */
    private static boolean consumeTouchEvent(View view, MotionEvent event) {
        return true;
    }

    @Override
    protected void init() {
        DraleRiaLog.debug(TAG, "init");
        // Asks IBaseController to create the media controller for this view; the result comes back
        // through onControllerInit.
        IBaseController.create(this, CardType.MEDIA);
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType type, String pkgName) {
        // App and card events are passed on to the provider, if one is set, with no handling here.
        BaseCardContentView.ICardContentViewProvider provider = mCardContentViewProvider;
        if (provider != null) {
            provider.onAppsChanged(type, pkgName);
        }
    }

    @Override
    public void onAppsLoaded() {
        BaseCardContentView.ICardContentViewProvider provider = mCardContentViewProvider;
        if (provider != null) {
            provider.onAppsLoaded();
        }
    }

    @Override
    public void onCardChange(String pkgName) {
        BaseCardContentView.ICardContentViewProvider provider = mCardContentViewProvider;
        if (provider != null) {
            provider.onCardChange(pkgName);
        }
    }

    @Override
    public void onClick(View view) {
        DraleRiaLog.debug(TAG, "onClick, view:" + view);
        if (view == null) {
            return;
        }
        if (fadeLayout != null && fadeLayout.getVisibility() == View.VISIBLE) {
            DraleRiaLog.debug(TAG, "onClick, filter the click");
            return;
        }
        // A tap on the card body opens the current media app. The switch below still runs, but the
        // card's own id matches no case.
        if (view == this) {
            setCardClickOperationBdReporter(packageName);
            MobileAppUtils.startThirdApp(packageName);
        }

        // Without a controller, the transport buttons do nothing, though a card tap above has
        // already launched the app.
        if (mediaController == null) {
            return;
        }
        boolean isBdReporter = false;
        switch (view.getId()) {
            case R.id.media_prev_button:
                mediaController.skipPrev();
                isBdReporter = true;
                break;
            case R.id.media_play_button:
                mediaController.play();
                isBdReporter = true;
                break;
            case R.id.media_next_button:
                mediaController.skipNext();
                isBdReporter = true;
                break;
            default:
                break;
        }
        // Only the three transport buttons mark the press for reporting; a card tap is reported
        // above before it launches the app.
        if (isBdReporter) {
            DraleRiaLog.debug(TAG, "onClick, isBdReporter " + isBdReporter);
            setCardClickOperationBdReporter(packageName);
        }
    }

    @Override
    public void updateContentView(String pkgName) {
        // 忽略该车载音乐应用的内容更新
        if ("com.tencent.qqmusiccar".equals(pkgName)) {
            return;
        }
        // The package is recorded before the controller is switched, so a card tap afterwards
        // launches this package.
        packageName = pkgName;

        if (mediaController != null) {
            mediaController.updateMediaClientController(pkgName);
        }
        // Media info, play state and seek bar style are all refreshed from the controller's data
        // for the new package.
        updateMediaInfo();
        updatePlayState();
        updateSeekBarState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.debug(TAG, "onAttachedToWindow");
        // Each attach registers this view as listener, re-initialises the controller and installs
        // the seek bar listener again, replacing the one from setupViews.
        if (mediaController != null) {
            mediaController.registerClientListener(this);
            mediaController.initial();
            setSeekBarListener();
        }
    }

    /**
     * Links the seek bar to seeking. Starting a drag turns sync off, every change updates
     * progress, and releasing seeks the controller and turns sync back on 100 ms later.
     */
    private void setSeekBarListener() {
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == null) {
                    return;
                }
                int progress = seekBar.getProgress();
                if (mediaController == null) {
                    return;
                }
                mediaController.seekTo(progress);
                // Any re-enable still pending from an earlier drag is cancelled, so the 100 ms
                // delay counts from this release.
                TaskExecutor.getInstance().getMainHandler().removeCallbacks(syncProgressTask);
                // 延时后恢复进度同步
                TaskExecutor.getInstance().getMainHandler().postDelayed(syncProgressTask, 100);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for programmatic setProgress calls, so progress follows the bar in
                // every case.
                MediaCardContentView.this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // From the first touch, progress reports from the controller stop moving the thumb
                // under the user's finger.
                isSyncProgress = false;
            }
        });
    }

    private void enableProgressSync() {
        isSyncProgress = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.debug(TAG, "onDetachedFromWindow");
        // Detaching undoes onAttachedToWindow: it unregisters the listener and destroys the
        // controller's session state.
        if (mediaController != null) {
            mediaController.unregisterClientListener();
            mediaController.destroy();
        }
    }

    @Override
    public void onDisableCard() {
        BaseCardContentView.ICardContentViewProvider provider = mCardContentViewProvider;
        if (provider != null) {
            provider.onDisableCard();
        }
    }

    @Override
    public void onEnableCard() {
        BaseCardContentView.ICardContentViewProvider provider = mCardContentViewProvider;
        if (provider != null) {
            provider.onEnableCard();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DraleRiaLog.debug(TAG, "onFinishInflate");
        setupViews();
    }

    /**
     * Order matters: views must be found before listeners, margins or padding touch them.
     */
    private void setupViews() {
        findViews();
        setClickListeners();
        adjustFoldLayoutMargins();
        doShrinkAppIcon();
        setSeekBarListener();
    }

    private void findViews() {
        // Tells StatusCacheManager to recycle its fallback bitmap before the views are bound.
        StatusCacheManager.getInstance().recycleTertiaryBitmap();
        coverImage = findViewById(R.id.media_cover);
        CommonUtil.clipViewRadius(coverImage,
                getResources().getDimensionPixelSize(com.huawei.draleria.deviceai.R.dimen.emui_corner_radius_grid));
        titleText = findViewById(R.id.media_title);
        artistText = findViewById(R.id.media_sub_title);
        prevButton = findViewById(R.id.media_prev_button);
        playButton = findViewById(R.id.media_play_button);
        nextButton = findViewById(R.id.media_next_button);
        playStateIcon = findViewById(R.id.media_play_state);
        contentLayout = findViewById(R.id.media_main_layout);
        fadeLayout = findViewById(R.id.media_fade_layout);
        infoLayout = findViewById(R.id.media_info_text_layout);
        progressSeekBar = findViewById(R.id.media_progress_seek_bar);
        mediaContentLayout = findViewById(R.id.media_content_layout);

        // The content layout is clipped to a corner radius read from the theme, and the cover
        // image is clipped to the grid corner radius.
        int mediaContentRadius = CommonUtil.getThemeDimensionPixelSize(getContext(),
                33620209);
        CommonUtil.clipViewRadius(mediaContentLayout, mediaContentRadius);
    }

    private void adjustFoldLayoutMargins() {
        // The bottom margin is set only when the fade layout sits in a LinearLayout; otherwise its
        // params are left as they are.
        if (fadeLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) fadeLayout.getLayoutParams();
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.card_content_view_padding_text_top);
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            fadeLayout.setLayoutParams(layoutParams);
        }
    }

    private void setClickListeners() {
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        // Layout runs normally unless enableCard has asked for a one-time height adjustment.
        if (!isNeedAdjustHeight()) {
            super.onLayout(isChanged, l, t, r, b);
            return;
        }

        // The flag is cleared first, so the margins are recalculated at most once per enableCard
        // call.
        setIsNeedAdjustHeight(false);

        if (contentLayout == null) {
            return;
        }

        // Splits the blank space between top and bottom margins to centre the content. For 25 px
        // this gives 12 on top and 13 below, so odd pixels go to the bottom.
        int verticalOffset = (int) (mBlankSpaceHeight * 0.5f);
        int bottomMargin = mBlankSpaceHeight - verticalOffset;
        // The margins are written into the layout params before super.onLayout runs.
        setLayoutMargins(verticalOffset, bottomMargin);
        super.onLayout(isChanged, l, t, r, b);
    }

    private void setLayoutMargins(int topMargin, int bottomMargin) {
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // The new margins are set only when the params support them; otherwise nothing changes.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            marginLayoutParams.topMargin = topMargin;
            marginLayoutParams.bottomMargin = bottomMargin;
        }
    }

    private void updateMediaInfo() {
        if (mediaController == null) {
            return;
        }
        MediaItemData mediaItemData = mediaController.getMediaItemData();
        // An embedded bitmap is preferred. Without one, the cover is loaded from the item's URL.
        Optional<Bitmap> bitmap = mediaItemData.getIcon();

        if (bitmap.isPresent()) {
            Glide.with(this).asBitmap().load(bitmap.get()).into(coverTarget);
        } else {
            // The fallback is shown only if nothing is displayed yet, so an earlier cover stays
            // visible while the URL loads.
            if (coverImage.getDrawable() == null) {
                coverImage.setImageBitmap(
                        StatusCacheManager.getInstance().getTertiaryBitmap());
            }
            Glide.with(this).asBitmap().load(mediaItemData.getIconUrl()).into(coverTarget);
        }

        String title = mediaItemData.getTitle();
        // An empty or null title is replaced by the no-media string.
        titleText.setText(TextUtils.isEmpty(title)
            ? getResources().getString(R.string.media_card_no_media_title) : title);

        String otherTitle = mediaItemData.getThirdTitle();
        String subTitle = mediaItemData.getSubtitle();
        // A third title, when present, takes the subtitle's place.
        if (TextUtils.isEmpty(otherTitle)) {
            artistText.setText(subTitle);
            artistText.setMaxLines(1);
        } else {
            artistText.setText(otherTitle);
            float fontSize = getResources().getConfiguration().fontScale;
            // At a font scale above about 1.1 (for example 1.3, where 0.3 > 0.1), the third title
            // is limited to one line so larger text still fits. At the default scale of 1.0 it may
            // use two lines.
            if (fontSize - 1.0F > 0.1F) {
                artistText.setMaxLines(1);
            } else {
                artistText.setMaxLines(2);
            }
        }
        int duration = (int) mediaItemData.getDuration();
        // The duration is cast from long to int. The bar shows only when the item enables it and
        // the duration is positive; otherwise it becomes INVISIBLE, which keeps its space.
        if (mediaItemData.isProgressbarEnable() && duration > 0) {
            progressSeekBar.setVisibility(View.VISIBLE);
        } else {
            progressSeekBar.setVisibility(View.INVISIBLE);
        }

        // The range and progress are set even while the bar is hidden, so it is correct when it
        // appears again.
        progressSeekBar.setMax(duration);
        progressSeekBar.setProgress(progress);
    }

    private void updatePlayState() {
        if (mediaController == null) {
            return;
        }

        PlayStateData playStateData = mediaController.getPlayStateData();
        int state = playStateData.getState();
        // Playing, fast-forwarding and rewinding all count as active and use the first icon. Every
        // other state uses the second.
        if (state == PlaybackState.STATE_PLAYING
                || state == PlaybackState.STATE_FAST_FORWARDING
                || state == PlaybackState.STATE_REWINDING) {
            playStateIcon.setImageDrawable(getContext().getDrawable(R.drawable.media_card_content_view_image_drawable));
        } else {
            playStateIcon.setImageDrawable(getContext().getDrawable(R.drawable.media_card_content_view_image_drawable_2));
        }

        // While the user is dragging or within the post-seek delay, the stored progress is kept
        // and only put back on the bar.
        if (isSyncProgress) {
            progress = playStateData.getPlayActions();
        }
        progressSeekBar.setProgress(progress);
    }

    @Override
    public void onPlayStateChange() {
        updatePlayState();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void updateSeekBarState() {
        // With no controller, the bar is treated as not seekable.
        boolean isSupportScrollProgress =
                mediaController != null && mediaController.getMediaUiData().isScrollProgressSupported();

        DraleRiaLog.debug(TAG,
                "updateSeekBarState, isSupportScrollProgress: " + isSupportScrollProgress);
        progressSeekBar.setThumb(createThumbDrawable(isSupportScrollProgress));
        progressSeekBar.setThumbOffset(0);
        progressSeekBar.setPaddingRelative(0,
                isSupportScrollProgress
                        ? this.getResources().getDimensionPixelSize(R.dimen.media_card_content_view_padding_relative)
                        : 0, 0, 0);
        // When seeking is not supported, consumeTouchEvent takes every touch so the bar cannot be
        // dragged. Otherwise the listener is cleared and normal dragging returns.
        progressSeekBar.setOnTouchListener(isSupportScrollProgress
                ? null : MediaCardContentView::consumeTouchEvent);
        ViewGroup.LayoutParams layoutParams = progressSeekBar.getLayoutParams();
        // A seekable bar uses the taller media height. A display-only bar uses the standard
        // progress bar height.
        int heightResId = isSupportScrollProgress
                ? R.dimen.media_card_content_view_height_res_id : com.huawei.draleria.deviceai.R.dimen.hwprogressbar_progress_height;
        layoutParams.height = getResources().getDimensionPixelSize(heightResId);
        progressSeekBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onSongProgressChange() {
        if (mediaController == null) {
            return;
        }
        PlayStateData playStateData = mediaController.getPlayStateData();
        // Same sync rule as updatePlayState, but the play-state icon is not touched.
        if (isSyncProgress) {
            progress = playStateData.getPlayActions();
        }
        progressSeekBar.setProgress(progress);
    }

    @Override
    public void onSeekBarStateChanged() {
        updateSeekBarState();
    }

    @Override
    public void onMediaDestroy() {
        if (mediaController != null) {
            // The controller's session is destroyed first; the view is then reset to the no-media
            // state.
            mediaController.destroyMediaController();
        }
        titleText.setText(getResources().getString(R.string.media_card_no_media_title));
        artistText.setText("");
        playStateIcon.setImageDrawable(getContext().getDrawable(R.drawable.media_card_content_view_image_drawable_2));

        // The fallback cover is loaded straight into coverImage, not coverTarget, with the current
        // image as placeholder so nothing blanks out while it loads.
        Glide.with(this)
                .asBitmap()
                .load(StatusCacheManager.getInstance().getTertiaryBitmap())
                .placeholder(coverImage.getDrawable())
                .into(coverImage);
        // Progress, maximum and visibility are reset together so the next track starts from zero.
        progress = DEFAULT_PROGRESS;
        progressSeekBar.setMax(DEFAULT_MAX);
        progressSeekBar.setProgress(progress);
        progressSeekBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMediaDataChange() {
        updateMediaInfo();
    }

    @Override
    public void enableCard() {
        if (fadeLayout == null || coverImage == null || contentLayout == null
                || infoLayout == null) {
            DraleRiaLog.warn(TAG, "enableCard, view is null");
            return;
        }

        // Asks the next onLayout to centre the content in the blank space. The margins are cleared
        // first so it starts from zero.
        setIsNeedAdjustHeight(true);
        setLayoutMargins(0, 0);

        // When the fold is collapsed, the reserved height is the title height minus the title
        // padding.
        if (isFoldExpanded) {
            mOtherHeight = mTitleHeight;
        } else {
            int minusTitleHeight = getResources().getDimensionPixelSize(R.dimen.card_content_view_padding_text_top);
            mOtherHeight = mTitleHeight - minusTitleHeight;
        }

        // The fade layout is hidden again, which also lets clicks through the guards in onClick
        // and onClickTitleIcon.
        fadeLayout.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableCard() {
        if (fadeLayout == null || coverImage == null || contentLayout == null
                || infoLayout == null) {
            DraleRiaLog.warn(TAG, "disableCard, view is null");
            return;
        }

        // Any pending height adjustment is cancelled, because the content it would centre is being
        // hidden.
        setIsNeedAdjustHeight(false);
        setLayoutMargins(0, 0);

        fadeLayout.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);

        // Top padding is removed as in doShrinkAppIcon, but the background colour is left as it
        // is.
        if (mediaContentLayout != null) {
            mediaContentLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Hands the item the user picked to the controller, which decides whether current playback
     * should pause; nothing happens without a controller.
     */
    public void checkPauseMedia(SpinnerAdapterData spinnerAdapterData) {
        if (mediaController != null) {
            mediaController.doCheckPauseMedia(spinnerAdapterData);
        }
    }
}
