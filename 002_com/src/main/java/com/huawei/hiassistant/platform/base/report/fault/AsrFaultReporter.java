/*
 * Builds and sends speech-recognition fault events. One AsrFaultReporter instance owns one
 * AsrFaultRecord, and callers fill it through getFaultRecord and its chained setters. They then
 * call the inherited reportFault, which collects the common fields, calls fillSpecificData here to
 * append the ability name, version and return code, sends the map and resets the record. The
 * record is mutable state kept between reports, so whatever is set before one report is cleared
 * right after it.
 */
package com.huawei.hiassistant.platform.base.report.fault;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.LinkedHashMap;

public class AsrFaultReporter extends BaseFaultReporter {
    private static final String TAG = "AsrFaultReporter";

    public static class AsrFaultRecord extends BaseFaultRecord {
        private String abilityName;

        private String abilityVersion;

        /**
         * -1 means no return code was set, and reset restores the same value.
         */
        private int abilityRetCode = -1;

        @Override
        public void reset() {
            super.reset();
            // Reset stores empty strings, while a fresh record holds null until its first set or
            // reset.
            abilityName = "";
            abilityVersion = "";
            abilityRetCode = -1;
        }

        public String getAbilityName() {
            return abilityName;
        }

        public int getAbilityRetCode() {
            return abilityRetCode;
        }

        public String getAbilityVersion() {
            return abilityVersion;
        }

        public AsrFaultRecord setAbilityName(String abilityNameParam) {
            abilityName = abilityNameParam;
            return this;
        }

        public AsrFaultRecord setAbilityRetCode(int abilityRetCodeParam) {
            abilityRetCode = abilityRetCodeParam;
            return this;
        }

        public AsrFaultRecord setAbilityVersion(String abilityVersionParam) {
            abilityVersion = abilityVersionParam;
            return this;
        }
    }

    private AsrFaultReporter() {
        // The event id passed here is what the no-argument reportFault sends.
        super(941002002, new AsrFaultRecord());
    }

    public static AsrFaultReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected void fillSpecificData(LinkedHashMap<String, Object> eventDetail) {
        // The base version adds nothing, so the three keys below follow the common keys in map
        // order.
        super.fillSpecificData(eventDetail);

        if (faultRecord instanceof AsrFaultRecord) {
            AsrFaultRecord asrFaultRecord = (AsrFaultRecord) faultRecord;
            eventDetail.put("abilityName", asrFaultRecord.getAbilityName());
            eventDetail.put("abilityVersion", asrFaultRecord.getAbilityVersion());
            eventDetail.put("abilityRetCode", asrFaultRecord.getAbilityRetCode());
        } else {
            KitLog.warn(TAG, "fillSpecificData: unexpected type");
        }
    }

    @Override
    public AsrFaultRecord getFaultRecord() {
        // A null record, left when the constructor found no app context, also fails this check and
        // is replaced by a new one without package name or version.
        if (faultRecord instanceof AsrFaultRecord) {
            return (AsrFaultRecord) faultRecord;
        }
        KitLog.error(TAG, "InteractionFaultRecord class type error:" + faultRecord);
        AsrFaultRecord faultRecordNew = new AsrFaultRecord();
        setFaultRecord(faultRecordNew);
        return faultRecordNew;
    }

    private static class SingletonHolder {
        private static final AsrFaultReporter INSTANCE = new AsrFaultReporter();
    }
}
