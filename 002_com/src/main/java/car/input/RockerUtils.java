package car.input;

import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.huawei.android.hardware.input.InputManagerEx;
import com.huawei.draleria.base.AppContext;

import app.util3.CarDisplayWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.Optional;

public class RockerUtils {
    private static final String TAG = "RockerUtils ";

    /**
     * Only the HW_INJECT_EVENTS grant for the com.huawei.draleria package is checked; a null
     * PackageManager counts as not granted.
     */
    private static boolean hasInjectPermission() {
        PackageManager pm = AppContext.getAppContext().getPackageManager();
        return pm != null && pm.checkPermission("com.huawei.permission.HW_INJECT_EVENTS", "com.huawei.draleria")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 在车机屏幕上注入一对按下/抬起的按键事件
     */
    public static void moveRockerRight(int keycode) {
        // Without the permission, a car display or an InputManager, nothing is injected.
        if (!hasInjectPermission()) {
            DraleRiaLog.warn(TAG, "moveRockerRight no permission!");
            return;
        }
        Optional<Display> carDisplay = CarDisplayWrapperUtils.getDisplay();
        if (!carDisplay.isPresent()) {
            DraleRiaLog.warn(TAG, "car display is abnormal!");
            return;
        }
        Object ims = AppContext.getAppContext().getSystemService("input");
        if (!(ims instanceof InputManager inputManager)) {return;}
        int displayId = carDisplay.get().getDisplayId();
        // Both events come from the keyboard source and carry the car display's id so the key
        // reaches that screen.
        KeyEvent keyDownEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                KeyEvent.ACTION_DOWN, keycode, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        KeyEvent keyUpEvent = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_UP,
                keycode, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        keyDownEvent.setDisplayId(displayId);
        keyUpEvent.setDisplayId(displayId);
        // Down is injected before up so the pair reads as one key press.
        InputManagerEx.injectInputEvent(inputManager, keyDownEvent, 0);
        InputManagerEx.injectInputEvent(inputManager, keyUpEvent, 0);
    }
}
