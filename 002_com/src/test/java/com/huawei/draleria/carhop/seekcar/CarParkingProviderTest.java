package com.huawei.draleria.carhop.seekcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.services.provider.ParkInfo;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.park.ParkInfoManager;
import parking.ParkingInfoMgr;

/**
 * The parking provider answers only the assistant app signed with its known key: any other caller, and
 * an app under that name with another signature, gets an empty answer to both of its calls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarParkingProviderTest {
    @Test
    public void callersOtherThanTheSignedAssistantGetEmptyAnswers() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        CarParkingProvider provider = Robolectric.setupContentProvider(CarParkingProvider.class,
                "com.huawei.draleria.carparking");
        assertRefused(provider);

        int uid = Process.myUid() + 9;
        PackageInfo impostor = new PackageInfo();
        impostor.packageName = "com.huawei.intelligent";
        impostor.signingInfo = new SigningInfo(3, Collections.singletonList(new Signature(new byte[] {4, 5, 6})),
                null, null);
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(impostor);
        packages.setNameForUid(uid, impostor.packageName);
        ShadowBinder.setCallingUid(uid);
        try {
            assertRefused(provider);
        } finally {
            ShadowBinder.reset();
        }
    }

    @Test
    public void answerHoldsTheParkRecordAndItsPictureUntilTheRequestFinishes() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        // The app's own context: statics such as it outlive the first test of this class.
        Context context = CarApplication.getAppContext();
        ParkInfo parked = new ParkInfo();
        parked.setLocation("Lot B2");
        parked.setThumbnailName("park_9.jpg");
        parked.setParkTime(1000L);
        ParkInfoManager.getInstance().saveParkInfo(parked);
        String info = "";
        for (int i = 0; i < 100 && info.isEmpty(); i++) {
            info = ParkingInfoMgr.getInstance().getParkingInfo();
            Thread.sleep(50);
        }
        assertEquals("Lot B2", new JSONObject(info).getString("location"));
        Files.write(new File(context.getFilesDir(), "park_9.jpg").toPath(), new byte[] {7, 8, 9});

        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ParkingInfoMgr.getInstance().getZipData()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        assertEquals(List.of("parking_info.json", "park_9.jpg"), entries);
        ParkingInfoMgr.getInstance().finishRequest();
        assertEquals(0, ParkingInfoMgr.getInstance().getZipData().length);
    }

    private static void assertRefused(CarParkingProvider provider) {
        Bundle parking = provider.call("getParkingInfo", null, null);
        assertTrue(parking.isEmpty());
        assertTrue(provider.call("requestFinish", null, null).isEmpty());
    }
}
