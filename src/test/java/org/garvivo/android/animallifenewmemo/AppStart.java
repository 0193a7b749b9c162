/*
 * Launches MainActivity under Robolectric and prints what the first screen shows: the memo
 * preview, the limit text, how many of the four star images are visible and the gacha button
 * label. It then lists posted notifications and scheduled alarms, and renders the window into
 * target/main-screen.png. Native graphics mode lets the draw call produce real pixels.
 */
package org.garvivo.android.animallifenewmemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.garvivo.android.animallifenewmemo.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

// The app's start on Robolectric (not part of the test suite): mvn -B test -Dtest=AppStart
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper's pending tasks first lets work posted during setup finish
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Main screen");
        System.out.println("memo preview: \"" + ((TextView) activity.findViewById(R.id.TextPreviewMemo)).getText() + "\"");
        System.out.println("memo limit:   " + ((TextView) activity.findViewById(R.id.TextLimit)).getText());
        int stars = 0;
        // Each visible star adds one, so the count runs from 0 to 4.
        for (int id : new int[]{R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            stars += activity.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        System.out.println("stars:        " + stars);
        System.out.println("gacha button: " + ((TextView) activity.findViewById(R.id.TextGacha)).getText());

        System.out.println("== Notifications");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println(n.getChannelId() + ": " + n.tickerText);
        }
        System.out.println("== Alarms");
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // The trigger time prints in the JVM's default time zone.
            System.out.println(shadowOf(alarm.operation).getSavedIntent().getAction() + " at " + new java.util.Date(alarm.getTriggerAtMs()));
        }

        View root = activity.getWindow().getDecorView();
        // createBitmap throws when the decor view has zero width or height, so this needs the
        // window laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // The quality value 100 is ignored for lossless PNG, and try-with-resources closes the
        // file even if compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }
}
