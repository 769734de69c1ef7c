package com.huawei.draleria.base.entity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * APP信息实体类
 */
public class BaseAppInfo {
    /**
     * 普通应用
     */
    public static final int COMMON_TYPE = 1;

    /**
     * 地图应用
     */
    public static final int MAP_TYPE = 2;

    /**
     * 模板类媒体应用
     */
    public static final int TEMPLATE_MEDIA_TYPE = 3;

    /**
     * 传统多媒体应用
     */
    public static final int MEDIA_TYPE = 4;

    /**
     * 联系人类
     */
    public static final int CONTACT_TYPE = 5;

    /**
     * 娱乐类
     */
    public static final int ENTERTAINMENT_TYPE = 6;

    /**
     * 下载类APP
     */
    public static final int DOWNLOAD_TYPE = 7;

    /**
     * 未知类型的APP
     */
    public static final int UNKNOW_TYPE = 0;

    /**
     * BackToCar包名
     */
    public static final String BACK_TO_CAR_PACKAGE_NAME = "BackToCarPackage";

    /**
     * BackToCar类名
     */
    public static final String BACK_TO_CAR_ACTIVITY_NAME = "BackToCarActivity";


    private static final String TAG = "AppInfo ";

    private static final String HIDE_HORIZONTAL_FLAG = "hideHorizontalFlag";

    private static final String HIDE_HORIZONTAL = "1";

    private static final String NOPLAY_WHEN_START = "0";

    private static final String PLAY_WHEN_START = "1";

    private static final String PLAY_WHEN_START_FLAG = "playWhenStart";

    private static final String NULL_STRING = "";

    private static final String MUSIC_MODE = "musicMode";

    private static final String DATA_MODE = "dataMode";

    private static final String DRALERIA_MODE = "isDraleRiaMode";

    private static final String OLD_MODE = "oldMode";

    private static final String DISPLAY_ID = "displayId";

    /**
     * 默认车机屏幕为0
     */
    private static final int DEFAULT_CAR_DISPLAY_ID = 0;

    /**
     * 组件名
     */
    private ComponentName mComponentName;

    /**
     * 包名
     */
    private String mPackageName = NULL_STRING;

    /**
     * APP别名
     */
    private String mAppName = NULL_STRING;

    /**
     * APP图标
     */
    private Drawable mIcon;

    /**
     * Resolver信息
     */
    private ResolveInfo mResolveInfo;

    /**
     * launcher信息
     */
    private Intent mIntent;

    /**
     * App类型
     */
    private int mType;

    /**
     * 支持VoiceSearch一句话启动的metadata的值
     */
    private String mVoiceSearchMetaDataValue;

    /**
     * 版本名
     */
    private String mVersionName = NULL_STRING;

    /**
     * 类名
     */
    private String mActivityName = NULL_STRING;

    /**
     * 标记应用的来源
     */
    private ApplicationType mBuilderState = ApplicationType.OTHER_APP;

    /**
     * 获取Activity名
     *
     * @return 类名
     */
    public String getActivityName() {
        // Name, package, version and activity start as the empty string rather than null, but
        // their setters accept null, so a non-null result is only certain until a setter runs.
        return mActivityName;
    }

    /**
     * 获取应用名
     *
     * @return 应用名
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * 获取APP状态
     *
     * @return APP状态
     */
    public ApplicationType getBuilderState() {
        // Defaults to OTHER_APP when no state is set.
        return mBuilderState;
    }

    /**
     * 获取ComponentName
     *
     * @return ComponentName
     */
    public ComponentName getComponentName() {
        return mComponentName;
    }

    /**
     * 获取Icon
     *
     * @return Icon
     */
    public Drawable getIcon() {
        // Icon, intent, component name, resolve info and the voice-search value have no default
        // and stay null until set.
        return mIcon;
    }

    /**
     * 获取Intent
     *
     * @return Intent
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取ResolveInfo
     *
     * @return ResolveInfo
     */
    public ResolveInfo getResolveInfo() {
        return mResolveInfo;
    }

    /**
     * 获取APP类型
     *
     * @return APP类型
     */
    public int getType() {
        // Defaults to 0, the same value as UNKNOW_TYPE, when setType is never called.
        return mType;
    }

    /**
     * 获取版本名
     *
     * @return 版本名
     */
    public String getVersionName() {
        return mVersionName;
    }

    /**
     * 获取voicesearch meta data value
     *
     * @return voicesearch meta data value
     */
    public String getVoiceSearchMetaDataValue() {
        return mVoiceSearchMetaDataValue;
    }

    /**
     * 判断APP是否支持VoiceSearch
     *
     * @return 如果支持VoiceSearch，返回true；否则返回false
     */
    public boolean isSupportVoiceSearch() {
        // Both null and an empty string count as not supporting VoiceSearch; any other value, even
        // whitespace, counts as support.
        return !TextUtils.isEmpty(mVoiceSearchMetaDataValue);
    }

