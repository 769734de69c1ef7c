package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu;

import com.google.gson.JsonArray;
import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;

/**
 * The request of an understanding (NLU) turn to the device's NLU engine, sent as JSON: the session
 * and the body with the text, the device, the user and the scene (what the screen shows).
 */
public class NluRecognizeParam {
    private Session session;

    private NluRecognizeBody body;

    public void setSession(Session session) {
        this.session = session;
    }

    public void setBody(NluRecognizeBody body) {
        this.body = body;
    }

    /**
     * The body of the request.
     */
    public static class NluRecognizeBody {
        private DeviceInfo deviceInfo;

        private UserInfo userInfo;

        private String text;

        private String audioType;

        private SceneParams sceneParams;

        private String timestamp;

        private String timeZone;

        private String languageCode;

        private String messageId;

        private String requestId;

        private String requestType;

        private IdsContext idsContext;

        public NluRecognizeBody setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public NluRecognizeBody setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public NluRecognizeBody setText(String text) {
            this.text = text;
            return this;
        }

        public NluRecognizeBody setAudioType(String audioType) {
            this.audioType = audioType;
            return this;
        }

        public NluRecognizeBody setSceneParams(SceneParams sceneParams) {
            this.sceneParams = sceneParams;
            return this;
        }

        public NluRecognizeBody setTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public NluRecognizeBody setTimeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public NluRecognizeBody setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public NluRecognizeBody setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public NluRecognizeBody setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public NluRecognizeBody setRequestType(String requestType) {
            this.requestType = requestType;
            return this;
        }

        public NluRecognizeBody setIdsContext(IdsContext idsContext) {
            this.idsContext = idsContext;
            return this;
        }
    }

    /**
     * The device that asks.
     */
    public static class DeviceInfo {
        private String sysVersion;

        private String devF;

        private String deviceType;

        private String deviceBrand;

        public DeviceInfo setSysVersion(String sysVersion) {
            this.sysVersion = sysVersion;
            return this;
        }

        public DeviceInfo setDevF(String devF) {
            this.devF = devF;
            return this;
        }

        public DeviceInfo setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public DeviceInfo setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
            return this;
        }
    }

    /**
     * The user and the app that ask.
     */
    public static class UserInfo {
        private String homeCountry;

        private String uid;

        private String packageName;

        private String ownerId;

        private String roamingCountry;

        public UserInfo setHomeCountry(String homeCountry) {
            this.homeCountry = homeCountry;
            return this;
        }

        public UserInfo setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public UserInfo setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public UserInfo setOwnerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public UserInfo setRoamingCountry(String roamingCountry) {
            this.roamingCountry = roamingCountry;
            return this;
        }
    }

    /**
     * A scene of the request, such as what the screen shows.
     */
    public static class SceneParams {
        private String name;

        private Params params;

        public SceneParams setName(String name) {
            this.name = name;
            return this;
        }

        public SceneParams setParams(Params params) {
            this.params = params;
            return this;
        }
    }

    /**
     * The parameters of a scene: what the apps show.
     */
    public static class Params {
        private JsonArray appVisible;

        public Params setAppVisible(JsonArray appVisible) {
            this.appVisible = appVisible;
            return this;
        }
    }
}
