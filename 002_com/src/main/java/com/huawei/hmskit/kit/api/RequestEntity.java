package com.huawei.hmskit.kit.api;

import app.util.KitUtil;

import log.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for request payloads. Subclasses serialize their own body through buildEntity, and
 * buildHeader supplies the header fields shared by every request.
 */
public abstract class RequestEntity {

    public abstract String buildEntity();

    /**
     * Builds the request header.
     *
     * @param aPIName     api name
     * @param appId       app id
     * @param packageName package name
     * @param sdkVersion  sdk version
     * @param sessionId   session id
     * @return a jsonobject which contains header info
     */
    public JSONObject buildHeader(String aPIName, String appId, String packageName, int sdkVersion, String sessionId) {
        JSONObject header = new JSONObject();
        try {
            header.put("srv_name", "kit");
            header.put("api_name", aPIName);
            header.put("app_id", appId);
            header.put("pkg_name", packageName);
            header.put("sdk_version", sdkVersion);
            header.put("session_id", sessionId);
            // A new random token is made on every call, so two headers built with the same session
            // id still carry different transaction ids.
            header.put("transaction_id", KitUtil.createRandomToken());
            header.put("inner_flag", false);

        } catch (JSONException e) {
            // A partly filled header is still returned, never null.
            ErrorLogger.warn("ResponseEntity", "buildJson Exception");
        }

        return header;
    }

}
