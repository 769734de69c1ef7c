/*
 * Models one launcher entry: package, activity, label, icon, version, category type and the Intent
 * that starts it. The ResolveInfo constructor picks an Intent builder by type. Each builder starts
 * from getCommonIntent, which sets the component, package, car display id and whether a car
 * display exists, then adds its own action, category and extras. Type 3 is stored as 4, and its
 * Intent is wrapped inside one for MediaBaseActivity under the "realIntent" extra. Voice search
 * and car-type queries read the app's meta-data through LauncherAppsCompat on each call, with
 * nothing cached.
 */
package com.huawei.hicar.launcher.app.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ApplicationType;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.common.CommonUtil;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.display6.CarDisplayUtils;
import com.huawei.draleria.externalapps.media.MediaBaseActivity;

import java.util.Optional;

/**
 * Launcher entry whose launch Intent is fixed at construction from the type. Only the ResolveInfo
 * constructor builds an Intent; the other two leave getIntent() empty.
 */
public class AppInfo extends ItemInfoWithIcon {
    public static final String BACK_TO_CAR_ACTIVITY_NAME = "BackToCarActivity";
    public static final String BACK_TO_CAR_PACKAGE_NAME = "BackToCarPackage";
    /**
     * Values for mType. A 3 is never kept, since the ResolveInfo constructor stores it as 4.
     */
    public static final int COMMON_TYPE = 1;
    public static final int CONTACT_TYPE = 5;
    private static final String DATA_MODE = "dataMode";
    private static final int DEFAULT_CAR_DISPLAY_ID = 0;
    private static final String DISPLAY_ID = "displayId";
    public static final String DOWNLOAD_APP_ACTIVITY_NAME = "DownloadActivity";
    public static final String DOWNLOAD_APP_PACKAGE_NAME = "DownloadPackage";
    public static final int DOWNLOAD_TYPE = 7;
    public static final int ENTERTAINMENT_TYPE = 6;
    private static final String DRALERIA_MODE = "isDraleRiaMode";
    private static final String HIDE_HORIZONTAL = "1";
    private static final String HIDE_HORIZONTAL_FLAG = "hideHorizontalFlag";
    public static final int MAP_TYPE = 2;
    public static final int MEDIA_TYPE = 4;
    private static final String MUSIC_MODE = "musicMode";
    private static final String NOPLAY_WHEN_START = "0";
    private static final String NULL_STRING = "";
    private static final String OLD_MODE = "oldMode";
    private static final String PLAY_WHEN_START = "1";
    private static final String PLAY_WHEN_START_FLAG = "playWhenStart";
    private static final String TAG = "AppInfo ";
    public static final int TEMPLATE_MEDIA_TYPE = 3;
    public static final int UNKNOW_TYPE = 0;
    /**
     * Any non-empty value makes isSupportVoiceSearch true; null or empty reads as unsupported.
     */
    private String mVoiceSearchMetaDataValue;
    /**
     * The component and the activity name stay null only under the three-argument constructor,
     * which sets neither.
     */
    protected ComponentName mComponentName = null;
    protected Intent mIntent = null;
    protected String mPackageName = null;
    protected String mActivityName = null;
    private String mName = null;
    private Drawable mIcon = null;
    /**
     * Starts as OTHER_APP, and setBuilderState maps null back to OTHER_APP, so it is never null.
     */
    private ApplicationType mBuilderState = ApplicationType.OTHER_APP;
    private int mType;
    protected String mVersionName;
    /**
     * Set only by the ResolveInfo constructor; null otherwise.
     */
    private ResolveInfo resolveInfo;
    private boolean isTrialApp;
    private boolean isStartOnPhone;

    /**
     * A null package or class becomes an empty string, so a ComponentName is always built; no
     * Intent is made here, whatever the type.
     */
    public AppInfo(String name, Drawable icon, int type, String pkg, String cls) {
        this.mName = name;
        this.mIcon = icon;
        this.mVersionName = "";
        this.mPackageName = pkg == null ? "" : pkg;
        this.mActivityName = cls == null ? "" : cls;
        this.mComponentName = new ComponentName(this.mPackageName, this.mActivityName);
        this.mType = type;
    }

