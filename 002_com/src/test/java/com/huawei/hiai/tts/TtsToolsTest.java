package com.huawei.hiai.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.huawei.hiai.tts.utils.SystemPropertyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The tools the cloud voice leans on: the MP3 chunk store gives back after a release only what
 * is put in anew, chunk by chunk, and the version check answers no, rather than crashing the
 * caller, for a plug-in version with a short or missing last part.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TtsToolsTest {
    @Test
    public void chunksPutAfterReleaseComeBackWhole() {
        ByteBufferExpanding buffer = new ByteBufferExpanding();
        buffer.init();
        buffer.put(new byte[] {1, 2, 3});
        buffer.put(new byte[] {4, 5, 6, 7, 8});
        buffer.release();
        buffer.init();
        buffer.put(new byte[] {9, 9, 9, 9});

        assertArrayEquals(new byte[] {9, 9, 9, 9}, buffer.get());
    }

    @Test
    public void shortVersionsAreNotNewer() {
        assertFalse(SystemPropertyUtil.compareVersion("10.0.3.20", "10.0.3.200"));
        assertFalse(SystemPropertyUtil.compareVersion("10.0.3", "10.0.3.200"));
    }
}
