/*
 * Keeps the parsed configuration in a lazily created singleton. setConfigFileInfo stores the
 * timeout settings, refills configMap from the XML file in the configs directory and reports
 * success, while onDownLoadFail reports failure. init assigns every path and resource field before
 * super.init() runs. releaseInstance destroys the instance, so the next getInstance builds a fresh
 * one with empty state.
 */
package com.huawei.draleria.common;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.draleria.R;
import com.huawei.draleria.client.bean.locationservice.EntranceInfo;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.strings.StringResources;

import camera.status.FpsControlManager;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

/**
 * Singleton that downloads the HAG configs package, reads the timeout JSON and the key/value pairs
 * of DraleRiaConfigs.xml, and notifies registered callbacks.
 */
public class DraleRiaAppConfigsManager extends BaseHagZipFileHandler {
    private static DraleRiaAppConfigsManager instance;
    /**
     * Non-null only after a successful JSON parse; isValidResInfo uses it as the whole validity
     * test.
     */
    private TimeoutConfigInfo configInfo;
    /**
     * Only destroy empties the map, so a re-parse overwrites matching keys but keeps keys that
     * have left the file.
     */
    private ConcurrentHashMap<String, String> configMap = new ConcurrentHashMap<>(16);
    /**
     * Volatile because destroy sets it to null and addNotifyCallBack may swap in a new list.
     */
    private volatile List<NotifyGetConfigsDataCallBack> notifyCallbacks = new CopyOnWriteArrayList<>();

    public interface NotifyGetConfigsDataCallBack {
        void onGetData(boolean isSuccess);
    }

    private DraleRiaAppConfigsManager() {
        init();
    }

    /**
     * The method lock and the inner block both use the class monitor, so only one instance is
     * created until releaseInstance clears the field.
     */
    public static synchronized DraleRiaAppConfigsManager getInstance() {
        DraleRiaAppConfigsManager draleRiaAppConfigsManager;
        synchronized (DraleRiaAppConfigsManager.class) {
            if (instance == null) {
                instance = new DraleRiaAppConfigsManager();
            }
            draleRiaAppConfigsManager = instance;
        }
        return draleRiaAppConfigsManager;
    }