    /**
     * Package and activity come from info.activityInfo, so both must be non-null. Example: type 2
     * gives the map Intent, while 0, 7 or any other unmatched value leaves mIntent null.
     */
    public AppInfo(ResolveInfo info, String name, Drawable icon, int type, String version) {
        this.resolveInfo = info;
        ResolveInfo appResolveInfo = this.resolveInfo;
        this.mPackageName = appResolveInfo.activityInfo.packageName;
        this.mActivityName = appResolveInfo.activityInfo.name;
        this.mName = name;
        this.mIcon = icon;
        this.mVersionName = version;
        this.mComponentName = new ComponentName(this.mPackageName, this.mActivityName);
        this.mType = type;
        int i = this.mType;
        if (i == 1) {
            this.mIntent = makeLaunchCommonIntent(this.mComponentName);
        } else if (i == 2) {
            this.mIntent = makeLaunchMapIntent(this.mComponentName);
        } else if (i == 3) {
            // The stored type becomes MEDIA_TYPE while the Intent stays the template media one, so
            // getType() no longer tells such an entry from a plain type 4 app.
            this.mType = 4;
            this.mIntent = makeLaunchTemplateMediaIntent(this.mComponentName);
        } else if (i == 4) {
            this.mIntent = makeLaunchMediaIntent(this.mComponentName);
        } else if (i == 5) {
            this.mIntent = makeLaunchContactIntent(this.mComponentName);
        } else if (i == 6) {
            this.mIntent = makeLaunchEntertainmentIntent(this.mComponentName);
        }
    }

    /**
     * Leaves the component, activity name, icon and Intent null and the type 0, so isSameAppWith
     * on such an instance returns false.
     */
    public AppInfo(String packageName, String appName, String versionName) {
        this.mPackageName = packageName;
        this.mName = appName;
        this.mVersionName = versionName;
    }

    /**
     * Base Intent for every builder: explicit component and package, flags NEW_TASK plus
     * RESET_TASK_IF_NEEDED, and display extras. Example: a car display with id 2 gives displayId 2
     * and isDraleRiaMode true.
     */
    private Intent getCommonIntent(ComponentName appComponentName, String aciton) {
        boolean isDraleRiaMode;
        int displayId;
        // With no car display the Intent carries displayId 0 and isDraleRiaMode false.
        Display carDisplay = CarDisplayUtils.getCarDisplay().orElse(null);
        if (carDisplay != null) {
            isDraleRiaMode = true;
        } else {
            isDraleRiaMode = false;
        }
        if (carDisplay != null) {
            displayId = carDisplay.getDisplayId();
        } else {
            displayId = 0;
        }
        Intent intent = new Intent(aciton).setComponent(appComponentName).setPackage(appComponentName.getPackageName()).putExtra(DISPLAY_ID, displayId).putExtra(DRALERIA_MODE, isDraleRiaMode);
        // setFlags replaces any earlier flags; makeLaunchTemplateMediaIntent later overwrites
        // these with its own pair.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    private Intent makeLaunchCommonIntent(ComponentName appComponentName) {
        Intent intent = getCommonIntent(appComponentName, "huawei.intent.action.DRALERIA");
        intent.addCategory("huawei.intent.category.DRALERIA");
        return intent;
    }

    private Intent makeLaunchMapIntent(ComponentName appComponentName) {
        Intent intent = getCommonIntent(appComponentName, "huawei.intent.action.draleria.MAP");
        intent.addCategory("huawei.intent.category.draleria.MAP");
        return intent;
    }

    /**
     * On top of the base, adds the media action and category, a fixed music mode and hide flag,
     * and the package name, then decides the play-on-start extra.
     */
    private Intent makeLaunchMediaIntent(ComponentName appComponentName) {
        Intent intent = getCommonIntent(appComponentName, "huawei.intent.action.draleria.MEDIA");
        intent.addCategory("huawei.intent.category.draleria.MEDIA");
        intent.putExtra(MUSIC_MODE, OLD_MODE);
        intent.putExtra(HIDE_HORIZONTAL_FLAG, "1");
        intent.putExtra("packageName", this.mPackageName);
        String versionName = this.mVersionName;
        if (versionName == null || !CommonUtil.getMusicPkgName().equals(this.mPackageName)) {
            intent.putExtra(PLAY_WHEN_START_FLAG, "0");
        } else if (CommonWrapperUtil.compareVersions("12.11.7.0", versionName) < 0) {
            intent.putExtra(PLAY_WHEN_START_FLAG, "0");
        } else {
            intent.putExtra(PLAY_WHEN_START_FLAG, PLAY_WHEN_START);
        }
        return intent;
    }

    private Intent makeLaunchContactIntent(ComponentName appComponentName) {
        Intent intent = getCommonIntent(appComponentName, "huawei.intent.action.draleria.CONTACT");
        intent.addCategory("huawei.intent.category.draleria.CONTACT");
        return intent;
    }

    private Intent makeLaunchEntertainmentIntent(ComponentName appComponentName) {
        Intent intent = getCommonIntent(appComponentName, "huawei.intent.action.draleria.ENTERTAINMENT");
        intent.addCategory("huawei.intent.category.draleria.ENTERTAINMENT");
        return intent;
    }

