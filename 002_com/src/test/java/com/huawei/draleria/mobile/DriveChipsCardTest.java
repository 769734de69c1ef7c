package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.chips.HeaderChipsCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The drive page's header chips card shows a voice suggestion at the top of the page, and its more icon opens the
 * skill center, which lists each section of skills under its heading.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DriveChipsCardTest {
    @Test
    public void chipShowsAndMoreIconOpensTheSkillCenter() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        HeaderChipsCardView card = DriveCardsTest.findCard(activity, HeaderChipsCardView.class);
        TextView chip = card.findViewById(R.id.title_text);
        for (int i = 0; i < 50 && chip.getText().length() == 0; i++) {
            Thread.sleep(10);
            DriveCardsTest.idle();
        }
        assertTrue(chip.isShown());
        // A chip of the voice suggestions, in the card's format ("Try saying ...").
        String format = activity.getString(R.string.sub_title_format);
        assertTrue(chip.getText().toString(), chip.getText().toString().startsWith(format.substring(0, format.indexOf('%'))));

        card.findViewById(R.id.action_more_icon).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkillCenterActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void skillCenterListsEachSectionUnderItsHeading() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        SkillCenterActivity activity = Robolectric.buildActivity(SkillCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkillCenterActivity.class)).setup().get();
        DriveCardsTest.idle();
        ViewGroup container = activity.findViewById(R.id.skill_container);
        String contextTitle = activity.getString(R.string.context_skills_title);
        int title = 0;
        while (title < container.getChildCount() && !texts(container.getChildAt(title)).contains(contextTitle)) {
            title++;
        }
        String chips = texts(container.getChildAt(title + 1));
        assertTrue(chips, chips.contains(activity.getResources().getStringArray(R.array.contextChipsSkills)[0]));
        assertFalse(chips, chips.contains(activity.getResources().getStringArray(R.array.companyrecommendSkills)[0]));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
