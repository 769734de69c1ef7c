/*
 * Collects operation and fault statistics for a voice assistant and sends each one as a key-value
 * event through reporters named "operation", "maintenance" and "fault". A single shared instance
 * holds one mutable record object per event kind. Callers get a record through its getter and fill
 * it during an interaction. They then call the matching report method, which copies the fields
 * into an ordered map, adds session, dialog or interaction ids, sends the event and resets the
 * record. Outside oversea mode, many operation events also carry the app id and device id and are
 * mirrored to the maintenance reporter.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.bean.VoiceContact;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.report.ReportFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 运营及故障信息收集信息工具类
 */
public class OperationReportUtils {
    private static final String TAG = "OperationReportUtils";

    /**
     * Maps a response's task type string to the code sent as taskType in the recognize event. For
     * example, "CARRYON" becomes "2", and any type that is not one of the four keys is sent as an
     * empty string.
     */
    private static final Map<String, String> TASK_TYPE_MAP = new HashMap<>(4);

    /**
     * hashMap默认容量大小16
     */
    private static final int DEF_HASH_MAP_SIZE = 16;

    /**
     * 意图执行超时时间8000ms
     */
    private static final long TIME_OUT = 8_000L;

    /**
     * Separator in the translocation id, which several methods build as devF + "&" + session id +
     * "&" + interaction id so one string ties an event to its session and interaction.
     */
    private static final String AND = "&";

    static {
        TASK_TYPE_MAP.put("MULTITURN", "1");
        TASK_TYPE_MAP.put("CARRYON", "2");
        TASK_TYPE_MAP.put("FOLLOWUP", "3");
        TASK_TYPE_MAP.put("NEW", "4");
    }

    /**
     * Sent as the "app" field only when DeviceUtil.isOversea() is false. It stays empty until
     * setAppId is called and is read at send time, not copied into the records.
     */
    private String appId = "";

    /**
     * Sent as deviceType in the kit life-cycle event and copied into the three network-switch
     * records. Several other events read the device type from SystemProxyFactory or DeviceUtil
     * instead of this field.
     */
    private String deviceType = "";

    /**
     * Each fault record is created once with the singleton and reused. Its report method reads it
     * into a map, sends it to the "fault" reporter and resets it, so values set after one report
     * belong to the next event.
     */
    private FaultEventReportConstants.SkillDistributionFaultRecord skillDistributionFaultRecord = new FaultEventReportConstants.SkillDistributionFaultRecord();

    private FaultEventReportConstants.UploadContactsFaultRecord uploadContactsFaultRecord = new FaultEventReportConstants.UploadContactsFaultRecord();

    private FaultEventReportConstants.InteractionFaultRecord interactionFaultRecord = new FaultEventReportConstants.InteractionFaultRecord();

    private FaultEventReportConstants.AccessTokenFaultRecord accessTokenFaultRecord = new FaultEventReportConstants.AccessTokenFaultRecord();

    private FaultEventReportConstants.AccessAuthFaultRecord accessAuthFaultRecord = new FaultEventReportConstants.AccessAuthFaultRecord();

    private FaultEventReportConstants.NluFaultRecord nluFaultRecord = new FaultEventReportConstants.NluFaultRecord();

    private FaultEventReportConstants.AsrFaultRecord asrFaultRecord = new FaultEventReportConstants.AsrFaultRecord();

    private FaultEventReportConstants.AudioFaultRecord audioFaultRecord = new FaultEventReportConstants.AudioFaultRecord();

    private FaultEventReportConstants.TtsFaultRecord ttsFaultRecord = new FaultEventReportConstants.TtsFaultRecord();

    private FaultEventReportConstants.BaseFaultRecord callFaultRecord = new FaultEventReportConstants.BaseFaultRecord();

    /**
     * Operation records follow the same pattern: callers fill them in place through the getters,
     * and one report method reads each record and resets it after sending.
     */
    private OperationReportConstants.GrsInfoRecord grsInfoRecord = new OperationReportConstants.GrsInfoRecord();

    private OperationReportConstants.OperationNluIntentionCollect operationNluIntentionCollect = new OperationReportConstants.OperationNluIntentionCollect();

    private OperationReportConstants.NetworkStatusCollection networkStatusCollection = new OperationReportConstants.NetworkStatusCollection();

    private OperationReportConstants.RecognizerSwitchCollection90005 recognizerSwitchCollection90005 = new OperationReportConstants.RecognizerSwitchCollection90005();

    private OperationReportConstants.NetworkChecker90006 networkChecker90006 = new OperationReportConstants.NetworkChecker90006();

    private OperationReportConstants.SwitchToHiaiCollection90007 switchToHiaiCollection90007 = new OperationReportConstants.SwitchToHiaiCollection90007();

    private OperationReportConstants.BusinessFlowRecognizeRecord businessFlowRecognizeRecord = new OperationReportConstants.BusinessFlowRecognizeRecord();

    private OperationReportConstants.TtsRecord ttsRecord = new OperationReportConstants.TtsRecord();

    private OperationReportConstants.IntentionExecuteRecord intentionExecuteRecord = new OperationReportConstants.IntentionExecuteRecord();

    private OperationReportConstants.ChatModeReportRecord chatModeReportRecord = new OperationReportConstants.ChatModeReportRecord();

    private OperationReportConstants.DelayTimeRecord delayTimeRecord = new OperationReportConstants.DelayTimeRecord();

    private OperationReportConstants.KitLifeCycleRecord kitLifeCycleRecord = new OperationReportConstants.KitLifeCycleRecord();

    private OperationReportConstants.RecordTypeRecord recordTypeRecord = new OperationReportConstants.RecordTypeRecord();

    private OperationReportConstants.InterruptRecord interruptRecord = new OperationReportConstants.InterruptRecord();

    private OperationReportConstants.SkillDistributionRecord skillDistributionRecord = new OperationReportConstants.SkillDistributionRecord();

    private OperationReportConstants.TimeOutRecord timeOutRecord = new OperationReportConstants.TimeOutRecord();

    private OperationReportConstants.ContactUploadInfoRecord contactUploadInfoRecord = new OperationReportConstants.ContactUploadInfoRecord();

    private OperationReportConstants.MultiIntentRecord multiIntentRecord = new OperationReportConstants.MultiIntentRecord();

    private OperationReportConstants.ProviderExecuteRecord providerExecuteRecord = new OperationReportConstants.ProviderExecuteRecord();

    private OperationReportConstants.DsRegisterRecord dsRegisterRecord = new OperationReportConstants.DsRegisterRecord();

    /**
     * How the user left the app last: "power", "home" or "multitask".
     */
    private String exitType = "";

    /**
     * Private, so the only instance is the one built by SingletonHolder.
     */
    private OperationReportUtils() {
    }

