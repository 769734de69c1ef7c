/*
 * Stand-in for the maker's app store core-service SDK: the outcome of connecting to the store.
 */
package com.huawei.appgallery.coreservice.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * A connection outcome.
 */
public interface IConnectionResult {
    String getErrorMessage();

    PendingIntent getResolution();

    int getStatusCode();

    boolean hasResolution();

    void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException;
}
