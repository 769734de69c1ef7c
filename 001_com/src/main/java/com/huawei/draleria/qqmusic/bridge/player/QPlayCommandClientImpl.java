/*
 * Turns playback commands into calls on the IQmusicContent taken from the connector at
 * construction, one call per command, with arguments passed through unchanged. Every method
 * returns void, so any result has to reach the caller some other way. When the content reference
 * is null, each command returns at once without logging, and nothing signals that the command was
 * dropped.
 */
package com.huawei.draleria.qqmusic.bridge.player;

import android.os.Bundle;

import com.huawei.draleria.qqmusic.bridge.core.IMusicConnector;
import com.huawei.draleria.qqmusic.bridge.core.IQmusicContent;

/**
 * QPlayCommandClientImpl
 *
 */
public class QPlayCommandClientImpl implements IPlayCommandClient {
    /**
     * The only collaborator. It is public and read on every call, so replacing it redirects all
     * later commands.
     */
    public IQmusicContent mMusicContent;

    /**
     * 构造函数
     *
     * @param musicConnector music connector
     */
    public QPlayCommandClientImpl(IMusicConnector musicConnector) {
        // A null connector throws NullPointerException here, while a null content reference makes
        // every command a silent no-op.
        mMusicContent = musicConnector.getMusicContent();
    }

    @Override
    public void onStop() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.stopMusic();
    }

    @Override
    public void onPlay() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.playMusic();
    }

    @Override
    public void changeFavoriteState(String mId) {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.changeFavoriteState(mId);
    }

    @Override
    public void seekTo(long msec) {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.seekTo(msec);
    }

    @Override
    public void onPause() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.pauseMusic();
    }

    @Override
    public void onResume() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.resumeMusic();
    }

    @Override
    public void onPlayPrevoius() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.playPreviousMusic();
    }

    @Override
    public void onPlayNext() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.playNextMusic();
    }

    @Override
    public void onPlaySongId(Bundle bundle) {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.playSongId(bundle);
    }

    @Override
    public void onPlaySongIdAtIndex(Bundle bundle) {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.playSongIdAtIndex(bundle);
    }

    @Override
    public void queryPlayList(Bundle bundle) {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.queryPlayList(bundle);
    }

    @Override
    public void queryMusicStatus() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.queryMusicStatus();
    }

    @Override
    public void asyncQueryPlayState() {
        if (mMusicContent == null) {
            return;
        }
        // Async only in name on this side, since the work is handed to queryPlayState on the
        // content part.
        mMusicContent.queryPlayState();
    }

    @Override
    public void queryLoginState() {
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.queryLoginState();
    }

    @Override
    public void getPlayMode() {
        if (mMusicContent == null) {
            return;
        }
        // Despite its name it returns nothing and only triggers queryPlayMode on the content part.
        mMusicContent.queryPlayMode();
    }

    @Override
    public void switchPlayMode(String id, int name) {
        if (mMusicContent == null) {
            return;
        }
        // The int name goes through as is, after id, in the same order setPlayMode receives them.
        mMusicContent.setPlayMode(id, name);
    }

    @Override
    public void destroy() {
        if (mMusicContent == null) {
            return;
        }
        // Destroys the content part itself, not just this client's link to it. The field stays set
        // afterwards, so later commands still reach the destroyed object.
        mMusicContent.destroy();
    }
}
