/*
 * Acts as a short-lived entry point opened through a callback URI, and finishes at the end of
 * onCreate on every path so it never stays on screen. It first reads the launching package from
 * the platform Activity's private referrer field by reflection. It then checks that package with
 * the third-party permission manager for icon access. Only for a permitted caller does it read the
 * URI query, where the pair cmd=verify and ret=0 asks the media activity manager to start the base
 * activity for that package.
 */
package com.huawei.draleria.externalapps.media.plugin.ipc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.externalapps.media.MediaActivityManager;

import app.util3.DraleRiaLog;

import java.lang.reflect.Field;

/**
 * 回调Activity，校验拉起方的权限后处理回调scheme中的指令
 *
 */
public class CallbackActivity extends Activity {
    private static final String TAG = "CallbackActivity ";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The referrer is read first because the package name it yields is both the subject of the
        // permission check and the argument later passed to the media activity manager.
        String referrer = reflectGetReferrer(this);
        boolean isPermission = isInvokerVerified(referrer);
        DraleRiaLog.debug(TAG, "onCreate isPermission: " + isPermission + " pkgName: " + referrer);

        if (isPermission) {
            processSchemeInfos(referrer);
        }
        // Reached whether or not the caller was permitted or any command ran, so this activity
        // only ever handles one intent.
        finish();
    }

    /**
     * 校验CallbackActivity的Invoker是否有权限启动与通信。
     *
     * @param pkgName 包名
     * @return 是否有权限
     */
    private boolean isInvokerVerified(String pkgName) {
        // reflectGetReferrer returns an empty string when the field is missing, unreadable or not
        // a String, so all of those cases end up rejected here.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "isActivityInvokerChecked false, get referrer is null");
            return false;
        }

        return ThirdAppAuthMgr.getInstance().isPermittedStrict(pkgName, null,
                ThirdPermissionEnum.ICON_ACCESS_PERMISSION);
    }

    private void processSchemeInfos(String pkgName) {
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.debug(TAG, " processSchemeInfos intent is null");
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            DraleRiaLog.debug(TAG, " uri is null");
            return;
        }
        // Uri.getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
        // such as "mailto:x", which is caught below and only logged.
        try {
            String cmd = uri.getQueryParameter("cmd");
            if (TextUtils.isEmpty(cmd)) {
                return;
            }
            String ret = uri.getQueryParameter("ret");
            DraleRiaLog.debug(TAG, "processSchemeInfos cmd: " + cmd + " ret: " + ret);
            // Only this exact pair triggers an action; any other command, any other result, or a
            // missing ret (null) is logged and ignored.
            if ("verify".equals(cmd) && "0".equals(ret)) {
                MediaActivityManager.getInstance().startBaseActivity(pkgName);
            }
        } catch (UnsupportedOperationException e) {
            DraleRiaLog.error(TAG, "processSchemeInfos UnsupportedOperationException");
        }
    }

    /**
     * 通过反射获取referrer
     *
     * @param activity activity
     * @return referrer
     */
    private String reflectGetReferrer(Activity activity) {
        // Starts empty so that every failure path returns a value isInvokerVerified treats as
        // unverified.
        String pkgName = "";
        try {
            Class<?> activityClass = Activity.class;
            // Looked up on Activity.class because getDeclaredField sees only fields declared by
            // that exact class, and this subclass does not declare mReferrer.
            Field field = activityClass.getDeclaredField("mReferrer");
            field.setAccessible(true);
            Object object = field.get(activity);
            if (object instanceof String) {
                pkgName = (String) object;
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            DraleRiaLog.error(TAG, "reflectGetReferrer Exception");
        }
        return pkgName;
    }
}
