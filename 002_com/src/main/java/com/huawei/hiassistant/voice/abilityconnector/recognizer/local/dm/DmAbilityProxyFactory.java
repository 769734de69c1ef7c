/*
 * Chooses which dialog-management implementation to build by asking two version content providers.
 * If the in-app provider reports a higher version than the Hiai provider, create returns an
 * InAppDmAbilityImpl; otherwise it returns a HiaiDmAbilityProxy. The same two listeners are passed
 * to whichever is built. Any failure while reading a version counts as version 0.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hiai.dm.service.DmConnectionListener;
import com.huawei.hiai.dm.service.DmServiceListener;
import com.huawei.hiassistant.platform.base.hiaiplugin.dm.HiaiDmAbilityInterface;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecurityComponentUtils;

public class DmAbilityProxyFactory {
    private static final String TAG = "DmAbilityProxyFactory";

    /**
     * The providers are queried again on every call, so the choice follows whatever versions they
     * report at that moment.
     */
    public static HiaiDmAbilityInterface create(DmConnectionListener connectionListener,
                                          DmServiceListener dmServiceListener) {
        if (isDmInApp()) {
            KitLog.info(TAG, "use dm in APP");
            return new InAppDmAbilityImpl(connectionListener, dmServiceListener);
        } else {
            KitLog.info(TAG, "use dm in hiai");
            return new HiaiDmAbilityProxy(connectionListener, dmServiceListener);
        }
    }

    /**
     * Returns 0 when the URI check fails, when no client can be acquired, or when the call throws
     * RemoteException. Otherwise it returns the "version" integer from the returned bundle.
     */
    private static int getDmInAppVersion() {
        Uri uri = Uri.parse("content://com.huawei.hiai.dm.version");//不要修改
        if (!SecurityComponentUtils.isValidUri(uri)) {
            KitLog.warn(TAG, "getDmInAppVersion uri is invalid");
            return 0;
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        ContentResolver resolver = context.getContentResolver();
        // An unstable client keeps a crash of the provider process from also ending this process.
        // Once acquired, the client is released in the finally block on every path.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
        if (client != null) {
            try {
                Bundle result = client.call("checkVersion", null, null);
                return BaseUtils.getIntegerFromBundle(result, "version");
            } catch (RemoteException e) {
                return 0;
            } finally {
                client.release();
            }
        }
        return 0;
    }

    /**
     * Follows the same steps as getDmInAppVersion against the Hiai provider, with the same 0
     * results on failure.
     */
    private static int getDmInHiaiVersion() {
        Uri uri = Uri.parse("content://com.huawei.hiai.dmserver.version");//不要修改
        if (!SecurityComponentUtils.isValidUri(uri)) {
            KitLog.warn(TAG, "getDmInHiaiVersion uri is invalid");
            return 0;
        }
        Context context = IAssistantConfig.getInstance().getAppContext();
        ContentResolver resolver = context.getContentResolver();
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
        if (client != null) {
            try {
                Bundle result = client.call("checkVersion", null, null);
                return BaseUtils.getIntegerFromBundle(result, "version");
            } catch (RemoteException e) {
                return 0;
            } finally {
                client.release();
            }
        }
        return 0;
    }

    private static boolean isDmInApp() {
        int dmInApp = getDmInAppVersion();
        // When there is no in-app version, the Hiai provider is never queried and the Hiai path is
        // taken.
        if (dmInApp == 0) {
            KitLog.warn(TAG, "do not found dm In app");
            return false;
        }
        int dmInHIAI = getDmInHiaiVersion();
        KitLog.info(TAG, "dmInApp=" + dmInApp + ";dmInHIAI=" + dmInHIAI);
        // The test is strictly greater. In-app 3 against Hiai 2, or against a failed Hiai lookup
        // of 0, picks in-app, while 3 against 3 picks the Hiai proxy.
        return dmInApp > dmInHIAI;
    }


}
