/*
 * Schedules and cancels the exact alarm for one memo slot, firing at the time stored in
 * AppPreferences for that index. The index is both the request code and an intent extra, so alarms
 * for different slots do not replace each other, and cancel matches what was scheduled for the
 * same index.
 */
package org.garvivo.android.animallifenewmemo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.animallifenewmemo.common.AlarmScheduler;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.receiver.MemoAlarmReceiver;

public class MemoAlarmScheduler {

    public static void cancelAlarm(Context context, int index){
        AlarmScheduler sheduler = new AlarmScheduler(context);
        sheduler.cancel(createAlarmIntent(context, index));
    }

    public static void scheduleAlarm(Context context, int index) {
        long triggerTime = AppPreferences.getInstance().getMemoAlarmTime(index);

        new AlarmScheduler(context).scheduleExact(AlarmManager.RTC_WAKEUP, triggerTime, createAlarmIntent(context, index));
    }

    public static PendingIntent createAlarmIntent(Context context, int appWidgetId){
        //アラーム用のintine
        Intent alarmIntent = new Intent(context, MemoAlarmReceiver.class);
        alarmIntent.setAction("org.garvivo.android.animallifenewmemo.alarm.ALARM_ALERT");
        alarmIntent.putExtra("extra_appwidget_id", appWidgetId);
        alarmIntent.setPackage(context.getPackageName());

        // FLAG_UPDATE_CURRENT refreshes the extra on an existing PendingIntent for the same index
        // instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }
}
