package com.huawei.hicar.voicemodule.action;

import static com.huawei.hicar.voicemodule.action.VoiceDirectiveHarness.directive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

import com.huawei.hicar.voicemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "Video call 10086 through PrilaVia": with the phone's VoIP service enabled, the recognized
 * PrilaViaCall directive reaches the PrilaVia group, which places the video call.
 */
@RunWith(RobolectricTestRunner.class)
public class PrilaViaDirectiveGroupTest {
    @Test
    public void prilaViaVideoCallIsPlaced() throws Exception {
        VoiceDirectiveHarness voice = new VoiceDirectiveHarness();
        shadowOf(voice.app).grantPermissions(Manifest.permission.CALL_PHONE);
        ProviderInfo voip = new ProviderInfo();
        voip.authority = "com.huawei.hwvoipservice.hicall";
        Robolectric.buildContentProvider(VoipStatus.class).create(voip);

        voice.recognize(directive("Communication", "PrilaViaCall",
                "{\"phoneNumber\":\"10086\",\"callMode\":\"video\"}"), R.array.voice_call_intents);

        TelecomManager telecom = voice.app.getSystemService(TelecomManager.class);
        VoiceDirectiveHarness.waitFor(() -> !shadowOf(telecom).getAllOutgoingCalls().isEmpty());
        assertEquals("tel:10086", shadowOf(telecom).getOnlyOutgoingCall().address.toString());
        assertEquals(VideoProfile.STATE_BIDIRECTIONAL, shadowOf(telecom).getOnlyOutgoingCall().extras
                .getInt(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE));
    }

    /**
     * The VoIP service's status row: the user has enabled it.
     */
    public static final class VoipStatus extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"hiCall_enable"});
            cursor.addRow(new Object[] {1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
