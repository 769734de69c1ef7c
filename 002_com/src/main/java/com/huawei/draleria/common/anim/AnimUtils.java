/*
 * Helpers for the remote-animation path: a support switch, a permission check, a reflective call
 * into the system's ActivityManagerEx, and builders that wrap a runner into ActivityOptions or a
 * Bundle. AnimManager.init reads isNewAnimSupported and hasAnimPermission and passes the support
 * flag to setNewAnimationSupport. makeAnimActivityOptions in turn asks AnimManager for support
 * before building options.
 */
package com.huawei.draleria.common.anim;

import android.app.ActivityOptions;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.anim.leashanim.ActivityBackLeashAnimCreator;

import app.anim2.DraleRiaRemoteAnimationRunner;
import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/** AnimUtils
 *
 */
public class AnimUtils {
    /**
     * Returns false unconditionally; AnimManager.init stores this as its support flag.
     */
    public static boolean isNewAnimSupported() {
        return false;
    }

    public static boolean hasAnimPermission() {
        // Permission required to register remote app-transition runners, checked against this
        // app's own grants.
        return CarApplication.getAppContext().checkSelfPermission(
            "android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS")
            == PackageManager.PERMISSION_GRANTED;
    }

    /** setNewAnimationSupport
     *
     * @param isSupport boolean
     */
    public static void setNewAnimationSupport(boolean isSupport) {
        Class<?> activityManagerEx = null;
        Object activityManagerExObj;
        try {
            // Reflection lets this run where the class or method is absent: each listed failure is
            // logged and the call becomes a no-op.
            activityManagerEx = Class.forName("com.huawei.android.app.ActivityManagerEx");
            activityManagerExObj = activityManagerEx.newInstance();
            Method setDraleRiaSupportNewAnimation = activityManagerEx.getMethod(
                "setDraleRiaSupportNewAnimation", Boolean.TYPE);
            setDraleRiaSupportNewAnimation.invoke(activityManagerExObj, isSupport);
        } catch (NoSuchMethodException | ClassNotFoundException |
            IllegalAccessException | InstantiationException  | InvocationTargetException e) {
            DraleRiaLog.error("AnimUtils ", "setDraleRiaSupportNewAnimation : API not found.");
        }
    }

    /** makeDefaultAnimBundle
     *
     * @return Bundle
     */
    public static Bundle makeDefaultAnimBundle() {
        ActivityBackLeashAnimCreator leashAnimCreator = new ActivityBackLeashAnimCreator();
        DraleRiaRemoteAnimationRunner runner = new DraleRiaRemoteAnimationRunner(
            leashAnimCreator, null);
        // Null when no options can be built, such as without support or permission.
        return makeAnimActivityOptions(runner)
            .map(ActivityOptions::toBundle)
            .orElse(null);
    }

    /** makeAnimActivityOptions
     *
     * @param runner RemoteAnimationRunnerCompat
     * @return ActivityOptions
     */
    public static Optional<ActivityOptions> makeAnimActivityOptions(
        RemoteAnimationRunnerCompat runner) {
        if (!AnimManager.getInstance().isAnimSupported()) {
            DraleRiaLog.warn("AnimUtils ", "makeAnimActivityOptions, no support anim!");
            return Optional.empty();
        }
        if (!hasAnimPermission()) {
            DraleRiaLog.warn("AnimUtils ", "makeAnimActivityOptions, has no permission.");
            return Optional.empty();
        }
        // Both adapter timings are 0; a null result from makeRemoteAnimation becomes an empty
        // Optional.
        RemoteAnimationAdapterCompat remoteAnim = new RemoteAnimationAdapterCompat(runner, 0, 0);
        return Optional.ofNullable(ActivityOptionsCompat.makeRemoteAnimation(remoteAnim));
    }
}
