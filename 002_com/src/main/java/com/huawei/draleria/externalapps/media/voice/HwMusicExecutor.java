/*
 * Voice executor for the hwmusic package. Support depends only on a version check, play modes map
 * ListLoop to 2, SingleLoop to 3, Shuffle to 1 and anything else to 0, and both search and
 * specific-list playback hand a runnable to the listener with result code 0 that opens a deep-link
 * play URL.
 */
package com.huawei.draleria.externalapps.media.voice;

import app.music.MediaUtils;
import app.music.MusicApplicationHelper;
import app.music.MusicDeepLinkUtils;
import app.util3.DraleRiaLog;
import voice.VoiceResult2;

import com.huawei.draleria.base.voice.media.MediaDirectiveListener;

/**
 * media voice executor for the hwmusic app
 */
public class HwMusicExecutor extends BaseMediaExecutor {

    @Override
    int getPlayModeByAction(String action) {
        // The literals are compared against the action, so a null action falls through to 0;
        // "Shuffle", for example, gives 1.
        if ("ListLoop".equals(action)) {
            return 2;
        } else if ("SingleLoop".equals(action)) {
            return 3;
        } else if ("Shuffle".equals(action)) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isSupportVoiceCommands(VoiceResult2 mediaBean) {
        // The voice result is not consulted; the answer depends only on
        // MediaUtils.isVersionSupported.
        return MediaUtils.isVersionSupported();
    }

    @Override
    public void searchMedia(String packageName, VoiceResult2 mediaBean,
                            final MediaDirectiveListener directiveListener) {
        // Null arguments return without sending any response.
        if (mediaBean == null || directiveListener == null) {
            DraleRiaLog.warn("HwMusicExecutor ", "searchMedia null params");
            return;
        }

        // The music only starts when the listener runs the runnable it is given.
        directiveListener.onResult(0, null,
                () -> HwMusicExecutor.playSearchedMusic(mediaBean), mediaBean.getRequestId());
    }

    private static void playSearchedMusic(VoiceResult2 mediaBean) {
        // The play URL is taken as-is from the voice result.
        String playUrl = mediaBean.getPlayUrl();
        MusicDeepLinkUtils.playMusic(playUrl);
    }

    @Override
    public void playSpecificList(String packageName, VoiceResult2 mediaBean,
                                 MediaDirectiveListener directiveListener) {
        if (mediaBean == null || directiveListener == null) {
            DraleRiaLog.warn("HwMusicExecutor ", "playSpecificList null params");
            return;
        }

        DraleRiaLog.info("HwMusicExecutor ", "playSpecificList");
        directiveListener.onResult(0, null,
                () -> HwMusicExecutor.playSpecificMusic(mediaBean), mediaBean.getRequestId());
    }

    private static void playSpecificMusic(VoiceResult2 mediaBean) {
        // The intent name is mapped to a search key, turned into a search URL and then played.
        String searchKey = MusicApplicationHelper.getSearchKey(mediaBean.getIntentName());
        String playUrl = MusicDeepLinkUtils.getSearchUrl(searchKey);
        MusicDeepLinkUtils.playMusic(playUrl);
    }
}
