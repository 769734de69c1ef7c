package com.huawei.hiai.tts.network.bean;

/**
 * The response of a token request: its code (0 on success) and the token data.
 */
public class TokenResult {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * The issued token, its lifetime and the access URL to use it at.
     */
    public static class Data {
        private String token;
        private int expire;
        private String url;

        public String getToken() {
            return token;
        }

        public int getExpire() {
            return expire;
        }

        public String getUrl() {
            return url;
        }
    }
}
