package com.huawei.voice.match.phoneticsimilarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.voice.cs.viewclick.ViewInfo;
import com.huawei.voice.match.bean.MatchResultBean;
import com.huawei.voice.match.manager.VoiceTextMatchMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The sound distance of two words, measured with the table that the app ships in its assets, and the
 * spoken text matched by it to the views on the screen: only a view within 0.1 of the spoken text is hit, and
 * a spoken number is read in Chinese against the numbers that the views show.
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

    @Test
    public void spokenTextHitsOnlyAViewWithinTheSoundThreshold() {
        PhoneticSimilarityModel.parseJsonData(RuntimeEnvironment.getApplication());
        float near = PhoneticSimilarityModel.getDistance("终身", "宗身");
        assertTrue("near " + near, near > 0.1f);

        MatchResultBean miss = VoiceTextMatchMgr.matchLocalText(views("宗身"), "终身", "终身");
        assertEquals(2, miss.getResultType());

        MatchResultBean hit = VoiceTextMatchMgr.matchLocalText(views("法制", "权力"), "权利", "权利");
        assertEquals(0, hit.getResultType());
        assertEquals("权力", hit.getSuccessText());
        assertEquals("v1", hit.getViewId());
    }

    @Test
    public void spokenNumberHitsItsViewBesideALongAccountNumber() {
        MatchResultBean hit = VoiceTextMatchMgr.matchLocalText(views("账号12345678901234567", "第二集"), "第2集", "第2集");
        assertEquals(0, hit.getResultType());
        assertEquals("v1", hit.getViewId());
    }

    private static List<ViewInfo> views(String... texts) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < texts.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"view_id\":\"v").append(i).append("\",\"view_text\":\"")
                    .append(texts[i]).append("\"}");
        }
        return new Gson().fromJson(json.append("]").toString(), new TypeToken<List<ViewInfo>>() { }.getType());
    }
}
