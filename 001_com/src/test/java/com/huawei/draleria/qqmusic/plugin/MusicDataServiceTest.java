package com.huawei.draleria.qqmusic.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.draleria.pluginsdk.media.IMediaPluginCallBack;
import com.huawei.draleria.qqmusic.plugin.core.MediaSessionProvider;
import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the plug-in the way the host's ProxyService does, against the stand-in music app. The
 * host reads what the plug-in publishes on its media session; here the session's system record is
 * a recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDataServiceTest {
    private static final String LOAD_QUEUE = "draleria.media.action.LOAD_QUEUE";

    private Application app;
    private HostService host;
    private QQMusicApiService.MusicApi musicApp;
    private MusicDataService plugin;
    private MediaSession.Callback controls;
    private final Map<String, Object> sessionRecord = new ConcurrentHashMap<>();

    /** The host's side: ProxyService gives itself as the plug-in's callback. */
    public static class HostService extends Service implements IMediaPluginCallBack {
        final List<Bundle> results = new CopyOnWriteArrayList<>();

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onConnected(Bundle data) {
            results.add(data);
        }

        @Override
        public void onDisConnected() {
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService").setPackage("com.tencent.qqmusic");
        IBinder binder = Robolectric.setupService(QQMusicApiService.class).onBind(bind);
        musicApp = (QQMusicApiService.MusicApi) binder;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName("com.tencent.qqmusic", QQMusicApiService.class.getName()), binder);
        host = Robolectric.setupService(HostService.class);
        plugin = (MusicDataService) Class.forName("com.huawei.draleria.qqmusic.plugin.MusicDataService")
            .getConstructor().newInstance();
        plugin.onPluginAttach(host, app, app.getResources());
        MediaSessionProvider provider = (MediaSessionProvider) plugin.mMediaSessionProvider;
        controls = provider.mCallback;
        ReflectionHelpers.setField(provider.mMediaSession, "mBinder", Proxy.newProxyInstance(
            ISession.class.getClassLoader(), new Class<?>[] {ISession.class}, (proxy, method, args) -> {
                if (args != null && args.length > 0 && args[0] != null) {
                    String key = method.getName().equals("sendEvent") ? (String) args[0] : method.getName();
                    sessionRecord.put(key, method.getName().equals("sendEvent") ? args[1] : args[0]);
                }
                if (method.getReturnType() == IBinder.class) {
                    return new Binder();
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
    }

    @After
    public void tearDown() {
        plugin.onPluginDestroy();
    }

    @Test
    public void connectResultReachesTheHost() throws Exception {
        connect("request-1");

        Bundle result = host.results.get(0);
        assertEquals(0, result.getInt("PLUGIN_CONNECT_CODE"));
        assertEquals("request-1", result.getString("PLUGIN_CONNECT_REQUEST_ID"));
        assertEquals("com.tencent.qqmusic", result.getString("PLUGIN_PACKAGE_NAME"));
    }

    @Test
    public void folderAndSongListAreBrowsed() throws Exception {
        connect("request-1");
        Bundle tab = new Bundle();
        tab.putString("draleria.media.bundle.PARENT_ID", "2");
        controls.onCustomAction(LOAD_QUEUE, tab);
        waitFor("the chart folders", () -> queueTitles().equals("[Hot Songs, New Songs]"));

        Bundle folder = new Bundle();
        folder.putString("draleria.media.bundle.PARENT_ID", "301");
        Bundle queueExtra = new Bundle();
        queueExtra.putString("draleria.media.bundle.MEDIA_TYPE", "301");
        folder.putBundle("draleria.media.bundle.QUEUE_EXTRA", queueExtra);
        controls.onCustomAction(LOAD_QUEUE, folder);
        waitFor("the folder's songs", () -> queueTitles().equals("[Neon Rain, Morning Drive, Slow River]"));

        // The music app refuses the open id, so "mine" comes without it, led by the plug-in's own folders.
        tab.putString("draleria.media.bundle.PARENT_ID", "1");
        controls.onCustomAction(LOAD_QUEUE, tab);
        waitFor("my folders", () -> queueTitles().equals("[Recently played, Local songs, Favourites]"));
    }

    @Test
    public void noQueueReachesTheHostOnceTheQueryCallbackIsUnregistered() throws Exception {
        connect("request-1");
        ((MediaSessionProvider) plugin.mMediaSessionProvider).mBridgeSdkClient.unRegisterQueryDataCallback();
        Bundle tab = new Bundle();
        tab.putString("draleria.media.bundle.PARENT_ID", "2");
        controls.onCustomAction(LOAD_QUEUE, tab);

        // The music app answers on one thread in order: once this reply is in, the folders' reply has been handled.
        CountDownLatch answered = new CountDownLatch(1);
        musicApp.executeAsync("getPlaybackState", null, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle bundle) {
                answered.countDown();
            }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sessionRecord.containsKey(LOAD_QUEUE));
    }

    @Test
    public void playPauseNextAndSeekReachTheMusicAppAndTheHost() throws Exception {
        connect("request-1");
        controls.onPlay();
        waitFor("playing", () -> musicApp("getPlaybackState").getInt("data") == 4
            && hostState().getState() == PlaybackState.STATE_PLAYING);

        controls.onPause();
        waitFor("paused", () -> musicApp("getPlaybackState").getInt("data") == 5
            && hostState().getState() == PlaybackState.STATE_PAUSED);

        controls.onSkipToNext();
        waitFor("the next song", () -> "City Lights".equals(currentTitle())
            && "City Lights".equals(hostMetadata().getString(MediaMetadata.METADATA_KEY_TITLE)));

        controls.onSeekTo(60000);
        waitFor("the new position", () -> musicApp("getCurrTime").getLong("data") == 60000
            && hostState().getPosition() == 60000);
    }

    @Test
    public void voiceCommandPlaysTheSongAsked() throws Exception {
        connect("request-1");
        Bundle slots = new Bundle();
        slots.putStringArray("songName", new String[] {"Neon Rain"});
        controls.onPlayFromSearch("com.huawei.draleria.playmusic.fromsearch", slots);

        waitFor("the voice result", () -> sessionRecord.containsKey("com.huawei.draleria.response.playfromsearch"));
        Bundle result = (Bundle) sessionRecord.get("com.huawei.draleria.response.playfromsearch");
        assertEquals(0, result.getInt("errorCode"));
        assertEquals("Neon Rain", result.getString("songName"));
        assertEquals("Kid Volt", result.getString("singer"));
        assertEquals("Neon Rain", currentTitle());
        assertEquals(4, musicApp("getPlaybackState").getInt("data"));
    }

    @Test
    public void voiceCommandForASongTheAppLacksReportsTheFailure() throws Exception {
        connect("request-1");
        Bundle slots = new Bundle();
        slots.putStringArray("songName", new String[] {"Unknown Tune"});
        controls.onPlayFromSearch("com.huawei.draleria.playmusic.fromsearch", slots);

        waitFor("the voice result", () -> sessionRecord.containsKey("com.huawei.draleria.response.playfromsearch"));
        Bundle result = (Bundle) sessionRecord.get("com.huawei.draleria.response.playfromsearch");
        assertEquals(QQMusicApiService.MusicApi.CODE_NO_RESULT, result.getInt("errorCode"));
    }

    @Test
    public void progressAndLyricsComeBack() throws Exception {
        connect("request-1");
        waitFor("the first lyric line", () -> "Morning Drive".equals(hostLyrics()));

        controls.onSeekTo(4200);
        waitFor("the line at 4.2 s", () -> "Open Road".equals(hostLyrics()) && hostState().getPosition() == 4200);
        // The same line: the position still moves on.
        controls.onSeekTo(5000);
        waitFor("the position 5 s", () -> hostState().getPosition() == 5000);
    }

    @Test
    public void favouriteToggleReachesTheMusicAppAndTheHost() throws Exception {
        connect("request-1");
        // The tap comes once the song's own favourite query has answered: the code doesn't order the two.
        waitFor("the song's favourite state", () -> "0".equals(hostMetadata().getString(
            "draleria.media.metadata.FAVORITE_STATE")));
        Bundle extras = new Bundle();
        extras.putString("draleria.media.bundle.REQUEST_ID", "favourite-1");
        controls.onCustomAction("draleria.media.action.FAVORITE_STATE_CHANGE", extras);

        waitFor("the favourite", () -> isFavourite("m1001")
            && "1".equals(hostMetadata().getString("draleria.media.metadata.FAVORITE_STATE")));
        controls.onCustomAction("draleria.media.action.FAVORITE_STATE_CHANGE", extras);
        waitFor("the favourite removed", () -> !isFavourite("m1001")
            && "0".equals(hostMetadata().getString("draleria.media.metadata.FAVORITE_STATE")));
    }

    @Test
    public void playModeChangeReachesTheMusicAppAndTheHost() throws Exception {
        connect("request-1");
        Bundle extras = new Bundle();
        extras.putString("draleria.media.bundle.REQUEST_ID", "mode-1");
        controls.onCustomAction("draleria.media.action.PLAY_MODE_CHANGE", extras);

        waitFor("the next play mode", () -> musicApp("getPlayMode").getInt("data") == 1
            && ((Bundle) sessionRecord.get("draleria.media.action.PLAY_MODE_CHANGE"))
            .getInt("draleria.media.bundle.PLAY_MODE") == 1);
    }

    @Test
    public void nothingIsBoundWithoutIntentOrRequestId() throws Exception {
        assertEquals(Service.START_STICKY, plugin.onPluginCommand(null, host));
        plugin.onPluginStart(new Intent(), host);
        plugin.onPluginCommand(new Intent().putExtra("requestId", ""), host);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(host.results.isEmpty());

        connect("request-2");
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    private void connect(String requestId) throws Exception {
        plugin.onPluginStart(new Intent(app, HostService.class).putExtra("requestId", requestId), host);
        waitFor("the connect result and the first song", () -> !host.results.isEmpty()
            && hostState() != null && hostMetadata() != null && "Morning Drive".equals(
            hostMetadata().getString(MediaMetadata.METADATA_KEY_TITLE)));
    }

    private Bundle musicApp(String action) {
        return musicApp.execute(action, null);
    }

    private boolean isFavourite(String mid) {
        Bundle params = new Bundle();
        params.putStringArrayList("midList", new ArrayList<>(Collections.singletonList(mid)));
        return musicApp.execute("isFavouriteMid", params).getBooleanArray("data")[0];
    }

    private String currentTitle() {
        try {
            return new JSONObject(musicApp("getCurrentSong").getString("data")).getString("title");
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private PlaybackState hostState() {
        return (PlaybackState) sessionRecord.get("setPlaybackState");
    }

    private MediaMetadata hostMetadata() {
        return (MediaMetadata) sessionRecord.get("setMetadata");
    }

    private String hostLyrics() {
        return hostMetadata() == null ? null : hostMetadata().getString("draleria.media.metadata.LYRICS");
    }

    private String queueTitles() {
        Bundle event = (Bundle) sessionRecord.get(LOAD_QUEUE);
        List<String> titles = new ArrayList<>();
        if (event != null) {
            for (MediaSession.QueueItem item : event.<MediaSession.QueueItem>getParcelableArrayList(
                "draleria.media.bundle.QUEUE_RESULT")) {
                titles.add(String.valueOf(item.getDescription().getTitle()));
            }
        }
        return titles.toString();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
