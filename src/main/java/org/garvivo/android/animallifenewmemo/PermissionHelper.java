/*
 * Static helpers that check whether the app may post notifications and schedule exact alarms, open
 * the matching system settings screens, request the notification permission at runtime, and show a
 * dialog asking the user to grant one of the two. When a settings screen cannot be started, the
 * code falls back to the app details screen. If that screen also fails, the error is only printed.
 * showPermissionDialog ties these together: a reason code of 1 or 2 picks both the message shown
 * and the settings screen its request button opens.
 */
package org.garvivo.android.animallifenewmemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.garvivo.android.animallifenewmemo.common.AlarmScheduler;
import org.garvivo.android.animallifenewmemo.common.Analytics;
import org.garvivo.android.animallifenewmemo.common.CustomDialog;

public class PermissionHelper {
    // 通知が有効かどうかチェック
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // 正確なアラームが可能かチェック
    public static boolean canScheduleExactAlarms(Activity activity) {
        // The version rule lives in AlarmScheduler.canScheduleExact, so this check and the
        // scheduling path always agree. The AlarmManager is taken from the application object
        // rather than the activity.
        AlarmManager alarmManager = (AlarmManager) activity.getApplication().getSystemService(Context.ALARM_SERVICE);
        return AlarmScheduler.canScheduleExact(alarmManager);
    }

    // 通知設定を開く
    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // The target package is passed as a literal string rather than read from the context.
            intent.putExtra("android.provider.extra.APP_PACKAGE", "org.garvivo.android.animallifenewmemo");
            // NEW_TASK lets the call succeed when the context is not an activity, as with the
            // application context that showPermissionDialog passes in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the screen, such as no activity handling the action, falls back
            // to the app's details screen.
            openAppSettings(context);
        }
    }

    // アラーム設定を開く
    public static void openExactAlarmSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Same fallback as for notification settings, reached for example when no activity
            // handles the exact-alarm action.
            openAppSettings(context);
        }
    }

    // アプリの詳細設定を開く
    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package: URI selects this app's own page in the system app details screen.
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only Android 13 (API 33) and later have a runtime POST_NOTIFICATIONS permission, so earlier
     * versions return at once. Request code 100 is what the activity's permission result callback
     * receives. The call returns before the user answers.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // (API 33未満は何もしない)
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // (POST_NOTIFICATIONS権限をリクエストする)
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);
        }
    }

    /**
     * A reason of 1 means notifications and 2 means exact alarms. Any other value keeps the
     * layout's default message and makes the request button only close the dialog.
     */
    public static void showPermissionDialog(Activity activity, int reason) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_request_permission, null);
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(view);

        TextView textMessage = view.findViewById(R.id.TextMessage);
        if(reason == 1) {
            textMessage.setText(R.string.request_notification);
        } else if(reason == 2) {
            textMessage.setText(R.string.request_alarm_schedule);
        }


        // Close
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // RequestPermission
        view.findViewById(R.id.ButtonRequestPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(reason == 1) {
                    // The application context is passed, which is why the settings openers add
                    // FLAG_ACTIVITY_NEW_TASK.
                    openNotificationSettings(activity.getApplicationContext());
                } else if(reason == 2) {
                    openExactAlarmSettings(activity.getApplicationContext());
                }

                dialog.cancel();
            }
        });
        dialog.show();
        // The view event is logged once each time the dialog is shown, not on button taps.
        Analytics.getInstance().logView("dialog", "request_permission");
    }
}
