/*
 * Checks at runtime whether Android classes are present. The first two methods touch
 * AndroidComponentsImpl, to report it or to build it, and the third calls Looper.getMainLooper by
 * reflection.
 */
package eventsupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.android.AndroidComponents;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

public class AndroidDetector {

    public static boolean isAndroidAvailable() {
        try {
            if (false) throw new ClassNotFoundException();
            // touching AndroidComponentsImpl resolves the class, which only exists on Android
            int ignored = AndroidComponentsImpl.a;
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError ignore) {
            return false;
        }
    }

    public static AndroidComponents getAndroidComponents() {
        try {
            int ignored = AndroidComponentsImpl.a;
            // Any failure, including a missing class or a constructor that throws, falls through
            // to the null return.
            return AndroidComponentsImpl.class.getConstructor().newInstance();
        } catch (Throwable ignore) {
        }
        return null;
    }

    public static boolean isMainLooperAvailable() {
        try {
            Class<?> looperClass = Class.forName("android.os.Looper");
            Method getMainLooperMethod = looperClass.getDeclaredMethod("getMainLooper");
            // The static method is invoked with a null receiver; a null main looper also yields
            // false.
            return getMainLooperMethod.invoke(null) != null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            return false;
        }
    }
}
