package com.huawei.draleria.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.mobile.SettingsHelper;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mobile.settings.BluetoothAutoActivity;
import com.huawei.draleria.mobile.settings.ServiceRecommendActivity;
import com.huawei.draleria.settings.car.CarSetting;
import com.huawei.draleria.settings.car.RenameActivity;
import com.huawei.draleria.settings.car.app.AppManagerActivity;
import com.huawei.draleria.settings.help.DetailActivity;
import com.huawei.draleria.settings.help.HelpActivity;
import com.huawei.draleria.settings.notice.AboutActivity;
import com.huawei.draleria.settings.notice.NavigationHoppingActivity;
import com.huawei.draleria.settings.notice.NoticeDialogBeforeConnectAcitivty;
import com.huawei.draleria.settings.notice.NoticeLorveDorDialogActivity;
import com.huawei.draleria.settings.notice.PermissionPurposeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The phone's settings screens, each opened from the intent that its starter in the program sends: the settings page
 * and its menu, the help topics and their detail, a car's settings and its app manager, renaming a car, navigation
 * hopping, service recommendations, the Bluetooth auto start, the privacy and free-wake-up dialogs and the
 * permission purposes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsScreensTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void entryOpensSettingsWhoseMenuOpensHelpAndAbout() {
        Activity entry = Robolectric.buildActivity(SettingActivityEntry.class).setup().get();
        Intent settings = shadowOf(entry).getNextStartedActivity();
        assertTrue(entry.isFinishing());
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        shadowOf(activity).clickMenuItem(R.id.id_setting_activity_706);
        assertEquals(HelpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.setting_activity_id);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void helpTopicOpensItsDetail() {
        Intent help = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        View topic = row(activity.getWindow().getDecorView(), activity.getString(R.string.detail_activity_action_title));
        topic.performClick();
        Intent detail = nextStarted(activity);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("pref_key_help_voice_navi_unavailable", detail.getStringExtra("help_key"));

        DetailActivity detailActivity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertFalse(detailActivity.isFinishing());
        assertEquals(activity.getString(R.string.detail_activity_action_title), detailActivity.getActionBar().getTitle());
        assertTrue(((TextView) detailActivity.findViewById(R.id.detail_activity_text_2)).getText().length() > 0);
    }

    @Test
    public void carSettingListsTheCarAndOpensItsAppManager() {
        DeviceInfo car = car();
        // As the car's card on the drive tab opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSetting.class)
                .putExtra("dev_info", car).putExtra("from_where", 4);
        CarSetting activity = Robolectric.buildActivity(CarSetting.class, intent).setup().get();
        assertEquals("Stand-in car", activity.getTitle().toString());
        String appManager = activity.getString(R.string.manage_app_title, com.huawei.hicar.common.CommonUtil.getAppNameFirst());
        row(activity.getWindow().getDecorView(), appManager).performClick();
        Intent manager = nextStarted(activity);
        assertEquals(AppManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals(4, manager.getIntExtra("from_where", 0));

        AppManagerActivity managerActivity = Robolectric.buildActivity(AppManagerActivity.class, manager).setup().get();
        idle();
        String download = managerActivity.getString(R.string.preference_app_title,
                com.huawei.hicar.common.CommonUtil.getAppNameFirst());
        assertFalse(managerActivity.isFinishing());
        // The app management row opens the app store.
        row(managerActivity.findViewById(R.id.all_app_list), download).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(managerActivity).getAction());
    }

    @Test
    public void renameShowsTheCarsNameAndCancelCloses() {
        DeviceInfo car = car();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenameActivity.class)
                .putExtra("dev_info", car).putExtra("from_where", 2);
        RenameActivity activity = Robolectric.buildActivity(RenameActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.rename_name_input);
        assertEquals("Stand-in car", name.getText().toString());
        name.setText("");
        assertFalse(activity.findViewById(R.id.rename_confirm_btn).isEnabled());
        activity.findViewById(R.id.rename_cancel_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationHoppingShowsItsSwitch() {
        // As a car's settings open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationHoppingActivity.class)
                .putExtra("dev_info", car());
        NavigationHoppingActivity activity = Robolectric.buildActivity(NavigationHoppingActivity.class, intent)
                .setup().get();
        View hopping = row(activity.getWindow().getDecorView(), activity.getString(R.string.navigation_hopping_fragment_string_2));
        assertNotNull(find(hopping, Switch.class));
    }

    @Test
    public void serviceRecommendSwitchRecordsTheStatement() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceRecommendActivity.class);
        ServiceRecommendActivity activity = Robolectric.buildActivity(ServiceRecommendActivity.class, intent)
                .setup().get();
        View statement = row(activity.getWindow().getDecorView(), activity.getString(R.string.service_recommend_info));
        assertTrue(find(statement, Switch.class).isChecked());
        statement.performClick();
        assertFalse(DraleRiaSettings.getInstance().getBoolean(activity.getString(R.string.car_smart_mobility), true));
    }

    @Test
    public void serviceRecommendSwitchStaysOffWhenReopened() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceRecommendActivity.class);
        ServiceRecommendActivity first = Robolectric.buildActivity(ServiceRecommendActivity.class, intent)
                .setup().get();
        row(first.getWindow().getDecorView(), first.getString(R.string.service_recommend_info)).performClick();
        ServiceRecommendActivity again = Robolectric.buildActivity(ServiceRecommendActivity.class, intent)
                .setup().get();
        View statement = row(again.getWindow().getDecorView(), again.getString(R.string.service_recommend_info));
        assertFalse(find(statement, Switch.class).isChecked());
        // Turned on again: the settings outlive a case, and the other cases start from the agreement.
        statement.performClick();
        statement = row(again.getWindow().getDecorView(), again.getString(R.string.service_recommend_info));
        assertTrue(find(statement, Switch.class).isChecked());
    }

    @Test
    public void bluetoothAutoStartSwitchIsStored() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothAutoActivity.class);
        BluetoothAutoActivity activity = Robolectric.buildActivity(BluetoothAutoActivity.class, intent).setup().get();
        Switch autoStart = find(activity.findViewById(R.id.bluetooth_device), Switch.class);
        assertFalse(autoStart.isChecked());
        ((View) autoStart.getParent().getParent()).performClick();
        assertTrue(SettingsHelper.getBoolean(activity.getString(R.string.device_draleria_switch_key_auto_by_BT), false));
    }

    @Test
    public void privacyDialogBeforeConnectAgreesAndCloses() {
        // As the connect permission check opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDialogBeforeConnectAcitivty.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NoticeDialogBeforeConnectAcitivty activity =
                Robolectric.buildActivity(NoticeDialogBeforeConnectAcitivty.class, intent).setup().get();
        Dialog dialog = dialog(activity);
        TextView privacy = dialog.findViewById(R.id.notice_dialog_activity_privacy_text);
        assertTrue(privacy.getText().length() > 0);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(SettingsHelper.getBoolean(activity.getString(R.string.notice_dialog_activity_string), false));
    }

    @Test
    public void privacyDialogStaysSingleWhenItsScreenIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDialogBeforeConnectAcitivty.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FragmentActivity activity = Robolectric.buildActivity(NoticeDialogBeforeConnectAcitivty.class, intent)
                .setup().recreate().get();
        idle();
        int dialogs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof DialogFragment ? 1 : 0;
        }
        assertEquals(1, dialogs);
    }

    @Test
    public void freeWakeUpDialogShowsTheEntryOfItsType() {
        // As the free wake-up screen opens it when the switch is turned on without the plug-in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeLorveDorDialogActivity.class)
                .putExtra("type", 0);
        NoticeLorveDorDialogActivity activity =
                Robolectric.buildActivity(NoticeLorveDorDialogActivity.class, intent).setup().get();
        Dialog dialog = dialog(activity);
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_title)).getText().length() > 0);
        assertTrue(((TextView) dialog.findViewById(R.id.notice_lorve_dor_dialog_activity_id)).getText().length() > 0);
        Button refuse = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        refuse.performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionPurposesShowTheirHeaderAndClose() {
        // As the privacy dialog's permission link opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionPurposeDialog.class)
                .putExtra("IsStartFromPhone", false);
        PermissionPurposeDialog activity = Robolectric.buildActivity(PermissionPurposeDialog.class, intent)
                .setup().get();
        Dialog dialog = dialog(activity);
        assertTrue(((TextView) dialog.findViewById(R.id.hwsubheader_title_left)).getText().length() > 0);
        assertTrue(((TextView) dialog.findViewById(R.id.permission_desciption)).getText().length() > 0);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private static DeviceInfo car() {
        DeviceInfo car = new DeviceInfo();
        car.setDeviceId("stand-in-car");
        car.setAddress("Stand-in car");
        car.setDeviceName("Stand-in car");
        return car;
    }

    private static Dialog dialog(FragmentActivity activity) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The list row (the view that the list holds) that shows the given text.
     */
    private static View row(View root, String text) {
        idle();
        View label = findText(find(root, RecyclerView.class), text);
        assertNotNull("no row " + text, label);
        View view = label;
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
