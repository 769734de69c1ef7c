package com.huawei.hicar.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.draleria.base.entity.AppBean;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Voice app control as AppDirectiveGroup sends it: through the common router service that the app's router
 * table registers, to AppControlCenter and its helper.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControlCenterTest {
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);

    private Object[] control(int type, AppBean bean) throws InterruptedException {
        ExternalFeatureProxy2.getInstance().controlApp(type, bean,
                (code, bundle, callback) -> results.add(new Object[] {code, bundle}));
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return result;
    }

    @Test
    public void openingAnAppThatIsNotThereIsRefused() throws Exception {
        Object[] result = control(1, new AppBean.Builder().setAppName("Absent")
                .setPackageName("com.example.absent").build());
        assertEquals(1, result[0]);
        assertEquals("App not installed", ((Bundle) result[1]).getString("responseText"));
    }

    @Test
    public void anEmptyRequestOrUnknownActionIsRefused() throws Exception {
        assertEquals(2, control(1, null)[0]);
        assertEquals(1, control(4, new AppBean.Builder().setAppName("Absent").build())[0]);
    }

    @Test
    public void installGuideSearchesTheMarketForTheKeyword() throws Exception {
        Object[] result = control(6, new AppBean.Builder().setKeyWord("car wash").build());
        assertEquals(0, result[0]);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://search?q=car%20wash", started.getDataString());
    }
}
