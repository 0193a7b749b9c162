/*
 * Base activity that gives screens a tap feedback routine and an ad cleanup routine. Tap feedback
 * plays a click sound and a 50 ms vibration, each only when its preference is on. Ad cleanup
 * destroys and removes the banner ads inside the LayoutAd container.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.SoundManager;

public class BaseActivity extends Activity {

    // ボタンタップ時の音とバイブ(設定に従う)
    public void playClickSound() {
        if (AppPreferences.getInstance().isSoundEnable()) {
            SoundManager.getInstance().playClickSound(getApplicationContext());
        }
        if (AppPreferences.getInstance().isVibration()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50L);
        }
    }

    // 画面のバナー広告を解放する
    public void releaseAds() {
        LinearLayout layoutAd = (LinearLayout) findViewById(R.id.LayoutAd);
        // Screens whose layout has no LayoutAd skip ad cleanup.
        if (layoutAd == null) {
            return;
        }
        // Every child is cast to AdView, so the container must hold only ad views. Each one is
        // destroyed before removeAllViews detaches them all.
        for (int i = 0; i < layoutAd.getChildCount(); i++) {
            ((AdView) layoutAd.getChildAt(i)).destroy();
        }
        layoutAd.removeAllViews();
    }
}
