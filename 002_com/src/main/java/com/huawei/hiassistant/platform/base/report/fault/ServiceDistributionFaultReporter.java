/*
 * Reports skill distribution faults from one static record that callers reach through
 * getSkillDistributionFaultRecord. Callers set its command type, device types and error code, then
 * call reportServiceDistributionFault. That method copies those values into an ordered map, picks
 * a description from the error code, sends the event and resets the record.
 */
package com.huawei.hiassistant.platform.base.report.fault;

import com.huawei.hiassistant.platform.base.report.ReportFactory;
import com.huawei.hiassistant.platform.base.util.OperationReportConstants;

import java.util.LinkedHashMap;

public class ServiceDistributionFaultReporter {
    public static class SkillDistributionFaultRecord extends
        OperationReportConstants.SkillDistributionRecord {
        private String description;

        /**
         * -1000 is the unset value, and it hits the default branch of the description switch.
         */
        private int errorCode = -1000;

        @Override
        public void reset() {
            super.reset();
            errorCode = -1000;
            description = "";
        }

        public String getDescription() {
            return description;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public SkillDistributionFaultRecord setDescription(String value) {
            description = value;
            return this;
        }

        public SkillDistributionFaultRecord setErrorCode(int value) {
            errorCode = value;
            return this;
        }
    }

    /**
     * Shared by all callers in the process and never reassigned, so only reset clears it.
     */
    private static SkillDistributionFaultRecord skillDistributionFaultRecord =
        new SkillDistributionFaultRecord();

    /**
     * Reports the current skill distribution fault and resets the record.
     */
    public static void reportServiceDistributionFault() {
        LinkedHashMap<String, Object> eventDetail = new LinkedHashMap<>();
        eventDetail.put("commandType", skillDistributionFaultRecord.getType());
        eventDetail.put("deviceType", skillDistributionFaultRecord.getFromDevType());
        eventDetail.put("targetDeviceType", skillDistributionFaultRecord.getDestDevType());
        eventDetail.put("errorCode", skillDistributionFaultRecord.getErrorCode());

        // The description text comes from the error code switch, not from the record's description
        // field.
        eventDetail.put("description", getServiceDistributionErrorDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
            941002009, eventDetail);

        // Reset runs after sending, so the next fault starts from -1000 and an empty description.
        skillDistributionFaultRecord.reset();
    }

    /**
     * Maps the recorded error code to a description.
     *
     * @return description of the error code
     */
    private static String getServiceDistributionErrorDescription() {
        String description;
        // For example, error code -100 selects the remote-busy text, while 5 or the unset -1000
        // falls to the default text.
        switch (skillDistributionFaultRecord.getErrorCode()) {
            case -2:
                description = "VideoApi:: send command timeout.";
                break;
            case -1:
                description = "VideoApi:: send command error.";
                break;
            case -11:
                description = "DM:: payload params error.";
                break;
            case -3:
                description = "VideoApi:: com.huawei.himovie apk level not support.";
                break;
            case 1:
                description = "com.huawei.himovie::no video playback information.";
                break;
            case -100:
                description = "RemoteVoiceKit:: remote hiVoice busy.";
                break;
            default:
                description = "DisClient error or errorCode invalid";
                break;
        }

        return description;
    }

    /**
     * Returns the live shared record rather than a copy, so setters on it change what the next
     * report sends.
     */
    public static SkillDistributionFaultRecord getSkillDistributionFaultRecord() {
        return skillDistributionFaultRecord;
    }
}
