/*
 * Static helpers for permission checks, loading an application icon as a bitmap of a given size,
 * and reading SMS messages from a broadcast intent's pdus and format extras. getApplicationIcon
 * loads the icon through PackageManager and hands it to drawableToBitmap, which redraws only icons
 * smaller than the requested size. Failures give an empty Optional or an empty array instead of
 * null.
 */
package app.notify2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import app.avatar.AvatarCache;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.io.Serializable;
import java.util.Optional;

/**
 * SMS Intent Helper
 */
public class SmsIntentHelper {
    /**
     * True only for a non-null context, a non-empty permission name and a granted check.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && !TextUtils.isEmpty(permission)
               && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Optional<Bitmap> getApplicationIcon(Context context, String packageName, int iconSize) {
        if (context == null || packageName == null) {
            return Optional.empty();
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return Optional.empty();
        }
        Drawable drawable = null;
        // A missing package is logged and leaves drawable null, so the result is empty.
        try {
            drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("SmsIntentHelper ", "getApplicationIcon has an error");
        }
        if (drawable != null) {
            return drawableToBitmap(drawable, iconSize);
        }
        return Optional.empty();
    }

    public static SmsMessage[] getMessagesFromIntent(Context context, Intent intent) {
        if (intent == null || context == null) {
            return new SmsMessage[0];
        }
        // Reading the SMS extras requires RECEIVE_SMS; without it an empty array is returned.
        if (!hasPermission(context, "android.permission.RECEIVE_SMS")) {
            DraleRiaLog.error("SmsIntentHelper ", "has no RECEIVE_SMS permission.");
            return new SmsMessage[0];
        }
        Serializable serializableExtra = IntentWrapperUtils.getSerializableExtra(intent, "pdus", null);
        if (!(serializableExtra instanceof Object[])) {
            return new SmsMessage[0];
        }
        Object[] pduObjects = (Object[]) serializableExtra;
        if (pduObjects.length <= 0) {
            DraleRiaLog.error("SmsIntentHelper ", "getMessagesFromIntent: Can not get pdus info from intent");
            return new SmsMessage[0];
        }
        String format = IntentWrapperUtils.getStringExtra(intent, "format");
        byte[][] pdus = new byte[pduObjects.length][];
        for (int i = 0; i < pduObjects.length; i++) {
            if (pduObjects[i] instanceof byte[]) {
                pdus[i] = (byte[]) pduObjects[i];
            }
        }
        byte[][] pduCopies = new byte[pdus.length][];
        SmsMessage[] smsMessageArr = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            pduCopies[i] = pdus[i];
            // Each PDU becomes one SmsMessage decoded with the intent's format extra, so the
            // result has the length of pdus.
            smsMessageArr[i] = SmsMessage.createFromPdu(pduCopies[i], format);
        }
        return smsMessageArr;
    }

    private static Optional<Bitmap> drawableToBitmap(Drawable drawable, int iconSize) {
        if (drawable == null) {
            return Optional.empty();
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Icons at least iconSize in both dimensions go through AvatarCache unscaled; with
        // iconSize 48, a 96x96 icon is kept, while a 32x32 one is drawn into a new 48x48 bitmap.
        if (intrinsicWidth >= iconSize && intrinsicHeight >= iconSize) {
            return AvatarCache.drawableToBitmap(drawable);
        }
        // An opacity other than -1 selects ARGB_8888; -1 is PixelFormat.OPAQUE, which needs no
        // alpha, so RGB_565 is used.
        Bitmap createBitmap = Bitmap.createBitmap(iconSize, iconSize, drawable.getOpacity() != -1 ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, iconSize, iconSize);
        drawable.draw(canvas);
        return Optional.ofNullable(createBitmap);
    }
}
