/*
 * Robolectric tests for MainActivity: the launch state, the memo input dialog, the tools dialog,
 * star recovery with the reward offer, the upgrade action and a missing notification permission.
 * launch() keeps the controller and activity in fields, so helpers find views in that activity or
 * the latest dialog, and tests can pause and resume it to run its resume-time logic again.
 * Expected values come from preferences set before launch or resume, traced through to views,
 * notifications, the clipboard, toasts and started intents.
 */
package org.garvivo.android.animallifenewmemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Kept so tests can call pause().resume() on the same activity and run its resume logic again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    /**
     * A null intent launches with the default intent; idling runs the UI work posted during setup.
     */
    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return a = controller.get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void inDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    /**
     * Opens the tools dialog and clicks the given item in the latest dialog.
     */
    private void tool(int id) {
        a.findViewById(R.id.LayoutTools).performClick();
        inDialog(id);
    }

    /**
     * Searches all text shown in the dialog's window for the string.
     */
    private boolean shows(Dialog d, int stringId) {
        return shadowOf(d.getWindow().getDecorView()).innerText().contains(a.getString(stringId));
    }

    /**
     * Counts the visible star images, 0 to 4.
     */
    private int stars() {
        int n = 0;
        for (int id : new int[]{R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            n += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    // Start: saved memo in the preview, remaining characters, 4 stars, push alarms scheduled.
    @Test
    public void start() {
        prefs.setMemoContents(0, "Buy milk");
        launch(null);
        assertEquals("Buy milk", text(R.id.TextPreviewMemo));
        // "Buy milk" has 8 characters, so 10000 - 8 = 9992 remain.
        assertEquals("9992 characters left", text(R.id.TextLimit));
        assertEquals(4, stars());
        Set<String> actions = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(actions.containsAll(Arrays.asList(
                "org.garvivo.android.animallifenewmemo.alarm.BOUNS_NOTIFICATION",
                "org.garvivo.android.animallifenewmemo.alarm.ALARM_LOCALPUSH")));
    }

    // Memo input dialog: typing, counter, save, clear, speech inserted at the cursor.
    @Test
    public void memoInput() {
        launch(null);
        a.findViewById(R.id.LayoutInput).performClick();
        Dialog d = dialog();
        EditText edit = d.findViewById(R.id.EditMemo);
        edit.setText("Hello world");
        // "Hello world" is 11 characters, so 10000 - 11 = 9989.
        assertEquals("9989 characters left", ((TextView) d.findViewById(R.id.TextLimit)).getText().toString());
        inDialog(R.id.LayoutSave);
        assertFalse(d.isShowing());
        assertEquals("Hello world", prefs.getMemoContents(0));
        assertEquals("Hello world", text(R.id.TextPreviewMemo));
        assertEquals("9989 characters left", text(R.id.TextLimit));

        a.findViewById(R.id.LayoutInput).performClick();
        d = dialog();
        edit = d.findViewById(R.id.EditMemo);
        // Posted work from opening the dialog runs for 100 ms before the cursor is placed after
        // "Hello", at position 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        edit.setSelection(5);
        inDialog(R.id.LayoutVoice);
        Intent speech = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // The speech result " big" is inserted at the cursor: "Hello" + " big" + " world" gives
        // "Hello big world".
        ArrayList<String> results = new ArrayList<>(List.of(" big"));
        shadowOf(a).receiveResult(speech, MainActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("Hello big world", edit.getText().toString());
        inDialog(R.id.LayoutClear);
        assertEquals("", edit.getText().toString());
        assertEquals("10000 characters left", ((TextView) d.findViewById(R.id.TextLimit)).getText().toString());
    }

    // Memo tools: status bar, copy, share, text size (review first), opacity, text colour.
    @Test
    public void memoTools() {
        prefs.setMemoContents(0, "Note");
        launch(null);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        a.findViewById(R.id.LayoutTools).performClick();
        ToggleButton toggle = dialog().findViewById(R.id.ToggleStatusbar);
        // Switching the status bar on posts notification 2 with the memo as ticker text; switching
        // it off cancels it.
        toggle.performClick();
        assertTrue(prefs.isNotification());
        assertEquals("Note", shadowOf(nm).getNotification(2).tickerText.toString());
        toggle.performClick();
        assertNull(shadowOf(nm).getNotification(2));
        assertFalse(prefs.isNotification());

        tool(R.id.LayoutClipboard);
        assertEquals("Note", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());

        tool(R.id.LayoutShare);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Note", share.getStringExtra(Intent.EXTRA_TEXT));

        tool(R.id.LayoutTextSize);
        // The text-size tool first shows a review dialog; Next and Close get past it to the size
        // choice.
        inDialog(R.id.ButtonNext);
        inDialog(R.id.ButtonClose);
        ((RadioButton) dialog().findViewById(R.id.RadioLarge)).setChecked(true);
        inDialog(R.id.ButtonYes);
        // Large is stored as index 0 and shows at 17 sp, converted to pixels with the scaled
        // density; Small is stored as index 2.
        assertEquals(0, prefs.getMemoTextSize(0));
        TextView preview = a.findViewById(R.id.TextPreviewMemo);
        assertEquals(17f * a.getResources().getDisplayMetrics().scaledDensity, preview.getTextSize(), 0.01f);
        tool(R.id.LayoutTextSize);
        ((RadioButton) dialog().findViewById(R.id.RadioSmall)).setChecked(true);
        inDialog(R.id.ButtonYes);
        assertEquals(2, prefs.getMemoTextSize(0));

        tool(R.id.LayoutOpacity);
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutOpacity).getVisibility());
        ((SeekBar) a.findViewById(R.id.SeekOpacity)).setProgress(20);
        assertEquals(50, prefs.getMemoOpacity(0));
        assertEquals(0.5f, a.findViewById(R.id.ImagePreviewSticky).getAlpha(), 0.001f);

        tool(R.id.LayoutTextColor);
        // ImageColor05 counts from one, so colour index 4 is saved and the preview uses
        // text_color_05.
        a.findViewById(R.id.ImageColor05).performClick();
        assertEquals(4, prefs.getMemoTextColorIndex(0));
        assertEquals(a.getColor(R.color.text_color_05), preview.getCurrentTextColor());
    }

    // Reward ad stand-in has no ad: at 0 stars the button stays the gacha.
    @Test
    public void rewardFallsBackToGacha() {
        // 0 stars, a launch time of now so no star is recovered, and the first-play dialog already
        // seen, so the press goes straight to the no-star dialog.
        prefs.setGameGachaStar(0);
        prefs.setLastLaunchTime(System.currentTimeMillis());
        prefs.setFirstGameGacha(false);
        launch(null);
        assertEquals(R.drawable.btn_gachya, a.findViewById(R.id.ImageGacha).getTag());
        assertEquals(a.getString(R.string.btn_gacha), text(R.id.TextGacha));
        a.findViewById(R.id.LayoutGacha).performClick();
        assertTrue(shows(dialog(), R.string.msg_no_star));
    }

    // Upgrade notification opens the upgrade dialog.
    @Test
    public void upgradeDialog() {
        launch(new Intent(app, MainActivity.class).setAction("action_upgrade_notify"));
        assertTrue(dialog().isShowing());
        assertTrue(shows(dialog(), R.string.msg_upgrade));
    }

    // Stars: +1 per 5 minutes, remainder kept, capped at 4; reward offered only at 0 stars after 3 hours.
    @Test
    public void starsAndRewardOffer() {
        launch(null);
        List<String> gachaTexts = new ArrayList<>();
        ((TextView) a.findViewById(R.id.TextGacha)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) {}
            public void onTextChanged(CharSequence s, int st, int b, int c) {}
            public void afterTextChanged(Editable s) { gachaTexts.add(s.toString()); }
        });
        long now = System.currentTimeMillis();
        prefs.setGameGachaStar(1);
        prefs.setLastLaunchTime(now - 12 * 60000L);
        // The carried remainder is 1 minute of elapsed time: 12 + 1 = 13 minutes gives two stars
        // (1 to 3) with 3 minutes, 180000 ms, left over; the tolerance allows for test run time.
        prefs.setRecoverTimeForStar(60000L);
        controller.pause().resume();
        assertEquals(3, stars());
        assertEquals(3, prefs.getGameGachaStar());
        assertEquals(180000L, prefs.getRecoverTimeForStar(), 10000L);
        // The last launch time is moved to the resume time so the same minutes are not counted
        // twice.
        assertTrue(prefs.getLastLaunchTime() >= now);

        // 9 minutes plus the 3 carried give 12, enough for two stars, but the count stops at 4 and
        // the remainder is reset to 0.
        prefs.setLastLaunchTime(now - 9 * 60000L);
        controller.pause().resume();
        assertEquals(4, stars());
        assertEquals(0L, prefs.getRecoverTimeForStar());
        assertFalse(gachaTexts.contains(a.getString(R.string.reward_loaded)));

        prefs.setGameGachaStar(0);
        // At 0 stars, two hours since the last reward is too soon, so no offer text appears.
        prefs.setLastRewardVideoTime(now - 2 * 3600000L);
        controller.pause().resume();
        assertEquals(0, stars());
        assertFalse(gachaTexts.contains(a.getString(R.string.reward_loaded)));

        // Just over three hours: the label shows the offer text and is then set back to the gacha
        // label, with the gacha image kept.
        prefs.setLastRewardVideoTime(now - 3 * 3600000L - 1000L);
        controller.pause().resume();
        assertEquals(Arrays.asList(a.getString(R.string.reward_loaded), a.getString(R.string.btn_gacha)),
                gachaTexts.subList(gachaTexts.size() - 2, gachaTexts.size()));
        assertEquals(R.drawable.btn_gachya, a.findViewById(R.id.ImageGacha).getTag());
    }

    // Notifications off: the alarm dialog and the status-bar switch ask for the permission instead.
    @Test
    public void notificationPermissionMissing() {
        launch(null);
        // Notifications are turned off after launch, so the alarm tool shows the permission
        // request instead.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        tool(R.id.LayoutAlarm);
        assertEquals(a.getString(R.string.request_notification), ((TextView) dialog().findViewById(R.id.TextMessage)).getText().toString());

        a.findViewById(R.id.LayoutTools).performClick();
        Dialog tools = dialog();
        // Counting shown dialogs shows that the toggle opens exactly one new dialog, the
        // permission request, while the switch stays off, the preference stays false and nothing
        // is posted.
        int shown = ShadowDialog.getShownDialogs().size();
        ToggleButton toggle = tools.findViewById(R.id.ToggleStatusbar);
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(prefs.isNotification());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(a.getString(R.string.request_notification), ((TextView) dialog().findViewById(R.id.TextMessage)).getText().toString());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