    /**
     * 获取实例
     *
     * @return OperationReportUtils实例
     */
    public static OperationReportUtils getInstance() {
        // Every caller gets the same object, so all the records below are shared by every part of
        // the program that reports through this class.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 构建STR
     *
     * @param values 待处理List<String>类型的入参
     * @return 以|拼接的字符串
     */
    private String buildStr(List<String> values) {
        // Joins the values with "|" by appending a bar after each value and then cutting off the
        // last one. For ["A","B"] the builder holds "A|B|" and the result is "A|B". An empty list
        // gives "". The list must not be null, because size() is called first.
        String defaultValue = "";
        if (values.size() != 0) {
            StringBuilder sbTemp = new StringBuilder();
            for (String value : values) {
                sbTemp.append(value).append("|");
            }
            defaultValue = sbTemp.substring(0, sbTemp.length() - 1);
        }
        return defaultValue;
    }

    /**
     * NLP服务器环节进行非法性校验
     */
    private void convertValidNluMaintenance() {
        // Each of the four durations must lie between 0 and 60000 ms inclusive. A value outside
        // that range is replaced by 0, and the ASR error code is set to 17002006. So a
        // firstWordCost of 75000 is sent as 0 with that code, which overwrites any code set
        // earlier, including 17002016.
        if (operationNluIntentionCollect.getRunTime() > 60000L || operationNluIntentionCollect.getRunTime() < 0) {
            operationNluIntentionCollect.setRunTime(0L);
            operationNluIntentionCollect.setAsrErrorCode(17002006);
        }
        if (operationNluIntentionCollect.getVoiceStreamTime() > 60000L || operationNluIntentionCollect.getVoiceStreamTime() < 0) {
            operationNluIntentionCollect.setVoiceStreamTime(0L);
            operationNluIntentionCollect.setAsrErrorCode(17002006);
        }
        if (operationNluIntentionCollect.getLastWordCost() > 60000L || operationNluIntentionCollect.getLastWordCost() < 0) {
            operationNluIntentionCollect.setLastWordCost(0L);
            operationNluIntentionCollect.setAsrErrorCode(17002006);
        }
        if (operationNluIntentionCollect.getFirstWordCost() > 60000L || operationNluIntentionCollect.getFirstWordCost() < 0) {
            operationNluIntentionCollect.setFirstWordCost(0L);
            operationNluIntentionCollect.setAsrErrorCode(17002006);
        }
    }

    private String getNetworkStatusInfo() {
        // The translocation id ties this network snapshot to the current session and interaction,
        // in the form devF&session&interaction.
        String translocationId = DeviceUtil.getDevF(IAssistantConfig.getInstance().getAppContext()) + AND
                + BusinessFlowId.getInstance().getSessionId() + AND + BusinessFlowId.getInstance().getInteractionId();
        networkStatusCollection.setTranslocationId(translocationId);
        networkStatusCollection.setNetType(NetworkUtil.getNetworkType(IAssistantConfig.getInstance().getAppContext()));
        networkStatusCollection.setRsrp(ModuleInstanceFactory.Commander.networkCheckProvider().getRsrp());
        networkStatusCollection.setNetQoeData(ModuleInstanceFactory.Commander.networkCheckProvider().getNetworkQoeInfo());
        // The availability check is stored as an int: 1 when isHiVoiceAvailable() returns true,
        // else 0.
        int netCheckResult = ModuleInstanceFactory.Commander.networkCheckProvider().isHiVoiceAvailable() ? 1 : 0;
        networkStatusCollection.setNetCheckResult(netCheckResult);
        // The collection is serialised to JSON before reset(), so the returned string holds this
        // snapshot while the shared object is cleared for the next call. Swapping the two lines
        // would return an emptied record.
        String netCheckResultJson = GsonUtils.toJson(networkStatusCollection);
        networkStatusCollection.reset();
        return netCheckResultJson;
    }

    /**
     * 获取服务分发错误描述
     *
     * @return errorDescription String 错误描述
     */
    private String getServiceDistributionErrorDescription() {
        String errorDescription;
        // Picks a fixed description from the error code currently in skillDistributionFaultRecord,
        // so it must run before that record is reset. Any code without a case, 0 included, gets
        // the default text.
        int errorCodeTemp = skillDistributionFaultRecord.getErrorCode();
        switch (errorCodeTemp) {
            case -100:
                errorDescription = "RemoteVoiceKit:: remote hiVoice busy.";
                break;
            case -1:
                errorDescription = "VideoApi:: send command error.";
                break;
            case -2:
                errorDescription = "VideoApi:: send command timeout.";
                break;
            case -3:
                errorDescription = "VideoApi:: com.huawei.himovie apk level not support.";
                break;
            case -11:
                errorDescription = "DM:: payload params error.";
                break;
            case 1:
                errorDescription = "com.huawei.himovie::no video playback information.";
                break;
            default:
                errorDescription = "DisClient error or errorCode invalid";
        }
        return errorDescription;
    }

    /**
     * parse devicesListToReport
     *
     * @param devicesListFormDis devicesListFormDis
     * @return device type
     */
    public static String parseDevicesListToReport(String devicesListFormDis) {
        // A null or empty input returns "" without any parsing.
        if (TextUtils.isEmpty(devicesListFormDis)) {
            KitLog.info(TAG, "parseDevicesListToReport devicesListFormDis is empty");
            return "";
        }
        String devType = "";
        try {
            // Malformed text raises JsonSyntaxException, and a root that is not an object raises
            // IllegalStateException. Both are caught below, so the method logs and returns the
            // devType found so far instead of throwing.
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(devicesListFormDis).getAsJsonObject();
            JsonArray deviceListJson = jsonObject.getAsJsonArray("deviceList");
            // A missing deviceList key gives null here, and the result is "".
            if (deviceListJson == null) {
                return "";
            }
            // Elements without distanceType are skipped. The first element that has it ends the
            // loop whatever its value, so devType is set only when that element's distanceType is
            // "local". If the first tagged device is "remote" and the second is "local", the
            // result is "".
            for (JsonElement element : deviceListJson) {
                JsonObject deviceInfo = element.getAsJsonObject();
                if (deviceInfo == null || !deviceInfo.has("distanceType")) {
                    continue;
                }
                String distanceType = deviceInfo.get("distanceType").getAsString();
                if (TextUtils.equals(distanceType, "local")) {
                    devType = deviceInfo.get("devType").getAsString();
                }
                break;
            }

        } catch (JsonSyntaxException error) {
            KitLog.error(TAG, "device type is wrong");
        } catch (IllegalStateException error) {
            KitLog.error(TAG, "deviceList not a jsonObject");
        }
        return devType;
    }

    private void reportBusinessFlowRecognizeRecord() {
        // Builds the recognize event from the record that the public overload has just filled.
        // LinkedHashMap keeps the keys in insertion order for the reporter.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        // Outside oversea mode the event also carries the app id and the compat UDID; in oversea
        // mode both keys are left out of the map.
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("dialog", businessFlowRecognizeRecord.getDialogId());
        mapEvent.put("interaction", businessFlowRecognizeRecord.getTurnId());
        mapEvent.put("domain", businessFlowRecognizeRecord.getDomainId());
        mapEvent.put("subDomain", businessFlowRecognizeRecord.getSubDomainId());
        mapEvent.put("intent", businessFlowRecognizeRecord.getIntentId());
        mapEvent.put("asr", businessFlowRecognizeRecord.getAsrResult());
        mapEvent.put("nlp", businessFlowRecognizeRecord.getNlpResult());
        mapEvent.put("isFinished", businessFlowRecognizeRecord.getFinished());
        mapEvent.put("directive", businessFlowRecognizeRecord.getDirectives());
        mapEvent.put("taskType", businessFlowRecognizeRecord.getTaskType());
        mapEvent.put("missSlot", businessFlowRecognizeRecord.getMissSlot());
        mapEvent.put("slotType", businessFlowRecognizeRecord.getFilledSlots());
        mapEvent.put("totalSlot", businessFlowRecognizeRecord.getTotalSlot());
        mapEvent.put("detailResult", businessFlowRecognizeRecord.getDetailResult());
        mapEvent.put("isChangeDomain", String.valueOf(businessFlowRecognizeRecord.isChangeDomain()));
        mapEvent.put("deviceType", SystemProxyFactory.getProxy().getDeviceType());
        // The same map goes to the operation reporter as event 2029. Only outside oversea mode is
        // it also sent to the maintenance reporter.
        ReportFactory.getReporter("operation").reportEvent(0, false,
                2029, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    2029, mapEvent);
        }
        // Reset after both sends so the next turn starts from an empty record.
        businessFlowRecognizeRecord.reset();
    }

    /**
     * 上报呼出故障日志
     */
    private void reportCallFault() {
        // Sends the call fault with the session, interaction and dialog ids read from
        // BusinessFlowId at send time, not from the record.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("errorCode", callFaultRecord.getErrorCode());
        mapEvent.put("description", callFaultRecord.getDescription());
        mapEvent.put("kitSdkVersion", callFaultRecord.getKitVersion());
        mapEvent.put("appPkgName", callFaultRecord.getAppPkgName());
        mapEvent.put("appVersion", callFaultRecord.getAppVersion());
        mapEvent.put("sessionId", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("interactionId", BusinessFlowId.getInstance().getInteractionId());
        mapEvent.put("dialogId", BusinessFlowId.getInstance().getDialogId());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002010, mapEvent);
        // Cleared right after sending, so the next call fault starts from an empty record.
        callFaultRecord.reset();
    }

