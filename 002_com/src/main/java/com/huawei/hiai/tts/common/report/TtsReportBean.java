/*
 * Collects the data of a single TTS synthesis in one shared object and turns it into a report
 * through HiAnalyticsCoreManager. initReportData starts a cycle, setting the request fields,
 * taking the start timestamps and arming isShouldReport. Callers then stamp the download,
 * first-frame and playback markers through the no-argument setters. One of reportFail, reportStop
 * or reportSuccess disarms the flag and builds the map in getReportData, so later end calls are
 * ignored until the next initReportData. Durations are differences of System.nanoTime readings
 * divided by 1,000,000 to get milliseconds, while startTime and endTime are wall-clock
 * milliseconds.
 */
package com.huawei.hiai.tts.common.report;

import android.content.Context;

import com.huawei.hiai.tts.utils.MathUtil;
import com.huawei.hiai.tts.utils.SystemPropertyUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.util.LinkedHashMap;
import java.util.Locale;

public class TtsReportBean {
    /**
     * These end codes are stored in endCode, sent as "result", and also choose how "detailResult"
     * is filled.
     */
    public static final int END_CODE_FAILED = -2;

    public static final int END_CODE_STOPPED = -1;

    public static final int END_CODE_SUCCESS = 0;

    public static final String FORMAT_MP3 = "mp3";

    public static final String FORMAT_NOT_BEGIN = "unknown";

    public static final String FORMAT_PCM = "pcm";

    public static final int MODE_NOT_BEGIN = 0;

    public static final int MODE_OFFLINE = 2;

    public static final int MODE_ONLINE = 4;

    public static final int MODE_RECODE = 3;

    /**
     * Sixteen placeholders, filled positionally by printSynthesisData; SIZE receives textLength
     * and SYNTHESIS_TIME the raw synthesisBeginTime reading.
     */
    private static final String MSG_SYNTHESIS_RESULT =
        "{UUID:%s, SIZE:%d, PERSON:%d, END_CODE:%d, MODE:%d, FORMAT:%s, BEGIN_TIME:%d, SYNTHESIS_TIME:%d, SYNTHESIS_DELAY:%d, PLAY_DELAY:%d, DOWNLOAD_TIME:%d, PLAY_TIME:%d, PLAY_COST_TIME:%d, MISSION_TIME:%d, TTS_SMOOTHLY:%d, ERROR_MESSAGE:%s}";

    private static final String TAG = "TtsReportBean";

    /**
     * ttsSmoothly takes one of these two values, picked by MathUtil.isPlaySmoothly in
     * getReportData.
     */
    private static final int TTS_PLAY_FREEZING = -1;

    private static final int TTS_PLAY_SMOOTHLY = 0;

    private int endCode;

    private int mode;

    private int person;

    private int sampleRate;

    /**
     * This field, playFinishTime, playFirstFrameTime, reportBeginTime, synthesisBeginTime and
     * synthesisFirstFrameArriveTime hold System.nanoTime readings, so only differences between
     * them carry meaning; 0 means not stamped.
     */
    private long downloadFinishTime;

    /**
     * endTime and startTime hold System.currentTimeMillis readings and are reported unchanged.
     */
    private long endTime;

    private long mp3Size;

    private long pcmSize;

    private long playFinishTime;

    private long playFirstFrameTime;

    private long reportBeginTime;

    private long startTime;

    private long synthesisBeginTime;

    private long synthesisFirstFrameArriveTime;

    private long textLength;

    /**
     * ttsDownloadCost, ttsFirstCost and ttsSmoothly are written by getReportData and then read by
     * printSynthesisData.
     */
    private long ttsDownloadCost;

    private long ttsFirstCost;

    private long ttsSmoothly;

    private String callingPkgName;

    private String callingPkgVersion;

    private String deviceCategory;

    private String errorMessage;

    private String format;

    private String serverUrl;

    /**
     * Starts as an empty string and is changed only through setSession; initReportData never
     * resets it.
     */
    private String session = "";

    private String ttsEngineType;

    private String ttsLanguage;

    private String uuid;

    /**
     * Armed by initReportData and cleared by the first end call, so each cycle produces at most
     * one report.
     */
    private boolean isShouldReport;

