package com.huawei.hiai.tts.network.bean;

import java.util.List;

/**
 * The JSON part of a speech cloud response: its error code and message, a token when one is
 * issued, and the directives that describe the audio.
 */
public class Metadata {
    private int errorCode;
    private String errorMsg;
    private int expireTime;
    private String accessToken;
    private List<Directive> directives;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<Directive> getDirectives() {
        return directives;
    }

    /**
     * One directive of the response.
     */
    public static class Directive {
        private Payload payload;

        public Payload getPayload() {
            return payload;
        }
    }

    /**
     * The audio format that a directive gives.
     */
    public static class Payload {
        private int compressRate;
        private int sampleRate;

        public int getCompressRate() {
            return compressRate;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }
}
