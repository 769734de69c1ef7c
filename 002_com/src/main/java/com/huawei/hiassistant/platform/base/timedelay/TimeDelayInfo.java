/*
 * Collects the latency measurements of one voice interaction and reports them as two maintenance
 * events. Callers fill three holders through chainable setters: session identifiers, timing
 * segments with start, end and duration values plus detail strings, and the network protocol used
 * per request type. reportTimeDelayInfo first derives all durations, then builds a fresh
 * identification map for each report. It adds the segment durations that report needs, sends the
 * map, and logs it as a JSON-like string. A duration of -1 is written as "NULL", so segments that
 * were never measured still get a key.
 */
package com.huawei.hiassistant.platform.base.timedelay;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.report.ReportFactory;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.LinkedHashMap;
import java.util.Locale;

public class TimeDelayInfo {
    private static final String TAG = "TimeDelayInfo";
    /**
     * Identification strings keyed by TimeDelayProperty.Identification; read by prepareReportMap
     * and getSessionState, written only through setSessionState.
     */
    private TimeDelayStructure.Session session = new TimeDelayStructure.Session();
    /**
     * Per-segment time values and detail strings; the DURATION values read by the report builders
     * are only meaningful after calculateAllSegmentStates has run, which reportTimeDelayInfo does
     * first.
     */
    private TimeDelayStructure.Data data = new TimeDelayStructure.Data();
    /**
     * Protocol recorded for each request type; read only by generateNetport when a report map is
     * built.
     */
    private TimeDelayStructure.NetProtocol netProtocol = new TimeDelayStructure.NetProtocol();

    /**
     * -1 is the sentinel for an unrecorded value (getSegmentState also returns it for a null key)
     * and becomes the text "NULL"; any other value, including 0 or negatives, is written as a
     * plain decimal, e.g. 350 gives "350".
     */
    private String formatTime(long timeReviseInfo) {
        if (timeReviseInfo == -1) {
            return "NULL";
        }
        return String.valueOf(timeReviseInfo);
    }

    /**
     * Builds the single "netProt" report value by labelling the protocol of each of the three
     * request types in a fixed order: speech recognition, token, then event update.
     */
    private String generateNetport() {
        StringBuffer sb = new StringBuffer();
        return sb.append("speechreognize : ").append(this.netProtocol.get(TimeDelayProperty.EventName.SPEECHRECOGNIZE)).append(" generateToken : ").append(this.netProtocol.get(TimeDelayProperty.EventName.TOKEN)).append(" updateEvent : ").append(this.netProtocol.get(TimeDelayProperty.EventName.EVENT)).toString();
    }