    /**
     * The inner Intent targets the app itself with the media-permission action, and its flags are
     * replaced by NEW_TASK and CLEAR_TOP. The outer Intent opens MediaBaseActivity in a new,
     * separate task. It is created from the car display context when present, else the application
     * instance, and carries the package name and the inner Intent under "realIntent".
     */
    private Intent makeLaunchTemplateMediaIntent(ComponentName appComponentName) {
        Intent realIntent = getCommonIntent(appComponentName, "com.huawei.hicar.Media.Permission");
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        realIntent.addCategory("com.huawei.hicar.category.Media.Permission");
        realIntent.putExtra(MUSIC_MODE, DATA_MODE);
        realIntent.putExtra(HIDE_HORIZONTAL_FLAG, "1");
        Optional<Context> carContext = CarDisplayUtils.getCarDisplayContext();
        Intent intent = new Intent(carContext.isPresent() ? carContext.get() : CarApplication.getInstance(), MediaBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("packageName", appComponentName.getPackageName());
        intent.putExtra("realIntent", realIntent);
        return intent;
    }

    @Override // com.huawei.hicar.launcher.app.model.ItemInfoWithIcon
    public Optional<Intent> getIntent() {
        return Optional.ofNullable(this.mIntent);
    }

    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    public ResolveInfo getResolveInfo() {
        return this.resolveInfo;
    }

    public Drawable getmIcon() {
        return this.mIcon;
    }

    public void setBuilderState(ApplicationType state) {
        if (state == null) {
            this.mBuilderState = ApplicationType.OTHER_APP;
        } else {
            this.mBuilderState = state;
        }
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public String getmName() {
        return this.mName;
    }

    public ComponentName getComponentName() {
        return this.mComponentName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public int getType() {
        return this.mType;
    }

    /**
     * Compares package names only, so two entries for different activities of one package count as
     * the same app. A null argument, a null component on either side, or a missing own package
     * gives false.
     */
    public boolean isSameAppWith(AppInfo appInfo) {
        ComponentName componentName = this.mComponentName;
        if (componentName == null || componentName.getPackageName() == null) {
            DraleRiaLog.error(TAG, "mComponentName init failed");
            return false;
        } else if (appInfo == null || appInfo.getComponentName() == null) {
            DraleRiaLog.error(TAG, "appInfo params error");
            return false;
        } else if (this.mComponentName.getPackageName().equals(appInfo.getComponentName().getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public String getActivityName() {
        return this.mActivityName;
    }

    public boolean isTrialApp() {
        return this.isTrialApp;
    }

    public void setTrialApp(boolean isTrialApp) {
        this.isTrialApp = isTrialApp;
    }

    public void setIsStartOnPhone(boolean isStartOnPhone) {
        this.isStartOnPhone = isStartOnPhone;
    }

    public String getVersionName() {
        return this.mVersionName;
    }

    public ApplicationType getBuilderState() {
        return this.mBuilderState;
    }

    public String getVoiceSearchMetaDataValue() {
        return this.mVoiceSearchMetaDataValue;
    }

    public void setVoiceSearchMetaDataValue(String voiceSearchMetaDataValue) {
        this.mVoiceSearchMetaDataValue = voiceSearchMetaDataValue;
    }

    public boolean isSupportVoiceSearch() {
        return !TextUtils.isEmpty(this.mVoiceSearchMetaDataValue);
    }

    /**
     * Whether the media app lets voice search for a single song, from its boolean meta-data
     * "com.huawei.draleria.support.searchtype.song".
     *
     * @return true when declared
     */
    public boolean isSupportSearchTypeSong() {
        return isMetaDataTrue("com.huawei.draleria.support.searchtype.song");
    }

    /**
     * Whether the media app takes the voice collect and play mode commands, from its boolean meta-data
     * "com.huawei.draleria.support.voicecollect".
     *
     * @return true when declared
     */
    public boolean isSupportVoiceCollect() {
        return isMetaDataTrue("com.huawei.draleria.support.voicecollect");
    }

    /**
     * Only a Boolean TRUE counts; a missing key, a null result or a value of another type, such as
     * the string "true", gives false.
     */
    private boolean isMetaDataTrue(String key) {
        return Boolean.TRUE.equals(LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                .getApplicationMetaDataObject(this.mPackageName, key));
    }

    /**
     * The car types that the app is bound to, from its comma-separated meta-data
     * "com.huawei.draleria.filterCarType"; empty when the app declares none.
     *
     * @return the car types
     */
    public String[] getFilterCarType() {
        // Example: "a,b" gives two entries. Split keeps spaces, so "a, b" gives "a" and " b", and
        // trailing empty parts are dropped.
        String carTypes = LauncherAppsCompat.getInstance(CarApplication.getAppContext())
                .getApplicationMetaData(this.mPackageName, "com.huawei.draleria.filterCarType");
        return TextUtils.isEmpty(carTypes) ? new String[0] : carTypes.split(",");
    }
}
