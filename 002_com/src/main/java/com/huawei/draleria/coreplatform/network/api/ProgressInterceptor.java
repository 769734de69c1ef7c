/*
 * Wraps every OkHttp response body so that reading it can report download progress to a listener
 * registered for the request URL. Listeners live in two static concurrent maps keyed by URL.
 * addProgressListener registers a logging listener before the request, intercept wraps the body,
 * and finishDownload drops the progress listener and fires and removes any finish listener. The
 * keys must equal request.url().toString(), since that is the key ProgressResponseBody looks up.
 */
package com.huawei.draleria.coreplatform.network.api;

import app.util3.DraleRiaLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * okHttp进度条拦截器，携带参数下载主题文件且设置此属性能获取下载进度，否则获取不到下载进度 (参考ProgressResponseBody)
 *
 */

public class ProgressInterceptor implements Interceptor {

    /**
     * Read once, when a ProgressResponseBody is built. A listener added after the response arrives
     * is therefore not seen by that body.
     */
    private static final Map<String, ProgressResponseBody.ProgressListener> progressListeners =
            new ConcurrentHashMap<>();
    private static final Map<String, ProgressFinishListener> finishListeners = new ConcurrentHashMap<>();

    /**
     * add progress finish listener
     *
     * @param url 请求url
     * @param listener ProgressFinishListener
     */
    public static void addFinishListener(String url, ProgressFinishListener listener) {
        finishListeners.put(url, listener);
    }

    /**
     * 新建请求进度监听
     *
     * @param url 该进度对应url
     */
    public static void addProgressListener(String url) {
        ProgressResponseBody.ProgressListener listener = ProgressInterceptor::logProgress;
        progressListeners.put(url, listener);
    }


    public static ProgressResponseBody.ProgressListener getProgressListener(String url) {
        return progressListeners.get(url);
    }

    public static boolean hasProgressListener(String url) {
        return progressListeners.containsKey(url);
    }

    private static void logProgress(int progress) {
        DraleRiaLog.d("onlineTheme: ProgressInterceptor ", "download progress:" + progress);
    }

    /**
     * A URL with no listeners changes nothing. A finish listener runs once per registration,
     * because it is removed right after it is called.
     */
    public static void finishDownload(String url) {
        progressListeners.remove(url);
        ProgressFinishListener progressFinishListener = finishListeners.get(url);
        if (progressFinishListener != null) {
            progressFinishListener.onFinish();
            finishListeners.remove(url);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);
        String url = request.url().toString();
        ResponseBody oldBody = originalResponse.body();

        // Bodies whose URL has no registered listener are still wrapped; their reads just skip
        // notification.
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(url, oldBody))
                .build();
    }

    public interface ProgressFinishListener {
        /**
         * download finish
         */
        void onFinish();
    }
}
