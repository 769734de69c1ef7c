/*
 * Collects one visible-interaction record in a shared static VisibleRecord and reports it as a
 * single event. Callers fill the record through getVisibleRecord() and its chained setters, then
 * call reportVisibleRecord(). That method merges the record with the current session, dialog and
 * interaction ids from BusinessFlowId and the vtId from the SDK context. It sends the map to the
 * operation reporter, and also to the maintenance reporter unless the device is overseas, then
 * resets the record, so any reading of the record must come before reporting.
 */
package com.huawei.hiassistant.platform.base.util.report;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.ReportFactory;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 可视化数据上报工具类
 */
public class VisibleReportUtil {
    /**
     * Key names of the id entries in the reported map; the other keys are written inline in
     * reportVisibleRecord.
     */
    private static final String APP_ID = "app";
    private static final String SESSION_ID = "session";
    private static final String DIALOG_ID = "dialog";
    private static final String INTERACTION_ID = "interaction";
    /**
     * Single record shared by every caller of this class; it is never replaced, only filled
     * through setters and cleared by reset().
     */
    private static VisibleRecord visibleRecord = new VisibleRecord();

    private VisibleReportUtil() {
    }

    /**
     * 上报event
     * 注意getVisibleRecord的调用需要在reportVisibleRecord之前，reportVisibleRecord中会重置record属性
     */
    public static void reportVisibleRecord() {
        // LinkedHashMap keeps insertion order, so entries reach the reporter in the order they are
        // put below.
        Map<String, String> eventInfo = new LinkedHashMap<>(16);
        // The app id is only included for non-overseas devices; overseas events carry no "app" key
        // at all.
        if (!DeviceUtil.isOversea()) {
            eventInfo.put(APP_ID, OperationReportUtils.getInstance().getAppId());
        }
        // Session, dialog and interaction come from BusinessFlowId at report time, not from the
        // record's own session, dialog and interaction fields, which this method does not read.
        eventInfo.put(SESSION_ID, BusinessFlowId.getInstance().getSessionId());
        eventInfo.put(DIALOG_ID, String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        eventInfo.put(INTERACTION_ID, String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        eventInfo.put("apk", visibleRecord.getApk());
        // Mode is turned into text, so a record that has just been reset reports "-1".
        eventInfo.put("mode", String.valueOf(visibleRecord.getMode()));
        eventInfo.put("scene", visibleRecord.getScene());
        eventInfo.put("action", visibleRecord.getAction());
        eventInfo.put("sdkVersion", visibleRecord.getSdkVersion());
        eventInfo.put("visibleKitVersion", visibleRecord.getVisibleKitVersion());
        eventInfo.put("result", visibleRecord.getResult());
        // Falls back to an empty string when the SDK context holds no "vtId" String; the record's
        // own vtid field is not used here.
        eventInfo.put("vtid", VoiceKitSdkContext.getInstance().get("vtId", String.class).orElse(""));
        eventInfo.put("executorName", visibleRecord.getExecutorName());
        eventInfo.put("voiceApp", visibleRecord.getVoiceApp());
        // The same map instance is passed to both reporters, so both receive identical entries.
        ReportFactory.getReporter("operation").reportEvent(0, false, 3040, eventInfo);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false, 3040, eventInfo);
        }
        // Clearing happens after both reports, so values set for this event do not carry into the
        // next one; anything read from getVisibleRecord() after this point sees empty values.
        visibleRecord.reset();
    }

    /**
     * Returns the live shared record, not a copy; setters called on it change what the next
     * reportVisibleRecord() sends.
     */
    public static VisibleRecord getVisibleRecord() {
        return visibleRecord;
    }

    /**
     * Mutable bean whose setters return this so calls can be chained, e.g.
     * getVisibleRecord().setApk(a).setMode(1).setResult(r). Until reset() first runs, its fields
     * hold Java defaults: null strings and mode 0.
     */
    public static class VisibleRecord {
        private static final int DEFAULT_VALUE = -1;

        private String app;
        private String session;
        private String dialog;
        private String interaction;
        private String apk;
        private int mode;
        private String scene;
        private String action;
        private String result;
        private String sdkVersion;
        private String visibleKitVersion;
        private String vtid;
        private String executorName;
        private String voiceApp;

        /**
         * 重置record属性
         */
        public void reset() {
            // Strings become empty rather than null and mode becomes -1, so a report after a reset
            // sends empty values instead of nulls.
            this.app = "";
            this.session = "";
            this.dialog = "";
            this.interaction = "";
            this.apk = "";
            this.mode = DEFAULT_VALUE;
            this.result = "";
            this.sdkVersion = "";
            this.visibleKitVersion = "";
            this.vtid = "";
            this.scene = "";
            this.action = "";
            this.executorName = "";
            this.voiceApp = "";
        }

        public String getAction() {
            return this.action;
        }

        public String getApk() {
            return this.apk;
        }

        public String getApp() {
            return this.app;
        }

        public String getDialog() {
            return this.dialog;
        }

        public String getExecutorName() {
            return this.executorName;
        }

        public String getInteraction() {
            return this.interaction;
        }

        public int getMode() {
            return this.mode;
        }

        public String getResult() {
            return this.result;
        }

        public String getScene() {
            return this.scene;
        }

        public String getSdkVersion() {
            return this.sdkVersion;
        }

        public String getSession() {
            return this.session;
        }

        public String getVisibleKitVersion() {
            return this.visibleKitVersion;
        }

        public String getVoiceApp() {
            return this.voiceApp;
        }

        public String getVtid() {
            return this.vtid;
        }

        /**
         * Setters store the value as given, including null, and return this for chaining.
         */
        public VisibleRecord setAction(String action) {
            this.action = action;
            return this;
        }

        public VisibleRecord setApk(String apk) {
            this.apk = apk;
            return this;
        }

        public VisibleRecord setApp(String app) {
            this.app = app;
            return this;
        }

        public VisibleRecord setDialog(String dialog) {
            this.dialog = dialog;
            return this;
        }

        public VisibleRecord setExecutorName(String executorName) {
            this.executorName = executorName;
            return this;
        }

        public VisibleRecord setInteraction(String interaction) {
            this.interaction = interaction;
            return this;
        }

        public VisibleRecord setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public VisibleRecord setResult(String result) {
            this.result = result;
            return this;
        }

        public VisibleRecord setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public VisibleRecord setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public VisibleRecord setSession(String session) {
            this.session = session;
            return this;
        }

        public VisibleRecord setVisibleKitVersion(String visibleKitVersion) {
            this.visibleKitVersion = visibleKitVersion;
            return this;
        }

        public VisibleRecord setVoiceApp(String voiceApp) {
            this.voiceApp = voiceApp;
            return this;
        }

        public VisibleRecord setVtid(String vtid) {
            this.vtid = vtid;
            return this;
        }
    }
}
