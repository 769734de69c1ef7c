package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "Forget my home address": the recognized VoiceMemo DeleteValue directive reaches the memo group,
 * which clears the home address in the phone's profile store. The test plays the profile app (an
 * outside app) with its provider, and the user's grant of its permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoDirectiveGroupTest {
    @Test
    public void homeAddressIsDeleted() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        PackageInfo self = shadowOf(voice.app.getPackageManager()).getInternalMutablePackageInfo("com.huawei.draleria");
        self.requestedPermissions = new String[] {"com.huawei.ziri.profile.profileData.permission.READ",
            "com.huawei.ziri.profile.profileData.permission.WRITE"};
        self.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED,
            PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Profile profile = Robolectric.setupContentProvider(Profile.class, "com.huawei.ziri.profile");
        profile.row.put("homeAddress", "{\"name\":\"Home\"}");

        voice.recognize(directive("VoiceMemo", "DeleteValue", "{\"key\":\"homeAddress\"}"),
                R.array.voice_common_intents);

        VoiceDirectiveHarness.waitFor(() -> "".equals(profile.row.getAsString("homeAddress")));
        assertEquals("", profile.row.getAsString("homeAddress"));
    }

    /**
     * The profile app's store: one row of named values; an insert writes its values into the row.
     */
    public static final class Profile extends ContentProvider {
        public final ContentValues row = new ContentValues();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            row.putAll(values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