    @Override
    protected boolean isValidResInfo() {
        return this.configInfo != null;
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    @Override
    protected void onDownLoadFail(String msg) {
        DraleRiaLog.warn("hag: DraleRiaAppConfigsManager ", "onDownLoadFail : " + msg);
        notifyGetConfigsData(false);
    }

    @Override
    protected void onDownLoadSuccess() {
        DraleRiaLog.warn("hag: DraleRiaAppConfigsManager ", "download hag file success.");
    }

    @Override
    protected TimeoutConfigInfo setConfigFileInfo(String configsInfo) {
        // A JSON parse failure yields null instead of an exception. The XML is still read, but no
        // callback is notified, since failure is reported only from onDownLoadFail.
        this.configInfo = GsonWrapperUtils.fromJsonString(configsInfo, TimeoutConfigInfo.class).orElse(null);
        parseConfigsFile();
        if (this.configInfo != null) {
            notifyGetConfigsData(true);
        }
        FpsControlManager.stopFpsControlIfInited();
        return this.configInfo;
    }

    @Override
    protected void init() {
        this.mHagFileDir = BaseHagZipFileHandler.DRALERIA_FILE_DIR + StringResources.CONFIGS_DIR;
        this.mConfigFileName = this.mContext.getString(R.string.hag_latest_config_file_name);
        this.mConfigFilePath = this.mHagFileDir + File.separator + this.mConfigFileName;
        this.mResourceType = this.mContext.getString(R.string.hag_latest_config_json_key);
        this.mResourceName = this.mContext.getString(R.string.hag_timeout_config_file_key);
        this.mTempZipFilePath = this.mHagFileDir + this.mContext.getString(R.string.hag_latest_config_temp_file_name);
        this.mHagConfigFileInfo = new EntranceInfo();
        this.mHagResDownloadReportId = 3;
        super.init();
    }

    public void addNotifyCallBack(NotifyGetConfigsDataCallBack listener) {
        if (listener == null) {
            DraleRiaLog.warn("hag: DraleRiaAppConfigsManager ", "listener is null");
            return;
        }
        // A list that CommonUtil reports as empty is replaced before adding, and duplicates are
        // rejected, so each listener is called once per notification.
        if (CommonUtil.isCollectionEmpty(this.notifyCallbacks)) {
            this.notifyCallbacks = new CopyOnWriteArrayList<>();
            DraleRiaLog.info("hag: DraleRiaAppConfigsManager ", "mNotifyGetConfigsDataCallBack null");
        }
        if (this.notifyCallbacks.contains(listener)) {
            DraleRiaLog.warn("hag: DraleRiaAppConfigsManager ", "listener has registered");
        } else {
            this.notifyCallbacks.add(listener);
        }
    }

    public void removeNotifyCallBack(NotifyGetConfigsDataCallBack listener) {
        if (listener == null) {
            return;
        }
        if (!CommonUtil.isCollectionEmpty(this.notifyCallbacks) && this.notifyCallbacks.contains(listener)) {
            this.notifyCallbacks.remove(listener);
        }
    }

    public static synchronized void releaseInstance() {
        synchronized (DraleRiaAppConfigsManager.class) {
            if (instance != null) {
                // destroy runs before the field is cleared, so the old object drops its callbacks
                // and data even if a reference to it is still held.
                instance.destroy();
                instance = null;
            }
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        List<NotifyGetConfigsDataCallBack> list = this.notifyCallbacks;
        if (list != null) {
            list.clear();
            this.notifyCallbacks = null;
        }
        this.configInfo = null;
        this.configMap.clear();
        FpsControlManager.requestFpsRefresh();
    }

    /**
     * Returns null for an unknown key or before parsing; a null configType throws, because
     * ConcurrentHashMap rejects null keys.
     */
    public String getConfig(String configType) {
        return this.configMap.get(configType);
    }

    private void notifyGetConfigsData(boolean isSuccess) {
        if (CommonUtil.isCollectionEmpty(this.notifyCallbacks)) {
            DraleRiaLog.warn("hag: DraleRiaAppConfigsManager ", "mNotifyGetConfigsDataCallBack is null");
            return;
        }
        for (NotifyGetConfigsDataCallBack callback : this.notifyCallbacks) {
            callback.onGetData(isSuccess);
        }
    }

    private void parseConfigsFile() {
        // A missing file or a parse error is logged and swallowed, and configMap keeps any entries
        // added before the failure.
        try (InputStream in = new FileInputStream(this.mHagFileDir + File.separator + "DraleRiaConfigs.xml")) {
            XmlPullParser resXmlPullParser = Xml.newPullParser();
            resXmlPullParser.setInput(in, null);
            parseConfigsXml(resXmlPullParser);
        } catch (XmlPullParserException | IOException exception) {
            DraleRiaLog.error("hag: DraleRiaAppConfigsManager ", "resolutionFile fail : " + exception.getClass());
        }
    }

    private void parseConfigsXml(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        // Event codes are XmlPullParser constants: 1 is END_DOCUMENT, 2 START_TAG, 3 END_TAG.
        int resEventType = xmlParser.next();
        String key = "";
        String value = null;
        while (true) {
            if (resEventType != 1) {
                if (resEventType != 2) {
                    // nextText consumes a key or value element's own end tag, so this reset fires
                    // at the enclosing element's closing tag; a key and its value must share a
                    // parent.
                    if (resEventType == 3) {
                        key = "";
                        value = null;
                    }
                } else {
                    if ("key".equals(xmlParser.getName())) {
                        key = xmlParser.nextText();
                    }
                    if ("value".equals(xmlParser.getName())) {
                        value = xmlParser.nextText();
                    }
                    // Checked after either child is read, so the order does not matter:
                    // <entry><key>a</key><value>1</value></entry> stores a=1. An empty key is
                    // skipped, and a repeated key overwrites the earlier value.
                    if (!TextUtils.isEmpty(key) && value != null) {
                        this.configMap.put(key, value);
                    }
                }
                resEventType = xmlParser.next();
            } else {
                return;
            }
        }
    }
}