    /**
     * Adds the T100 to T110 durations to the given map and returns that same map, not a copy.
     * Because the map is a LinkedHashMap, these keys follow the identification keys in report
     * order.
     */
    private LinkedHashMap<String, String> getWakeSegmentedDelayTimeInfo(LinkedHashMap<String, String> e2eInfo) {
        e2eInfo.put(TimeDelayProperty.Name.T100.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T100, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T101.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T101, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T102.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T102, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T103.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T103, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T104.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T104, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T105.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T105, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T106.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T106, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T107.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T107, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T108.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T108, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T109.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T109, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T110.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T110, TimeDelayProperty.Time.DURATION)));
        return e2eInfo;
    }

    /**
     * Returns a new map on every call, holding only the twelve identification fields.
     * reportTimeDelayInfo calls it once per report, because both report builders add keys to the
     * map they receive. Sharing one map would make the end-to-end report also carry the segmented
     * keys.
     */
    private LinkedHashMap<String, String> prepareReportMap() {
        LinkedHashMap<String, String> e2eInfo = new LinkedHashMap<>(32);
        // Keys are the short report names such as "app" and "session", not the getName values such
        // as "appId"; the log formats in both report methods look fields up by these report names.
        e2eInfo.put(TimeDelayProperty.Identification.APPID.getReportName(), this.session.get(TimeDelayProperty.Identification.APPID));
        e2eInfo.put(TimeDelayProperty.Identification.SESSIONID.getReportName(), this.session.get(TimeDelayProperty.Identification.SESSIONID));
        e2eInfo.put(TimeDelayProperty.Identification.INTERACTIONID.getReportName(), this.session.get(TimeDelayProperty.Identification.INTERACTIONID));
        e2eInfo.put(TimeDelayProperty.Identification.TRANSLOCATIONID.getReportName(), this.session.get(TimeDelayProperty.Identification.TRANSLOCATIONID));
        e2eInfo.put(TimeDelayProperty.Identification.RECOGNIZER.getReportName(), this.session.get(TimeDelayProperty.Identification.RECOGNIZER));
        e2eInfo.put(TimeDelayProperty.Identification.INTENTIONID.getReportName(), this.session.get(TimeDelayProperty.Identification.INTENTIONID));
        e2eInfo.put(TimeDelayProperty.Identification.DEVICETYPE.getReportName(), this.session.get(TimeDelayProperty.Identification.DEVICETYPE));
        // The protocol summary is composed at report time rather than taken from session state, so
        // setting NETPORT through setSessionState has no effect on this field.
        e2eInfo.put(TimeDelayProperty.Identification.NETPORT.getReportName(), generateNetport());
        e2eInfo.put(TimeDelayProperty.Identification.STARTMODE.getReportName(), this.session.get(TimeDelayProperty.Identification.STARTMODE));
        // The device model is read from DeviceUtil when the map is built; any DEVICEMODEL value
        // stored in session state is not used here.
        e2eInfo.put(TimeDelayProperty.Identification.DEVICEMODEL.getReportName(), DeviceUtil.getDeviceModel());
        e2eInfo.put(TimeDelayProperty.Identification.ISWARMSTART.getReportName(), this.session.get(TimeDelayProperty.Identification.ISWARMSTART));
        e2eInfo.put(TimeDelayProperty.Identification.FULLDUPLEXMODE.getReportName(), this.session.get(TimeDelayProperty.Identification.FULLDUPLEXMODE));
        return e2eInfo;
    }

    /**
     * Sends the end-to-end event: the identification fields followed by the T001-1 to T007
     * durations, thirteen in all, each "NULL" if unrecorded.
     */
    private void reportE2eDelayTimeInfo(LinkedHashMap<String, String> e2eInfo) {
        e2eInfo.put(TimeDelayProperty.Name.T00101.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T00101, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T00102.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T00102, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T00103.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T00103, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T00104.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T00104, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T00105.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T00105, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T00106.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T00106, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T002.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T002, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T003.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T003, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T004.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T004, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T005.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T005, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T00501.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T00501, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T006.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T006, TimeDelayProperty.Time.DURATION)));
        e2eInfo.put(TimeDelayProperty.Name.T007.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T007, TimeDelayProperty.Time.DURATION)));
        // Event id 90003 distinguishes this end-to-end report from the segmented one (90004) on
        // the same "maintenance" reporter.
        ReportFactory.getReporter("maintenance").reportEvent(1, false, 90003, e2eInfo);
        // Logs the correlation key as session and interaction joined by "_", e.g. session "s1" and
        // interaction "7" log as "s1_7".
        KitLog.debug(TAG, "reportE2EInfo key = {}{}{}", new String[]{e2eInfo.get(TimeDelayProperty.Identification.SESSIONID.getReportName()), "_", e2eInfo.get(TimeDelayProperty.Identification.INTERACTIONID.getReportName())});
        // The placeholders are positional, so the argument list must follow the same order as the
        // quoted names. A missing key yields the text "null" from String.format rather than an
        // error.
        KitLog.debug(TAG,"reportE2EInfo -> {}",
                new String[]{String.format(Locale.ROOT, "{\"app\":\"%s\",\"session\":\"%s\",\"interaction\":\"%s\",\"translocationId\":\"%s\",\"recognizer\":\"%s\",\"intention\":\"%s\",\"deviceType\":\"%s\",\"netProt\":\"%s\","
                        + "\"startMode\": \"%s\",\"deviceModel\": \"%s\",\"isWarmStart\": \"%s\",\"fullDuplexMode\": \"%s\",\"T001-1\":\"%s\",\"T001-2\":\"%s\",\"T001-3\":\"%s\",\"T001-4\":\"%s\",\"T001-5\":\"%s\",\"T001-6\":\"%s\",\"T002\":\"%s\",\"T003\":\"%s\",\"T004\":\"%s\",\"T005\":\"%s\",\"T005-1\""
                        + ":\"%s\",\"T006\":\"%s\",\"T007\":\"%s\"}", e2eInfo.get(TimeDelayProperty.Identification.APPID.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.SESSIONID.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.INTERACTIONID.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.TRANSLOCATIONID.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.RECOGNIZER.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.INTENTIONID.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.DEVICETYPE.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.NETPORT.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.STARTMODE.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.DEVICEMODEL.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.ISWARMSTART.getReportName()), e2eInfo.get(TimeDelayProperty.Identification.FULLDUPLEXMODE.getReportName()), e2eInfo.get(TimeDelayProperty.Name.T00101.getName()), e2eInfo.get(TimeDelayProperty.Name.T00102.getName()), e2eInfo.get(TimeDelayProperty.Name.T00103.getName()), e2eInfo.get(TimeDelayProperty.Name.T00104.getName()), e2eInfo.get(TimeDelayProperty.Name.T00105.getName()), e2eInfo.get(TimeDelayProperty.Name.T00106.getName()), e2eInfo.get(TimeDelayProperty.Name.T002.getName()), e2eInfo.get(TimeDelayProperty.Name.T003.getName()), e2eInfo.get(TimeDelayProperty.Name.T004.getName()), e2eInfo.get(TimeDelayProperty.Name.T005.getName()), e2eInfo.get(TimeDelayProperty.Name.T00501.getName()), e2eInfo.get(TimeDelayProperty.Name.T006.getName()), e2eInfo.get(TimeDelayProperty.Name.T007.getName()))});
    }

    /**
     * Sends the segmented event: the identification fields, T100 to T110 from
     * getWakeSegmentedDelayTimeInfo, then T401 to T404, T410, T411, T901, T902 and the T108 detail
     * string. It mutates the map it is given.
     */
    private void reportSegmentedDelayTimeInfo(LinkedHashMap<String, String> e2eInfo) {
        LinkedHashMap<String, String> segmentedInfo = getWakeSegmentedDelayTimeInfo(e2eInfo);
        segmentedInfo.put(TimeDelayProperty.Name.T401.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T401, TimeDelayProperty.Time.DURATION)));
        segmentedInfo.put(TimeDelayProperty.Name.T402.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T402, TimeDelayProperty.Time.DURATION)));
        segmentedInfo.put(TimeDelayProperty.Name.T403.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T403, TimeDelayProperty.Time.DURATION)));
        segmentedInfo.put(TimeDelayProperty.Name.T404.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T404, TimeDelayProperty.Time.DURATION)));
        segmentedInfo.put(TimeDelayProperty.Name.T410.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T410, TimeDelayProperty.Time.DURATION)));
        segmentedInfo.put(TimeDelayProperty.Name.T411.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T411, TimeDelayProperty.Time.DURATION)));
        segmentedInfo.put(TimeDelayProperty.Name.T901.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T901, TimeDelayProperty.Time.DURATION)));
        segmentedInfo.put(TimeDelayProperty.Name.T902.getName(), formatTime(this.data.getSegmentState(TimeDelayProperty.Name.T902, TimeDelayProperty.Time.DURATION)));
        // The detail for T108 is a free-form string stored through setDataDetailState; an empty or
        // absent value is reported as "NULL", matching how missing durations appear.
        String detail = this.data.getSegmentStatesDetailMap(TimeDelayProperty.SegmentedDetailName.T108_DETAIL);
        if (TextUtils.isEmpty(detail)) {
            detail = "NULL";
        }
        segmentedInfo.put(TimeDelayProperty.SegmentedDetailName.T108_DETAIL.getName(), detail);
        // Event id 90004 marks the segmented report; it is sent before the end-to-end one by
        // reportTimeDelayInfo.
        ReportFactory.getReporter("maintenance").reportEvent(1, false, 90004, segmentedInfo);
        KitLog.debug(TAG, "reportSegmentInfo key = {}{}{}", new String[]{segmentedInfo.get(TimeDelayProperty.Identification.SESSIONID.getReportName()), "_", segmentedInfo.get(TimeDelayProperty.Identification.INTERACTIONID.getReportName())});
        // Unlike the end-to-end log, this one looks keys up by literal strings such as "app" and
        // "T108-detail". Renaming a report name or Name value in TimeDelayProperty requires
        // changing these strings too, or the log shows "null".
        KitLog.debug(TAG, "reportSegmentInfo -> {}",
                new String[]{String.format(Locale.ROOT, "{\"app\": \"%s\",\"session\": \"%s\",\"interaction\": \"%s\",\"translocationId\": \"%s\",\"recognizer\": \"%s\","
                        + "\"intention\": \"%s\",\"deviceType\": \"%s\",\"netProt\": \"%s\",\"startMode\": \"%s\",\"deviceModel\": \"%s\",\"isWarmStart\": \"%s\",\"fullDuplexMode\": \"%s\","
                        + "\"T100\": \"%s\",\"T101\": \"%s\",\"T102\": \"%s\",\"T103\": \"%s\",\"T104\": \"%s\",\"T105\": \"%s\",\"T106\": \"%s\","
                        + "\"T107\": \"%s\",\"T108\": \"%s\",\"T109\": \"%s\",\"T110\": \"%s\","
                        + "\"T401\": \"%s\",\"T402\": \"%s\",\"T403\": \"%s\",\"T404\": \"%s\","
                        + "\"T410\": \"%s\",\"T411\": \"%s\","
                        + "\"T901\": \"%s\",\"T902\": \"%s\","
                        + "\"T108-detail\": \"%s\"}", segmentedInfo.get("app"), segmentedInfo.get("session"), segmentedInfo.get("interaction"), segmentedInfo.get("translocationId"), segmentedInfo.get("recognizer"), segmentedInfo.get("intention"), segmentedInfo.get("deviceType"), segmentedInfo.get("netProt"), segmentedInfo.get("startMode"), segmentedInfo.get("deviceModel"), segmentedInfo.get("isWarmStart"), segmentedInfo.get("fullDuplexMode"), segmentedInfo.get("T100"), segmentedInfo.get("T101"), segmentedInfo.get("T102"), segmentedInfo.get("T103"), segmentedInfo.get("T104"), segmentedInfo.get("T105"), segmentedInfo.get("T106"), segmentedInfo.get("T107"), segmentedInfo.get("T108"), segmentedInfo.get("T109"), segmentedInfo.get("T110"), segmentedInfo.get("T401"), segmentedInfo.get("T402"), segmentedInfo.get("T403"), segmentedInfo.get("T404"), segmentedInfo.get("T410"), segmentedInfo.get("T411"), segmentedInfo.get("T901"), segmentedInfo.get("T902"), segmentedInfo.get("T108-detail"))});
    }

    /**
     * Entry point for reporting; callers should finish all setters first, since values set
     * afterwards are not sent. Each call sends both events again.
     */
    public void reportTimeDelayInfo() {
        // Must run before any map is built, because both reports read DURATION values that this
        // step derives from the stored start and end times.
        this.data.calculateAllSegmentStates();
        KitLog.debug(TAG, "report content -> ");
        // Gson serializes the instance fields session, data and netProtocol; the static TAG is
        // skipped by Gson's default rules.
        KitLog.debug(TAG, GsonUtils.toJson(this));
        // Each report gets its own prepareReportMap result so the keys added by one report do not
        // leak into the other.
        reportSegmentedDelayTimeInfo(prepareReportMap());
        reportE2eDelayTimeInfo(prepareReportMap());
    }

    /**
     * A null or empty detail is ignored and leaves any earlier detail for that name in place;
     * otherwise the detail is stored and shows up in the segmented report.
     */
    public TimeDelayInfo setDataDetailState(TimeDelayProperty.SegmentedDetailName name, String detail) {
        if (TextUtils.isEmpty(detail)) {
            return this;
        }
        this.data.setSegmentStatesDetailMap(name, detail);
        return this;
    }

    /**
     * A null key returns -1, the same sentinel formatTime turns into "NULL"; other keys are
     * delegated to the data holder unchanged.
     */
    public long getSegmentState(TimeDelayProperty.Name key, TimeDelayProperty.Time time) {
        if (key == null) {
            return -1L;
        }
        return this.data.getSegmentState(key, time);
    }

    /**
     * A null key returns the literal "NULL" instead of delegating; other keys return whatever the
     * session holder stores.
     */
    public String getSessionState(TimeDelayProperty.Identification key) {
        if (key == null) {
            return "NULL";
        }
        return this.session.get(key);
    }

    /**
     * No null check here: the name and protocol go straight to the protocol holder, and the result
     * appears in the next report's netProt field.
     */
    public TimeDelayInfo setNetprotocolState(TimeDelayProperty.EventName name, TimeDelayProperty.Protocol netProt) {
        this.netProtocol.set(name, netProt);
        return this;
    }

    /**
     * Stores a raw value for one time field of a segment without validation; durations reported
     * later come from calculateAllSegmentStates, not necessarily from a DURATION value set here.
     */
    public TimeDelayInfo setSegmentState(TimeDelayProperty.Name key, TimeDelayProperty.Time time, long value) {
        this.data.setSegmentState(key, time, value);
        return this;
    }

    /**
     * Only a null value is ignored, so an empty string does overwrite an earlier value;
     * setDataDetailState, by contrast, also ignores empty strings.
     */
    public TimeDelayInfo setSessionState(TimeDelayProperty.Identification key, String value) {
        if (value == null) {
            return this;
        }
        this.session.set(key, value);
        return this;
    }
}
