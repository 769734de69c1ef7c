/*
 * Serves the three IDS cache tables of ids_database.db to content resolvers, with one URI per
 * table under the authority from Contract. Each query, insert, update or delete first maps the URI
 * to a table name. An unknown URI yields null or -1 without touching the database, and a write
 * that changes rows notifies observers of that URI. The nested DatabaseHelper creates the tables
 * and a TTL trigger on the frequency control table on first open, and an upgrade rebuilds only
 * that table. query treats a JSON sortOrder as a carrier for a row limit.
 */
package com.huawei.ids.pdk.db.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.ids.pdk.util.EnvironmentUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application ContentProvider
 *
 */
public class IdsProvider extends ContentProvider {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases the next time they
     * are opened.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TAG = "IdsProvider";

    /**
     * Match codes returned by mUriMatcher for each table URI; any other URI gives
     * UriMatcher.NO_MATCH.
     */
    private static final int IDS_FREQUENCY_CONTROL = 1;

    private static final int IDS_RES_PACKAGE = 2;

    private static final int IDS_SINGLE_RES = 3;

    /**
     * Set in onCreate and used by every operation afterwards.
     */
    private UriMatcher mUriMatcher;

    private SQLiteOpenHelper mSqLiteOpenHelper;

    @Override
    public boolean onCreate() {
        IdsLog.i(TAG, "onCreate");
        EnvironmentUtil.setProviderContext(getContext());
        // Only constructs the helper; SQLiteOpenHelper opens or creates the database file on the
        // first getReadableDatabase or getWritableDatabase call.
        mSqLiteOpenHelper = new DatabaseHelper(getContext());
        initUriMatcher();
        return true;
    }

    private void initUriMatcher() {
        IdsLog.d(TAG, "init uri match");
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(Contract.getAuthority(), 
                Contract.FrequencyControlData.TABLE_NAME, IDS_FREQUENCY_CONTROL);
        mUriMatcher.addURI(Contract.getAuthority(), Contract.ResPackageData.TABLE_NAME, IDS_RES_PACKAGE);
        mUriMatcher.addURI(Contract.getAuthority(), Contract.SingleResData.TABLE_NAME, IDS_SINGLE_RES);
    }

