/*
 * Declares native model loading, inference and buffer release, backed by the pdr_c library that
 * loads once when the class initializes.
 */
package com.huawei.draleria.seekcar.pdr.providers;

public class RiemannPdrJni {
    public native void freeBuffer();

    public native int inference(float[] fArr, float[][] fArr2);

    public native int loadModelByAssets(Object obj, String str);

    static {
        System.loadLibrary("pdr_c");
    }
}
