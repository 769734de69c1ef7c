/*
 * Keeps resource type 0 applied to the current top app, drawing on three sources: third-party
 * top-app callbacks, the top car activity (the package of a media activity) and display pause and
 * resume. currentTopApp names the one package held. applyTopApp swaps it, and going back to the
 * launcher releases it and forgets it. Display pause releases it but keeps the name, so resume can
 * apply it again.
 */
package resource.client;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.connect.interfaces.DisplayStatusChangeCallback;

import app.status.ThirdPartyAppStatusManager;
import app.util3.DraleRiaLog;

import car.power.PowerKitManager;

/**
 * topapp资源客户端
 */
public class TopAppResourceClient extends AbstractResourceClient implements
        TopAppCallback, TopActivityManager.TopActivityChangeCallback,
        DisplayStatusChangeCallback {
    private String currentTopApp = "";

    public TopAppResourceClient(PowerKitManager.PowerKitFacade facade) {
        super(facade);
    }

    @Override
    public void init() {
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        TopActivityManager.getInstance().addCallback(this);
        ConnectionManager.getInstance().addDisplayCallback(this);
    }

    @Override
    public void destroy() {
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        TopActivityManager.getInstance().removeCallback(this);
        ConnectionManager.getInstance().removeDisplayCallback(this);
    }

    @Override
    public void setTopActivityApp(String packageName, int cardType) {
        DraleRiaLog.debug("TopAppResourceClient ", "setTopActivity, packageName: " + packageName + ", mCurrentTopActivityApp: " + this.currentTopApp);
        // The excluded package string is skipped, so it never becomes the top app here.
        if (TextUtils.equals("com.huawei.hicar", packageName)) {
            return;
        }
        applyTopApp(packageName);
    }

    @Override
    public void notifyBackToLauncher(int cardType, int cardId) {
        // Releases, then clears, so a later top-app report of the same package applies again.
        releaseCurrentApp();
        this.currentTopApp = "";
    }

    @Override
    public void topCarActivityChange() {
        DraleRiaLog.debug("TopAppResourceClient ", "topCarActivityChange ");
        // Stays empty unless the top car activity is a MediaActivity; applyTopApp ignores an empty
        // name, so other activities leave the current app in place.
        String packageName = "";
        Activity activity = TopActivityManager.getInstance().getTopCarActivity();
        if (activity instanceof MediaActivity) {
            packageName = ((MediaActivity) activity).getMediaPackage();
        }
        DraleRiaLog.debug("TopAppResourceClient ", "topCarActivityChange, packageName: " + packageName + ", mCurrentTopActivityApp: " + this.currentTopApp);
        applyTopApp(packageName);
    }

    @Override
    public void onDisplayPause() {
        DraleRiaLog.debug("TopAppResourceClient ", "onDisplayPause");
        // Releases but keeps currentTopApp, so onDisplayResume can apply the same package again.
        releaseCurrentApp();
    }

    @Override
    public void onDisplayResume() {
        DraleRiaLog.debug("TopAppResourceClient ", "onDisplayResume");
        if (TextUtils.isEmpty(this.currentTopApp)) {
            return;
        }
        applyResource(this.currentTopApp, 0);
    }

    private void releaseCurrentApp() {
        if (TextUtils.isEmpty(this.currentTopApp)) {
            return;
        }
        releaseResource(this.currentTopApp, 0);
    }

    private void applyTopApp(String packageName) {
        // A then B releases A, applies B and records B; reporting B again does nothing.
        if (TextUtils.isEmpty(packageName) || TextUtils.equals(this.currentTopApp, packageName)) {
            return;
        }

        releaseCurrentApp();
        applyResource(packageName, 0);
        this.currentTopApp = packageName;
    }
}
