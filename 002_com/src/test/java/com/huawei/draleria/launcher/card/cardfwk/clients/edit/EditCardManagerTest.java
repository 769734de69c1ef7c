package com.huawei.draleria.launcher.card.cardfwk.clients.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The program's own edit card, started as the car service starts it once the car screen loads, is
 * typed in the card center by the bundled card client config as an edit card, not as a generic one, and made once.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCardManagerTest {
    @After
    public void tearDown() {
        EditCardManager.releaseInstance();
        CardDataCenter.getInstance().stopCenter();
        CardDataCenter.releaseInstance();
    }

    @Test
    public void editCardIsTypedAsEditCardAndMadeOnce() {
        CardDataCenter.getInstance().startCenter();
        EditCardManager.getInstance().start();
        // The car screen loading again makes no second edit card.
        EditCardManager.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();

        List<AbstractDrasaFenDataClient> clients =
                CardDataCenter.getInstance().getClientsByType(CardDataCenter.DrasaFenClientType.EDIT);
        assertEquals(1, clients.size());
        assertEquals("com.huawei.draleria.editCard", clients.get(0).getPackageName());
    }
}
