package com.huawei.hicar.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Process;

import com.huawei.draleria.ICarHopSessionCallback;
import com.huawei.draleria.INaviTransService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

/**
 * The car-hop service serves only the car-hop card app signed with its known key: any other caller, and an app
 * under that name with another signature, gets the refusal answers (no package, 2002 for session data, -1 for
 * closing a session).
 */
@RunWith(RobolectricTestRunner.class)
public class DraleRiaHopServiceTest {
    @Test
    public void callersOtherThanTheSignedCardAppAreRefused() throws Exception {
        INaviTransService service = (INaviTransService)
                Robolectric.buildService(DraleRiaHopService.class).create().get().onBind(new Intent());
        assertRefused(service);

        int uid = Process.myUid() + 7;
        PackageInfo impostor = new PackageInfo();
        impostor.packageName = "com.huawei.ohos.cardsde";
        impostor.signingInfo = new SigningInfo(3, Collections.singletonList(new Signature(new byte[] {1, 2, 3})),
                null, null);
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(impostor);
        packages.setNameForUid(uid, impostor.packageName);
        ShadowBinder.setCallingUid(uid);
        try {
            assertRefused(service);
        } finally {
            ShadowBinder.reset();
        }
    }

    private static void assertRefused(INaviTransService service) throws Exception {
        assertEquals("", service.getTopPackage());
        assertEquals("", service.getRealTopPackage());
        assertEquals(2002, service.sendSessionData("s1", new byte[] {1}, new ICarHopSessionCallback.Stub() {
            @Override
            public void onMessageReceived(String json, byte[] buff) {
            }
        }));
        assertEquals(-1, service.closeSession("s1"));
    }
}
