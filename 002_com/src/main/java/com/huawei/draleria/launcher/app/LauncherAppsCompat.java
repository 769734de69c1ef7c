package com.huawei.draleria.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import com.huawei.draleria.launcher.app.model.AppSignatures;

import java.util.List;

/**
 * Abstract facade for the car launcher's package queries. Callers reach it through getInstance,
 * which always returns one shared LauncherAppsCompatImpl.
 */
public abstract class LauncherAppsCompat {
    /**
     * Set once by getInstance and never cleared, so the instance lives as long as the class stays
     * loaded.
     */
    private static LauncherAppsCompat sInstance;

    /**
     * Protected, so only subclasses or same-package code can create instances. Other callers go
     * through getInstance.
     */
    protected LauncherAppsCompat() {
    }

    /**
     * Gets custom car action list.
     *
     * @return Custom car action list.
     */
    public abstract List<ResolveInfo> getCommonCarActivityList();

    /**
     * Gets car common action.
     *
     * @param packageName The package name.
     * @return car common activity.
     */
    public abstract ResolveInfo getCarCommonActivity(String packageName);

    /**
     * Gets car action.
     *
     * @param packageName The package name.
     * @return car activity.
     */
    public abstract ResolveInfo getCarActivity(String packageName);

    /**
     * Gets map car action list.
     *
     * @return Map car action list.
     */
    public abstract List<ResolveInfo> getCarMapActivityList();

    /**
     * Gets map car action.
     *
     * @param packageName The package name.
     * @return Map car action.
     */
    public abstract ResolveInfo getCarMapActivity(String packageName);

    /**
     * Gets media car action list.
     *
     * @return Media car action list.
     */
    public abstract List<ResolveInfo> getCarMediaActivityList();

    /**
     * Gets media template car action list.
     *
     * @return Media template car action list.
     */
    public abstract List<ResolveInfo> getTemplateCarMediaActivityList();

    /**
     * Gets the media car action.
     *
     * @param packageName The package name.
     * @return Media car action
     */
    public abstract ResolveInfo getCarMediaActivity(String packageName);

    /**
     * Gets the media template car action.
     *
     * @param packageName The package name.
     * @return Media template car action
     */
    public abstract ResolveInfo getTemplateCarMediaActivity(String packageName);

    /**
     * Gets car contacts action
     *
     * @param packageName The package name.
     * @return Car Contact action.
     */
    public abstract ResolveInfo getCarContactActivity(String packageName);

    /**
     * Gets all car contacts action
     *
     * @return Car All Contact action.
     */
    public abstract List<ResolveInfo> getCarContactActivityList();

    /**
     * Gets phone activity by contact acitvity
     *
     * @param contactInfo contact activity
     * @return Phone Contact action.
     */
    public abstract ResolveInfo getPhoneActivityByContactAcitvity(ResolveInfo contactInfo);

    /**
     * Gets entertainment car action
     *
     * @param packageName the package name.
     * @return the entertainment car action
     */
    public abstract ResolveInfo getCarEntertainmentActivity(String packageName);

    /**
     * Gets entertainment car action list
     *
     * @return the entertainment car action list
     */
    public abstract List<ResolveInfo> getCarEntertainmentActivityList();

    /**
     * Gets control car action list
     *
     * @return the control car action list
     */
    public abstract List<ResolveInfo> getCarControlActivityList();

    /**
     * Gets control car action
     *
     * @param packageName The package name.
     * @return the control car action
     */
    public abstract ResolveInfo getCarControlActivity(String packageName);

    /**
     * Gets car control app number.
     *
     * @return Car control app number
     */
    public abstract int getCarControlAppCount();

    /**
     * Gets car insurance app number.
     *
     * @return Car insurance app number
     */
    public abstract int getCarInsuranceAppCount();

    /**
     * Gets car maintenance app number.
     *
     * @return Car maintenance app number
     */
    public abstract int getCarServiceAppCount();

    /**
     * Gets map car app number.
     *
     * @return Map car app number
     */
    public abstract int getCarMapAppCount();

    /**
     * Gets media car app number.
     *
     * @return Media car app number
     */
    public abstract int getCarMediaAppCount();

    /**
     * Gets third part application launcher action list.
     *
     * @return Launcher action list
     */
    public abstract List<ResolveInfo> getOtherCommonCarActivityList();

