/*
 * Lazily builds and caches five Room databases, one per getter, and hands them out wrapped in
 * Optional from a process-wide singleton. Each getter is synchronized on the manager, so the first
 * caller builds the database and every later caller gets that same object. Every builder registers
 * one direct migration from each listed older schema version to the newest one and allows
 * main-thread queries. When no registered migration covers the stored version, it drops and
 * recreates the file, and it attaches DatabaseCallback for logging. Nothing here closes a database
 * or clears a cached field.
 */
package app.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.db.HistoryLocationDatabase;
import com.huawei.draleria.db.Safe1CarDatabase;
import com.huawei.draleria.db.Safe2CarDatabase;
import com.huawei.draleria.db.Safe2PhoneDatabase;
import com.huawei.draleria.db.Safe3PhoneDatabase;
import com.huawei.draleria.services.provider.CarDatabaseHelper;

import io.reactivex.rxjava3.annotations.NonNull;

import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class DatabaseManager {

    /**
     * Created on the first getInstance call; the database fields below belong to this one
     * instance.
     */
    private static DatabaseManager sInstance;
    /**
     * Each database field stays null until its getter first runs, then holds the built database
     * for the life of the manager.
     */
    private Safe2PhoneDatabase safe2PhoneDatabase = null;
    private HistoryLocationDatabase historyLocationDatabase = null;
    private Safe1CarDatabase safe1CarDatabase = null;
    private Safe2CarDatabase safe2CarDatabase = null;
    private Safe3PhoneDatabase safe3PhoneDatabase = null;

    /**
     * Only logs lifecycle events with the schema version. onCreate fires when Room creates a new
     * file, including the recreate done by the destructive fallback, and onOpen fires when a
     * connection is opened.
     */
    public static class DatabaseCallback extends RoomDatabase.Callback {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase dbSupport) {
            super.onCreate(dbSupport);
            DraleRiaLog.info("DatabaseManager ", "db create " + dbSupport.getVersion());
        }

        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase dbSupport) {
            super.onOpen(dbSupport);
            DraleRiaLog.info("DatabaseManager ", "db open " + dbSupport.getVersion());
        }
    }

    /**
     * Synchronized on the class so two threads racing on first use cannot end up with two managers
     * holding separate database caches.
     */
    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    public synchronized Optional<Safe2PhoneDatabase> getSafe2PhoneDatabase() {
        if (safe2PhoneDatabase == null) {
            // Migrations run straight from versions 2 through 6 to 7, so a version 4 file takes
            // the single 4 to 7 step. A stored version 1 has no path, so the destructive fallback
            // recreates it empty. The 5000 ms auto-close lets Room close the connection after five
            // idle seconds and reopen it on the next query.
            safe2PhoneDatabase = Room.databaseBuilder(
                            AppContext.getAppContext(),
                            Safe2PhoneDatabase.class,
                            "bluetooth_db")
                    .allowMainThreadQueries()
                    .addMigrations(
                            CarDatabaseHelper.createSafe2PhoneMigration(2, 7).get(),
                            CarDatabaseHelper.createSafe2PhoneMigration(3, 7).get(),
                            CarDatabaseHelper.createSafe2PhoneMigration(4, 7).get(),
                            CarDatabaseHelper.createSafe2PhoneMigration(5, 7).get(),
                            CarDatabaseHelper.createSafe2PhoneMigration(6, 7).get())
                    .fallbackToDestructiveMigration()
                    .setAutoCloseTimeout(5000, TimeUnit.MILLISECONDS)
                    .addCallback(new DatabaseCallback())
                    .build();
        }
        // Room's build either returns a database or throws, so a normal return here carries a
        // present Optional.
        return Optional.ofNullable(safe2PhoneDatabase);
    }

    public synchronized Optional<HistoryLocationDatabase> getHistoryLocationDatabase() {
        if (historyLocationDatabase == null) {
            // Same setup as the phone database but for the file history_location_db, again with
            // direct migrations from 2 through 6 to 7.
            historyLocationDatabase =
                    Room.databaseBuilder(
                                    AppContext.getAppContext(),
                                    HistoryLocationDatabase.class,
                                    "history_location_db")
                            .allowMainThreadQueries()
                            .addMigrations(
                                    CarDatabaseHelper.createHistorySearchMigration(2, 7).get(),
                                    CarDatabaseHelper.createHistorySearchMigration(3, 7).get(),
                                    CarDatabaseHelper.createHistorySearchMigration(4, 7).get(),
                                    CarDatabaseHelper.createHistorySearchMigration(5, 7).get(),
                                    CarDatabaseHelper.createHistorySearchMigration(6, 7).get())
                            .fallbackToDestructiveMigration()
                            .setAutoCloseTimeout(5000, TimeUnit.MILLISECONDS)
                            .addCallback(new DatabaseCallback())
                            .build();
        }
        return Optional.ofNullable(historyLocationDatabase);
    }

    public synchronized Optional<Safe1CarDatabase> getSafe1CarDatabase() {
        if (safe1CarDatabase == null) {
            // The target here is version 6, so only versions 2 through 5 have migrations. Builder
            // calls only set options, so putting addMigrations before allowMainThreadQueries
            // changes nothing.
            safe1CarDatabase = Room.databaseBuilder(
                            AppContext.getAppContext(),
                            Safe1CarDatabase.class,
                            "safe1_car.db")
                    .addMigrations(
                            CarDatabaseHelper.createSafe1CarMigration(2, 6).get(),
                            CarDatabaseHelper.createSafe1CarMigration(3, 6).get(),
                            CarDatabaseHelper.createSafe1CarMigration(4, 6).get(),
                            CarDatabaseHelper.createSafe1CarMigration(5, 6).get())
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .setAutoCloseTimeout(5000, TimeUnit.MILLISECONDS)
                    .addCallback(new DatabaseCallback())
                    .build();
        }
        return Optional.ofNullable(safe1CarDatabase);
    }

    public synchronized Optional<Safe2CarDatabase> getSafe2CarDatabase() {
        if (safe2CarDatabase == null) {
            // This database goes up to version 8 and carries six direct migrations, from 2 through
            // 7; a version 5 file, for example, takes the single 5 to 8 step.
            safe2CarDatabase = Room.databaseBuilder(
                            AppContext.getAppContext(),
                            Safe2CarDatabase.class,
                            "safe2_car.db")
                    .allowMainThreadQueries()
                    .addMigrations(
                            CarDatabaseHelper.createSafe2CarMigration(2, 8).get(),
                            CarDatabaseHelper.createSafe2CarMigration(3, 8).get(),
                            CarDatabaseHelper.createSafe2CarMigration(4, 8).get(),
                            CarDatabaseHelper.createSafe2CarMigration(5, 8).get(),
                            CarDatabaseHelper.createSafe2CarMigration(6, 8).get(),
                            CarDatabaseHelper.createSafe2CarMigration(7, 8).get())
                    .fallbackToDestructiveMigration()
                    .setAutoCloseTimeout(5000, TimeUnit.MILLISECONDS)
                    .addCallback(new DatabaseCallback())
                    .build();
        }
        return Optional.ofNullable(safe2CarDatabase);
    }

    /**
     * No auto-close timeout is set here, so Room keeps this connection open once it is opened.
     */
    public synchronized Optional<Safe3PhoneDatabase> getSafe3PhoneDatabase() {
        if (safe3PhoneDatabase == null) {
            // Migrations cover versions 2 through 5 up to 6; any other stored version falls back
            // to a destructive recreate.
            safe3PhoneDatabase = Room.databaseBuilder(
                            AppContext.getAppContext(),
                            Safe3PhoneDatabase.class,
                            "safe3_phone.db")
                    .addMigrations(
                            CarDatabaseHelper.createSafe3PhoneMigration(2, 6).get(),
                            CarDatabaseHelper.createSafe3PhoneMigration(3, 6).get(),
                            CarDatabaseHelper.createSafe3PhoneMigration(4, 6).get(),
                            CarDatabaseHelper.createSafe3PhoneMigration(5, 6).get())
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .addCallback(new DatabaseCallback())
                    .build();
        }
        return Optional.ofNullable(safe3PhoneDatabase);
    }
}
