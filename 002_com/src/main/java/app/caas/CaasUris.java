/*
 * Builds the content URIs that CaasServiceImpl returns. Three of them extend hiCallUri by one path
 * segment each, for example hiCallUri plus "features". The missed-call log URI uses its own
 * authority and its own segment.
 */
package app.caas;

import android.net.Uri;

class CaasUris {
    public static final Uri hiCallUri = Uri.parse("content://com.huawei.hwvoipservice.hicall");
    public static final Uri featuresUri = hiCallUri.buildUpon().appendPath("features").build();
    public static final Uri hiCallStatusUri = hiCallUri.buildUpon().appendPath("caas_hicall_status").build();
    public static final Uri privacyUri = hiCallUri.buildUpon().appendPath("caas_privacy").build();

    public static final Uri missedCallLogUri = Uri.parse("content://com.huawei.hwvoipservice.missedcalllog").buildUpon().appendPath("caas_missed_call_log").build();
}
