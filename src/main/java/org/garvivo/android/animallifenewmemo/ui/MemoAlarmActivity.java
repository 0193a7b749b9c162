/*
 * Shows a full-screen alarm for one memo widget, launched by MemoAlarmReceiver with the widget id.
 * It rebuilds the widget's look with regular views from the same stored settings: sticky
 * background, character, text color, size and line count, and opacity. It shows the formatted
 * alarm time, loads a native ad, displays over the lock screen, and plays the alarm sound if that
 * widget has sound enabled. The back key is blocked, so the user must choose Open or Close.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.garvivo.android.animallifenewmemo.LayoutBackgrounds;
import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.StickerCatalog;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.AppUtils;
import org.garvivo.android.animallifenewmemo.common.NativeAdLoader;
import org.garvivo.android.animallifenewmemo.common.SoundManager;

public class MemoAlarmActivity extends BaseActivity {
    // 表示対象のウィジェットのid
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    // 広告表示
    private void setupAdView() {
        NativeAdLoader loader = new NativeAdLoader();

        // ImageView用バナーのロードと表示
        loader.loadNativeAd(
                MemoAlarmActivity.this,
                (ImageView) findViewById(R.id.ImageAd),
                (TextView) findViewById(R.id.TextAd));
    }

    // 画面の表示
    private void initViews() {
        setContentView(R.layout.activity_memo_alarm);

        // ボタン
        View buttonOpen = findViewById(R.id.ButtonOpen);
        View buttonClose = findViewById(R.id.ButtonClose);

        // Open releases ads, starts MainActivity with this widget's content URI, and closes the
        // alarm screen.
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAds();
                openMainActivity();
                finish();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAds();
                finish();
            }
        });

        ImageView imageSticky = findViewById(R.id.ImageSticky);
        ImageView imageCharacter = findViewById(R.id.ImageCharacter);
        TextView textMemo = findViewById(R.id.TextMemo);

        // ウィジェットに合わせた表示設定を行う
        int characterIndex = AppPreferences.getInstance().getMemoCharacter(appWidgetId);
        int stickyIndex = AppPreferences.getInstance().getMemoSticky(appWidgetId);
        int textSize = AppPreferences.getInstance().getMemoTextSize(appWidgetId);
        int textColorIndex = AppPreferences.getInstance().getMemoTextColorIndex(appWidgetId);
        String memoContent = AppPreferences.getInstance().getMemoContents(appWidgetId);

        // An empty memo shows the hint string instead of a blank note.
        if ("".equals(memoContent)) {
            memoContent = getString(R.string.memo_hint);
        }

        imageSticky.setBackgroundResource(StickerCatalog.stickyImages[stickyIndex]);
        imageCharacter.setBackgroundResource(StickerCatalog.characterImages[characterIndex]);

        float resultTextSize = 17; // とりあえずラージのサイズ
        int maxLine = 7;

        // 透過率設定
        int opacity = AppPreferences.getInstance().getMemoOpacity(appWidgetId);  // 0-100で管理
        // Converts the 0-100 percentage to a 0-1 float; 50 gives 0.5f. Only the sticky image is
        // faded, not the text or the character.
        float alpha = opacity / 100f;
        imageSticky.setAlpha(alpha);

        // 画面の表示の取得と反映
        if (textSize == 0) {
            // largeサイズ
            resultTextSize = 17;
            maxLine = 7;
        } else if (textSize == 1) {
            // middleサイズ
            resultTextSize = 14;
            maxLine = 9;
        } else if (textSize == 2) {
            // smallサイズ
            resultTextSize = 12;
            maxLine = 11;
        } else {
            // xlargeサイズ
            resultTextSize = 22;
            maxLine = 6;
        }
        int resultTextColor = LayoutBackgrounds.textColors[textColorIndex];
        textMemo.setTextColor(AppUtils.resolveColor(getApplicationContext(), resultTextColor));
        textMemo.setText(memoContent);
        textMemo.setTextSize(TypedValue.COMPLEX_UNIT_SP, resultTextSize);

        // setLines fixes the text view's height at exactly that many lines, whatever the memo's
        // length.
        textMemo.setLines(maxLine);

        // 時間を取得
        long dispTime = AppPreferences.getInstance().getMemoAlarmTime(appWidgetId);

        // If formatting throws, the time label stays empty.
        String text = "";
        try {
            SimpleDateFormat sdf;
            if (AppUtils.isJapaneseLocale()) {
                // Both patterns show the month and day without leading zeros, a 24-hour time, and
                // a full-width space between the date and the time.
                sdf = new SimpleDateFormat("M月d日　H:mm");
            } else {
                sdf = new SimpleDateFormat("M/d　H:mm");
            }
            // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so
            // the stored long can be passed directly.
            text = sdf.format(dispTime);
        } catch (Exception ignored) {

        }
        ((TextView)findViewById(R.id.TextDateTime)).setText(text);
    }


    private void openMainActivity() {
        Uri uri = ContentUris.withAppendedId(LayoutBackgrounds.memoContentUri, appWidgetId);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the back key's down event keeps it from closing the screen; all other keys go
        // to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 戻るキーを無効
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // id取得
        Intent intent = getIntent();
        if (intent != null) {
            appWidgetId = intent.getIntExtra("extra_appwidget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        initViews();

        setupAdView();

        Window window = getWindow();

        if (window != null) {
            // These flags let the alarm screen appear over the keyguard, turn the screen on and
            // keep it on, so the alarm is visible on a locked device.
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

        // ベルの再生
        if (AppPreferences.getInstance().isMemoAlarmSound(appWidgetId)) {
            SoundManager.getInstance().playAlarmSound();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
