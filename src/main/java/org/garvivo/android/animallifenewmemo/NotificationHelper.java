/*
 * Builds and posts the app's notifications and creates the channels they use. Each kind has a
 * fixed notification id, so posting it again replaces the earlier one: 2 for the ongoing memo, 3
 * for the local push message, 200 for a memo alarm and 300 for the bonus stamp notification. The
 * memo and alarm notifications read memo text and the character index from AppPreferences and take
 * their large icon from StickerCatalog.characterImages. Bonus notifications choose between
 * one-stamp and four-stamp custom layouts, and between separate collapsed and expanded views on
 * API 31+ and a single view on older versions.
 */
package org.garvivo.android.animallifenewmemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.garvivo.android.animallifenewmemo.common.Analytics;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.ui.MainActivity;

public class NotificationHelper {

    /**
     * Id 2 must match the id used by showMemoNotification to remove that notification.
     */
    public static void cancelMemoNotification(Context context){
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    /**
     * Id 3 must match the id used by showLocalPushNotification.
     */
    public static void cancelLocalPushNotification(Context context){
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(3);
    }

    /**
     * Runs only on API 26 and later, where channels exist. All three channels turn off lights and
     * sound; only the alarm channel vibrates and hides its badge. Creating a channel again with
     * the same id does not add a duplicate, so this can run at every start.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SOUND_OFF
            // NotificationChannelオブジェクトを作成
            NotificationChannel channelMemo = new NotificationChannel("channel_id",
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            // チャンネルのメタデータを含むオブジェクトを設定
            channelMemo.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelMemo.enableVibration(false);
            channelMemo.enableLights(false);
            // Passing null for the sound makes the channel silent. On API 26+ the channel's
            // settings, not the builder's, decide sound and vibration.
            channelMemo.setSound(null, null);
            // BADGE
            channelMemo.setShowBadge(true);

            // KISEKAE_MEMO_CHANNEL_ID
            // NotificationChannelオブジェクトを作成
            NotificationChannel channelKisekae = new NotificationChannel("channel_id_kisekae",
                    context.getString(R.string.notification_channel_name_kisekae),
                    NotificationManager.IMPORTANCE_HIGH);

            // チャンネルのメタデータを含むオブジェクトを設定
            channelKisekae.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelKisekae.enableVibration(false);
            channelKisekae.enableLights(false);
            channelKisekae.setSound(null, null);
            // BADGE
            channelKisekae.setShowBadge(true);

            // NotificationManagerにチャンネルを登録
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channelMemo);
            notificationManager.createNotificationChannel(channelKisekae);


            // ALARM_CHANNEL_ID
            NotificationChannel channelAlarm = new NotificationChannel("channel_id_alarm",
                    context.getString(R.string.notification_channel_name_alarm),
                    NotificationManager.IMPORTANCE_HIGH);
            // チャンネルのメタデータを含むオブジェクトを設定
            channelAlarm.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelAlarm.enableVibration(true);
            channelAlarm.enableLights(false);
            channelAlarm.setSound(null, null);
            // BADGE
            channelAlarm.setShowBadge(false);

            notificationManager.createNotificationChannel(channelAlarm);
        }
    }



    /**
     * Shows memo slot 0 as a persistent notification. Empty or null text falls back to the
     * memo_hint string.
     */
    public static void showMemoNotification(Context context) {
        AppPreferences preferences = AppPreferences.getInstance();
        String message = preferences.getMemoContents(0);
        int imageType = preferences.getMemoCharacter(0);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_launch_notification");
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent that has the same intent and
        // request code 0 before creating the new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String memoTitle = message;
        if (TextUtils.isEmpty(memoTitle)) {
            memoTitle = context.getString(R.string.memo_hint);
        }

        // 基本コンパクトViewを生成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id")
                .setContentIntent(pendingIntent)
                .setTicker(memoTitle)
                .setContentText(memoTitle)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.img_notification_icon)// 通知領域アイコン
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),StickerCatalog.characterImages[imageType]));

        Notification notification = builder.build();
        // Assigning flags replaces every flag the builder set with FLAG_ONGOING_EVENT alone, which
        // marks the notification as ongoing so it cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, notification);
    }

    /**
     * Opens MainActivity with the memo's content URI as its data, built by appending memoIndex to
     * LayoutBackgrounds.memoContentUri. Only an exactly empty title gets the hint here; unlike the
     * TextUtils check in showMemoNotification, a null title is passed through.
     */
    public static void showAlarmNotification(Context context, int memoIndex){
        Uri uri = ContentUris.withAppendedId(LayoutBackgrounds.memoContentUri, memoIndex);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(uri);

        String memoTitle = AppPreferences.getInstance().getMemoContents(memoIndex);
        if ("".equals(memoTitle)) {
            memoTitle = context.getString(R.string.memo_hint);
        }
        int imageType = AppPreferences.getInstance().getMemoCharacter(memoIndex);

        // Under request code 0, this PendingIntent replaces an earlier one only when the intents
        // match in action, data, component and categories. The differing data URIs keep memo
        // alarms apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_alarm")
                .setContentTitle(context.getString(R.string.alarm_notification_title))
                .setContentText(memoTitle)
                .setTicker(memoTitle)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setWhen(0L)
                .setSmallIcon(R.drawable.img_upgrade_notification)// 通知領域アイコン
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),StickerCatalog.characterImages[imageType]));

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 200 means a second alarm replaces the first notification instead of stacking
        // next to it.
        notificationManager.notify(200, notification);

        // ログ情報を送信
        Analytics.getInstance().logView("notification", "alarm");
    }

    /**
     * values holds drawable resource ids: one is read when isSingle is true, and four otherwise.
     * isSingle is also passed to MainActivity as extra_key_is_single.
     */
    public static void showBonusNotification(Context context, String action, int title, int text, List<Integer> values, boolean isSingle) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.putExtra("extra_key_is_single", isSingle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_kisekae")
                .setSmallIcon(R.drawable.img_upgrade_notification)// 通知領域アイコン
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0L);

        // Android12以降はカスタムレイアウト
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // From API 31 the collapsed and expanded views use separate layouts, and only the
            // expanded one shows the body text.
            RemoteViews collapsedView;
            RemoteViews expandedView;
            if(isSingle){
                collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
                collapsedView.setImageViewResource(R.id.ImageStamp01, values.get(0));
                collapsedView.setTextViewText(R.id.TextTitle, context.getString(title));

                expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
                expandedView.setImageViewResource(R.id.ImageStamp01, values.get(0));
                expandedView.setTextViewText(R.id.TextTitle, context.getString(title));
                expandedView.setTextViewText(R.id.TextText, context.getString(text));
            } else {
                collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_collapsed);
                collapsedView.setImageViewResource(R.id.ImageStamp01, values.get(0));
                collapsedView.setImageViewResource(R.id.ImageStamp02, values.get(1));
                collapsedView.setImageViewResource(R.id.ImageStamp03, values.get(2));
                collapsedView.setImageViewResource(R.id.ImageStamp04, values.get(3));
                collapsedView.setTextViewText(R.id.TextTitle, context.getString(title));

                expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push_expanded);
                expandedView.setImageViewResource(R.id.ImageStamp01, values.get(0));
                expandedView.setImageViewResource(R.id.ImageStamp02, values.get(1));
                expandedView.setImageViewResource(R.id.ImageStamp03, values.get(2));
                expandedView.setImageViewResource(R.id.ImageStamp04, values.get(3));
                expandedView.setTextViewText(R.id.TextTitle, context.getString(title));
                expandedView.setTextViewText(R.id.TextText, context.getString(text));
            }

            builder.setCustomBigContentView(expandedView);
            builder.setCustomContentView(collapsedView);

            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(300, notification);

            // Android12未満は従来のレイアウト
        }else{
            // Below API 31 a single view carries the stamps, title and text for both states.
            RemoteViews contentView;
            if(isSingle){
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
                contentView.setImageViewResource(R.id.ImageStamp01, values.get(0));
            }else {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_4bonus_push);
                contentView.setImageViewResource(R.id.ImageStamp01, values.get(0));
                contentView.setImageViewResource(R.id.ImageStamp02, values.get(1));
                contentView.setImageViewResource(R.id.ImageStamp03, values.get(2));
                contentView.setImageViewResource(R.id.ImageStamp04, values.get(3));
            }

            contentView.setTextViewText(R.id.TextTitle, context.getString(title));
            contentView.setTextViewText(R.id.TextText, context.getString(text));

            // On API 24 through 26 the view is set only as the big content view; on every other
            // version below 31 it becomes the normal content view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                builder.setCustomBigContentView(contentView);
            } else {
                builder.setCustomContentView(contentView);
            }

            // bigContentViewをサポートするAndroid4.1以降でレイアウトを適用
            Notification notification = builder.build();
            // On API 16 to 23 the built notification's bigContentView field is also set directly,
            // so the same view shows when expanded as well as collapsed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                notification.bigContentView = contentView;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(300, notification);
        }
    }

    /**
     * Posts a fixed-text message on the memo channel under id 3, which cancelLocalPushNotification
     * removes.
     */
    public static void showLocalPushNotification(Context context) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_local_push");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String message = context.getString(R.string.local_push_message);

        // 基本コンパクトViewを生成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id")
                .setContentIntent(pendingIntent)
                .setTicker(message)
                .setContentTitle(message)
                .setContentText(context.getString(R.string.local_push_message_text))
                .setAutoCancel(true)// 選択時に通知をキャンセルする
                .setWhen(System.currentTimeMillis())// 時刻の設定
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.img_gacha_notification)// 通知領域アイコン
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(3, notification);
    }

}
