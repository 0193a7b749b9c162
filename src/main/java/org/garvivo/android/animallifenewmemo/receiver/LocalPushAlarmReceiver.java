/*
 * Handles two custom alarm actions. On the local-push action, if gacha notifications are enabled,
 * the app has not been launched for longer than the limit, and the sticker collection is
 * incomplete, it replaces any shown local push notification with a new one and logs it. It then
 * always re-arms the push alarm, which keeps the check recurring. The bonus action is handed to
 * LocalPushScheduler.updateLocalPush.
 */
package org.garvivo.android.animallifenewmemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.garvivo.android.animallifenewmemo.LocalPushScheduler;
import org.garvivo.android.animallifenewmemo.PushAlarmScheduler;
import org.garvivo.android.animallifenewmemo.NotificationHelper;
import org.garvivo.android.animallifenewmemo.StickerCatalog;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.Analytics;

/**
 * ローカルプッシュ通知のアラーム受信
 */
public class LocalPushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (TextUtils.equals(action, "org.garvivo.android.animallifenewmemo.alarm.ALARM_LOCALPUSH")) {
            if (AppPreferences.getInstance().isGachaNotification()) {

                // 最終起動時間を取得
                long lastTime = AppPreferences.getInstance().getLastLaunchTime();

                // 通知時間判定
                long diffTime = Math.abs(System.currentTimeMillis() - lastTime);
                final long LocalPushLimit = 259100000L; // 約3日間

                // 通知判定
                if ((diffTime > LocalPushLimit) && !StickerCatalog.getInstance().isAllCollected()) {
                    // The earlier notification is cancelled before the new one is shown, so only
                    // the fresh copy remains.
                    NotificationHelper.cancelLocalPushNotification(context);
                    NotificationHelper.showLocalPushNotification(context);
                    // ログ
                    Analytics.getInstance().logView("notification", "gacha_fullstar");
                }
            }

            // アラームを再設定
            PushAlarmScheduler.cancelAlarm(context);
            PushAlarmScheduler.scheduleAlarm(context);

        } else if (TextUtils.equals(action, "org.garvivo.android.animallifenewmemo.alarm.BOUNS_NOTIFICATION")) {
            // The action string must match exactly the one used by whatever schedules this
            // broadcast.
            LocalPushScheduler.updateLocalPush(context);
        }
    }
}
