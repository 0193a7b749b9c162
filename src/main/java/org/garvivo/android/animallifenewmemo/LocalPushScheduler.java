/*
 * Runs a staged reminder cycle driven by a one-shot alarm that is re-armed about every 24 hours.
 * updateLocalPush reads a stage number from AppPreferences. Once enough days have passed since the
 * stored start time, it advances the stage and shows a notification with bonus stamp images. The
 * stamp ids shown are saved as a comma-separated string, which loadStampIds parses back. The alarm
 * PendingIntent is rebuilt from the same action, package and request code every time, so
 * cancelAlarm matches the one that was scheduled.
 */
package org.garvivo.android.animallifenewmemo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.animallifenewmemo.common.AlarmScheduler;
import org.garvivo.android.animallifenewmemo.common.Analytics;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.receiver.LocalPushAlarmReceiver;

public class LocalPushScheduler {

    public static void cancelAlarm(Context context){
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancel(createBonusIntent(context));
    }

    /**
     * Returns exactly four ids in stored order, or null when the stored string does not split into
     * four parts or a part is not an integer. For example, "3,10,7,21" gives [3, 10, 7, 21] and
     * "3,10" gives null.
     */
    public static List<Integer> loadStampIds() {
        List<Integer> result = new ArrayList<>();
        String stampString = AppPreferences.getInstance().getBonusStamp();
        String[] split = stampString.split(",");
        if (split.length != 4){
            return null;
        }
        for (int i = 0; i < 4; i++){
            try {
                result.add(Integer.parseInt(split[i]));
            }catch (NumberFormatException e){
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    public static PendingIntent createBonusIntent(Context context){
        //アラーム用のintine
        Intent alarmIntent = new Intent(context, LocalPushAlarmReceiver.class);
        alarmIntent.setAction("org.garvivo.android.animallifenewmemo.alarm.BOUNS_NOTIFICATION");
        alarmIntent.setPackage(context.getPackageName());

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
        // PendingIntent, which is what lets cancel and scheduleExact refer to one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Compares the time since the stored start with day × 86,400,000 ms. Math.abs treats a start
     * time in the future the same as one in the past. For example, day 3 needs at least
     * 259,200,000 ms.
     */
    private static boolean isDaysElapsed(int day){
        long bonusPushStartTime = AppPreferences.getInstance().getLocalPushStartTime();
        if (Math.abs(System.currentTimeMillis() - bonusPushStartTime) >= 86400000L * day){
            return true;
        } else {
            return false;
        }
    }

    public static void logDialogPush(int status){
        // The stage number becomes part of the logged name, so stage 7 logs local_push_7.
        String contentsName = "local_push_"+ status;
        Analytics.getInstance().logView("dialog", contentsName);
    }

    public static void logNotificationPush(int status){
        String contentsName = "local_push_"+ status;
        Analytics.getInstance().logView("notification", contentsName);
    }

    private static void showLocalPush(Context context, int title, int text){
        showBonusPush(context, title, text, false);
    }

    /**
     * Takes stamp ids from StickerCatalog, stores them, maps the first four to drawable resources
     * and posts the notification, so at least four ids are needed. Nothing is shown or logged when
     * the catalog returns null. The logged stage is read after updateLocalPush has already stored
     * the new one.
     */
    private static void showBonusPush(Context context, int title, int text, boolean isSingle){

        List<Integer> keys = StickerCatalog.getInstance().getBonusStampIds();
        if (keys == null) {
            return;
        }

        saveStampIds(keys);

        List<Integer> values = new ArrayList<>();
        values.add(StickerCatalog.getInstance().getStampResource(keys.get(0)));
        values.add(StickerCatalog.getInstance().getStampResource(keys.get(1)));
        values.add(StickerCatalog.getInstance().getStampResource(keys.get(2)));
        values.add(StickerCatalog.getInstance().getStampResource(keys.get(3)));

        NotificationHelper.showBonusNotification(context,
                "action_local_push_bouns", title, text, values, isSingle);
        logNotificationPush(AppPreferences.getInstance().getLocalPushStatus());
    }

    /**
     * Replaces any pending daily check with one due 24 hours from now, without showing anything.
     */
    public static void refreshPushes(Context context){
        cancelAlarm(context);
        scheduleDailyCheck(context);
    }

    /**
     * Stage 0 moves to 1 and notifies at once. After that, 1→3, 3→7, 7→14 and 14→28 each wait
     * until the target stage's number of days since the start time. From 28 onward each step adds
     * 15, so 28→43→58, and uses the single-stamp layout.
     */
    public static void updateLocalPush(Context context){
        // Cleared first so that the early return for an unknown stage leaves no alarm pending.
        cancelAlarm(context);

        int currentStatus = AppPreferences.getInstance().getLocalPushStatus();
        if (currentStatus == 0){
            AppPreferences.getInstance().setLocalPushStatus(1);
            showLocalPush(context, R.string.notification_1day_title, R.string.notification_1day_text);
        } else if (currentStatus == 1){
            if (isDaysElapsed(3)){
                AppPreferences.getInstance().setLocalPushStatus(3);
                showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (currentStatus == 3){
            if (isDaysElapsed(7)){
                AppPreferences.getInstance().setLocalPushStatus(7);
                showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (currentStatus == 7){
            if (isDaysElapsed(14)) {
                AppPreferences.getInstance().setLocalPushStatus(14);
                showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (currentStatus == 14){
            if (isDaysElapsed(28)) {
                AppPreferences.getInstance().setLocalPushStatus(28);
                showLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if (currentStatus >= 28) {
            int newStatus = currentStatus + 15;
            if (isDaysElapsed(newStatus)) {
                AppPreferences.getInstance().setLocalPushStatus(newStatus);
                showBonusPush(context, R.string.notification_local_push_title, R.string.notification_local_push_1_text, true);
            }
        } else {
            // Any other stage value, such as 2 or a negative number, ends here and stops the daily
            // checks.
            return;
        }

        // Reached even when no stage advanced, so the check repeats daily until the next threshold
        // is passed.
        scheduleDailyCheck(context);
    }

    /**
     * Joins the ids with commas and no trailing separator, so [3, 10, 7, 21] becomes "3,10,7,21",
     * the form that loadStampIds expects.
     */
    private static void saveStampIds(List<Integer> stampIds) {
        int numStampIs = stampIds.size();
        StringBuilder itemsString = new StringBuilder();
        for (int i = 0; i < numStampIs; i++) {
            itemsString.append(stampIds.get(i));
            if (i != numStampIs - 1) {
                itemsString.append(",");
            }
        }
        AppPreferences.getInstance().setBonusStamp(itemsString.toString());
    }

    /**
     * Sets one exact RTC_WAKEUP alarm 86,400,000 ms (24 hours) from now. It does not repeat on its
     * own, so each run of updateLocalPush or refreshPushes must arm the next one.
     */
    public static void scheduleDailyCheck(Context context) {

        long triggerTime = System.currentTimeMillis();
        //24時間経過をチェックするため
        triggerTime += 86400000L; // 24時間

        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.scheduleExact(AlarmManager.RTC_WAKEUP, triggerTime,
                createBonusIntent(context));

    }
}
