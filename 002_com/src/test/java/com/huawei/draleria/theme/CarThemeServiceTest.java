package com.huawei.draleria.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.huawei.draleria.IRemoteThemeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A theme app starts the theme service with the new theme: the car screen's theme callbacks run once
 * for a burst of starts, and a bound client reads the new theme's name; a start with another action changes
 * nothing, and a screen that fails to apply the theme does not keep the others from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CarThemeServiceTest {
    @After
    public void tearDown() {
        CarThemeManager.destroy();
    }

    /** Asks the bound service for a theme name as a remote client does: a transaction on the binder. */
    private static String callName(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IRemoteThemeService.DESCRIPTOR);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** A screen's theme callback that counts its runs and answers as given. */
    private static CarThemeManager.ThemeChangeCallBack countingCallback(AtomicInteger runs, boolean result) {
        return new CarThemeManager.ThemeChangeCallBack() {
            @Override
            public boolean onThemeChanged() {
                runs.incrementAndGet();
                return result;
            }

            @Override
            public String getCallbackName() {
                return "test";
            }
        };
    }

    @Test
    public void themeStartAppliesOnceAndBoundClientReadsNewTheme() throws Exception {
        AtomicInteger applied = new AtomicInteger();
        CarThemeManager.getInstance().registerCallback(countingCallback(applied, true));
        Intent intent = new Intent("com.huawei.draleria.action.DRALERIA_THEME_EXTRA").putExtra("IDENTIFY", "night_sky");
        ServiceController<CarThemeService> controller = Robolectric.buildService(CarThemeService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        String defaultName = callName(binder, IBinder.FIRST_CALL_TRANSACTION + 2);
        assertEquals(defaultName, callName(binder, IBinder.FIRST_CALL_TRANSACTION + 1));

        // Two starts arrive before the main thread runs again.
        controller.get().onStartCommand(intent, 0, 1);
        controller.get().onStartCommand(intent, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, applied.get());
        assertEquals("night_sky", callName(binder, IBinder.FIRST_CALL_TRANSACTION + 1));
    }

    @Test
    public void startWithAnotherActionLeavesTheThemeAlone() throws Exception {
        AtomicInteger applied = new AtomicInteger();
        CarThemeManager.getInstance().registerCallback(countingCallback(applied, true));
        Intent intent = new Intent("com.huawei.draleria.action.OTHER").putExtra("IDENTIFY", "night_sky");
        ServiceController<CarThemeService> controller = Robolectric.buildService(CarThemeService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        String before = callName(binder, IBinder.FIRST_CALL_TRANSACTION + 1);

        controller.get().onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, applied.get());
        assertEquals(before, callName(binder, IBinder.FIRST_CALL_TRANSACTION + 1));
    }

    @Test
    public void screenFailingToApplyTheThemeDoesNotStopTheOthers() {
        AtomicInteger failed = new AtomicInteger();
        AtomicInteger applied = new AtomicInteger();
        CarThemeManager.getInstance().registerCallback(countingCallback(failed, false));
        CarThemeManager.getInstance().registerCallback(countingCallback(applied, true));
        Intent intent = new Intent("com.huawei.draleria.action.DRALERIA_THEME_EXTRA").putExtra("IDENTIFY", "night_sky");

        Robolectric.buildService(CarThemeService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failed.get());
        assertEquals(1, applied.get());
    }
}
