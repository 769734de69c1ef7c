package com.huawei.draleria.settings.carsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cardata.share.InCallMetaDataAuthManager;
import app.cardsettings.CardSettingsManager;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseNotificationManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.app.CarCallMetadataAuthActivity;
import com.huawei.draleria.settings.app.CarSettingLauncherActivity;
import com.huawei.draleria.settings.app.CarSettingNavigationBarActivity;
import com.huawei.draleria.settings.app.CarSettingNavigationHoppingActivity;
import com.huawei.draleria.settings.app.CarSettingThemeModeActivity;
import com.huawei.draleria.settings.carsetting.cardmanager.CardManagerSettingActivity;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.hicar.mdmp.ConnectionManager;

import proxy.PerceptionProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The car's settings screens on the car's screen: the settings home lists its rows from its data file and a tap
 * opens a row's screen, the card manager lists the cards, the call-data switch, the launcher style and the dock
 * mode. Each is opened from the intent that its starter sends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarSettingScreensTest {
    @Before
    public void carScreenCast() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        RuntimeEnvironment.getApplication();
        // The projection platform casts the car's screen as a display of its own and names it in this property.
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
    }

    @After
    public void disconnectTheCar() {
        ConnectionManager.getInstance().cleanupConnection();
    }

    @Test
    public void settingHomeListsItsRowsAndATapOpensTheRowsScreen() {
        // As the cruise notification opens it, naming the row to scroll to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingHomeActivity.class)
                .putExtra("setting_home_activity_start_action", "setting_cruise_mode_title");
        SettingHomeActivity activity = Robolectric.buildActivity(SettingHomeActivity.class, intent).setup().get();
        idle();
        RecyclerView rows = activity.findViewById(R.id.home_recycle_view);
        assertNotNull(row(rows, activity.getString(R.string.car_settings_main_title)));
        assertNotNull(row(rows, activity.getString(R.string.navigation_cruise_mode)));
        assertNotNull(row(rows, activity.getString(R.string.setting_lyric_switch_title)));

        // The row holds the action's view, which takes the tap.
        ((ViewGroup) row(rows, activity.getString(R.string.card_manager_settings))).getChildAt(0).performClick();
        assertEquals(CardManagerSettingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        ((ViewGroup) row(rows, activity.getString(R.string.theme_mode))).getChildAt(0).performClick();
        Intent theme = nextStarted(activity);
        assertEquals(CarSettingThemeModeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("SettingHomeActivity", theme.getStringExtra("settingsAppIntentFlag"));
    }

    @Test
    public void cardManagerListsTheCardsAndStoresASwitchedCard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardManagerSettingActivity.class)
                .putExtra("settingsAppIntentFlag", "SettingHomeActivity");
        CardManagerSettingActivity activity = Robolectric.buildActivity(CardManagerSettingActivity.class, intent)
                .setup().get();
        idle();
        RecyclerView cards = activity.findViewById(R.id.card_manager_list);
        // Weather, flight and travel are offered on every phone; the others wait for their apps.
        assertEquals(3, cards.getAdapter().getItemCount());
        String weather = CardSettingsManager.cardClients.get(0).getPackageName();
        CompoundButton weatherSwitch = find(cards.getChildAt(0), CompoundButton.class);
        boolean enabled = CardSettingsManager.getInstance().isEnabled(weather);
        assertEquals(enabled, weatherSwitch.isChecked());
        weatherSwitch.performClick();
        assertEquals(!enabled, CardSettingsManager.getInstance().isEnabled(weather));
    }

    @Test
    public void callDataSwitchFollowsItsRowAndBackReturnsHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCallMetadataAuthActivity.class)
                .putExtra("settingsAppIntentFlag", "SettingHomeActivity");
        CarCallMetadataAuthActivity activity = Robolectric.buildActivity(CarCallMetadataAuthActivity.class, intent)
                .setup().get();
        CompoundButton authSwitch = activity.findViewById(R.id.car_call_metadata_auth_activity_auth_switch);
        assertFalse(authSwitch.isChecked());
        activity.findViewById(R.id.car_call_metadata_auth_activity_auth_layout).performClick();
        assertTrue(authSwitch.isChecked());
        assertTrue(InCallMetaDataAuthManager.getInstance().isCanSendMetadata());

        activity.findViewById(R.id.header_main_content_layout).performClick();
        assertEquals(SettingHomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherStyleAppliesOnlyAnotherStyle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSettingLauncherActivity.class)
                .putExtra("settingsAppIntentFlag", "SettingHomeActivity");
        CarSettingLauncherActivity activity = Robolectric.buildActivity(CarSettingLauncherActivity.class, intent)
                .setup().get();
        ViewGroup styles = activity.findViewById(R.id.launcher_style_container);
        // The car's screen is landscape: the dock on and the dock on the right.
        assertEquals(2, styles.getChildCount());
        View apply = activity.findViewById(R.id.btn_apply);
        assertFalse(apply.isEnabled());
        find(styles.getChildAt(1), CompoundButton.class).performClick();
        assertTrue(apply.isEnabled());
    }

    @Test
    public void dockModeMarksTheCarsMode() {
        DeviceInfo car = connectCar();
        car.putDetail("dock_visibility_status", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSettingNavigationBarActivity.class)
                .putExtra("settingsAppIntentFlag", "SettingHomeActivity");
        CarSettingNavigationBarActivity activity =
                Robolectric.buildActivity(CarSettingNavigationBarActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_fixed_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_float_icon).getVisibility());
        assertEquals(activity.getString(R.string.navigation_bar_setting_title),
                ((TextView) activity.findViewById(R.id.header_main_title_textview)).getText().toString());
    }

    @Test
    public void navigationHoppingOpensFromItsRowOnAConnectedCarAndItsRowSwitchesHopping() {
        DeviceInfo car = connectCar();
        car.putDetail("CAR_MODE_ID", "12345678");
        SettingHomeActivity home = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
        idle();
        RecyclerView rows = home.findViewById(R.id.home_recycle_view);
        ((ViewGroup) row(rows, home.getString(R.string.navigation_hopping_title))).getChildAt(0).performClick();
        Intent intent = nextStarted(home);
        assertEquals(CarSettingNavigationHoppingActivity.class.getName(), intent.getComponent().getClassName());

        CarSettingNavigationHoppingActivity activity =
                Robolectric.buildActivity(CarSettingNavigationHoppingActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.car_navigation_hopping_edge),
                ((TextView) activity.findViewById(R.id.header_main_title_textview)).getText().toString());
        // Hopping is on until the user turns it off; a tap on the row turns it off.
        View hoppingRow = ((ViewGroup) activity.findViewById(
                R.id.car_setting_navigation_hopping_activity_settings_container)).getChildAt(0);
        CompoundButton hoppingSwitch = find(hoppingRow, CompoundButton.class);
        assertTrue(hoppingSwitch.isChecked());
        hoppingRow.performClick();
        idle();
        assertFalse(hoppingSwitch.isChecked());
        assertFalse(PerceptionProxy.getInstance().isAgreeNavigationHopping(activity));
    }

    /**
     * A stand-in car connects through the app's own connection path.
     */
    private static DeviceInfo connectCar() {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setAddress("Stand-in car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        idle();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idle();
        StandInCar.connect("stand-in-car", 8);
        idle();
        return manager.getCurrentDevice();
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The row of the list that shows the given text.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
