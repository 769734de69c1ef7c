package com.huawei.draleria.deviceai.util;

import android.content.Context;

import com.huawei.android.app.HiViewEx;
import com.huawei.draleria.base.BdReporter;

import app.constant.ConfigFlags;

import app.util3.DraleRiaLog;

import java.util.Set;

import org.json.JSONObject;

/**
 * Device ai bd report class
 *
 */
public class DeviceAiBdReport extends BdReporter {
    /**
     * Event id for ai device status
     */
    public static final int ID_DEVICE_AI_STATUE = 130;
    /**
     * Event id for plugin status
     */
    public static final int ID_PLUGIN_STATUS = 131;

    private static final String TAG = "DeviceAiBdReport ";

    static {
        // Runs when the class is initialized, so both ids are in the shared set before reportJ
        // checks them.
        Set<Integer> reportSet = BdReporter.REPORT_SET;
        reportSet.add(ID_PLUGIN_STATUS);
        reportSet.add(ID_DEVICE_AI_STATUE);
    }

    /**
     * report ID for JSON
     *
     * @param context   context
     * @param eventId   event id
     * @param eventJson 上报内容,格式为JSON
     */
    public static void reportJ(Context context, int eventId, JSONObject eventJson) {
        if (!BdReporter.checkEventId(eventId)) {
            return;
        }
        // Events are sent only when IS_CHINA is set and on version 11 or later; otherwise they are
        // dropped.
        if (IS_CHINA) {
            // is mainland version
            if (ConfigFlags.IS_VERSION_11_OR_LATER) {
                // The id sent to HiViewEx may differ from eventId.
                int realId = BdReporter.checkAndUpdateId(eventId);
                HiViewEx.report(HiViewEx.byJson(realId, eventJson).putAppInfo(context));
            } else {
                DraleRiaLog.info(TAG, "needn't report in the version below 11");
            }
        }
    }
}
