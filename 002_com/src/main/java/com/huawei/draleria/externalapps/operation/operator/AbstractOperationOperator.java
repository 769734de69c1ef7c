/*
 * Decides whether a named config file must be fetched again and routes the result to the parsing
 * hooks that subclasses implement. checkConfigIsDownload asks ConfigDownloadChecker. When a
 * download is needed, downloadConfigFile fetches the file through ResourceDownloader and then
 * calls parseConfigXml. Otherwise parseDbData reads the stored data. Failures on either path are
 * only logged, so no parse hook runs for them. Subclasses can get a background Handler by calling
 * initHandler.
 */
package com.huawei.draleria.externalapps.operation.operator;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.draleria.base.listener.IQueryListener;
import app.util3.DraleRiaLog;

import operationcheck.ConfigDownloadChecker;

import resourcedownload.ResourceDownloader;

/**
 * Operation card data config logic class
 *
 */
public abstract class AbstractOperationOperator {
    private static final String TAG = "AbstractOperationOperator ";

    /**
     * Stays null until initHandler runs, so subclasses must call initHandler before posting work
     * to it.
     */
    protected Handler mHandler;

    public abstract void parseConfigXml(String controlFileName);

    public abstract void parseConfigJson(String cardFileName);

    public abstract void parseDbData(String controlFileName);

    private void downloadConfigFile(final String fileName, String url) {
        if (TextUtils.isEmpty(fileName)) {
            DraleRiaLog.warn(TAG, "downloadConfigFile fail,fileName is null.");
            return;
        }
        DraleRiaLog.info(TAG, "downloadConfigFile,fileName:" + fileName);
        ResourceDownloader.getInstance().download(fileName, "", url, new IQueryListener() {
            @Override
            public void onSuccess(StaticResResInfo staticResResInfo) {
                DraleRiaLog.info(TAG, "downloadControlFile onSuccess.");
                // fileName is final so the listener can capture it, and the same name is handed to
                // the parse hook once the download succeeds.
                parseConfigXml(fileName);
            }

            @Override
            public void onFail(String fileName, int errorCode) {
                DraleRiaLog.info(TAG,
                        "downloadConfigFile onFail,reason:" + fileName + ",type:" + errorCode);
            }
        });
    }

    /**
     * check file isChanged, if need download control json file.
     * @param fileName fileName
     * @param defaultConfigUrl defaultConfigUrl.
     */
    public void checkConfigIsDownload(final String fileName, final String defaultConfigUrl) {
        if (TextUtils.isEmpty(fileName)) {
            DraleRiaLog.warn(TAG, "checkConfigIsDownload fail,fileName:" + fileName);
            return;
        }
        DraleRiaLog.info(TAG, "checkConfigIsDownload fileName:" + fileName);
        ConfigDownloadChecker.checkNeedDownload(fileName, defaultConfigUrl, new ICheckDownloadCallback() {
            @Override
            public void onIsNeedDownload(boolean isNeedDownload) {
                DraleRiaLog.info(TAG, "onIsNeedDownload configFileName:" + fileName
                        + " ,isNeedDownload:" + isNeedDownload);
                // A true result sends the file to be downloaded and then parsed as XML; false
                // means the existing database data is parsed instead.
                if (isNeedDownload) {
                    downloadConfigFile(fileName, defaultConfigUrl);
                } else {
                    parseDbData(fileName);
                }
            }

            @Override
            public void onFail(String msg) {
                DraleRiaLog.info(TAG, "checkConfigIsDownload onFail,msg:" + msg);
            }
        });
    }

    protected void initHandler(String threadName) {
        // The null check makes repeated calls reuse the first HandlerThread instead of starting
        // another one, so threadName only matters on the first call.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
    }
}
