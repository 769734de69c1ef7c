/*
 * Carries the credentials for an auth-token request plus the address it is sent to.
 * createHttpParams turns the five credential fields into a JSON object, leaving out any field that
 * is null. connectAddress is not part of that body but does take part in equals and hashCode, so
 * two requests with the same credentials to different addresses are unequal. Fields are plain
 * mutable strings set one by one through the setters.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api;

import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * 鉴权token请求对象
 *
 */
public class AuthRequest {
    private String hwAt;
    private String cert;
    private String ak;
    private String sk;
    private String uid;
    private String connectAddress;

    /**
     * createHttpParams
     *
     * @return createHttpParams
     */
    public String createHttpParams() {
        // Example: ak "a", uid "u", everything else null gives {"ak":"a","uid":"u"}; with all
        // fields null the result is {}.
        JsonObject jsonObject = new JsonObject();
        addNoNullProperty(jsonObject, "ak", ak);
        addNoNullProperty(jsonObject, "sk", sk);
        addNoNullProperty(jsonObject, "cert", cert);
        addNoNullProperty(jsonObject, "hwAt", hwAt);
        addNoNullProperty(jsonObject, "uid", uid);
        return jsonObject.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(obj instanceof AuthRequest)) {
            return false;
        }
        AuthRequest request = (AuthRequest) obj;
        // TextUtils.equals treats two nulls as equal, so unset fields on both sides still match.
        if (!TextUtils.equals(request.getConnectAddress(), getConnectAddress())) {
            return false;
        }
        if (!TextUtils.equals(request.getSk(), getSk())) {
            return false;
        }
        if (!TextUtils.equals(request.getAk(), getAk())) {
            return false;
        }
        if (!TextUtils.equals(request.getHwAt(), getHwAt())) {
            return false;
        }
        if (!TextUtils.equals(request.getUid(), getUid())) {
            return false;
        }
        return TextUtils.equals(request.getCert(), getCert());
    }

    private void addNoNullProperty(JsonObject jsonObject, String member, String data) {
        // Skipping nulls keeps unset credentials out of the JSON rather than writing them as JSON
        // null.
        if (member != null && data != null) {
            jsonObject.addProperty(member, data);
        }
    }


    public String getAk() {
        return ak;
    }

    public String getCert() {
        return cert;
    }

    public String getConnectAddress() {
        return connectAddress;
    }

    public String getHwAt() {
        return hwAt;
    }

    public String getSk() {
        return sk;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        // String concatenation turns null fields into "null", so equal requests always concatenate
        // to the same text and share a hash, as equals requires; different field splits such as ak
        // "ab", sk "c" versus ak "a", sk "bc" can still collide.
        return (ak + sk + hwAt + uid + connectAddress + cert).hashCode();
    }

    public void setAk(String member) {
        ak = member;
    }

    public void setCert(String member) {
        cert = member;
    }

    public void setConnectAddress(String member) {
        connectAddress = member;
    }

    public void setHwAt(String member) {
        hwAt = member;
    }

    public void setSk(String member) {
        sk = member;
    }

    public void setUid(String member) {
        uid = member;
    }
}
