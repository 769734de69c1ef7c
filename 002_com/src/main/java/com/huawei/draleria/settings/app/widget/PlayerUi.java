package com.huawei.draleria.settings.app.widget;

import android.view.View;

/**
 * 视频播放UI入口
 *
 */
public interface PlayerUi {

    /**
     * Calls from the overlay back into CommonVideoView. seekToPercent takes a fraction of the
     * total duration: 0.25 of 80000 ms seeks to 20000 ms. Negative values, or any call made before
     * the first frame has rendered, are ignored. After a seek completes, playback always resumes.
     * toggleVideoFuncBtn pauses when the tracked state is STARTED and otherwise tries to start.
     */
    public interface VideoControlCallback {
        /**
         * 播放/暂停切换
         */
        void toggleVideoFuncBtn();

        /**
         * 设置播放进度，updateProgress使用
         *
         * @param percent 进度比例
         */
        void seekToPercent(float percent);
    }

    /**
     * 设置音视频状态回调接口，便于setOnClick捕获当前视频处于何种状态
     *
     * @param callback 回调接口
     */
    void setVideoControlCallback(VideoControlCallback callback);

    /**
     * 更新播放进度，进行进度条/起始时间更新
     *
     * @param position 当前时长
     * @param duration 总时长
     */
    void updateProgress(int position, int duration);

    /**
     * 更新Buffer进度
     *
     * @param bufferPercent bufferPercent buffer进度百分比
     */
    void updateBufferProgress(int bufferPercent);

    /**
     * 拖动完毕时回调
     */
    void onSeekComplete();

    /**
     * 设置是否全屏
     *
     * @param isFullScreen is FullScreen
     */
    void setIsFullScreen(boolean isFullScreen);

    /**
     * 视频暂停时回调
     */
    void onVideoPause();

    /**
     * 视频播放时回调
     */
    void onVideoPlay();

    /**
     * 视频拖动时回调
     */
    void onSeeking();

    /**
     * 设置全屏退出按钮事件
     *
     * @param quitListener quitListener 退出按钮点击监听
     */
    void setQuitBtnListener(View.OnClickListener quitListener);

    /**
     * 设置退出按钮和全屏按钮是否可视
     *
     * @param visibility visibility 退出按钮Visibility状态
     */
    void setQuitBtnVisibility(int visibility);

    /**
     * 设置ProcessBar，StartTime，Full， Play的可视状态。控制栏可视化
     *
     * @param visibility visibility 控制栏Visibility状态
     */
    void setControlBarVisibility(int visibility);

    /**
     * 设置加载提示Ui的可视状态，如bufferProgress
     *
     * @param visibility visibility 加载提示Visibility状态
     */
    void setLoadingViewVisibility(int visibility);

    /**
     * 设置异常情况提示Ui的可视状态
     *
     * @param visibility visibility 异常提示Visibility状态
     */
    void setErrorViewVisibility(int visibility);

    /**
     * 设置收缩区域点击事件
     *
     * @param clickListener clickListener
     */
    void setShrinkAreaClickListener(View.OnClickListener clickListener);

    /**
     * 模拟点击进度区域事件
     */
    void simulateClickProgressArea();
}
