/*
 * Reports text-to-speech faults, adding a language and an engine type to the common fields. A
 * single instance created on the first getInstance call owns a TtsFaultRecord. Callers fill it
 * through getFaultRecord, and then reportFault reads it, calls fillSpecificData here, sends the
 * event and resets the record.
 */
package com.huawei.hiassistant.platform.base.report.fault;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.FaultEventReportConstants;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.LinkedHashMap;

public class TtsFaultReporter extends BaseFaultReporter {
    private static final String TAG = "TtsFaultReporter";

    TtsFaultReporter() {
        super(941002004, new TtsFaultRecord());
    }

    public static class TtsFaultRecord extends BaseFaultRecord {
        private String speakLanguage;

        private String initLanguage;

        /**
         * Starts at, and resets to, the default engine type from FaultEventReportConstants.
         */
        private int engineType = FaultEventReportConstants.DEFAULT_TTS_ENGINE_TYPE;

        @Override
        public void reset() {
            super.reset();
            // Both languages become empty strings, so after a report the language key is empty
            // unless one of them is set again.
            this.speakLanguage = "";
            this.initLanguage = "";
            this.engineType = FaultEventReportConstants.DEFAULT_TTS_ENGINE_TYPE;
        }

        public int getEngineType() {
            return this.engineType;
        }

        public String getInitLanguage() {
            return this.initLanguage;
        }

        public String getSpeakLanguage() {
            return this.speakLanguage;
        }

        public TtsFaultRecord setEngineType(int engineTypeParam) {
            this.engineType = engineTypeParam;
            return this;
        }

        public TtsFaultRecord setInitLanguage(String initLanguageParam) {
            this.initLanguage = initLanguageParam;
            return this;
        }

        public TtsFaultRecord setSpeakLanguage(String speakLanguageParam) {
            this.speakLanguage = speakLanguageParam;
            return this;
        }
    }

    public static TtsFaultReporter getInstance() {
        return TtsFaultReporter.SingletonHolder.INSTANCE;
    }

    @Override
    protected void fillSpecificData(LinkedHashMap<String, Object> eventDetail) {
        if (faultRecord instanceof TtsFaultRecord) {
            TtsFaultRecord ttsFaultRecord = (TtsFaultRecord) faultRecord;

            // fall back to the init language when no speak language is set
            String ttsLanguage = ttsFaultRecord.getSpeakLanguage();
            // isEmpty treats null as empty too, so a null speak language with init language en-US
            // reports en-US.
            eventDetail.put("language",
                TextUtils.isEmpty(ttsLanguage) ? ttsFaultRecord.getInitLanguage() : ttsLanguage);
            eventDetail.put("engineType", ttsFaultRecord.getEngineType());
        } else {
            KitLog.warn(TAG, "fillSpecificData: unexpected type");
        }
    }

    @Override
    public TtsFaultRecord getFaultRecord() {
        // A missing or wrong-typed record is swapped for a new TtsFaultRecord, which lacks the
        // package name and version the constructor would have set.
        if (faultRecord instanceof TtsFaultRecord) {
            return (TtsFaultRecord) faultRecord;
        }
        KitLog.error(TAG, "TtsFaultRecord class type error:" + faultRecord);
        TtsFaultRecord faultRecordNew = new TtsFaultRecord();
        setFaultRecord(faultRecordNew);
        return faultRecordNew;
    }

    private static class SingletonHolder {
        private static final TtsFaultReporter INSTANCE = new TtsFaultReporter();
    }
}
