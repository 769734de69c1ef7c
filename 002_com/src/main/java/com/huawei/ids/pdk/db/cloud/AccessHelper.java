/*
 * Sends JSON requests to a cloud access service through one shared UnifiedAccessManager and
 * returns the parsed response text. Each request reads the process-wide IdsContext from
 * EnvironmentUtil for the access type, the GRS service key, the override access URL and the header
 * fields built by buildAccessInfo. postJsonResult(String) wraps the JSON in a request body, and
 * the private overload checks the context and registers the access URL. getAccessResponse then
 * sends the request and parses the reply; on errorCode 40002 it sends once more with a fresh
 * token. Failures are logged and reported as an empty Optional.
 */
package com.huawei.ids.pdk.db.cloud;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.hiai.cloudpdk.unifiedaccess.AccessInfo;
import com.huawei.hiai.pdk.unifiedaccess.ParseResponse;
import com.huawei.hiai.cloudpdk.unifiedaccess.UnifiedAccessManager;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.ids.pdk.IdsContext;
import com.huawei.ids.pdk.util.EnvironmentUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hiai Cloud Server helper
 *
 */
public class AccessHelper {
    private static final String TAG = "AccessHelper";

    private static final int GRS_SERVICE_ENVIRONMENT_SIZE = 2;

    private static final String SERVICE_ENVIRONMENT_KEY_DEV = "dev";

    private static final String SERVICE_ENVIRONMENT_KEY_MASTER = "master";

    /**
     * Serves as a map key, as the stored value and as the fallback result, so unknown environments
     * and an explicit access URL both resolve to "INITIATIVE_SET".
     */
    private static final String SERVICE_ENVIRONMENT_KEY_AK_SK = "INITIATIVE_SET";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * errorCode in a parsed reply that makes handleTokenExpireError send the same request once
     * more with a new token.
     */
    private static final int AS_TOKEN_EXPIRED = 40002;

    /**
     * Maps an environment name to a GRS service key, with one table for home vision devices and
     * one for all others; only getGrsServiceKey reads these maps.
     */
    private static final Map<String, String> TV_SERVICE_ENVIRONMENT = new ArrayMap<>(
            GRS_SERVICE_ENVIRONMENT_SIZE);
    private static final Map<String, String> OTHERS_SERVICE_ENVIRONMENT =
            new ArrayMap<>(GRS_SERVICE_ENVIRONMENT_SIZE);


    private final UnifiedAccessManager mUnifiedAccessManager;

    // GRS service keys for TV devices and for all other devices
    static {
        TV_SERVICE_ENVIRONMENT.put(SERVICE_ENVIRONMENT_KEY_MASTER, "ROOTMASTERTV");
        TV_SERVICE_ENVIRONMENT.put(SERVICE_ENVIRONMENT_KEY_DEV, "ROOTDEVTV");
        TV_SERVICE_ENVIRONMENT.put(SERVICE_ENVIRONMENT_KEY_AK_SK, "INITIATIVE_SET");
        OTHERS_SERVICE_ENVIRONMENT.put(SERVICE_ENVIRONMENT_KEY_MASTER, "ROOT");
        OTHERS_SERVICE_ENVIRONMENT.put(SERVICE_ENVIRONMENT_KEY_DEV, "ROOTDEV");
        OTHERS_SERVICE_ENVIRONMENT.put(SERVICE_ENVIRONMENT_KEY_AK_SK, "INITIATIVE_SET");
    }

    /**
     * getAccessType picks one per request: INVALID without a context, TOKEN_URL when the access
     * URL and token are both set, and AK_SK otherwise.
     */
    enum AccessType {
        INVALID,
        TOKEN_URL, // Use this access method first
        AK_SK
    }

