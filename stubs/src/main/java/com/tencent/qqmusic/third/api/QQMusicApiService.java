/*
 * Stand-in for the music app (outside code that no registry serves): its API service, which a
 * client binds with the action com.tencent.qqmusic.third.api.QQMusicApiService. It holds a small
 * song list, folders, a play queue, favourites and a play position that runs on the clock, and
 * computes every answer from them. It plays no sound, signs no one in and refuses the open-id
 * request, as it holds none of the keys.
 */
package com.tencent.qqmusic.third.api;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The music app's API service.
 */
public class QQMusicApiService extends Service {
    private final MusicApi mApi = new MusicApi();

    @Override
    public IBinder onBind(Intent intent) {
        return mApi;
    }

    /**
     * The API, answered from the songs and the player state held here.
     */
    public static class MusicApi extends IQQMusicApi.Stub {
        public static final int CODE_OK = 0;
        public static final int CODE_BAD_PARAM = 2;
        public static final int CODE_NOT_AUTHORIZED = 5;
        public static final int CODE_NO_RESULT = 101;
        public static final int STATE_STOPPED = 0;
        public static final int STATE_PLAYING = 4;
        public static final int STATE_PAUSED = 5;
        private static final String TAG = "QQMusicApiStandIn";
        private static final int PAGE_SIZE = 100;
        private static final int PLAY_MODE_COUNT = 3;

        /** id, mid, title, singer, album, seconds, genre, local (1) or online (0) */
        private static final String[][] SONGS = {
            {"1001", "m1001", "Morning Drive", "Ana Ruiz", "Open Road", "185", "Pop", "1"},
            {"1002", "m1002", "City Lights", "Ana Ruiz", "Open Road", "204", "Pop", "1"},
            {"1003", "m1003", "Slow River", "The Harbour", "Quiet Water", "232", "Folk", "1"},
            {"1004", "m1004", "Northern Wind", "The Harbour", "Quiet Water", "198", "Folk", "0"},
            {"1005", "m1005", "Neon Rain", "Kid Volt", "Night Shift", "176", "Electronic", "0"},
            {"1006", "m1006", "Last Exit", "Kid Volt", "Night Shift", "221", "Electronic", "0"},
        };

        /** the tabs: title, type */
        private static final String[][] TABS = {{"Local", "100"}, {"Mine", "1"}, {"Charts", "2"}, {"Playlists", "3"}};

        /** the folders: id, title, type of the tab that holds them, song ids ("" for favourites) */
        private static final String[][] FOLDERS = {
            {"201", "Favourites", "1", ""},
            {"301", "Hot Songs", "2", "1005,1001,1003"},
            {"302", "New Songs", "2", "1006,1002"},
            {"401", "Road Trip", "3", "1001,1002,1005,1006"},
            {"501", "Daily Radio", "4", "1003,1004,1002"},
        };

