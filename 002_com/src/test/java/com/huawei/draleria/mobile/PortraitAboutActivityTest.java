package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.settings.notice.PrivacyOnLineActivity;
import com.huawei.hicar.common.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The about screen, opened from the phone's menu, shows the app's name and a statement whose disclaimer link opens
 * the online privacy page for that text.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitAboutActivityTest {
    @Test
    public void showsNameAndDisclaimerLinkOpensOnlinePage() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PortraitAboutActivity.class)
                .putExtra("activityTask", "mobileApp");
        try (ActivityController<PortraitAboutActivity> controller =
                Robolectric.buildActivity(PortraitAboutActivity.class, start).setup()) {
            PortraitAboutActivity activity = controller.get();
            assertTrue(activity.isMobileAppTask());
            assertEquals(CommonUtil.getAppNewName(),
                    ((TextView) activity.findViewById(R.id.about_appName)).getText().toString());
            TextView statement = activity.findViewById(R.id.about_content_summary);
            Spanned text = (Spanned) statement.getText();
            String disclaimer = activity.getString(R.string.claimer_disclaimer);
            ClickableSpan link = null;
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (disclaimer.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                    link = span;
                }
            }
            assertNotNull(link);
            link.onClick(statement);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrivacyOnLineActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(21, next.getIntExtra("agrtype", 0));
            assertEquals("di", next.getStringExtra("contenttag"));
            assertTrue(next.getBooleanExtra("is_with_ai", false));
            assertFalse(activity.isFinishing());
        }
    }
}