    /**
     * 上报NLU运营维测数据
     */
    private void reportNluMaintenance() {
        Map<String, String> mapEvent = new LinkedHashMap<>();
        // Reads operationNluIntentionCollect after reportNluMaintenanceData has filled it and
        // range-checked it. Every value is sent as a string.
        mapEvent.put("deviceType", String.valueOf(DeviceUtil.getDeviceName()));
        mapEvent.put("appLanguage", IAssistantConfig.getCurrentVoiceLang());
        // The system language is the language of the first entry of the default LocaleList, or ""
        // when that entry is null.
        mapEvent.put("systemLanguage", LocaleList.getDefault().get(0) == null ? "" : LocaleList.getDefault().get(0).getLanguage());
        mapEvent.put("serverUrl", operationNluIntentionCollect.getAsServerUrl());
        mapEvent.put("startTime", String.valueOf(operationNluIntentionCollect.getSpeechStartTime()));
        mapEvent.put("endTime", String.valueOf(operationNluIntentionCollect.getSpeechEndTime()));
        mapEvent.put("firstWordCost", String.valueOf(operationNluIntentionCollect.getFirstWordCost()));
        // A negative last-word cost is sent as 0.
        long lastWordCost = operationNluIntentionCollect.getLastWordCost() >= 0 ? operationNluIntentionCollect.getLastWordCost() : 0;
        mapEvent.put("lastWordCost", String.valueOf(lastWordCost));
        mapEvent.put("asrErrorCode", String.valueOf(operationNluIntentionCollect.getAsrErrorCode()));
        mapEvent.put("voiceStreamTime", String.valueOf(operationNluIntentionCollect.getVoiceStreamTime()));
        mapEvent.put("uploadVoiceSize", String.valueOf(operationNluIntentionCollect.getUploadVoiceSize()));
        mapEvent.put("runTime", String.valueOf(operationNluIntentionCollect.getRunTime()));
        mapEvent.put("domain", operationNluIntentionCollect.getNluDomainId());
        mapEvent.put("intent", operationNluIntentionCollect.getNluIntent());
        mapEvent.put("nluErrorCode", String.valueOf(operationNluIntentionCollect.getNluErrorCode()));
        mapEvent.put("detailResults", operationNluIntentionCollect.getDetailResults());
        mapEvent.put("reqType", operationNluIntentionCollect.getReqType());
        // appErrorCode carries any code set on the record before this call, such as 24001 from
        // reportCallFault(VoiceKitMessage).
        mapEvent.put("appErrorCode", String.valueOf(operationNluIntentionCollect.getAppErrorCode()));
        mapEvent.put("translocationId", operationNluIntentionCollect.getTranslocationId());
        // Maintenance event 90002 with 1 as first argument, sent in every mode.
        ReportFactory.getReporter("maintenance").reportEvent(1, false,
                90002, mapEvent);
        // Reset after sending, so timestamps from this turn do not leak into the next report.
        operationNluIntentionCollect.reset();
    }

