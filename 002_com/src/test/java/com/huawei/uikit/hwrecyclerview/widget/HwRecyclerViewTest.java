package com.huawei.uikit.hwrecyclerview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A card list tells its over-scroll listeners (the card blur) when it is dragged past its top, also
 * when the drag began on an item that took the touch down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HwRecyclerViewTest {
    private final List<String> events = new ArrayList<>();

    private final HwOnOverScrollListener listener = new HwOnOverScrollListener() {
        @Override
        public void onOverScrollStart() {
            events.add("start");
        }

        @Override
        public void onOverScrolled(float offset) {
            events.add("offset " + (int) offset);
        }

        @Override
        public void onOverScrollEnd() {
            events.add("end");
        }
    };

    private static void drag(HwRecyclerView view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void dragPastTopIsReportedUnlessOverScrollIsOff() {
        HwRecyclerView view = new HwRecyclerView(RuntimeEnvironment.getApplication());
        view.addOverScrollListener(listener);

        drag(view, 100, 160);
        List<String> expected = new ArrayList<>();
        expected.add("start");
        expected.add("offset 30");
        expected.add("offset 60");
        expected.add("end");
        assertEquals(expected, events);

        events.clear();
        view.enableOverScroll(false);
        drag(view, 100, 160);
        assertTrue(events.isEmpty());

        view.enableOverScroll(true);
        view.removeOverScrollListener(listener);
        drag(view, 100, 160);
        assertTrue(events.isEmpty());
    }

    @Test
    public void dragTakenOverFromAClickableItemCountsFromItsDown() {
        HwRecyclerView view = new HwRecyclerView(RuntimeEnvironment.getApplication());
        view.addOverScrollListener(listener);
        drag(view, 100, 160);
        events.clear();

        // A clickable item takes the down, which the list only sees while deciding to intercept;
        // the list then takes over the moves.
        long time = SystemClock.uptimeMillis();
        view.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, 330, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 10, 330, 0));
        List<String> expected = new ArrayList<>();
        expected.add("start");
        expected.add("offset 30");
        expected.add("end");
        assertEquals(expected, events);
    }
}