    /**
     * Returns the table name for a matched URI and "" for a null or unknown one; every CRUD method
     * treats "" as a rejected request.
     */
    private String uriMatcher(Uri uri) {
        if (uri == null) {
            return "";
        }
        switch (mUriMatcher.match(uri)) {
            case IDS_FREQUENCY_CONTROL:
                return Contract.FrequencyControlData.TABLE_NAME;
            case IDS_RES_PACKAGE:
                return Contract.ResPackageData.TABLE_NAME;
            case IDS_SINGLE_RES:
                return Contract.SingleResData.TABLE_NAME;
            default:
                IdsLog.e(TAG, "Unknown URI " + uri);
                return "";
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = uriMatcher(uri);
        if (TextUtils.isEmpty(tableName)) {
            IdsLog.i(TAG, "query uri not matcher");
            return null;
        }
        IdsLog.i(TAG, "query tableName " + tableName);
        // sortOrder also carries extensions: if it parses as a JSON object, ordering is dropped
        // and only its "limit" value is used. Example: {"limit":"10"} queries with LIMIT 10 and no
        // ORDER BY, and {} queries with neither. "lastTime DESC" fails to parse and is passed on
        // as ORDER BY.
        String limitStr = null;
        boolean limitFlag = false;
        if (!TextUtils.isEmpty(sortOrder)) {
            try {
                JSONObject extensionJsonObject = new JSONObject(sortOrder);
                if (extensionJsonObject.has(Contract.LIMIT)) {
                    limitStr = extensionJsonObject.getString(Contract.LIMIT);
                }
                limitFlag = true;
            } catch (JSONException ex) {
                IdsLog.e(TAG, "JSONException, extension not JSONObject");
            }
        }
        try {
            SQLiteDatabase database = mSqLiteOpenHelper.getReadableDatabase();
            if (database == null) {
                IdsLog.w(TAG, "getReadableDatabase is null");
                return null;
            }
            // A null limitStr means no LIMIT clause.
            return limitFlag ? database.query(tableName, projection, selection, selectionArgs, null, null, null,
                    limitStr) : database.query(tableName, projection, selection,
                            selectionArgs, null, null, sortOrder);
        } catch (SQLException ex) {
            IdsLog.e(TAG, "query SqlException");
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = uriMatcher(uri);
        if (TextUtils.isEmpty(tableName)) {
            IdsLog.i(TAG, "insert uri not matcher");
            return null;
        }
        IdsLog.i(TAG, "insert tableName " + tableName);
        try {
            SQLiteDatabase database = mSqLiteOpenHelper.getWritableDatabase();
            if (database == null) {
                IdsLog.w(TAG, "getWritableDatabase is null");
                return null;
            }
            // SQLiteDatabase.insert returns -1 instead of throwing when an insert fails, for
            // example on a duplicate primary key; the call then returns null and sends no change
            // notification.
            long affectRowId = database.insert(tableName, null, values);
            if (affectRowId > -1) {
                notifyImpl(uri);
                // The result is the table URI with the new row ID appended, for example
                // .../t_ids_resPackage_data/7.
                return ContentUris.withAppendedId(uri, affectRowId);
            }
        } catch (SQLException ex) {
            IdsLog.e(TAG, "insert SqlException");
        }
        return null;
    }

    /**
     * Returns the number of changed rows. It returns 0, with no notification, when the selection
     * matches nothing, and Contract.RESULT_ERROR for an unknown URI, a missing database or a SQL
     * error.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = uriMatcher(uri);
        if (TextUtils.isEmpty(tableName)) {
            IdsLog.i(TAG, "update uri not matcher");
            return Contract.RESULT_ERROR;
        }
        IdsLog.i(TAG, "update tableName " + tableName);
        try {
            SQLiteDatabase database = mSqLiteOpenHelper.getWritableDatabase();
            if (database == null) {
                IdsLog.w(TAG, "getWritableDatabase is null");
                return Contract.RESULT_ERROR;
            }
            int affectRowCount = database.update(tableName, values, selection, selectionArgs);
            if (affectRowCount > 0) {
                notifyImpl(uri);
            }
            return affectRowCount;
        } catch (SQLException ex) {
            IdsLog.e(TAG, "update SqlException");
            return Contract.RESULT_ERROR;
        }
    }

    /**
     * Same return rules as update; a null selection deletes every row of the table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = uriMatcher(uri);
        if (TextUtils.isEmpty(tableName)) {
            IdsLog.i(TAG, "delete uri not matcher");
            return Contract.RESULT_ERROR;
        }
        IdsLog.i(TAG, "delete tableName " + tableName);
        try {
            SQLiteDatabase database = mSqLiteOpenHelper.getWritableDatabase();
            if (database == null) {
                IdsLog.w(TAG, "getWritableDatabase is null");
                return Contract.RESULT_ERROR;
            }
            int affectRowCount = database.delete(tableName, selection, selectionArgs);
            if (affectRowCount > 0) {
                notifyImpl(uri);
            }
            return affectRowCount;
        } catch (SQLException ex) {
            IdsLog.e(TAG, "delete SqlException");
            return Contract.RESULT_ERROR;
        }
    }

    /**
     * Relies on getContext() being non-null, which holds once the provider has been created.
     */
    protected void notifyImpl(Uri uri) {
        IdsLog.i(TAG, "notify uri!");
        getContext().getContentResolver().notifyChange(uri, null);
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String HIAI_DATABASE_NAME = "ids_database.db";

        /**
         * Maps a trigger name to its CREATE TRIGGER statement. Keys are names, so repeated
         * creation overwrites entries instead of duplicating them.
         */
        private final Map<String, String> triggerMap = new ArrayMap<>();

        private DatabaseHelper(Context context) {
            super(context, HIAI_DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            createDataBaseTable(database);
        }

        /**
         * Only the frequency control table is dropped, and SQLite drops its trigger with it.
         * onCreate then recreates that table empty with its trigger, while IF NOT EXISTS leaves
         * the other two tables and their rows untouched. Example: a version 2 database opened at
         * version 3 loses only its frequency data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            IdsLog.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            if (oldVersion < DATABASE_VERSION) {
                dropTable(database);
                onCreate(database);
            }
        }

        /**
         * An empty body replaces SQLiteOpenHelper's default, which throws on downgrade, so a
         * database with a newer schema is opened as it is.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

        /**
         * Tables must exist before the triggers that reference them are created.
         */
        private void createDataBaseTable(SQLiteDatabase database) {
            createTable(database);
            addTriggerToMap();
            addSqlTrigger(database);
        }

        private void createTable(SQLiteDatabase database) {    
            database.execSQL(Contract.PRE_SQL_CREATE_TABLE + Contract.SingleResData.SQL_TABLE_INFO);
            database.execSQL(Contract.PRE_SQL_CREATE_TABLE + Contract.ResPackageData.SQL_TABLE_INFO);
            database.execSQL(Contract.PRE_SQL_CREATE_TABLE + Contract.FrequencyControlData.SQL_TABLE_INFO);
        }

        private void addTriggerToMap() {
            addTimeTtlTriggerToMap(Contract.FrequencyControlData.TABLE_NAME,
                    Contract.FrequencyControlData.LAST_TIME, Contract.FrequencyControlData.TTL_TIME);
        }

        /**
         * For the frequency control table the trigger is named
         * "timeTtlTrigger_t_ids_frequency_control_data". IF NOT EXISTS keeps an existing trigger
         * of that name as it is.
         */
        private void addTimeTtlTriggerToMap(String tableName, String keyName, long timeTtl) {
            String triggerName = Contract.PRE_TIME_TTL_TRIGGER_NAME + tableName;
            StringBuilder triggerBuilder = new StringBuilder();
            // Fires after every insert. If any row's lastTime is older than the cutoff, it deletes
            // all such rows. Cutoff = (epoch seconds − 2592000) × 1000 ms. strftime('%s','now')
            // yields the UTC epoch, so the cutoff does not depend on the device's timezone.
            // lastTime must be stored in milliseconds.
            triggerBuilder.append(Contract.PRE_SQL_CREATE_TRIGGER)
                    .append(triggerName)
                    .append(" AFTER INSERT ON ")
                    .append(tableName)
                    .append(" WHEN (SELECT count(*) FROM (SELECT ")
                    .append(keyName)
                    .append(" FROM ")
                    .append(tableName)
                    .append(" WHERE ")
                    .append(keyName)
                    .append("<(strftime('%s','now')-")
                    .append(timeTtl)
                    .append(")*1000))>0 BEGIN DELETE FROM ")
                    .append(tableName)
                    .append(" WHERE ")
                    .append(keyName)
                    .append("<(strftime('%s','now')-")
                    .append(timeTtl)
                    .append(")*1000; END;");
            triggerMap.put(triggerName, triggerBuilder.toString());
        }

        /**
         * Runs every complete CREATE TRIGGER statement collected in triggerMap.
         */
        private void addSqlTrigger(SQLiteDatabase db) {
            for (Map.Entry<String, String> stringEntry : triggerMap.entrySet()) {
                String triggerName = stringEntry.getKey();
                String triggerSql = stringEntry.getValue();
                IdsLog.d(TAG, "addSqlTrigger:" + triggerName);
                db.execSQL(triggerSql);
            }
        }

        /**
         * Drops only the frequency control table; the resource tables are kept across upgrades.
         */
        private void dropTable(SQLiteDatabase database) {
            database.execSQL(Contract.PRE_SQL_DROP_TABLE + Contract.FrequencyControlData.TABLE_NAME);
        }
    }
}
