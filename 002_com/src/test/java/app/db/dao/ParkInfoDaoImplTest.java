package app.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import com.huawei.draleria.db.Safe3PhoneDatabase;
import com.huawei.draleria.db.dao.ParkInfoDao;

import app.park2.ParkRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The parking record is kept in the phone database: each field, with its vector, comes back as
 * stored, and the newest record is listed first. A record without an id gets a new row; one stored again
 * under its id replaces that row, and an update rewrites the row of its id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParkInfoDaoImplTest {
    private Safe3PhoneDatabase database;

    @Before
    public void setUp() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), Safe3PhoneDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void tearDown() {
        database.close();
    }

    @Test
    public void storesParkingRecordsPerCarNewestFirst() {
        ParkInfoDao dao = database.parkInfoDao();
        dao.insertParkInfoEntity(new ParkRecord(1L, "car-a", "iv-a", "B2 lot", "iv-loc", "30.1", "iv-lat", "120.2",
                "iv-lon", 1000L, 60L, "snap-a"));
        dao.insertParkInfoEntity(new ParkRecord(2L, "car-b", "iv-b", "Street", "iv-loc2", "31.0", "iv-lat2", "121.0",
                "iv-lon2", 5000L, 30L, null));

        ParkRecord found = dao.findParkInfoByDeviceId("car-a");
        assertEquals("iv-a", found.getDeviceIdIv());
        assertEquals("B2 lot", found.getLocation());
        assertEquals("iv-lon", found.getLongitudeIv());
        assertEquals(60L, found.getParkDuration());
        assertEquals("snap-a", found.getLocationSnap());

        List<ParkRecord> ordered = dao.queryOrderByParktime();
        assertEquals(2, ordered.size());
        assertEquals("car-b", ordered.get(0).getDeviceId());
        assertNull(ordered.get(0).getLocationSnap());

        dao.deleteParkInfoEntity(found);
        assertNull(dao.findParkInfoByDeviceId("car-a"));
    }

    @Test
    public void recordUnderItsIdReplacesItsRow() {
        ParkInfoDao dao = database.parkInfoDao();
        dao.insertParkInfoEntity(record(0L, "car-a", 1000L));
        dao.insertParkInfoEntity(record(0L, "car-b", 2000L));
        assertEquals(2, dao.queryAllParkInfo().size());
        long id = dao.findParkInfoByDeviceId("car-a").getId();
        assertTrue(id > 0);

        dao.insertParkInfoEntity(record(id, "car-a", 3000L));
        assertEquals(2, dao.queryAllParkInfo().size());
        assertEquals(3000L, dao.findParkInfoByDeviceId("car-a").getParkTime());

        dao.updateParkInfoEntity(record(id, "car-c", 4000L));
        assertNull(dao.findParkInfoByDeviceId("car-a"));
        assertEquals(id, dao.queryOrderByParktime().get(0).getId());
    }

    private static ParkRecord record(long id, String deviceId, long parkTime) {
        return new ParkRecord(id, deviceId, "iv", "lot", "iv", "30.1", "iv", "120.2", "iv", parkTime, 60L, null);
    }
}
