/*
 * Wraps AlarmManager to schedule one-shot alarms and cancel them by PendingIntent. It picks the
 * most precise call that the running Android version and the exact-alarm permission state allow.
 * The static check is shared with PermissionHelper, so the settings prompt and the scheduling path
 * use the same rule.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * アラームの設定・解除を担当するクラス
 */
public class AlarmScheduler {
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    // 正確なアラームが使えるかチェック
    public static boolean canScheduleExact(AlarmManager manager) {
        // Only on Android 12 and 13 does the answer come from the system's exact-alarm permission.
        // On 14 and later, and on 11 and earlier, this method reports true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14以降
            return true;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12以降
            return manager.canScheduleExactAlarms();
        }
        return true; // Android 11以前は常にtrue
    }

    public void scheduleExact(int type, long triggerAtMillis, PendingIntent operation) {
        if (canScheduleExact(alarmManager)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14以降
                // On Android 14 and later this branch uses the inexact set(), so the system may
                // delay delivery.
                alarmManager.set(type, triggerAtMillis, operation);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0以降
                // Allow-while-idle lets the alarm fire during Doze, which plain setExact does not.
                alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以降
                alarmManager.setExact(type, triggerAtMillis, operation);
            } else {
                alarmManager.set(type, triggerAtMillis, operation);
            }
        } else {
            // 正確なアラームが使えないときは通常のアラームにする
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    public void cancel(PendingIntent pi) {
        // Cancels every alarm whose PendingIntent matches this one under Intent.filterEquals.
        alarmManager.cancel(pi);
    }
}
