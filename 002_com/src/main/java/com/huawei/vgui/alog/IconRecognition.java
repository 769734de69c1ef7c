/*
 * Sends raw icon image bytes to a native retrieval routine, along with the model file paths that
 * LibraryInitializer copies out in the background. It returns the native text with whitespace
 * removed, or an empty string when the input or the model paths are missing.
 */
package com.huawei.vgui.alog;

import android.text.TextUtils;

import com.huawei.voice.match.util.VoiceLogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconRecognition {
    static {
        // The native library must load before retrievals can run; if loading fails, the class
        // fails to initialize on first use.
        System.loadLibrary("JniVguiAlog");
    }

    public static String getIconSemantic(byte[] data) {
        VoiceLogUtil.info(IconRecognition.class.getSimpleName(), "getIconSemantic start!");
        if (data == null || data.length == 0) {
            VoiceLogUtil.info(IconRecognition.class.getSimpleName(), "getIconSemantic data is null.");
            return "";
        }
        // modelPathMap is filled asynchronously by LibraryInitializer.copyModels, so a call made
        // before copying finishes sees an empty map and returns an empty string.
        if (LibraryInitializer.modelPathMap == null || LibraryInitializer.modelPathMap.isEmpty()) {
            VoiceLogUtil.info(IconRecognition.class.getSimpleName(), "getIconSemantic sModelPathMap is null.");
            return "";
        }
        // Either path can be null when only one model has been copied, and that null goes to the
        // native call unchanged.
        String iconsLibPath = LibraryInitializer.modelPathMap.get("icon_lib");
        String funcMapPath = LibraryInitializer.modelPathMap.get("func_map");
        String result = retrievals(data, data.length, iconsLibPath, funcMapPath);
        if (TextUtils.isEmpty(result)) {
            VoiceLogUtil.info(IconRecognition.class.getSimpleName(), "getIconSemantic end!： result is isEmpty.");
        } else {
            // strip all whitespace and line breaks from the native result
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(result);
            result = m.replaceAll("");
            VoiceLogUtil.debug(IconRecognition.class.getSimpleName(), "getIconSemantic end! " + result);
        }
        return result;
    }

    public static native String retrievals(byte[] data, int length, String iconsLibPath, String funcMapPath);
}
