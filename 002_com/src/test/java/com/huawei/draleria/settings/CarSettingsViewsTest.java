package com.huawei.draleria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.devices.DeviceInfoManager;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.R;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.app.CarSettingMapCardAppActivity;
import com.huawei.draleria.settings.notice.LorveDorActivity;
import com.huawei.draleria.settings.notice.VoiceImproveActivity;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings of cars: on the car, the map card page applies the map app that the user chooses; on the phone, the
 * smart voice entry under its header, then the paired cars header, and the entry opens the smart voice page with
 * its improvement plan's switch and, where the phone's AI engine runs free wake-up, the free wake-up entry.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarSettingsViewsTest {
    @Before
    public void currentPhone() {
        // A current ROM on a chip that runs the device's AI engine (the app reads both once, when it starts).
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_12.0.0");
        ShadowSystemProperties.override("ro.board.platform", "kirin990");
    }

    @Test
    public void mapCardPageAppliesTheChosenMapApp() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        RuntimeEnvironment.getApplication();
        // The projection platform casts the car's screen as a display of its own and names it in this property.
        SystemProperties.set("hw.pc.casting.displayid",
                String.valueOf(ShadowDisplayManager.addDisplay("w1920dp-h720dp")));
        // As the car's settings home opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSettingMapCardAppActivity.class);
        CarSettingMapCardAppActivity activity =
                Robolectric.buildActivity(CarSettingMapCardAppActivity.class, intent).setup().get();
        View chooser = activity.findViewById(R.id.map_apps_list_layout);
        // The page holds its chooser alone: no other page's Apply button.
        assertNull(activity.findViewById(R.id.btn_apply));
        String amap = activity.getString(R.string.draleria_amap);
        assertEquals(List.of(activity.getString(R.string.draleria_baidu_map), amap,
                activity.getString(R.string.draleria_system_multi_map)),
                StandInCarSession.texts(chooser, new ArrayList<>()));

        // Amap chosen and applied: the map card opens Amap from now on.
        withText(chooser, amap).performClick();
        activity.findViewById(R.id.apply_map_app_button).performClick();
        assertEquals("com.autonavi.minimap", DraleRiaSettings.getInstance().getString("SP_mapCardApp", ""));
    }

    @Test
    public void settingsShowTheSmartVoiceAndPairedCarsHeaders() {
        Activity entry = Robolectric.buildActivity(SettingActivityEntry.class).setup().get();
        Intent settings = shadowOf(entry).getNextStartedActivity();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        StandInCarSession.idleLoopers();
        List<String> texts = StandInCarSession.texts(activity.findViewById(R.id.setting_fragment), new ArrayList<>());
        String voiceHeader = activity.getString(R.string.car_smart_voice_summary).toUpperCase(Locale.ROOT);
        String voice = activity.getString(R.string.car_smart_voice_title);
        String carsHeader = activity.getString(R.string.paired_cars_category).toUpperCase(Locale.ROOT);
        assertEquals(List.of(voiceHeader, voice, carsHeader), texts.subList(texts.indexOf(voiceHeader), texts.size()));

        VoiceImproveActivity page = smartVoicePage(activity);
        assertEquals(voice, page.getTitle().toString());
        assertTrue(StandInCarSession.texts(page.findViewById(R.id.setting_fragment_container), new ArrayList<>())
                .contains(page.getString(R.string.use_huawei_draleria_improve_dialog_desc,
                        com.huawei.hicar.common.CommonUtil.getAppNewName())));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void pairedCarsLastConnectedAtTheSameTimeAreAllListed() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        RuntimeEnvironment.getApplication();
        // Two cars as the table stores them (id and mac with their vectors), last connected at the same time.
        for (String name : List.of("Car one", "Car two")) {
            DeviceInfo car = new DeviceInfo();
            car.setDeviceId(name + " id-iv");
            car.setDeviceIdSalt(name + " id-cipher");
            car.setDeviceName(name);
            car.setDeviceNameSalt(name + " mac-cipher");
            car.setAddress(name);
            car.setTimestamp(1000L);
            assertTrue(DeviceInfoManager.getInstance().saveOrUpdateDevice(car));
        }
        Activity entry = Robolectric.buildActivity(SettingActivityEntry.class).setup().get();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        StandInCarSession.idleLoopers();
        List<String> texts = StandInCarSession.texts(activity.findViewById(R.id.setting_fragment), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(List.of("Car one", "Car two")));
    }

    @Test
    public void smartVoicePageOffersFreeWakeUpWhereTheDeviceAiEngineRuns() throws IOException {
        // The AI engine's content sensor is on the phone, and the free wake-up plug-in is installed (the app's
        // context is the first Application of the run).
        RuntimeEnvironment.getApplication();
        Context app = AppContext.getAppContext();
        PackageInfo sensor = new PackageInfo();
        sensor.packageName = "com.huawei.contentsensor";
        sensor.versionName = "11.11.201";
        shadowOf(app.getPackageManager()).installPackage(sensor);
        File plugins = new File(app.getFilesDir(), "plugins");
        plugins.mkdirs();
        new File(plugins, "deviceai.apk").createNewFile();

        Activity entry = Robolectric.buildActivity(SettingActivityEntry.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        VoiceImproveActivity page = smartVoicePage(settings);
        View freeWakeUp = row(page.findViewById(R.id.setting_fragment_container),
                page.getString(R.string.free_wake_up_settings_title));
        assertEquals(page.getString(R.string.free_wake_up_off),
                ((TextView) freeWakeUp.findViewById(R.id.multi_summary_preference_summary_view)).getText().toString());
        // No icon: the row's own arrow is hidden; its widget is the arrow to the free wake-up screen.
        assertFalse(freeWakeUp.findViewById(R.id.switch_preference_ex_arrow).isShown());
        assertTrue(((ViewGroup) freeWakeUp.findViewById(android.R.id.widget_frame)).getChildAt(0).isShown());
        freeWakeUp.performClick();
        assertEquals(LorveDorActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The settings' smart voice entry, tapped: the page it opens. */
    private static VoiceImproveActivity smartVoicePage(SettingActivity settings) {
        row(settings.findViewById(R.id.setting_fragment), settings.getString(R.string.car_smart_voice_title))
                .performClick();
        Intent voicePage = shadowOf(settings).getNextStartedActivity();
        assertEquals(VoiceImproveActivity.class.getName(), voicePage.getComponent().getClassName());
        VoiceImproveActivity page = Robolectric.buildActivity(VoiceImproveActivity.class, voicePage).setup().get();
        StandInCarSession.idleLoopers();
        return page;
    }

    /** The row of a list that shows the text. */
    private static View row(View list, String text) {
        View row = withText(list, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
