/*
 * Mutable outcome handed to the result callback. Tasks fill the result list, put a package string
 * in extra, and may flag that a full window is needed or that a map page was detected. The
 * packageName given to the constructor never changes, while each task overwrites extra before it
 * calls back.
 */
package com.huawei.perception.reasoning;

import java.util.List;

/**
 * 应用检测状态类
 *
 */
public class ReasoningState {
    /**
     * Null and empty mean different things here: the address tasks store null when nothing was
     * found, while WechatPageTask can store an empty list.
     */
    private List<ReasoningResult> results;

    private boolean needsWindow;

    private boolean forceReturn;

    private String extra;

    private String packageName;

    private boolean pageDetected;

    public ReasoningState(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<ReasoningResult> getResults() {
        return results;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * 设置地址集
     *
     * @param results 地址集
     */
    public void setResults(List<ReasoningResult> results) {
        // Stores the caller's list reference without copying it.
        this.results = results;
    }

    /**
     * 设置是否需要窗口
     *
     * @param needsWindow 是否需要窗口
     */
    public void setNeedsWindow(boolean needsWindow) {
        // WechatPageTask sets this to true for rule types 0 and 3 and never clears it, so a state
        // reused across runs keeps an earlier true.
        this.needsWindow = needsWindow;
    }

    /**
     * 设置是否强制返回
     *
     * @param forceReturn 是否强制返回
     */
    public void setForceReturn(boolean forceReturn) {
        this.forceReturn = forceReturn;
    }

    /**
     * 设置额外信息，回调时用到了包名信息
     *
     * @param extra 额外信息
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 设置页面确认状态
     *
     * @param pageDetected 确认状态
     */
    public void setPageDetected(boolean pageDetected) {
        this.pageDetected = pageDetected;
    }

    public boolean isPageDetected() {
        return pageDetected;
    }

    public boolean isNeedsWindow() {
        return needsWindow;
    }

    public boolean isForceReturn() {
        return forceReturn;
    }
}
