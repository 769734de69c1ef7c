/*
 * Holds the field-name strings and numeric codes used for fault event reports, along with small
 * mutable record classes that carry one report's values. Each record starts with defaults, is
 * filled through setters that return the record for chaining, and is put back to its defaults with
 * reset(). Most records extend BaseFaultRecord and add their own fields; each subclass reset()
 * calls super.reset() first. SkillDistributionFaultRecord is the exception: it builds on
 * OperationReportConstants.SkillDistributionRecord instead and redeclares the error code and
 * description itself.
 */
package com.huawei.hiassistant.platform.base.util;

public class FaultEventReportConstants {
    public static final String APP_PACKAGE_NAME = "appPkgName";
    public static final String APP_VERSION = "appVersion";
    public static final String COMMAND_TYPE = "commandType";
    public static final int CUSTOM_HUAWEI_AT_ERROR_CODE = -1005;
    /**
     * The records initialise and reset errorCode with the literal -1000 rather than this constant,
     * so changing this value means changing those literals as well.
     */
    public static final int DEFAULT_ERROR_CODE = -1000;
    /**
     * Matches the -200 literal that InteractionFaultRecord uses both as its initial statusCode and
     * in its reset().
     */
    public static final int DEFAULT_STATUS_CODE = -200;
    public static final String DESC = "description";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String DIALOG_ID = "dialogId";
    /**
     * This is not a compile-time constant. It is computed once by BaseUtils.getTtsMode() when the
     * class is first initialised, so a TTS mode change after that is not seen here or in
     * TtsFaultRecord's defaults.
     */
    public static final int DEFAULT_TTS_ENGINE_TYPE = BaseUtils.getTtsMode();
    public static final String ENGINE_TYPE = "engineType";
    public static final String ERROR_CODE = "errorCode";
    public static final String INTERACTION_ID = "interactionId";
    public static final String KIT_VERSION = "kitSdkVersion";
    public static final String LANGUAGE = "language";
    public static final String PACKAGE_NAME = "packageName";
    public static final String SESSION_ID = "sessionId";
    public static final String STATUS_CODE = "statusCode";
    public static final String TARGET_DEVICE_TYPE = "targetDeviceType";
    public static final int TTS_MODE_CLOUD_ENGINE_TYPE = 3;
    public static final String VERSION = "versionCode";
    /**
     * The ten fault codes below run consecutively from 941002001 to 941002010.
     */
    public static final int VOICE_RECORDER_FAILED = 941002001;
    public static final int VOICE_ASR_FAILED = 941002002;
    public static final int VOICE_NLU_FAILED = 941002003;
    public static final int TTS_PLAY_ERROR = 941002004;
    public static final int ACCESS_AUTH_ERROR = 941002005;
    public static final int GET_AT_FAILED = 941002006;
    public static final int INTERACTION_EXCEPTION = 941002007;
    public static final int UPLOAD_CONTACTS_ERROR = 941002008;
    public static final int SERVICE_DISTRIBUTION_ERROR = 941002009;
    public static final int MAKE_CALL_ERROR = 941002010;

    /**
     * Adds no state of its own and shares every field and default of BaseFaultRecord.
     */
    public static class AccessAuthFaultRecord extends BaseFaultRecord {
    }

    public static class AccessTokenFaultRecord extends BaseFaultRecord {
    }

    public static class AsrFaultRecord extends BaseFaultRecord {
    }

    public static class NluFaultRecord extends BaseFaultRecord {
    }

    /**
     * Because this class does not extend BaseFaultRecord, it has no kitVersion or app fields, and
     * it keeps its own errorCode and description.
     */
    public static class SkillDistributionFaultRecord extends OperationReportConstants.SkillDistributionRecord {
        private String description;
        private int errorCode = -1000;

