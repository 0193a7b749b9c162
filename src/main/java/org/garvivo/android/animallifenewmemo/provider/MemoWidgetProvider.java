/*
 * Keeps each home-screen memo widget in step with its own settings, which are stored in
 * AppPreferences under the widget id. onUpdate re-arms any alarm that is still flagged and then
 * redraws the widget. onReceive handles two actions: widget deletion, which clears every stored
 * setting and cancels the alarm, and the custom "action_pref_changed" broadcast, which redraws one
 * widget. updateWidgetView reads all the settings, builds a fresh RemoteViews and pushes it
 * through AppWidgetManager. onEnabled and onDisabled only log analytics events.
 */
package org.garvivo.android.animallifenewmemo.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.LayoutBackgrounds;
import org.garvivo.android.animallifenewmemo.MemoAlarmScheduler;
import org.garvivo.android.animallifenewmemo.StickerCatalog;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.Analytics;
import org.garvivo.android.animallifenewmemo.common.AppUtils;
import org.garvivo.android.animallifenewmemo.ui.MainActivity;

public class MemoWidgetProvider extends AppWidgetProvider {

    // ウィジェット関連の設定情報を削除
    public static void clearWidgetSettings(Context context, int appWidgetId) {
        // Skipped when the deletion broadcast carried no id; onReceive then passes the
        // INVALID_APPWIDGET_ID default, so no settings under that id are touched.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // 設定の削除
            AppPreferences.getInstance().removeMemoSticky(appWidgetId);
            AppPreferences.getInstance().removeMemoCharacter(appWidgetId);
            AppPreferences.getInstance().removeMemoTextSize(appWidgetId);
            AppPreferences.getInstance().removeMemoTextColorIndex(appWidgetId);
            AppPreferences.getInstance().removeMemoContents(appWidgetId);
            AppPreferences.getInstance().removeMemoOpacity(appWidgetId);

            // アラーム関連の削除
            MemoAlarmScheduler.cancelAlarm(context, appWidgetId);
            AppPreferences.getInstance().removeMemoAlarm(appWidgetId);
            AppPreferences.getInstance().removeMemoAlarmSound(appWidgetId);
            AppPreferences.getInstance().removeMemoAlarmTime(appWidgetId);
        }
    }

    // ウィジェットの表示を更新する
    public static void updateWidgetView(Context context, int appWidgetId) {
        // All values are read fresh on each call, so a redraw always shows what is stored now. The
        // three index values are used directly as array indices below, so they must be within the
        // bounds of textColors, characterImages and stickyImages.
        int textSize = AppPreferences.getInstance().getMemoTextSize(appWidgetId);
        int textColorIndex = AppPreferences.getInstance().getMemoTextColorIndex(appWidgetId);
        int characterIndex = AppPreferences.getInstance().getMemoCharacter(appWidgetId);
        int stickyIndex = AppPreferences.getInstance().getMemoSticky(appWidgetId);
        boolean isAlarm = AppPreferences.getInstance().isMemoAlarm(appWidgetId);
        String memoContent = AppPreferences.getInstance().getMemoContents(appWidgetId);
        int opacity = AppPreferences.getInstance().getMemoOpacity(appWidgetId);

        // The widget id is appended to the content URI, so widget 42 gets memoContentUri/42. The
        // URI becomes the launch intent's data, and that keeps the PendingIntent of each widget
        // distinct even though all of them use request code 0.
        final Uri uri = ContentUris.withAppendedId(LayoutBackgrounds.memoContentUri, appWidgetId);

        // ウィジェット用の表示を取得します
        int memoLayout = R.layout.widget_large_text;
        // Size code 0 is large, 1 is middle and 2 is small. Any other value, such as 3 or -1,
        // falls through to the xlarge layout, so the initial assignment above is always
        // overwritten.
        if (textSize == 0) {
            // ラージ
            memoLayout = R.layout.widget_large_text;
        } else if (textSize == 1) {
            // ミドル
            memoLayout = R.layout.widget_middle_text;
        } else if (textSize == 2) {
            // スモール
            memoLayout = R.layout.widget_small_text;
        } else {
            // よりラージ
            memoLayout = R.layout.widget_xlarge_text;
        }
        RemoteViews viewsWidget = new RemoteViews(context.getPackageName(), memoLayout);

        // メモ表示に色とか文字を設定
        viewsWidget.setTextColor(R.id.TextMemo, AppUtils.resolveColor(context,LayoutBackgrounds.textColors[textColorIndex]));
        viewsWidget.setTextViewText(R.id.TextMemo, memoContent);
        // ウィジェット用の表示(キャラクタ、表示、アラーム)
        viewsWidget.setImageViewResource(R.id.ImageIcon, StickerCatalog.characterImages[characterIndex]);
        viewsWidget.setImageViewResource(R.id.ImageBack, StickerCatalog.stickyImages[stickyIndex]);
        // GONE rather than INVISIBLE, so the hidden alarm icon takes up no space in the layout.
        viewsWidget.setViewVisibility(R.id.ImageAlarm, isAlarm ? View.VISIBLE : View.GONE);
        // Converts the stored 0-100 percentage to the 0-255 alpha range with integer division. For
        // example, 50 gives 50*255/100 = 12750/100 = 127, and 100 gives 255.
        viewsWidget.setInt(R.id.ImageBack, "setAlpha", opacity * 255 / 100);

        // クリック時の設定
        Intent intentLaunch = new Intent(context, MainActivity.class);
        intentLaunch.setData(uri);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. Intents that
        // differ only in their extras would share one PendingIntent here, which is why the
        // per-widget data URI matters.
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, intentLaunch, PendingIntent.FLAG_IMMUTABLE);
        // The click handler is attached to the background image, so tapping the sticky note opens
        // MainActivity for this widget.
        viewsWidget.setOnClickPendingIntent(R.id.ImageBack, pendingLaunchIntent);

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // updateAppWidget replaces the widget's whole view description, so every property must be
        // set on each call, not only the ones that changed.
        widgetManager.updateAppWidget(appWidgetId, viewsWidget);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // ログ
        Analytics.getInstance().logView("widget", "disable");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // ログ
        Analytics.getInstance().logView("widget", "enable");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so AppWidgetProvider still dispatches the standard widget actions to
        // onUpdate, onEnabled and onDisabled; the branches below add handling on top of that.
        super.onReceive(context, intent);

        final String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            // ウィジェット削除時の処理(設定削除)
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            clearWidgetSettings(context, appWidgetId);
        } else if ("action_pref_changed".equals(action)) {
            // ウィジェット更新時の処理(すでにウィジェットが存在する場合に表示を更新)
            Bundle b = intent.getExtras();
            // MemoAlarmReceiver sends this action with the id under EXTRA_APPWIDGET_ID once it has
            // cleared the alarm flag.
            int appWidgetId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            updateWidgetView(context, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The alarm is re-armed before the redraw, for each id the system asks to update whose
        // alarm flag is still set.
        for (int appWidgetId : appWidgetIds) {

            // アラームが仕掛けてあったら再セットする
            boolean isAlarm = AppPreferences.getInstance().isMemoAlarm(appWidgetId);
            if (isAlarm) {
                MemoAlarmScheduler.scheduleAlarm(context, appWidgetId);
            }
            updateWidgetView(context, appWidgetId);
        }
    }
}
