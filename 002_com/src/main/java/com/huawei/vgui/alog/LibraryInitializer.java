/*
 * Copies the bundled model assets into the app's files directory on a pool thread and records each
 * copy's canonical path under a short key; IconRecognition reads those paths to find its native
 * models. init must run with a non-null Context before recognition. It resets both maps, registers
 * the two asset names and hands the copying off, so a path appears in modelPathMap only once its
 * copy completes. clear empties both maps and leaves the files on disk alone.
 */
package com.huawei.vgui.alog;

import android.content.Context;

import com.huawei.voice.cs.util.ThreadPoolUtil;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

public class LibraryInitializer {
    /**
     * Maps each key to a canonical file path. It is package-visible so IconRecognition can read
     * it, and concurrent because the pool thread writes it while other threads read it.
     */
    static Map<String, String> modelPathMap = new ConcurrentHashMap<>(1);
    private static final Map<String, String> modelAssetNames = new ConcurrentHashMap<>(1);
    static String nativeLibraryDir;

    public static void clear() {
        modelPathMap.clear();
        modelAssetNames.clear();
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Both maps are reset on every init, so a repeated init drops earlier paths until the new
        // copy records them again.
        modelPathMap.clear();
        modelAssetNames.clear();
        modelAssetNames.put("icon_lib", "icons_lib.dat");
        modelAssetNames.put("func_map", "func_map.dat");
        VoiceLogUtil.info(LibraryInitializer.class.getSimpleName(), "init icon lib");
        nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        File filesDir = context.getFilesDir();
        // The files directory is resolved on the calling thread and only the copy runs off it, so
        // init returns before any path is recorded.
        ThreadPoolUtil.getInstance().execute(() -> copyModels(context, filesDir));
    }

    private static void copyModels(Context context, File filesDir) {
        for (String key : modelAssetNames.keySet()) {
            String assetName = modelAssetNames.get(key);
            if (assetName == null) {
                continue;
            }
            FileOutputStream fos = null;
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(assetName);
                byte[] buffer = IOUtils.toByteArray(inputStream);
                File modelFile = new File(filesDir, assetName);
                // An existing file is reused without rewriting when its size equals the asset's,
                // or whenever debug logging is on. For example, a 2048-byte asset over a 2048-byte
                // file skips the write, while a 1000-byte file is overwritten.
                if (modelFile.exists() && (VoiceLogUtil.LOG_DEBUG || modelFile.length() == buffer.length)) {
                    modelPathMap.put(key, modelFile.getCanonicalPath());
                    continue;
                }
                fos = new FileOutputStream(modelFile);
                IOUtils.write(buffer, fos);
                modelPathMap.put(key, modelFile.getCanonicalPath());
                VoiceLogUtil.info(LibraryInitializer.class.getSimpleName(), "init copy modelName -> " + assetName);
            } catch (IOException ex) {
                VoiceLogUtil.error(LibraryInitializer.class.getSimpleName(),
                        "init catch IOException: " + ex.getMessage());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    VoiceLogUtil.error(LibraryInitializer.class.getSimpleName(),
                            "init finally IOException: " + ex.getMessage());
                }
            }
        }
    }
}
