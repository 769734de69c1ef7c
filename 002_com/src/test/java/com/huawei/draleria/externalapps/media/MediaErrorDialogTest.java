package com.huawei.draleria.externalapps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A song that the music app does not know, asked of the plug-in through the media centre: the music app refuses it,
 * the plug-in raises its error dialog, which shows on the car's screen with the app's name, the plug-in's text and
 * its button, and closes on that button.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {SystemMediaSessions.Service.class, SystemMediaSessions.Controller.class})
public class MediaErrorDialogTest {
    private final PluginOnCar plugin = new PluginOnCar();

    @After
    public void tearDown() {
        plugin.close();
    }

    @Test
    public void thePluginsErrorDialogShowsOnTheCarAndClosesOnItsButton() throws Exception {
        // The user let the app draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        plugin.open();

        MediaClientControllerMgr.getInstance().getController(PluginOnCar.MUSIC).get()
                .playFromMediaId("no-such-song", new Bundle());
        PluginOnCar.waitFor(() -> StandInCarSession.carViewWithText("OK") != null);
        View dialog = StandInCarSession.carViewWithText("OK").getRootView();
        List<String> texts = StandInCarSession.texts(dialog, new ArrayList<>());
        assertEquals(3, texts.size());
        assertEquals("This song can't be played right now.", texts.get(1));
        assertTrue(DialogWindowManager.getInstance().isShowing());

        StandInCarSession.carViewWithText("OK").performClick();
        PluginOnCar.waitFor(() -> StandInCarSession.carViewWithText("OK") == null);
        assertFalse(DialogWindowManager.getInstance().isShowing());
    }
}
