/*
 * Answers feature-support queries for a named engine module by asking content providers. ASR, DM,
 * TTS and NLU each pass the caller's Bundle unchanged to a "checkFeatures" provider call on a
 * fixed URI. IDS queries one provider URI per feature name and records whether a cursor came back.
 * checkFeatures always returns a new non-null Bundle, which is empty when the input is null, the
 * module is unknown or the provider step fails.
 */
package com.huawei.hiassistant.platform.base.util.voice;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecurityComponentUtils;

import java.util.Optional;

/**
 * check feature util
 */
public class CheckFeatureUtil {
    private static final String TAG = "CheckFeatureUtil";
    private static final String IDS_PROVIDER_PREFIX = "content://com.huawei.provider.hiaiengine/";
    private static final String KEY_FEATURE_NAMES = "featureNames";
    private static final String METHOD_CHECK_FEATURE = "checkFeatures";
    private static final Uri DM_FEATURE_URI = Uri.parse("content://com.huawei.hiai.dm.feature");
    private static final Uri ASR_FEATURE_URI = Uri.parse("content://com.huawei.hiai.asr.feature");
    private static final Uri NLU_FEATURE_URI = Uri.parse("content://com.huawei.hiai.nlu.feature");
    private static final Uri TTS_FEATURE_URI = Uri.parse("content://com.huawei.hiai.tts.feature");

    private CheckFeatureUtil() {
    }

    /**
     * check feature in moduleName
     *
     * @param moduleName moduleName
     * @param params     params
     * @return result
     */
    public static Bundle checkFeatures(String moduleName, Bundle params) {
        Bundle result = new Bundle();
        // The null check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (moduleName == null || params == null) {
            KitLog.warn(TAG, "moduleName or params is null");
            return result;
        }
        // Start time for the elapsed-milliseconds log after the dispatch.
        long start = System.currentTimeMillis();
        Bundle response = null;
        switch (moduleName) {
            case "ASR":
                response = checkAsrFeatures(params).orElse(null);
                break;
            case "DM":
                response = checkDmFeatures(params).orElse(null);
                break;
            case "TTS":
                response = checkTtsFeatures(params).orElse(null);
                break;
            case "NLU":
                response = checkNluFeatures(params).orElse(null);
                break;
            case "IDS":
                response = checkIdsFeatures(params).orElse(null);
                break;
            // Unknown names, including a different letter case such as "asr", match no case and
            // give an empty result.
            default:
                KitLog.info(TAG, "checkFeature, unsupported moduleName " + moduleName);
                break;
        }
        KitLog.info(TAG, "checkFeatures result " + (System.currentTimeMillis() - start));
        KitLog.debug(TAG, "{} Result -> {}", moduleName, response);
        if (response != null) {
            // Provider entries are copied into the fresh result, so the caller never holds the
            // provider's own Bundle.
            result.putAll(response);
        }
        return result;
    }

    private static Optional<Bundle> checkDmFeatures(Bundle params) {
        return checkProviderFeatures(params, DM_FEATURE_URI);
    }

    private static Optional<Bundle> checkTtsFeatures(Bundle params) {
        return checkProviderFeatures(params, TTS_FEATURE_URI);
    }

    /**
     * Shared by the four single-URI modules; every failure path ends in Optional.empty(): no
     * context, a URI rejected by SecurityComponentUtils, no provider, or a caught exception.
     */
    private static Optional<Bundle> checkProviderFeatures(Bundle params, Uri uri) {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            KitLog.warn(TAG, "context is null");
            return Optional.empty();
        }
        if (!SecurityComponentUtils.isValidUri(uri)) {
            KitLog.warn(TAG, "uri invalid");
            return Optional.empty();
        }
        // An unstable client is acquired and closed by try-with-resources, so it is released on
        // both the return path and the exception path.
        try (ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(
            uri)) {
            if (providerClient == null) {
                KitLog.warn(TAG, "ProviderClient is null");
                return Optional.empty();
            }
            // The provider may return null, which becomes an empty Optional and then an empty
            // result bundle.
            return Optional.ofNullable(providerClient.call(METHOD_CHECK_FEATURE, null, params));
        } catch (IllegalArgumentException | SecurityException | RemoteException e) {
            KitLog.error(TAG, "checkDmFeatures exception");
        }
        return Optional.empty();
    }

    private static Optional<Bundle> checkNluFeatures(Bundle params) {
        return checkProviderFeatures(params, NLU_FEATURE_URI);
    }

    private static Optional<Bundle> checkAsrFeatures(Bundle params) {
        return checkProviderFeatures(params, ASR_FEATURE_URI);
    }

    private static Optional<Bundle> checkIdsFeatures(Bundle params) {
        if (params == null) {
            KitLog.warn(TAG, "params error");
            return Optional.empty();
        }
        String[] featureNames;
        // Reading the array can throw ArrayIndexOutOfBoundsException; that case is treated the
        // same as a missing "featureNames" entry.
        try {
            featureNames = params.getStringArray(KEY_FEATURE_NAMES);
        } catch (ArrayIndexOutOfBoundsException e) {
            featureNames = null;
            KitLog.error(TAG, "getStringArray IndexOutOfBounds");
        }
        if (featureNames == null) {
            KitLog.warn(TAG, "featureNames is null");
            return Optional.empty();
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            KitLog.warn(TAG, "context is null");
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        // One boolean per requested name, keyed by the name itself. For example, featureNames
        // {"a", "b"} where only a's provider answers the query gives {a=true, b=false}. Duplicate
        // names collapse into one key.
        for (String featureName : featureNames) {
            bundle.putBoolean(featureName, checkIdsFeature(context, featureName));
        }
        return Optional.of(bundle);
    }

    private static boolean checkIdsFeature(Context context, String featureName) {
        // The feature name is appended to the fixed prefix, and the resulting URI must still pass
        // SecurityComponentUtils.isValidUri.
        Uri uri = Uri.parse(IDS_PROVIDER_PREFIX + featureName);
        if (!SecurityComponentUtils.isValidUri(uri)) {
            KitLog.warn(TAG, "uri invalid");
            return false;
        }
        try (ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(
            uri)) {
            if (providerClient == null) {
                KitLog.warn(TAG, "ProviderClient is null");
                return false;
            }
            // A feature counts as supported only when the query returns a non-null cursor; its
            // rows are not read, and the cursor is closed right away.
            try (Cursor cursor = providerClient.query(uri, null, null, null, null)) {
                return cursor != null;
            }
        } catch (IllegalArgumentException | SecurityException | RemoteException e) {
            KitLog.error(TAG, "checkIdsFeature exception");
        }
        return false;
    }
}
