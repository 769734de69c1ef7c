/*
 * Stand-in for the maker's country detector (com.huawei.android.location.CountryDetectorEx): the
 * country comes from the network, else the SIM, else the locale; listeners get it on their looper.
 */
package com.huawei.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountryDetectorEx {
    private final Context context;
    private final Map<CountryListenerEx, Handler> listeners = new ConcurrentHashMap<>();

    public CountryDetectorEx(Context context) {
        this.context = context;
    }

    /** Tells whether the detector can be used. */
    public boolean isCountryDetectorValid() {
        return context != null;
    }

    /** Returns the upper-case ISO code of the current country, or null when none is known. */
    public String getCountryIso() {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (tm != null) {
            iso = tm.getNetworkCountryIso();
            if (iso == null || iso.isEmpty()) {
                iso = tm.getSimCountryIso();
            }
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso == null || iso.isEmpty() ? null : iso.toUpperCase(Locale.ROOT);
    }

    /** Adds the listener; it gets the current country on the looper. */
    public void addCountryListener(CountryListenerEx listener, Looper looper) {
        if (listener == null) {
            return;
        }
        Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        listeners.put(listener, handler);
        String iso = getCountryIso();
        handler.post(() -> listener.onCountryDetected(iso));
    }

    /** Removes the listener. */
    public void removeCountryListener(CountryListenerEx listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
