package com.huawei.voice.match.hiai;

import android.content.Context;

import com.google.gson.JsonObject;
import com.huawei.voice.match.callback.IHiAiWordCutInitCallback;
import com.huawei.voice.match.callback.IHiAiWordCutResultCallback;
import com.huawei.voice.match.util.VoiceLogUtil;

/**
 * hiAI 分词服务工具类
 * 当前为空实现，分词功能无法使用
 */
public class HiAiWordCutUtil {
    private static final String TAG = "HiAiWordCutUtil";

    /**
     * 静态内部类，单例
     */
    private static class SingleTon {
        /**
         * Created on first getInstance() through the holder class, which makes creation lazy and
         * thread-safe under JVM class initialization.
         */
        private static HiAiWordCutUtil INSTANCE = new HiAiWordCutUtil();
    }

    /**
     * Builds a request such as {"text":"...","type":1} and logs it at debug level.
     */
    private String getJsonString(String textContent, int requestType) {
        JsonObject requsetObj = new JsonObject();
        requsetObj.addProperty("text", textContent);
        requsetObj.addProperty("type", requestType);
        String requestJson = requsetObj.toString();
        VoiceLogUtil.debug(TAG, "getSynchronizeResult: requestJson = " + requestJson);
        return requestJson;
    }

    /**
     * 获取单例
     * @return 单例
     */
    public static HiAiWordCutUtil getInstance() {
        return SingleTon.INSTANCE;
    }

    /**
     * 初始化本地分词服务
     * @param context 进程上下文
     * @param callback 回调
    */
    public void init(Context context, final IHiAiWordCutInitCallback callback) {
        // Only logs; the callback is never invoked.
        VoiceLogUtil.info(TAG, "init");
    }

    /**
     * 获取内容的同步分词结果-默认重载方式
     * @param textContent 待分词内容
     * @return 分词结果，当前恒为空字符串
     */
    public String getSynchronizeResult(String textContent) {
        // Request type 1 is the default for both overloads.
        return getSynchronizeResult(textContent, 1);
    }

    /**
     * 获取内容的同步分词结果
     * @param textContent 待分词内容
     * @param requestType 请求类型
     * @return 分词结果，当前恒为空字符串
    */
    public String getSynchronizeResult(String textContent, int requestType) {
        // Always returns an empty string, so callers must treat "" as no result.
        return "";
    }

    /**
     * 获取内容的异步分词结果-默认重载方式
     * @param textContent 待分词内容
     * @param callback 回调
     */
    public void getAsynchronousResult(String textContent, IHiAiWordCutResultCallback callback) {
        getAsynchronousResult(textContent, 1, callback);
    }

    /**
     * 获取内容的异步分词结果
     * @param textContent 待分词内容
     * @param requestType 请求类型
     * @param callback 回调
     */
    public void getAsynchronousResult(String textContent, int requestType, final IHiAiWordCutResultCallback callback) {
        // Only logs; the callback is never invoked, so callers must not wait on it.
        VoiceLogUtil.info(TAG, "getAsynchronousResult");
    }
}
