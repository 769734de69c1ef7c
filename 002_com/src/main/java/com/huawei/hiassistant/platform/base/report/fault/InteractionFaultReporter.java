/*
 * Reports interaction faults, adding status code, recognize mode, decision result and recognize
 * return code to the common fault fields. One lazily created instance holds an
 * InteractionFaultRecord that callers fill through getFaultRecord and the chained setters. The
 * inherited reportFault reads the record, calls fillSpecificData here, sends the event and then
 * resets the record.
 */
package com.huawei.hiassistant.platform.base.report.fault;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.LinkedHashMap;

public class InteractionFaultReporter extends BaseFaultReporter {
    private static final String TAG = "InteractionFaultReporter";

    public static class InteractionFaultRecord extends BaseFaultRecord {
        private String decisionResult;

        private String translocationId;

        /**
         * -200 here and -1 for recognizeMode are the unset values, and reset restores the same
         * ones.
         */
        private int statusCode = -200;

        private int recognizeMode = -1;

        private int recognizeRetCode;

        @Override
        public void reset() {
            super.reset();
            statusCode = -200;
            decisionResult = "";
            recognizeMode = -1;
            translocationId = "";
            recognizeRetCode = -1;
        }

        public String getDecisionResult() {
            return decisionResult;
        }

        public int getRecognizeMode() {
            return recognizeMode;
        }

        public int getRecognizeRetCode() {
            return recognizeRetCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getTranslocationId() {
            return translocationId;
        }

        public InteractionFaultRecord setDecisionResult(String decisionResultParam) {
            decisionResult = decisionResultParam;
            return this;
        }

        public InteractionFaultRecord setRecognizeMode(int recognizeModeParam) {
            recognizeMode = recognizeModeParam;
            return this;
        }

        public InteractionFaultRecord setRecognizeRetCode(int recognizeRetCodeParam) {
            recognizeRetCode = recognizeRetCodeParam;
            return this;
        }

        public InteractionFaultRecord setStatusCode(int statusCodeParam) {
            statusCode = statusCodeParam;
            return this;
        }

        public InteractionFaultRecord setTranslocationId(String translocationIdParam) {
            translocationId = translocationIdParam;
            return this;
        }
    }

    InteractionFaultReporter() {
        super(941002007, new InteractionFaultRecord());
    }

    public static InteractionFaultReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected void fillSpecificData(
            LinkedHashMap<String, Object> eventDetail) {
        // A null record also fails this check, so the event then goes out with only the common
        // keys.
        if (faultRecord instanceof InteractionFaultRecord) {
            InteractionFaultRecord interactionFaultRecord = (InteractionFaultRecord) faultRecord;
            eventDetail.put("statusCode", interactionFaultRecord.getStatusCode());
            eventDetail.put("recognizeMode", interactionFaultRecord.getRecognizeMode());
            eventDetail.put("decisionResult", interactionFaultRecord.getDecisionResult());
            // The recognize return code is sent under the key abilityRetCode, the same key the ASR
            // reporter uses for its ability return code.
            eventDetail.put("abilityRetCode", interactionFaultRecord.getRecognizeRetCode());
        } else {
            KitLog.warn(TAG, "fillSpecificData: unexpected type");
        }
    }

    @Override
    public InteractionFaultRecord getFaultRecord() {
        // When the record is missing or of another type, a new InteractionFaultRecord is installed
        // and returned, so the caller's setters land on the record that reportFault will read.
        if (faultRecord instanceof InteractionFaultRecord) {
            return (InteractionFaultRecord) faultRecord;
        }
        KitLog.error(TAG, "InteractionFaultRecord class type error:" + faultRecord);
        InteractionFaultRecord faultRecordNew = new InteractionFaultRecord();
        setFaultRecord(faultRecordNew);
        return faultRecordNew;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the constructor and its
     * app-context lookup run then, once, under JVM class-initialization locking.
     */
    private static class SingletonHolder {
        private static final InteractionFaultReporter INSTANCE = new InteractionFaultReporter();
    }
}