    /**
     * 设置Activity类名
     *
     * @param activityName 类名
     */
    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }

    /**
     * 设置应用名
     *
     * @param appName 应用名
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * 设置APP的状态
     *
     * @param builderState 状态
     */
    public void setBuilderState(ApplicationType builderState) {
        mBuilderState = builderState;
    }

    /**
     * 设置ComponentName意图
     *
     * @param componentName ComponentName意图
     */
    public void setComponentName(ComponentName componentName) {
        mComponentName = componentName;
    }

    /**
     * 设置Icon
     *
     * @param icon Icon
     */
    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /**
     * 设置显示的意图
     *
     * @param intent 显示意图
     */
    public void setIntent(Intent intent) {
        // Stores the reference it is given; only Builder.setIntent makes a copy.
        mIntent = intent;
    }

    /**
     * 设置包名
     *
     * @param packageName 包名
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 设置ResolveInfo
     *
     * @param resolveInfo ResolveInfo
     */
    public void setResolveInfo(ResolveInfo resolveInfo) {
        mResolveInfo = resolveInfo;
    }

    /**
     * 设置APP类型
     *
     * @param type APP类型
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * 设置APP的版本名
     *
     * @param versionName 版本名
     */
    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    /**
     * 设置支持VoiceSearch一句话启动的metadata的值
     *
     * @param voiceSearchMetaDataValue voicesearch meta data value
     */
    public void setVoiceSearchMetaDataValue(String voiceSearchMetaDataValue) {
        mVoiceSearchMetaDataValue = voiceSearchMetaDataValue;
    }

    /**
     * APP信息构建器
     */
    public static class Builder {
        // 构建的APP信息
        private BaseAppInfo mBaseAppInfo;

        public Builder() {
            // The builder owns one BaseAppInfo from construction on; every setter writes straight
            // into it.
            mBaseAppInfo = new BaseAppInfo();
        }

        /**
         * 获取构建好的APP信息
         *
         * @return 构建好APP信息
         */
        public BaseAppInfo create() {
            // Returns that same instance, not a copy: calling a builder setter after create still
            // changes the returned object, and repeated create calls share it.
            return mBaseAppInfo;
        }

        /**
         * 设置Activity类名
         *
         * @param activityName 类名
         * @return 构建器
         */
        public Builder setActivityName(String activityName) {
            mBaseAppInfo.setActivityName(activityName);
            return this;
        }

        /**
         * 设置应用名
         *
         * @param appName 应用名
         * @return 构建器
         */
        public Builder setAppName(String appName) {
            mBaseAppInfo.setAppName(appName);
            return this;
        }

        /**
         * 设置APP状态
         *
         * @param builderState 应用状态
         * @return 构建器
         */
        public Builder setBuilderState(ApplicationType builderState) {
            mBaseAppInfo.setBuilderState(builderState);
            return this;
        }

        /**
         * 设置ComponentName意图
         *
         * @param componentName ComponentName意图
         * @return 构建器
         */
        public Builder setComponentName(ComponentName componentName) {
            mBaseAppInfo.setComponentName(componentName);
            return this;
        }

        /**
         * 设置Icon
         *
         * @param icon icon
         * @return 构建器
         */
        public Builder setIcon(Drawable icon) {
            mBaseAppInfo.setIcon(icon);
            return this;
        }

        /**
         * 设置显示的意图
         *
         * @param intent 显示意图
         * @return 构建器
         */
        public Builder setIntent(Intent intent) {
            // A null intent is ignored, so any intent set earlier is kept rather than cleared.
            if (intent != null) {
                // The Intent copy constructor is used, so later changes to the caller's intent do
                // not show up in this info.
                mBaseAppInfo.setIntent(new Intent(intent));
            }
            return this;
        }

        /**
         * 设置包名
         *
         * @param packageName 包名
         * @return 构建器
         */
        public Builder setPackageName(String packageName) {
            mBaseAppInfo.setPackageName(packageName);
            return this;
        }

        /**
         * 设置resolver
         *
         * @param resolveInfo resolver
         * @return 构建器
         */
        public Builder setResolveInfo(ResolveInfo resolveInfo) {
            mBaseAppInfo.setResolveInfo(resolveInfo);
            return this;
        }

        /**
         * 设置APP的类型
         *
         * @param type APP类型
         * @return 构建器
         */
        public Builder setType(int type) {
            mBaseAppInfo.setType(type);
            return this;
        }

        /**
         * 设置APP的版本名
         *
         * @param versionName 版本名
         * @return 构建器
         */
        public Builder setVersionName(String versionName) {
            mBaseAppInfo.setVersionName(versionName);
            return this;
        }

        /**
         * 设置voicesearh的meta data值
         *
         * @param voicesearch voicesearch meta data值
         * @return 构建器
         */
        public Builder setVoiceSearchMetaData(String voicesearch) {
            // Passing null or an empty string here makes isSupportVoiceSearch return false.
            mBaseAppInfo.setVoiceSearchMetaDataValue(voicesearch);
            return this;
        }
    }
}
