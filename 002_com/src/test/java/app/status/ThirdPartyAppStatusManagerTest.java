package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;
import android.os.SystemProperties;

import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.services.StandInCarSession;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * An app that may not show on the car's screen is put behind the ban screen; when an allowed app comes to the top
 * after it, the blocked app's task is moved off the car's screen, and the voice part reads it as the top app.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAppStatusManagerTest {
    private static final String VIDEO_APP = "com.huawei.himovie";

    private static ActivityManager.RunningTaskInfo task(int taskId, ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = taskId;
        task.taskId = taskId;
        task.displayId = Integer.parseInt(SystemProperties.get("hw.pc.casting.displayid"));
        task.realActivity = activity;
        task.topActivity = activity;
        return task;
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void allowedAppOnTopMovesTheBlockedTaskAway() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        // The video app, preinstalled as on the maker's phones and on the car's white list, with a car screen.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo video = new PackageInfo();
        video.packageName = VIDEO_APP;
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = VIDEO_APP;
        video.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        video.signingInfo = new SigningInfo();
        shadowOf(app.getPackageManager()).installPackage(video);
        ComponentName carApp = new ComponentName(VIDEO_APP, VIDEO_APP + ".CarActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(carApp);
        IntentFilter carScreen = new IntentFilter("huawei.intent.action.DRALERIA");
        carScreen.addCategory("huawei.intent.category.DRALERIA");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(carApp, carScreen);
        StandInCarSession car = new StandInCarSession();
        car.connect();
        try {
            for (int i = 0; i < 100 && !CarDefaultAppManager.getInstance().getAppByPackageName(VIDEO_APP)
                    .isPresent(); i++) {
                Thread.sleep(20);
                StandInCarSession.idleLoopers();
            }
            ActivityManager activityManager = app.getSystemService(ActivityManager.class);
            ActivityManager.AppTask blockedTask = ShadowAppTask.newInstance();
            ShadowAppTask blocked = Shadow.extract(blockedTask);
            ActivityManager.RecentTaskInfo blockedInfo = new ActivityManager.RecentTaskInfo();
            blockedInfo.taskId = 10;
            blocked.setTaskInfo(blockedInfo);
            shadowOf(activityManager).setAppTasks(List.of(blockedTask));
            shadowOf(activityManager).setTasks(List.of(task(9, carApp),
                task(10, new ComponentName("com.example.unlisted", "com.example.unlisted.MainActivity")),
                task(12, carApp)));

            // The video app, then an unlisted app, then the video app in a new task come to the top.
            assertTrue(HwPCManagerEx.notifyTaskEvent(18, 9));
            assertTrue(HwPCManagerEx.notifyTaskEvent(18, 10));
            assertTrue(HwPCManagerEx.notifyTaskEvent(18, 12));
            for (int i = 0; i < 100 && !blocked.isFinishedAndRemoved(); i++) {
                Thread.sleep(20);
                StandInCarSession.idleLoopers();
            }

            assertTrue(blocked.isFinishedAndRemoved());
            assertEquals(VIDEO_APP, ExternalFeatureProxy2.getInstance().getTopAppPackageName());
        } finally {
            car.disconnect();
        }
    }
}
