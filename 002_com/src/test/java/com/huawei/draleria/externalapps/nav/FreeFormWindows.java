package com.huawei.draleria.externalapps.nav;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.huawei.draleria.launcher.mapwindowcard.FreeFormUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The maker's free-form windows, in which the car's map card opens a map app: their launch options
 * (ActivityOptions.setStackScale, the free-form windowing mode) exist only on the maker's phones.
 * Here the map app's activity is started with the intent that the card is given.
 */
@Implements(FreeFormUtils.class)
public class FreeFormWindows {
    @Implementation
    protected static void startFloatActivity(Context context, Intent intent, Rect rect) {
        context.startActivity(intent);
    }
}
