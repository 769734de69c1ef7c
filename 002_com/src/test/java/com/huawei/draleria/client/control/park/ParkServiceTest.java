package com.huawei.draleria.client.control.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.park.ParkInfoManager;

import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.services.provider.ParkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.Function;

/**
 * The photo taken when parking reaches ParkService as PictureFetchActivity sends it; when the fix arrives, the
 * stored record holds the photo and where the car stands, and the park notification shows it; the notification's
 * delete action forgets the place. A fix adds the time since parking to a running park duration; a failed fix
 * leaves the record as it was and still shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkServiceTest {
    /** Waits for the background save to store a record with the given value. */
    private static ParkInfo waitFor(Function<ParkInfo, String> field, String value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ParkInfo info = ParkInfoManager.getInstance().getCurrentParkInfo();
            if (info != null && value.equals(field.apply(info))) {
                return info;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void photoAndFixRecordWhereTheCarIsParked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ParkService.class).putExtra("action", 10)
                .putExtra("filename", "park_1.jpg");
        ParkService service = Robolectric.buildService(ParkService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(waitFor(ParkInfo::getThumbnailName, "park_1.jpg"));

        service.onLocationSupplied(31.25, 121.5, "Lot B2");
        ParkInfo info = waitFor(ParkInfo::getLocation, "Lot B2");

        assertEquals("park_1.jpg", info.getThumbnailName());
        assertEquals("Lot B2", info.getLocation());
        assertEquals("31.25", info.getLatitude());
        assertEquals("121.5", info.getLongitude());
        assertTrue(info.getParkTime() > 0);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(1, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void deleteActionForgetsTheParkedPlace() throws Exception {
        ParkInfo parked = new ParkInfo();
        parked.setThumbnailName("park_2.jpg");
        parked.setParkTime(1000L);
        ParkInfoManager.getInstance().saveParkInfo(parked);
        assertNotNull(waitFor(ParkInfo::getThumbnailName, "park_2.jpg"));

        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ParkService.class, new Intent(context, ParkService.class).putExtra("action", 11))
                .create().startCommand(0, 1);

        assertNull(ParkInfoManager.getInstance().getCurrentParkInfo());
    }

    @Test
    public void fixAddsTheTimeSinceParkingToARunningDuration() throws Exception {
        ParkInfo parked = new ParkInfo();
        parked.setThumbnailName("park_3.jpg");
        parked.setParkTime(1000L);
        parked.setParkDuration(500L);
        ParkInfoManager.getInstance().saveParkInfo(parked);
        assertNotNull(waitFor(ParkInfo::getThumbnailName, "park_3.jpg"));
        long before = System.currentTimeMillis();

        Robolectric.buildService(ParkService.class).create().get().onLocationSupplied(30.5, 120.25, "Lot C");
        ParkInfo info = waitFor(ParkInfo::getLocation, "Lot C");

        assertEquals(1000L, info.getParkTime());
        assertTrue(info.getParkDuration() >= before - 1000L + 500L);
    }

    @Test
    public void accurateFixIsRecordedWhenItsAddressCannotBeLookedUp() throws Exception {
        ParkInfo parked = new ParkInfo();
        parked.setThumbnailName("park_5.jpg");
        parked.setParkTime(3000L);
        ParkInfoManager.getInstance().saveParkInfo(parked);
        assertNotNull(waitFor(ParkInfo::getThumbnailName, "park_5.jpg"));
        ParkService service = Robolectric.buildService(ParkService.class).create().get();

        // The map SDK refuses to create its address search here (its privacy terms are not agreed).
        new LocationWrapper(service).onLocationSuccess(new LocationBean.LocationBeanBuilder()
                .setLatitude(31.25).setLongitude(121.5).setAccuracy(10F).create());

        assertNotNull(waitFor(ParkInfo::getLatitude, "31.25"));
    }

    @Test
    public void failedFixKeepsTheRecordAndShowsIt() throws Exception {
        ParkInfo parked = new ParkInfo();
        parked.setThumbnailName("park_4.jpg");
        parked.setParkTime(2000L);
        ParkInfoManager.getInstance().saveParkInfo(parked);
        ParkInfo before = waitFor(ParkInfo::getThumbnailName, "park_4.jpg");

        Robolectric.buildService(ParkService.class).create().get().onLocationError(1);

        ParkInfo info = ParkInfoManager.getInstance().getCurrentParkInfo();
        assertEquals("park_4.jpg", info.getThumbnailName());
        assertEquals(before.getLocation(), info.getLocation());
        assertEquals(2000L, info.getParkTime());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(1, Shadows.shadowOf(manager).getAllNotifications().size());
    }
}
