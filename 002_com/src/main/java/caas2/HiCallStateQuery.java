/*
 * Holds the content URIs for the calling provider and a query that reads one status row to decide
 * whether calling is both enabled and logged in. The query returns false on bad input, a locked
 * user, no row or any exception, and closes its cursor in every case.
 */
package caas2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import app.launch.AppInfoUtils;

public class HiCallStateQuery {
    private static final String TAG = "b";

    /**
     * Four URIs share one provider authority and add a path segment to it, such as features or
     * caas_hicall_status; the missed-call URI uses a separate authority.
     */
    static class CaasUris {
        public static final Uri hiCallUri = Uri.parse("content://com.huawei.prilavia.hicall");
        public static final Uri featuresUri = Uri.parse("content://com.huawei.prilavia.hicall").buildUpon().appendPath("features").build();
        public static final Uri hiCallStatusUri = Uri.parse("content://com.huawei.prilavia.hicall").buildUpon().appendPath("caas_hicall_status").build();
        public static final Uri privacyUri = Uri.parse("content://com.huawei.prilavia.hicall").buildUpon().appendPath("caas_privacy").build();
        public static final Uri missedCallLogUri = Uri.parse("content://com.huawei.hicontacts.missedcalllog").buildUpon().appendPath("caas_missed_call_log").build();
    }

    /**
     * The unlock check comes before the query, so while the user is locked no provider call is
     * made.
     */
    public static boolean queryHiCallLoginState(Context context, Uri caasHiCallStatus) {
        boolean isEnable = false;
        boolean isLogin = false;
        Cursor cursor = null;
        if (context == null || caasHiCallStatus == null) {
            Log.e(TAG, "getHiCallLoginState: param is invalid");
            return false;
        }
        if (!AppInfoUtils.isUserUnlocked(context)) {
            Log.e(TAG, "getHiCallLoginState userUnlocked, return");
            return false;
        }
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // Only the row whose _id is 1 is read, and only its first row is looked at.
        String[] selectionArg = {"1"};
        String[] projection = {"hiCall_enable", "hicall_login_status"};
        try {
            cursor = resolver.query(caasHiCallStatus, projection, "_id = ?", selectionArg, null);
            // A null cursor or an empty result skips both flags, so the method returns false.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("hiCall_enable")) == 1) {
                    isEnable = true;
                }
                // A login status of 0 means the account is logged in
                if (cursor.getInt(cursor.getColumnIndex("hicall_login_status")) == 0) {
                    isLogin = true;
                }
                Log.d(TAG, "getHiCallLoginState isEnable: " + isEnable + ", isLogin: " + isLogin);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException sqlException) {
            Log.e(TAG, "query HiCall login state fail.");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "query HiCall login state fail. catch Exception");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The flags are combined with a non-short-circuit AND: enable 1 with login 0 gives true,
        // while enable 1 with login 1 gives false.
        return isEnable & isLogin;
    }
}
