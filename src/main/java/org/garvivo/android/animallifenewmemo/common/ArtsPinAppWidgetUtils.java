/*
 * Asks the launcher to pin a home-screen widget of the given provider class, and shows a toast
 * when the launcher reports success. The launcher calls back by sending the broadcast wrapped in a
 * PendingIntent, which reaches PinWidgetReceiver. That receiver is also registered at runtime on
 * the application context, and the static field makes repeat requests skip a second registration.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import org.garvivo.android.animallifenewmemo.R;

public class ArtsPinAppWidgetUtils {
    // 登録済みの完了時のBroadcastReceiver(一度だけ登録する)
    private static PinWidgetReceiver pinWidgetReceiver = null;

    public static void requestPinAppWidget(Context context, Class<? extends AppWidgetProvider> cls) {
        // getSystemService(Class) needs API 23 and requestPinAppWidget needs API 26. When the
        // manager is missing or the launcher does not support pinning, the method returns without
        // doing anything.
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);

        // ウィジェットを追加できるか判定する
        if (!(appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported())) {
            return;
        }

        ComponentName componentName = new ComponentName(context, cls);

        // 完了時の処理としてBroadcastReceiverを登録する
        String action = context.getPackageName() + ".ACTION_PIN_APP_WIDGET";
        if (pinWidgetReceiver == null) {
            pinWidgetReceiver = new PinWidgetReceiver();
            // Registering on the application context keeps the receiver from being tied to the
            // calling activity's lifetime.
            context.getApplicationContext().registerReceiver(
                    pinWidgetReceiver,
                    new IntentFilter(action));
        }

        // 追加処理を行う
        Intent pinnedShortcutCallbackIntent = new Intent(context, PinWidgetReceiver.class);
        pinnedShortcutCallbackIntent.setAction(action);

        // Request code 0 with an equal intent yields the same PendingIntent on each call.
        // FLAG_IMMUTABLE stops the launcher from altering it.
        PendingIntent successCallback =
                PendingIntent.getBroadcast(
                        context,
                        0,
                        pinnedShortcutCallbackIntent,
                        PendingIntent.FLAG_IMMUTABLE);

        // Passing null extras sends no configuration to the new widget. The call only shows the
        // system prompt and returns before the user decides.
        appWidgetManager.requestPinAppWidget(componentName, null, successCallback);
    }

    /**
     * ウィジェットの追加に成功した際に呼び出されるBroadcastReceiver
     */
    public static class PinWidgetReceiver extends BroadcastReceiver {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Toast表示する
            Toast.makeText(
                            context,
                            R.string.pin_app_widget_success,
                            Toast.LENGTH_LONG)
                    .show();
        }
    }
}
