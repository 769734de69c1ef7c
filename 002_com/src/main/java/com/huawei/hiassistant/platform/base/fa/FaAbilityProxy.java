/*
 * Queries installed module info and launches abilities through the local-ability libraries,
 * turning failures into logged, quiet results instead of exceptions. getModuleInstalledAndVersion
 * fills a Bundle with "isInstalled" and "versionName" only when the named module is found. An
 * empty Bundle therefore means the module was not found, the input was empty, or the lookup
 * failed. startFaAbility hands the intent straight to AbilityProxy and catches the three listed
 * runtime exceptions.
 */
package com.huawei.hiassistant.platform.base.fa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.ability.AbilityProxy;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.ohos.localability.BundleAdapter;
import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.ohos.localability.base.HapModuleInfo;

import java.util.List;
import java.util.Optional;

/**
 * Fa Ability Proxy(包裹Fa真实调用)
 */
public class FaAbilityProxy implements FaAbilityInterface {
    private static final String TAG = "FaAbilityProxy";

    /**
     * 获取指定Fa、Ability是否安装的接口
     *
     * @param bundleName fa名
     * @param moduleName fa moduleName
     * @return Bundle
     */
    @Override
    public Bundle getModuleInstalledAndVersion(String bundleName, String moduleName) {
        KitLog.info(TAG, "getModuleInstalledAndVersion");
        // The Bundle is created first so every early return hands back the same empty result;
        // callers must read a missing "isInstalled" key as not installed.
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(moduleName)) {
            KitLog.error(TAG, "bundleName or moduleName is empty");
            return bundle;
        }
        Optional<BundleInfo> bundleInfos = BundleAdapter.getBundleInfo(bundleName, 0);
        if (!bundleInfos.isPresent()) {
            KitLog.error(TAG, "get bundleInfo failed");
            return bundle;
        }
        List<HapModuleInfo> hapModuleInfoList = bundleInfos.get().getHapModuleInfos();
        if (hapModuleInfoList == null) {
            KitLog.error(TAG, "hapModuleInfoList is empty");
            return bundle;
        }
        for (HapModuleInfo hapModuleInfo : hapModuleInfoList) {
            // Matching is exact and case-sensitive, and the loop breaks at the first module with
            // that name, so a later entry with the same name is never read.
            if (moduleName.equals(hapModuleInfo.getModuleName())) {
                KitLog.debug(TAG, "moduleName:{} versionName:{}", hapModuleInfo.getModuleName(),
                        hapModuleInfo.getVersionName());
                bundle.putBoolean("isInstalled", true);
                // A null version name is stored as "", so once "isInstalled" is true the
                // "versionName" value is never null.
                String versionName = Optional.ofNullable(hapModuleInfo.getVersionName()).orElse("");
                bundle.putString("versionName", versionName);
                break;
            }
        }
        return bundle;
    }

    /**
     * 启动Fa_Ability
     *
     * @param context 上下文环境
     * @param intent  意图
     */
    @Override
    public void startFaAbility(Context context, Intent intent) {
        // Only the three caught exception types are swallowed; the failure is logged without the
        // exception and the caller gets no signal that the launch did not happen.
        try {
            KitLog.debug(TAG, "startAbility");
            AbilityProxy.startAbility(context, intent);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            KitLog.error(TAG, "startAbility Exception");
        }
    }
}