    /**
     * Builds a new insertion-ordered map on every call. Null fields such as a never-set serverUrl
     * are put as null values.
     */
    private LinkedHashMap<String, String> getReportData() {
        LinkedHashMap<String, String> reportData = new LinkedHashMap<>();
        reportData.put("from", "device");
        reportData.put("pkgName", callingPkgName);
        reportData.put("pkgVersion", callingPkgVersion);
        reportData.put("romVersion", SystemPropertyUtil.getRomVersion());
        reportData.put("osVersion", SystemPropertyUtil.getOsVersion());
        reportData.put("ttsEngineType", ttsEngineType);
        reportData.put("session", session);
        reportData.put("deviceType", deviceCategory);
        reportData.put("ttsLanguage", ttsLanguage);
        reportData.put("serverUrl", serverUrl);
        reportData.put("sizeDownload", String.valueOf(mp3Size));
        reportData.put("result", String.valueOf(endCode));
        // Success gives "0" and stop gives "-1"; any other code, in practice END_CODE_FAILED,
        // sends the error message text in place of a number.
        int reportCode = endCode;
        String detailResult;
        if (reportCode == END_CODE_SUCCESS) {
            detailResult = String.valueOf(END_CODE_SUCCESS);
        } else if (reportCode == END_CODE_STOPPED) {
            detailResult = String.valueOf(END_CODE_STOPPED);
        } else {
            detailResult = errorMessage;
        }
        reportData.put("detailResult", detailResult);
        reportData.put("textLength", String.valueOf(textLength));
        reportData.put("startTime", String.valueOf(startTime));
        reportData.put("endTime", String.valueOf(endTime));
        // Cached in the field so printSynthesisData logs the same value that was reported.
        ttsFirstCost = getTtsFirstCost();
        reportData.put("ttsFirstCost", String.valueOf(ttsFirstCost));
        // Strictly greater: a marker of 0, or one left over from an earlier cycle, yields 0.
        // Example: begin 2,000,000,000 and download 2,180,000,000 give 180,000,000 ns, so 180 ms.
        long ttsDownloadInitCost =
            downloadFinishTime > synthesisBeginTime ? downloadFinishTime - synthesisBeginTime : 0;
        ttsDownloadCost = ttsDownloadInitCost / 1000000L;
        reportData.put("ttsDownloadCost", String.valueOf(ttsDownloadCost));
        // Left in nanoseconds. If the play markers were not set for this synthesis, they are 0.
        long ttsRecordTimeNs = playFinishTime - playFirstFrameTime;
        // The pcm size and sample rate come from the setters; playback markers are reset to 0 in
        // initReportData, so an unplayed synthesis passes a 0 duration.
        if (MathUtil.isPlaySmoothly(pcmSize, sampleRate, ttsRecordTimeNs)) {
            ttsSmoothly = TTS_PLAY_SMOOTHLY;
        } else {
            ttsSmoothly = TTS_PLAY_FREEZING;
        }
        reportData.put("ttsSmoothly", String.valueOf(ttsSmoothly));
        return reportData;
    }

    /**
     * Reads the values cached by getReportData, so it must be called after that method in the same
     * cycle.
     */
    private void printSynthesisData() {
        long playTime = MathUtil.calculatePlayTime(pcmSize, sampleRate) / 1000000L;
        // Left in nanoseconds, unlike the millisecond values around it in the log line.
        long playCostTime = playFinishTime - playFirstFrameTime;
        long playDelay =
            (playFirstFrameTime >= synthesisBeginTime ? (playFirstFrameTime - synthesisBeginTime) : 0) / 1000000L;
        // Covers the whole cycle from initReportData to this log line, in milliseconds.
        long missionTime = (System.nanoTime() - reportBeginTime) / 1000000L;
        String content = String.format(Locale.getDefault(),
            MSG_SYNTHESIS_RESULT,
            uuid,
            textLength,
            person,
            endCode,
            mode,
            format,
            startTime,
            synthesisBeginTime,
            ttsFirstCost,
            playDelay,
            ttsDownloadCost,
            playTime,
            playCostTime,
            missionTime,
            ttsSmoothly,
            errorMessage);
        TLog.i(TAG, "printSynthesisData content = " + content);
    }

    /**
     * Example: begin 5,000,000,000 and first frame 5,350,000,000 give 350 ms; a first frame
     * stamped before begin, or not stamped (0), gives 0.
     */
    public long getTtsFirstCost() {
        long firstCost = synthesisFirstFrameArriveTime >= synthesisBeginTime
            ? (synthesisFirstFrameArriveTime - synthesisBeginTime) : 0;
        return firstCost / 1000000L;
    }

