package com.huawei.hicar.hag.common;

import android.text.TextUtils;

import app.util3.DraleRiaLog;
import app.util3.GsonWrapperUtils;
import app.util3.LocalFileUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.draleria.base.listener.IQueryListener;

import hag.service.ExternalFeatureProxy2;
import hag.service.HagRequestMgr;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * Downloads a static resource file from hag: asks hag for the file's info (url and hash), downloads
 * the file to the given path, checks its hash and tells the listener.
 */
public class ConfigFileDownLoader {
    private static final String TAG = "ConfigFileDownLoader ";

    private final String resName;

    private final String resCategory;

    private final String filePath;

    private final IQueryListener listener;

    /**
     * Why a download failed, as reported to the listener and the download report.
     */
    public enum FailType {
        QUERY_ERROR(1),
        DOWNLOAD_ERROR(2),
        SIGNATURE_ERROR(3);

        private final int mValue;

        FailType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 创建下载器
     *
     * @param resName 资源名
     * @param resCategory 资源类型
     * @param filePath 下载文件的本地路径
     * @param listener 回调
     */
    public ConfigFileDownLoader(String resName, String resCategory, String filePath, IQueryListener listener) {
        this.resName = resName;
        this.resCategory = resCategory;
        this.filePath = filePath;
        this.listener = listener;
    }

    /**
     * 查询资源信息并下载文件
     */
    public void startDownload() {
        if (TextUtils.isEmpty(filePath) || listener == null) {
            DraleRiaLog.warn(TAG, "the param is not valid.");
            return;
        }
        HagRequestMgr.getInstance().queryStaticResource(true, resName, resCategory, new NetworkListener() {
            @Override
            public void onResponse(ResponseBody responseBody) {
                onQueryResponse(responseBody);
            }

            @Override
            public void onFail(String error) {
                listener.onFail(error, FailType.QUERY_ERROR.getValue());
            }

            @Override
            public void onFinish() {
                // the response is handled in onResponse
            }
        });
    }

    private void onQueryResponse(ResponseBody responseBody) {
        StaticResResInfo info = null;
        try {
            if (responseBody != null) {
                info = GsonWrapperUtils.fromJsonString(responseBody.string(), StaticResResInfo.class).orElse(null);
            }
        } catch (IOException exception) {
            DraleRiaLog.error(TAG, "read query response failed");
        }
        if (info == null || TextUtils.isEmpty(info.getResUrl())) {
            listener.onFail("no resource info", FailType.QUERY_ERROR.getValue());
            return;
        }
        download(info);
    }

    private void download(StaticResResInfo info) {
        File file = new File(filePath);
        ExternalFeatureProxy2.getInstance().downloadFile(CarApplication.getAppContext(), info.getResUrl(), file,
                new NetworkListener() {
                    @Override
                    public void onResponse(ResponseBody responseBody) {
                        // the file is checked once the download has finished
                    }

                    @Override
                    public void onFail(String error) {
                        listener.onFail(error, FailType.DOWNLOAD_ERROR.getValue());
                    }

                    @Override
                    public void onFinish() {
                        // A file whose hash differs from the server's sign is reported as broken.
                        if (!LocalFileUtils.verifyFileHash(info.getResIntegritySign(), file)) {
                            DraleRiaLog.warn(TAG, "download file broken.");
                            listener.onFail("signature error", FailType.SIGNATURE_ERROR.getValue());
                            return;
                        }
                        listener.onSuccess(info);
                    }
                });
    }
}
