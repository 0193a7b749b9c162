/*
 * Drives the main memo screen: it previews one memo, opens dialogs that edit its text, size,
 * colour, opacity and alarm, and runs a star counter that pays for gacha plays, refilled over time
 * or by a rewarded ad. The widgetId field keys every per-memo preference read and write. onResume
 * derives widgetId from the intent's data Uri, then refreshAll re-reads preferences and redraws
 * the screen. onPause broadcasts to MemoWidgetProvider so a bound widget picks up changes. The
 * gacha image's tag records which button state is showing, and MenuClickListener branches on that
 * tag.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.animallifenewmemo.AlarmSettingDialog;
import org.garvivo.android.animallifenewmemo.LayoutBackgrounds;
import org.garvivo.android.animallifenewmemo.LocalPushScheduler;
import org.garvivo.android.animallifenewmemo.MemoAlarmScheduler;
import org.garvivo.android.animallifenewmemo.NotificationHelper;
import org.garvivo.android.animallifenewmemo.PermissionHelper;
import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.StickerCatalog;
import org.garvivo.android.animallifenewmemo.UpgradeDialog;
import org.garvivo.android.animallifenewmemo.common.AdBanner;
import org.garvivo.android.animallifenewmemo.common.AdInitializer;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.ArtsPinAppWidgetUtils;
import org.garvivo.android.animallifenewmemo.common.Analytics;
import org.garvivo.android.animallifenewmemo.common.AppUtils;
import org.garvivo.android.animallifenewmemo.common.CustomDialog;
import org.garvivo.android.animallifenewmemo.common.NativeAdLoader;
import org.garvivo.android.animallifenewmemo.common.PromotionChecker;
import org.garvivo.android.animallifenewmemo.common.RewardAdManager;
import org.garvivo.android.animallifenewmemo.common.UiHandler;
import org.garvivo.android.animallifenewmemo.provider.MemoWidgetProvider;

/**
 * The refresh helpers call findViewById and use the preview fields, so they rely on initViews
 * having run in onCreate before the first onResume reaches refreshAll.
 */
public class MainActivity extends BaseActivity {
    /**
     * The preview fields are filled by bindPreviewViews and stay null until initViews runs.
     */
    private ImageView previewStickyImage = null;
    private ImageView previewCharacterImage = null;
    private TextView previewMemoText = null;
    /**
     * Main-screen counter of characters left. The memo input dialog has its own local counter with
     * the same name.
     */
    private TextView limitText = null;
    /**
     * Holds the editor of the most recently opened memo input dialog, so onActivityResult knows
     * where to insert recognized speech. It keeps pointing at that editor after the dialog is
     * closed.
     */
    private EditText memoEditText = null;
    /**
     * Zero when the launch intent carries no data Uri; otherwise the id parsed from that Uri. Only
     * the zero case drives the status-bar notification, and only a non-zero id triggers the widget
     * broadcast.
     */
    private int widgetId = 0;
    /**
     * Working value for the text size dialog: 0 large, 1 middle, 2 small, 3 extra large. It is
     * written to preferences only when Yes is pressed, so No leaves the stored size unchanged.
     */
    private int textSizeIndex = 1;
    /**
     * Set by onNewIntent so that onResume skips re-reading getIntent(). getIntent() still returns
     * the original launch intent, which would overwrite the widget id taken from the newer intent.
     */
    private boolean launchedFromNewIntent = false;

    /**
     * Acts on notification-style actions only: an upgrade action logs the source and shows the
     * upgrade dialog, and the bonus action grants stamps. Any other action, and a null intent,
     * does nothing. Called from onCreate and onNewIntent.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("action_upgrade_notify".equals(action)) {
            Analytics.getInstance().logView("from_launch", "upgrade_notification");
            UpgradeDialog.showUpgradeDialog(MainActivity.this);
        } else if ("action_local_push_bouns".equals(action)) {
            // A missing extra counts as the single-stamp bonus.
            boolean isSingle = intent.getBooleanExtra("extra_key_is_single", true);
            grantBonusStamps(isSingle);
        }
    }

    /**
     * Switches the gacha button to its watch-a-reward state. The drawable id goes into the tag
     * because MenuClickListener reads the tag, not the image, to choose what a tap does.
     */
    private void setGachaRewardImage() {
        ImageView imageView = (ImageView) findViewById(R.id.ImageGacha);
        imageView.setImageResource(R.drawable.btn_reward);
        imageView.setTag(R.drawable.btn_reward);
    }

    /**
     * Both branches require exactly four stored stamp ids, but the single bonus grants only the
     * first. Each granted stamp is marked owned and new, and the dress-up badge flag is raised. If
     * the list is missing or has any other size, the method returns early: nothing is granted and
     * no dialog appears.
     */
    private void grantBonusStamps(boolean isSingle) {
        List<Integer> list = LocalPushScheduler.loadStampIds();
        if (isSingle) {
            if ((list == null) || list.size() != 4) {
                return;
            }
            StickerCatalog.getInstance().setOwned(list.get(0), true);
            StickerCatalog.getInstance().setCharacterNew(list.get(0), true);
        } else {
            if ((list == null) || list.size() != 4) {
                return;
            }
            for (int i = 0; i < 4; i++) {
                StickerCatalog.getInstance().setOwned(list.get(i), true);
                StickerCatalog.getInstance().setCharacterNew(list.get(i), true);
            }
        }
        AppPreferences.getInstance().setKisekaeBadge(true);
        showBonusDialog(list, isSingle);
    }

    /**
     * Used by dispatchKeyEvent to decide whether Back should close an overlay panel.
     */
    private int getOpacityLayoutVisibility() {
        return findViewById(R.id.LayoutOpacity).getVisibility();
    }

