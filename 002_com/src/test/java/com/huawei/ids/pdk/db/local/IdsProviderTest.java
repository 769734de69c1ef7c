package com.huawei.ids.pdk.db.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The data service's provider keeps its frequency-control rows: a row inserted through the content
 * resolver is read back, a second row with the same key is refused, a JSON sort order limits the
 * rows returned, and a row last used more than 30 days ago is dropped. A table the provider does not keep is
 * refused with -1 (an update that changes no row gives 0), and observers are told only of changed rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdsProviderTest {
    @Test
    public void frequencyRowsAreKeptOncePerKey() {
        Application app = RuntimeEnvironment.getApplication();
        String authority = app.getPackageName() + ".provider.idsprovider";
        Robolectric.setupContentProvider(IdsProvider.class, authority);
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://" + authority + "/t_ids_frequency_control_data");

        assertNotNull(resolver.insert(uri, row("contacts", "k1", 3)));
        assertNotNull(resolver.insert(uri, row("contacts", "k2", 5)));
        assertNull(resolver.insert(uri, row("contacts", "k1", 9)));

        try (Cursor cursor = resolver.query(uri, null, "dataKeys = ?", new String[] {"k1"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(3, cursor.getInt(cursor.getColumnIndexOrThrow("queryFrequency")));
            assertEquals(1, cursor.getCount());
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, "{\"limit\":\"1\"}")) {
            assertEquals(1, cursor.getCount());
        }

        ContentValues expired = row("contacts", "k3", 1);
        expired.put("lastTime", System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        resolver.insert(uri, expired);
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void unknownTableIsRefusedAndOnlyChangesAreNotified() {
        Application app = RuntimeEnvironment.getApplication();
        String authority = app.getPackageName() + ".provider.idsprovider";
        Robolectric.setupContentProvider(IdsProvider.class, authority);
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://" + authority + "/t_ids_frequency_control_data");
        Uri unknown = Uri.parse("content://" + authority + "/t_unknown");
        ContentValues values = row("contacts", "k1", 3);

        assertNull(resolver.insert(unknown, values));
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(-1, resolver.update(unknown, values, null, null));
        assertEquals(-1, resolver.delete(unknown, null, null));

        assertEquals(0, resolver.update(uri, values, "dataKeys = ?", new String[] {"k1"}));
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
        assertNotNull(resolver.insert(uri, values));
        assertEquals(1, resolver.delete(uri, "dataKeys = ?", new String[] {"k1"}));
        assertEquals(2, shadowOf(resolver).getNotifiedUris().size());
    }

    private static ContentValues row(String tag, String keys, int frequency) {
        ContentValues values = new ContentValues();
        values.put("dataTag", tag);
        values.put("dataKeys", keys);
        values.put("queryFrequency", frequency);
        values.put("lastTime", System.currentTimeMillis());
        return values;
    }
}