    /**
     * The manager gets whatever app context EnvironmentUtil holds when getInstance is first
     * called, and it is kept for the life of the singleton.
     */
    private AccessHelper() {
        mUnifiedAccessManager = new UnifiedAccessManager(EnvironmentUtil.getAppContext());
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization runs that creation once, even across threads.
     */
    private static class SingletonHolder {
        private static final AccessHelper INSTANCE = new AccessHelper();
    }

    /**
     * get the instance of AccessHelper
     *
     * @return AccessHelper
     */
    public static AccessHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the context's access URL unchanged when it is set; otherwise it asks GRS for the URL
     * of the environment's service key. Example: with no access URL, environment "dev" on a non-TV
     * device gives key "ROOTDEV" and its GRS URL, or "" when GRS has none.
     */
    public String getAccessServerUrl(IdsContext idsContext) {
        IdsLog.i(TAG, "getAccessServerUrl");
        if (idsContext == null) {
            IdsLog.e(TAG, "idsContext is null");
            return "";
        }
        if (idsContext.getAccessUrl() != null) {
            return idsContext.getAccessUrl();
        }
        return mUnifiedAccessManager
                .grsAccessUrl(getGrsServiceKey(idsContext.getEnvironment()))
                .orElse("");
    }

    /**
     * The override check reads the global IdsContext, not the caller's; the argument only matters
     * when that context has no access URL. Example: a TV with "master" gives "ROOTMASTERTV", and
     * any device with "staging" gets the default "INITIATIVE_SET".
     */
    private String getGrsServiceKey(String environment) {
        IdsLog.i(TAG, "getGrsServiceKey:" + environment);
        if (EnvironmentUtil.getIdsContext() != null
                && EnvironmentUtil.getIdsContext().getAccessUrl() != null) {
            return SERVICE_ENVIRONMENT_KEY_AK_SK;
        }
        return ProductTypeUtil.isHomeVision()
                ? TV_SERVICE_ENVIRONMENT.getOrDefault(environment, SERVICE_ENVIRONMENT_KEY_AK_SK)
                : OTHERS_SERVICE_ENVIRONMENT.getOrDefault(
                        environment, SERVICE_ENVIRONMENT_KEY_AK_SK);
    }

    /**
     * A null or empty string returns empty without any network call.
     */
    public Optional<String> postJsonResult(String jsonObject, String messageName) {
        IdsLog.i(TAG, "AccessHelper postJsonResult with json");
        if (TextUtils.isEmpty(jsonObject)) {
            return Optional.empty();
        }
        RequestBody body = RequestBody.create(JSON, jsonObject);
        return postJsonResult(body, messageName);
    }

    private Optional<String> postJsonResult(RequestBody body, String messageName) {
        IdsLog.i(TAG, "AccessHelper postJsonResult with requestBody");
        if (body == null) {
            IdsLog.i(TAG, "param check error");
            return Optional.empty();
        }
        AccessType accessType = getAccessType();
        if (accessType == AccessType.INVALID) {
            IdsLog.i(TAG, "ids context error");
            return Optional.empty();
        }
        IdsContext idsContext = EnvironmentUtil.getIdsContext();
        if (idsContext == null) {
            IdsLog.e(TAG, "ids context is null");
            return Optional.empty();
        }
        // Runs before every send and pairs the current GRS key with the context's access URL,
        // which is null when unset.
        mUnifiedAccessManager.setAccessUrl(
                getGrsServiceKey(idsContext.getEnvironment()), idsContext.getAccessUrl());
        return getAccessResponse(accessType, body, messageName);
    }

    private Optional<String> getAccessResponse(
            AccessType accessType, RequestBody body, String messageName) {
        // Starts empty so the finally block has something to test if the send throws.
        Optional<Response> execute = Optional.empty();
        try {
            // TOKEN_URL uses the token call; AK_SK uses the plain access call. Both receive the
            // same AccessInfo.
            execute =
                    accessType == AccessType.TOKEN_URL
                            ? mUnifiedAccessManager.getAccessResponseWithToken(
                                    buildAccessInfo(messageName), body)
                            : mUnifiedAccessManager.getAccessResponse(
                                    buildAccessInfo(messageName), body);
            if (!execute.isPresent()) {
                IdsLog.e(TAG, "postJsonResult error");
                return Optional.empty();
            }
            // Parsed with the same "/hiai/v3/ids" path that buildAccessInfo sets as the request
            // URL.
            String accessResult =
                    ParseResponse.getInstance()
                            .parseResponse(execute.get(), "/hiai/v3/ids", null);
            IdsLog.d(TAG, "accessResult:" + accessResult);
            // Only a token-expired errorCode sends the request again; any other body passes
            // through unchanged.
            accessResult = handleTokenExpireError(accessResult, messageName, body);
            if (TextUtils.isEmpty(accessResult)) {
                IdsLog.e(TAG, "accessResult is empty");
                return Optional.empty();
            }
            return Optional.of(accessResult);
        } catch (IOException e) {
            IdsLog.e(TAG, "IOException error");
        } finally {
            // Closes the first response after parsing finishes or throws.
            execute.ifPresent(response -> this.close(response));
        }
        IdsLog.e(TAG, "postJsonResult error");
        return Optional.empty();
    }

    /**
     * Returns the input unchanged unless it is JSON whose integer errorCode is 40002. Text that is
     * not JSON, or that lacks errorCode, throws JSONException and is also returned as is. Example:
     * {"errorCode":40002} calls getNewTokenAndAccess with the same body and message name and
     * returns that parsed reply, while {"errorCode":0} returns at once.
     */
    private String handleTokenExpireError(
            String accessResult, String messageName, RequestBody body) throws IOException {
        try {
            JSONObject object = new JSONObject(accessResult);
            int errorCode = object.getInt("errorCode");
            if (errorCode != AS_TOKEN_EXPIRED) {
                return accessResult;
            }
            IdsLog.i(TAG, "token expired, access cloud again");
            Optional<Response> execute =
                    mUnifiedAccessManager.getNewTokenAndAccess(
                            buildAccessInfo(messageName), body);
            // "" makes getAccessResponse return empty.
            if (!execute.isPresent()) {
                return "";
            }
            return ParseResponse.getInstance().parseResponse(execute.get(), "/hiai/v3/ids", null);
        } catch (JSONException e) {
            IdsLog.e(TAG, "parse response JSONException");
            return accessResult;
        }
    }

    /**
     * Token access needs both the access URL and the token; a URL without a token still gives
     * AK_SK.
     */
    private AccessType getAccessType() {
        IdsContext idsContext = EnvironmentUtil.getIdsContext();
        if (idsContext == null) {
            return AccessType.INVALID;
        }
        if (idsContext.getAccessUrl() != null && idsContext.getToken() != null) {
            return AccessType.TOKEN_URL;
        } else {
            return AccessType.AK_SK;
        }
    }

    /**
     * Precondition: the global IdsContext is non-null, since it is dereferenced here without a
     * check; postJsonResult verifies this before any call reaches here. A missing anonymous device
     * ID is sent as "".
     */
    private AccessInfo buildAccessInfo(String messageName) {
        IdsContext idsContext = EnvironmentUtil.getIdsContext();
        AccessInfo.Builder builder = new AccessInfo.Builder();
        builder.setUrl("/hiai/v3/ids")
                .setSender("NativeIDS")
                .setReceiver("IDS")
                .setMessageName(messageName)
                .setGrsServiceKey(getGrsServiceKey(idsContext.getEnvironment()))
                .setDeviceCategory(idsContext.getDeviceCategory())
                .setDeviceId(idsContext.getAnonymousDeviceId().orElse(""))
                .setAk(idsContext.getAccessAk())
                .setSk(idsContext.getAccessSk())
                .setToken(idsContext.getToken())
                .setLanguage(idsContext.getLanguage())
                .setLocate(idsContext.getLocate())
                .setAppVersion(idsContext.getAppVersion())
                .setAppName(idsContext.getAppName())
                .setExtensionHeadMap(idsContext.getExtensionHeadMap());
        return builder.build();
    }

    /**
     * Null is ignored and a failing close is only logged, so cleanup inside finally cannot throw.
     */
    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            IdsLog.e(TAG, "close IOException");
        }
    }
}
