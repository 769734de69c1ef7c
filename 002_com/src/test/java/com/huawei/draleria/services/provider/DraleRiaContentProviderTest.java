package com.huawei.draleria.services.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.huawei.draleria.base.entity.ConfigFileInfo;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.park2.ProviderOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car provider keeps the downloaded config files as the program stores them through ProviderOperations:
 * a file is stored once by name (a second one with the same name is refused), read back by name, and deleted.
 * A stored car reads back with the screen height it was stored with.
 */
@RunWith(RobolectricTestRunner.class)
public class DraleRiaContentProviderTest {
    @Test
    public void configFilesAreStoredOncePerNameReadBackAndDeleted() {
        Robolectric.setupContentProvider(DraleRiaContentProvider.class, "com.huawei.draleria.hicarprovider");
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(0, ProviderOperations.insertConfigFileInfo(context, config("theme.json", "/data/theme.json")));
        assertEquals(0, ProviderOperations.insertConfigFileInfo(context, config("cards.json", "/data/cards.json")));
        assertEquals(-1, ProviderOperations.insertConfigFileInfo(context, config("theme.json", "/data/other.json")));

        ConfigFileInfo stored = ProviderOperations.queryConfigFileInfoByName(context, "theme.json").get();
        assertEquals("/data/theme.json", stored.getPath());
        assertEquals("sign-theme.json", stored.getSign());

        assertEquals(1, ProviderOperations.deleteConfigFileInfoByName(context, "theme.json"));
        assertFalse(ProviderOperations.queryConfigFileInfoByName(context, "theme.json").isPresent());
        assertEquals("/data/cards.json",
                ProviderOperations.queryConfigFileInfoByName(context, "cards.json").get().getPath());
    }

    @Test
    public void aStoredCarReadsBackWithItsScreenHeight() {
        Robolectric.setupContentProvider(DraleRiaContentProvider.class, "com.huawei.draleria.hicarprovider");
        Context context = RuntimeEnvironment.getApplication();
        // A car as it was read from the table before: its mac and id already encrypted, with their vectors.
        DeviceInfo car = new DeviceInfo();
        car.setAddress("Stand-in car");
        car.setDeviceName("mac-iv");
        car.setDeviceNameSalt("mac-cipher");
        car.setDeviceId("id-iv");
        car.setDeviceIdSalt("id-cipher");
        car.setScreenHeight(720);
        car.setCapability(3);

        assertEquals(0, ProviderOperations.insertDeviceInfo(context, car));

        assertEquals(720, ProviderOperations.queryAllDeviceInfo(context).get(0).getScreenHeight());
    }

    private static ConfigFileInfo config(String name, String path) {
        ConfigFileInfo info = new ConfigFileInfo();
        info.setName(name);
        info.setPath(path);
        info.setSign("sign-" + name);
        info.setTimeoutPolicy("delete");
        info.setTimeoutTime(60000L);
        return info;
    }
}
