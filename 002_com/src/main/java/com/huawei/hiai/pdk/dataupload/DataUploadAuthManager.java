/*
 * Hands out access tokens for data upload, reusing a cached token until the cache reports expiry
 * or the caller's device id, ak or sk differ from those of the last successful fetch. One shared
 * instance holds the cached token and the last credentials. When getAccessToken needs a refresh,
 * getAccessTokenByUnifiedAccess fills the given AuthInfo with service name, device category and
 * GRS key, asks UnifiedAccessManager for a token synchronously and records the result.
 * clearAuthData resets both caches so the next call fetches again.
 */
package com.huawei.hiai.pdk.dataupload;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;
import com.huawei.hiai.cloudpdk.unifiedaccess.AuthTokenInfo;
import com.huawei.hiai.pdk.unifiedaccess.UnifiedAccessManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;

/**
 * Get auth token
 */
public class DataUploadAuthManager {
    private static final String TAG = "DataUploadAuthManager";

    /**
     * Set as the service name on every token request.
     */
    private static final String AUTH_RECEIVER = "AS";

    // GRS key used when an explicit access url is given
    private static final String DEFAULT_ACCESS_GRS_SERVICE_KEY = "DEFAULT_ROOT";

    /**
     * GRS key for products that are not home vision, used only when no access url is given and the
     * GRS lookup for this key returns a value.
     */
    private static final String ACCESS_GRS_SERVICE_KEY = "ROOT";

    //  GRS KEY for master tv
    private static final String ACCESS_GRS_SERVICE_KEY_MASTER_TV = "ROOTMASTERTV";

    // 10 min
    private static final int EXPIRED_TIME_MILLISECOND_THRESHOLD = 10 * 60 * 1000;

    /**
     * Token and adjusted expiry from the last successful fetch; starts empty and is reset by
     * clearAuthData.
     */
    private AuthTokenInfo mCachedAuthTokenInfo = new AuthTokenInfo();

    /**
     * Credentials that produced the cached token, compared by isAuthInfoChanged to tell whether
     * the cache belongs to the current caller.
     */
    private AuthInfo mLastAuthInfo = new AuthInfo();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static final class InstanceHolder {
        private static final DataUploadAuthManager INSTANCE = new DataUploadAuthManager();
    }

    private DataUploadAuthManager() {
    }

    /**
     * Get DataUploadAuthManager
     *
     * @return DataUploadAuthManager
     */
    public static DataUploadAuthManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns "" on a null context or a failed fetch and leaves both caches untouched, so the next
     * call tries again. It also writes service name, device category and GRS key into the caller's
     * authInfo.
     */
    private String getAccessTokenByUnifiedAccess(Context context, AuthInfo authInfo, String accessUrl) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return "";
        }
        authInfo.setServiceName(AUTH_RECEIVER);
        authInfo.setDeviceCategory(ProductTypeUtil.getProductType());
        UnifiedAccessManager access = new UnifiedAccessManager(context);
        // Must run before the token request because it sets the GRS key on authInfo, which is then
        // passed to the request.
        setAccessUrl(access, authInfo, accessUrl);

        AuthTokenInfo authToken =
            (AuthTokenInfo) access.getPkiAccessTokenSync(authInfo).orElse(null);

        if (authToken == null) {
            HiAILog.e(TAG, "failed to get auth token");
            return "";
        }
        // Credentials are stored only after a token arrives, so they always describe the cached
        // token.
        mLastAuthInfo.setDeviceId(authInfo.getDeviceId());
        mLastAuthInfo.setAk(authInfo.getAk());
        mLastAuthInfo.setSk(authInfo.getSk());
        String token = authToken.getToken();
        mCachedAuthTokenInfo.setToken(token);
        // Stored expiry is ten minutes earlier than the server's, so the cache turns stale before
        // the real token lapses; a server expiry of T ms is stored as T - 600000.
        long expires = authToken.getExpiredTime() - EXPIRED_TIME_MILLISECOND_THRESHOLD;
        mCachedAuthTokenInfo.setExpiredTime(expires);
        return token;
    }

    /**
     * Calls equals on the caller's values, which getAccessToken has already checked are non-empty;
     * after clearAuthData the stored values are null, so any valid input counts as changed.
     */
    private boolean isAuthInfoChanged(AuthInfo authInfo) {
        return !authInfo.getDeviceId().equals(mLastAuthInfo.getDeviceId())
            || !authInfo.getAk().equals(mLastAuthInfo.getAk())
            || !authInfo.getSk().equals(mLastAuthInfo.getSk());
    }

    /**
     * A non-empty url is registered under the DEFAULT_ROOT key. Otherwise ROOTMASTERTV is used on
     * home vision products and ROOT elsewhere, set on authInfo only when grsAccessUrl finds it. If
     * the lookup finds nothing, authInfo keeps whatever GRS key it already had.
     */
    private void setAccessUrl(UnifiedAccessManager access, AuthInfo authInfo, String accessUrl) {
        if (!TextUtils.isEmpty(accessUrl)) {
            access.setAccessUrl(DEFAULT_ACCESS_GRS_SERVICE_KEY, accessUrl);
            authInfo.setGrsServiceKey(DEFAULT_ACCESS_GRS_SERVICE_KEY);
            return;
        }
        String grsServiceKey = ACCESS_GRS_SERVICE_KEY;
        if (ProductTypeUtil.isHomeVision()) {
            grsServiceKey = ACCESS_GRS_SERVICE_KEY_MASTER_TV;
        }
        if (access.grsAccessUrl(grsServiceKey).isPresent()) {
            authInfo.setGrsServiceKey(grsServiceKey);
        }
    }

    /**
     * clear data
     */
    public void clearAuthData() {
        HiAILog.i(TAG, "clearAuthData");
        mCachedAuthTokenInfo.setExpiredTime(0);
        mCachedAuthTokenInfo.setToken(null);

        // Null credentials make isAuthInfoChanged report a change for any valid input, forcing a
        // fresh fetch.
        mLastAuthInfo.setDeviceId(null);
        mLastAuthInfo.setAk(null);
        mLastAuthInfo.setSk(null);
    }

    /**
     * Get access token
     *
     * @param context context
     * @param authInfo AuthInfo
     * @param accessUrl url
     * @return String of token
     */
    public String getAccessToken(Context context, AuthInfo authInfo, String accessUrl) {
        // All three credentials must be non-empty; this also guarantees isAuthInfoChanged never
        // calls equals on a null caller value.
        if (authInfo == null
            || TextUtils.isEmpty(authInfo.getDeviceId())
            || TextUtils.isEmpty(authInfo.getAk())
            || TextUtils.isEmpty(authInfo.getSk())) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            return "";
        }
        String token;
        // context and accessUrl matter only on the refresh path; a different accessUrl alone does
        // not bypass the cache.
        if (mCachedAuthTokenInfo.isTokenExpired() || isAuthInfoChanged(authInfo)) {
            token = getAccessTokenByUnifiedAccess(context, authInfo, accessUrl);
        } else {
            HiAILog.i(TAG, "getAccessToken by cache");
            token = mCachedAuthTokenInfo.getToken();
        }
        return token;
    }
}
