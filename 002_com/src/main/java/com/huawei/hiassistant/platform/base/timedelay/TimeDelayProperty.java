/*
 * Defines the keys used by TimeDelayInfo: which time field of a segment to read, which protocol
 * and request type to record, which identification field to store, and which segment or detail to
 * name. Most constants carry a getName string and some also a getReportName string. The
 * report-facing string becomes the key in the maps sent to the maintenance reporter, so changing
 * it changes the reported key.
 */
package com.huawei.hiassistant.platform.base.timedelay;

public class TimeDelayProperty {
    /**
     * Selects which stored value of a segment to set or read; the reports read only DURATION.
     */
    enum Time {
        START("startTime"),
        END("endTime"),
        DURATION("duration");
        
        private final String name;

        Time(String key) {
            this.name = key;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * UNUSED renders as the text "null" in both names, so an unrecorded protocol is
     * distinguishable in the netProt string only by that word.
     */
    enum Protocol {
        UNUSED("null", "null"),
        QUIC("quic", "quic"),
        HTTP("http", "http");
        
        private final String name;
        private final String reportName;

        Protocol(String key, String reportKey) {
            this.name = key;
            this.reportName = reportKey;
        }

        public String getName() {
            return this.name;
        }

        public String getReportName() {
            return this.reportName;
        }
    }

    /**
     * The three request types whose protocol generateNetport summarizes; its labels are written in
     * TimeDelayInfo, not taken from these names.
     */
    enum EventName {
        TOKEN("generateToken", "generateToken"),
        EVENT("updateEvent", "updateEvent"),
        SPEECHRECOGNIZE("speechRecognize", "speechRecognize");

        private final String name;
        private final String reportName;

        EventName(String key, String reportKey) {
            this.name = key;
            this.reportName = reportKey;
        }

        public String getName() {
            return this.name;
        }

        public String getReportName() {
            return this.reportName;
        }
    }

    /**
     * getName is the internal key and getReportName the map key used by prepareReportMap, e.g.
     * APPID is reported as "app" and SESSIONID as "session"; the segmented log looks fields up by
     * these report names as literal strings.
     */
    enum Identification {
        APPID("appId", "app"),
        SESSIONID("sessionId", "session"),
        INTERACTIONID("interactionId", "interaction"),
        TRANSLOCATIONID("translocationId", "translocationId"),
        RECOGNIZER("recognizer", "recognizer"),
        INTENTIONID("intentionId", "intention"),
        DEVICETYPE("deviceType", "deviceType"),
        NETPORT("netProt", "netProt"),
        STARTMODE("startMode", "startMode"),
        DEVICEMODEL("deviceModel", "deviceModel"),
        ISWARMSTART("isWarmStart", "isWarmStart"),
        FULLDUPLEXMODE("fullDuplexMode", "fullDuplexMode");

        private final String name;
        private final String reportName;

        Identification(String key, String reportKey) {
            this.name = key;
            this.reportName = reportKey;
        }

        public String getName() {
            return this.name;
        }

        public String getReportName() {
            return this.reportName;
        }
    }

    /**
     * Names detail strings that accompany a segment; the getName value is the report key, e.g.
     * "T108-detail".
     */
    enum SegmentedDetailName {
        T108_DETAIL("T108-detail");

        private final String name;

        SegmentedDetailName(String value) {
            this.name = value;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * The getName value is the report key and may differ from the constant, e.g. T00101 is
     * reported as "T001-1" and T00501 as "T005-1"; the segmented log relies on the T1xx, T4xx and
     * T9xx names matching its literal keys.
     */
    enum Name {
        T100("T100"),
        T101("T101"),
        T102("T102"),
        T103("T103"),
        T104("T104"),
        T105("T105"),
        T106("T106"),
        T107("T107"),
        T108("T108"),
        T109("T109"),
        T110("T110"),
        T201("T201"),
        T202("T202"),
        T203("T203"),
        T210("T210"),
        T301("T301"),
        T302("T302"),
        T310("T310"),
        T401("T401"),
        T402("T402"),
        T403("T403"),
        T404("T404"),
        T410("T410"),
        T411("T411"),
        T901("T901"),
        T902("T902"),
        T00101("T001-1"),
        T00102("T001-2"),
        T00103("T001-3"),
        T00104("T001-4"),
        T00105("T001-5"),
        T00106("T001-6"),
        T002("T002"),
        T003("T003"),
        T004("T004"),
        T005("T005"),
        T00501("T005-1"),
        T006("T006"),
        T007("T007");

        private final String name;

        Name(String key) {
            this.name = key;
        }

        public String getName() {
            return this.name;
        }
    }
}
