/*
 * Robolectric tests that drive the memo app through its screens and broadcasts. They cover editing
 * and saving a memo, setting and firing a memo alarm, widget update, refresh, deletion and
 * pinning, alarm restore at start-up, and the widget's text size and background alpha. Helpers
 * find a memo's scheduled alarm by its intent, run queued main-thread tasks and read the rendered
 * widget text, while memo state is set and checked through the AppPreferences singleton.
 */
package org.garvivo.android.animallifenewmemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.ArtsPinAppWidgetUtils;
import org.garvivo.android.animallifenewmemo.provider.MemoWidgetProvider;
import org.garvivo.android.animallifenewmemo.receiver.BootCompleteReceiver;
import org.garvivo.android.animallifenewmemo.receiver.MemoAlarmReceiver;
import org.garvivo.android.animallifenewmemo.ui.MainActivity;
import org.garvivo.android.animallifenewmemo.ui.MemoAlarmActivity;
import org.garvivo.android.animallifenewmemo.ui.MemoEditActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemoAlarmWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    /**
     * Scans every scheduled alarm and returns the first whose saved intent has an action ending in
     * ".alarm.ALARM_ALERT" and a matching "extra_appwidget_id". A missing extra reads -1, so it
     * matches no real widget id. Returns null when nothing matches, which the tests use to assert
     * that an alarm was cancelled.
     */
    private ScheduledAlarm memoAlarm(int id) {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getAction().endsWith(".alarm.ALARM_ALERT") && i.getIntExtra("extra_appwidget_id", -1) == id) return a;
        }
        return null;
    }

    /**
     * Broadcasts and posted work wait on Robolectric's paused main looper until this runs them.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView widgetText(ShadowAppWidgetManager awm, int id) {
        return awm.getViewFor(id).findViewById(R.id.TextMemo);
    }

    private void prefChanged(int id) {
        // Targets MemoWidgetProvider explicitly with the widget id, then idles so the provider has
        // re-rendered before the test reads the view.
        app.sendBroadcast(new Intent(app, MemoWidgetProvider.class).setAction("action_pref_changed")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
    }

    // Edit screen: save keeps the text; back asks only with unsaved changes
    @Test
    public void editSaveAndBack() {
        Intent in = new Intent(app, MemoEditActivity.class).putExtra("extra_appwidget_id", 7);
        MemoEditActivity a = Robolectric.buildActivity(MemoEditActivity.class, in).setup().get();
        ((EditText) a.findViewById(R.id.edit_memo)).setText("buy milk");
        // Saving first means the later back key press finds no unsaved changes and finishes at
        // once.
        a.findViewById(R.id.LayoutSave).performClick();
        assertEquals("buy milk", prefs.getMemoContents(7));
        assertEquals(a.getString(R.string.activity_edit_saved_memo), ShadowToast.getTextOfLatestToast());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // A new activity for the same widget, now edited without saving, so LayoutBack shows the
        // confirmation dialog.
        a = Robolectric.buildActivity(MemoEditActivity.class, in).setup().get();
        ((EditText) a.findViewById(R.id.edit_memo)).setText("buy eggs");
        a.findViewById(R.id.LayoutBack).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.findViewById(R.id.ButtonYes).performClick();
        assertTrue(a.isFinishing());
        // Confirming Yes leaves without saving, so the stored memo is still the first text.
        assertEquals("buy milk", prefs.getMemoContents(7));
    }

    // Alarm set from the tools dialog, scheduled, fired: notification, widget refresh, alarm screen
    @Test
    public void memoAlarmSetAndFire() {
        // Granted so that the notification posted when the alarm fires gets recorded.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        int id = awm.createWidget(MemoWidgetProvider.class, R.layout.widget_middle_text);
        prefs.setMemoContents(id, "wake up");
        // The widget id rides on the data URI, built by appending it to memoContentUri.
        Intent launch = new Intent(app, MainActivity.class)
                .setData(ContentUris.withAppendedId(LayoutBackgrounds.memoContentUri, id));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        m.findViewById(R.id.LayoutTools).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.LayoutAlarm).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((ToggleButton) d.findViewById(R.id.ToggleAlarm)).setChecked(true);
        ((ToggleButton) d.findViewById(R.id.ToggleSound)).setChecked(false);
        d.findViewById(R.id.LayoutDate).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, like Calendar's, so 4 is the fifth month.
        dp.updateDate(2031, 4, 6);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        d.findViewById(R.id.LayoutTime).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(7, 5);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        d.findViewById(R.id.ButtonSave).performClick();

        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, which the pickers never set, so the
        // expected time compares exactly.
        c.clear();
        c.set(2031, 4, 6, 7, 5);
        assertTrue(prefs.isMemoAlarm(id));
        assertFalse(prefs.isMemoAlarmSound(id));
        assertEquals(c.getTimeInMillis(), prefs.getMemoAlarmTime(id));
        ScheduledAlarm alarm = memoAlarm(id);
        assertEquals(c.getTimeInMillis(), alarm.triggerAtTime);

        // The receiver is called directly with the intent that the scheduled PendingIntent wraps,
        // as if the alarm had fired.
        new MemoAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The alarm notification is looked up by id 200, and the memo text is read from its
        // standard text extra.
        assertEquals("wake up", shadowOf(nm).getNotification(200).extras.getCharSequence("android.text").toString());
        // Firing turns the memo's alarm flag off, so the alarm is one-shot.
        assertFalse(prefs.isMemoAlarm(id));
        assertEquals("wake up", widgetText(awm, id).getText().toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MemoAlarmActivity.class.getName(), started.getComponent().getClassName());
        MemoAlarmActivity alarmScreen = Robolectric.buildActivity(MemoAlarmActivity.class, started).setup().get();
        assertEquals("wake up", ((TextView) alarmScreen.findViewById(R.id.TextMemo)).getText().toString());
    }

    // Widget: update renders and re-schedules, pref change re-renders, deletion clears, pin toasts
    @Test
    public void widgetUpdateChangeDeleteAndPin() {
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        int id = awm.createWidget(MemoWidgetProvider.class, R.layout.widget_middle_text);
        prefs.setMemoContents(id, "hello");
        prefs.setMemoTextSize(id, 0);
        prefs.setMemoAlarm(id, true);
        prefs.setMemoAlarmTime(id, 1_900_000_000_000L);
        // Calling onReceive directly with an update intent re-renders the widget. Because the
        // alarm flag is on and a time is stored, it also re-schedules the alarm at that exact
        // time.
        new MemoWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        TextView text = widgetText(awm, id);
        assertEquals("hello", text.getText().toString());
        // Text size setting 0 renders at 17 px.
        assertEquals(17f, text.getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, awm.getViewFor(id).findViewById(R.id.ImageAlarm).getVisibility());
        assertEquals(1_900_000_000_000L, memoAlarm(id).triggerAtTime);

        prefs.setMemoContents(id, "bye");
        prefChanged(id);
        assertEquals("bye", widgetText(awm, id).getText().toString());

        // Deletion wipes the widget's stored memo to an empty string, turns its alarm off and
        // cancels the scheduled alarm.
        new MemoWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("", prefs.getMemoContents(id));
        assertFalse(prefs.isMemoAlarm(id));
        assertNull(memoAlarm(id));

        // With pinning reported as supported, the request succeeds and posts the success toast.
        awm.setRequestPinAppWidgetSupported(true);
        ArtsPinAppWidgetUtils.requestPinAppWidget(app, MemoWidgetProvider.class);
        idle();
        assertEquals(app.getString(R.string.pin_app_widget_success), ShadowToast.getTextOfLatestToast());
    }

    // Boot: BOOT_COMPLETED resolves to its receiver; the app's start re-schedules memo 0's alarm
    @Test
    public void bootRestoresMemoAlarm() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Checks the manifest: the first receiver matching BOOT_COMPLETED must be
        // BootCompleteReceiver.
        assertEquals(BootCompleteReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        // No alarm exists beforehand, so the one found afterwards must come from the start-up
        // path.
        assertNull(memoAlarm(0));
        prefs.setMemoAlarm(0, true);
        prefs.setMemoAlarmTime(0, 1_900_000_000_000L);
        ((MemoApplication) app).onCreate();
        // This alarm was scheduled by MemoApplication.onCreate, called directly on the application
        // object, from memo 0's stored flag and time.
        assertEquals(1_900_000_000_000L, memoAlarm(0).triggerAtTime);
    }

    // Widget layout by text size and sticky alpha by opacity
    @Test
    public void widgetLayoutAndAlphaRules() {
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        int id = awm.createWidget(MemoWidgetProvider.class, R.layout.widget_middle_text);
        // The expected pixel sizes and alphas line up with sizes and opacity by position. Each
        // expected alpha equals 255 × opacity / 100 with the fraction dropped, e.g. 50 gives
        // 127.5, so 127, and 30 gives 76.5, so 76.
        int[] sizes = {0, 1, 2, 5};
        float[] px = {17f, 14f, 12f, 22f};
        int[] opacity = {100, 50, 30, 80};
        int[] alpha = {255, 127, 76, 204};
        for (int i = 0; i < 4; i++) {
            prefs.setMemoTextSize(id, sizes[i]);
            prefs.setMemoOpacity(id, opacity[i]);
            // Each round goes through the pref-changed broadcast, so the path under test is the
            // provider's refresh, not a fresh update.
            prefChanged(id);
            assertEquals(px[i], widgetText(awm, id).getTextSize(), 0.01f);
            assertEquals(alpha[i], ((ImageView) awm.getViewFor(id).findViewById(R.id.ImageBack)).getImageAlpha());
        }
    }
}
