/*
 * Holds one process-wide copy of the current play queue as song ids. updatePlayList replaces the
 * list from Song objects, and copyPlayList copies it into a caller's list. Both run under
 * MUTEX_OBJECT, so a copy never sees a half-rebuilt list.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import com.huawei.draleria.qqmusic.bridge.bean.Song;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayListHolder {
    public static final String TAG = " PlayListHolder:";
    public static final Object MUTEX_OBJECT = new Object();

    public static volatile PlayListHolder sInstance;

    public List<String> mPlayList = new ArrayList<>();

    /**
     * Double-checked lazy creation; sInstance is volatile, so a second thread sees a fully
     * constructed object.
     */
    public static PlayListHolder getInstance() {
        if (sInstance == null) {
            synchronized (PlayListHolder.class) {
                if (sInstance == null) {
                    sInstance = new PlayListHolder();
                }
            }
        }
        return sInstance;
    }

    /**
     * 拷贝当前播放列表
     * @param playQueueIds 当前播放列表
     */
    public void copyPlayList(ArrayList<String> playQueueIds) {
        if (playQueueIds == null) {
            LogUtils.warn(TAG,"copyPlayList list is null");
            return;
        }
        synchronized (MUTEX_OBJECT) {
            // The caller's list is cleared first, so its old contents are replaced, not merged: a
            // list holding 5 ids that receives a 3-id queue ends with 3.
            playQueueIds.clear();
            playQueueIds.addAll(mPlayList);
        }
        LogUtils.info(TAG,"copyPlayList size = " + playQueueIds.size());
    }

    /**
     * 更新播放列表
     * @param songs 播放列表
     */
    public void updatePlayList(List<Song> songs) {
        if (songs == null) {
            LogUtils.warn(TAG,"updatePlayList songs is null");
            return;
        }
        synchronized (MUTEX_OBJECT) {
            mPlayList.clear();
            for (Song song : songs) {
                mPlayList.add(song.getId());
            }
        }
        LogUtils.info(TAG,"updatePlayList size = " + mPlayList.size());
    }
}
