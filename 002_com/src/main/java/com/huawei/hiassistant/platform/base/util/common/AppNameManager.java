/*
 * Collects the display labels of every activity that the package manager resolves for a
 * MAIN/LAUNCHER intent, then appends a fixed set of names read from string resources. Labels that
 * are empty or that contain any separator or punctuation token checked by isSpecialString are
 * dropped. Resource names go through addNameIfNotExist, so they never duplicate a name already in
 * the list, while duplicate launcher labels are kept. The application context comes from
 * IAssistantConfig.
 */
package com.huawei.hiassistant.platform.base.util.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platformbase.R;

import java.util.ArrayList;
import java.util.List;

public class AppNameManager {
    public static List<String> getAllAppNames() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags of 0 apply no extra filtering, so each launcher activity is returned, including
        // several activities from one package.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        List<String> allAppNames = new ArrayList<>(0);
        String appName = "";
        for (ResolveInfo resolveInfo : resolveInfoList) {
            CharSequence charSequence = resolveInfo.loadLabel(packageManager);
            if (charSequence != null) {
                appName = charSequence.toString();
            }
            // Skips labels that cannot be used as plain names, for example one containing a comma
            // or a parenthesis.
            if (isSpecialString(appName)) {
                continue;
            }
            allAppNames.add(appName);
        }
        // 添加其他应用名称到list中
        addNameIfNotExist(allAppNames, context.getString(R.string.phoneservice));
        // Each resource name is compared with everything added so far, so a name equal to a
        // launcher label, or to an earlier resource name, appears only once.
        addNameIfNotExist(allAppNames, context.getString(R.string.lifeservice));
        addNameIfNotExist(allAppNames, context.getString(R.string.notepad1));
        addNameIfNotExist(allAppNames, context.getString(R.string.notepad2));
        addNameIfNotExist(allAppNames, context.getString(R.string.app_market));
        addNameIfNotExist(allAppNames, context.getString(R.string.flashlight));
        addNameIfNotExist(allAppNames, context.getString(R.string.game_center));
        addNameIfNotExist(allAppNames, context.getString(R.string.dial));
        addNameIfNotExist(allAppNames, context.getString(R.string.dial_panel));
        addNameIfNotExist(allAppNames, context.getString(R.string.dial_contact1));
        addNameIfNotExist(allAppNames, context.getString(R.string.dial_contact2));
        addNameIfNotExist(allAppNames, context.getString(R.string.dial_contact3));
        addNameIfNotExist(allAppNames, context.getString(R.string.dial_contact4));
        addNameIfNotExist(allAppNames, context.getString(R.string.contact));
        addNameIfNotExist(allAppNames, context.getString(R.string.sms));
        addNameIfNotExist(allAppNames, context.getString(R.string.alarm_clock));
        addNameIfNotExist(allAppNames, context.getString(R.string.scanner));
        addNameIfNotExist(allAppNames, context.getString(R.string.alarm_timer));
        addNameIfNotExist(allAppNames, context.getString(R.string.camera));
        addNameIfNotExist(allAppNames, context.getString(R.string.camera_help));
        addNameIfNotExist(allAppNames, context.getString(R.string.vassistant));
        resolveInfoList.clear();

        return allAppNames;
    }

    /**
     * Uses exact, case-sensitive equality through List.contains, which is a linear scan on each
     * call.
     */
    private static void addNameIfNotExist(List<String> allAppNames, String name) {
        if (!allAppNames.contains(name)) {
            allAppNames.add(name);
        }
    }

    /**
     * Returns true for null or empty input, or when any listed token appears anywhere in the
     * string; for example "Notes (Beta)" is rejected because of "(", while "My Notes" passes.
     */
    private static boolean isSpecialString(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        String[] specialStrings = new String[]{",", "(", ")", ":", ";", "[", "]", "{", "}", "!", "<", ">",
                "|", "=", "/", "\\", "*", "$", "#", "\t", System.lineSeparator()};

        for (String ss : specialStrings) {
            if (str.contains(ss)) {
                return true;
            }
        }

        return false;
    }

    private AppNameManager() {

    }
}
