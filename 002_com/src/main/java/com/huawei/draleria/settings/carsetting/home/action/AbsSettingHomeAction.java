/*
 * Base class for one entry on the settings home list. It holds the header flag and text,
 * visibility, title, subtitle, action id, handler class name, and report type and detail.
 * Subclasses create the row view lazily into mContentView and define what activating the entry
 * does. A header entry gets its values through the three-argument constructor; other entries get
 * them through setCommonData and the setters.
 */
package com.huawei.draleria.settings.carsetting.home.action;

import android.content.Context;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.settings.carsetting.home.view.AbsHomeView;

import app.display6.CarDisplayUtils;

/**
 * 设置主页条目行为基类
 *
 */
public abstract class AbsSettingHomeAction {
    protected static final String TAG = "AbsSettingHomeAction ";
    private boolean mIsHeader;

    private boolean mIsFirst;

    // Header内容
    private String mHeader;

    // 是否可显示
    private int mVisibility;

    /**
     * Row view cached by the subclass's getActionView on first call and returned on later calls.
     */
    protected AbsHomeView mContentView;

    private String mTitle;

    private String mContent;

    protected String mActionId;

    /**
     * Class name read by getHandleClass. ActivityAction loads it by reflection, SwitchAction uses
     * it to look up a switch controller, and SettingHomeActivity matches it against its start
     * extra.
     */
    protected String mHandler;

    /**
     * Both report values stay 0 until their setters are called; ActivityAction passes them to the
     * scene report.
     */
    protected int mReportType = 0;

    protected int mReportDetail = 0;

    public AbsSettingHomeAction() {}

    public AbsSettingHomeAction(boolean isHeader, String header, int visibility) {
        mIsHeader = isHeader;
        mHeader = header;
        mVisibility = visibility;
    }

    /**
     * 设置通用数据
     * @param actionId actionId
     * @param isFirst  isFirst
     * @param visibility visibility
     * @param handleClass handleClass
     */
    public void setCommonData(String actionId, boolean isFirst, int visibility, String handleClass) {
        mActionId = actionId;
        mIsFirst = isFirst;
        mVisibility = visibility;
        mHandler = handleClass;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public boolean isFirst() {
        return mIsFirst;
    }

    public String getHeader() {
        return mHeader;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getHandleClass() {
        return mHandler;
    }

    /**
     * 设置标题的文字
     * @param title 标题
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * 设置副标题的文字
     * @param content　表述
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * 设置是否为第一个
     * @param first 是否第一个
     */
    public void setFirst(boolean first) {
        mIsFirst = first;
    }

    /**
     * 设置可以显示
     * @param visibility 可见性
     */
    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    /**
     * 设置上报的type类型
     * @param reportType 上报类型
     */
    public void setReportType(int reportType) {
        this.mReportType = reportType;
    }

    /**
     * 设置上报的detail类型
     * @param reportDetail 详细信息
     */
    public void setReportDetail(int reportDetail) {
        this.mReportDetail = reportDetail;
    }

    protected Context getContext() {
        // Uses the car display context when present and otherwise the application context, so row
        // views are built against the car screen where possible.
        return CarDisplayUtils.getCarDisplayContext().orElseGet(CarApplication::getAppContext);
    }

    /**
     * 获取视图
     * @return 返回视图
     */
    public abstract AbsHomeView getActionView();

    /**
     * 执行行为
     * @param context 上下文
     */
    public abstract void doAction(Context context);
}