        @Override // com.huawei.hiassistant.platform.base.util.OperationReportConstants.SkillDistributionRecord
        public void reset() {
            super.reset();
            this.errorCode = -1000;
            // After reset() the description is an empty string, whereas a newly built instance
            // holds null.
            this.description = "";
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * Returns this record typed as the subclass, so calls on SkillDistributionRecord can
         * continue the chain.
         */
        public SkillDistributionFaultRecord setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public SkillDistributionFaultRecord setDescription(String description) {
            this.description = description;
            return this;
        }
    }

    public static class TtsFaultRecord extends BaseFaultRecord {
        private String initLanguage;
        private String speakLanguage;
        /**
         * The same shared default is restored on reset(), so initial and reset engine types always
         * agree.
         */
        private int engineType = FaultEventReportConstants.DEFAULT_TTS_ENGINE_TYPE;

        @Override // com.huawei.hiassistant.platform.base.util.FaultEventReportConstants.BaseFaultRecord
        public void reset() {
            super.reset();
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

        public TtsFaultRecord setEngineType(int engineType) {
            this.engineType = engineType;
            return this;
        }

        public TtsFaultRecord setInitLanguage(String initLanguage) {
            this.initLanguage = initLanguage;
            return this;
        }

        public TtsFaultRecord setSpeakLanguage(String speakLanguage) {
            this.speakLanguage = speakLanguage;
            return this;
        }
    }

    /**
     * Supplies the common fault fields. Its setters return BaseFaultRecord, not the subclass type.
     */
    public static class BaseFaultRecord {
        private String appPkgName;
        private String appVersion;
        private String description;
        private int errorCode = -1000;
        /**
         * No setter exists and the field is private, so every record reports this default value.
         */
        private String kitVersion = "11.0.14.303";

        /**
         * Text fields other than kitVersion become empty strings, not null; kitVersion returns to
         * its default. A freshly built record still has null
         * appPkgName, appVersion and description.
         */
        public void reset() {
            this.errorCode = -1000;
            this.description = "";
            this.kitVersion = "11.0.14.303";
            this.appVersion = "";
            this.appPkgName = "";
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getDescription() {
            return this.description;
        }

        public String getKitVersion() {
            return this.kitVersion;
        }

        public String getAppPkgName() {
            return this.appPkgName;
        }

        public String getAppVersion() {
            return this.appVersion;
        }

        /**
         * Because the return type is BaseFaultRecord, chaining a subclass record through a base
         * setter loses its type. For example, new TtsFaultRecord().setErrorCode(1) cannot be
         * followed by setEngineType(...) without a cast, so call subclass setters first.
         */
        public BaseFaultRecord setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public BaseFaultRecord setDescription(String description) {
            this.description = description;
            return this;
        }

        public BaseFaultRecord setAppPkgName(String appPkgName) {
            this.appPkgName = appPkgName;
            return this;
        }

        public BaseFaultRecord setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }
    }

    public static class InteractionFaultRecord extends BaseFaultRecord {
        /**
         * Kept separate from errorCode, with -200 as its unset value.
         */
        private int statusCode = -200;

        @Override // com.huawei.hiassistant.platform.base.util.FaultEventReportConstants.BaseFaultRecord
        public void reset() {
            super.reset();
            this.statusCode = -200;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public InteractionFaultRecord setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }
    }

    public static class UploadContactsFaultRecord extends BaseFaultRecord {
    }

    public static class AudioFaultRecord extends BaseFaultRecord {
        private String packageName;
        /**
         * A long, so it can hold version codes outside the int range. reset() sets it to 0 while
         * the package name becomes an empty string.
         */
        private long versionCode;

        @Override // com.huawei.hiassistant.platform.base.util.FaultEventReportConstants.BaseFaultRecord
        public void reset() {
            super.reset();
            this.packageName = "";
            this.versionCode = 0L;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public long getVersionCode() {
            return this.versionCode;
        }

        public AudioFaultRecord setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AudioFaultRecord setVersionCode(long versionCode) {
            this.versionCode = versionCode;
            return this;
        }
    }
}
