package com.huawei.draleria.launcher.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.huawei.draleria.IDrasaFenService;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app that binds the card service and registers a card while the car screen's app
 * authorisation is not ready gets no card id, and no card reaches the card center.
 */
@RunWith(RobolectricTestRunner.class)
public class DrasaFenServiceTest {
    @After
    public void tearDown() {
        CardDataCenter.getInstance().stopCenter();
        CardDataCenter.releaseInstance();
    }

    @Test
    public void registerCardBeforeAuthReadyIsRefused() throws Exception {
        CardDataCenter.getInstance().startCenter();
        IBinder binder = Robolectric.buildService(DrasaFenService.class).create().get().onBind(new Intent());

        Bundle extras = new Bundle();
        extras.putInt("cardType", 0);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IDrasaFenService.DESCRIPTOR);
        data.writeString("com.example.nav");
        data.writeInt(1);
        extras.writeToParcel(data, 0);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
        reply.readException();
        int cardId = reply.readInt();
        data.recycle();
        reply.recycle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, cardId);
        assertTrue(CardDataCenter.getInstance().getAllClients().isEmpty());
    }
}