    private int getTextColorLayoutVisibility() {
        return findViewById(R.id.LayoutTextColor).getVisibility();
    }

    private void hideOpacityLayout() {
        findViewById(R.id.LayoutOpacity).setVisibility(View.GONE);
    }

    private void hideTextColorLayout() {
        findViewById(R.id.LayoutTextColor).setVisibility(View.GONE);
    }

    /**
     * Offers the reward only when the stars are fully spent (exactly zero). Math.abs keeps the gap
     * positive even if the clock moved backwards. Example: a video watched two hours ago gives a
     * gap of 7,200,000 ms, which is not above 10,800,000, so the result is false.
     */
    private boolean isRewardAvailable() {
        if (AppPreferences.getInstance().getGameGachaStar() != 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        long lastTime = AppPreferences.getInstance().getLastRewardVideoTime();
        // a reward is offered again after three hours
        if (Math.abs(now - lastTime) > 10800000L) {
            return true;
        }
        return false;
    }

    private void openGachaActivity() {
        Intent intent = new Intent(getApplicationContext(), GachaActivity.class);
        startActivity(intent);
    }

    /**
     * The very first call shows the intro dialog and spends nothing. Later calls spend one star
     * and open the gacha screen. Example: 3 stars are stored as 2, two star icons stay visible,
     * and GachaActivity starts. With zero or fewer stars, only the not-enough-stars dialog
     * appears.
     */
    private void playGacha() {
        if (AppPreferences.getInstance().isFirstGameGacha()) {
            AppPreferences.getInstance().setFirstGameGacha(false);
            showGachaFirstDialog();
            return;
        }
        int count = AppPreferences.getInstance().getGameGachaStar();
        if (count <= 0) {
            showNotEnoughStarDialog();
            return;
        }
        AppPreferences.getInstance().setGameGachaStar(count - 1);
        showStarCount(count - 1);
        openGachaActivity();
    }

    /**
     * Sends an explicit broadcast to MemoWidgetProvider carrying the widget id. It is skipped for
     * id 0, which has no widget. Called from onPause, so edits made here reach the widget when the
     * user leaves.
     */
    private void notifyWidgetChanged() {
        if (widgetId != 0) {
            Intent intent = new Intent(this, MemoWidgetProvider.class);
            intent.setAction("action_pref_changed");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            sendBroadcast(intent);
        }
    }

    /**
     * Builds a date pattern in the order the device locale uses. Characters other than y, M and d
     * are skipped.
     */
    private void updateAlarmTimeText() {
        char[] dateFieldOrder = DateFormat.getDateFormatOrder(getApplicationContext());
        int size = dateFieldOrder.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            char cc = dateFieldOrder[i];
            if ('y' == cc) {
                sb.append("yyyy/");
            } else if ('M' == cc) {
                sb.append("MM/");
            } else if ('d' == cc) {
                sb.append("dd/");
            }
        }
        // 年月日の後の日付区切りをなくす
        int indexOfSlash = sb.lastIndexOf("/");
        if (indexOfSlash != -1) {
            if (indexOfSlash < sb.length()) {
                sb.deleteCharAt(indexOfSlash);
            }
        }
        sb.append("  k:mm");
        CharSequence sequence = DateFormat.format(sb.toString(), AppPreferences.getInstance().getMemoAlarmTime(widgetId));
        TextView textAlarmTime = (TextView) findViewById(R.id.TextAlarmTime);
        textAlarmTime.setText(sequence);
    }

    /**
     * Sets widgetId from the numeric id at the end of the intent's data Uri, or 0 when there is no
     * intent or no Uri. It then logs one launch source: widget when an id was found, otherwise
     * notification, local push or icon, chosen by the intent action.
     */
    private void recordLaunchSource(Intent intent) {
        if (intent == null) {
            widgetId = 0;
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            // The parsed id is a long cast to int, matching the int widget ids used throughout.
            widgetId = (int) ContentUris.parseId(uri);
        } else {
            widgetId = 0;
        }
        if (widgetId != 0) {
            Analytics.getInstance().logView("from_launch", "widget");
        } else {
            String action = intent.getAction();
            if (TextUtils.equals(action, "action_launch_notification")) {
                Analytics.getInstance().logView("from_launch", "notification");
            } else if (TextUtils.equals(action, "action_local_push")) {
                Analytics.getInstance().logView("from_launch", "local_push_fullstar");
            } else {
                Analytics.getInstance().logView("from_launch", "icon");
            }
        }
    }

    /**
     * Counts 1 to 3 show that many of the first three stars and hide the fourth. Count 0 hides all
     * four. Example: count 2 shows stars 1 and 2 and hides 3 and 4.
     */
    private void showStarCount(int count) {
        ImageView imageStar1 = (ImageView) findViewById(R.id.ImageStar1);
        ImageView imageStar2 = (ImageView) findViewById(R.id.ImageStar2);
        ImageView imageStar3 = (ImageView) findViewById(R.id.ImageStar3);
        ImageView imageStar4 = (ImageView) findViewById(R.id.ImageStar4);
        switch (count) {
            case 0:
                imageStar1.setVisibility(View.GONE);
                imageStar2.setVisibility(View.GONE);
                imageStar3.setVisibility(View.GONE);
                break;
            case 1:
                imageStar1.setVisibility(View.VISIBLE);
                imageStar2.setVisibility(View.GONE);
                imageStar3.setVisibility(View.GONE);
                break;
            case 2:
                imageStar1.setVisibility(View.VISIBLE);
                imageStar2.setVisibility(View.VISIBLE);
                imageStar3.setVisibility(View.GONE);
                break;
            case 3:
                imageStar1.setVisibility(View.VISIBLE);
                imageStar2.setVisibility(View.VISIBLE);
                imageStar3.setVisibility(View.VISIBLE);
                break;
            // Counts of 4 or more show all four stars and return before the shared hide of star 4.
            // A negative count also lands here and returns, leaving the icons as they were.
            default:
                if (count >= 4) {
                    imageStar1.setVisibility(View.VISIBLE);
                    imageStar2.setVisibility(View.VISIBLE);
                    imageStar3.setVisibility(View.VISIBLE);
                    imageStar4.setVisibility(View.VISIBLE);
                }
                return;
        }
        imageStar4.setVisibility(View.GONE);
    }

