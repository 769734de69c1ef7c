/*
 * Call state built only through fromBundle, because the constructor is private. Each field is read
 * from its own bundle key. Missing numeric keys fall back to the same defaults as the field
 * initializers, while missing string keys become "" instead of staying null.
 */
package com.huawei.hicar.mdmp.cardata.incall.bean;

import android.os.Bundle;

import androidx.annotation.Nullable;


import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import app.util3.BundleUtils2;

public class InCallData {
    private int callApp = 0;
    /**
     * -1 is both the initial value and the fallback when "call_start_time_stamp" is absent.
     */
    private long callStartTimeStamp = -1;
    private int callingStatus = 0;
    private String callId;
    private String contactName;
    private int direction = 0;
    private String numMarkType;
    private int releaseCause = -1;
    /**
     * 100000 is the default response code, used here and again in fromBundle.
     */
    private int respCode = 100000;
    private String remoteNumber;

    /**
     * These annotations are discarded after compilation and declare no members, so they enforce
     * nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallApp {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CallStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface InCallDirection {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ReleaseCause {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RespCode {
    }

    private InCallData() {
    }

    @Nullable
    public static InCallData fromBundle(Bundle bundle) {
        // A null bundle gives null instead of an empty object, which is why callers see @Nullable.
        if (bundle == null) {
            return null;
        }
        InCallData inCallData = new InCallData();
        // String reads default to "", so a parsed object holds empty strings where the raw fields
        // would otherwise be null.
        inCallData.contactName = BundleUtils2.getString(bundle, "contact_name", "");
        inCallData.remoteNumber = BundleUtils2.getString(bundle, "remote_num", "");
        inCallData.direction = BundleUtils2.getInt(bundle, "direction", 0);
        inCallData.callingStatus = BundleUtils2.getInt(bundle, "calling_status", 0);
        inCallData.callStartTimeStamp = BundleUtils2.getLong(bundle, "call_start_time_stamp", -1L);
        inCallData.callId = BundleUtils2.getString(bundle, "call_id", "");
        inCallData.callApp = BundleUtils2.getInt(bundle, "call_app", 0);
        inCallData.numMarkType = BundleUtils2.getString(bundle, "num_mark_type", "");
        inCallData.releaseCause = BundleUtils2.getInt(bundle, "release_cause", -1);
        inCallData.respCode = BundleUtils2.getInt(bundle, "resp_code", 100000);
        return inCallData;
    }
}
