package com.huawei.draleria.launcher.app.model;

import android.content.pm.Signature;

/**
 * The signing certificates of an app, and whether it is a system app.
 */
public class AppSignatures {
    private final boolean isSystemApp;

    private final Signature[] signatures;

    public AppSignatures(boolean isSystemApp, Signature[] signatures) {
        this.isSystemApp = isSystemApp;
        this.signatures = signatures == null ? new Signature[0] : signatures.clone();
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public Signature[] getSignatures() {
        return signatures.clone();
    }
}
