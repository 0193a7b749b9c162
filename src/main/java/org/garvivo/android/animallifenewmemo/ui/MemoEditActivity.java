/*
 * Edits the text of one memo, either for the widget whose id arrives in the "extra_appwidget_id"
 * extra or, when there is no id, for the app itself. onCreate reads the id, then initViews loads
 * the stored text and text size from AppPreferences into the editor and wires the save, dictate,
 * clear and back buttons. originalText holds the last loaded or saved text, so leaving asks for
 * confirmation only when there are unsaved edits. Speech results come back through
 * onActivityResult and are inserted at the cursor, and onPause broadcasts to the widget provider.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.common.AdBanner;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.CustomDialog;
import org.garvivo.android.animallifenewmemo.common.UiHandler;
import org.garvivo.android.animallifenewmemo.NotificationHelper;
import org.garvivo.android.animallifenewmemo.provider.MemoWidgetProvider;

public class MemoEditActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the speech recognizer's reply.
     */
    private static final int REQUST_CODE_SPEECH = 128;

    /**
     * Stays 0 when the launching intent is null; 0 is the value of
     * AppWidgetManager.INVALID_APPWIDGET_ID, so that case follows the app-launched path.
     */
    private int appWidgetId = 0;
    private EditText memoEditText = null;
    /**
     * Baseline for the unsaved-changes check; it is set on load and again after every save.
     */
    private String originalText;

    private void showBackConfirmDialog() {
        // Leaving needs no confirmation when the editor still matches the last loaded or saved
        // text.
        if (TextUtils.equals(memoEditText.getText().toString(), originalText)) {
            finish();
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_back_confirm, null);
            final CustomDialog dialog = new CustomDialog(this);
            dialog.setContent(view);
            // Tapping outside must not dismiss it, so the user has to answer Yes or No.
            dialog.setCanceledOnTouchOutside(false);
            view.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    MemoEditActivity.this.finish();
                }
            });
            view.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    /**
     * Only a widget-launched editor sends this, and it names that widget in EXTRA_APPWIDGET_ID.
     */
    private void notifyWidgetChanged() {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent intent = new Intent(this, MemoWidgetProvider.class);
            intent.setAction("action_pref_changed");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            sendBroadcast(intent);
        }
    }

    private void loadAds() {
        new AdBanner(this).loadBanner();
    }

    private void initViews() {
        setContentView(R.layout.activity_memo_edit);

        // Maps the stored size setting to sp: 0 gives 17, 1 gives 14, 2 gives 12, and any other
        // value keeps the default 22.
        int size = AppPreferences.getInstance().getMemoTextSize(appWidgetId);
        float textSize = 22;
        switch (size) {
            case 0:
                textSize = 17;
                break;
            case 1:
                textSize = 14;
                break;
            case 2:
                textSize = 12;
                break;
            default:
                break;
        }

        String currentText = AppPreferences.getInstance().getMemoContents(appWidgetId);

        memoEditText = (EditText)findViewById(R.id.edit_memo);
        memoEditText.setText(currentText);

        memoEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Recorded as the baseline for the back check, matching the text the editor was just
        // filled with.
        originalText = currentText;

        findViewById(R.id.LayoutSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                String text = memoEditText.getText().toString();

                AppPreferences.getInstance().setMemoContents(appWidgetId, text);

                // The saved text becomes the new baseline, so Back after a save exits without
                // asking.
                originalText = text;

                // A widget-launched edit is announced later by notifyWidgetChanged in onPause;
                // only an app-launched edit touches the notification, and only while notifications
                // are enabled.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // アプリ起動から
                    if (AppPreferences.getInstance().isNotification()) {
                        // 常駐ONなので更新
                        NotificationHelper.showMemoNotification(getApplicationContext());
                    }
                }

                Toast.makeText(MemoEditActivity.this, getString(R.string.activity_edit_saved_memo), Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.LayoutVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // Devices without a speech recognizer make startActivityForResult throw
                // ActivityNotFoundException, which is shown as a toast instead.
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.memo_input_speak));
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);//認識結果の最大数
                    startActivityForResult(intent, REQUST_CODE_SPEECH);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MemoEditActivity.this, getString(R.string.memo_no_input_speak), Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.LayoutClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // Clearing only empties the editor; nothing is stored until Save is pressed.
                memoEditText.setText("");
            }
        });

        findViewById(R.id.LayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                showBackConfirmDialog();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the Back key-down so the confirm check runs instead of the default finish; the
        // key-up and all other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showBackConfirmDialog();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUST_CODE_SPEECH && resultCode == Activity.RESULT_OK) {
            final StringBuilder builder = new StringBuilder();
            //認識結果を保持しているArrayListを取得する
            final ArrayList<String> arr = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // All results are joined with no separator; with EXTRA_MAX_RESULTS set to 1 there is
            // normally a single string.
            final int length = arr.size();
            for (int i = 0; i < length; i++) {
                //取得した各文字列をbuilderに連結する
                builder.append(arr.get(i));
            }

            if (memoEditText != null) {
                // Text and cursor are captured now and the edit is applied after a delay of 50, so
                // anything typed in between is overwritten by the rebuilt text.
                final String currentText = memoEditText.getText().toString();
                final String recognized = builder.toString();
                final int cursor = memoEditText.getSelectionStart();
                UiHandler.postDelayed(new UiHandler.DelayedTask() {
                    @Override
                    public void run() {
                        String first = "";
                        String last = "";
                        // getSelectionStart returns -1 when the editor has no selection; then
                        // first and last stay empty and the recognized text replaces the whole
                        // memo. Example: "abcd" with cursor 2 and result "XY" becomes "abXYcd",
                        // with the cursor placed at 4, right after the insertion.
                        if (cursor != -1) {
                            //CHECKSTYLE:OFF
                            first = currentText.substring(0, cursor);
                            last = currentText.substring(cursor, currentText.length());
                            //CHECKSTYLE:ON
                        }
                        String memo = first + recognized;
                        memoEditText.setText(memo + last);
                        memoEditText.setSelection(memo.length());
                    }
                }, 50);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields INVALID_APPWIDGET_ID, which selects the app-memo behaviour
            // throughout.
            appWidgetId = intent.getIntExtra("extra_appwidget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The widget id must be known first, because it selects which memo's text and size
        // initViews loads.
        initViews();

        loadAds();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, so the widget is told even when the user leaves without saving.
        notifyWidgetChanged();
    }

    @Override
    protected void onDestroy() {
        // The banner loaded in onCreate is released before the superclass tears the activity down.
        releaseAds();
        super.onDestroy();
    }
}
