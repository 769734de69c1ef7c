/*
 * Exposes the media play status as a capability. A listener is registered with MediaClientCardMgr
 * in initResource and removed in destroyResource. Each status change is collapsed to 0 for
 * playing, fast-forwarding or rewinding and to 1 for anything else, then cached and pushed through
 * onChange. query answers with the cached value, which is -1 until the first change arrives, and
 * post does nothing.
 */
package app.mediastatus;

import app.capability.CapabilityRequestSingleton;
import app.capability.callback.ResponseCallback2;

import android.media.session.PlaybackState;
import android.os.Bundle;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.draleria.externalapps.media.client.MediaClientCardMgr;

import app.util3.DraleRiaLog;

public class MediaStatusCapabilityClient extends AbstractCapabilityClient<MediaStatusResponse, CapabilityRequestSingleton> {
    private static final String TAG = ":MediaSerCli ";

    /**
     * -1 means no status received yet, 0 means playing and 1 means not playing.
     */
    private int playStatus = -1;

    /**
     * Held in a field so removePlayStatusListener receives the same object that
     * addPlayStatusListener registered.
     */
    private MediaClientCardMgr.IMediaPlayStatusListen playStatusListener = this::onPlayStatusChanged;

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_MEDIA_SERVICE;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }

    @Override
    public void initResource() {
        MediaClientCardMgr.getInstance().addPlayStatusListener(playStatusListener);
    }

    @Override
    public void post(CapabilityRequestSingleton req, ResponseCallback2<CapabilityResponse> cb, String packageName) {}

    @Override
    public void destroyResource() {
        MediaClientCardMgr.getInstance().removePlayStatusListener(playStatusListener);
    }

    @Override
    public void query(CapabilityRequestSingleton req, ResponseCallback2<CapabilityResponse> callback) {
        // A null callback is logged and ignored; otherwise the cached value is returned
        // synchronously without any new lookup.
        if (callback == null) {
            DraleRiaLog.warn(TAG, "query play status failed! callback is null");
            return;
        }
        DraleRiaLog.info(TAG, "query play status: " + playStatus);

        // 数据返回前端
        callback.onResponse(new MediaStatusResponse(playStatus));
    }

    @Override
    public CapabilityRequestSingleton converParams(Bundle requestParams) {
        // The request Bundle is ignored; every query uses the shared singleton request.
        return CapabilityRequestSingleton.getInstance();
    }

    /**
     * Maps a PlaybackState code to this client's two values: STATE_PLAYING gives 0, while
     * STATE_PAUSED or STATE_BUFFERING fall to the default and give 1.
     */
    private void onPlayStatusChanged(int status) {
        switch (status) {
            case PlaybackState.STATE_PLAYING:
            case PlaybackState.STATE_FAST_FORWARDING:
            case PlaybackState.STATE_REWINDING:
                playStatus = 0;
                break;
            default:
                playStatus = 1;
                break;
        }

        DraleRiaLog.info(TAG, "play status isPlaying " + (playStatus == 0));
        // Sends the new value to subscribers through the inherited onChange as well as caching it
        // for later queries.
        onChange(new MediaStatusResponse(playStatus));
    }
}
