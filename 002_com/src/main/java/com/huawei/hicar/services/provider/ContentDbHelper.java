package com.huawei.hicar.services.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseManager;
import app.util3.DraleRiaLog;

/**
 * Opens the database file that holds the provider's tables. The park_info table belongs to Room's
 * phone database, so Room opens the file first (creating or migrating it), and this helper then
 * keeps one connection of its own to that file for the provider.
 */
public class ContentDbHelper {
    private static final String TAG = "ContentDbHelper ";

    private final Context context;

    private final String name;

    private SQLiteDatabase database;

    public ContentDbHelper(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Returns the provider's connection; it is the same as the writable one.
     *
     * @return the open database
     */
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    /**
     * Opens the connection on first use and after it was closed.
     *
     * @return the open database
     * @throws SQLException when the file can't be opened
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null || !database.isOpen()) {
            DatabaseManager.getInstance().getSafe3PhoneDatabase()
                    .ifPresent(roomDatabase -> roomDatabase.getOpenHelper().getWritableDatabase());
            DraleRiaLog.info(TAG, "open " + name);
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        }
        return database;
    }
}
