/*
 * Robolectric tests that drive the app's push alarms, info screen links, install referrer
 * handling, new-app promotion dialog and Firebase component tracing, then check preferences,
 * notifications, dialogs and started intents. Alarms are not waited for: each one is looked up in
 * the shadow AlarmManager by its intent action and fired directly, and the main looper is then
 * idled so the work it posts runs. Promotion checks run on worker threads, so launches go through
 * joined(), which waits for those threads before assertions read the dialog. Every test reads and
 * writes the same AppPreferences instance the app code uses, so each one sets the preference
 * values it depends on before acting.
 */
package org.garvivo.android.animallifenewmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.components.Component;
import com.google.firebase.tracing.ComponentMonitor;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.PromotionChecker;
import org.garvivo.android.animallifenewmemo.receiver.InstallReferrerReceiver;
import org.garvivo.android.animallifenewmemo.ui.InfoActivity;
import org.garvivo.android.animallifenewmemo.ui.InfoHowToSetupWidgetActivity;
import org.garvivo.android.animallifenewmemo.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushInfoPromotionTest {
    /**
     * Milliseconds in one day, used to back-date launch and push start times by whole days.
     */
    private static final long DAY = 86400000L;
    /**
     * Action prefix of the app's alarm intents; alarm() and fire() append only the suffix, such as
     * "ALARM_LOCALPUSH".
     */
    private static final String ALARM = "org.garvivo.android.animallifenewmemo.alarm.";
    /**
     * Store link the info screen opens, up to the referrer; the saved install referrer follows it,
     * "organic" when none was received.
     */
    private static final String STORE = "market://details?id=org.garvivo.android.catlinestamp&referrer=memo_";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final AlarmManager am = app.getSystemService(AlarmManager.class);

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the prefixed action, or null
     * if none does; comparing the saved intent's action is how one alarm is told from the other.
     */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if ((ALARM + action).equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    private void fire(String action) {
        // Idling the main looper after firing lets the broadcast reach its receiver and run any
        // work it posts, so assertions see the result.
        shadowOf(am).fireAlarm(alarm(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a row and returns the intent it started, or null if the click started no activity.
     */
    private Intent click(InfoActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Builds its own InfoActivity; the app row opens a confirmation dialog, and only its Yes
     * button dismisses that dialog and starts the store intent whose data string is returned.
     */
    private String storeLink() {
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
        a.findViewById(R.id.LayoutApp01).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ButtonYes).performClick();
        assertFalse(d.isShowing());
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    // runs r, then joins the promotion worker threads it started and runs what they posted
    private void joined(Runnable r) throws InterruptedException {
        // Snapshot of live threads, so that only threads started by r are joined afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        r.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads with default "Thread-" names are waited for, at most 5 seconds
            // each, so other new threads never block the test.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() throws InterruptedException {
        MainActivity[] a = new MainActivity[1];
        // The one-element array lets the lambda hand the activity back; running setup inside
        // joined() means the promotion check started at launch has finished before the caller
        // looks for a dialog.
        joined(() -> a[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        return a[0];
    }

    // Each info row opens what it names
    @Test
    public void infoRowsOpenTheirTargets() {
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals(InfoHowToSetupWidgetActivity.class.getName(), click(a, R.id.LayoutHowtoSetup).getComponent().getClassName());
        // No referrer was received in this test, so the link ends in the default "organic".
        assertEquals(STORE + "organic", storeLink());
        assertEquals("market://details?id=" + app.getPackageName(), click(a, R.id.LayoutReview).getDataString());
        assertEquals("https://twitter.com/example_company", click(a, R.id.LayoutTwitter).getDataString());
        assertEquals("https://company.example/privacy/policy.html", click(a, R.id.LayoutPrivacyPolicy).getDataString());
    }

    // First daily check posts four bonus stamps, opening the app grants them
    @Test
    public void bonusPushGrantsFourStamps() {
        // The first firing moves the push status to 1 and posts notification 300 with the
        // four-stamp layout.
        fire("BOUNS_NOTIFICATION");
        assertEquals(1, prefs.getLocalPushStatus());
        Notification n = shadowOf(nm).getNotification(300);
        assertEquals(R.layout.notification_4bonus_push_collapsed, n.contentView.getLayoutId());
        // The bonus stamps are stored as a comma-separated list of character ids; before the app
        // is opened the first one is still unavailable.
        String[] ids = prefs.getBonusStamp().split(",");
        assertEquals(4, ids.length);
        StickerCatalog catalog = StickerCatalog.getInstance();
        assertFalse(catalog.isCharacterAvailable(Integer.parseInt(ids[0])));
        // Opening MainActivity with the notification's content intent grants every listed
        // character and marks it new.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        for (String id : ids) {
            int i = Integer.parseInt(id);
            assertTrue(catalog.isCharacterAvailable(i) && catalog.isCharacterNew(i));
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView last = d.findViewById(R.id.ImageStamp04);
        // The dialog's fourth image shows the fourth id's character image, so the order of the
        // stored list is kept.
        assertEquals(StickerCatalog.characterImages[Integer.parseInt(ids[3])], shadowOf(last.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ImageBadgeKisekae).getVisibility());
    }

    // The 3-day alarm reminds of the gacha after three idle days and re-schedules itself
    @Test
    public void gachaPushAfterThreeIdleDays() {
        long now = System.currentTimeMillis();
        // A firing after only one idle day leaves nothing for the later checks; three idle days
        // with gacha notifications off must still post no notification 3.
        prefs.setLastLaunchTime(now - DAY);
        fire("ALARM_LOCALPUSH");
        prefs.setLastLaunchTime(now - 3 * DAY);
        prefs.setGachaNotification(false);
        fire("ALARM_LOCALPUSH");
        assertNull(shadowOf(nm).getNotification(3));
        prefs.setGachaNotification(true);
        // The scheduled alarm is kept so the firing below can be shown to replace it with a new
        // one.
        ScheduledAlarm old = alarm("ALARM_LOCALPUSH");
        fire("ALARM_LOCALPUSH");
        assertEquals(app.getString(R.string.local_push_message), shadowOf(nm).getNotification(3).tickerText);
        ScheduledAlarm next = alarm("ALARM_LOCALPUSH");
        assertNotSame(old, next);
        // The new trigger lies three days after the firing, between now plus three days and the
        // current time plus three days.
        assertTrue(next.getTriggerAtMs() >= now + 3 * DAY && next.getTriggerAtMs() <= System.currentTimeMillis() + 3 * DAY);
    }

    // The install referrer broadcast is saved and carried by the store link
    @Test
    public void installReferrerReachesStoreLink() {
        // The broadcast is sent to the app's own package; idling delivers it, and the receiver
        // saves the referrer as is.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "adnet"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("adnet", prefs.getInstallReferrer());
        assertEquals(STORE + "adnet", storeLink());
    }

    // A new promotion for an app not installed shows once, from the fourth launch on
    @Test
    public void promotionDialogAfterThreeLaunchesOnce() throws Exception {
        // The stored promotion is split on "###" into six fields: an id, the package to promote,
        // and last the message the dialog shows; the current time is stored with it.
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        prefs.putString("pref_peron", "5###com.example.newgame###a###b###新作###New game!");
        // The first three launches show no dialog, the fourth shows it, and the fifth leaves the
        // same dialog as the latest, so it is shown only once.
        for (int i = 0; i < 3; i++) {
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        launch();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("New game!", shadowOf(d).getMessage().toString());
        launch();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    // Only named components get a tracing factory, which still makes the same instance
    @Test
    public void tracingWrapsNamedComponentsOnly() {
        Object made = new Object();
        Component<Object> named = Component.builder(Object.class).name("x").factory(c -> made).build();
        Component<Integer> plain = Component.of(42, Integer.class);
        // processRegistrar returns the components in their input order.
        List<Component<?>> out = new ComponentMonitor().processRegistrar(() -> Arrays.<Component<?>>asList(named, plain));
        assertEquals(2, out.size());
        assertEquals("x", out.get(0).getName());
        // The named component gets a new factory that still returns the original factory's object;
        // the unnamed one is returned as the same instance.
        assertNotSame(named.getFactory(), out.get(0).getFactory());
        assertSame(made, out.get(0).getFactory().create(null));
        assertSame(plain, out.get(1));
    }

    // Bonus status 1, 3, 7, 14, 28, 43 only after that many days; one stamp after 28
    @Test
    public void bonusStatusFollowsElapsedDays() {
        long now = System.currentTimeMillis();
        int[] steps = {1, 3, 7, 14, 28, 43};
        // Starting from status 1, each round checks the next threshold in steps from both sides.
        prefs.setLocalPushStatus(1);
        for (int i = 1; i < steps.length; i++) {
            nm.cancelAll();
            // One minute short of steps[i] days, for example 3 days minus 60000 ms when i is 1,
            // keeps the previous status and posts nothing; cancelAll clears the earlier round's
            // notification so the null check sees this round alone.
            prefs.setLocalPushStartTime(now - steps[i] * DAY + 60000);
            fire("BOUNS_NOTIFICATION");
            assertEquals(steps[i - 1], prefs.getLocalPushStatus());
            assertNull(shadowOf(nm).getNotification(300));
            // At exactly steps[i] days the status advances to steps[i] and notification 300 is
            // posted again.
            prefs.setLocalPushStartTime(now - steps[i] * DAY);
            fire("BOUNS_NOTIFICATION");
            assertEquals(steps[i], prefs.getLocalPushStatus());
            assertNotNull(shadowOf(nm).getNotification(300));
        }
        // After the last step, 43, the notification uses the single-stamp layout and its intent
        // carries extra_key_is_single set to true.
        Notification n = shadowOf(nm).getNotification(300);
        assertEquals(R.layout.notification_1bonus_push_collapsed, n.contentView.getLayoutId());
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("extra_key_is_single", false));
    }

    // A malformed text, a seen id or an installed app shows no promotion
    @Test
    public void promotionNeedsValidNewUninstalledApp() throws Exception {
        // The launch gives PromotionChecker an activity to show a dialog on; the package manager
        // now lists com.example.owned and id 7 is stored as already seen.
        MainActivity a = launch();
        PackageInfo owned = new PackageInfo();
        owned.packageName = "com.example.owned";
        shadowOf(app.getPackageManager()).installPackage(owned);
        prefs.putInt("pref_peroned_id", 7);
        // The three texts fail in turn: only five fields, the seen id 7, and an installed package.
        for (String text : new String[]{"8###com.example.new###a###b###c", "7###com.example.new###a###b###c###d", "8###com.example.owned###a###b###c###d"}) {
            // Launch count and time are reset for each text, so the text is the only thing that
            // changes between runs.
            prefs.putInt("pref_peron_launch_count", 3);
            prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
            prefs.putString("pref_peron", text);
            joined(() -> new PromotionChecker().start(a));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    // No referrer saves nothing; a referrer is stored URL-encoded
    @Test
    public void installReferrerRules() {
        InstallReferrerReceiver receiver = new InstallReferrerReceiver();
        // With no referrer extra the stored value is "organic".
        receiver.onReceive(app, new Intent());
        assertEquals("organic", prefs.getInstallReferrer());
        receiver.onReceive(app, new Intent().putExtra("referrer", "utm_source=a b&x=é"));
        // The referrer is stored form-encoded: spaces become "+", "=" and "&" are percent-escaped,
        // and the é is written as its UTF-8 bytes.
        assertEquals("utm_source%3Da+b%26x%3D%C3%A9", prefs.getInstallReferrer());
    }
}
