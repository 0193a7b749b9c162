/*
 * Fires when a memo alarm goes off. It shows a notification, clears the widget's alarm flag, asks
 * MemoWidgetProvider to redraw that widget, and opens MemoAlarmActivity for the same id. Clearing
 * the flag before the redraw broadcast is what removes the alarm icon from the widget.
 */
package org.garvivo.android.animallifenewmemo.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.animallifenewmemo.NotificationHelper;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.provider.MemoWidgetProvider;
import org.garvivo.android.animallifenewmemo.ui.MemoAlarmActivity;

/**
 * アラーム発動時のブロードキャストレシーバ。Intentのextraにウィジェットのidを持っておき、対象のidのアラーム状態を解除してウィジェットを更新する。
 */
public class MemoAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The id travels under the app's own "extra_appwidget_id" key, not EXTRA_APPWIDGET_ID. If
        // it is missing, the value is INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra("extra_appwidget_id", AppWidgetManager.INVALID_APPWIDGET_ID);

        // 通知を行う
        NotificationHelper.showAlarmNotification(context, appWidgetId);

        // ウィジェットのアラーム状態を解除
        AppPreferences.getInstance().setMemoAlarm(appWidgetId, false);

        // The redraw broadcast is sent only for a real widget id, but the notification, the flag
        // write and the alarm screen below still run for an invalid one.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // ウィジェット更新の通知を出す
            Intent configIntent = new Intent(context, MemoWidgetProvider.class);
            configIntent.setAction("action_pref_changed");
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.sendBroadcast(configIntent);
        }

        // アラーム画面を表示する
        Intent alarmIntent = new Intent(context, MemoAlarmActivity.class);
        // MemoAlarmActivity reads this same key in onCreate to choose which widget's memo to show.
        alarmIntent.putExtra("extra_appwidget_id", appWidgetId);
        // NEW_TASK is required when starting an activity from a receiver's non-activity context.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }
}
