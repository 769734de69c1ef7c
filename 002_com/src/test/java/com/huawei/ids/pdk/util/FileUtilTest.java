package com.huawei.ids.pdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A resource pack's JSON file is read whole, a minified one on a single long line included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {
    @Test
    public void aMinifiedJsonFileIsReadWhole() throws Exception {
        String sign = "a".repeat(1100);
        File jsonFile = File.createTempFile("res", ".json");
        jsonFile.deleteOnExit();
        Files.write(jsonFile.toPath(),
                ("{\"resId\":\"r1\",\"sign\":\"" + sign + "\"}").getBytes(StandardCharsets.UTF_8));

        JSONObject json = new JSONObject(FileUtil.getJsonFileContent(jsonFile).get());
        assertEquals("r1", json.getString("resId"));
        assertEquals(sign, json.getString("sign"));
    }
}
