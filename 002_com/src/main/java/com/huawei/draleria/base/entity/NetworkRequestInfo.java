/*
 * Describes one network request, made of a base URL, query path, headers, condition string and
 * JSON body, plus a retry flag, all assembled through the nested Builder. Callers chain the
 * Builder setters in any order and then call build(). None of the values is checked, so any value
 * left unset reaches the getters as null, and the retry flag as false.
 */
package com.huawei.draleria.base.entity;

import java.util.Map;

public class NetworkRequestInfo {
    private boolean mIsNeedRetry;

    private String mBaseUrl;

    private String mConditions;

    private String mQueryPath;

    private String mRequestBodyJson;

    private Map<String, String> mHeaders;

    /**
     * Private so that instances come only from Builder.build(); the retry flag is not a
     * constructor argument and is applied after construction.
     */
    private NetworkRequestInfo(String mBaseUrl, String path, Map<String, String> headers,
            String conditions, String bodyJson) {
        this.mBaseUrl = mBaseUrl;
        this.mQueryPath = path;
        // The caller's map is stored as given, so later changes the caller makes to it show
        // through getHeaders().
        this.mHeaders = headers;
        this.mConditions = conditions;
        this.mRequestBodyJson = bodyJson;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getConditions() {
        return mConditions;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public boolean getIsNeedRetry() {
        return mIsNeedRetry;
    }

    public String getQueryPath() {
        return mQueryPath;
    }

    public String getRequestBodyJson() {
        return mRequestBodyJson;
    }

    /**
     * Private and called only from build(), so the retry flag cannot change once the object
     * exists.
     */
    private void setIsNeedRetry(boolean isNeedRetry) {
        this.mIsNeedRetry = isNeedRetry;
    }

    /**
     * Holds values between setter calls; each setter returns this same Builder so calls chain, and
     * a second call to the same setter replaces the earlier value.
     */
    public static class Builder {
        private String mBaseUrl;

        private String mConditions;

        private String mQueryPath;

        private String mRequestBodyJson;

        private Map<String, String> mHeaders;

        /**
         * Defaults to false, so a request built without retryWhenFail(true) reports false from
         * getIsNeedRetry().
         */
        private boolean mIsNeedRetry = false;

        public Builder baseUrl(String baseUrl) {
            this.mBaseUrl = baseUrl;
            return this;
        }

        public Builder conditions(String conditions) {
            this.mConditions = conditions;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.mHeaders = headers;
            return this;
        }

        public Builder queryPath(String queryPath) {
            this.mQueryPath = queryPath;
            return this;
        }

        public Builder requestBodyJson(String requestBodyJson) {
            this.mRequestBodyJson = requestBodyJson;
            return this;
        }

        /**
         * Determine whether the request needs to be retried
         *
         * @param isNeedRetryWhenFail retry or not
         * @return Builder
         */
        public Builder retryWhenFail(boolean isNeedRetryWhenFail) {
            this.mIsNeedRetry = isNeedRetryWhenFail;
            return this;
        }

        /**
         * Each call creates a new NetworkRequestInfo from the current values, so one Builder can
         * yield several requests, though they all share the same headers map.
         */
        public NetworkRequestInfo build() {
            NetworkRequestInfo info =
                    new NetworkRequestInfo(
                            mBaseUrl, mQueryPath, mHeaders, mConditions, mRequestBodyJson);
            info.setIsNeedRetry(mIsNeedRetry);
            return info;
        }
    }
}
