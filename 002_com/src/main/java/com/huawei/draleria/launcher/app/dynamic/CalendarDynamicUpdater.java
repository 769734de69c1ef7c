/*
 * Keeps a calendar launcher icon showing today's day of month and weekday. start registers a
 * broadcast receiver for date, time, time zone and locale changes and calls updateDate. updateDate
 * stores the current day and weekday under the object lock and posts refreshIcon to the background
 * handler. refreshIcon builds a two-entry DynamicIconData array, draws it over the calendar
 * background or stacks calendar package layers, and passes the result to the base class's
 * updateIcon. The constructor already subscribes to ConfigurationStatusManager, so destroy is
 * needed to undo both that subscription and the receiver.
 */
package com.huawei.draleria.launcher.app.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.hicar.launcher.app.model.AppInfo;

import bitmap.util.BitmapHelper;
import app.config.ConfigurationStatusManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.Calendar;
import java.util.Locale;
import java.util.Optional;

public class CalendarDynamicUpdater extends DynamicUpdater implements ConfigurationCallbacks {
    private static final String TAG = "CalenderDynamicUpdater ";

    private Context context;

    private BroadcastReceiver receiver;

    private IntentFilter intentFilter;

    /**
     * Day of month (1 to 31) and Calendar weekday constant (SUNDAY is 1). Both are written only
     * through setDate inside synchronized updateDate and read by synchronized buildIconData, so a
     * refresh never pairs a new day with an old weekday.
     */
    private int day;

    private int weekday;

    /**
     * Guards registerReceiver so that repeated start calls register the receiver once; destroy
     * resets it.
     */
    private boolean registered = false;

    public CalendarDynamicUpdater(AppInfo appInfo) {
        super(appInfo);
        context = CarApplication.getAppContext();
        initReceiver();
    }

    private void refreshIcon() {
        Optional<Drawable> drawable = createCalendarIcon();
        // If no dynamic icon can be made, the activity's own icon is used; if that is missing too,
        // the icon is set to null.
        updateIcon(drawable.orElse(getAppIcon().orElse(null)));
    }

    private Drawable getCalendarBackground(Context context) {
        // Prefers ic_calendar_background, rasterised and passed through
        // ResourcesEx.getOptimizationIcon. When that resource is missing or cannot become a
        // bitmap, the plain calendar_background resource is returned instead, and that may itself
        // be null.
        Drawable background = DynamicIconData.loadDrawableSafely(context.getResources(),
                "com.android.calendar", "ic_calendar_background");
        if (background != null) {
            Optional<Bitmap> bitmap = BitmapHelper.drawableToBitmap(background);
            if (bitmap.isPresent()) {
                Bitmap optimizationBitmap =
                        ResourcesEx.getOptimizationIcon(context.getResources(), bitmap.get());
                return new BitmapDrawable(context.getResources(), optimizationBitmap);
            }
        }
        return DynamicIconData.loadDrawableSafely(context.getResources(),
                "com.android.calendar", "calendar_background");
    }

    private Optional<Drawable> getAppIcon() {
        if (mAppInfo == null || context == null || context.getPackageManager() == null) {
            return Optional.empty();
        }
        ResolveInfo resolveInfo = mAppInfo.getResolveInfo();
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return Optional.ofNullable(resolveInfo.activityInfo.loadIcon(context.getPackageManager()));
        }
        return Optional.empty();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    DraleRiaLog.warn(TAG, "The onReceive intent is null");
                    return;
                }
                String action = intent.getAction();
                DraleRiaLog.info(TAG, "receive action:" + action);
                // Time, time zone and locale changes all set this flag, and any of them or a date
                // change triggers a full date reread, since each can alter the shown day or the
                // weekday text.
                boolean isLanguageChanged = Intent.ACTION_TIME_CHANGED.equals(action)
                        || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                        || Intent.ACTION_LOCALE_CHANGED.equals(action);
                if (Intent.ACTION_DATE_CHANGED.equals(action) || isLanguageChanged) {
                    DraleRiaLog.info(TAG, "update calendar icon");
                    CalendarDynamicUpdater.this.updateDate();
                }
            }
        };
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registration happens here rather than in start, so locale changes reach onLocalChanged
        // even before start runs.
        ConfigurationStatusManager.getInstance().registerCallback(this);
    }

    public static boolean isChinaRegion() {
        String country = Locale.getDefault().getCountry();
        // A null or empty country counts as this region, so the weekday layer gets the _ch suffix.
        return country == null || country.length() == 0 || "CN".equalsIgnoreCase(country);
    }

    private synchronized DynamicIconData[] buildIconData() {
        // For example, day 15 and weekday 3 in that region give layer names calendar15 and day3_ch
        // with values 15 and 3; both layers sit at offset 0,0.
        DynamicIconData dateData = new DynamicIconData("calendar" + day, day, 0, 0);
        String region = isChinaRegion() ? "_ch" : "_en";
        DynamicIconData date = new DynamicIconData("day" + weekday + region, weekday, 0, 0);
        return new DynamicIconData[] {dateData, date};
    }

    private boolean registerReceiver(Context context) {
        if (!registered && context != null && receiver != null && intentFilter != null) {
            context.registerReceiver(receiver, intentFilter, null, null);
            registered = true;
        }
        return false;
    }

    private void unregisterReceiver(Context context) {
        if (registered && context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private synchronized void updateDate() {
        Calendar now = Calendar.getInstance();
        // The current time is read on every call, so any trigger yields today's values in the
        // current time zone.
        setDate(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_WEEK));
        TaskExecutor.getInstance().getBackgroundHandler()
                .post(() -> refreshIconOnMainThread());
    }

    private void setDate(int day, int weekday) {
        this.day = day;
        this.weekday = weekday;
    }

    @Override
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        unregisterReceiver(context);
        // Clearing the receiver and filter makes later registerReceiver calls do nothing, so a
        // destroyed updater stays unregistered even if start is called again.
        intentFilter = null;
        receiver = null;
        registered = false;
    }

    public Optional<Drawable> createCalendarIcon() {
        DynamicIconData[] iconData = buildIconData();
        Drawable background = getCalendarBackground(context);
        // With a background, the text is drawn at the background's intrinsic size, combined with
        // it as an AdaptiveIconDrawable foreground, and then flattened to a bitmap.
        if (background != null) {
            Optional<Drawable> foreground =
                    DynamicIconDrawer.createIconDrawable(iconData, background.getIntrinsicWidth(),
                            background.getIntrinsicHeight(), context);
            Drawable icon = foreground.orElse(null);
            return BitmapHelper.drawableToBitmap(icon != null ? new AdaptiveIconDrawable(background, icon) : null)
                    .map(BitmapDrawable::new);
        }
        // Without a background, the icon is built by stacking the calendar package's named layers
        // from buildIconData.
        Optional<Bitmap> b = DynamicIconDrawer.drawDynamicBitmap(context, "com.android.calendar", iconData);
        return b.isPresent() ? BitmapHelper.toDrawable(b.get(), CarApplication.getAppContext()) : Optional.empty();
    }

    @Override
    public void start() {
        DraleRiaLog.info(TAG, "start");
        registerReceiver(context);
        // The manager may call start many times; the registered flag keeps a single receiver,
        // while each call still refreshes the date.
        updateDate();
    }

    private void refreshIconOnMainThread() {
        refreshIcon();
    }

    @Override
    public void onLocalChanged() {
        updateDate();
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        this.mAppInfo = appInfo;
    }
}
