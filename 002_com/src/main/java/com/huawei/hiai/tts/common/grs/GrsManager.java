/*
 * Looks up a server address for a service name and key, preferring local sources and refreshing
 * from the cloud lookup. grsSyncQueryUrl first checks values saved in the .grs store through
 * SpUtil, then the bundled asset through GrsAnalysisManager. A local hit is returned at once,
 * while a background thread queries the GrsApi library and saves any non-empty answer. Only when
 * both local sources are empty does the caller wait on the cloud query itself. init registers the
 * app name hiai with the library on its first call only.
 */
package com.huawei.hiai.tts.common.grs;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.tts.utils.NetworkUtil;
import com.huawei.hiai.tts.utils.SpUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GrsManager {
    private static final String TAG = "GrsManager";

    private static final String APP_NAME = "hiai";
    /**
     * sp存储文件名
     */
    private static final String COMMON_GRS_NAME = ".grs";

    /**
     * A single worker thread, so background refreshes run one at a time in submission order.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private boolean isInitFlag = false;

    private GrsManager() {

    }

    /**
     * 获取grs管理类单例
     *
     * @return 单例对象
     */
    public static GrsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void grsClear() {
        GrsApiHelper.grsClear();
    }

    /**
     * Saved values are keyed by serviceName concatenated with serviceKey, for example tts plus
     * ROOT gives ttsROOT. An empty answer is not saved, and if the device also reports no network,
     * the library cache is expired as well.
     */
    private String getServerUrlGrs(Context context, String serviceName, String serviceKey) {
        String serverUrlGrs = GrsApiHelper.grsSyncQueryUrl(serviceName, serviceKey);
        TLog.d(TAG, "getServerUrlGrs from grs cloud = " + serverUrlGrs);
        if (TextUtils.isEmpty(serverUrlGrs)) {
            TLog.i(TAG, "serverUrlGrs is null");
            if (!NetworkUtil.isNetworkConnected(context)) {
                grsClear();
                TLog.d(TAG, "clear grs cache");
            }
        } else {
            SpUtil.putString(context, COMMON_GRS_NAME, serviceName + serviceKey, serverUrlGrs);
            TLog.i(TAG, "update serverUrl from grs success and save to sp");
        }
        return serverUrlGrs;
    }

    private String getServerUrlLocal(Context context, String serviceName, String serviceKey) {
        String serverUrlLocal = SpUtil.getString(context, COMMON_GRS_NAME, serviceName + serviceKey, "");
        if (!TextUtils.isEmpty(serverUrlLocal)) {
            TLog.i(TAG, "get serverUrl from sp valid");
            return serverUrlLocal;
        }

        TLog.i(TAG, "get serverUrl from sp is empty");
        // The default locale's country code, matched against the countriesOrAreas lists in the
        // asset.
        String countryOrArea = Locale.getDefault().getCountry();
        serverUrlLocal = GrsAnalysisManager.getInstance().getServerUrlLocal(context, countryOrArea, serviceName,
                serviceKey);
        if (!TextUtils.isEmpty(serverUrlLocal)) {
            TLog.i(TAG, "get serverUrl from asset valid");
            return serverUrlLocal;
        }
        TLog.i(TAG, "get serverUrl from asset is empty");
        return serverUrlLocal;
    }

    /**
     * 查询url，本地地址有效时在后台从grs云端更新
     */
    public String grsSyncQueryUrl(Context context, String serviceName, String serviceKey) {
        TLog.i(TAG, "grsSyncQueryUrl serviceName = " + serviceName + " serviceKey = " + serviceKey);
        String serverUrlLocal = getServerUrlLocal(context, serviceName, serviceKey);
        TLog.d(TAG, "serverUrlLocal = " + serverUrlLocal);
        if (TextUtils.isEmpty(serverUrlLocal)) {
            TLog.d(TAG, "serverUrlLocal is empty, get url from grs cloud");
            return getServerUrlGrs(context, serviceName, serviceKey);
        }

        // Runs while the local value is returned to the caller; its result only updates the store,
        // so a later call can pick up the newer address.
        mExecutorService.execute(() -> {
            TLog.d(TAG, "get url from grs cloud, update to local sp");
            getServerUrlGrs(context, serviceName, serviceKey);
        });

        return serverUrlLocal;
    }

    /**
     * 初始化GrsManager
     *
     * @param context 上下文
     */
    public void init(Context context) {
        TLog.i(TAG, "init");
        if (!isInitFlag) {
            GrsApiHelper.grsInit(context, APP_NAME);
            isInitFlag = true;
        }
    }

    private static final class InstanceHolder {
        private static final GrsManager INSTANCE = new GrsManager();
    }
}
