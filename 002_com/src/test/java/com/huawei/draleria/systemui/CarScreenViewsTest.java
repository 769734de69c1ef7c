package com.huawei.draleria.systemui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.display6.CarDisplayUtils;
import app.notificationreceiver.NotificationReceiverManager;
import app.voicelist.NavInformationList;
import app.util3.DraleRiaSettings;

import brameria.NavigationHoppingManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.settings.app.view.MapCardAppSelectLayout;
import com.huawei.draleria.settings.notice.CarPrivacyUpdateDialogActivity;
import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.draleria.systemui.notification.msg.sms.transaction.SmsDeliverService;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.hicar.services.StandInCarSession;
import com.huawei.perception.sdk.PerceptionResult;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * What the connected car's screen shows from the layouts that its code inflates and looks into: the launcher's apps
 * and edit card, the message notifications of each type with their buttons and an SMS from a phone number, the big
 * map card's app chooser and map-app list, the tip that the privacy statement changed, and the voice window's loading
 * view and list of places.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CarScreenViewsTest {
    private final StandInCarSession car = new StandInCarSession();

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @After
    public void disconnect() {
        car.disconnect();
    }

    @Test
    public void notificationsOfEachTypeShowWithTheirButtons() {
        // The user agreed to the car's statement on the phone, and the app may draw over other apps.
        RuntimeEnvironment.getApplication();
        StatementManager.getInstance().setVoiceAgreed(true);
        ShadowSettings.setCanDrawOverlays(true);
        car.connect();
        Context context = CarApplication.getAppContext();

        // The app's own message card starts with its content hidden; its hide button shows the content.
        post(message("com.huawei.draleria", 3, "Alice", "See you at five"));
        String play = context.getString(R.string.msg_notify_play_button);
        assertEquals(List.of("Alice", context.getString(R.string.msg_notify_control_content_str), play,
                context.getString(R.string.msg_notify_control_button_2)), notificationTexts());
        StandInCarSession.carViewWithText(context.getString(R.string.msg_notify_control_button_2)).performClick();
        assertEquals(List.of("Alice", "See you at five", play, context.getString(R.string.msg_notify_control_button)),
                notificationTexts());
        cancel("com.huawei.draleria", 3);
        assertNull(notificationWindow());

        // Another app's message shows its first and third buttons (not the app's own Play and Show); a picture shows
        // its second; others show none.
        post(message("com.example.chat", 3, "Bob", "Lunch?"));
        assertEquals(List.of("Bob", "Lunch?", "Open", "Ignore"), notificationTexts());
        cancel("com.example.chat", 3);
        post(message("com.example.photos", 4, "Carol", "A new photo"));
        assertEquals(List.of("Carol", "A new photo", "Reply"), notificationTexts());
        cancel("com.example.photos", 4);
        post(message("com.example.news", 5, "News", "Headline"));
        assertEquals(List.of("News", "Headline"), notificationTexts());
    }

    @Test
    public void smsFromAPhoneNumberShowsItsSenderOnTheCar() {
        RuntimeEnvironment.getApplication();
        StatementManager.getInstance().setVoiceAgreed(true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        car.connect();
        Context context = CarApplication.getAppContext();

        // The phone receives an SMS from a personal number (not a service number); the app's receiver hands it on.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[] {smsPdu("13800138000", "See you at five")});
        sms.putExtra("format", "3gpp");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        context.sendBroadcast(sms);
        StandInCarSession.idleLoopers();
        Robolectric.buildService(SmsDeliverService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
        StandInCarSession.idleLoopers();
        StandInCarSession.idleLoopers();

        // The car shows the message card titled with the sender.
        assertNotNull(StandInCarSession.carViewWithText("13800138000"));
    }

    @Test
    public void bigMapCardShowsItsAppChooserThenTheChosenMapApp() {
        // The user placed the map card on the car's home screen on an earlier connect.
        RuntimeEnvironment.getApplication();
        DraleRiaSettings.getInstance().putInt("SP_launcherMapCardPosition", 2);
        car.connect();
        Context context = CarApplication.getAppContext();
        View card = carView(R.id.bigMapCard);

        // No app chosen for the card yet: the chooser offers the map apps, Baidu first.
        MapCardAppSelectLayout chooser = findChooser(card);
        assertEquals(List.of(context.getString(R.string.draleria_set_default_map_app),
                context.getString(R.string.draleria_baidu_map), context.getString(R.string.draleria_amap),
                context.getString(R.string.draleria_system_multi_map),
                context.getString(R.string.map_card_app_select_tip), context.getString(R.string.draleria_apply)),
                StandInCarSession.texts(chooser, new ArrayList<>()));

        // Applied: Baidu is not installed, so the card offers it from the app gallery.
        card.findViewById(R.id.apply_map_app_button).performClick();
        StandInCarSession.idleLoopers();
        assertEquals(View.INVISIBLE, chooser.getVisibility());
        List<String> list = StandInCarSession.texts(card.findViewById(R.id.map_list), new ArrayList<>());
        assertEquals(List.of(context.getString(R.string.homescreen_map_tip),
                context.getString(R.string.card_launcher_big_map_card_baidu)), list.subList(0, 2));
        assertEquals(context.getString(R.string.launcher_map_setting), list.get(list.size() - 1));
    }

    @Test
    public void privacyTipShowsItsTextUntilTheUserAgreesOnThePhone() {
        // The user agreed to an earlier version of the car's statement (as StatementManager stores it): the car's
        // connect shows the tip that the statement changed.
        RuntimeEnvironment.getApplication();
        Context context = CarApplication.getAppContext();
        DraleRiaSettings.getInstance().putInt(context.getString(R.string.car_statement_version), 20210427);
        car.connect();
        String tip = context.getString(R.string.privacy_statement_change_tip_manager_spannable_string);
        // Its part that asks for the answer on the phone is highlighted.
        Spanned shown = (Spanned) ((TextView) StandInCarSession.carViewWithText(tip)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), TextAppearanceSpan.class).length);

        // The user agrees in the dialog that the connect opens on the phone (PrivacyStatementChangeTipManager's
        // intent): the tip goes (and the car's start goes on).
        Intent dialog = new Intent(context, CarPrivacyUpdateDialogActivity.class)
                .putExtra("no_perception_discovery_name", true).putExtra("is_relate_tp_terms ", true);
        Robolectric.buildActivity(CarPrivacyUpdateDialogActivity.class, dialog).setup().get().getDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInCarSession.idleLoopers();
        assertNull(StandInCarSession.carViewWithText(tip));

        // The next connect shows no tip.
        car.disconnect();
        car.connect();
        assertNull(StandInCarSession.carViewWithText(tip));
    }

    @Test
    public void launcherShowsEachAppUnderItsIconAndTheEditCard() {
        car.connect();
        Context context = CarApplication.getAppContext();
        // The icon page: each app's name under its icon, once the launcher has loaded its apps.
        View name = StandInCarSession.carViewWithText(context.getString(R.string.app_name));
        for (long end = System.currentTimeMillis() + 30_000L; name == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StandInCarSession.idleLoopers();
            name = StandInCarSession.carViewWithText(context.getString(R.string.app_name));
        }
        ViewGroup row = (ViewGroup) name.getParent();
        assertEquals(R.id.icon_scroll_list, ((View) row.getParent()).getId());
        assertEquals(R.id.app_icon, ((ViewGroup) row.findViewById(R.id.app_icon_container)).getChildAt(0).getId());
        // Forward (Tab) goes on to the next icon, backward (Shift+Tab) back to the one before.
        RecyclerView icons = (RecyclerView) row.getParent();
        View second = icons.getLayoutManager().findViewByPosition(1);
        assertEquals(icons.getLayoutManager().findViewByPosition(2), icons.focusSearch(second, View.FOCUS_FORWARD));
        assertEquals(icons.getLayoutManager().findViewByPosition(0), icons.focusSearch(second, View.FOCUS_BACKWARD));
        // The card page: the edit card's title in front of its background.
        View title = StandInCarSession.carViewWithText(context.getString(R.string.edit_card_layout_title));
        View background = ((View) title.getParent().getParent()).findViewById(R.id.remote_view_background);
        assertEquals(0, ((ViewGroup) background.getParent()).indexOfChild(background));
    }

    @Test
    public void voiceWindowShowsTheAddressThatThePhoneRead() {
        RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        car.connect();
        // The perception engine read an address on the phone's screen: the car's voice window shows that it
        // receives it.
        List<PerceptionResult.AddressResult> addresses =
                List.of(new PerceptionResult.AddressResult("Office", "1 Main Street", "1 Main Street", ""));
        NavigationHoppingManager.getInstance().onResult(0, new PerceptionResult(addresses, "com.example.chat", "1", 0, 0));
        StandInCarSession.idleLoopers();
        String receiving = CarApplication.getAppContext().getString(R.string.receive_address_from_phone);
        assertNotNull(StandInCarSession.carViewWithText(receiving));

        // The places that the search found list under their numbers, the one chosen last time marked.
        NavigationFindResultPayload office = new NavigationFindResultPayload();
        office.setName("Office");
        office.setIsLastSelect(true);
        NavigationFindResultPayload station = new NavigationFindResultPayload();
        station.setName("Station");
        // As the voice navigation shows them on the car (NavigationManager.showPlaces).
        NavInformationList.getInstance().setPlaces(new ArrayList<>(List.of(office, station)));
        NavInformationList.getInstance().showNavInformationLists();
        StandInCarSession.idleLoopers();
        View list = VoiceMaskManager.getInstance().getRootView().findViewById(R.id.infoListNav);
        assertEquals(List.of("1", "Office", CarApplication.getAppContext().getString(R.string.voice_list_last_selected),
                "2", "Station"), StandInCarSession.texts(list, new ArrayList<>()));
    }

    private static List<String> notificationTexts() {
        return StandInCarSession.texts(notificationWindow(), new ArrayList<>());
    }

    private static View notificationWindow() {
        for (View window : carWindows()) {
            if (window instanceof HwColumnFrameLayout) {
                return window;
            }
        }
        return null;
    }

    private static View carView(int id) {
        for (View window : carWindows()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        throw new AssertionError("not on the car's screen: " + id);
    }

    private static MapCardAppSelectLayout findChooser(View card) {
        View title = card.findViewById(R.id.map_app_title);
        return (MapCardAppSelectLayout) title.getParent();
    }

    private static List<View> carWindows() {
        WindowManager windows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    /** Hands a notification to the app as its notification service hands on what an app posts. */
    private static void post(Bundle notification) {
        NotificationReceiverManager.getInstance(CarApplication.getAppContext()).enqueueBundle(notification);
        StandInCarSession.idleLoopers();
        StandInCarSession.idleLoopers();
    }

    private static void cancel(String packageName, int id) {
        Bundle cancel = new Bundle();
        cancel.putString("packageName", packageName);
        cancel.putInt("id", id);
        cancel.putBoolean("cancel", true);
        post(cancel);
    }

    private static Bundle message(String packageName, int type, String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putInt("id", type);
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putParcelable("small_icon", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        bundle.putParcelableArray("buttons", new Bundle[] {button(1, "Open"), button(2, "Reply"), button(3, "Ignore")});
        return bundle;
    }

    /** A GSM SMS-DELIVER PDU from a national 11-digit number, its text in UCS-2. */
    private static byte[] smsPdu(String number, String text) {
        StringBuilder pdu = new StringBuilder("00040B81");
        String digits = number + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        pdu.append("0008").append("62101221000000").append(String.format("%02X", text.length() * 2));
        for (char c : text.toCharArray()) {
            pdu.append(String.format("%04X", (int) c));
        }
        return HexFormat.of().parseHex(pdu);
    }

    private static Bundle button(int index, String text) {
        Bundle button = new Bundle();
        button.putInt("index", index);
        button.putString("text", text);
        return button;
    }
}
