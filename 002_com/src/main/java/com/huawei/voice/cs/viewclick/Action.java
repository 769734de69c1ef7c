package com.huawei.voice.cs.viewclick;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.voice.cs.VoiceControlManager;
import com.huawei.voice.match.util.VoiceLogUtil;

/**
 * The operations that a voice command runs on the screen: clicks on a matched view, and key
 * presses and swipes injected through the input manager that VoiceControlManager holds.
 */
public class Action {
    private static final String TAG = "Action";

    /**
     * Swipes go from a quarter to three quarters of the screen, in this many moves.
     */
    private static final int SWIPE_STEPS = 10;

    private static final long SWIPE_STEP_MS = 10L;

    private Action() {
    }

    public static void homePress() {
        pressKey(KeyEvent.KEYCODE_HOME);
    }

    public static void backPress() {
        pressKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Backs out of the given activity on its UI thread; a null activity is ignored.
     */
    public static void backPress(Activity activity) {
        if (activity == null) {
            VoiceLogUtil.warn(TAG, "backPress activity is null");
            return;
        }
        activity.runOnUiThread(activity::onBackPressed);
    }

    public static void backPressDraleria() {
        backPress();
    }

    public static void swipeLeft(int height, int width) {
        swipe(width * 3 / 4f, height / 2f, width / 4f, height / 2f);
    }

    public static void swipeRight(int height, int width) {
        swipe(width / 4f, height / 2f, width * 3 / 4f, height / 2f);
    }

    public static void swipeUp(int height, int width) {
        swipe(width / 2f, height * 3 / 4f, width / 2f, height / 4f);
    }

    public static void swipeDown(int height, int width) {
        swipe(width / 2f, height / 4f, width / 2f, height * 3 / 4f);
    }

    public static void swipeLeftDraleria(int height, int width) {
        swipeLeft(height, width);
    }

    public static void swipeRightDraleria(int height, int width) {
        swipeRight(height, width);
    }

    public static void swipeUpDraleria(int height, int width) {
        swipeUp(height, width);
    }

    public static void swipeDownDraleria(int height, int width) {
        swipeDown(height, width);
    }

    public static void swipeLeftTV() {
        pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public static void swipeRightTV() {
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public static void swipeUpTV() {
        pressKey(KeyEvent.KEYCODE_DPAD_UP);
    }

    public static void swipeDownTV() {
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    /**
     * Clicks the view on its own thread.
     */
    public static void execClick(View view) {
        view.post(view::performClick);
    }

    /**
     * Clicks the view on the handler's thread.
     */
    public static void execClick(View view, Handler handler) {
        handler.post(view::performClick);
    }

    /**
     * Sends a centre key press to the view, for screens that are run by keys.
     */
    public static void execClickKeyEvent(View view) {
        if (view == null) {
            VoiceLogUtil.warn(TAG, "execClickKeyEvent view is null");
            return;
        }
        view.post(() -> {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        });
    }

    private static void pressKey(int keyCode) {
        long now = SystemClock.uptimeMillis();
        inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyEvent.KEYCODE_UNKNOWN, 0, 0,
                InputDevice.SOURCE_KEYBOARD));
        inject(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0, 0,
                KeyEvent.KEYCODE_UNKNOWN, 0, 0, InputDevice.SOURCE_KEYBOARD));
    }

    private static void swipe(float fromX, float fromY, float toX, float toY) {
        long downTime = SystemClock.uptimeMillis();
        injectTouch(downTime, downTime, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= SWIPE_STEPS; step++) {
            float fraction = (float) step / SWIPE_STEPS;
            injectTouch(downTime, downTime + step * SWIPE_STEP_MS, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * fraction, fromY + (toY - fromY) * fraction);
        }
        injectTouch(downTime, downTime + (SWIPE_STEPS + 1) * SWIPE_STEP_MS, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void injectTouch(long downTime, long eventTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        inject(event);
        event.recycle();
    }

    private static void inject(InputEvent event) {
        InputManager inputManager = VoiceControlManager.getInputManager();
        if (inputManager == null) {
            VoiceLogUtil.warn(TAG, "inject: no input manager");
            return;
        }
        inputManager.injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }
}
