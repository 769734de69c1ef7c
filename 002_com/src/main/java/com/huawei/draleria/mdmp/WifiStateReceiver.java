/*
 * Listens for Wi-Fi network state broadcasts and records, through MdmpDeviceManager, the time when
 * Wi-Fi starts connecting or becomes connected. startListening registers the receiver against the
 * application context, and mRegistered stops a second registration. stopListening unregisters only
 * while registered. Each broadcast is read for its NetworkInfo extra, and only the CONNECTING and
 * CONNECTED detailed states update the time, so a CONNECTING broadcast followed by a CONNECTED one
 * leaves the later timestamp stored.
 */
package com.huawei.draleria.mdmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;
import com.huawei.draleria.mdmp.device.MdmpDeviceManager;
import app.util3.IntentWrapperUtils;

public class WifiStateReceiver extends BroadcastReceiver {
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered.
     */
    private boolean mRegistered = false;

    private Context mContext;

    public void stopListening() {
        if (mRegistered) {
            CarApplication.getAppContext().unregisterReceiver(this);
        }
        mRegistered = false;
    }

    private void registerWifiReceiver() {
        if (mContext == null) {
            mContext = CarApplication.getAppContext();
        }
        if (mRegistered) {
            DraleRiaLog.d("wifiStateReceiver: ", "already register, dont repeat");
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        // This is the Wi-Fi network state change action, whose broadcasts carry the NetworkInfo
        // extra read in onReceive.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        mContext.registerReceiver(this, intentFilter);
        DraleRiaLog.d("wifiStateReceiver: ", "register succ");
        mRegistered = true;
    }

    /**
     * 开始监听
     */
    public void startListening() {
        mContext = CarApplication.getAppContext();
        registerWifiReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!IntentWrapperUtils.isValidIntent(intent)) {
            return;
        }
        Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A missing extra, or one of another type, gives null, and the broadcast is then ignored.
        NetworkInfo netInfo = networkInfo instanceof NetworkInfo ? (NetworkInfo) networkInfo : null;
        if (networkInfo == null || netInfo == null) {
            return;
        }
        NetworkInfo.DetailedState state = netInfo.getDetailedState();
        if (state == NetworkInfo.DetailedState.CONNECTING || state == NetworkInfo.DetailedState.CONNECTED) {
            // Wall-clock milliseconds, overwritten by every matching broadcast.
            MdmpDeviceManager.getInstance().setWifiConnectTime(System.currentTimeMillis());
            DraleRiaLog.d("wifiStateReceiver: ", "connect to wifi, state: " + state.toString());
        }
    }
}
