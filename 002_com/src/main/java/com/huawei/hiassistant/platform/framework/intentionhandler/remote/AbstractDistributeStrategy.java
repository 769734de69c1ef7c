/*
 * Base for the distribution strategies, supplying shared result codes and the reporting done after
 * a distributed command ends. fullSceneReport fills the skill-distribution record from the command
 * data, elapsed time and cached device list, and reports it on every call. For a non-OK result it
 * also fills and reports the fault record. Subclasses call it from their result and timeout
 * callbacks.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler.remote;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.CommandData;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.ServiceDistributionFaultReporter;
import com.huawei.hiassistant.platform.base.util.OperationReportConstants;

abstract class AbstractDistributeStrategy implements DistributeStrategy {
    /**
     * Passed to callbacks and reports in place of a service result when the command times out.
     */
    protected static final int ERROR_DIS_TIMEOUT = -10;
    static final int RESULT_OK = 0;
    /**
     * Distance codes written to the record: "near" maps to 1, and any other value, null included,
     * maps to 2.
     */
    static final int RECORD_DISTANCE_TYPE_NEAR = 1;
    static final int RECORD_DISTANCE_TYPE_FAR = 2;

    /**
     * Fills the record returned by the fault reporter; the values go out only with the later
     * reportServiceDistributionFault call.
     */
    private void setSkillDistributionFaultRecordData(final CommandData commandData, String adapterLabel,
                                                     int resultCode, String devTypeList) {
        ServiceDistributionFaultReporter.getSkillDistributionFaultRecord()
                .setErrorCode(resultCode).setDestDevType(commandData.getDevType())
                .setFromDevType(devTypeList).setType(adapterLabel);
    }

    private void setSkillDistributionRecordData(final CommandData commandData, String adapterLabel,
                                   String costTime, int resultCode, String cachedDevicesList) {
        OperationReportConstants.SkillDistributionRecord skillDistributionRecord = OperationReportUtils
                .getInstance().getSkillDistributionRecord();
        skillDistributionRecord.setDestDevType(commandData.getDevType());
        // For example, distance type "near" records "1", while "far" or an empty value records
        // "2".
        final int distanceType = TextUtils.equals(commandData.getDistanceType(),
                "near")
                ? RECORD_DISTANCE_TYPE_NEAR : RECORD_DISTANCE_TYPE_FAR;
        skillDistributionRecord.setDistance(String.valueOf(distanceType))
                .setResult(String.valueOf(resultCode))
                .setFromDevType(cachedDevicesList).setType(adapterLabel).setDelay(costTime);
    }

    /**
     * 服务分发性能打点
     *
     * @param startTime   服务分发开始时间
     * @param commandData 分发命令数据
     * @param result      结果
     */
    void fullSceneReport(long startTime, CommandData commandData, int result) {
        // The adapter label is always "0".
        final String adapterLabel = String.valueOf(0);
        final long endTime = System.currentTimeMillis();
        // For example, a start of 1000 ms and an end of 1350 ms give a recorded delay of "350".
        final long costTime = endTime - startTime;
        final String cachedDevicesList = ModuleInstanceFactory.Ability.disService().getCachedDevicesList();
        setSkillDistributionRecordData(commandData, adapterLabel,
                String.valueOf(costTime), result,
                OperationReportUtils.parseDevicesListToReport(cachedDevicesList));
        OperationReportUtils.getInstance().reportSkillDistributionRecord();
        // Any result other than 0, ERROR_DIS_TIMEOUT included, adds a fault report after the
        // regular record.
        if (result != RESULT_OK) {
            setSkillDistributionFaultRecordData(commandData, adapterLabel, result,
                    OperationReportUtils.parseDevicesListToReport(cachedDevicesList));
            ServiceDistributionFaultReporter.reportServiceDistributionFault();
        }
    }
}
