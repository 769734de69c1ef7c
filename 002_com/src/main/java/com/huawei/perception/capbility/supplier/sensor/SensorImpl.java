/*
 * Answers a node-grab request. The caller passes a Bundle carrying an IGrabNodeReceiver binder.
 * copyNode fills a response Bundle with the activity's intent extras and resolver data through
 * ActivityIntentSaver. It sends that Bundle back with result code 0, or with code -1 when there is
 * no activity or saving fails. The activity handed in is kept in mActivity and replaces any
 * earlier one.
 */
package com.huawei.perception.capbility.supplier.sensor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.RequiresApi;

import com.huawei.android.contentsensor.IGrabNodeReceiver;
import com.huawei.perception.reasoning.ActivityIntentSaver;
import com.huawei.perception.reasoning.PerceptionLog;

/**
 * node adaptation impl
 *
 */
public class SensorImpl {

    private static final String TAG = "SensorImpl ";

    private Activity mActivity;

    /**
     * Sends the result to the remote receiver; a RemoteException or NullPointerException is only
     * logged, so copyNode never sees a delivery failure.
     */
    private void callback(IGrabNodeReceiver grabNodeReceiver, int resultCode, Bundle bundle) {
        try {
            grabNodeReceiver.onNodeCallBack(resultCode, bundle, 0);
        } catch (RemoteException e) {
            PerceptionLog.error(TAG, "[callback] get an error of remote!!!");
        } catch (NullPointerException e) {
            PerceptionLog.error(TAG, "[callback] get an error of null!!!");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void copyNode(Activity activity, Bundle data) {
        try {
            if (data == null) {
                PerceptionLog.warn(TAG, "Bundle data is null!");
                return;
            }
            PerceptionLog.infof(TAG, "time_control copyNode start");
            mActivity = activity;
            // The binder is looked up under the key "IGrabNodeReceiver"; a missing binder gives a
            // null receiver, and the request then ends without any reply.
            IGrabNodeReceiver receiver = IGrabNodeReceiver.Stub.asInterface(data.getBinder("IGrabNodeReceiver"));
            if (receiver == null) {
                PerceptionLog.warn(TAG, "IGrabNodeReceiver is null!");
                return;
            }
            Bundle rsp = new Bundle();
            if (mActivity == null) {
                callback(receiver, -1, rsp);
                return;
            }
            // If either saver step throws, the error is logged and the receiver gets code -1 with an empty bundle.
            ActivityIntentSaver saver = new ActivityIntentSaver();
            try {
                saver.saveIntentExtras(mActivity, rsp);
                saver.saveActivityResolver(mActivity, rsp);
            } catch (Exception e) {
                PerceptionLog.info(TAG, "Bundle e: " + e.getMessage());
                callback(receiver, -1, new Bundle());
                return;
            }
            callback(receiver, 0, rsp);
        } catch (Exception e) {
            PerceptionLog.info(TAG, "Bundle e: " + e.getMessage());
        }
    }
}
