package app.caas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import caas.CaasManager;

import com.huawei.prilavia.api.adapter.ICaasInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's VoIP service is enabled but its account is not logged in: the call service reports it enabled and
 * not logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class HiCallLoginTest {
    @Test
    public void enabledServiceWithoutLoginIsNotLoggedIn() {
        ProviderInfo voip = new ProviderInfo();
        voip.authority = "com.huawei.hwvoipservice.hicall";
        Robolectric.buildContentProvider(VoipStatus.class).create(voip);
        CaasManager.initialize(RuntimeEnvironment.getApplication());
        ICaasInterface caas = CaasManager.getInstance().getCaasInterface();

        assertTrue(caas.isCaasEnable());
        assertFalse(caas.isCaasLogin());
    }

    /**
     * The VoIP service's status row: enabled, login status 1 (not logged in).
     */
    public static final class VoipStatus extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"hiCall_enable", "hicall_login_status"});
            cursor.addRow(new Object[] {1, 1});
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