    /**
     * Starts the banner ad, loads a native ad into the ImageAd and TextAd views, and runs the
     * promotion check. onDestroy calls releaseAds.
     */
    private void setupAds() {
        (new AdBanner(this)).loadBanner();
        ImageView memoImage = (ImageView) findViewById(R.id.ImageAd);
        TextView memoText = (TextView) findViewById(R.id.TextAd);
        (new NativeAdLoader()).loadNativeAd(this, memoImage, memoText);
        (new PromotionChecker()).start(this);
    }

    /**
     * One listener instance serves every menu item and tells them apart by view id.
     */
    private void setupMenuClickListeners() {
        MenuClickListener listener = new MenuClickListener();
        findViewById(R.id.LayoutInput).setOnClickListener(listener);
        findViewById(R.id.LayoutKisekae).setOnClickListener(listener);
        findViewById(R.id.LayoutTools).setOnClickListener(listener);
        findViewById(R.id.LayoutPinAppWidget).setOnClickListener(listener);
        findViewById(R.id.LayoutGame).setOnClickListener(listener);
        findViewById(R.id.LayoutGacha).setOnClickListener(listener);
    }

    private void setupNavigationListeners() {
        findViewById(R.id.LayoutInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.LayoutSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Caches the preview views and the counter used by refreshMemoPreview. The click handler reads
     * widgetId when it runs, not when it is bound, so it opens the editor for whichever memo is
     * current at that moment.
     */
    private void bindPreviewViews() {
        previewStickyImage = (ImageView) findViewById(R.id.ImagePreviewSticky);
        previewCharacterImage = (ImageView) findViewById(R.id.ImagePreviewCharacter);
        previewMemoText = (TextView) findViewById(R.id.TextPreviewMemo);
        limitText = (TextView) findViewById(R.id.TextLimit);
        findViewById(R.id.LayoutPreview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playClickSound();
                        Intent intent = new Intent(getApplicationContext(), MemoEditActivity.class);
                        intent.putExtra("extra_appwidget_id", widgetId);
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * setContentView must come first, because every later findViewById depends on the inflated
     * layout.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        bindPreviewViews();
        setupMenuClickListeners();
        setupNavigationListeners();
    }

    /**
     * The layout is chosen by bonus type, and the stamp images are filled from the same list that
     * grantBonusStamps checked has four entries. The title depends on whether the stored local
     * push status is 1. The gacha button goes through playGacha, so it still follows the
     * first-play and star rules.
     */
    private void showBonusDialog(final List<Integer> list, boolean isSingle) {
        final int dayBouns = AppPreferences.getInstance().getLocalPushStatus();
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView;
        if (isSingle) {
            rootView = inflater.inflate(R.layout.dialog_1bouns_kisekae, null);
            ImageView stamp1 = (ImageView) rootView.findViewById(R.id.ImageStamp01);
            stamp1.setImageResource(StickerCatalog.getInstance().getStampResource(list.get(0)));
        } else {
            rootView = inflater.inflate(R.layout.dialog_4bouns_kisekae, null);
            ImageView stamp1 = (ImageView) rootView.findViewById(R.id.ImageStamp01);
            stamp1.setImageResource(StickerCatalog.getInstance().getStampResource(list.get(0)));
            ImageView stamp2 = (ImageView) rootView.findViewById(R.id.ImageStamp02);
            stamp2.setImageResource(StickerCatalog.getInstance().getStampResource(list.get(1)));
            ImageView stamp3 = (ImageView) rootView.findViewById(R.id.ImageStamp03);
            stamp3.setImageResource(StickerCatalog.getInstance().getStampResource(list.get(2)));
            ImageView stamp4 = (ImageView) rootView.findViewById(R.id.ImageStamp04);
            stamp4.setImageResource(StickerCatalog.getInstance().getStampResource(list.get(3)));
        }
        final CustomDialog sampleDialog = new CustomDialog(this);
        sampleDialog.setContent(rootView);
        TextView textBonusTitle = (TextView) rootView.findViewById(R.id.TextBonusTitle);
        textBonusTitle.setText(dayBouns == 1 ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title);
        View btnClose = rootView.findViewById(R.id.ButtonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleDialog.cancel();
            }
        });
        View btnGacha = rootView.findViewById(R.id.ButtonGacha);
        btnGacha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playGacha();
                sampleDialog.cancel();
            }
        });
        // Turns off closing by a tap outside the dialog.
        sampleDialog.setCanceledOnTouchOutside(false);
        sampleDialog.show();
        // Logged after the dialog is shown, using the status value read at the start.
        LocalPushScheduler.logDialogPush(dayBouns);
    }

    @SuppressLint("InflateParams")
    private void showGachaFirstDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.dialog_gacha_first, null);
        final CustomDialog sampleDialog = new CustomDialog(this);
        sampleDialog.setContent(rootView);
        sampleDialog.setCancelable(false);
        sampleDialog.show();
        rootView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleDialog.cancel();
                playClickSound();
            }
        });
    }

    /**
     * Restores the normal gacha image and label. The tag lets a tap fall through to playGacha.
     */
    private void showGachaButton() {
        ImageView imageGacha = (ImageView) findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_gachya);
        imageGacha.setTag(R.drawable.btn_gachya);
        TextView gachaText = (TextView) findViewById(R.id.TextGacha);
        gachaText.setText(R.string.btn_gacha);
    }

    @SuppressLint("InflateParams")
    private void showWidgetHowToDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.dialog_how_to_set_widget, null);
        final CustomDialog sampleDialog = new CustomDialog(this);
        sampleDialog.setContent(rootView);
        sampleDialog.show();
        rootView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                sampleDialog.cancel();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showMemoInputDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.dialog_memo_input_form, null);
        final CustomDialog sampleDialog = new CustomDialog(this);
        sampleDialog.setContent(rootView);
        sampleDialog.setCanceledOnTouchOutside(false);
        final String memo = AppPreferences.getInstance().getMemoContents(widgetId);
        final TextView limitText = (TextView) rootView.findViewById(R.id.TextLimit);
        int limit = 10000 - memo.length();
        limitText.setText(String.format(getString(R.string.memo_limit), limit));
        // Stored in the field so that the voice result in onActivityResult lands in this editor.
        memoEditText = (EditText) rootView.findViewById(R.id.EditMemo);
        memoEditText.setText(memo);
        memoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = memoEditText.getText().toString();
                int limit = 10000 - text.length();
                limitText.setText(String.format(getString(R.string.memo_limit), limit));
            }
        });
        rootView.findViewById(R.id.LayoutSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                String s = memoEditText.getText().toString();
                // Save writes the text, closes the dialog and redraws the preview. Only the
                // non-widget memo, with notifications turned on, also refreshes the status-bar
                // notification.
                AppPreferences.getInstance().setMemoContents(widgetId, s);
                sampleDialog.cancel();
                refreshMemoPreview();
                if (widgetId == 0) {
                    if (AppPreferences.getInstance().isNotification()) {
                        NotificationHelper.showMemoNotification(getApplicationContext());
                    }
                }
            }
        });
        rootView.findViewById(R.id.LayoutVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.memo_input_speak));
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                    // Request code 1480 is matched in onActivityResult. Only one result is
                    // requested, with a free-form language model.
                    startActivityForResult(intent, 1480);
                } catch (ActivityNotFoundException e) {
                    // Devices without a speech recognizer get a toast instead of a crash.
                    Toast.makeText(MainActivity.this, getString(R.string.memo_no_input_speak), Toast.LENGTH_LONG).show();
                }
            }
        });
        rootView.findViewById(R.id.LayoutClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                memoEditText.setText("");
            }
        });
        sampleDialog.show();
        // Delayed 100 ms after show() so the dialog's editor exists on screen before the keyboard
        // is requested. The cursor is placed at the end of the text the dialog opened with.
        UiHandler.postDelayed(new UiHandler.DelayedTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(memoEditText, 0);
                memoEditText.setSelection(memo.length());
            }
        }, 100L);
    }

    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.dialog_not_enogh_star, null);
        final CustomDialog sampleDialog = new CustomDialog(this);
        sampleDialog.setContent(rootView);
        sampleDialog.show();
        rootView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleDialog.cancel();
                playClickSound();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showReviewDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.dialog_review_and_next, null);
        final CustomDialog sampleDialog = new CustomDialog(this);
        sampleDialog.setContent(rootView);
        rootView.findViewById(R.id.ButtonReview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                sampleDialog.cancel();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.ButtonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                sampleDialog.cancel();
                AppPreferences.getInstance().setSharedApp(true);
                showTextSizeChangeEnableDialog();
            }
        });
        sampleDialog.show();
    }

    /**
     * Reward loading starts only when isRewardAvailable allows it. Otherwise the normal gacha
     * button is shown. While loading, the disabled reward image makes taps do nothing. A
     * successful load switches to the reward image, and a failure falls back to the gacha button.
     */
    private void loadRewardAd() {
        if (!isRewardAvailable()) {
            showGachaButton();
            return;
        }
        showRewardLoadingButton();
        RewardAdManager.LoadListener listener = new RewardAdManager.LoadListener() {
            @Override
            public void onAdLoaded() {
                setGachaRewardImage();
            }

            @Override
            public void onAdFailed() {
                showGachaButton();
            }
        };
        RewardAdManager.getInstance().loadAd(this, listener);
    }

    private void showRewardLoadingButton() {
        ImageView imageGacha = (ImageView) findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_reward_disable);
        imageGacha.setTag(R.drawable.btn_reward_disable);
        TextView gachaText = (TextView) findViewById(R.id.TextGacha);
        gachaText.setText(R.string.reward_loaded);
    }

    /**
     * Runs on every refreshAll but returns at once unless RewardAdManager reports a loaded state.
     * It calls markRewardShown before showing a one-button message.
     */
    private void showRewardEarnedDialog() {
        if (!RewardAdManager.getInstance().isLoaded()) {
            return;
        }
        RewardAdManager.getInstance().markRewardShown();
        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog sampleDialog = new CustomDialog(this);
        View rootView = inflater.inflate(R.layout.dialog_message_1button, null);
        sampleDialog.setContent(rootView);
        ((TextView) rootView.findViewById(R.id.TextMessage)).setText(R.string.reward_rewarded_meesage);
        Button btnPositive = (Button) rootView.findViewById(R.id.ButtonPositive);
        btnPositive.setText(R.string.reward_dialog_close);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleDialog.cancel();
            }
        });
        sampleDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showWidgetSuggestDialog(boolean isProbablyLowAndroid) {
        final CustomDialog sampleDialog = new CustomDialog(MainActivity.this);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View rootView = inflater.inflate(R.layout.dialog_widget_suggest, null);
        sampleDialog.setContent(rootView);
        sampleDialog.setCancelable(false);
        rootView.findViewById(R.id.LayoutNoDisplay).setVisibility(isProbablyLowAndroid ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.ViewDividerForNoDisplay).setVisibility(isProbablyLowAndroid ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleDialog.cancel();
            }
        });
        rootView.findViewById(R.id.ButtonHowto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetHowToDialog();
            }
        });
        sampleDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showTextSizeDialog() {
        // The stored index is loaded before the radios are set, so the listener and the Yes
        // handler both see the current size.
        textSizeIndex = AppPreferences.getInstance().getMemoTextSize(widgetId);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View rootView = inflater.inflate(R.layout.dialog_select_text_size, null);
        final CustomDialog sampleDialog = new CustomDialog(MainActivity.this);
        sampleDialog.setContent(rootView);
        RadioGroup radiosTextSize = (RadioGroup) rootView.findViewById(R.id.RadioGroupTextSize);
        // The listener is attached before the matching radio is checked, so the programmatic check
        // below fires it once. initialCheck mutes the click sound for that first call. If the
        // stored index is outside 0 to 3, no radio is checked, and the user's first pick is
        // treated as the initial one and makes no sound.
        radiosTextSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            private boolean initialCheck = true;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (initialCheck) {
                    initialCheck = false;
                } else {
                    playClickSound();
                }
                if (checkedId == R.id.RadioLarge) {
                    textSizeIndex = 0;
                } else if (checkedId == R.id.RadioMiddle) {
                    textSizeIndex = 1;
                } else if (checkedId == R.id.RadioSmall) {
                    textSizeIndex = 2;
                } else if (checkedId == R.id.RadioXlarge) {
                    textSizeIndex = 3;
                }
            }
        });
        if (textSizeIndex == 0) {
            RadioButton radioDefault = (RadioButton) rootView.findViewById(R.id.RadioLarge);
            radioDefault.setChecked(true);
        } else if (textSizeIndex == 1) {
            RadioButton radioDefault = (RadioButton) rootView.findViewById(R.id.RadioMiddle);
            radioDefault.setChecked(true);
        } else if (textSizeIndex == 2) {
            RadioButton radioDefault = (RadioButton) rootView.findViewById(R.id.RadioSmall);
            radioDefault.setChecked(true);
        } else if (textSizeIndex == 3) {
            RadioButton radioDefault = (RadioButton) rootView.findViewById(R.id.RadioXlarge);
            radioDefault.setChecked(true);
        }
        rootView.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes stores the chosen index, redraws the preview, and refreshes the notification
                // for the non-widget memo when notifications are on.
                sampleDialog.cancel();
                playClickSound();
                AppPreferences.getInstance().setMemoTextSize(widgetId, textSizeIndex);
                refreshMemoPreview();
                if (widgetId == 0) {
                    if (AppPreferences.getInstance().isNotification()) {
                        NotificationHelper.showMemoNotification(getApplicationContext());
                    }
                }
            }
        });
        rootView.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleDialog.cancel();
                playClickSound();
            }
        });
        sampleDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showTextSizeChangeEnableDialog() {
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View rootView = inflater.inflate(R.layout.dialog_text_size_change_enable, null);
        final CustomDialog sampleDialog = new CustomDialog(MainActivity.this);
        sampleDialog.setContent(rootView);
        sampleDialog.setCancelable(false);
        rootView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                showTextSizeDialog();
                sampleDialog.cancel();
            }
        });
        sampleDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showMemoToolsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.dialog_memo_tools, null);
        final CustomDialog sampleDialog = new CustomDialog(this);
        sampleDialog.setContent(rootView);
        // The status-bar switch applies only to the non-widget memo, so widget memos hide that
        // row.
        if (widgetId != 0) {
            rootView.findViewById(R.id.LayoutStatusBar).setVisibility(View.GONE);
        } else {
            boolean isEnabledNotify = false;
            final ToggleButton statusToggle = (ToggleButton) rootView.findViewById(R.id.ToggleStatusbar);
            boolean canShowGranted = PermissionHelper.isNotificationEnabled(getApplicationContext());
            // The switch starts on only when notification permission is granted and the preference
            // is on.
            if (canShowGranted) {
                isEnabledNotify = AppPreferences.getInstance().isNotification();
            }
            statusToggle.setChecked(isEnabledNotify);
            statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Without permission, the permission dialog is shown with request code 1 and
                    // the switch is forced back off, so the preference never claims notifications
                    // are on. With permission, the preference is saved and the notification is
                    // shown or cancelled to match.
                    if (!PermissionHelper.isNotificationEnabled(getApplicationContext())) {
                        PermissionHelper.showPermissionDialog(MainActivity.this, 1);
                        statusToggle.setChecked(false);
                    } else {
                        AppPreferences.getInstance().setNotification(isChecked);
                        if (isChecked) {
                            NotificationHelper.showMemoNotification(getApplicationContext());
                            Analytics.getInstance().logClick("button", "statusbar_on");
                        } else {
                            NotificationHelper.cancelMemoNotification(getApplicationContext());
                            Analytics.getInstance().logClick("button", "statusbar_off");
                        }
                    }
                }
            });
        }
        rootView.findViewById(R.id.LayoutAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                AlarmSettingDialog alarmSettingDialog = new AlarmSettingDialog(MainActivity.this, widgetId);
                alarmSettingDialog.show(new AlarmSettingDialog.Callback() {
                    @Override
                    public void onSaved(boolean isSet) {
                        // Cancelling first clears any alarm already scheduled for this id before a
                        // new one is set. Unsetting only cancels. In both cases the preview's
                        // alarm icon and time are updated.
                        if (isSet) {
                            MemoAlarmScheduler.cancelAlarm(getApplicationContext(), widgetId);
                            MemoAlarmScheduler.scheduleAlarm(getApplicationContext(), widgetId);
                        } else {
                            MemoAlarmScheduler.cancelAlarm(getApplicationContext(), widgetId);
                        }
                        updateAlarmVisibility();
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                // The tools dialog closes as soon as the alarm dialog opens. The callback works on
                // its own after that.
                sampleDialog.cancel();
            }
        });
        rootView.findViewById(R.id.LayoutClipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                String memo = AppPreferences.getInstance().getMemoContents(widgetId);
                // Copies the memo as a plain-text clip labelled "text_data".
                ClipData.Item clipDataItem = new ClipData.Item(memo);
                String[] s = new String[1];
                s[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
                ClipData cd = new ClipData(new ClipDescription("text_data", s), clipDataItem);
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(cd);
                Toast.makeText(getApplicationContext(), R.string.copied_clipboard, Toast.LENGTH_SHORT).show();
                sampleDialog.cancel();
            }
        });
        rootView.findViewById(R.id.LayoutShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                String memo = AppPreferences.getInstance().getMemoContents(widgetId);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // If no app can receive the text, the stack trace is printed and the dialog still
                // closes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, memo);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                sampleDialog.cancel();
            }
        });
        rootView.findViewById(R.id.LayoutTextSize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // Text size stays locked behind the review dialog until the shared flag is set.
                if (AppPreferences.getInstance().isSharedApp()) {
                    showTextSizeDialog();
                } else {
                    showReviewDialog();
                }
                sampleDialog.cancel();
            }
        });
        rootView.findViewById(R.id.LayoutOpacity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // The overlay's listeners and values are set up again on each open, so the seek
                // bar starts at the current stored opacity.
                setupOpacityControls();
                showOpacityLayout();
                sampleDialog.cancel();
            }
        });
        rootView.findViewById(R.id.LayoutTextColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                setupTextColorControls();
                showTextColorLayout();
                sampleDialog.cancel();
            }
        });
        sampleDialog.show();
    }

    private void initAppState() {
        AdInitializer.init(this);
    }

    // メニュー、トップパーツの背景を決定
    private void applyMenuBackgrounds() {
        int topBackground = AppPreferences.getInstance().getMainBack();
        findViewById(R.id.LayoutTop).setBackgroundResource(LayoutBackgrounds.mainBackIds[topBackground]);
        int btmBackground = AppPreferences.getInstance().getMainMenuButtonBack();
        findViewById(R.id.LayoutBottom).setBackgroundResource(LayoutBackgrounds.menuButtonBackIds[btmBackground]);
    }

    // one star is restored every five minutes, up to four
    private void updateStarsOverTime() {
        // Runs on every resume. Elapsed time since the last refresh is added to the leftover from
        // the previous run, and each full 300,000 ms adds a star. Example: 1 star, 7 minutes since
        // the last launch and no leftover gives 420,000 ms, so 1 star is added (2 in all) and
        // 120,000 ms is carried over.
        long currentTime = System.currentTimeMillis();
        int starCount = AppPreferences.getInstance().getGameGachaStar();
        // At the cap the leftover resets, so the 5-minute timer starts fresh once a star is spent.
        if (starCount == 4) {
            AppPreferences.getInstance().setRecoverTimeForStar(0L);
        } else {
            long lastTime = AppPreferences.getInstance().getLastLaunchTime();
            long subTime = AppPreferences.getInstance().getRecoverTimeForStar();
            long lastOldTime = Math.abs(currentTime - lastTime);
            long passedTime = lastOldTime + subTime;
            int decCount = (int) (passedTime / 300000L);
            starCount += decCount;
            // Example: 2 stars, 12 minutes elapsed and 100,000 ms leftover gives 820,000 ms, or 2
            // stars. That reaches 4, so the count is capped and the leftover is dropped.
            if (starCount >= 4) {
                starCount = 4;
                AppPreferences.getInstance().setRecoverTimeForStar(0L);
            } else {
                AppPreferences.getInstance().setRecoverTimeForStar(passedTime % 300000L);
            }
            AppPreferences.getInstance().setGameGachaStar(starCount);
        }
        // Updated on every call, so the next run counts only time after this one.
        AppPreferences.getInstance().setLastLaunchTime(currentTime);
        showStarCount(starCount);
    }

    private void updateKisekaeBadge() {
        if (AppPreferences.getInstance().isKisekaeBadge()) {
            findViewById(R.id.ImageBadgeKisekae).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageBadgeKisekae).setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the dimmed outer area hides the overlay. The inner panel gets an empty listener so
     * that taps on it are consumed and do not close the overlay.
     */
    private void setupOpacityControls() {
        findViewById(R.id.LayoutOpacity).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideOpacityLayout();
                    }
                }
        );
        findViewById(R.id.LayoutOpacityInner).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
        int currentOpacity = AppPreferences.getInstance().getMemoOpacity(widgetId);
        final TextView opacityText = (TextView) findViewById(R.id.TextOpacity);
        opacityText.setText(String.format(getString(R.string.opacity), currentOpacity));
        SeekBar seekOpacity = (SeekBar) findViewById(R.id.SeekOpacity);
        // The seek bar runs from 0 upward and maps to opacity by adding 30, so 30 is the lowest
        // value it can set. Example: a stored 80 shows progress 50. setProgress runs before the
        // listener is attached, so the initial position is not written back.
        seekOpacity.setProgress(currentOpacity - 30);
        seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move saves at once and applies the new alpha to the preview, with no
                // confirm step.
                opacityText.setText(String.format(getString(R.string.opacity), progress + 30));
                AppPreferences.getInstance().setMemoOpacity(widgetId, progress + 30);
                applyPreviewAlpha(previewStickyImage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    // プレビュー画像、メモ、フォントサイズ、色を反映させる
    private void refreshMemoPreview() {
        int currentCharaIndex = AppPreferences.getInstance().getMemoCharacter(widgetId);
        int currentStickyIndex = AppPreferences.getInstance().getMemoSticky(widgetId);
        int currentTextSize = AppPreferences.getInstance().getMemoTextSize(widgetId);
        String memo = AppPreferences.getInstance().getMemoContents(widgetId);
        // Size index 0 gives 17 sp and 7 lines, 1 gives 14 sp and 9, 2 gives 12 sp and 11. Index
        // 3, or any other value, falls to 22 sp and 6 lines.
        float textSizeValue = 0f;
        int lines = 0;
        if (currentTextSize == 0) {
            textSizeValue = 17;
            lines = 7;
        } else if (currentTextSize == 1) {
            textSizeValue = 14;
            lines = 9;
        } else if (currentTextSize == 2) {
            textSizeValue = 12;
            lines = 11;
        } else {
            textSizeValue = 22;
            lines = 6;
        }
        previewMemoText.setText(memo);
        previewMemoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeValue);
        previewMemoText.setLines(lines);
        // Keeps the main-screen counter in step with the stored memo, using the same
        // 10000-character base as the input dialog.
        int limit = 10000 - memo.length();
        limitText.setText(String.format(getString(R.string.memo_limit), limit));
        applyTextColor(previewMemoText);
        applyStickyBackground(currentStickyIndex);
        applyPreviewBackground(currentCharaIndex);
        updateAlarmVisibility();
        applyPreviewAlpha(previewStickyImage);
    }

    /**
     * Shows the alarm icon and the formatted alarm time only when an alarm is set for this memo.
     */
    private void updateAlarmVisibility() {
        if (AppPreferences.getInstance().isMemoAlarm(widgetId)) {
            findViewById(R.id.ImagePreviewAlarm).setVisibility(View.VISIBLE);
            findViewById(R.id.TextAlarmTime).setVisibility(View.VISIBLE);
            updateAlarmTimeText();
        } else {
            findViewById(R.id.ImagePreviewAlarm).setVisibility(View.GONE);
            findViewById(R.id.TextAlarmTime).setVisibility(View.GONE);
        }
    }

    /**
     * The character and sticky indices from preferences must be valid positions in the
     * StickerCatalog arrays.
     */
    private void applyPreviewBackground(int index) {
        previewCharacterImage.setBackgroundResource(StickerCatalog.characterImages[index]);
    }

    private void applyPreviewAlpha(ImageView view) {
        // Opacity is stored as a percentage. Example: 75 becomes alpha 0.75, and the seek bar
        // minimum of 30 gives 0.3.
        float alpha = AppPreferences.getInstance().getMemoOpacity(widgetId) / 100.0f;
        view.setAlpha(alpha);
    }

    private void applyStickyBackground(int index) {
        previewStickyImage.setBackgroundResource(StickerCatalog.stickyImages[index]);
    }

    private void applyTextColor(TextView view) {
        // The stored colour index selects a LayoutBackgrounds entry, which AppUtils.resolveColor
        // turns into the colour that is applied.
        int textColorId = AppPreferences.getInstance().getMemoTextColorIndex(widgetId);
        int textColor = LayoutBackgrounds.textColors[textColorId];
        int color = AppUtils.resolveColor(getApplicationContext(), textColor);
        view.setTextColor(color);
    }

    private void setupTextColorControls() {
        findViewById(R.id.LayoutTextColor).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideTextColorLayout();
                    }
                }
        );
        findViewById(R.id.LayoutTextColorInner).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        // The position in this array is the colour index saved in preferences, so reordering it
        // changes which colour a swatch stores. The stored index must be below 20.
        final int[] imageColorIds = new int[]{
                R.id.ImageColor01, R.id.ImageColor02, R.id.ImageColor03,
                R.id.ImageColor04, R.id.ImageColor05, R.id.ImageColor06,
                R.id.ImageColor07, R.id.ImageColor08, R.id.ImageColor09,
                R.id.ImageColor10, R.id.ImageColor11, R.id.ImageColor12,
                R.id.ImageColor13, R.id.ImageColor14, R.id.ImageColor15,
                R.id.ImageColor16, R.id.ImageColor17, R.id.ImageColor18,
                R.id.ImageColor19, R.id.ImageColor20,
        };
        for (int i = 0; i < imageColorIds.length; i++) {
            ImageView imageColor = (ImageView) findViewById(imageColorIds[i]);
            // The tag carries each swatch's index into the shared click logic.
            imageColor.setTag(i);
            imageColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newIndex = (int) v.getTag();
                    int currentColorIndex = AppPreferences.getInstance().getMemoTextColorIndex(widgetId);
                    // Clears the highlight from the swatch of the stored index before saving the
                    // new one, so only one swatch stays highlighted.
                    ImageView currentColor = (ImageView) findViewById(imageColorIds[currentColorIndex]);
                    currentColor.setBackgroundColor(Color.parseColor("#00000000"));
                    v.setBackgroundColor(Color.parseColor("#bbbbbb"));
                    AppPreferences.getInstance().setMemoTextColorIndex(widgetId, newIndex);
                    applyTextColor(previewMemoText);
                }
            });
        }
        // Highlights the stored colour when the overlay is opened.
        int selectedColorIndex = AppPreferences.getInstance().getMemoTextColorIndex(widgetId);
        ImageView selectedColor = (ImageView) findViewById(imageColorIds[selectedColorIndex]);
        selectedColor.setBackgroundColor(Color.parseColor("#bbbbbb"));
    }

    /**
     * Order matters: updateStarsOverTime must refresh the star count before loadRewardAd, because
     * a reward is offered only when the stored count is zero.
     */
    private void refreshAll() {
        refreshMemoPreview();
        updateStarsOverTime();
        updateKisekaeBadge();
        applyMenuBackgrounds();
        loadRewardAd();
        showRewardEarnedDialog();
    }

    private void showOpacityLayout() {
        findViewById(R.id.LayoutOpacity).setVisibility(View.VISIBLE);
    }

    private void showTextColorLayout() {
        findViewById(R.id.LayoutTextColor).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On Back key-down, an open text colour panel closes first, then an open opacity panel.
        // Either case consumes the key so the activity stays. Otherwise default handling applies.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (getTextColorLayoutVisibility() == View.VISIBLE) {
                    hideTextColorLayout();
                    return true;
                } else if (getOpacityLayoutVisibility() == View.VISIBLE) {
                    hideOpacityLayout();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the speech request started by the input dialog. All returned strings are
        // joined, though only one was requested.
        if ((requestCode == 1480) && (resultCode == RESULT_OK)) {
            StringBuilder sb = new StringBuilder();
            ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            int listMax = list.size();
            for (int i = 0; i < listMax; i++) {
                sb.append(list.get(i));
            }
            if (memoEditText != null) {
                final String orgText = memoEditText.getText().toString();
                final String appendText = sb.toString();
                // The cursor is read now, and the edit is made 50 ms later. Example: "abcdef" with
                // the cursor at 3 and speech "XY" becomes "abcXYdef" with the cursor at 5, right
                // after the insert.
                final int selectionStart = memoEditText.getSelectionStart();
                UiHandler.postDelayed(new UiHandler.DelayedTask() {
                    @Override
                    public void run() {
                        String textBefore = "";
                        if (selectionStart != -1) {
                            textBefore = orgText.substring(0, selectionStart);
                        }
                        String textAfter = "";
                        if (selectionStart != -1) {
                            textAfter = orgText.substring(selectionStart, orgText.length());
                        }
                        String newText = textBefore + appendText;
                        memoEditText.setText(newText + textAfter);
                        memoEditText.setSelection(newText.length());
                    }
                }, 50L);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before inflation, so the views get it.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        initViews();
        setupAds();
        // A launch count of zero marks the first launch. Setting it to 1 keeps the widget
        // suggestion from showing again.
        if (AppPreferences.getInstance().getLaunchNum() == 0) {
            showWidgetSuggestDialog(false);
            AppPreferences.getInstance().setLaunchNum(1);
        }
        initAppState();
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // widgetId is not set here, because onResume runs next and calls recordLaunchSource.
        handleIntent(getIntent());
        PermissionHelper.requestNotificationPermission(this);
    }

    @Override
    protected void onDestroy() {
        releaseAds();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is reused. The new intent is parsed here, and the flag tells
        // onResume not to fall back to the original intent.
        super.onNewIntent(intent);
        recordLaunchSource(intent);
        handleIntent(intent);
        launchedFromNewIntent = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pushes this screen's edits to a bound widget whenever the user leaves.
        notifyWidgetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!launchedFromNewIntent) {
            recordLaunchSource(getIntent());
        }
        // Everything is redrawn on each resume because other screens may have changed preferences.
        refreshAll();
        // The notification is re-shown whenever the preference is on, so its content matches the
        // latest memo.
        if (AppPreferences.getInstance().isNotification()) {
            NotificationHelper.showMemoNotification(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Routes each menu item by view id.
     */
    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.LayoutInput) {
                playClickSound();
                showMemoInputDialog();
            } else if (id == R.id.LayoutKisekae) {
                playClickSound();
                // Opening the dress-up screen clears its badge both on screen and in preferences.
                View badge = findViewById(R.id.ImageBadgeKisekae);
                if (badge.getVisibility() == View.VISIBLE) {
                    badge.setVisibility(View.GONE);
                    AppPreferences.getInstance().setKisekaeBadge(false);
                }
                Intent intent = new Intent(getApplicationContext(), MemoKisekaeActivity.class);
                intent.putExtra("extra_appwidget_id", widgetId);
                startActivity(intent);
            } else if (id == R.id.LayoutGacha) {
                playClickSound();
                Analytics.getInstance().logClick("button", "gacha");
                // The tag set by setGachaRewardImage, showRewardLoadingButton or showGachaButton
                // decides the action. Without a tag, resId stays 0 and the tap falls through to
                // playGacha.
                ImageView imageGacha = (ImageView) findViewById(R.id.ImageGacha);
                int resId = 0;
                Object imageTag = imageGacha.getTag();
                if (imageTag != null) {
                    resId = (int) imageTag;
                }
                if (resId == R.drawable.btn_reward) {
                    RewardAdManager.getInstance().showRewardAd(MainActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Earning the reward fills the stars to 4 and records the time, which
                            // starts the three-hour wait checked by isRewardAvailable.
                            RewardAdManager.getInstance().clearRewardLoaded();
                            AppPreferences.getInstance().setGameGachaStar(4);
                            AppPreferences.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
                        }
                    });
                } else if (resId == R.drawable.btn_reward_disable) {
                    // noop
                } else {
                    playGacha();
                }
            } else if (id == R.id.LayoutTools) {
                playClickSound();
                Analytics.getInstance().logClick("button", "tools");
                showMemoToolsDialog();
            } else if (id == R.id.LayoutGame) {
                playClickSound();
                Analytics.getInstance().logClick("button", "game");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens a store developer page. If no app can handle it, the exception is printed
                // and nothing else happens.
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.LayoutPinAppWidget) {
                playClickSound();
                // Asks the launcher to pin a memo widget from MemoWidgetProvider.
                ArtsPinAppWidgetUtils.requestPinAppWidget(getApplicationContext(), MemoWidgetProvider.class);
            }
        }
    }
}
