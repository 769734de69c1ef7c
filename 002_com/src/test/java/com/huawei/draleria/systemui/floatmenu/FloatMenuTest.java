package com.huawei.draleria.systemui.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The float menu that a phone app shown on the car's screen gets: its back button goes back on a tap, and does a
 * long back instead when held.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    @Test
    public void heldBackDoesOnlyTheLongBackAndATapGoesBack() {
        List<String> actions = new ArrayList<>();
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        FloatMenu menu = new FloatMenu(window, new IFloatMenuInterface() {
            @Override
            public void onClickBack() {
                actions.add("back");
            }

            @Override
            public void onClickHome() {
            }

            @Override
            public void onClickDpi() {
            }

            @Override
            public void onMoveView(int distanceX, int distanceY) {
            }

            @Override
            public void onLongBack() {
                actions.add("long back");
            }

            @Override
            public void onUpdateDpi(float dpi) {
            }

            @Override
            public int getMenuType() {
                return FLOAT_MENU_BACK;
            }
        });
        window.setContentView(menu);
        shadowOf(Looper.getMainLooper()).idle();
        View back = menu.findViewById(R.id.backButton);

        // The user holds the back button for two seconds, then lets go.
        long down = SystemClock.uptimeMillis();
        back.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("long back"), actions);

        // A tap after that is an ordinary back.
        down = SystemClock.uptimeMillis();
        back.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("long back", "back"), actions);
    }
}
