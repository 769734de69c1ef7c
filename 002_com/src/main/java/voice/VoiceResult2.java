package voice;

import android.os.Bundle;

/**
 * A media command from the voice side (an action such as Resume, or an intent with its slots), as the voice
 * directive groups hand it to the external media apps through IExternalAppRouterProvider.sendMediaDirective.
 *
 */
public class VoiceResult2 {
    private String action;

    private String intentName;

    private String requestId;

    private String appName;

    private String packageName;

    private String playUrl;

    private Bundle extras;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIntentName() {
        return intentName;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Builds a VoiceResult2 from the values that are set.
     */
    public static class Builder {
        private final VoiceResult2 result = new VoiceResult2();

        public Builder setAction(String action) {
            result.setAction(action);
            return this;
        }

        public Builder setIntentName(String intentName) {
            result.setIntentName(intentName);
            return this;
        }

        public Builder setRequestId(String requestId) {
            result.setRequestId(requestId);
            return this;
        }

        public Builder setAppName(String appName) {
            result.setAppName(appName);
            return this;
        }

        public Builder setPackageName(String packageName) {
            result.setPackageName(packageName);
            return this;
        }

        /**
         * 构建
         *
         * @return the result
         */
        public VoiceResult2 build() {
            return result;
        }
    }
}
