/*
 * Shows a gacha screen. On creation it starts the animation and, if sound is enabled, the BGM.
 * When the animation ends, it stops the BGM, draws once from StickerCatalog, plays the hit or miss
 * sound, and swaps the gacha layout for the result layout; a hit also shows the won image and sets
 * the kisekae badge flag. onResume shows a hint row when notifications or exact alarms are not
 * allowed, and tapping the row opens the matching settings screen. A rectangle ad is loaded into
 * ad_container.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.animallifenewmemo.PermissionHelper;
import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.StickerCatalog;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.RectangleAdLoader;
import org.garvivo.android.animallifenewmemo.common.SoundManager;
import org.garvivo.android.animallifenewmemo.view.GachaAnimImageView;

public class GachaActivity extends Activity {

    // 広告バナーの設定
    private void setupAdBanner() {
        LinearLayout adContainer = findViewById(R.id.ad_container);
        RectangleAdLoader loader = new RectangleAdLoader(GachaActivity.this);
        loader.loadDefaultAd();
        loader.attachTo(adContainer);
    }

    /**
     * Both result paths hide LayoutGacha and show LayoutGachaEnd. A miss also hides ImageGetStamp,
     * so no image appears.
     */
    private void showMissResult() {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextMsg)).setText(R.string.gacha_miss);
        findViewById(R.id.ImageGetStamp).setVisibility(View.GONE);
    }

    private void showHitResult(StickerCatalog.GachaResult gachaResult) {
        // 終了表示に
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);

        // メッセージ変更
        ((TextView)findViewById(R.id.TextMsg)).setText(R.string.gacha_hit);

        // 画像表示
        ImageView target = findViewById(R.id.ImageGetStamp);
        // ステッカーとスタンプ時の処理の分岐
        if (gachaResult.type == StickerCatalog.TYPE_STICKY) {
            target.setImageResource(StickerCatalog.stickyImages[gachaResult.index]);
        } else {
            target.setImageResource(StickerCatalog.characterImages[gachaResult.index]);
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_gacha);

        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GachaAnimImageView view = findViewById(R.id.GachaAnimView);
        // The end listener is set before startAnimation, so it is in place when the animation runs
        // and the draw happens exactly once, at its end.
        view.setOnListener(new GachaAnimImageView.AnimEndListener() {
            @Override
            public void onAnimationEnd() {
                // The sound setting is read once, so the BGM stop and the hit or miss sound within
                // one callback follow the same value.
                final boolean isSound = AppPreferences.getInstance().isSoundEnable();

                // BGM停止
                if (isSound) {
                    SoundManager.getInstance().stopBgm(getApplicationContext());
                }

                // ガチャ
                StickerCatalog.GachaResult gachaResult = StickerCatalog.getInstance().drawGacha();

                if (gachaResult.hit) {
                    // 当たった時の処理
                    if (isSound) {
                        SoundManager.getInstance().playHitSound(getApplicationContext());
                    }
                    showHitResult(gachaResult);
                    // 着せ替えバッジを有効に
                    AppPreferences.getInstance().setKisekaeBadge(true);
                } else {
                    // はずれた時の処理
                    if (isSound) {
                        SoundManager.getInstance().playMissSound(getApplicationContext());
                    }
                    showMissResult();
                }
            }
        });
        view.startAnimation();

        // bgm再生
        if (AppPreferences.getInstance().isSoundEnable()) {
            SoundManager.getInstance().playBgm();
        }

        // タップしたら設定を行う
        findViewById(R.id.LayoutHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in the same order as in onResume: notification permission first,
                // then exact alarms. If both are allowed, the tap does nothing.
                if (!PermissionHelper.isNotificationEnabled(getApplicationContext())) {
                    // 通知オフの場合、オプションを開く
                    PermissionHelper.openNotificationSettings(getApplicationContext());
                    return;
                } else if (!PermissionHelper.canScheduleExactAlarms(GachaActivity.this)) {
                    // アラームオフの場合、オプションを開く
                    PermissionHelper.openExactAlarmSettings(getApplicationContext());
                    return;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();
        setupAdBanner();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Re-evaluated each time the screen returns, for example after the user comes back from a
        // settings screen opened by the hint, so the hint text and visibility reflect the current
        // permissions.
        super.onResume();

        // 通知と通知スケジュールの通知時間の2つのパーミッションチェックを行う
        if (!PermissionHelper.isNotificationEnabled(getApplicationContext())) {
            // 通知が許可されていない場合、許可を促す
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_hint)).setText(R.string.hint_notification);
        } else if (!PermissionHelper.canScheduleExactAlarms(GachaActivity.this)) {
            // アラームが許可されていない場合、許可を促す
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_hint)).setText(R.string.hint_alarm_schedule);
        } else {
            // すべてのパーミッションが許可されている場合、非表示
            findViewById(R.id.LayoutHint).setVisibility(View.GONE);
        }
    }
}
