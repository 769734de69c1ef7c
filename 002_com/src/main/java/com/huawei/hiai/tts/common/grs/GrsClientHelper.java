/*
 * Process-wide singleton that holds one GrsClient. initGrsClient must run first: it builds the
 * client from a service country, and each later call hands its work to that client. Every other
 * method returns early while the client is null, and synGetGrsUrl returns an empty string in that
 * case. Calling init again replaces the shared client, and a null context clears it.
 */
package com.huawei.hiai.tts.common.grs;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.tts.utils.TLog;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hms.framework.network.grs.IQueryUrlCallBack;

public class GrsClientHelper {
    private static final String TAG = "GrsClientHelper";

    private GrsClient grsClient;

    private GrsClientHelper() {}

    /**
     * The holder class delays building the instance until getInstance first touches it, and JVM
     * class initialisation makes sure it is built only once.
     */
    private static final class InstanceHolder {
        private static final GrsClientHelper INSTANCE = new GrsClientHelper();
    }

    public static GrsClientHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An empty serCountry is still set on GrsBaseInfo, and the log says lookup then falls back to
     * geo IP. A null context sets grsClient to null, so later calls do nothing until init runs
     * again with a context.
     */
    public void initGrsClient(Context context, String serCountry) {
        TLog.d(TAG, "init GrsClient serCountry: " + serCountry);
        GrsBaseInfo mGrsBaseInfo = new GrsBaseInfo();
        mGrsBaseInfo.setSerCountry(serCountry);
        if (TextUtils.isEmpty(serCountry)) {
            TLog.i(TAG, "init GrsClient serCountry is null, use geo_ip");
        }
        if (context == null) {
            grsClient = null;
            TLog.i(TAG, "init GrsClient failed, context is null");
        } else {
            grsClient = new GrsClient(context, mGrsBaseInfo);
        }
    }

    public void ayncGetGrsUrl(String serviceName, String serviceKey) {
        TLog.i(TAG, "ayncGetGrsUrl serviceName: " + serviceName + " serviceKey: " + serviceKey);
        if (grsClient == null) {
            TLog.i(TAG, "synGetGrsUrl grsClient is null");
            return;
        }
        // Both callback methods only log, so the URL from a successful lookup is dropped; a caller
        // that needs the value must use synGetGrsUrl.
        grsClient.ayncGetGrsUrl(serviceName, serviceKey, new IQueryUrlCallBack() {
            @Override
            public void onCallBackSuccess(String url) {
                TLog.i(TAG, "ayncGetGrsUrl onCallBackSuccess");
            }

            @Override
            public void onCallBackFail(int errorCode) {
                TLog.i(TAG, "ayncGetGrsUrl onCallBackFail");
            }
        });
    }

    public String synGetGrsUrl(String serviceName, String serviceKey) {
        TLog.i(TAG, "synGetGrsUrl serviceName: " + serviceName + " serviceKey: " + serviceKey);
        if (grsClient == null) {
            TLog.i(TAG, "synGetGrsUrl grsClient is null");
            // Gives an empty string, not null, when init has not built a client.
            return "";
        }
        String targetUrl = grsClient.synGetGrsUrl(serviceName, serviceKey);
        return targetUrl;
    }

    public void clearSp() {
        if (grsClient == null) {
            TLog.i(TAG, "clearSp grsClient is null");
            return;
        }
        grsClient.clearSp();
    }

    public void forceExpire() {
        if (grsClient == null) {
            TLog.i(TAG, "forceExpire grsClient is null");
            return;
        }
        grsClient.forceExpire();
    }
}
