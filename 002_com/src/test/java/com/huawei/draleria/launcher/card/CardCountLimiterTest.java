package com.huawei.draleria.launcher.card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The car screen takes at most ten cards from one app; a removed card frees its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardCountLimiterTest {
    @Test
    public void tenCardsPerPackageAndRemovalFreesAPlace() {
        CardCountLimiter limiter = new CardCountLimiter();
        for (int i = 0; i < 10; i++) {
            assertTrue(limiter.tryAddCard("com.example.nav"));
        }
        assertFalse(limiter.tryAddCard("com.example.nav"));
        assertTrue(limiter.tryAddCard("com.example.music"));
        assertFalse(limiter.tryAddCard(""));

        limiter.reduceCardCount("com.example.nav");
        assertTrue(limiter.tryAddCard("com.example.nav"));
        assertFalse(limiter.tryAddCard("com.example.nav"));
    }
}
