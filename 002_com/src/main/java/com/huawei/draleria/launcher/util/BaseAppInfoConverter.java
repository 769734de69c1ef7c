/*
 * Converts a launcher AppInfo into a BaseAppInfo through the BaseAppInfo builder and wraps the
 * result in an Optional. It copies the component, intent, package, activity, version, name,
 * builder state, type, resolve info and voice-search metadata.
 */
package com.huawei.draleria.launcher.util;

import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.Optional;

/**
 *通用app工具类
 *
 */
public class BaseAppInfoConverter {
    /**
     * AppInfo 转BaseAppInfo
     *
     * @param appInfo 被装换的
     * @return baseAppInfo
     */
    public static Optional<BaseAppInfo> toBaseAppInfo(AppInfo appInfo) {
        // A null input gives an empty Optional instead of an exception, so callers test for
        // presence rather than for null.
        if (appInfo == null) {
            return Optional.empty();
        }
        // An absent intent reaches the builder as null; every other field is passed through as
        // returned.
        return Optional.of(new BaseAppInfo.Builder()
            .setComponentName(appInfo.getComponentName())
            .setIntent(appInfo.getIntent().orElse(null))
            .setPackageName(appInfo.getPackageName())
            .setActivityName(appInfo.getActivityName())
            .setVersionName(appInfo.getVersionName())
            .setAppName(appInfo.getmName())
            .setBuilderState(appInfo.getBuilderState())
            .setType(appInfo.getType())
            .setResolveInfo(appInfo.getResolveInfo())
            .setVoiceSearchMetaData(appInfo.getVoiceSearchMetaDataValue())
            .create());
    }
}
