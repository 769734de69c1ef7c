/*
 * Handles voice commands for one music package by resolving a deep link and opening it directly,
 * without the search flow. The link is built from the intent name when one is given and otherwise
 * taken from the parameters. Success is reported as soon as playMusic has been called.
 */
package com.huawei.draleria.externalapps.remotedevice;

import android.text.TextUtils;

import com.huawei.draleria.externalapps.remotedevice.bean.VoiceCommandParams;

import app.util3.DraleRiaLog;

import app.music.MediaUtils;
import app.music.MusicApplicationHelper;
import app.music.MusicDeepLinkUtils;

public class MusicVoiceController extends AbstractRemoteVoiceController {

    @Override
    boolean isSupportVoiceCommands(String packageName, String action) {
        return MediaUtils.isVersionSupported();
    }

    @Override
    void voiceExecutor(String pkgName, VoiceCommandParams commandParams,
            IRemoteDeviceListener deviceListener) {
        DraleRiaLog.info("HwMusicController ", "voiceExecutor");

        if (TextUtils.isEmpty(pkgName) || commandParams == null) {
            callBackToRemote(ERROR_UNKNOWN, "the params error", deviceListener);
            return;
        }

        String url;
        // A non-null intent name takes precedence even when a deep link URL is also present. The
        // URL is then derived from its search key.
        if (commandParams.getIntentName() != null) {
            String key = MusicApplicationHelper.getSearchKey(commandParams.getIntentName());
            url = MusicDeepLinkUtils.getSearchUrl(key);
        } else {
            url = commandParams.getDeepLinkUrl();
        }

        // An empty URL from either path fails with code 1.
        if (TextUtils.isEmpty(url)) {
            callBackToRemote(ERROR_UNKNOWN, "voiceExecutor is error action", deviceListener);
            return;
        }
        MusicDeepLinkUtils.playMusic(url);
        callBackToRemote(CODE_OK, "is ok", deviceListener);
    }
}
