package com.huawei.hiassistant.platform.base.bean.recognize;

import android.text.TextUtils;

import com.huawei.deviceai.message.NlpRecognizeInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A voice message: its session and the directives (header and payload pairs) that it carries.
 */
public class VoiceKitMessage {
    private static final String TAG = "VoiceKitMessage";

    private Session session = new Session();

    private List<HeaderPayload> directives = new ArrayList<>();

    private List<HeaderPayload> contexts = new ArrayList<>();

    private int errorCode;

    private String errorMsg;

    private int resultSourceType;

    private String eventType;

    private String intentName;

    private String intentId;

    private String asrInfo;

    private boolean isReject;

    private boolean isDialogFinished;

    private IdsContext idsContext;

    private String domainId;

    private String subDomainId;

    private String taskType;

    private List<String> missSlots;

    private List<String> slotsType;

    private int totalSlots;

    private int oriErrorCode;

    private boolean isChangeDomain;

    private String directivePolicy;

    private List<HeaderPayload> events;

    private String modeStates;

    private String nluIntentId;

    private String nluIntentName;

    private String finalNluIntentId;

    private String finalNluIntentName;

    private String skillTriggerWordStr;

    private String skillId;

    private String subErrorCode;

    private String qaTags;

    private boolean isTest;

    private List<RemoteDirectives> remoteDirectives;

    private CpInfo cpInfo;

    private List<AbTestInfo> abTestInfo;

