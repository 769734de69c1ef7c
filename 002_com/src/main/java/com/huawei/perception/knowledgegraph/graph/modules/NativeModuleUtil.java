/*
 * Exposes lists of strings produced by the native library "perception" through static getters. The
 * class initializer loads the library and calls nativeInit once, and the shared loaded flag is
 * true only when that load succeeds and nativeInit returns 0. Every getter checks the flag first,
 * so no other native method is called when loading failed. Each getter turns both that case and a
 * null native result into an immutable empty list, so callers never receive null.
 */
package com.huawei.perception.knowledgegraph.graph.modules;

import com.huawei.perception.reasoning.PerceptionLog;

import java.util.Collections;
import java.util.List;

/**
 * use native library
 *
 */
public class NativeModuleUtil {
    // tag
    private static final String TAG = "R-Ut ";
    /**
     * Written only by the static initializer, which finishes before any getter can run, so it
     * needs no synchronization.
     */
    private static boolean loaded = false;

    static {
        try {
            System.loadLibrary("perception");
            // A non-zero return from nativeInit leaves the library loaded but marks it unusable,
            // and nothing is logged for that case.
            loaded = nativeInit() == 0;
        } catch (UnsatisfiedLinkError e) {
            PerceptionLog.error(TAG, "load failed");
        }
    }

    /**
     * get im modules
     *
     * @return list
     */
    public static List<String> getImModule() {
        if (!loaded) {
            return Collections.emptyList();
        }
        List<String> moduleList = nativeGetImModule();
        // The native list is passed on as returned, not copied; only null is replaced, by
        // Collections.emptyList(), which rejects modification.
        return moduleList == null ? Collections.emptyList() : moduleList;
    }

    /**
     * get mini program module
     *
     * @return list
     */
    public static List<String> getMiniProgramModule() {
        if (!loaded) {
            return Collections.emptyList();
        }
        List<String> moduleList = nativeGetMiniProgramModule();
        return moduleList == null ? Collections.emptyList() : moduleList;
    }

    /**
     * get recommend module
     *
     * @return list
     */
    public static List<String> getRecommendModule() {
        if (!loaded) {
            return Collections.emptyList();
        }
        List<String> moduleList = nativeGetRecommendModule();
        return moduleList == null ? Collections.emptyList() : moduleList;
    }

    /**
     * get adapter module
     *
     * @return list
     */
    public static List<String> getAdapterModule() {
        if (!loaded) {
            return Collections.emptyList();
        }
        List<String> moduleList = nativeGetAdapterModule();
        return moduleList == null ? Collections.emptyList() : moduleList;
    }

    /**
     * get dict module
     *
     * @return list
     */
    public static List<String> getDictModule() {
        if (!loaded) {
            return Collections.emptyList();
        }
        List<String> moduleList = nativeGetDictModule();
        return moduleList == null ? Collections.emptyList() : moduleList;
    }

    /**
     * get tag module
     *
     * @return list
     */
    public static List<String> getTagModule() {
        if (!loaded) {
            return Collections.emptyList();
        }
        List<String> moduleList = nativeGetTagModule();
        return moduleList == null ? Collections.emptyList() : moduleList;
    }

    /**
     * get translator module
     *
     * @return list
     */
    public static List<String> getTranslatorModule() {
        if (!loaded) {
            return Collections.emptyList();
        }
        List<String> moduleList = nativeGetTranslatorModule();
        return moduleList == null ? Collections.emptyList() : moduleList;
    }

    /**
     * get vectors
     *
     * @return list
     */
    public static List<String> getClsVector() {
        if (!loaded) {
            return Collections.emptyList();
        }
        // Follows the same rule as the module getters: empty when the library is unusable or when
        // the native call returns null.
        List<String> vectorList = nativeGetClsVector();
        return vectorList == null ? Collections.emptyList() : vectorList;
    }

    private static native int nativeInit();

    private static native List<String> nativeGetImModule();

    private static native List<String> nativeGetMiniProgramModule();

    private static native List<String> nativeGetRecommendModule();

    private static native List<String> nativeGetAdapterModule();

    private static native List<String> nativeGetDictModule();

    private static native List<String> nativeGetTagModule();

    private static native List<String> nativeGetTranslatorModule();

    private static native List<String> nativeGetClsVector();
}