    /**
     * initData and its text must be non-null, since the text length is read unconditionally.
     */
    public void initReportData(InitDataBean initData) {
        isShouldReport = true;
        TLog.i(TAG, "initReportData isShouldReport: " + isShouldReport);
        // One nanoTime reading is used for both begin markers, so mission time and synthesis
        // delays share a zero point.
        long startTime = System.nanoTime();
        setReportBeginTime(startTime);
        setSynthesisBeginTime(startTime);
        setStartTime(System.currentTimeMillis());
        setTtsLanguage(initData.getLan());
        setPerson(initData.getSpeaker());
        setTextLength(initData.getText().length());
        setUuid(initData.getUtteranceId());
        setDeviceCategory(initData.getDeviceCategory());
        setTtsEngineType(initData.getTtsEngineType());
        setCallingPkgName(initData.getCallingPkgName());
        setCallingPkgVersion(initData.getCallingPkgVersion());
        // The download and first-frame markers, the error message, the sample rate and the server
        // URL are not cleared here. They keep earlier values unless set again.
        setPcmSize(0);
        setMp3Size(0);
        playFirstFrameTime = 0L;
        playFinishTime = 0L;
        TLog.d(TAG, "initReportData ttsEngineType: " + ttsEngineType + " session: " + session);
    }

    /**
     * Does nothing unless a cycle is armed; the flag is cleared before reporting so a re-entrant
     * call cannot send twice.
     */
    public void reportFail(Context context, String errorMsg, int mode, String format) {
        TLog.i(TAG, "reportFail isShouldReport: " + isShouldReport);
        if (!isShouldReport) {
            return;
        }
        isShouldReport = false;
        setMode(mode);
        setFormat(format);
        // Zeroing these makes ttsDownloadCost and ttsFirstCost both 0 in the failure report.
        downloadFinishTime = 0L;
        synthesisFirstFrameArriveTime = 0L;
        setErrorMessage(errorMsg);
        setEndCode(END_CODE_FAILED);
        setEndTime();
        HiAnalyticsCoreManager.getInstance().onTtsSynReport(context, getReportData());
    }

    public void reportStop(Context context, int mode, String format) {
        TLog.i(TAG, "reportStop isShouldReport: " + isShouldReport);
        if (!isShouldReport) {
            return;
        }
        isShouldReport = false;
        setMode(mode);
        setFormat(format);
        setEndCode(END_CODE_STOPPED);
        // As in reportFail, a stopped synthesis reports zero download and first-frame costs.
        downloadFinishTime = 0L;
        synthesisFirstFrameArriveTime = 0L;
        setEndTime();
        HiAnalyticsCoreManager.getInstance().onTtsSynReport(context, getReportData());
    }

    public void reportSuccess(Context context, int mode, String format) {
        TLog.i(TAG, "reportSuccess isShouldReport: " + isShouldReport);
        if (!isShouldReport) {
            return;
        }
        isShouldReport = false;
        setMode(mode);
        setFormat(format);
        setEndCode(END_CODE_SUCCESS);
        // Unlike the other end calls, success keeps the download and first-frame markers, so real
        // delays are reported.
        setEndTime();
        HiAnalyticsCoreManager.getInstance().onTtsSynReport(context, getReportData());
        // After onTtsSynReport, because getReportData fills the cached values this log line
        // prints.
        printSynthesisData();
    }

    public static TtsReportBean getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setCallingPkgName(String callingPkgName) {
        this.callingPkgName = callingPkgName;
    }

    public void setCallingPkgVersion(String callingPkgVersion) {
        this.callingPkgVersion = callingPkgVersion;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    /**
     * Each no-argument marker setter stamps System.nanoTime at the moment of the call, so callers
     * must invoke it exactly when the event happens.
     */
    public void setDownloadFinishTime() {
        this.downloadFinishTime = System.nanoTime();
    }

    public void setEndCode(int endCode) {
        this.endCode = endCode;
    }

    public void setEndTime() {
        this.endTime = System.currentTimeMillis();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMp3Size(long mp3Size) {
        this.mp3Size = mp3Size;
    }

    public void setPcmSize(long pcmSize) {
        this.pcmSize = pcmSize;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public void setPlayFinishTime() {
        this.playFinishTime = System.nanoTime();
    }

    public void setPlayFirstFrameTime() {
        this.playFirstFrameTime = System.nanoTime();
    }

    public void setReportBeginTime(long startTime) {
        reportBeginTime = startTime;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSynthesisBeginTime(long synthesisBeginTime) {
        this.synthesisBeginTime = synthesisBeginTime;
    }

    public void setSynthesisFirstFrameArriveTime() {
        this.synthesisFirstFrameArriveTime = System.nanoTime();
    }

    public void setTextLength(long textLength) {
        this.textLength = textLength;
    }

    public void setTtsEngineType(String ttsEngineType) {
        this.ttsEngineType = ttsEngineType;
    }

    public void setTtsLanguage(String ttsLanguage) {
        this.ttsLanguage = ttsLanguage;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private static final class InstanceHolder {
        /**
         * Holder idiom: one shared bean is created when getInstance first loads this class, and
         * every synthesis reuses it.
         */
        private static final TtsReportBean INSTANCE = new TtsReportBean();
    }
}