    /**
     * Builds a message to the UI with one directive whose header is the given type.
     *
     * @param type    the UI message type
     * @param payload the payload
     * @return the message
     */
    public static VoiceKitMessage buildUiMessage(UiMessageType type, Payload payload) {
        VoiceKitMessage message = new VoiceKitMessage();
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header(type.getName(), type.getNamespace()));
        headerPayload.setPayload(payload);
        message.getDirectives().add(headerPayload);
        return message;
    }

    /**
     * Builds a message to the UI, as the two-argument form, for the given session.
     *
     * @param type    the UI message type
     * @param payload the payload
     * @param session the session
     * @return the message
     */
    public static VoiceKitMessage buildUiMessage(UiMessageType type, Payload payload, Session session) {
        VoiceKitMessage message = buildUiMessage(type, payload);
        message.setSession(session);
        return message;
    }

    /**
     * A deep copy of this message, made through its JSON form.
     *
     * @return the copy
     */
    public VoiceKitMessage copy() {
        return GsonUtils.toBean(GsonUtils.toJson(this), VoiceKitMessage.class);
    }

    /**
     * The first directive of the given namespace and name.
     *
     * @param namespace namespace
     * @param name      name
     * @return the directive, or null when none matches
     */
    public HeaderPayload getVoicePayload(String namespace, String name) {
        if (directives == null) {
            return null;
        }
        for (HeaderPayload headerPayload : directives) {
            if (headerPayload != null && headerPayload.getHeader() != null
                    && TextUtils.equals(headerPayload.getHeader().getNamespace(), namespace)
                    && TextUtils.equals(headerPayload.getHeader().getName(), name)) {
                return headerPayload;
            }
        }
        return null;
    }

    /**
     * The names of the directives of this message.
     *
     * @return the names, in order
     */
    public List<String> getDirectiveNames() {
        List<String> names = new ArrayList<>();
        Optional.ofNullable(directives).ifPresent(list -> list.stream()
                .filter(headerPayload -> headerPayload != null && headerPayload.getHeader() != null)
                .forEach(headerPayload -> names.add(headerPayload.getHeader().getName())));
        return names;
    }

    /**
     * The NLU result that the Command.NLPRecognizer directive of this message carries.
     *
     * @return the NLU result, empty when the message has none
     */
    public Optional<NlpRecognizeInfo> getNluRecognizer() {
        return Optional.ofNullable(getVoicePayload("Command", "NLPRecognizer"))
                .map(HeaderPayload::getPayload)
                .map(payload -> GsonUtils.toBean(GsonUtils.toJson(payload), NlpRecognizeInfo.class));
    }

    public IdsContext getIdsContext() {
        return idsContext;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public List<HeaderPayload> getDirectives() {
        return directives;
    }

    public void setDirectives(List<HeaderPayload> directives) {
        this.directives = directives;
    }

    public List<HeaderPayload> getContexts() {
        return contexts;
    }

    public void setContexts(List<HeaderPayload> contexts) {
        this.contexts = contexts;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getResultSourceType() {
        return resultSourceType;
    }

    public void setResultSourceType(int resultSourceType) {
        this.resultSourceType = resultSourceType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getIntentName() {
        return intentName;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public String getIntentId() {
        return intentId;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public String getAsrInfo() {
        return asrInfo;
    }

    public void setAsrInfo(String asrInfo) {
        this.asrInfo = asrInfo;
    }

    public boolean isReject() {
        return isReject;
    }

    public void setReject(boolean isReject) {
        this.isReject = isReject;
    }

    public boolean isDialogFinished() {
        return isDialogFinished;
    }

    public void setDialogFinished(boolean isDialogFinished) {
        this.isDialogFinished = isDialogFinished;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getSubDomainId() {
        return subDomainId;
    }

    public void setSubDomainId(String subDomainId) {
        this.subDomainId = subDomainId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public List<String> getMissSlots() {
        return missSlots;
    }

    public void setMissSlots(List<String> missSlots) {
        this.missSlots = missSlots;
    }

    public List<String> getSlotsType() {
        return slotsType;
    }

    public void setSlotsType(List<String> slotsType) {
        this.slotsType = slotsType;
    }

    public int getTotalSlots() {
        return totalSlots;
    }

    public void setTotalSlots(int totalSlots) {
        this.totalSlots = totalSlots;
    }

    public int getOriErrorCode() {
        return oriErrorCode;
    }

    public void setOriErrorCode(int oriErrorCode) {
        this.oriErrorCode = oriErrorCode;
    }

    public boolean isChangeDomain() {
        return isChangeDomain;
    }

    public void setChangeDomain(boolean isChangeDomain) {
        this.isChangeDomain = isChangeDomain;
    }

    public String getDirectivePolicy() {
        return directivePolicy;
    }

    public void setDirectivePolicy(String directivePolicy) {
        this.directivePolicy = directivePolicy;
    }

    public List<HeaderPayload> getEvents() {
        return events;
    }

    public void setEvents(List<HeaderPayload> events) {
        this.events = events;
    }

    public String getModeStates() {
        return modeStates;
    }

    public void setModeStates(String modeStates) {
        this.modeStates = modeStates;
    }

    public String getNluIntentId() {
        return nluIntentId;
    }

    public void setNluIntentId(String nluIntentId) {
        this.nluIntentId = nluIntentId;
    }

    public String getNluIntentName() {
        return nluIntentName;
    }

    public void setNluIntentName(String nluIntentName) {
        this.nluIntentName = nluIntentName;
    }

    public String getFinalNluIntentId() {
        return finalNluIntentId;
    }

    public void setFinalNluIntentId(String finalNluIntentId) {
        this.finalNluIntentId = finalNluIntentId;
    }

    public String getFinalNluIntentName() {
        return finalNluIntentName;
    }

    public void setFinalNluIntentName(String finalNluIntentName) {
        this.finalNluIntentName = finalNluIntentName;
    }

    public String getSkillTriggerWordStr() {
        return skillTriggerWordStr;
    }

    public void setSkillTriggerWordStr(String skillTriggerWordStr) {
        this.skillTriggerWordStr = skillTriggerWordStr;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getSubErrorCode() {
        return subErrorCode;
    }

    public void setSubErrorCode(String subErrorCode) {
        this.subErrorCode = subErrorCode;
    }

    public String getQaTags() {
        return qaTags;
    }

    public void setQaTags(String qaTags) {
        this.qaTags = qaTags;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * The directives of this result that run on other devices.
     *
     * @return the directives, null when the result has none
     */
    public List<RemoteDirectives> getRemoteDirectives() {
        return remoteDirectives;
    }

    public Optional<CpInfo> getCpInfo() {
        return Optional.ofNullable(cpInfo);
    }

    public Optional<List<AbTestInfo>> getAbTestInfo() {
        return Optional.ofNullable(abTestInfo);
    }

    /**
     * The ids and the result of this message for logs, with the session id masked.
     *
     * @return loggable text
     */
    public String getSecureDmResult() {
        return "session={" + (session == null ? "" : session.getSecureInfo()) + "}, directives=" + getDirectiveNames()
                + ", errorCode=" + errorCode + ", oriErrorCode=" + oriErrorCode + ", domainId=" + domainId
                + ", intentName=" + intentName + ", isDialogFinished=" + isDialogFinished;
    }

    /**
     * The content provider that answered the dialog.
     */
    public static class CpInfo {
        private String name;

        private String abilityId;

        public String getName() {
            return name;
        }

        public String getAbilityId() {
            return abilityId;
        }
    }

    /**
     * The A/B tests that the dialog ran in, under the report they belong to.
     */
    public static class AbTestInfo {
        private int reportId;

        private List<String> abtestInfoList = new ArrayList<>();

        public int getReportId() {
            return reportId;
        }

        public List<String> getAbtestInfoList() {
            return abtestInfoList;
        }
    }
}
