package com.huawei.draleria.settings.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls over the settings' guide video: play and pause, a progress bar to seek, the time,
 * a loading spinner, an error text and, in full screen, a quit button.
 */
public class SettingsPlayerUi extends FrameLayout implements PlayerUi {
    private static final int MAX_PROGRESS = 1000;

    private final Button playButton;

    private final SeekBar seekBar;

    private final TextView timeView;

    private final LinearLayout controlBar;

    private final ProgressBar loadingView;

    private final TextView errorView;

    private final Button quitButton;

    private VideoControlCallback callback;

    private boolean isFullScreen;

    private boolean isPlaying;

    public SettingsPlayerUi(Context context) {
        super(context);
        controlBar = new LinearLayout(context);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new Button(context);
        playButton.setOnClickListener(view -> {
            if (callback != null) {
                callback.toggleVideoFuncBtn();
            }
        });
        controlBar.addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    callback.seekToPercent(progress / (float) MAX_PROGRESS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        controlBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        timeView = new TextView(context);
        controlBar.addView(timeView);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText("Video error");
        errorView.setVisibility(View.GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        quitButton = new Button(context);
        quitButton.setText(android.R.string.cancel);
        quitButton.setVisibility(View.INVISIBLE);
        addView(quitButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        updatePlayButton();
    }

    @Override
    public void setVideoControlCallback(VideoControlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void updateProgress(int position, int duration) {
        if (duration > 0) {
            seekBar.setProgress((int) ((long) position * MAX_PROGRESS / duration));
        }
        timeView.setText(formatTime(position) + "/" + formatTime(duration));
    }

    @Override
    public void updateBufferProgress(int bufferPercent) {
        seekBar.setSecondaryProgress(bufferPercent * MAX_PROGRESS / 100);
    }

    @Override
    public void onSeekComplete() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    @Override
    public void onVideoPause() {
        isPlaying = false;
        updatePlayButton();
    }

    @Override
    public void onVideoPlay() {
        isPlaying = true;
        errorView.setVisibility(View.GONE);
        updatePlayButton();
    }

    @Override
    public void onSeeking() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setQuitBtnListener(OnClickListener quitListener) {
        quitButton.setOnClickListener(quitListener);
    }

    @Override
    public void setQuitBtnVisibility(int visibility) {
        quitButton.setVisibility(visibility);
    }

    @Override
    public void setControlBarVisibility(int visibility) {
        controlBar.setVisibility(visibility);
    }

    @Override
    public void setLoadingViewVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    @Override
    public void setErrorViewVisibility(int visibility) {
        errorView.setVisibility(visibility);
    }

    @Override
    public void setShrinkAreaClickListener(OnClickListener clickListener) {
        // Outside full screen a tap anywhere on the video is the shrink area.
        setOnClickListener(view -> {
            if (!isFullScreen && clickListener != null) {
                clickListener.onClick(view);
            }
        });
    }

    @Override
    public void simulateClickProgressArea() {
        performClick();
    }

    private void updatePlayButton() {
        playButton.setText(isPlaying ? "||" : ">");
        playButton.setContentDescription(isPlaying ? "pause" : "play");
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }
}
