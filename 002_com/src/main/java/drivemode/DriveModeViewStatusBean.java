/*
 * Value object holding five drive-mode view flags, all fixed by the constructor and read through
 * getters.
 */
package drivemode;

import androidx.annotation.NonNull;

/**
 * 视图状态
 */
public class DriveModeViewStatusBean {
    /**
     * 卡片是否显示
     */
    private boolean mIsCardShow;
    /**
     * 是否显示应用图标
     */
    private boolean mIsIconAppShow;
    /**
     * 是否显示首页图标
     */
    private boolean mIsMainIconHome;
    /**
     * 下载页面状态
     */
    private int mDownloadPageState;
    /**
     * 上方背景是否显示
     */
    private boolean mIsUpBackgroundShow;

    /**
     * 构造函数
     *
     * @param inCard        卡片是否显示
     * @param inApp         是否显示应用图标
     * @param inHome        是否显示首页图标
     * @param dlPage        下载页面状态
     * @param upBackground 上方背景是否显示
     */
    public DriveModeViewStatusBean(boolean inCard, boolean inApp, boolean inHome,
                           int dlPage, boolean upBackground) {
        // Parameters are taken in the same order as the fields are declared.
        this.mIsCardShow = inCard;
        this.mIsIconAppShow = inApp;
        this.mIsMainIconHome = inHome;
        this.mDownloadPageState = dlPage;
        this.mIsUpBackgroundShow = upBackground;
    }

    /**
     * getDownloadPageState
     *
     * @return mDownloadPageState
     */
    public int getDownloadPageState() {
        // Returned as given to the constructor, with no range check.
        return mDownloadPageState;
    }

    /**
     * isCardShow
     *
     * @return mIsCardShow
     */
    public boolean isCardShow() {
        return mIsCardShow;
    }

    /**
     * isIconAppShow
     *
     * @return mIsIconAppShow
     */
    public boolean isIconAppShow() {
        return mIsIconAppShow;
    }

    /**
     * isMainIconHome
     *
     * @return mIsMainIconHome
     */
    public boolean isMainIconHome() {
        return mIsMainIconHome;
    }

    /**
     * isUpBackgroundShow
     *
     * @return mIsUpBackgroundShow
     */
    public boolean isUpBackgroundShow() {
        return mIsUpBackgroundShow;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists all five fields in declaration order, for example
        // "DriveModeViewStatusBean{mIsCardShow=true, mIsIconAppShow=false, ...}".
        return "DriveModeViewStatusBean{" +
                "mIsCardShow=" + mIsCardShow +
                ", mIsIconAppShow=" + mIsIconAppShow +
                ", mIsMainIconHome=" + mIsMainIconHome +
                ", mDownloadPageState=" + mDownloadPageState +
                ", mIsUpBackgroundShow=" + mIsUpBackgroundShow +
                '}';
    }
}
