/*
 * Keeps a table of compatible versions, fetched from the kit service, in memory and answers
 * compatibility queries from it. loadData requests the table and starts a 3 second timeout, and
 * either the service callback or the timeout reports to the last LoadCallback passed in. After one
 * successful load, later loadData calls report 0 at once. Queries use the table entry with the
 * highest SDK version not above the caller's, and fall back to permissive defaults when no entry
 * fits.
 */
package com.huawei.hwkitassistant.compatibility;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.hmskit.kit.api.ResponseEntity;
import com.huawei.hmskit.kitsupport.api.client.KitApiClient;
import com.huawei.hmskit.kitsupport.api.client.KitCallback;

import kit.connect.KitGetVersionTableResponse;

import version.CompatibleVersionRecord;
import version.SdkVersion;
import log.LogUtil;
import voice.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To retrieve compatible version table from server
 * The data will be saved in memory
 */
public class CompatibilityController implements CompatibilityPolicy {
    private static final String TAG = "CompatibleController";
    /**
     * Timer key for the pending load. Only one load timeout is tracked at a time.
     */
    private static final int ID_LOAD_DATA = 1010;
    private TaskScheduler timer;
    private List<CompatibleVersionRecord> compatibleList = new ArrayList<>();
    private String kitName;
    private boolean loaded = false;
    private LoadCallback loadCallback;

    public CompatibilityController(String kitNm, Looper looper) {
        timer = new TaskScheduler(looper);
        kitName = kitNm;
    }

    private void onLoadDataResult(int code, ResponseEntity response) {
        LogUtil.info(TAG, "onLoadDataResult result ", code);
        // Only code 0 marks the data as loaded, even when the entity has the wrong type and
        // nothing is parsed. Any other code leaves loaded false, so the next loadData fetches
        // again.
        if (code == 0) {
            if (response instanceof KitGetVersionTableResponse) {
                parseVersionTable((KitGetVersionTableResponse) response);
            } else {
                LogUtil.warn(TAG, "onLoadDataResult get unexpected entity type");
            }
            loaded = true;
        }
        // The callback gets the service code only while the timeout is still pending. A late
        // success still fills the table and sets loaded, but it is not reported.
        if (timer.cancelTask(ID_LOAD_DATA)) {
            if (loadCallback != null) {
                loadCallback.onLoadResult(code);
            }
        }
    }

    private void parseVersionTable(KitGetVersionTableResponse table) {
        // The list is cleared first, so a null table or a missing array leaves it empty rather
        // than keeping old records.
        compatibleList.clear();
        JSONObject jsonObj = table.getVersionTable();
        if (jsonObj == null) {
            return;
        }
        JSONArray versionList;
        try {
            versionList = jsonObj.getJSONArray("kit_verion_list");
        } catch (JSONException e) {
            LogUtil.warn(TAG, "retrieveFromJson got JSONException when parsing root");
            return;
        }
        int count = versionList.length();
        for (int n = 0; n < count; n++) {
            // Bad entries are skipped one at a time and the rest are kept.
            try {
                CompatibleVersionRecord record = CompatibleVersionRecord.parse(versionList
                    .getJSONObject(n));
                compatibleList.add(record);
            } catch (JSONException jsone) {
                LogUtil.warn(TAG, "retrieveFromJson got JSONException ", n);
            }
        }
    }

    /**
     * Picks the entry whose SDK version code is the highest one not above the caller's. For a
     * caller at 110 with entries 100, 105 and 120, the 120 entry is skipped and the diffs of 10
     * and 5 select 105. Entries with an invalid SDK version are ignored, the first entry wins on
     * equal diffs, and no match gives null.
     */
    private CompatibleVersionRecord findCompatibleRecord(SdkVersion sdk) {
        int verCode = sdk.getVersionCode();
        CompatibleVersionRecord record = null;
        int minDiff = Integer.MAX_VALUE;
        for (CompatibleVersionRecord entry : compatibleList) {
            SdkVersion sdkVer = new SdkVersion(entry.getSdkVersion());
            if (!sdkVer.isValid()) {
                continue;
            }
            int entryVerCode = sdkVer.getVersionCode();
            if (verCode >= entryVerCode) {
                int ver_diff = verCode - entryVerCode;
                if (ver_diff < minDiff) {
                    minDiff = ver_diff;
                    record = entry;
                }
            }
        }
        return record;
    }

    @Override
    public void loadData(@NonNull KitApiClient apiClient, @NonNull LoadCallback listener) {
        // Despite the annotations, null arguments are ignored and no callback is made.
        if (apiClient == null || listener == null) {
            return;
        }
        // Each call replaces the callback, so only the latest caller hears about a load in flight.
        loadCallback = listener;
        if (loaded) {
            loadCallback.onLoadResult(0);
        } else {
            LogUtil.info(TAG, "loadData called");
            apiClient.getKitVersionTable(kitName, new KitCallback() {
                @Override
                public void onResult(int code, String message, ResponseEntity response) {
                    onLoadDataResult(code, response);
                }
            });
            // After 3000 ms the callback gets code 800, and loaded stays false unless a late
            // success arrives.
            timer.scheduleTask(ID_LOAD_DATA, 3000, new Runnable() {
                @Override
                public void run() {
                    if (loadCallback != null) {
                        loadCallback.onLoadResult(800);
                    }
                }
            });
        }
    }

    @Override
    public boolean isCompatible(@NonNull SdkVersion sdk, @NonNull SdkVersion service) {
        // Every failure path here answers true, so missing or unusable data never blocks a caller.
        if (sdk == null || service == null) {
            LogUtil.error(TAG, "sdk or service version is null");
            return true;
        }
        if (!sdk.isValid() || !service.isValid()) {
            LogUtil.error(TAG, "isCompatible got invalid version");
            return true;
        }
        CompatibleVersionRecord record = findCompatibleRecord(sdk);
        if (record == null) {
            LogUtil.info(TAG, "No record found in compatible for SDK ver ", sdk);
            return true;
        }
        SdkVersion minServiceVersion = new SdkVersion(record.getServiceVersion());
        // Compatible when the service version code is at least the minimum service version of the
        // matched record.
        return service.getVersionCode() >= minServiceVersion.getVersionCode();
    }

    @Override
    public int getCompatibleVersion(@NonNull SdkVersion sdkVer) {
        if (sdkVer == null || !sdkVer.isValid()) {
            // The value 1 is returned for an invalid version and when no record matches.
            return 1;
        }
        CompatibleVersionRecord record = findCompatibleRecord(sdkVer);
        if (record == null) {
            return 1;
        }
        return record.getCompatibleVersion();
    }
}
