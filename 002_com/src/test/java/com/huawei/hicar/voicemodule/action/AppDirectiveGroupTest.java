package com.huawei.hicar.voicemodule.action;

import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.connectCarAndBindCarService;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.isBusinessOver;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.voice.TextRecognizeManager;

import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.StandInRecognizeAbility;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;

/**
 * App commands typed on the car's screen, with the stand-in car connected and its display cast: "open
 * Notes" opens the app from the car launcher's app list, and a deep link opens its page in that app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppDirectiveGroupTest {
    private static final String NOTES = "com.example.notes";

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    @Config(shadows = VoiceKitSdkBootstrapTest.BehindCredentialCheck.class)
    public void appOpensAndItsDeepLinkShowsOnTheCar() {
        Application app = RuntimeEnvironment.getApplication();
        installApp(app);
        new DisclaimerOobePage().setAgreeByUser(true);
        connectCarAndBindCarService();
        // The app's auth service answers nothing (no sign-in here): after its 3 s wait the car
        // launcher loads its apps against the local white list.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> VoiceClientProxy.getInstance().isVoiceClientReady()
                && AppsCustomManager.getInstance().isLoadFinished());

        type(app, "open notes", "{\"header\":{\"namespace\":\"Command\",\"name\":\"OpenApp\"},\"payload\":{"
                + "\"appName\":\"Notes\",\"packageName\":\"" + NOTES + "\","
                + "\"responses\":[{\"ttsText\":\"Opening Notes\"}]}}");
        Intent opened = nextStartedIn(app);
        assertEquals(new ComponentName(NOTES, NOTES + ".MainActivity"), opened.getComponent());
        waitFor(VoiceKitSdkBootstrapTest::isBusinessOver);

        type(app, "show my shopping list", "{\"header\":{\"namespace\":\"Command\",\"name\":\"Deeplink\"},"
                + "\"payload\":{\"packageName\":\"" + NOTES + "\",\"url\":\"notes://lists/shopping\"}}");
        Intent deepLink = nextStartedIn(app);
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals("notes://lists/shopping", deepLink.getDataString());
    }

    /**
     * Types the command; the cloud's reply carries the directive under an app intent.
     */
    private static void type(Application app, String command, String directive) {
        String appIntent = app.getResources().getStringArray(R.array.voice_open_app_intents)[0];
        StandInRecognizeAbility.handReply("{\"session\":{\"messageName\":\"dialogResult\"},\"directives\":["
                + directive + "],\"contexts\":[{\"header\":{\"namespace\":\"DialogInfo\",\"name\":\"NLPRecognizer\"},"
                + "\"payload\":{\"intentName\":\"" + appIntent + "\"}}]}");
        TextRecognizeManager.getInstance().startRecognize(command, (code, utterance) -> { });
    }

    private static Intent nextStartedIn(Application app) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                    next = shadowOf(app).getNextStartedActivity()) {
                if (NOTES.equals(next.getPackage())
                        || next.getComponent() != null && NOTES.equals(next.getComponent().getPackageName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(started[0]);
        return started[0];
    }

    /**
     * A phone app with a screen for the car, which the car launcher lists.
     */
    private static void installApp(Application app) {
        PackageInfo notes = new PackageInfo();
        notes.packageName = NOTES;
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = NOTES;
        notes.applicationInfo.name = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        ComponentName main = new ComponentName(NOTES, NOTES + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        IntentFilter car = new IntentFilter("huawei.intent.action.DRALERIA");
        car.addCategory("huawei.intent.category.DRALERIA");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, car);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("notes");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, view);
    }
}
