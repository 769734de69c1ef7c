/*
 * Wraps AudioManager focus handling and looks up the app behind the first active media session.
 * requestAudioFocus uses the AudioFocusRequest API with transient gain on music attributes when
 * music is playing, and otherwise the stream-based call on the system stream. abandonAudioFocus
 * builds a fresh AudioFocusRequest around the given listener and abandons it.
 * getAudioRecordPackageVersion relies on getAudioRecordPackageName and returns 0 whenever that
 * name cannot be resolved.
 */
package com.huawei.hiassistant.platform.base.util.voice;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.List;
import java.util.Optional;

/**
 * AudioFocusUtil
 */
public class AudioFocusUtil {
    private static final String TAG = "AudioFocusUtil";

    private AudioFocusUtil() {
    }

    /**
     * abandonAudioFocus
     *
     * @param audioManager        AudioManager
     * @param audioFocusListener audioFocusListener
     */
    public static void abandonAudioFocus(AudioManager audioManager,
                                         AudioManager.OnAudioFocusChangeListener audioFocusListener) {
        KitLog.debug(TAG, "abandonAudioFocus()");
        if (audioManager == null) {
            KitLog.debug(TAG, "audioManager is null");
            return;
        }
        // A new request is built on each call rather than reusing the one used to request focus;
        // the listener is the only thing it shares with that request.
        final Optional<AudioFocusRequest> abandonFocusRequest = getAbandonAudioFocusRequest(audioFocusListener);
        AudioFocusRequest requestSynthesis = abandonFocusRequest.isPresent() ? abandonFocusRequest.get() : null;
        if (requestSynthesis != null) {
            audioManager.abandonAudioFocusRequest(requestSynthesis);
        }
    }

    private static Optional<AudioFocusRequest> getAbandonAudioFocusRequest(
            AudioManager.OnAudioFocusChangeListener audioFocusListener) {
        // Abandon request: permanent AUDIOFOCUS_GAIN on system-stream attributes with delayed gain
        // accepted, always wrapped in a present Optional.
        AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_SYSTEM).build();
        AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes)
                .setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(audioFocusListener).build();
        return Optional.of(audioFocusRequest);
    }

    /**
     * get AudioRecordPackageName
     *
     * @return package name
     */
    public static String getAudioRecordPackageName() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        MediaSessionManager mediaSessionManager = context.getSystemService(MediaSessionManager.class);
        if (mediaSessionManager == null) {
            KitLog.error(TAG, "get mediaSessionManager fail");
            return "";
        }
        // Reading other apps' media sessions needs MEDIA_CONTENT_CONTROL; without it an empty
        // string is returned before getActiveSessions is called.
        if (context.checkSelfPermission(Manifest.permission.MEDIA_CONTENT_CONTROL) != PackageManager.PERMISSION_GRANTED) {
            KitLog.error(TAG, "no permission MEDIA_CONTENT_CONTROL");
            return "";
        }
        // This class is passed as the listener component; only the first controller in the
        // returned list is used, and an empty list gives "".
        List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(
                new ComponentName(context, AudioFocusUtil.class));
        return mediaControllers.size() > 0 ? mediaControllers.get(0).getPackageName() : "";
    }

    /**
     * get audio record package version
     *
     * @return version
     */
    public static long getAudioRecordPackageVersion() {
        // Stays 0 when the package lookup fails or returns no info.
        long version = 0;
        try {
            PackageManager packageManager = IAssistantConfig.getInstance().getAppContext().getPackageManager();
            // A name that is not installed, such as the empty string returned when no session is
            // found, throws NameNotFoundException, which is logged and leaves the version at 0.
            PackageInfo pckInfo = packageManager.getPackageInfo(getAudioRecordPackageName(), 0);
            if (pckInfo != null) {
                version = pckInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            KitLog.error(TAG, "cannot find packageName");
        }
        return version;
    }

    private static Optional<AudioFocusRequest> getRequestAudioFocus(
            AudioManager.OnAudioFocusChangeListener audioFocusListener) {
        // Transient gain on the music stream, with delayed gain accepted.
        AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(
                AudioManager.STREAM_MUSIC).build();
        AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(attributes)
                .setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(audioFocusListener).build();
        return Optional.of(audioFocusRequest);
    }

    /**
     * Request audio focus.
     *
     * @param audioManager        AudioManager.
     * @param audioFocusListener AudioManager.OnAudioFocusChangeListener.
     */
    public static void requestAudioFocus(AudioManager audioManager,
                                         AudioManager.OnAudioFocusChangeListener audioFocusListener) {
        // Both the manager and the listener are required; if either is null the call is a logged
        // no-op.
        if (audioManager == null) {
            KitLog.debug(TAG, "audioManager is null");
            return;
        }
        if (audioFocusListener == null) {
            KitLog.debug(TAG, "audioFocusListener is null");
            return;
        }

        // On either path the outcome is only logged, never returned, so callers cannot tell
        // whether focus was granted; the request-based path does not keep its result at all.
        if (audioManager.isMusicActive()) {
            final Optional<AudioFocusRequest> requestAudioFocus = getRequestAudioFocus(audioFocusListener);
            AudioFocusRequest requestSynthesis = requestAudioFocus.isPresent() ? requestAudioFocus.get() : null;
            if (requestSynthesis != null) {
                audioManager.requestAudioFocus(requestSynthesis);
            }
            KitLog.debug(TAG, "requestAudioFocus, stream music = {}", 0);
        } else {
            final int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_SYSTEM,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            KitLog.debug(TAG, "requestAudioFocus, stream system = {}", result);
        }
    }
}
