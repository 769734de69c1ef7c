package com.huawei.voice.match.phoneticsimilarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sound distance of two words, measured with the table that the app ships in its assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneticSimilarityModelTest {
    @After
    public void tearDown() {
        PhoneticSimilarityModel.clear();
    }

    @Test
    public void wordsThatSoundAlikeAreCloserThanWordsThatDoNot() {
        PhoneticSimilarityModel.parseJsonData(RuntimeEnvironment.getApplication());

        float same = PhoneticSimilarityModel.getDistance("权利", "权力");
        float near = PhoneticSimilarityModel.getDistance("终身", "宗身");
        float far = PhoneticSimilarityModel.getDistance("权利", "法制");

        assertEquals(0f, same, 0.001f);
        assertTrue("near " + near + " far " + far, near > same && near < far);
        assertTrue(far < 100f);
    }
}
