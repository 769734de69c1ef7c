/*
 * Plays a video from a URL with MediaPlayer onto a TextureView inside a rounded CardView, keeps
 * the view at a fixed aspect ratio, and drives a PlayerUi overlay through
 * PlayerUi.VideoControlCallback. Construction runs parseAttributes, which inflates the views,
 * attaches the overlay and creates the player. setDataSource then prepares asynchronously, and
 * onPrepared either starts playback or hands control to CommonVideoViewStateListener. playState
 * tracks the player's lifecycle and gates start, pause and seek. While playing, progress ticks are
 * posted on the main handler every 200 ms until a pause or an error clears progressUpdating.
 * releasePlayer frees the player, the audio focus and the kept SurfaceTexture, and the next
 * onSurfaceTextureAvailable creates a fresh player.
 */
package com.huawei.draleria.settings.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.huawei.draleria.R;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Optional;

public class CommonVideoView extends FrameLayout
        implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener
        , PlayerUi.VideoControlCallback {
    private static final String TAG = "CommonVideoView ";
    // 16:9
    private static final float DEFAULT_ASPECT_RATIO = new BigDecimal(16).divide(
            new BigDecimal(9), 4, BigDecimal.ROUND_HALF_UP).floatValue();
    /**
     * Corner radius in px used when the attribute set omits it. With no attribute set at all,
     * cornerRadius keeps its default of 0.
     */
    private static final int INIT_CORNER_RADIUS = 16;
    /**
     * Delay in ms between progress updates while playing.
     */
    private static final int PROGRESS_TICK_INTERVAL = 200;
    /**
     * A permanent focus loss within this many ms of the last focus request does not pause
     * playback.
     */
    private static final long FOCUS_AUDIO_DELAY = 300;

    private float aspectRatio = DEFAULT_ASPECT_RATIO;
    private int cornerRadius;
    private CardView cardView;
    private TextureView textureView;

    private MediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private AudioAttributes audioAttributes;
    /**
     * Starts as IDLE, which setDataSource relies on to skip the reset on first use.
     */
    private PlayState playState = PlayState.IDLE;
    private PlayerUi playerUi;
    /**
     * Set only when the first video frame renders, so seekToPercent does nothing until then.
     */
    private int duration;
    private long focusRequestTime;
    /**
     * Keeps the progress loop in updateProgress going; startPlayback sets it, and pausePlayback
     * and onError clear it.
     */
    private boolean progressUpdating;
    private CommonVideoViewStateListener stateListener;

    /**
     * 当前播放状态
     */
    public enum PlayState {
        /**
         * ERROR：异常
         * IDLE：空闲
         * INITIALIZED: 初始化完成
         * PREPARING：准备中
         * PREPARED: 准备完成
         * STARTED：开始播放
         * PAUSED：暂停播放
         * STOPPED：停止播放
         * COMPLETE：播放完成
         * RELEASED:资源释放
         */
        ERROR(0), IDLE(1), INITIALIZED(2), PREPARING(4), PREPARED(8), STARTED(16),
        PAUSED(32), STOPPED(64), COMPLETE(128), RELEASED(256);

        private int code;

        PlayState(int c) {
            code = c;
        }
    }

    /**
     * 设置相关状态监听
     *
     */
    public interface CommonVideoViewStateListener {
        /**
         * 播放完成
         */
        void onComplete();

        /**
         * 准备完成
         */
        void onPrepareComplete();

        /**
         * 点击收缩
         */
        void onShrinkAreaClick();
    }

    /**
     * 有参构造方法
     *
     * @param context context
     */
    public CommonVideoView(Context context) {
        super(context);
        if (context != null) {
            // playerUi must exist before parseAttributes, because bindPlayerUi attaches it to the
            // card.
            playerUi = new SettingsPlayerUi(context);
        }
        parseAttributes(null);
    }

    /**
     * 有参构造方法
     *
     * @param context context
     * @param attrs   attrs
     */
    public CommonVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 有参构造方法
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public CommonVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context != null) {
            playerUi = new SettingsPlayerUi(context);
        }
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CommonVideoView);
            // Index 1 of the styleable is read as the ratio and index 0 as the corner radius. A
            // ratio of 0 falls back to 16:9.
            aspectRatio = typedArray.getFloat(1, DEFAULT_ASPECT_RATIO);
            aspectRatio = isFloatEqual(aspectRatio, 0f) ? DEFAULT_ASPECT_RATIO : aspectRatio;
            cornerRadius = typedArray.getDimensionPixelSize(0, INIT_CORNER_RADIUS);
            typedArray.recycle();
        }
        // initViews must come first: bindPlayerUi adds the overlay to the card it finds.
        // initMediaPlayer creates the player so setDataSource works before a surface exists.
        initViews();
        bindPlayerUi();
        initMediaPlayer();
    }

    private static void abandonAudioFocus(CommonVideoView videoView) {
        if (videoView.audioManager != null && videoView.focusRequest != null) {
            videoView.audioManager.abandonAudioFocusRequest(videoView.focusRequest);
        }
    }

    private static void addViewToCard(View playerUi, CardView cardView) {
        cardView.addView(playerUi);
    }

    /**
     * Records the request time for the grace window in onAudioFocusChange. Returns 0, the same
     * value as AUDIOFOCUS_REQUEST_FAILED, when the audio objects are missing, so startPlayback
     * does not start.
     */
    private int requestAudioFocus(CommonVideoView videoView) {
        if (videoView.audioManager != null && videoView.focusRequest != null) {
            videoView.focusRequestTime = SystemClock.uptimeMillis();
            return videoView.audioManager.requestAudioFocus(videoView.focusRequest);
        }
        return 0;
    }

    private static void notifyComplete(CommonVideoViewStateListener stateListener) {
        stateListener.onComplete();
    }

    private static void notifyShrinkAreaClick(CommonVideoViewStateListener stateListener) {
        stateListener.onShrinkAreaClick();
    }

    private void postProgressTick() {
        updateProgress();
    }

    private static void showErrorUi(PlayerUi playerUi) {
        playerUi.setErrorViewVisibility(View.VISIBLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        initMediaPlayer();
        if (surfaceTexture == null) {
            surfaceTexture = texture;
        } else {
            Optional.ofNullable(textureView).ifPresent(view -> setTexture(view));
        }
        Optional.ofNullable(mediaPlayer).ifPresent(player -> setSurface(player));
    }

    private void setSurface(MediaPlayer player) {
        // The new surface is handed to the player before the old one is released, so the player
        // never holds a released surface.
        Surface oldSurface = surface;
        surface = new Surface(surfaceTexture);
        player.setSurface(surface);
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    private void setTexture(TextureView view) {
        view.setSurfaceTexture(surfaceTexture);
    }

    private void pausePlayback() {
        // Only a STARTED player is paused. Clearing progressUpdating stops the next tick from
        // rescheduling itself.
        if (mediaPlayer == null || playState != PlayState.STARTED) {
            return;
        }
        try {
            mediaPlayer.pause();
            setCurrentState(PlayState.PAUSED);
            Optional.ofNullable(playerUi).ifPresent(ui -> showPauseUi(ui));
            progressUpdating = false;
        } catch (IllegalStateException e) {
            DraleRiaLog.error(TAG, "mediaplayer pause error");
        }
    }

    private static void showPauseUi(PlayerUi playerUi) {
        playerUi.onVideoPause();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // Do Nothing
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        DraleRiaLog.info(TAG, "onSurfaceTextureDestroyed");
        // Keeping the reference lets onSurfaceTextureAvailable reattach the same texture when the
        // view comes back. releasePlayer releases it.
        this.surfaceTexture = surfaceTexture;
        // Returns false to indicate that the SurfaceTexture is owned by the client
        // and that the caller still holds a reference to it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Do Nothing
    }

    @Override
    public void seekToPercent(float percent) {
        if (percent < 0 || mediaPlayer == null || duration == 0) {
            return;
        }
        // Example: percent 0.25 with a duration of 60000 ms seeks to 15000 ms.
        int seekToMs = (int) (percent * duration);
        seekTo(seekToMs);
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Optional.ofNullable(playerUi).ifPresent(PlayerUi::onSeekComplete);
        // A seek always ends in playback. seekTo paused a playing video first, so the state is
        // PAUSED and startPlayback accepts it.
        startPlayback();
    }

    private void seekTo(int ms) {
        if (ms >= 0 && mediaPlayer != null && isPlayable()) {
            // Pausing first stops the progress loop, so it does not overwrite the seek position
            // that seekUi shows at once. SEEK_CLOSEST lands on the nearest frame rather than a
            // sync frame.
            pausePlayback();
            Optional.ofNullable(playerUi).ifPresent(ui -> seekUi(ms, ui));
            mediaPlayer.seekTo(ms, MediaPlayer.SEEK_CLOSEST);
        }
    }

    private void seekUi(int ms, PlayerUi playerUi) {
        playerUi.updateProgress(ms, duration);
        playerUi.onSeeking();
    }

    /**
     * 播放
     */
    public void startPlayback() {
        // Accepts only PREPARED, PAUSED or COMPLETE. Nothing happens unless audio focus is
        // granted. The first progress tick is posted to the main handler and then repeats itself.
        if (mediaPlayer == null || !isReadyToPlay()) {
            return;
        }
        if (requestAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            try {
                mediaPlayer.start();
                setCurrentState(PlayState.STARTED);
                Optional.ofNullable(playerUi).ifPresent(ui -> showPlayUi(ui));
                progressUpdating = true;
                TaskExecutor.getInstance().getMainHandler().post(() -> postProgressTick());
            } catch (IllegalStateException ex) {
                DraleRiaLog.error(TAG, "mediaplayer play error");
            }
        }
    }

    private static void showPlayUi(PlayerUi playerUi) {
        playerUi.onVideoPlay();
    }

    /**
     * 释放资源
     */

    public void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        // Focus is given up before the player is released. With mediaPlayer null, setDataSource
        // and the playback controls return early until initMediaPlayer runs again.
        abandonAudioFocus(this);
        mediaPlayer.release();
        setCurrentState(PlayState.RELEASED);
        mediaPlayer = null;
        if (surfaceTexture != null && !surfaceTexture.isReleased()) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_video_view, this, true);
        cardView = findViewById(R.id.video_view_card_view);
        cardView.setRadius(cornerRadius);
        textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
    }

    private void initMediaPlayer() {
        // The audio attributes and focus request are built once and reused by any player created
        // later.
        if (audioManager == null) {
            audioManager = getContext().getSystemService(AudioManager.class);
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)  // 适用于媒体播放的音频属性
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                    .setWillPauseWhenDucked(true)
                    .setAudioAttributes(audioAttributes)
                    .setOnAudioFocusChangeListener(this::onAudioFocusChange)
                    .build();
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioAttributes(audioAttributes);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "mediaplayer setAudioAttributes error");
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }
    }

    private boolean isFloatEqual(float num1, float num2) {
        // Going through String.valueOf compares the printed decimal values, and any difference of
        // 0.000001 or less counts as equal.
        BigDecimal one = new BigDecimal(String.valueOf(num1));
        BigDecimal two = new BigDecimal(String.valueOf(num2));
        BigDecimal subtract = one.subtract(two);
        BigDecimal result = subtract.abs();
        float threshold = 0.000001f;
        return result.floatValue() <= threshold;
    }

    /**
     * Unlike isPlayable, this excludes STARTED, so startPlayback never starts a player twice.
     */
    private boolean isReadyToPlay() {
        if (mediaPlayer == null) {
            return false;
        }
        return playState == PlayState.PREPARED
                || playState == PlayState.PAUSED || playState == PlayState.COMPLETE;
    }

    private boolean isPlaying() {
        return playState == PlayState.STARTED;
    }

    private boolean isPlayable() {
        if (mediaPlayer == null) {
            return false;
        }
        return playState == PlayState.PREPARED || playState == PlayState.STARTED
                || playState == PlayState.PAUSED || playState == PlayState.COMPLETE;
    }

    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // 焦点刚请求不久时丢失不暂停
                if ((SystemClock.uptimeMillis() - focusRequestTime) > FOCUS_AUDIO_DELAY) {
                    pausePlayback();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pausePlayback();
                break;
            default:
                //do nothing
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The tick loop is not stopped here, and COMPLETE lets startPlayback replay the video.
        setCurrentState(PlayState.COMPLETE);
        Optional.ofNullable(stateListener).ifPresent(l -> notifyComplete(l));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == null) {
            return true;
        }
        // Stops the tick loop and shows the error overlay. reset returns the player to its idle
        // state so setDataSource can be called again. Returning true marks the error handled, so
        // MediaPlayer does not also call onCompletion.
        progressUpdating = false;
        Optional.ofNullable(playerUi).ifPresent(ui -> showErrorUi(ui));
        setCurrentState(PlayState.ERROR);
        // 出错后重置播放器
        mp.reset();
        setCurrentState(PlayState.IDLE);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == null) {
            return false;
        }
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // The first rendered frame moves the state to STARTED, which hides the loading
                // overlay, and fills in the duration that seeking needs.
                setCurrentState(PlayState.STARTED);
                duration = mp.getDuration();
                int currentPosition = mp.getCurrentPosition();
                Optional.ofNullable(playerUi).ifPresent(ui -> updateProgressUi(currentPosition, ui));
                break;
            default:
                //do nothing
        }
        return false;
    }

    private void updateProgressUi(int currentPosition, PlayerUi playerUi) {
        playerUi.updateProgress(currentPosition, duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of the current ratio inside the padded space. Example with ratio
        // 1.7778 and no padding: 2000x900 gives 2.22 ≥ 1.7778, so width = 900 × 1.7778 = 1600;
        // 1000x1000 gives 1.0, so height = 1000 / 1.7778 = 562. A height of 0 leaves both sizes
        // unchanged. Children are measured exactly at the fitted size, and the padding is then
        // added back.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measureWidth = width - getPaddingLeft() - getPaddingRight();
        int measureHeight = height - getPaddingBottom() - getPaddingTop();

        if (measureHeight != 0) {
            if ((float) measureWidth / measureHeight >= aspectRatio) {
                measureWidth = (int) (measureHeight * aspectRatio);
            } else if (!isFloatEqual(aspectRatio, 0)) {
                measureHeight = (int) (measureWidth / aspectRatio);
            }
        }
        int widthMeasureSpecTemp = MeasureSpec.makeMeasureSpec(measureWidth,
                MeasureSpec.EXACTLY);
        int heightMeasureSpecTemp = MeasureSpec.makeMeasureSpec(
                measureHeight, MeasureSpec.EXACTLY);
        measureChildren(widthMeasureSpecTemp, heightMeasureSpecTemp);
        setMeasuredDimension(measureWidth + getPaddingLeft() + getPaddingRight(),
                measureHeight + getPaddingBottom() + getPaddingTop());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //准备完成回调
        if (mp == null) {
            return;
        }
        setCurrentState(PlayState.PREPARED);
        Optional.ofNullable(playerUi).ifPresent(ui -> updateDurationUi(mp, ui));
        // Autoplay happens only when no state listener is set. With a listener, it decides when to
        // call startPlayback.
        if (stateListener == null) {
            startPlayback();
        } else {
            stateListener.onPrepareComplete();
        }
    }

    private static void updateDurationUi(MediaPlayer mp, PlayerUi playerUi) {
        playerUi.updateProgress(0, mp.getDuration());
    }

    public void setDataSource(String url) {
        if (mediaPlayer == null || TextUtils.isEmpty(url)) {
            return;
        }
        // MediaPlayer accepts a data source only in its idle state, so a player that was used
        // before is reset first.
        if (playState != PlayState.IDLE) {
            mediaPlayer.reset();
            setCurrentState(PlayState.IDLE);
        }
        try {
            mediaPlayer.setDataSource(this.getContext(), Uri.parse(url));
            // INITIALIZED is passed straight to PREPARING, which shows the loading overlay until
            // onInfo reports the first frame. Only IOException is caught, and after it the state
            // stays IDLE.
            setCurrentState(PlayState.INITIALIZED);
            setCurrentState(PlayState.PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IOException ioException) {
            DraleRiaLog.error(TAG, "setDataSource failed IOException");
        }
    }

    private void setCurrentState(PlayState state) {
        // Only PREPARING and STARTED change the loading overlay; every other state leaves it as it
        // is.
        playState = state;
        if (state == PlayState.PREPARING) {
            Optional.ofNullable(playerUi).ifPresent(ui -> showLoadingUi(ui));
        } else if (state == PlayState.STARTED) {
            Optional.ofNullable(playerUi).ifPresent(ui -> hideLoadingUi(ui));
        }
    }

    private static void showLoadingUi(PlayerUi playerUi) {
        playerUi.setLoadingViewVisibility(View.VISIBLE);
    }

    private static void hideLoadingUi(PlayerUi playerUi) {
        playerUi.setLoadingViewVisibility(View.GONE);
    }

    private void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }
        // This local duration is read from the player on every tick and shadows the field set in
        // onInfo.
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();
        Optional.ofNullable(playerUi).ifPresent(ui ->
                updateProgressWithDuration(position, duration, ui));
        // Reposting through onProgressTick keeps the loop going every 200 ms until
        // progressUpdating is false. A tick already posted still runs once, but then stops.
        if (progressUpdating) {
            TaskExecutor.getInstance().getMainHandler()
                    .postDelayed(() -> onProgressTick(), PROGRESS_TICK_INTERVAL);
        }
    }

    private static void updateProgressWithDuration(int position, int duration, PlayerUi playerUi) {
        playerUi.updateProgress(position, duration);
    }

    private void onProgressTick() {
        updateProgress();
    }

    @Override
    public void toggleVideoFuncBtn() {
        // Any state other than STARTED tries to start, and startPlayback ignores states it cannot
        // start from.
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Optional.ofNullable(playerUi).ifPresent(ui -> updateBufferProgressUi(percent, ui));
    }

    private static void updateBufferProgressUi(int percent, PlayerUi playerUi) {
        playerUi.updateBufferProgress(percent);
    }

    private void bindPlayerUi() {
        if (playerUi == null) {
            return;
        }
        playerUi.setVideoControlCallback(this);
        // The overlay is added to the card after the inflated children, so it draws above the
        // TextureView.
        if (playerUi instanceof View) {
            View playerUiView = (View) playerUi;
            Optional.ofNullable(cardView)
                    .ifPresent(card -> addViewToCard(playerUiView, card));
        }
        // Both the shrink area and the quit button end in onShrinkAreaClick on the state listener.
        playerUi.setShrinkAreaClickListener(this::onShrinkAreaClicked);
        playerUi.setQuitBtnListener(this::onQuitClicked);
    }

    private void onShrinkAreaClicked(View view) {
        Optional.ofNullable(stateListener).ifPresent(l -> notifyShrinkAreaClick(l));
    }

    private static void notifyShrinkAreaClicked(CommonVideoViewStateListener stateListener) {
        stateListener.onShrinkAreaClick();
    }

    private void onQuitClicked(View view) {
        Optional.ofNullable(stateListener).ifPresent(l -> notifyShrinkAreaClicked(l));
    }

    public void setCommonVideoViewStateListener(CommonVideoViewStateListener listener) {
        stateListener = listener;
    }

    public void simulateProgressClick() {
        Optional.ofNullable(playerUi).ifPresent(PlayerUi::simulateClickProgressArea);
    }

    /**
     * 设置全屏
     *
     * @param isFullScreen 是否全屏
     */
    public void setFullScreen(boolean isFullScreen) {
        // Non-full-screen hides the quit button with INVISIBLE, which keeps its space, and removes
        // the control bar with GONE.
        if (playerUi == null) {
            return;
        }
        playerUi.setIsFullScreen(isFullScreen);
        playerUi.setQuitBtnVisibility(isFullScreen ? View.VISIBLE : View.INVISIBLE);
        playerUi.setControlBarVisibility(isFullScreen ? View.VISIBLE : View.GONE);
    }
}
