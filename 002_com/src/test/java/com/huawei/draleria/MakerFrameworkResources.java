package com.huawei.draleria;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.util.ArraySet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The host as a maker's phone: its system resources hold the maker's framework package (id 0x02) beside Android's,
 * here the stand-in that stubs/build-framework-res.sh builds. Robolectric calls this hook at the start of every test's
 * set-up (and so of the README's start command), before the Application and its contexts are made; every
 * AssetManager built after takes the system's packages, so the app, its activities and the car's display context
 * resolve the maker's numbers as on the phone.
 */
public class MakerFrameworkResources implements TestEnvironmentLifecyclePlugin {
    private final Sdk runtimeSdk;

    @Inject
    public MakerFrameworkResources(@Named("runtimeSdk") Sdk runtimeSdk) {
        this.runtimeSdk = runtimeSdk;
    }

    @Override
    public void onSetupApplicationState() {
        // Robolectric names the framework jar, which the system's resources load from, later in this set-up.
        RuntimeEnvironment.setAndroidFrameworkJarPath(runtimeSdk.getJarPath());
        AssetManager system = AssetManager.getSystem();
        ApkAssets[] assets = Arrays.copyOf(system.getApkAssets(), system.getApkAssets().length + 1);
        try {
            String apk = Paths.get(getClass().getResource("/maker-framework-res.apk").toURI()).toString();
            assets[assets.length - 1] = ApkAssets.loadFromPath(apk, ApkAssets.PROPERTY_SYSTEM);
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("the maker's framework stand-in is not built", e);
        }
        ReflectionHelpers.setStaticField(AssetManager.class, "sSystemApkAssets", assets);
        ReflectionHelpers.setStaticField(AssetManager.class, "sSystemApkAssetsSet", new ArraySet<>(Arrays.asList(assets)));
        system.setApkAssets(assets, true);
    }
}
