/*
 * Runs a voice music command in the background and turns the outcome into a task-state hook.
 * executeTask parses the first argument as JSON into a MusicPayload and passes any non-empty
 * command to MediaMusicHelper. It returns "Tts" when that call succeeds and "Fail" otherwise.
 * postExecuteTask then maps the returned string to the base task's wait, error or end hook.
 */
package com.huawei.hicar.carvoice.intent.music;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hicar.carvoice.intent.task.BaseAsyncTask;
import app.util3.DraleRiaLog;
import com.huawei.hicar.externalapps.media.helper.MediaMusicHelper;

/**
 * Music async task
 *
 */
public class MusicAsyncTask extends BaseAsyncTask {
    @Override
    protected void preExecuteTask() {
    }

    @Override
    protected String executeTask(String[] args) {
        String result = "Fail";
        if (args == null || args.length == 0) {
            DraleRiaLog.warn("MusicAsyncTask ", "input param is invalid");
            return "Fail";
        }
        // The start hook fires before parsing, so a payload that fails to parse still returns
        // "Fail" after the task has been marked started.
        onTaskStart();
        MusicPayload musicPayload = GsonUtils.toBean(args[0], MusicPayload.class);
        if (musicPayload == null) {
            return "Fail";
        }

        if (!TextUtils.isEmpty(musicPayload.getCommand())) {
            if (MediaMusicHelper.executeMusicCommand(musicPayload)) {
                result = "Tts";
            }
        }

        return result;
    }

    @Override
    protected void postExecuteTask(String result) {
        DraleRiaLog.debug(() -> "MusicAsyncTask Executed result: " + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // 65535 means no match. The hash checks followed by equals calls act as a string switch:
        // "Success" gives 0 (end), "Fail" gives 1 (error) and "Tts" gives 2 (wait). Any other
        // string triggers no hook.
        char c = 65535;
        int hashCode = result.hashCode();
        if (hashCode != -202516509) {
            if (hashCode != 84435) {
                if (hashCode == 2181950 && result.equals("Fail")) {
                    c = 1;
                }
            } else if (result.equals("Tts")) {
                c = 2;
            }
        } else if (result.equals("Success")) {
            c = 0;
        }
        if (c != 0) {
            if (c != 1) {
                if (c == 2) {
                    onTaskWait();
                }
            } else {
                onTaskError();
            }
        } else {
            onTaskEnd();
        }
    }

    /**
     * async task command type
     *
     */
    public @interface CommandType {
        String BACK_HOME = "sys.home";
    }
}
