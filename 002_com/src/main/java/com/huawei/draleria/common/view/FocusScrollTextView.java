/*
 * Lets d-pad left and right scroll a text view on a car display. When normal dispatch does not
 * handle a left or right press and the text can still scroll that way, the view consumes the
 * press. After 20 ms it then injects a full DPAD_UP or DPAD_DOWN key pair into the car display.
 * onFinishInflate must run before any injection can happen: it records whether the injection
 * permission is granted, fetches the InputManager and stores the car display id. If any of these
 * is missing, injectRockerKey logs a warning and sends nothing.
 */
package com.huawei.draleria.common.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.huawei.android.hardware.input.InputManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import app.display6.CarDisplayUtils;

/**
 * Scroll text by injection event, which update the focus.
 *
 */
public class FocusScrollTextView extends HwTextView {
    /**
     * Stays false unless onFinishInflate finds the permission granted, and injection checks it
     * first.
     */
    private boolean mHasInjectPermission = false;

    private InputManager mInputManager = null;

    /**
     * -1 means no car display was found. It stays -1 unless onFinishInflate finds one.
     */
    private int mDisplayId = -1;

    public FocusScrollTextView(@NonNull Context context) {
        this(context, null);
    }

    public FocusScrollTextView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No setup happens here. The fields are filled only in onFinishInflate, so an instance built
     * in code without inflation never injects.
     */
    public FocusScrollTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@inheritDoc}
     * @param event the key event.
     * @return whether the event was handled
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Custom handling runs only when the superclass did not handle the event, because the ||
        // short-circuits.
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    private boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.w("FocusScrollTextView ", "event is null");
            return false;
        }
        boolean eventConsumed = false;
        // Only presses are acted on, so the matching release returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // canScrollVertically(1) means there is more content below, so right maps to
                    // scrolling down.
                    if (canScrollVertically(1)) {
                        eventConsumed = true;
                        // Posting runs the injection after this dispatch has returned.
                        postDelayed(() -> moveRockerDown(), 20);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (canScrollVertically(-1)) {
                        eventConsumed = true;
                        postDelayed(() -> moveRockerUp(), 20);
                    }
                    break;
                default:
                    break;
            }
        }
        // At an edge the press is not consumed, so it stays available to other handlers, such as
        // focus movement.
        return eventConsumed;
    }

    private void injectRockerKey(boolean isScrollForward) {
        if (!mHasInjectPermission) {
            DraleRiaLog.w("FocusScrollTextView ", "moveRockerUpDown no permission!");
            return;
        }

        if (mInputManager == null) {
            DraleRiaLog.w("FocusScrollTextView ", "mInputManager is null");
            return;
        }

        if (mDisplayId == -1) {
            DraleRiaLog.w("FocusScrollTextView ", "mDisplayId is valid");
            return;
        }

        int keyCode;
        // Note the mapping: forward sends DPAD_UP and not forward sends DPAD_DOWN. Left presses
        // take the forward path.
        if (isScrollForward) {
            keyCode = KeyEvent.KEYCODE_DPAD_UP;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        }
        // A full down/up pair is sent from the keyboard source, tagged with the car display id so
        // it targets that display.
        KeyEvent keyDown = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
                keyCode, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        KeyEvent keyUp = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
                keyCode, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        // Both events carry the car display id so they are routed to that display.
        keyDown.setDisplayId(mDisplayId);
        keyUp.setDisplayId(mDisplayId);

        // The down event is injected before the up event, forming one complete key press.
        InputManagerEx.injectInputEvent(mInputManager, keyDown, 0);
        InputManagerEx.injectInputEvent(mInputManager, keyUp, 0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Uses the application context to check the named permission for the app's own package.
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();

        if (packageManager != null && PackageManager.PERMISSION_GRANTED == packageManager
                .checkPermission("com.huawei.permission.HW_INJECT_EVENTS", "com.huawei.draleria")) {
            mHasInjectPermission = true;
        }

        Object managerService = CarApplication.getAppContext().getSystemService(Context.INPUT_SERVICE);
        if (managerService instanceof InputManager) {
            mInputManager = (InputManager) managerService;
        }

        // When no car display is present, the id stays -1 and injection is skipped.
        CarDisplayUtils.getCarDisplay().ifPresent(display -> updateDisplayId(display));
    }

    private void moveRockerUp() {
        injectRockerKey(true);
    }

    private void moveRockerDown() {
        injectRockerKey(false);
    }

    private void updateDisplayId(Display carDisplay) {
        mDisplayId = carDisplay.getDisplayId();
    }
}
