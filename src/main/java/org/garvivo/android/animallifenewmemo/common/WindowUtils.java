/*
 * Two static helpers: one resolves a color resource and sets it on the status bar, the other draws
 * a random int that avoids one value.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;

import java.util.Random;

public class WindowUtils {
    private static final Random random = new Random();

    public static void setStatusBarColor(Activity activity, int colorResId) {
        activity.getWindow().setStatusBarColor(AppUtils.resolveColor(activity, colorResId));
    }

    // 0以上bound未満の乱数(exceptは除く)
    public static int randomInt(int bound, int except) {
        // Retries until the value differs from except, e.g. bound 5 and except 2 gives 0, 1, 3 or
        // 4. Bound 1 with except 0 would loop forever.
        int value;
        do {
            value = random.nextInt(bound);
        } while (value == except);
        return value;
    }
}
