/*
 * Holds one app's package, display name, activity name, version name and category code, plus two
 * flags for whether it is the default app and whether it is running. The constructor sets
 * everything except the two flags, which stay false until setDefault or setRunning is called.
 * Every field can be changed later through its setter, and toString prints all seven fields.
 */
package com.huawei.draleria.deviceai.bean;

/**
 * app标签
 *
 */
public class AppLabel {
    /**
     * 未知类型
     */
    public static final int UNKNOW_TYPE = 0;

    /**
     * 通用类型
     */
    public static final int COMMON_TYPE = 1;

    /**
     * 地图类型
     */
    public static final int MAP_TYPE = 2;

    /**
     * 模板音乐类型
     */
    public static final int TEMPLATE_MEDIA_TYPE = 3;

    /**
     * 音乐媒体类型
     */
    public static final int MEDIA_TYPE = 4;

    /**
     * 联系人类型
     */
    public static final int CONTACT_TYPE = 5;

    /**
     * 娱乐类型
     */
    public static final int ENTERTAINMENT_TYPE = 6;

    /**
     * 应用包名
     */
    private String mPackageName;

    /**
     * 应用名
     */
    private String mName;

    /**
     * 应用Activity名
     */
    private String mActivityName;

    /**
     * 应用的分类类型
     */
    private int mType;

    /**
     * 应用的版本名
     */
    private String mVersionName;

    /**
     * 此应用是否为默认
     */
    private boolean mIsDefault;

    /**
     * 此应用是否正在运行
     */
    private boolean mIsRunning;

    /**
     * The parameters run package, name, type, versionName, activityName, with activityName last
     * and not in field order, so swapped string arguments still compile without error.
     */
    public AppLabel(String packageName, String name, int type, String versionName, String activityName) {
        this.mPackageName = packageName;
        this.mName = name;
        this.mType = type;
        this.mVersionName = versionName;
        this.mActivityName = activityName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The value is not checked against the type constants above; any int given to the constructor
     * or to setType is kept as it is.
     */
    public int getType() {
        return mType;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setActivityName(String activityName) {
        this.mActivityName = activityName;
    }

    public void setDefault(boolean aDefault) {
        mIsDefault = aDefault;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setRunning(boolean running) {
        mIsRunning = running;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    /**
     * String fields are printed inside single quotes and the int and booleans are not; a null
     * field prints as the text null.
     */
    @Override
    public String toString() {
        return "AppLabel{" +
            "mPackageName='" + mPackageName + '\'' +
            ", mName='" + mName + '\'' +
            ", mActivityName='" + mActivityName + '\'' +
            ", mType=" + mType +
            ", mVersionName='" + mVersionName + '\'' +
            ", mIsDefault=" + mIsDefault +
            ", mIsRunning=" + mIsRunning +
            '}';
    }
}
