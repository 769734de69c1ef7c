/*
 * Plays music in the background for a voice request. executeTask turns the first parameter from
 * JSON into a MusicBean, asks VoiceModuleManager to play it and returns a result string.
 * postExecuteTask then maps that string onto the base task's error, end or wait callbacks.
 */
package com.huawei.draleria.voicemodule.intent.music;

import android.text.TextUtils;

import com.huawei.deviceai.util.GsonUtils;
import com.huawei.draleria.base.entity.MusicBean;
import com.huawei.draleria.voicemodule.VoiceModuleManager;
import com.huawei.draleria.voicemodule.intent.task.BaseAsyncTask;

import r2.LogUtils2;

/**
 * 音乐异步task
 */
public class MusicAsyncTask extends BaseAsyncTask {
    private static final String TAG = "MusicAsyncTask ";

    public @interface CommandType {
        String BACK_HOME = "sys.home";
    }

    @Override
    protected String executeTask(String... params) {
        if (params == null || params.length == 0) {
            LogUtils2.error(TAG, "input param is invalid");
            return "Fail";
        }
        // onTaskStart runs only when the parameter array is non-empty; a null or empty array
        // returns "Fail" before it.
        onTaskStart();
        MusicBean musicBean = GsonUtils.toBean(params[0], MusicBean.class);
        if (musicBean == null || TextUtils.isEmpty(musicBean.getAction())) {
            return "Fail";
        }
        boolean isSuccess = VoiceModuleManager.getInstance().playMusic(musicBean);
        // Success is reported as "Tts", which makes postExecuteTask call onTaskWait rather than
        // onTaskEnd.
        return isSuccess ? "Tts" : "Fail";
    }

    @Override
    protected void preExecuteTask() {}

    @Override
    protected void postExecuteTask(String result) {
        LogUtils2.debug(TAG, "Executed result: " + result);
        // A null or empty result, or any value outside the three cases, triggers no callback.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        switch (result) {
            case "Fail":
                onTaskError();
                break;
            case "Success":
                onTaskEnd();
                break;
            case "Tts":
                onTaskWait();
                break;
            default:
                break;
        }
    }
}
