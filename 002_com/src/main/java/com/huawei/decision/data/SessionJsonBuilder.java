/*
 * Collects session header strings through chained setters and turns them into the JSON of a
 * Session. Each setter stores its argument and returns the same builder, so calls can come in any
 * order before buildJson. buildJson copies only the non-empty values into a new Session and
 * serializes it with JsonUtil.beanToJson. The builder keeps its values after buildJson, so one
 * instance can be changed and built again.
 */
package com.huawei.decision.data;

import android.text.TextUtils;

import com.huawei.decision.util.JsonUtil;

public class SessionJsonBuilder {
    /**
     * Every field starts as the empty string, which buildJson reads as "not set". Passing null to
     * a setter has the same effect, because TextUtils.isEmpty treats null as empty.
     */
    private String messageName = "";
    private String sender = "";
    private String receiver = "";
    private String sessionId = "";
    private String appId = "";
    private String deviceId = "";
    private String businessId = "";
    private String version = "";
    private String locate = "";

    /**
     * 创建session的json串
     *
     * @return 返回json串.
     */
    public String buildJson() {
        // Fields that are skipped below keep whatever the new Session holds by default, so unset
        // keys take the Session's own defaults in the output.
        Session session = new Session();
        if (!TextUtils.isEmpty(messageName)) {
            session.setMessageName(messageName);
        }
        if (!TextUtils.isEmpty(sender)) {
            session.setSender(sender);
        }
        if (!TextUtils.isEmpty(receiver)) {
            session.setReceiver(receiver);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            session.setSessionId(sessionId);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            session.setSessionId(sessionId);
        }
        if (!TextUtils.isEmpty(appId)) {
            session.setAppId(appId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            session.setDeviceId(deviceId);
        }
        if (!TextUtils.isEmpty(businessId)) {
            session.setBusinessId(businessId);
        }
        if (!TextUtils.isEmpty(version)) {
            session.setVersion(version);
        }
        if (!TextUtils.isEmpty(locate)) {
            session.setLocate(locate);
        }
        // A non-empty value is always written, even whitespace, because only null and "" are
        // filtered.
        return JsonUtil.beanToJson(session);
    }

    /**
     * setAppId.
     *
     * @param appId appId.
     * @return this.
     */
    public SessionJsonBuilder appId(String appId) {
        // The argument is stored as given; null or "" means buildJson leaves appId out of the
        // Session.
        this.appId = appId;
        return this;
    }

    /**
     * setBusinessId.
     *
     * @param businessId businessId.
     * @return this.
     */
    public SessionJsonBuilder businessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    /**
     * setDeviceId.
     *
     * @param deviceId deviceId.
     * @return this.
     */
    public SessionJsonBuilder deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * setLocate.
     *
     * @param locate locate.
     * @return this.
     */
    public SessionJsonBuilder locate(String locate) {
        this.locate = locate;
        return this;
    }

    /**
     * setMessageName.
     *
     * @param messageName messageName.
     * @return this.
     */
    public SessionJsonBuilder messageName(String messageName) {
        this.messageName = messageName;
        return this;
    }

    /**
     * setReceiver.
     *
     * @param receiver receiver.
     * @return this.
     */
    public SessionJsonBuilder receiver(String receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * setSender.
     *
     * @param sender sender.
     * @return this.
     */
    public SessionJsonBuilder sender(String sender) {
        this.sender = sender;
        return this;
    }

    /**
     * setSessionId.
     *
     * @param sessionId sessionId.
     * @return this.
     */
    public SessionJsonBuilder sessionId(String sessionId) {
        // Setting sessionId to "" does not clear a value already built into earlier output; it
        // only affects later buildJson calls.
        this.sessionId = sessionId;
        return this;
    }

    /**
     * setVersion.
     *
     * @param version version.
     * @return this.
     */
    public SessionJsonBuilder version(String version) {
        this.version = version;
        return this;
    }
}
