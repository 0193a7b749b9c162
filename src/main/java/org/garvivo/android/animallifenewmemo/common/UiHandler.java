/*
 * Posts work to the main thread's looper, either at once or after a delay in milliseconds,
 * creating a fresh Handler on the main Looper for each call.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.os.Handler;
import android.os.Looper;

// メインスレッドで処理を実行する
public class UiHandler {

    public interface DelayedTask extends Runnable {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(DelayedTask task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
