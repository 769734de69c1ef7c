/*
 * Stand-in for the media support library's playback state (android.support.v4.media.session.PlaybackStateCompat):
 * its state constants, which are the platform's PlaybackState ones.
 */
package android.support.v4.media.session;

public final class PlaybackStateCompat {
    public static final int STATE_NONE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_FAST_FORWARDING = 4;
    public static final int STATE_REWINDING = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_ERROR = 7;

    private PlaybackStateCompat() {
    }
}