        private final Object mLock = new Object();
        /** Answers and events go out in order on one thread of the app, as a remote app's would. */
        private final ExecutorService mCallbackThread = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "MusicAppCallbacks");
            thread.setDaemon(true);
            return thread;
        });
        private final Map<IQQMusicApiEventListener, Set<String>> mListeners = new HashMap<>();
        private final List<String> mQueue = new ArrayList<>();
        private final LinkedList<String> mRecent = new LinkedList<>();
        private final Set<String> mFavouriteMids = new HashSet<>();
        private int mIndex = 0;
        private int mState = STATE_STOPPED;
        private int mPlayMode = 0;
        private long mBasePosition = 0;
        private long mStartedAt = 0;

        public MusicApi() {
            for (String[] song : SONGS) {
                mQueue.add(song[0]);
            }
        }

        @Override
        public Bundle execute(String action, Bundle params) {
            Bundle in = params == null ? new Bundle() : params;
            List<Bundle> events = new ArrayList<>();
            Bundle out;
            synchronized (mLock) {
                out = answer(action == null ? "" : action, in, events);
            }
            mCallbackThread.execute(() -> fire(events));
            return out;
        }

        @Override
        public void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) {
            Bundle out = execute(action, params);
            if (callback == null) {
                return;
            }
            mCallbackThread.execute(() -> {
                try {
                    callback.onReturn(out);
                } catch (RemoteException e) {
                    Log.w(TAG, "caller gone");
                }
            });
        }

        @Override
        public void registerEventListener(List<String> events, IQQMusicApiEventListener listener) {
            if (listener == null || events == null) {
                return;
            }
            synchronized (mLock) {
                Set<String> names = mListeners.get(listener);
                if (names == null) {
                    names = new HashSet<>();
                    mListeners.put(listener, names);
                }
                names.addAll(events);
            }
        }

        @Override
        public void unregisterEventListener(List<String> events, IQQMusicApiEventListener listener) {
            if (listener == null || events == null) {
                return;
            }
            synchronized (mLock) {
                Set<String> names = mListeners.get(listener);
                if (names != null) {
                    names.removeAll(events);
                    if (names.isEmpty()) {
                        mListeners.remove(listener);
                    }
                }
            }
        }

        private Bundle answer(String action, Bundle in, List<Bundle> events) {
            switch (action) {
                case "hi":
                    return result(CODE_OK);
                case "getLoginState":
                    return data(1);
                case "getCurrentSong":
                    return mQueue.isEmpty() ? result(CODE_NO_RESULT) : data(songJson(currentId()).toString());
                case "getPlayMode":
                    return data(mPlayMode);
                case "getCurrTime":
                    Bundle time = result(CODE_OK);
                    time.putLong("data", position());
                    return time;
                case "getPlaybackState":
                    return data(mState);
                case "playMusic":
                    return play(mIndex, currentId(), events);
                case "resumeMusic":
                    return mState == STATE_STOPPED ? play(mIndex, currentId(), events) : setState(STATE_PLAYING, events);
                case "pauseMusic":
                    return setState(STATE_PAUSED, events);
                case "stopMusic":
                    mBasePosition = 0;
                    return setState(STATE_STOPPED, events);
                case "skipToNext":
                    return mQueue.isEmpty() ? result(CODE_NO_RESULT)
                        : play((mIndex + 1) % mQueue.size(), currentId(), events);
                case "skipToPrevious":
                    return mQueue.isEmpty() ? result(CODE_NO_RESULT)
                        : play((mIndex + mQueue.size() - 1) % mQueue.size(), currentId(), events);
                case "seekForward":
                case "seekBack":
                    long offset = in.getLong("time") * ("seekBack".equals(action) ? -1 : 1);
                    mBasePosition = Math.max(0, Math.min(duration(currentId()), position() + offset));
                    mStartedAt = SystemClock.elapsedRealtime();
                    return result(CODE_OK);
                case "setPlayMode":
                    return setPlayMode(in.getInt("playMode", -1), events);
                case "playSongId":
                case "playSongIdAtIndex":
                    return playList(in.getStringArrayList("songIdList"), in.getInt("index", 0), events);
                case "isFavouriteMid":
                    List<String> mids = in.getStringArrayList("midList");
                    boolean[] states = new boolean[mids == null ? 0 : mids.size()];
                    for (int i = 0; i < states.length; i++) {
                        states[i] = mFavouriteMids.contains(mids.get(i));
                    }
                    Bundle favourite = result(CODE_OK);
                    favourite.putBooleanArray("data", states);
                    return favourite;
                case "addToFavourite":
                case "removeFromFavourite":
                    return setFavourite(in.getStringArrayList("midList"), "addToFavourite".equals(action), events);
                case "getLyricWithId":
                    String lyricSongId = in.getString("songId");
                    return song(lyricSongId) == null ? result(CODE_BAD_PARAM) : data(lyrics(lyricSongId));
                case "getFolderList":
                    return folderList(in.getString("folderId"), in.getInt("folderType"));
                case "getSongList":
                    return songList(songIds(in.getString("folderId"), in.getInt("folderType")), in.getInt("page"));
                case "getPlayList":
                    return songList(mQueue, in.getInt("page"));
                case "requestAuth":
                    // No keys are held, so the caller's open-id request is refused.
                    return result(CODE_NOT_AUTHORIZED);
                case "voicePlay":
                    return voicePlay(in.getString("query", ""), in.getStringArrayList("slotList"), events);
                default:
                    Log.w(TAG, "unknown call " + action);
                    return result(CODE_BAD_PARAM);
            }
        }

        /** Starts the song at index from its beginning; a song other than previousId is reported. */
        private Bundle play(int index, String previousId, List<Bundle> events) {
            if (mQueue.isEmpty()) {
                return result(CODE_NO_RESULT);
            }
            mIndex = index;
            mBasePosition = 0;
            mStartedAt = SystemClock.elapsedRealtime();
            String id = currentId();
            mRecent.remove(id);
            mRecent.addFirst(id);
            if (!TextUtils.equals(previousId, id)) {
                events.add(event("API_EVENT_PLAY_SONG_CHANGED", "playSong", songJson(id).toString()));
            }
            return setState(STATE_PLAYING, events);
        }

        private Bundle setState(int state, List<Bundle> events) {
            if (mQueue.isEmpty()) {
                return result(CODE_NO_RESULT);
            }
            if (state != STATE_STOPPED) {
                mBasePosition = position();
            }
            mStartedAt = SystemClock.elapsedRealtime();
            mState = state;
            Bundle event = event("API_EVENT_PLAY_STATE_CHANGED", null, null);
            event.putInt("playState", state);
            events.add(event);
            return result(CODE_OK);
        }

        private Bundle setPlayMode(int playMode, List<Bundle> events) {
            if (playMode < 0 || playMode >= PLAY_MODE_COUNT) {
                return result(CODE_BAD_PARAM);
            }
            if (playMode != mPlayMode) {
                mPlayMode = playMode;
                Bundle event = event("API_EVENT_PLAY_MODE_CHANGED", null, null);
                event.putInt("playMode", playMode);
                events.add(event);
            }
            return result(CODE_OK);
        }

        private Bundle playList(List<String> ids, int index, List<Bundle> events) {
            List<String> known = new ArrayList<>();
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                if (song(id) != null) {
                    known.add(id);
                }
            }
            if (known.isEmpty() || index < 0 || index >= known.size()) {
                return result(CODE_NO_RESULT);
            }
            String previous = currentId();
            mQueue.clear();
            mQueue.addAll(known);
            Bundle event = event("API_EVENT_PLAY_LIST_CHANGED", null, null);
            event.putInt("playListSize", known.size());
            events.add(event);
            return play(index, previous, events);
        }

        private Bundle setFavourite(List<String> mids, boolean isFavourite, List<Bundle> events) {
            if (mids == null || mids.isEmpty()) {
                return result(CODE_BAD_PARAM);
            }
            for (String mid : mids) {
                String[] song = songByMid(mid);
                if (song == null) {
                    continue;
                }
                boolean isChanged = isFavourite ? mFavouriteMids.add(mid) : mFavouriteMids.remove(mid);
                if (isChanged) {
                    Bundle event = event("API_EVENT_SONG_FAVORITE_STATE_CHANGED", "song", songJson(song[0]).toString());
                    event.putBoolean("isFavorite", isFavourite);
                    events.add(event);
                }
            }
            return result(CODE_OK);
        }

        private Bundle folderList(String folderId, int folderType) {
            JSONArray array = new JSONArray();
            try {
                if ("0".equals(folderId) && folderType == 0) {
                    for (String[] tab : TABS) {
                        array.put(new JSONObject().put("mainTitle", tab[0]).put("type", Integer.parseInt(tab[1]))
                            .put("isSongFolder", false));
                    }
                } else {
                    for (String[] folder : FOLDERS) {
                        if (Integer.parseInt(folder[2]) != folderType) {
                            continue;
                        }
                        List<String> ids = songIds(folder[0], 0);
                        array.put(new JSONObject().put("id", folder[0]).put("mainTitle", folder[1])
                            .put("type", Integer.parseInt(folder[0])).put("isSongFolder", true)
                            .put("picUrl", ids.isEmpty() ? "" : cover(song(ids.get(0)))));
                    }
                }
            } catch (JSONException e) {
                return result(CODE_BAD_PARAM);
            }
            Bundle out = data(array.toString());
            out.putBoolean("hasMore", false);
            return out;
        }

        private List<String> songIds(String folderId, int folderType) {
            List<String> ids = new ArrayList<>();
            if ("0".equals(folderId) && folderType == 100) {
                for (String[] song : SONGS) {
                    if ("1".equals(song[7])) {
                        ids.add(song[0]);
                    }
                }
            } else if ("101|1".equals(folderId) && folderType == 202) {
                ids.addAll(mRecent);
            } else if ("201".equals(folderId)) {
                for (String[] song : SONGS) {
                    if (mFavouriteMids.contains(song[1])) {
                        ids.add(song[0]);
                    }
                }
            } else {
                for (String[] folder : FOLDERS) {
                    if (folder[0].equals(folderId) && !folder[3].isEmpty()) {
                        ids.addAll(Arrays.asList(folder[3].split(",")));
                    }
                }
            }
            return ids;
        }

        private Bundle songList(List<String> ids, int page) {
            JSONArray array = new JSONArray();
            int from = Math.max(0, page) * PAGE_SIZE;
            for (int i = from; i < ids.size() && i < from + PAGE_SIZE; i++) {
                array.put(songJson(ids.get(i)));
            }
            Bundle out = data(array.toString());
            out.putBoolean("hasMore", ids.size() > from + PAGE_SIZE);
            return out;
        }

        private Bundle voicePlay(String query, List<String> slots, List<Bundle> events) {
            List<String> found = new ArrayList<>();
            for (String[] song : SONGS) {
                boolean hasSlot = false;
                boolean isMatch = true;
                for (String slot : slots == null ? new ArrayList<String>() : slots) {
                    int field = slotField(slot.substring(0, Math.max(0, slot.indexOf('='))));
                    if (field < 0) {
                        continue;
                    }
                    hasSlot = true;
                    isMatch &= contains(song[field], slot.substring(slot.indexOf('=') + 1));
                }
                if (hasSlot ? isMatch : contains(query, song[2]) || contains(query, song[3])) {
                    found.add(song[0]);
                }
            }
            return found.isEmpty() ? result(CODE_NO_RESULT) : playList(found, 0, events);
        }

        /** The column of SONGS that a voice slot names, or -1 for slots that no song field answers */
        private static int slotField(String key) {
            switch (key) {
                case "song":
                    return 2;
                case "singer":
                    return 3;
                case "album":
                    return 4;
                case "genre":
                    return 6;
                default:
                    return -1;
            }
        }

        private static boolean contains(String text, String part) {
            return !TextUtils.isEmpty(part) && text != null
                && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
        }

        private void fire(List<Bundle> events) {
            for (Bundle event : events) {
                String name = event.getString("event");
                List<IQQMusicApiEventListener> listeners = new ArrayList<>();
                synchronized (mLock) {
                    for (Map.Entry<IQQMusicApiEventListener, Set<String>> entry : mListeners.entrySet()) {
                        if (entry.getValue().contains(name)) {
                            listeners.add(entry.getKey());
                        }
                    }
                }
                event.remove("event");
                for (IQQMusicApiEventListener listener : listeners) {
                    try {
                        listener.onEvent(name, event);
                    } catch (RemoteException e) {
                        Log.w(TAG, "listener gone");
                    }
                }
            }
        }

        private String currentId() {
            return mIndex >= 0 && mIndex < mQueue.size() ? mQueue.get(mIndex) : null;
        }

        private long position() {
            long position = mBasePosition;
            if (mState == STATE_PLAYING) {
                position += SystemClock.elapsedRealtime() - mStartedAt;
            }
            return Math.min(position, duration(currentId()));
        }

        private static long duration(String id) {
            String[] song = song(id);
            return song == null ? 0 : Long.parseLong(song[5]) * 1000;
        }

        private static String[] song(String id) {
            for (String[] song : SONGS) {
                if (song[0].equals(id)) {
                    return song;
                }
            }
            return null;
        }

        private static String[] songByMid(String mid) {
            for (String[] song : SONGS) {
                if (song[1].equals(mid)) {
                    return song;
                }
            }
            return null;
        }

        private static String cover(String[] song) {
            return "android.resource://com.tencent.qqmusic/drawable/cover_" + song[4].replace(' ', '_').toLowerCase(Locale.ROOT);
        }

        /** One line a field, two seconds apart, so the line shown follows the position. */
        private static String lyrics(String id) {
            String[] song = song(id);
            StringBuilder builder = new StringBuilder();
            String[] lines = {song[2], song[3], song[4], song[6]};
            for (int i = 0; i < lines.length; i++) {
                builder.append(String.format(Locale.ROOT, "[00:%02d.00]%s", i * 2, lines[i])).append('\n');
            }
            return builder.toString();
        }

        private static JSONObject songJson(String id) {
            String[] song = song(id);
            if (song == null) {
                return new JSONObject();
            }
            int index = Arrays.asList(SONGS).indexOf(song);
            try {
                return new JSONObject().put("id", song[0]).put("mid", song[1]).put("title", song[2])
                    .put("singer", new JSONObject().put("id", index / 2 + 1).put("mid", "s" + (index / 2 + 1))
                        .put("title", song[3]))
                    .put("album", new JSONObject().put("id", index / 2 + 1).put("mid", "a" + (index / 2 + 1))
                        .put("title", song[4]).put("coverUri", cover(song)))
                    .put("genre", song[6]).put("type", 0).put("isOrigin", true).put("isAudition", false)
                    .put("duration", Long.parseLong(song[5]) * 1000);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private static Bundle event(String name, String key, String json) {
            Bundle event = new Bundle();
            event.putString("event", name);
            if (key != null) {
                event.putString(key, json);
            }
            return event;
        }

        private static Bundle result(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("code", code);
            return bundle;
        }

        private static Bundle data(int value) {
            Bundle bundle = result(CODE_OK);
            bundle.putInt("data", value);
            return bundle;
        }

        private static Bundle data(String value) {
            Bundle bundle = result(CODE_OK);
            bundle.putString("data", value);
            return bundle;
        }
    }
}
