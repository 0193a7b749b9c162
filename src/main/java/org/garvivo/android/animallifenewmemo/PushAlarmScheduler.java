/*
 * Arms a one-shot exact alarm 259,200,000 ms (three days) after the call, delivered to
 * LocalPushAlarmReceiver with the ALARM_LOCALPUSH action, and can cancel it. Its action differs
 * from the intent built by LocalPushScheduler, so the two alarms are separate PendingIntents even
 * though both use request code 0 and the same receiver.
 */
package org.garvivo.android.animallifenewmemo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.animallifenewmemo.common.AlarmScheduler;
import org.garvivo.android.animallifenewmemo.receiver.LocalPushAlarmReceiver;

public class PushAlarmScheduler {

    public static void cancelAlarm(Context context){
        AlarmScheduler sheduler = new AlarmScheduler(context);
        sheduler.cancel(createAlarmIntent(context));
    }

    private static PendingIntent createAlarmIntent(Context context){
        //アラーム用のintine
        Intent alarmIntent = new Intent(context, LocalPushAlarmReceiver.class);
        alarmIntent.setAction("org.garvivo.android.animallifenewmemo.alarm.ALARM_LOCALPUSH");
        alarmIntent.setPackage(context.getPackageName());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * The trigger time is counted from the moment of the call, not from any earlier trigger.
     */
    public static void scheduleAlarm(Context context) {
        long triggerTime = System.currentTimeMillis();
        triggerTime += 259200000L; // 3日

        new AlarmScheduler(context).scheduleExact(AlarmManager.RTC_WAKEUP, triggerTime, createAlarmIntent(context));
    }
}
