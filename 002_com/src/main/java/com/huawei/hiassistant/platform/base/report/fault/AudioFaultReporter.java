/*
 * Reports audio faults, adding the calling package name and version code to the common fields. One
 * lazily created instance holds an AudioFaultRecord. Callers set its fields and call reportFault,
 * and the base class collects the shared keys, calls fillSpecificData here, sends the event and
 * resets the record.
 */
package com.huawei.hiassistant.platform.base.report.fault;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.LinkedHashMap;

public class AudioFaultReporter extends BaseFaultReporter {
    private static final String TAG = "AudioFaultReporter";

    public static class AudioFaultRecord extends BaseFaultRecord {
        private String packageName;

        private long versionCode;

        @Override
        public void reset() {
            super.reset();
            packageName = "";
            // 0 is the reset value for an unset version code, and packageName likewise becomes
            // empty rather than null.
            versionCode = 0L;
        }

        public String getPackageName() {
            return packageName;
        }

        public long getVersionCode() {
            return versionCode;
        }

        public AudioFaultRecord setPackageName(String packageNameParam) {
            this.packageName = packageNameParam;
            return this;
        }

        public AudioFaultRecord setVersionCode(long versionCodeParam) {
            this.versionCode = versionCodeParam;
            return this;
        }
    }

    /**
     * This constructor is package-private, unlike the ASR reporter's, so classes in this package
     * can create instances besides the singleton.
     */
    AudioFaultReporter() {
        super(941002001, new AudioFaultRecord());
    }

    public static AudioFaultReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected void fillSpecificData(LinkedHashMap<String, Object> eventDetail) {
        if (faultRecord instanceof AudioFaultRecord) {
            AudioFaultRecord audioFaultRecord = (AudioFaultRecord) faultRecord;
            eventDetail.put("packageName", audioFaultRecord.getPackageName());
            eventDetail.put("versionCode", audioFaultRecord.getVersionCode());
        } else {
            KitLog.warn(TAG, "fillSpecificData: unexpected type");
        }
    }

    @Override
    public AudioFaultRecord getFaultRecord() {
        // Replaces a record of the wrong type, or a null one left when the constructor had no app
        // context, so callers always get an AudioFaultRecord to fill.
        if (faultRecord instanceof AudioFaultRecord) {
            return (AudioFaultRecord) faultRecord;
        }
        KitLog.error(TAG, "AudioFaultRecord class type error:" + faultRecord);
        AudioFaultRecord faultRecordNew = new AudioFaultRecord();
        setFaultRecord(faultRecordNew);
        return faultRecordNew;
    }

    private static class SingletonHolder {
        private static final AudioFaultReporter INSTANCE = new AudioFaultReporter();
    }
}
