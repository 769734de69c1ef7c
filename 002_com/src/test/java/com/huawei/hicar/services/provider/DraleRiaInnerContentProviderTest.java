package com.huawei.hicar.services.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.park.ParkInfoManager;

import com.huawei.draleria.services.provider.ParkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The inner provider answers from the park_info table that the program stores parking in: a query lists the
 * saved record, a delete through the provider removes it from the program's view.
 */
@RunWith(RobolectricTestRunner.class)
public class DraleRiaInnerContentProviderTest {
    private static final Uri PARK_INFO = Uri.parse("content://com.huawei.hicar.private.provider/park_info");

    @Test
    public void parkInfoQueryListsTheSavedRecordAndDeleteRemovesIt() throws Exception {
        ParkInfo parked = new ParkInfo();
        parked.setThumbnailName("park_9.jpg");
        parked.setParkTime(4242L);
        ParkInfoManager.getInstance().saveParkInfo(parked);
        for (int i = 0; i < 100 && ParkInfoManager.getInstance().getCurrentParkInfo() == null; i++) {
            Thread.sleep(50);
        }

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(PARK_INFO, new String[] {"park_time"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(4242L, cursor.getLong(0));
        }
        assertNull(resolver.query(Uri.parse("content://com.huawei.hicar.private.provider/other"), null, null,
                null, null));

        assertEquals(1, resolver.delete(PARK_INFO, "park_time = ?", new String[] {"4242"}));
        assertNull(ParkInfoManager.getInstance().getCurrentParkInfo());
    }
}
