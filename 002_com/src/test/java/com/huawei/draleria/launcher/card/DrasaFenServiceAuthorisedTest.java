package com.huawei.draleria.launcher.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.IDrasaFenService;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.mobile.LauncherActivity;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * A preinstalled map app that the bundled app whitelist names binds the card service and registers a
 * navigation card once the phone app has started: it gets a card id and its card reaches the card center. A media
 * card, and a tagged card whose connector the app never set up, get no id.
 */
@RunWith(RobolectricTestRunner.class)
public class DrasaFenServiceAuthorisedTest {
    private static final String MAP_APP = "com.autonavi.minimap";

    private static final int MAP_APP_UID = 10123;

    @After
    public void tearDown() {
        CardDataCenter.getInstance().stopCenter();
        CardDataCenter.releaseInstance();
    }

    @Test
    public void whitelistedMapAppRegistersCardThatReachesCardCenterButNoMediaOrUnconnectedTaggedCard()
        throws Exception {
        installPreinstalledMapApp();
        try (ActivityController<LauncherActivity> controller = startPhoneAppUntilAuthReady()) {
            CardDataCenter.getInstance().startCenter();
            IBinder binder = Robolectric.buildService(DrasaFenService.class).create().get()
                .onBind(new Intent());
            ShadowBinder.setCallingUid(MAP_APP_UID);
            int cardId = registerCard(binder, cardExtras(1, null));

            assertNotEquals(-1, cardId);
            List<AbstractDrasaFenDataClient> clients = CardDataCenter.getInstance().getAllClients();
            assertEquals(1, clients.size());
            assertEquals(MAP_APP, clients.get(0).getPackageName());
            assertEquals(cardId, clients.get(0).getCardId());

            // A media card is not registered through this interface, even for a permitted app.
            assertEquals(-1, registerCard(binder, cardExtras(2, null)));
            // A tagged card needs the app's connector for that tag, which this app never set up.
            assertEquals(-1, registerCard(binder, cardExtras(1, "route")));
            assertEquals(1, CardDataCenter.getInstance().getAllClients().size());
        }
    }

    /** Starts the phone app; it loads the app whitelists, and authorisation is ready once its init has ended. */
    private static ActivityController<LauncherActivity> startPhoneAppUntilAuthReady() throws InterruptedException {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        for (int i = 0; i < 100 && !ThirdAppAuthMgr.getInstance().isAuthServiceReady(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            idleLoopers();
        }
        assertTrue(ThirdAppAuthMgr.getInstance().isAuthServiceReady());
        return controller;
    }

    private static Bundle cardExtras(int cardType, String tag) {
        Bundle extras = new Bundle();
        extras.putInt("cardType", cardType);
        if (tag != null) {
            extras.putString("tag", tag);
        }
        return extras;
    }

    /** Registers a card for the map app as a remote client does: a transaction on the binder. */
    private static int registerCard(IBinder binder, Bundle extras) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IDrasaFenService.DESCRIPTOR);
            data.writeString(MAP_APP);
            data.writeInt(1);
            extras.writeToParcel(data, 0);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
            idleLoopers();
        }
    }

    private static void installPreinstalledMapApp() {
        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        PackageInfo info = new PackageInfo();
        info.packageName = MAP_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAP_APP;
        info.applicationInfo.uid = MAP_APP_UID;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.requestedPermissions = new String[] {"com.huawei.draleria.DRALERIA_PERMISSION"};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.signingInfo = new SigningInfo(3, Collections.singletonList(signature), Collections.emptyList(),
            Collections.singletonList(signature));
        shadowOf(CarApplication.getAppContext().getPackageManager()).installPackage(info);
        shadowOf(CarApplication.getAppContext().getPackageManager()).setPackagesForUid(MAP_APP_UID, MAP_APP);
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
