/*
 * Null-tolerant wrappers around the system AlarmManager: a null context or PendingIntent makes
 * either call a no-op. The service is looked up per call, and the instanceof check also skips the
 * call when getSystemService returns null.
 */
package app.util3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * alarm utils
 *
 */
public class AlarmUtils {
    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        if (context == null || pendingIntent == null) {
            return;
        }
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        if (systemService instanceof AlarmManager) {
            ((AlarmManager) systemService).cancel(pendingIntent);
        }
    }

    /**
     * The arguments go unchanged to AlarmManager.setRepeating, which schedules the PendingIntent
     * at triggerAtMillis and then every intervalMillis.
     */
    public static void setRepeatingAlarm(Context context, int alarmType, long triggerAtMillis, long intervalMillis,
                                         PendingIntent pendingIntent) {
        if (context == null || pendingIntent == null) {
            return;
        }
        Object systemService = context.getSystemService(Context.ALARM_SERVICE);
        if (systemService instanceof AlarmManager) {
            ((AlarmManager) systemService).setRepeating(alarmType, triggerAtMillis, intervalMillis, pendingIntent);
        }
    }
}
