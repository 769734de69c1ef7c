/*
 * Singleton that supplies the entrance-info configuration for the local-service card, either from
 * a cached local file or by a download that the base zip handler carries out. requestEntranceInfo
 * stores a single listener and posts runLoad to the handler. loadLocalOrQuery reports success at
 * once when the local file is valid, and otherwise starts a query whose download callbacks notify
 * that same listener. setConfigFileInfo parses the downloaded JSON into entranceInfo, and
 * isValidResInfo checks it. release destroys the instance and clears the listener.
 */
package app.locationservice;

import android.text.TextUtils;

import com.huawei.hicar.R;
import com.huawei.draleria.client.bean.locationservice.EntranceInfo;
import com.huawei.hicar.client.control.locationservice.QueryEntranceInfoListener;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;

import proxy.FrontEndFeatureProxy;

import app.strings.StringResources;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.io.File;

/**
 * 本地生活服务管理类
 */
public class LocationServiceManager extends BaseHagZipFileHandler {
    private static LocationServiceManager sInstance = null;
    private EntranceInfo entranceInfo;
    /**
     * Only one listener is held; a newer request replaces the earlier one, so only the latest
     * caller hears the result.
     */
    private QueryEntranceInfoListener entranceListener;

    private LocationServiceManager() {
        init();
    }

    /**
     * Synchronized lazy creation; the constructor runs init, so the paths and resource names are
     * set before the instance is returned.
     */
    public static synchronized LocationServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationServiceManager();
        }
        return sInstance;
    }

    private void notifyResult(boolean isSuccess, String result) {
        // After destroy has cleared the listener, late results are logged and dropped rather than
        // delivered.
        if (entranceListener == null) {
            DraleRiaLog.warn("hag: LocationServiceManager ", "listener is null");
            return;
        }
        if (isSuccess) {
            entranceListener.onSuccess();
        } else {
            entranceListener.onFail(result);
        }
    }

    /**
     * Nulling the field makes the next getInstance build a new manager with a fresh init.
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
    }

    private void loadLocalOrQuery() {
        if (checkLocalFileValid()) {
            notifyResult(true, "Local File is valid.");
        } else {
            startQuery(true);
        }
    }

    @Override
    public void destroy() {
        // The base cleanup runs first, then the listener is cleared, so any download callback that
        // still arrives finds no listener.
        super.destroy();
        entranceListener = null;
    }

    public void requestEntranceInfo(QueryEntranceInfoListener listener) {
        DraleRiaLog.debug("hag: LocationServiceManager ", "check Local File.");
        if (listener == null) {
            DraleRiaLog.warn("hag: LocationServiceManager ", "the listener is null.");
            return;
        }
        entranceListener = listener;
        // The handler is created on demand when it is still null at request time.
        if (mHandler == null) {
            initHandler();
        }
        // Loading runs on the handler, so the listener is called on that handler's thread, not on
        // the caller's.
        mHandler.post(this::runLoad);
    }

    @Override
    protected void init() {
        // The config path is the HAG directory, a separator and the config file name. All of these
        // fields are assigned before super.init() runs.
        mHagFileDir = DRALERIA_FILE_DIR + StringResources.locationServiceDir;
        mConfigFileName = mContext.getString(R.string.entrance_info_json_name);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mResourceType = mContext.getString(R.string.entrance_info_res_type);
        mResourceName = mContext.getString(R.string.entrance_info_app_name);
        mTempZipFilePath = DRALERIA_FILE_DIR + mContext.getString(R.string.entrance_app_file_name);
        mHagConfigFileInfo = new EntranceInfo();
        mHagResDownloadReportId = 2;
        super.init();
    }

    @Override
    protected boolean isValidResInfo() {
        // Valid only when entranceInfo and its template exist and titleIcon, titleZh and titleEn
        // are all non-empty; a failed JSON parse leaves entranceInfo null and fails here.
        if (entranceInfo == null || entranceInfo.getTemplate() == null) {
            DraleRiaLog.warn("hag: LocationServiceManager ", "StaticResResInfo or Template is null.");
            return false;
        }
        EntranceInfo.Template template = entranceInfo.getTemplate();
        if (TextUtils.isEmpty(template.getTitleIcon()) || TextUtils.isEmpty(template.getTitleZh())
                || TextUtils.isEmpty(template.getTitleEn())) {
            DraleRiaLog.warn("hag: LocationServiceManager ", "title text or icon is null.");
            return false;
        }
        return true;
    }

    private void runLoad() {
        loadLocalOrQuery();
    }

    public EntranceInfo getEntranceInfo() {
        return entranceInfo;
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    public boolean isServiceEnabled() {
        return FrontEndFeatureProxy.getInstance().isEnabled();
    }

    @Override
    protected void onDownLoadFail(String msg) {
        notifyResult(false, msg);
    }

    @Override
    protected void onDownLoadSuccess() {
        notifyResult(true, "download hag file success.");
    }

    @Override
    protected TimeoutConfigInfo setConfigFileInfo(String result) {
        // A parse failure stores and returns null instead of throwing.
        entranceInfo = GsonWrapperUtils.fromJsonString(result, EntranceInfo.class).orElse(null);
        return entranceInfo;
    }
}
