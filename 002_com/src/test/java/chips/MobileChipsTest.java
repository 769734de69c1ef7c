package chips;

import static com.huawei.draleria.voicemodule.ui.chips.AlmeDexChipsTest.recordRecognizeRequests;
import static com.huawei.draleria.voicemodule.ui.chips.AlmeDexChipsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.client.control.park.GuidMarketDialogActivity;
import com.huawei.draleria.client.control.park.ParkController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.mobile.LauncherActivity;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.hiassistant.platform.framework.VoiceKitSdkBootstrapTest;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import mode.ModeSwitchContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The phone's chips and map apps: a chip tapped in the phone's voice window is sent as the query;
 * the header chip leads with the time-of-day chip in its hours; the park card's navigation finds an
 * installed map app on a phone without split screen, and the phone-alone mode knows the map apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileChipsTest {
    /**
     * A phone whose system has no split-screen API.
     */
    @Implements(ActivityManagerEx.class)
    public static class NoSplitScreen {
        @Implementation
        protected static void startSplitScreenActivities(Context context, Intent[] intents, ActivityOptions[] options,
                float ratio, int flag) {
            throw new NoSuchMethodError("startSplitScreenActivities");
        }
    }

    @Test
    @Config(shadows = VoiceKitSdkBootstrapTest.BehindCredentialCheck.class)
    public void tappedChipOfThePhoneVoiceWindowIsSentAsTheQuery() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        VoiceKitSdkBootstrapTest.installTtsEngine(app);
        // The phone's media player plays the voice's start tone (Robolectric decodes no audio).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            runUntil(() -> VoiceClientProxy.getInstance().isVoiceClientReady());
            List<String> queries = recordRecognizeRequests();
            // A moment later the user taps the voice button of the main screen; the voice window opens and
            // its chips fade in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            controller.get().findViewById(R.id.icon_voice).performClick();
            runUntil(() -> chip(app) != null && chip(app).isShown()
                    && ((View) chip(app).getParent().getParent()).getAlpha() == 1f);
            TextView chip = chip(app);
            String query = chip.getText().toString();

            assertTrue(((View) chip.getParent()).performClick());
            runUntil(() -> queries.contains(query));
            assertEquals(List.of(query), queries);
        }
    }

    @Test
    public void timeOfDayChipLeadsInItsHours() {
        Context app = RuntimeEnvironment.getApplication();
        String format = app.getString(R.string.sub_title_format);
        String workChip = String.format(Locale.ROOT, format, app.getString(R.string.based_on));
        TimeZone zone = TimeZone.getDefault();
        TextView title = new TextView(app);
        try {
            // Noon: no time-of-day chip.
            TimeZone.setDefault(zoneWhereItIs(12));
            MobileChipsStrategy.getInstance().startCarousel(title);
            runUntil(() -> title.getText().length() > 0);
            assertFalse(title.getText().toString().contains(app.getString(R.string.based_on)));
            MobileChipsStrategy.getInstance().stopCarousel();

            // 08:00, within the work hours: the work chip comes first.
            TimeZone.setDefault(zoneWhereItIs(8));
            title.setText("");
            MobileChipsStrategy.getInstance().startCarousel(title);
            runUntil(() -> title.getText().length() > 0);
            assertEquals(workChip, title.getText().toString());
        } finally {
            MobileChipsStrategy.getInstance().stopCarousel();
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(shadows = NoSplitScreen.class, instrumentedPackages = "com.huawei.android.app")
    public void parkCardNavigationFindsAnInstalledMapApp() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<ParkController> park = new AtomicReference<>();
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                park.set((ParkController) controller);
            }

            @Override
            public void onControllerError(int result, String msg) {
            }
        }, ConstantUtils.CardType.PARK);
        runUntil(() -> park.get() != null);

        // No map app: the park card's navigate button guides to the app market.
        park.get().onStartNavigate();
        assertEquals(GuidMarketDialogActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A map app is installed: no market; the user is asked to pick it as the navigation app.
        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(map);
        park.get().onStartNavigate();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.park_controller_impl_string), ShadowToast.getTextOfLatestToast());

        // The phone-alone mode (the phone's driving screen) counts it among the map apps.
        ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);
        assertEquals(ModeName.PHONE_ALONE, ModeSwitchContext.getInstance().getCurrentModeName());
        assertTrue(MapConstant.isMapApp("com.baidu.BaiduMap"));
        assertFalse(MapConstant.isMapApp(app.getPackageName()));
    }

    /**
     * A time zone in which the local time is now the given hour.
     */
    private static TimeZone zoneWhereItIs(int hour) {
        long now = System.currentTimeMillis();
        long hourMillis = 3_600_000L;
        long offset = Math.floorMod(hour * hourMillis - now % (24 * hourMillis), 24 * hourMillis);
        // Within -12 h .. +12 h, and at least a quarter hour past the full hour.
        offset = (offset > 12 * hourMillis ? offset - 24 * hourMillis : offset) + 15 * 60_000L;
        return new SimpleTimeZone((int) offset, "chips");
    }

    /**
     * The first chip of the phone's voice window, null while none shows.
     */
    private static TextView chip(Context app) {
        WindowManager windows = app.getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            View label = window.findViewById(R.id.chips_view_adapter_label);
            if (label instanceof TextView) {
                return (TextView) label;
            }
        }
        return null;
    }
}
