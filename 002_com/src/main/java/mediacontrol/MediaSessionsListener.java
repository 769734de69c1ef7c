/*
 * Forwards each change in the set of active media sessions to MediaClientControllerMgr, which
 * takes the new controller list; MediaControlCentre registers it on a background handler.
 */
package mediacontrol;

import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;

import app.util3.DraleRiaLog;

import java.util.List;

public class MediaSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        DraleRiaLog.info(":MediaControlChanged ", "onSessionsChanged");
        MediaClientControllerMgr.getInstance().updateMediaControllers(controllers);
    }
}
