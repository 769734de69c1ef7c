/*
 * Static entry that delegates to CaasProviderHelper and returns its asynchronous Task for the home
 * country, passing the force-fetch flag through.
 */
package com.huawei.appgallery.markethomecountrysdk.api;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

import homecountry.CaasProviderHelper;

public class HomeCountryApi {
    public static Task<String> getHomeCountry(Context context, String packageName, boolean bforceFetch) {
        return CaasProviderHelper.fetchHomeCountry(context, packageName, bforceFetch);
    }
}
