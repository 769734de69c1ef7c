/*
 * Reads device properties once, in the static initializer, by reflecting on SystemPropertiesEx.
 * honorBrand is true when ro.product.brand equals "HONOR", and showIcon is true when either of the
 * two hivoice show_icon flags is true. If the class lookup, method lookup or invoke fails, or a
 * cast fails, both fall back to false and a warning is logged. The getters return these cached
 * values, but the fields are public and non-final, so they can also be assigned directly.
 */
package app.voice.constant;

import app.util2.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VoiceConstants {
    public static boolean honorBrand = false;
    public static boolean showIcon = false;

    static {
        try {
            Class<?> systemPropertiesEx = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            // Calling equals on the literal handles a null or non-String result as false. The
            // comparison is case-sensitive.
            honorBrand = "HONOR".equals(
                systemPropertiesEx.getDeclaredMethod("get", String.class, String.class).invoke(
                    null, "ro.product.brand", ""));
            Method getBooleanMethod = systemPropertiesEx.getDeclaredMethod("getBoolean", String.class, boolean.class);
            Object hiVoiceIconDisplay = getBooleanMethod.invoke(null, "hw_mc.hivoice.show_icon", false);
            Object floatIconDisplayOld = getBooleanMethod.invoke(null, "msc.hivoice.show_icon", false);
            // Boolean.TRUE.equals treats null or non-Boolean results as false; for example, true
            // from the first flag and null from the second still gives true.
            showIcon = Boolean.TRUE.equals(hiVoiceIconDisplay)
                || Boolean.TRUE
                .equals(floatIconDisplayOld);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException
            | ClassCastException exception) {
            // Resetting here covers a failure that happens after honorBrand has already been set
            // to true.
            honorBrand = false;
            showIcon = false;
            LogUtil.warn("VoiceAnimatorConstant", "init constant fail, please set them manually");
        }
    }

    public static boolean isHonorBrand() {
        return honorBrand;
    }

    public static boolean isShowIconEnabled() {
        return showIcon;
    }
}