    /**
     * 如果使用第三方识别率，上报识别率切换事件
     */
    private void uploadData90005() {
        // Session and interaction are sent as empty strings, because the ids are already inside
        // translocationId. The record is not reset here; reportSwitchRecognizerEvent resets it
        // after this returns.
        Map<String, String> map = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        map.put("deviceType", recognizerSwitchCollection90005.getDeviceType());
        map.put("translocationId", recognizerSwitchCollection90005.getTranslocationId());
        map.put("app", recognizerSwitchCollection90005.getApp());
        map.put("session", "");
        map.put("interaction", "");
        map.put("lastNetCheckTime", String.valueOf(recognizerSwitchCollection90005.getLastNetCheckTime()));
        map.put("lastNetCheckRes", recognizerSwitchCollection90005.getLastNetCheckRes());
        map.put("curTimestamp", String.valueOf(recognizerSwitchCollection90005.getCurTimestamp()));
        map.put("last5NetCheckDetail", recognizerSwitchCollection90005.getLast5NetCheckDetail());
        // In oversea mode nothing is sent, though the caller still fills and resets the record.
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(1, false,
                    90005, map);
        }
    }

    /**
     * 上报多次网络检测结果事件
     */
    private void uploadData90006() {
        // Same layout as event 90005, but with the start condition, the check results and the
        // failure counts sent as strings.
        Map<String, String> map = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        map.put("deviceType", networkChecker90006.getDeviceType());
        map.put("translocationId", networkChecker90006.getTranslocationId());
        map.put("app", networkChecker90006.getApp());
        map.put("session", "");
        map.put("interaction", "");
        map.put("startCondition", networkChecker90006.getStartCondition());
        map.put("result", networkChecker90006.getAllResult());
        map.put("failCount", String.valueOf(networkChecker90006.getFailedCount()));
        map.put("maxContinousFailCount", String.valueOf(networkChecker90006.getMaxContinuousFailedCount()));
        // Sent only outside oversea mode; reportNetworkChecker90006 resets the record afterwards
        // either way.
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(1, false,
                    90006, map);
        }
    }

    /**
     * 从内置识别率切换到HIAI识别率时上报
     */
    private void uploadData90007() {
        // Like event 90005, plus recognizeType, netType and errorCode. netType was stored as a
        // string by reportSwitchToHiaiEvent just before this call.
        Map<String, String> map = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        map.put("deviceType", switchToHiaiCollection90007.getDeviceType());
        map.put("translocationId", switchToHiaiCollection90007.getTranslocationId());
        map.put("app", switchToHiaiCollection90007.getApp());
        map.put("session", "");
        map.put("interaction", "");
        map.put("lastNetCheckTime", String.valueOf(switchToHiaiCollection90007.getLastNetCheckTime()));
        map.put("lastNetCheckRes", switchToHiaiCollection90007.getLastNetCheckRes());
        map.put("curTimestamp", String.valueOf(switchToHiaiCollection90007.getCurTimestamp()));
        map.put("recognizeType", switchToHiaiCollection90007.getRecognizeType());
        map.put("netType", switchToHiaiCollection90007.getNetType());
        map.put("errorCode", String.valueOf(switchToHiaiCollection90007.getErrorCode()));
        // Sent only outside oversea mode; the caller resets the record whether or not it was sent.
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(1, false,
                    90007, map);
        }
    }

    /**
     * Returns the live shared record, not a copy. Callers fill it and then call
     * reportServiceDistributionFault, which reads it and resets it.
     */
    public FaultEventReportConstants.SkillDistributionFaultRecord getSkillDistributionFaultRecord() {
        return skillDistributionFaultRecord;
    }

    /**
     * Filled by callers before reportUploadContactsFault, which sends it and clears it.
     */
    public FaultEventReportConstants.UploadContactsFaultRecord getUploadContactsFaultRecord() {
        return uploadContactsFaultRecord;
    }

    /**
     * Filled by callers before reportInteractionFault, which sends the status code, error code and
     * description and then clears it.
     */
    public FaultEventReportConstants.InteractionFaultRecord getInteractionFaultRecord() {
        return interactionFaultRecord;
    }

    /**
     * Filled by callers before reportGetAtFault, which sends it and clears it.
     */
    public FaultEventReportConstants.AccessTokenFaultRecord getAccessTokenFaultRecord() {
        return accessTokenFaultRecord;
    }

    /**
     * Filled by callers before reportAccessAuthFault, which sends it and clears it.
     */
    public FaultEventReportConstants.AccessAuthFaultRecord getAccessAuthFaultRecord() {
        return accessAuthFaultRecord;
    }

    /**
     * Filled by callers before reportNluFault, which sends it and clears it.
     */
    public FaultEventReportConstants.NluFaultRecord getNluFaultRecord() {
        return nluFaultRecord;
    }

    /**
     * Filled by callers before reportAsrFault, which sends it and clears it.
     */
    public FaultEventReportConstants.AsrFaultRecord getAsrFaultRecord() {
        return asrFaultRecord;
    }

    /**
     * Filled by callers before reportRecordFault, which sends it with the package name and version
     * code and then clears it.
     */
    public FaultEventReportConstants.AudioFaultRecord getAudioFaultRecord() {
        return audioFaultRecord;
    }

    /**
     * Filled by callers before reportTtsFault, which sends it and clears it.
     */
    public FaultEventReportConstants.TtsFaultRecord getTtsFaultRecord() {
        return ttsFaultRecord;
    }

    /**
     * The same record that reportCallFault(VoiceKitMessage) fills; changes made through this
     * reference end up in the next call fault event.
     */
    public FaultEventReportConstants.BaseFaultRecord getCallFaultRecord() {
        return callFaultRecord;
    }

    /**
     * Filled by callers before reportGrsInfo, which sends it and clears it.
     */
    public OperationReportConstants.GrsInfoRecord getGrsInfoRecord() {
        return grsInfoRecord;
    }

    /**
     * Callers set the speech and ASR timestamps, request type, server URL and upload size here
     * during a turn. reportNluMaintenanceData then derives the costs from them, reports the record
     * and resets it.
     */
    public OperationReportConstants.OperationNluIntentionCollect getOperationNluIntentionCollect() {
        return operationNluIntentionCollect;
    }

    /**
     * getNetworkStatusInfo sets the id, network type, RSRP, QoE data and check result, serialises
     * them together with any other fields set through this reference, and then resets the object.
     */
    public OperationReportConstants.NetworkStatusCollection getNetworkStatusCollection() {
        return networkStatusCollection;
    }

    /**
     * Callers record the last network checks here. reportSwitchRecognizerEvent then adds the ids
     * and the timestamp, sends the record and resets it.
     */
    public OperationReportConstants.RecognizerSwitchCollection90005 getRecognizerSwitchCollection90005() {
        return recognizerSwitchCollection90005;
    }

    /**
     * Callers store the check results and counts here. reportNetworkChecker90006 then adds the
     * ids, sends the record and resets it.
     */
    public OperationReportConstants.NetworkChecker90006 getNetworkChecker90006() {
        return networkChecker90006;
    }

    /**
     * Callers store the recognizer type and error code here. reportSwitchToHiaiEvent then adds the
     * ids, time and network type, sends the record and resets it.
     */
    public OperationReportConstants.SwitchToHiaiCollection90007 getSwitchToHiaiCollection90007() {
        return switchToHiaiCollection90007;
    }

    /**
     * reportBusinessFlowRecognizeRecord(VoiceKitMessage, boolean) sets the record's fields from
     * the response, then sends and resets it.
     */
    public OperationReportConstants.BusinessFlowRecognizeRecord getBusinessFlowRecognizeRecord() {
        return businessFlowRecognizeRecord;
    }

    /**
     * Callers store the TTS timestamps and text data here before reportTtsRecord, which derives
     * the two durations and resets the record.
     */
    public OperationReportConstants.TtsRecord getTtsRecord() {
        return ttsRecord;
    }

    /**
     * Filled by callers before reportIntentionExecuteRecord, which skips sending when the dialog
     * id is empty.
     */
    public OperationReportConstants.IntentionExecuteRecord getIntentionExecuteRecord() {
        return intentionExecuteRecord;
    }

    /**
     * Filled by callers before reportChatModeRecord, which needs both ability and dialog id to be
     * non-empty.
     */
    public OperationReportConstants.ChatModeReportRecord getChatModeReportRecord() {
        return chatModeReportRecord;
    }

    /**
     * Callers store the stage timestamps here; reportDelayTimeRecord turns them into offsets from
     * the record start.
     */
    public OperationReportConstants.DelayTimeRecord getDelayTimeRecord() {
        return delayTimeRecord;
    }

    /**
     * Filled by callers before reportKitLifeCycleRecord, which sends end minus start as the time.
     */
    public OperationReportConstants.KitLifeCycleRecord getKitLifeCycleRecord() {
        return kitLifeCycleRecord;
    }

    /**
     * Filled by callers before reportRecordTypeRecord, which sends it and clears it.
     */
    public OperationReportConstants.RecordTypeRecord getRecordTypeRecord() {
        return recordTypeRecord;
    }

    /**
     * Filled by callers before reportInterruptRecord, which sends it and clears it.
     */
    public OperationReportConstants.InterruptRecord getInterruptRecord() {
        return interruptRecord;
    }

    /**
     * Filled by callers before reportSkillDistributionRecord, which sends it and clears it.
     */
    public OperationReportConstants.SkillDistributionRecord getSkillDistributionRecord() {
        return skillDistributionRecord;
    }

    /**
     * Only the tips field is read from this record, by reportTimeOutRecord.
     */
    public OperationReportConstants.TimeOutRecord getTimeOutRecord() {
        return timeOutRecord;
    }

    /**
     * Callers store the counts and the result here before reportContactUploadInfo.
     */
    public OperationReportConstants.ContactUploadInfoRecord getContactUploadInfoRecord() {
        return contactUploadInfoRecord;
    }

    /**
     * Filled by callers, ids included, before reportMultiIntentRecord.
     */
    public OperationReportConstants.MultiIntentRecord getMultiIntentRecord() {
        return multiIntentRecord;
    }

    /**
     * Callers store the start and end times and the error data here before
     * reportProviderExecuteRecord.
     */
    public OperationReportConstants.ProviderExecuteRecord getProviderExecuteRecord() {
        return providerExecuteRecord;
    }

    /**
     * Filled by callers, ids included, before reportDsRegisterInfo.
     */
    public OperationReportConstants.DsRegisterRecord getDsRegisterRecord() {
        return dsRegisterRecord;
    }

    public String getAppId() {
        return appId;
    }

    public void setExitType(String exitType) {
        this.exitType = exitType;
    }

    public void setAppId(String appId) {
        // Read at report time, so a new id applies to every later event without touching the
        // records.
        this.appId = appId;
    }

    public void setDeviceType(String deviceType) {
        // Read at report time by the kit life-cycle event and by the three network-switch reports.
        this.deviceType = deviceType;
    }

    /**
     * 问题上报：通话接口故障上报
     *
     * @param voiceResponse 语音回复
     */
    public void reportCallFault(VoiceKitMessage voiceResponse) {
        KitLog.debug(TAG, "reportCallFault");

        // Only a CALL intent is inspected. The NLU result is filtered by intent name, mapped to a
        // contact name and filtered again, so nothing happens when any step yields an empty value.
        voiceResponse.getNluRecognizer().filter(recognizerDatagram ->
                TextUtils.equals(recognizerDatagram.getIntentName(), "CALL")).map(recognizerDatagram -> {
            // type becomes 1 when the slots include matchResult.contact, and name takes the first
            // origValue of the contact slot.
            int type = 0;
            String name = "";
            for (JsonObject slotObject : recognizerDatagram.getSlots()) {
                if (slotObject == null) {
                    continue;
                }

                String slotName = slotObject.get("name").getAsString();
                JsonArray origValueArray = slotObject.getAsJsonArray("origValue");

                if (TextUtils.equals(slotName, "contact") && origValueArray != null && origValueArray.size() > 0) {
                    name = origValueArray.get(0).getAsString();
                } else if (TextUtils.equals(slotName, "matchResult.contact")) {
                    type = 1;
                } else {
                    KitLog.debug(TAG, "othe type:{}", slotObject.get("name").getAsString());
                }
            }
            // A name is kept only when a contact slot gave one and no matchResult.contact slot was
            // present. For example, a lone contact slot with origValue ["Mom"] yields "Mom", but
            // adding a matchResult.contact slot yields "" and ends the chain.
            return (TextUtils.isEmpty(name) || type != 0) ? "" : name;
        }).filter(contactName -> !TextUtils.isEmpty(contactName)).ifPresent(contactName -> {
            Context context = IAssistantConfig.getInstance().getAppContext();
            // The fault is raised only when the phone holds at least one contact with that display
            // name; a null or empty lookup ends here without reporting.
            List<VoiceContact> contacts = ContactUtils.getContactByDisplayName(context, contactName);
            if (contacts == null || contacts.isEmpty()) {
                return;
            }
            // Code 24001 goes into the fault event and, after that event is sent, into the NLU
            // collect record, where the next reportNluMaintenanceData call reports it as
            // appErrorCode.
            callFaultRecord.setErrorCode(24001)
                    .setDescription("contact exist on phone")
                    .setAppVersion(PackageUtil.getAppVersionByCache(context))
                    .setAppPkgName(context.getPackageName());
            reportCallFault();
            operationNluIntentionCollect.setAppErrorCode(24001);
        });
    }

    /**
     * 运营事件上报：BusinessFlowRecognizeRecord
     *
     * @param voiceResponse 语音回复
     * @param isFinished    是否结束
     */
    public void reportBusinessFlowRecognizeRecord(VoiceKitMessage voiceResponse, boolean isFinished) {
        // A null response is logged and dropped; the record is left untouched.
        if (voiceResponse == null) {
            KitLog.error(TAG, "voiceResponse is null.");
            return;
        }
        // asrResult and nlpResult are "1" unless the ASR info or sub-domain id is exactly "", and
        // isFinished becomes "1" or "0". The directive and slot lists are joined with "|" by
        // buildStr, so all three must be non-null. taskType goes through TASK_TYPE_MAP, so "NEW"
        // becomes "4".
        businessFlowRecognizeRecord.setDialogId(String.valueOf(voiceResponse.getSession().getDialogId()))
                .setTurnId(String.valueOf(voiceResponse.getSession().getInteractionId()))
                .setDomainId(voiceResponse.getDomainId())
                .setSubDomainId(voiceResponse.getSubDomainId())
                .setIntentId(voiceResponse.getIntentId())
                .setAsrResult("".equals(voiceResponse.getAsrInfo()) ? "0" : "1")
                .setNlpResult("".equals(voiceResponse.getSubDomainId()) ? "0" : "1")
                .setFinished(isFinished ? "1" : "0")
                .setDirectives(buildStr(voiceResponse.getDirectiveNames()))
                .setTaskType(TASK_TYPE_MAP.get(voiceResponse.getTaskType()) != null ? TASK_TYPE_MAP.get(voiceResponse.getTaskType()) : "")
                .setMissSlot(buildStr(voiceResponse.getMissSlots()))
                .setFilledSlots(buildStr(voiceResponse.getSlotsType()))
                .setTotalSlot(String.valueOf(voiceResponse.getTotalSlots()))
                .setDetailResult(String.valueOf(voiceResponse.getOriErrorCode()))
                .setIsChangeDomain(voiceResponse.isChangeDomain());
        // Sends and resets through the private overload, which adds the session and device fields.
        reportBusinessFlowRecognizeRecord();
    }

    /**
     * 故障上报：interactionFault
     */
    public void reportInteractionFault() {
        // Fault events use the "fault" reporter with 2 as first argument and their own event
        // number. This map holds only the record's own fields.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("statusCode", interactionFaultRecord.getStatusCode());
        mapEvent.put("errorCode", interactionFaultRecord.getErrorCode());
        mapEvent.put("description", interactionFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002007, mapEvent);
        // Reset right after sending, so a later fault does not reuse these values.
        interactionFaultRecord.reset();
    }

    /**
     * 故障上报：getAtFault
     */
    public void reportGetAtFault() {
        // Event 941002006 with the access token record's code and description; the record is then
        // cleared.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("errorCode", accessTokenFaultRecord.getErrorCode());
        mapEvent.put("description", accessTokenFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002006, mapEvent);
        accessTokenFaultRecord.reset();
    }

    /**
     * 故障上报：accessAuthFault
     */
    public void reportAccessAuthFault() {
        // Event 941002005 with the access auth record's code and description; the record is then
        // cleared.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("errorCode", accessAuthFaultRecord.getErrorCode());
        mapEvent.put("description", accessAuthFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002005, mapEvent);
        accessAuthFaultRecord.reset();
    }

    /**
     * 故障上报：nluFault
     */
    public void reportNluFault() {
        // Event 941002003 with the NLU fault record's code and description; the record is then
        // cleared.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("errorCode", nluFaultRecord.getErrorCode());
        mapEvent.put("description", nluFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002003, mapEvent);
        nluFaultRecord.reset();
    }

    /**
     * 故障上报：asrFault
     */
    public void reportAsrFault() {
        // Event 941002002 with the ASR fault record's code and description; the record is then
        // cleared.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("errorCode", asrFaultRecord.getErrorCode());
        mapEvent.put("description", asrFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002002, mapEvent);
        asrFaultRecord.reset();
    }

    /**
     * 故障上报：audioFault
     */
    public void reportRecordFault() {
        // Besides the code and description, this event also sends the package name and version
        // code held in the audio record.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("packageName", audioFaultRecord.getPackageName());
        mapEvent.put("versionCode", audioFaultRecord.getVersionCode());
        mapEvent.put("errorCode", audioFaultRecord.getErrorCode());
        mapEvent.put("description", audioFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002001, mapEvent);
        audioFaultRecord.reset();
    }

    /**
     * 故障上报：ttsFault
     */
    public void reportTtsFault() {
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        // The language sent is the speak language, or the init language when the speak language is
        // null or empty.
        String speakLanguage = ttsFaultRecord.getSpeakLanguage();
        mapEvent.put("language", TextUtils.isEmpty(speakLanguage) ? ttsFaultRecord.getInitLanguage() : speakLanguage);
        mapEvent.put("engineType", ttsFaultRecord.getEngineType());
        mapEvent.put("errorCode", ttsFaultRecord.getErrorCode());
        mapEvent.put("description", ttsFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false, 941002004,
                mapEvent);
        // Cleared after sending, both language fields included.
        ttsFaultRecord.reset();
    }

    /**
     * 上报NLU运营维测数据
     *
     * @param voiceResponse 语音回复
     */
    public void reportNluMaintenanceData(VoiceKitMessage voiceResponse) {
        // A null response is logged and nothing is reported; the NLU record keeps its values for a
        // later call.
        if (voiceResponse == null) {
            KitLog.warn(TAG, "reportNluMaintenanceData failed, voiceResponse is null.");
            return;
        }
        // Same devF&session&interaction id format that getNetworkStatusInfo uses for the network
        // snapshot.
        String translocationId = DeviceUtil.getDevF(IAssistantConfig.getInstance().getAppContext()) + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getSessionId() + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getInteractionId();
        operationNluIntentionCollect.setTranslocationId(translocationId);
        operationNluIntentionCollect.setNluErrorCode(voiceResponse.getOriErrorCode());
        operationNluIntentionCollect.setNluDomainId(voiceResponse.getDomainId());
        operationNluIntentionCollect.setNluIntent(voiceResponse.getIntentId());
        // runTime is first measured from the recorded speech end to now, so an end of 10000 and a
        // now of 10800 give 800. getInstance() returns this same object, so this reads the same
        // record.
        operationNluIntentionCollect.setRunTime(System.currentTimeMillis() - getInstance().getOperationNluIntentionCollect().getSpeechEndTime());
        // detailResults holds the network snapshot JSON; as a side effect, getNetworkStatusInfo
        // resets the network collection.
        operationNluIntentionCollect.setDetailResults(getNetworkStatusInfo());
        // Only a reqType of exactly "voice" gets timing values; any other type, null included,
        // takes the else branch.
        boolean isVoiceRequest = TextUtils.equals(operationNluIntentionCollect.getReqType(), "voice");
        if (isVoiceRequest) {
            // A zero first-ASR time, speech end or last-ASR time marks the voice timing as
            // incomplete with code 17002016. The costs below are still computed, with 0 for any
            // invalid pair.
            if (operationNluIntentionCollect.getFirstAsrRepliedTime() == 0 || operationNluIntentionCollect.getSpeechEndTime() == 0
                    || operationNluIntentionCollect.getLastAsrRepliedTime() == 0) {
                operationNluIntentionCollect.setAsrErrorCode(17002016);
            }
            // With start 1000, first ASR 1500, end 3000 and last ASR 3400, the costs are
            // firstWordCost 500, lastWordCost 400 and voiceStreamTime 2000. A pair that contains a
            // 0, or whose end precedes its begin, gives 0.
            operationNluIntentionCollect.setFirstWordCost(isInValidTimeRecord(operationNluIntentionCollect.getSpeechStartTime(), operationNluIntentionCollect.getFirstAsrRepliedTime()) ? 0 : operationNluIntentionCollect.getFirstAsrRepliedTime() - operationNluIntentionCollect.getSpeechStartTime());
            operationNluIntentionCollect.setLastWordCost(isInValidTimeRecord(operationNluIntentionCollect.getSpeechEndTime(), operationNluIntentionCollect.getLastAsrRepliedTime()) ? 0 : operationNluIntentionCollect.getLastAsrRepliedTime() - operationNluIntentionCollect.getSpeechEndTime());
            operationNluIntentionCollect.setVoiceStreamTime(isInValidTimeRecord(operationNluIntentionCollect.getSpeechStartTime(), operationNluIntentionCollect.getSpeechEndTime()) ? 0 : operationNluIntentionCollect.getSpeechEndTime() - operationNluIntentionCollect.getSpeechStartTime());
            // Without a speech end time, the runTime measured above would run from 0 to now, so it
            // is replaced by 0.
            operationNluIntentionCollect.setRunTime(operationNluIntentionCollect.getSpeechEndTime() != 0 ? operationNluIntentionCollect.getRunTime() : 0);
        } else {
            // Non-voice requests clear every voice timing and the upload size, so values from an
            // earlier voice turn are not sent. runTime keeps its measured value, and
            // convertValidNluMaintenance zeroes it if it falls outside 0 to 60000 ms.
            operationNluIntentionCollect.setSpeechStartTime(0);
            operationNluIntentionCollect.setSpeechEndTime(0);
            operationNluIntentionCollect.setFirstWordCost(0);
            operationNluIntentionCollect.setLastWordCost(0);
            operationNluIntentionCollect.setVoiceStreamTime(0);
            operationNluIntentionCollect.setFirstAsrRepliedTime(0);
            operationNluIntentionCollect.setLastAsrRepliedTime(0);
            operationNluIntentionCollect.setUploadVoiceSize(0);
        }
        // The range check must follow the cost computation and precede the send, since it rewrites
        // out-of-range values and the ASR error code.
        convertValidNluMaintenance();
        reportNluMaintenance();
    }

    /**
     * 上报意图执行超时记录
     */
    public void reportTimeOutRecord() {
        // The ids come from BusinessFlowId at send time, with dialog and interaction turned into
        // strings; only tips is read from the record.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("dialog", String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("interaction", String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        mapEvent.put("tips", timeOutRecord.getTips());
        // Operation event 452, mirrored to maintenance outside oversea mode; the record is reset
        // in both modes.
        ReportFactory.getReporter("operation").reportEvent(0, false,
                452, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    452, mapEvent);
        }
        timeOutRecord.reset();
    }

    /**
     * reportKitLifeCycleRecord
     */
    public void reportKitLifeCycleRecord() {
        // Unlike the other events, this one takes the app field from the life-cycle record rather
        // than from appId.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", kitLifeCycleRecord.getApp());
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        // time is the record's end time minus its start time, so 5000 and 65000 give "60000".
        mapEvent.put("time", String.valueOf((kitLifeCycleRecord.getEndTime() - kitLifeCycleRecord.getStartTime())));
        // deviceType is the value given to setDeviceType, empty until then.
        mapEvent.put("deviceType", deviceType);
        mapEvent.put("appPkgName", kitLifeCycleRecord.getAppPkgName());
        mapEvent.put("appPkgVersion", kitLifeCycleRecord.getAppPkgVersion());
        mapEvent.put("voiceKitSdkVersion", kitLifeCycleRecord.getVoiceKitSdkVersion());
        mapEvent.put("error", kitLifeCycleRecord.getError());
        ReportFactory.getReporter("operation").reportEvent(0, false,
                2020, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    2020, mapEvent);
        }
        kitLifeCycleRecord.reset();
    }

    /**
     * reportDelayTimeRecord
     */
    public void reportDelayTimeRecord() {
        String interaction = delayTimeRecord.getInteraction();
        // An interaction of "-1" means the record is discarded: it is reset and no event is sent.
        if ("-1".equals(interaction)) {
            delayTimeRecord.reset();
            return;
        }
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("interaction", delayTimeRecord.getInteraction());
        // T1 is the absolute record start time. T2 to T12 are offsets from it, and any stage whose
        // timestamp is 0 is sent as "-1". With a record start of 10000, a speech start of 10350
        // and no first ASR, T2 is "350" and T3 is "-1". If the record start itself is 0, T1 is
        // "-1" and the later values are raw timestamps.
        mapEvent.put("T1", delayTimeRecord.getRecordStartTime() == 0L ? "-1" :
                String.valueOf(delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T2", delayTimeRecord.getSpeechStartTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getSpeechStartTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T3", delayTimeRecord.getFirstAsrTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getFirstAsrTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T4", delayTimeRecord.getSpeechEndTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getSpeechEndTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T5", delayTimeRecord.getLastAsrTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getLastAsrTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T6", delayTimeRecord.getRecordEndTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getRecordEndTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T7", delayTimeRecord.getIntentionExecuteStartTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getIntentionExecuteStartTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T8", delayTimeRecord.getTtsStartTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getTtsStartTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T9", delayTimeRecord.getTtsEndTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getTtsEndTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T10", delayTimeRecord.getIntentionExecuteEndTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getIntentionExecuteEndTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T11", delayTimeRecord.getCancelRecognizeTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getCancelRecognizeTime() - delayTimeRecord.getRecordStartTime()));
        mapEvent.put("T12", delayTimeRecord.getCancelTtsTime() == 0L ? "-1" : String.valueOf(delayTimeRecord.getCancelTtsTime() - delayTimeRecord.getRecordStartTime()));
        // Operation event 431, mirrored to maintenance outside oversea mode.
        ReportFactory.getReporter("operation").reportEvent(0, false, 431, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    431, mapEvent);
        }
        // Reset in both modes, once the map has been built.
        delayTimeRecord.reset();
    }

    /**
     * reportGrsInfo
     */
    public void reportGrsInfo() {
        // Sent only to the maintenance reporter, as event 60001 with 1 as first argument, in every
        // mode. The run time is sent as stored in the record; it is not computed here.
        Map<String, String> mapsHashMap = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        mapsHashMap.put("deviceType", String.valueOf(DeviceUtil.getDeviceName()));
        mapsHashMap.put("startTime", String.valueOf(grsInfoRecord.getStartTime()));
        mapsHashMap.put("endTime", String.valueOf(grsInfoRecord.getEndTime()));
        mapsHashMap.put("runTime", String.valueOf(grsInfoRecord.getRunTime()));
        mapsHashMap.put("result", String.valueOf(grsInfoRecord.getResult()));
        mapsHashMap.put("detailResult", String.valueOf(grsInfoRecord.getDetailResult()));
        ReportFactory.getReporter("maintenance").reportEvent(1, false,
                60001, mapsHashMap);
        grsInfoRecord.reset();
    }

    /**
     * reportChatModeRecord
     */
    public void reportChatModeRecord() {
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        // A record without an ability or a dialog id is logged, reset and dropped without sending.
        if (TextUtils.isEmpty(chatModeReportRecord.getAbility()) || TextUtils.isEmpty(chatModeReportRecord.getDialogId())) {
            KitLog.warn(TAG, "invalid chat report");
            chatModeReportRecord.reset();
            return;
        }
        // Only the app id is added outside oversea mode, and no device id is sent. The session
        // comes from the record instead of from BusinessFlowId.
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
        }
        mapEvent.put("session", chatModeReportRecord.getSessionId());
        mapEvent.put("dialog", chatModeReportRecord.getDialogId());
        mapEvent.put("interaction", chatModeReportRecord.getInteractionId());
        mapEvent.put("cpname", chatModeReportRecord.getCpName());
        mapEvent.put("ability", chatModeReportRecord.getAbility());
        mapEvent.put("abtestInfo", chatModeReportRecord.getAbtestInfo());
        // Sent only to the maintenance reporter, as event 522.
        ReportFactory.getReporter("maintenance").reportEvent(0, false,
                522, mapEvent);
        chatModeReportRecord.reset();
    }

    /**
     * reportRecordTypeRecord
     */
    public void reportRecordTypeRecord() {
        // Sends the record type and the end type, with ids from BusinessFlowId. This is operation
        // event 2023, mirrored to maintenance outside oversea mode.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("interaction", String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        mapEvent.put("recordType", recordTypeRecord.getRecordType());
        mapEvent.put("type", recordTypeRecord.getEndType());
        mapEvent.put("deviceType", SystemProxyFactory.getProxy().getDeviceType());
        ReportFactory.getReporter("operation").reportEvent(0, false,
                2023, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    2023, mapEvent);
        }
        recordTypeRecord.reset();
    }

    /**
     * reportUploadContactsFault
     */
    public void reportUploadContactsFault() {
        // Event 941002008 with the upload-contacts record's code and description.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("errorCode", uploadContactsFaultRecord.getErrorCode());
        mapEvent.put("description", uploadContactsFaultRecord.getDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002008, mapEvent);
        uploadContactsFaultRecord.reset();
    }

    /**
     * reportInterruptRecord
     */
    public void reportInterruptRecord() {
        // Dialog and interaction come from the record, while session comes from BusinessFlowId.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("dialog", interruptRecord.getDialogId());
        mapEvent.put("interaction", interruptRecord.getInteraction());
        mapEvent.put("breakDiag", interruptRecord.getBreakDiag());
        mapEvent.put("startTime", interruptRecord.getStartTime());
        mapEvent.put("resultTime", interruptRecord.getResultTime());
        mapEvent.put("breakResult", interruptRecord.getBreakResult());
        mapEvent.put("errorCode", interruptRecord.getErrorCode());
        // Operation event 335, mirrored to maintenance outside oversea mode; the record is reset
        // afterwards in both modes.
        ReportFactory.getReporter("operation").reportEvent(0, false,
                335, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    335, mapEvent);
        }
        interruptRecord.reset();
    }

    /**
     * reportServiceDistributionFault
     */
    public void reportServiceDistributionFault() {
        // The description is derived from the record's error code by
        // getServiceDistributionErrorDescription, so -2 gives the "send command timeout." text. It
        // must therefore be built before the reset at the end.
        Map<String, Object> mapEvent = new LinkedHashMap<>();
        mapEvent.put("commandType", skillDistributionFaultRecord.getType());
        mapEvent.put("deviceType", skillDistributionFaultRecord.getFromDevType());
        mapEvent.put("targetDeviceType", skillDistributionFaultRecord.getDestDevType());
        mapEvent.put("errorCode", skillDistributionFaultRecord.getErrorCode());
        mapEvent.put("description", getServiceDistributionErrorDescription());
        ReportFactory.getReporter("fault").reportEvent(2, false,
                941002009, mapEvent);
        skillDistributionFaultRecord.reset();
    }

    /**
     * reportSkillDistributionRecord
     */
    public void reportSkillDistributionRecord() {
        // Operation event 387 with the record's type, devices, distance, result and delay. It is
        // mirrored to maintenance outside oversea mode and then reset.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("dialog", String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        mapEvent.put("type", skillDistributionRecord.getType());
        mapEvent.put("fromDevType", skillDistributionRecord.getFromDevType());
        mapEvent.put("destDevType", skillDistributionRecord.getDestDevType());
        mapEvent.put("distance", skillDistributionRecord.getDistance());
        mapEvent.put("result", skillDistributionRecord.getResult());
        mapEvent.put("delay", skillDistributionRecord.getDelay());
        ReportFactory.getReporter("operation").reportEvent(0, false,
                387, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    387, mapEvent);
        }
        skillDistributionRecord.reset();
    }

    /**
     * reportIntentionExecuteRecord
     */
    public void reportIntentionExecuteRecord() {
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        // An empty dialog id makes the method reset the record with reset(false) and send nothing.
        // A null dialog id does not match this check, so that record is sent.
        if ("".equals(intentionExecuteRecord.getDialogId())) {
            intentionExecuteRecord.reset(false);
            return;
        }
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("dialog", intentionExecuteRecord.getDialogId());
        mapEvent.put("startTime", intentionExecuteRecord.getStartTime());
        mapEvent.put("endTime", intentionExecuteRecord.getEndTime());
        mapEvent.put("domain", intentionExecuteRecord.getDomain());
        mapEvent.put("subDomain", intentionExecuteRecord.getSubDomain());
        mapEvent.put("intent", intentionExecuteRecord.getIntent());
        mapEvent.put("result", intentionExecuteRecord.getResult());
        mapEvent.put("accomplish", intentionExecuteRecord.getAccomplish());
        mapEvent.put("count", intentionExecuteRecord.getCount());
        mapEvent.put("netType", intentionExecuteRecord.getNetType());
        mapEvent.put("recognizer", intentionExecuteRecord.getRecognizer());
        mapEvent.put("deviceType", SystemProxyFactory.getProxy().getDeviceType());
        ReportFactory.getReporter("operation").reportEvent(0, false,
                182, mapEvent);
        if (!DeviceUtil.isOversea()) {
            // This maintenance call passes true as its second argument, unlike the operation call
            // above; both calls use the same map.
            ReportFactory.getReporter("maintenance").reportEvent(0, true,
                    182, mapEvent);
        }
        // reset(false) is used on both paths, so the same reset applies whether or not the event
        // was sent.
        intentionExecuteRecord.reset(false);
    }

    /**
     * If a third-party recognition rate is used, a recognition rate switching event is reported.
     */
    public void reportSwitchRecognizerEvent() {
        // The steps run in order. The record gets the device type, translocation id, app id and
        // current time, and updateLast5NetCheckDetail runs. uploadData90005 then sends the record,
        // which is reset whether or not it was sent.
        recognizerSwitchCollection90005.setDeviceType(deviceType);
        String translocationId = DeviceUtil.getDevF(IAssistantConfig.getInstance().getAppContext()) + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getSessionId() + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getInteractionId();
        recognizerSwitchCollection90005.setTranslocationId(translocationId);
        // In oversea mode app is not set and keeps its current value.
        if (!DeviceUtil.isOversea()) {
            recognizerSwitchCollection90005.setApp(appId);
        }
        recognizerSwitchCollection90005.setCurTimestamp(System.currentTimeMillis());
        recognizerSwitchCollection90005.updateLast5NetCheckDetail();
        uploadData90005();
        recognizerSwitchCollection90005.reset();
    }

    /**
     * 上报多次网络检测结果事件
     */
    public void reportNetworkChecker90006() {
        // Fills in the device type, the translocation id and, outside oversea mode, the app id. It
        // then sends through uploadData90006 and resets. The check results themselves must already
        // be in the record.
        networkChecker90006.setDeviceType(deviceType);
        String translocationId = DeviceUtil.getDevF(IAssistantConfig.getInstance().getAppContext()) + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getSessionId() + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getInteractionId();
        networkChecker90006.setTranslocationId(translocationId);
        if (!DeviceUtil.isOversea()) {
            networkChecker90006.setApp(appId);
        }
        uploadData90006();
        networkChecker90006.reset();
    }

    /**
     * 从内置识别率切换到HIAI识别率时上报
     */
    public void reportSwitchToHiaiEvent() {
        // Also stores the current time, and the network type as a string, before sending through
        // uploadData90007. The record is reset afterwards in every mode.
        switchToHiaiCollection90007.setDeviceType(deviceType);
        String translocationId = DeviceUtil.getDevF(IAssistantConfig.getInstance().getAppContext()) + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getSessionId() + OperationReportUtils.AND
                + BusinessFlowId.getInstance().getInteractionId();
        switchToHiaiCollection90007.setTranslocationId(translocationId);
        if (!DeviceUtil.isOversea()) {
            switchToHiaiCollection90007.setApp(appId);
        }
        switchToHiaiCollection90007.setCurTimestamp(System.currentTimeMillis());
        switchToHiaiCollection90007.setNetType(String.valueOf(NetworkUtil.getNetworkType(IAssistantConfig.getInstance().getAppContext())));
        uploadData90007();
        switchToHiaiCollection90007.reset();
    }

    /**
     * reportTtsRecord
     */
    public void reportTtsRecord() {
        // Every field comes from the TTS record except session, which is read from BusinessFlowId.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("dialog", ttsRecord.getDialogId());
        mapEvent.put("interaction", ttsRecord.getInteraction());
        // delayTime is the broadcast start minus the command start, and ttsTime is the broadcast
        // end minus the broadcast start. A command time of 100, a start of 400 and an end of 2400
        // give "300" and "2000".
        mapEvent.put("delayTime", String.valueOf((ttsRecord.getTtsBroadCastStartTime() - ttsRecord.getTtsCommandStartTime())));
        mapEvent.put("ttsTime", String.valueOf((ttsRecord.getTtsBroadCastEndTime() - ttsRecord.getTtsBroadCastStartTime())));
        mapEvent.put("isTtsFinished", ttsRecord.getIsTtsFinished());
        mapEvent.put("textLength", ttsRecord.getTextLength());
        mapEvent.put("errorCode", ttsRecord.getErrorCode());
        mapEvent.put("voice", String.valueOf(ttsRecord.getToneColor()));
        mapEvent.put("speakTextHash", ttsRecord.getSpeakTextHash());
        mapEvent.put("displayTextHash", ttsRecord.getDisplayTextHash());
        mapEvent.put("deviceType", SystemProxyFactory.getProxy().getDeviceType());
        ReportFactory.getReporter("operation").reportEvent(0, false,
                2031, mapEvent);
        if (!DeviceUtil.isOversea()) {
            // As in the intention event, this maintenance copy passes true as its second argument.
            ReportFactory.getReporter("maintenance").reportEvent(0, true,
                    2031, mapEvent);
        }
        ttsRecord.reset();
    }

    /**
     * reportContactUploadInfo
     */
    public void reportContactUploadInfo() {
        // The counts are turned into strings. This is operation event 517, mirrored to maintenance
        // outside oversea mode, and the record is then reset.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("dialog", String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("interaction", String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        mapEvent.put("contactNum", String.valueOf(contactUploadInfoRecord.getContactNum()));
        mapEvent.put("uploadNum", String.valueOf(contactUploadInfoRecord.getUploadNum()));
        mapEvent.put("result", contactUploadInfoRecord.getResult());
        ReportFactory.getReporter("operation").reportEvent(0, false, 517, mapEvent);
        if (!DeviceUtil.isOversea()) {
            ReportFactory.getReporter("maintenance").reportEvent(0, false,
                    517, mapEvent);
        }
        contactUploadInfoRecord.reset();
    }

    /**
     * reportActiveInteractionRequestRecord: an event that asks the assistant to speak up by itself
     *
     * @param eventName the event, e.g. "headlightReminder"
     * @param reportType how the assistant answers it: "broadcast" or "activeSuggest"
     */
    public void reportActiveInteractionRequestRecord(String eventName, String reportType) {
        // Built from the arguments alone, so there is no record to reset. Only the operation
        // reporter is used, in every mode.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("eventName", eventName);
        mapEvent.put("reportType", reportType);
        ReportFactory.getReporter("operation").reportEvent(0, false,
                OperationReportConstants.ACTIVE_VOICE_INTERACTION_EVENT_OPERATION_POINT, mapEvent);
    }

    /**
     * reportDataUpstream: data of the turn sent to a recognizer
     *
     * @param odaType the recognizer: "0" the cloud, "1" the device
     * @param type the data: "voice", "text" or "intention"
     */
    public void reportDataUpstream(String odaType, String type) {
        // The ids come from BusinessFlowId at call time. This event goes to the operation reporter
        // only and has nothing to reset.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("dialog", String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        mapEvent.put("interaction", String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        mapEvent.put("odaType", odaType);
        mapEvent.put("type", type);
        ReportFactory.getReporter("operation").reportEvent(0, false,
                OperationReportConstants.DATA_UPSTREAM_STATISTIC_OBJECT, mapEvent);
    }

    /**
     * reportMultiIntentRecord
     */
    public void reportMultiIntentRecord() {
        // Session, dialog and interaction come from the record, not from BusinessFlowId. The event
        // goes to the operation reporter only, and the record is then reset.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", multiIntentRecord.getSession());
        mapEvent.put("dialog", multiIntentRecord.getDialog());
        mapEvent.put("interaction", multiIntentRecord.getInteraction());
        mapEvent.put("totalIndex", multiIntentRecord.getTotalIndex());
        mapEvent.put("multiIntentInfo", multiIntentRecord.getMultiIntentInfo());
        ReportFactory.getReporter("operation").reportEvent(0, false,
                OperationReportConstants.MULTI_INTENT_OPERATION_POINT, mapEvent);
        multiIntentRecord.reset();
    }

    /**
     * reportProviderExecuteRecord
     */
    public void reportProviderExecuteRecord() {
        // delay is the provider run's end time minus its start time, so 2000 and 2350 give "350".
        // The event goes to the operation reporter only, and the record is then reset.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", BusinessFlowId.getInstance().getSessionId());
        mapEvent.put("dialog", String.valueOf(BusinessFlowId.getInstance().getDialogId()));
        mapEvent.put("interaction", String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
        mapEvent.put("intentName", providerExecuteRecord.getIntentName());
        mapEvent.put("delay", String.valueOf(providerExecuteRecord.getEndTime() - providerExecuteRecord.getStartTime()));
        mapEvent.put("errorCode", providerExecuteRecord.getErrorCode());
        mapEvent.put("errorSource", providerExecuteRecord.getErrorSource());
        mapEvent.put("targetDevice", providerExecuteRecord.getTargetDevice());
        mapEvent.put("targetScreenLocation", providerExecuteRecord.getTargetScreenLocation());
        ReportFactory.getReporter("operation").reportEvent(0, false,
                OperationReportConstants.PROVIDER_EXECUTE_OPERATION_POINT, mapEvent);
        providerExecuteRecord.reset();
    }

    /**
     * reportDsRegisterInfo
     */
    public void reportDsRegisterInfo() {
        // All ids come from the record, and retErrCode and timestamp are turned into strings. The
        // event goes to the operation reporter only, and the record is then reset.
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", dsRegisterRecord.getSession());
        mapEvent.put("dialog", dsRegisterRecord.getDialog());
        mapEvent.put("interaction", dsRegisterRecord.getInteraction());
        mapEvent.put("receiver", dsRegisterRecord.getReceiver());
        mapEvent.put("interfaceName", dsRegisterRecord.getInterfaceName());
        mapEvent.put("retErrCode", String.valueOf(dsRegisterRecord.getRetErrCode()));
        mapEvent.put("timestamp", String.valueOf(dsRegisterRecord.getTimestamp()));
        ReportFactory.getReporter("operation").reportEvent(0, false,
                OperationReportConstants.DS_REGISTER_OPERATION_POINT, mapEvent);
        dsRegisterRecord.reset();
    }

    /**
     * reportCoordinationDecisionResult: the decision between the device and the cloud recognizer of one turn
     *
     * @param record the decision of the turn
     */
    public void reportCoordinationDecisionResult(OperationReportConstants.CoordinationDecisionInfoRecord record) {
        // A null record is logged and dropped. The record's session object supplies the three ids,
        // so it must be non-null.
        if (record == null) {
            KitLog.error(TAG, "record is null.");
            return;
        }
        Map<String, String> mapEvent = new LinkedHashMap<>(DEF_HASH_MAP_SIZE);
        if (!DeviceUtil.isOversea()) {
            mapEvent.put("app", appId);
            mapEvent.put("deviceId", DeviceUtil.getCompatUdid());
        }
        mapEvent.put("session", record.getSession().getSessionId());
        mapEvent.put("dialog", String.valueOf(record.getSession().getDialogId()));
        mapEvent.put("interaction", String.valueOf(record.getSession().getInteractionId()));
        mapEvent.put("domainId", record.getDomainId());
        mapEvent.put("subDomainId", record.getSubDomainId());
        mapEvent.put("intentId", record.getIntentId());
        mapEvent.put("decisionResult", record.getDecisionResult());
        mapEvent.put("decisionType", record.getDecisionType());
        mapEvent.put("hiaiIntentId", record.getHiaiIntentId());
        mapEvent.put("cloudIntentId", record.getCloudIntentId());
        mapEvent.put("hiaiStatus", record.getHiaiStatus());
        mapEvent.put("cloudStatus", record.getCloudStatus());
        mapEvent.put("hiaiResultTime", record.getHiaiResultTime());
        mapEvent.put("cloudResultTime", record.getCloudResultTime());
        mapEvent.put("unmatchType", record.getUnmatchType());
        mapEvent.put("decisionTime", record.getDecisionTime());
        // The record belongs to the caller and is neither reset nor stored here.
        ReportFactory.getReporter("operation").reportEvent(0, false,
                OperationReportConstants.COORDINATION_DECISION_RESULT_STATISTIC_OBJECT, mapEvent);
    }

    /**
     * isInValidTimeRecord
     *
     * @param begin begin
     * @param end   end
     * @return 时间记录是否无效
     */
    private boolean isInValidTimeRecord(long begin, long end) {
        // True when either time is unset (0) or when end precedes begin. So (1000, 900) is
        // invalid, while (1000, 1000) is valid and gives a cost of 0.
        return (begin == 0 || end == 0 || end < begin);
    }

    /**
     * Holds the only instance. The JVM initialises this class on the first getInstance() call,
     * which builds the instance lazily and only once.
     */
    private static class SingletonHolder {
        private static final OperationReportUtils INSTANCE = new OperationReportUtils();
    }
}
