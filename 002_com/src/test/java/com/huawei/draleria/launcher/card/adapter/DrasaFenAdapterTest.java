package com.huawei.draleria.launcher.card.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.launcher.card.CompactCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.util.ThirdAppConnector;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import app.display.DisplayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A third-party app's card, registered with the card data center, reaches the launcher's card list;
 * its update reaches the listed card and its removal takes it off the list. A full list makes room
 * for a more urgent card by dropping its last one. An app whose connection drops takes off the ongoing cards it
 * owns, and an uninstalled app all its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class DrasaFenAdapterTest {
    @After
    public void tearDown() {
        CardDataCenter.getInstance().stopCenter();
        CardDataCenter.releaseInstance();
    }

    private static List<DrasaFenData> listed(DrasaFenAdapter adapter) {
        List<DrasaFenData> cards = new ArrayList<>(adapter.getCards());
        cards.removeIf(Objects::isNull);
        return cards;
    }

    /** The launcher builds its card list as NewCardComponent does, after the car service started the card center. */
    private static DrasaFenAdapter startCardList() {
        Context context = RuntimeEnvironment.getApplication();
        CardDataCenter.getInstance().startCenter();
        CompactCardLayoutAttr layout = new CompactCardLayoutAttr(new CarLayoutBaseAttrImpl(new DisplayInfo(1920, 720, 1.0f)));
        layout.init();
        DrasaFenAdapter adapter = new DrasaFenAdapter(context, false);
        adapter.setLayoutAttr(layout);
        new RecyclerView(context).setAdapter(adapter);
        return adapter;
    }

    private static Bundle cardWithPriority(int priority) {
        Bundle extras = new Bundle();
        extras.putInt("priority", priority);
        return extras;
    }

    @Test
    public void thirdAppCardIsListedUpdatedAndRemoved() {
        DrasaFenAdapter adapter = startCardList();
        CardDataCenter center = CardDataCenter.getInstance();

        Bundle layoutData = new Bundle();
        layoutData.putString("mainText", "Turn left in 200 m");
        Bundle extras = new Bundle();
        extras.putInt("cardType", 2);
        extras.putBundle("cardLayout", layoutData);
        center.postRegisterCard(4711, "com.example.nav", extras);
        shadowOf(Looper.getMainLooper()).idle();

        List<DrasaFenData> cards = listed(adapter);
        assertEquals(1, cards.size());
        assertEquals(4711, cards.get(0).getCardId());
        assertEquals("com.example.nav", cards.get(0).getPackageName());

        Bundle newLayout = new Bundle();
        newLayout.putString("mainText", "Turn right in 50 m");
        Bundle update = new Bundle();
        update.putBundle("cardLayout", newLayout);
        center.updateCard(4711, "com.example.nav", update);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.getClientById(4711).get().getCardData().toString().contains("Turn right in 50 m"));

        center.removeCardByThirdApp(4711, "com.example.nav");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listed(adapter).isEmpty());
        assertTrue(!center.getClientById(4711).isPresent());
    }

    @Test
    public void fullCardListGivesPlaceToMoreUrgentCard() {
        DrasaFenAdapter adapter = startCardList();
        CardDataCenter center = CardDataCenter.getInstance();
        // Ten apps fill the list with their ten cards each.
        for (int i = 0; i < 100; i++) {
            center.postRegisterCard(i + 1, "com.example.app" + (i / 10), cardWithPriority(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, listed(adapter).size());

        center.postRegisterCard(999, "com.example.urgent", cardWithPriority(1));
        shadowOf(Looper.getMainLooper()).idle();

        List<DrasaFenData> cards = listed(adapter);
        assertEquals(100, cards.size());
        assertTrue(cards.stream().anyMatch(card -> card.getCardId() == 999));
        assertEquals(100, center.getAllClients().size());
    }

    @Test
    public void disconnectedAppTakesOffItsOwnOngoingCardsAndUninstalledAppAllItsCards() {
        DrasaFenAdapter adapter = startCardList();
        CardDataCenter center = CardDataCenter.getInstance();
        center.postRegisterCard(1, "com.example.nav", cardWithPriority(50));
        center.postRegisterCard(2, "com.example.nav", cardWithPriority(50));
        center.postRegisterCard(3, "com.example.music", cardWithPriority(50));
        shadowOf(Looper.getMainLooper()).idle();

        // The nav app's connection drops; card 3, which it names too, is the music app's.
        ThirdAppConnector connector = new ThirdAppConnector("com.example.nav");
        connector.addAutoRemoveCardId(Arrays.asList(1, 3));
        connector.onServiceDisconnected(new ComponentName("com.example.nav", "com.example.nav.CardService"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2, 3), listedIds(adapter));
        assertTrue(!center.getClientById(1).isPresent());

        center.onPackageRemoved("com.example.nav", Process.myUserHandle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(3), listedIds(adapter));
    }

    @Test
    public void cardsTurnedAwayByFullListDoNotUseUpTheAppsQuota() {
        DrasaFenAdapter adapter = startCardList();
        CardDataCenter center = CardDataCenter.getInstance();
        for (int i = 0; i < 100; i++) {
            center.postRegisterCard(i + 1, "com.example.app" + (i / 10), cardWithPriority(10));
        }
        // The list is full of more urgent cards, so the late app's ten cards find no place.
        for (int i = 0; i < 10; i++) {
            center.postRegisterCard(500 + i, "com.example.late", cardWithPriority(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, listed(adapter).size());

        center.onPackageRemoved("com.example.app0", Process.myUserHandle());
        center.postRegisterCard(600, "com.example.late", cardWithPriority(50));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listedIds(adapter).contains(600));
    }

    @Test
    public void dataOfTwoAppsClearedAtOnceTakesOffTheCardsOfBoth() {
        DrasaFenAdapter adapter = startCardList();
        CardDataCenter center = CardDataCenter.getInstance();
        center.postRegisterCard(1, "com.example.nav", cardWithPriority(50));
        center.postRegisterCard(2, "com.example.music", cardWithPriority(50));
        center.postRegisterCard(3, "com.example.weather", cardWithPriority(50));
        shadowOf(Looper.getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        for (String pkg : Arrays.asList("com.example.nav", "com.example.music")) {
            context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.fromParts("package", pkg, null)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(3), listedIds(adapter));
    }

    private static List<Integer> listedIds(DrasaFenAdapter adapter) {
        return listed(adapter).stream().map(DrasaFenData::getCardId).sorted().collect(Collectors.toList());
    }
}
