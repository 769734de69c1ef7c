/*
 * Hands out one process-wide HiAnalyticsCoreInstrument, created lazily behind a lazily created
 * factory singleton. Sharing the instance matters because its last-flush time drives the daily
 * throttle, and separate instruments would each flush on their own schedule.
 */
package com.huawei.kit.tts.sdk.cloud.report;

/**
 * 上报代理的类
 */
public class ReportInstrumentFactory {
    private static volatile ReportInstrumentFactory sInstance;

    private HiAnalyticsCoreInstrument mInstrument = null;

    private ReportInstrumentFactory() {
    }

    /**
     * Synchronized so concurrent first calls create only one instrument.
     */
    private synchronized HiAnalyticsCoreInstrument getCurReportInstrument() {
        if (mInstrument == null) {
            mInstrument = new HiAnalyticsCoreInstrument();
        }
        return mInstrument;
    }

    /**
     * 获取HiAnalyticsCoreInstrument的单例
     *
     * @return 调用结果
     */
    public static ReportInstrumentFactory getInstance() {
        if (sInstance == null) {
            synchronized (ReportInstrumentFactory.class) {
                if (sInstance == null) {
                    sInstance = new ReportInstrumentFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * 返回HiAnalyticsCoreInstrument的单例对象
     *
     * @return 调用结果
     */
    public static HiAnalyticsCoreInstrument getReportInstrument() {
        return getInstance().getCurReportInstrument();
    }
}