    /**
     * get Car Insurance Service action list
     *
     * @return Car Service Activity list
     */
    public abstract List<ResolveInfo> getCarInsuranceServiceActivityList();

    /**
     * get Car Insurance Service action
     *
     * @param pkgName pkg name
     * @return Car Service Activity
     */
    public abstract ResolveInfo getCarInsuranceServiceActivity(String pkgName);

    /**
     * get Car Maintenance Service action list
     *
     * @return Car Service Activity list
     */
    public abstract List<ResolveInfo> getCarMaintenanceServiceActivityList();

    /**
     * get Car Maintenance Service action
     *
     * @param pkgName pkg name
     * @return Car Service Activity
     */
    public abstract ResolveInfo getCarMaintenanceServiceActivity(String pkgName);

    /**
     * begin listen applications change
     *
     * @param callback      change callback
     * @param callbackLooer handler for the callback
     */
    public abstract void addOnAppsChangedCallback(@NonNull OnAppsChangedCallbackCompat callback,
            Handler callbackLooer);

    /**
     * stop listen applications change
     *
     * @param callback change callback
     */
    public abstract void removeOnAppsChangedCallback(@NonNull OnAppsChangedCallbackCompat callback);

    /**
     * get actions lit by package name
     *
     * @param packageName pkg name
     * @param user        user handle
     * @return action list
     */
    public abstract List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user);

    /**
     * Gets activity label.
     *
     * @param info activity info
     * @return label
     */
    public abstract String getActivityLabel(ResolveInfo info);

    /**
     * Gets package signatures.
     *
     * @param packageName package name
     * @return signature
     */
    public abstract AppSignatures getSignatures(String packageName);

    /**
     * Gets activity icon.
     *
     * @param info activity info
     * @return icon
     */
    public abstract Drawable getActivityIcon(ResolveInfo info);

    /**
     * Gets activity by package name.
     *
     * @param packageName package name
     * @return activity
     */
    public abstract ResolveInfo getLauncherActivity(String packageName);

    /**
     * Resolves the given intent to a {@link LauncherActivityInfo}.
     *
     * @param intent The intent to resolve.
     * @param user   The UserHandle of the profile.
     * @return a LauncherActivityInfo object that can be used to launch the resolved component
     * under the given user.
     */
    public abstract LauncherActivityInfo resolveActivity(Intent intent, UserHandle user);

    /**
     * Gets application meta data.
     *
     * @param packageName package name
     * @param meta        meta key
     * @return meta value
     */
    public abstract String getApplicationMetaData(String packageName, String meta);

    /**
     * Gets application meta data.
     *
     * @param packageName package name
     * @param meta        meta key
     * @return meta value
     */
    public abstract Object getApplicationMetaDataObject(String packageName, String meta);

    /**
     * Gets version name.
     *
     * @param packageName package name
     * @return version name
     */
    public abstract String getVersionName(String packageName);

    /**
     * Get instance
     *
     * @param context the context
     * @return LauncherAppsCompat instance
     */
    public static synchronized LauncherAppsCompat getInstance(Context context) {
        // Creation is lazy and guarded by the class lock, so concurrent first calls get one
        // instance. Only the first call's context reaches the constructor; contexts passed on
        // later calls are ignored.
        if (sInstance == null) {
            sInstance = new LauncherAppsCompatImpl(context);
        }
        // Every caller shares this object, including LauncherAppState, which registers its model
        // as the apps-changed callback on it.
        return sInstance;
    }

    /**
     * A simple callback which lets callers listen for added, removed and changed packages.
     */
    public interface OnAppsChangedCallbackCompat {
        /**
         * Called when a package on a profile has changed.
         *
         * @param packageName package of the changed app
         * @param user        profile in which the change occurred
         */
        void onPackageChanged(String packageName, UserHandle user);

        /**
         * Called when a package is added to a profile.
         *
         * @param packageName package of the newly added app
         * @param user        profile in which the package was added
         */
        void onPackageAdded(String packageName, UserHandle user);

        /**
         * Called when a package is removed from a profile.
         *
         * @param packageName package of the removed app
         * @param user        profile in which the package was removed
         */
        void onPackageRemoved(String packageName, UserHandle user);
    }
}
