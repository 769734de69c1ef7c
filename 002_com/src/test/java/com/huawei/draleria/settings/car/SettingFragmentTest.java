package com.huawei.draleria.settings.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.SettingActivity;
import com.huawei.draleria.settings.SettingActivityEntry;
import com.huawei.draleria.settings.notice.VoiceImproveActivity;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * The car settings, opened as their entry opens them: the smart voice entry under its header, then the paired cars
 * header; the entry opens the smart voice page with its improvement plan's switch.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingFragmentTest {
    @Test
    public void settingsShowTheSmartVoiceAndPairedCarsHeaders() {
        Activity entry = Robolectric.buildActivity(SettingActivityEntry.class).setup().get();
        Intent settings = shadowOf(entry).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        StandInCarSession.idleLoopers();
        List<String> texts = StandInCarSession.texts(activity.findViewById(R.id.setting_fragment), new ArrayList<>());
        String voiceHeader = activity.getString(R.string.car_smart_voice_summary).toUpperCase();
        String voice = activity.getString(R.string.car_smart_voice_title);
        String carsHeader = activity.getString(R.string.paired_cars_category).toUpperCase();
        assertEquals(List.of(voiceHeader, voice, carsHeader), texts.subList(texts.indexOf(voiceHeader), texts.size()));

        row(activity.findViewById(R.id.setting_fragment), voice).performClick();
        Intent voicePage = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceImproveActivity.class.getName(), voicePage.getComponent().getClassName());
        VoiceImproveActivity page = Robolectric.buildActivity(VoiceImproveActivity.class, voicePage).setup().get();
        StandInCarSession.idleLoopers();
        assertEquals(voice, page.getTitle().toString());
        assertTrue(StandInCarSession.texts(page.findViewById(R.id.setting_fragment_container), new ArrayList<>())
                .contains(page.getString(R.string.use_huawei_draleria_improve_dialog_desc,
                        com.huawei.hicar.common.CommonUtil.getAppNewName())));
    }

    /** The row of a list that shows the text. */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
