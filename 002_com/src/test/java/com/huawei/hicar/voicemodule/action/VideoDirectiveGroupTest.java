package com.huawei.hicar.voicemodule.action;

import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.connectCarAndBindCarService;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.installTtsEngine;
import static com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemProperties;

import app.voice.TextRecognizeManager;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.StandInRecognizeAbility;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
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
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "Play the next episode", said while the video app is on the car's screen: the recognized
 * Command.Messenger directive for the video app reaches the video group, which checks the app's
 * voice permission (granted as the manifest requests it), the video app's version and the app on
 * top, answers, and then hands the call parameters to the video app's voice service through its
 * Messenger. The test plays the video app (an outside app) with that service, preinstalled as on the
 * maker's phones, where the car's white list lets it onto the car's screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VideoDirectiveGroupTest {
    private static final String HIMOVIE = "com.huawei.himovie";

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    @Config(shadows = VoiceKitSdkBootstrapTest.BehindCredentialCheck.class)
    public void commandReachesTheVideoAppOnTheCar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system grants the app the permissions that its manifest requests.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        installTtsEngine(app);
        List<String> received = new CopyOnWriteArrayList<>();
        installVideoApp(app, received);
        new DisclaimerOobePage().setAgreeByUser(true);
        connectCarAndBindCarService();
        waitFor(() -> VoiceClientProxy.getInstance().isVoiceClientReady());

        // The video app comes to the top of the car's screen; the app's top-app listeners hear it.
        List<String> onTop = new CopyOnWriteArrayList<>();
        ExternalFeatureProxy2.getInstance().addTopAppCallback((packageName, taskId) -> onTop.add(packageName));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 9;
        task.taskId = 9;
        task.displayId = Integer.parseInt(SystemProperties.get("hw.pc.casting.displayid"));
        task.realActivity = new ComponentName(HIMOVIE, HIMOVIE + ".PlayerActivity");
        task.topActivity = task.realActivity;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        assertTrue(HwPCManagerEx.notifyTaskEvent(18, task.taskId));
        waitFor(() -> onTop.contains(HIMOVIE));

        String callParams = "{\"intent\":\"nextEpisode\"}";
        String videoIntent = app.getResources().getStringArray(R.array.voice_video_intents)[0];
        StandInRecognizeAbility.handReply("{\"session\":{\"messageName\":\"dialogResult\"},\"directives\":[{"
                + "\"header\":{\"namespace\":\"Command\",\"name\":\"Messenger\"},\"payload\":{\"action\":"
                + "\"com.huawei.himovie.handleVoice\",\"packageName\":\"" + HIMOVIE + "\",\"callParams\":"
                + callParams + "}}],\"contexts\":[{\"header\":{\"namespace\":\"DialogInfo\",\"name\":"
                + "\"NLPRecognizer\"},\"payload\":{\"intentName\":\"" + videoIntent + "\"}}]}");
        TextRecognizeManager.getInstance().startRecognize("play the next episode", (code, utterance) -> { });

        waitFor(() -> !received.isEmpty());
        assertEquals(List.of(callParams), received);
    }

    /**
     * The video app, preinstalled in a version that takes voice commands, with its voice service: a
     * Messenger that keeps the call parameters it is sent.
     */
    private static void installVideoApp(Application app, List<String> received) {
        PackageInfo video = new PackageInfo();
        video.packageName = HIMOVIE;
        video.versionName = "8.6.90.311";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = HIMOVIE;
        video.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        video.signingInfo = new SigningInfo();
        shadowOf(app.getPackageManager()).installPackage(video);
        Handler service = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                received.add(message.getData().getString("callParams"));
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.huawei.himovie.handleVoice").setPackage(HIMOVIE),
                new ComponentName(HIMOVIE, HIMOVIE + ".VoiceService"), new Messenger(service).getBinder());
    }
}
