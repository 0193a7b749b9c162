/*
 * Lets the user choose a sticky background and a character for one memo, either for the widget
 * whose id arrives in "extra_appwidget_id" or for the app memo when no id is given. initLayout
 * sets the screen, paints the top and bottom areas from stored indices, and setupThumbnails wires
 * 54 sticky and 144 character thumbnail views, each tagged with its index into StickerCatalog.
 * Locked entries show a key image and open a dialog; unlocked ones move the focus highlight,
 * update the large preview and store the index in AppPreferences at once. Entries flagged new get
 * a badge that is hidden and cleared on the first pick, and onPause broadcasts to the widget
 * provider.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.CustomDialog;
import org.garvivo.android.animallifenewmemo.LayoutBackgrounds;
import org.garvivo.android.animallifenewmemo.NotificationHelper;
import org.garvivo.android.animallifenewmemo.StickerCatalog;
import org.garvivo.android.animallifenewmemo.provider.MemoWidgetProvider;

public class MemoKisekaeActivity extends BaseActivity {

    /**
     * Stays 0 when the intent is null; 0 equals INVALID_APPWIDGET_ID and so selects the app memo.
     */
    private int appWidgetId = 0;

    /**
     * Index of the highlighted sticky; click handlers read it to clear the old highlight, and it
     * is loaded from preferences only after all listeners are set.
     */
    private int selectedStickyIndex = 0;

    /**
     * Appends the badge as the last child of the thumbnail's FrameLayout, anchored to the
     * bottom-right corner over the image.
     */
    private void addNewBadge(FrameLayout parent) {
        ImageView imgNew = new ImageView(this);
        imgNew.setImageResource(R.drawable.img_item_new);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        imgNew.setLayoutParams(params);
        parent.addView(imgNew);
    }

    private void hideNewBadge(FrameLayout parent) {
        // Looks at child index 1, where the append in addNewBadge puts the badge when the frame
        // holds only the thumbnail; GONE removes it from layout, and a frame without that child is
        // left alone.
        View childNew = parent.getChildAt(1);
        if (childNew != null) {
            childNew.setVisibility(View.GONE);
        }
    }

    /**
     * Same broadcast as the memo editor's: it is sent only for a widget-launched screen and names
     * that widget in EXTRA_APPWIDGET_ID.
     */
    private void notifyWidgetChanged() {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent intent = new Intent(this, MemoWidgetProvider.class);
            intent.setAction("action_pref_changed");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            sendBroadcast(intent);
        }
    }

    private void setupBackButton() {
        findViewById(R.id.LayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // No save step is needed on leaving, since every pick is stored as soon as it is
                // made.
                finish();
            }
        });
    }

    private void applyLayoutBackgrounds() {
        // Both stored indices are used directly as array positions, so they must lie within
        // LayoutBackgrounds.mainBackIds and menuButtonBackIds.
        int mainBackIndex = AppPreferences.getInstance().getMainBack();
        View topView = findViewById(R.id.LayoutTop);
        topView.setBackgroundResource(LayoutBackgrounds.mainBackIds[mainBackIndex]);


        int buttonIndex = AppPreferences.getInstance().getMainMenuButtonBack();
        View bottomView = findViewById(R.id.LayoutBottom);
        bottomView.setBackgroundResource(LayoutBackgrounds.menuButtonBackIds[buttonIndex]);
    }

    /**
     * 54 thumbnail view ids; position i in this array is sticky index i in StickerCatalog and in
     * the stored preference.
     */
    private static final int[] stickyThumbIds = new int[] {
            R.id.ImageStickyThumb01,
            R.id.ImageStickyThumb02,
            R.id.ImageStickyThumb03,
            R.id.ImageStickyThumb04,
            R.id.ImageStickyThumb05,
            R.id.ImageStickyThumb06,
            R.id.ImageStickyThumb07,
            R.id.ImageStickyThumb08,
            R.id.ImageStickyThumb09,
            R.id.ImageStickyThumb10,
            R.id.ImageStickyThumb11,
            R.id.ImageStickyThumb12,
            R.id.ImageStickyThumb13,
            R.id.ImageStickyThumb14,
            R.id.ImageStickyThumb15,
            R.id.ImageStickyThumb16,
            R.id.ImageStickyThumb17,
            R.id.ImageStickyThumb18,
            R.id.ImageStickyThumb19,
            R.id.ImageStickyThumb20,
            R.id.ImageStickyThumb21,
            R.id.ImageStickyThumb22,
            R.id.ImageStickyThumb23,
            R.id.ImageStickyThumb24,
            R.id.ImageStickyThumb25,
            R.id.ImageStickyThumb26,
            R.id.ImageStickyThumb27,
            R.id.ImageStickyThumb28,
            R.id.ImageStickyThumb29,
            R.id.ImageStickyThumb30,
            R.id.ImageStickyThumb31,
            R.id.ImageStickyThumb32,
            R.id.ImageStickyThumb33,
            R.id.ImageStickyThumb34,
            R.id.ImageStickyThumb35,
            R.id.ImageStickyThumb36,
            R.id.ImageStickyThumb37,
            R.id.ImageStickyThumb38,
            R.id.ImageStickyThumb39,
            R.id.ImageStickyThumb40,
            R.id.ImageStickyThumb41,
            R.id.ImageStickyThumb42,
            R.id.ImageStickyThumb43,
            R.id.ImageStickyThumb44,
            R.id.ImageStickyThumb45,
            R.id.ImageStickyThumb46,
            R.id.ImageStickyThumb47,
            R.id.ImageStickyThumb48,
            R.id.ImageStickyThumb49,
            R.id.ImageStickyThumb50,
            R.id.ImageStickyThumb51,
            R.id.ImageStickyThumb52,
            R.id.ImageStickyThumb53,
            R.id.ImageStickyThumb54
    };

    /**
     * 144 character thumbnail view ids, ordered so that position i is character index i.
     */
    private static final int[] characterThumbIds = new int[] {
            R.id.ImageCharacterThumb01,
            R.id.ImageCharacterThumb02,
            R.id.ImageCharacterThumb03,
            R.id.ImageCharacterThumb04,
            R.id.ImageCharacterThumb05,
            R.id.ImageCharacterThumb06,
            R.id.ImageCharacterThumb07,
            R.id.ImageCharacterThumb08,
            R.id.ImageCharacterThumb09,
            R.id.ImageCharacterThumb10,
            R.id.ImageCharacterThumb11,
            R.id.ImageCharacterThumb12,
            R.id.ImageCharacterThumb13,
            R.id.ImageCharacterThumb14,
            R.id.ImageCharacterThumb15,
            R.id.ImageCharacterThumb16,
            R.id.ImageCharacterThumb17,
            R.id.ImageCharacterThumb18,
            R.id.ImageCharacterThumb19,
            R.id.ImageCharacterThumb20,
            R.id.ImageCharacterThumb21,
            R.id.ImageCharacterThumb22,
            R.id.ImageCharacterThumb23,
            R.id.ImageCharacterThumb24,
            R.id.ImageCharacterThumb25,
            R.id.ImageCharacterThumb26,
            R.id.ImageCharacterThumb27,
            R.id.ImageCharacterThumb28,
            R.id.ImageCharacterThumb29,
            R.id.ImageCharacterThumb30,
            R.id.ImageCharacterThumb31,
            R.id.ImageCharacterThumb32,
            R.id.ImageCharacterThumb33,
            R.id.ImageCharacterThumb34,
            R.id.ImageCharacterThumb35,
            R.id.ImageCharacterThumb36,
            R.id.ImageCharacterThumb37,
            R.id.ImageCharacterThumb38,
            R.id.ImageCharacterThumb39,
            R.id.ImageCharacterThumb40,
            R.id.ImageCharacterThumb41,
            R.id.ImageCharacterThumb42,
            R.id.ImageCharacterThumb43,
            R.id.ImageCharacterThumb44,
            R.id.ImageCharacterThumb45,
            R.id.ImageCharacterThumb46,
            R.id.ImageCharacterThumb47,
            R.id.ImageCharacterThumb48,
            R.id.ImageCharacterThumb49,
            R.id.ImageCharacterThumb50,
            R.id.ImageCharacterThumb51,
            R.id.ImageCharacterThumb52,
            R.id.ImageCharacterThumb53,
            R.id.ImageCharacterThumb54,
            R.id.ImageCharacterThumb55,
            R.id.ImageCharacterThumb56,
            R.id.ImageCharacterThumb57,
            R.id.ImageCharacterThumb58,
            R.id.ImageCharacterThumb59,
            R.id.ImageCharacterThumb60,
            R.id.ImageCharacterThumb61,
            R.id.ImageCharacterThumb62,
            R.id.ImageCharacterThumb63,
            R.id.ImageCharacterThumb64,
            R.id.ImageCharacterThumb65,
            R.id.ImageCharacterThumb66,
            R.id.ImageCharacterThumb67,
            R.id.ImageCharacterThumb68,
            R.id.ImageCharacterThumb69,
            R.id.ImageCharacterThumb70,
            R.id.ImageCharacterThumb71,
            R.id.ImageCharacterThumb72,
            R.id.ImageCharacterThumb73,
            R.id.ImageCharacterThumb74,
            R.id.ImageCharacterThumb75,
            R.id.ImageCharacterThumb76,
            R.id.ImageCharacterThumb77,
            R.id.ImageCharacterThumb78,
            R.id.ImageCharacterThumb79,
            R.id.ImageCharacterThumb80,
            R.id.ImageCharacterThumb81,
            R.id.ImageCharacterThumb82,
            R.id.ImageCharacterThumb83,
            R.id.ImageCharacterThumb84,
            R.id.ImageCharacterThumb85,
            R.id.ImageCharacterThumb86,
            R.id.ImageCharacterThumb87,
            R.id.ImageCharacterThumb88,
            R.id.ImageCharacterThumb89,
            R.id.ImageCharacterThumb90,
            R.id.ImageCharacterThumb91,
            R.id.ImageCharacterThumb92,
            R.id.ImageCharacterThumb93,
            R.id.ImageCharacterThumb94,
            R.id.ImageCharacterThumb95,
            R.id.ImageCharacterThumb96,
            R.id.ImageCharacterThumb97,
            R.id.ImageCharacterThumb98,
            R.id.ImageCharacterThumb99,
            R.id.ImageCharacterThumb100,
            R.id.ImageCharacterThumb101,
            R.id.ImageCharacterThumb102,
            R.id.ImageCharacterThumb103,
            R.id.ImageCharacterThumb104,
            R.id.ImageCharacterThumb105,
            R.id.ImageCharacterThumb106,
            R.id.ImageCharacterThumb107,
            R.id.ImageCharacterThumb108,
            R.id.ImageCharacterThumb109,
            R.id.ImageCharacterThumb110,
            R.id.ImageCharacterThumb111,
            R.id.ImageCharacterThumb112,
            R.id.ImageCharacterThumb113,
            R.id.ImageCharacterThumb114,
            R.id.ImageCharacterThumb115,
            R.id.ImageCharacterThumb116,
            R.id.ImageCharacterThumb117,
            R.id.ImageCharacterThumb118,
            R.id.ImageCharacterThumb119,
            R.id.ImageCharacterThumb120,
            R.id.ImageCharacterThumb121,
            R.id.ImageCharacterThumb122,
            R.id.ImageCharacterThumb123,
            R.id.ImageCharacterThumb124,
            R.id.ImageCharacterThumb125,
            R.id.ImageCharacterThumb126,
            R.id.ImageCharacterThumb127,
            R.id.ImageCharacterThumb128,
            R.id.ImageCharacterThumb129,
            R.id.ImageCharacterThumb130,
            R.id.ImageCharacterThumb131,
            R.id.ImageCharacterThumb132,
            R.id.ImageCharacterThumb133,
            R.id.ImageCharacterThumb134,
            R.id.ImageCharacterThumb135,
            R.id.ImageCharacterThumb136,
            R.id.ImageCharacterThumb137,
            R.id.ImageCharacterThumb138,
            R.id.ImageCharacterThumb139,
            R.id.ImageCharacterThumb140,
            R.id.ImageCharacterThumb141,
            R.id.ImageCharacterThumb142,
            R.id.ImageCharacterThumb143,
            R.id.ImageCharacterThumb144
    };

    /**
     * Highlighted character index, handled for the character grid the same way selectedStickyIndex
     * is handled for stickies.
     */
    private int selectedCharacterIndex = 0;

    private void setupThumbnails() {
        // Views are kept in an array so click handlers can reach both the previous and the new
        // selection by index.
        final ImageView[] stickyViews = new ImageView[stickyThumbIds.length];
        final StickerCatalog catalog = StickerCatalog.getInstance();
        for (int i = 0; i < stickyThumbIds.length; ++i) {
            stickyViews[i] = (ImageView)findViewById(stickyThumbIds[i]);
            // The loop index is stored as the tag and read back on click, so one listener shape
            // serves every thumbnail.
            stickyViews[i].setTag(i);
            stickyViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    final int index = (int) v.getTag();
                    // Availability is checked again on click, not only when the thumbnail image is
                    // chosen below.
                    if (catalog.isStickyAvailable(index)) {
                        // The old highlight is cleared to fully transparent before the new one is
                        // set; when the same thumbnail is tapped again, the second call restores
                        // its highlight.
                        stickyViews[selectedStickyIndex].setBackgroundColor(Color.parseColor("#00000000"));
                        stickyViews[index].setBackgroundResource(R.drawable.img_focus_sticky);
                        showStickyPreview(index);
                        selectedStickyIndex = index;

                        // Stored at once under the widget id, or under the invalid id for the app
                        // memo.
                        AppPreferences.getInstance().setMemoSticky(appWidgetId, index);

                        // The new flag is cleared in the catalog so the badge is not added again
                        // the next time the screen is built.
                        if (catalog.isStickyNew(index)) {
                            catalog.setStickyNew(index, false);
                            FrameLayout frame = (FrameLayout)stickyViews[index].getParent();
                            hideNewBadge(frame);
                        }
                    } else {
                        // 無効
                        showDisabledItemDialog();
                    }
                }
            });
            // Locked stickies show the shared key image instead of their own thumbnail.
            stickyViews[i].setImageResource(catalog.isStickyAvailable(i) ? catalog.getStickyThumbResId(i) : R.drawable.img_key_sticky);

            // getParent is cast to FrameLayout, so each thumbnail must sit directly inside one.
            if (catalog.isStickyNew(i)) {
                FrameLayout frame = (FrameLayout)stickyViews[i].getParent();
                addNewBadge(frame);
            }
        }

        final ImageView[] characterViews = new ImageView[characterThumbIds.length];

        for (int i = 0; i < characterThumbIds.length; ++i) {
            characterViews[i] = (ImageView)findViewById(characterThumbIds[i]);
            characterViews[i].setTag(i);
            characterViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();

                    final int index = (int) v.getTag();
                    if (catalog.isCharacterAvailable(index)) {
                        // Same highlight handover as for stickies, using the character focus
                        // drawable.
                        characterViews[selectedCharacterIndex].setBackgroundColor(Color.parseColor("#00000000"));
                        characterViews[index].setBackgroundResource(R.drawable.img_focus_character);
                        showCharacterPreview(index);
                        selectedCharacterIndex = index;

                        AppPreferences.getInstance().setMemoCharacter(appWidgetId, index);

                        // Unlike the sticky handler, a character pick for the app memo also
                        // refreshes the resident notification when notifications are on.
                        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                            // アプリ起動から
                            if (AppPreferences.getInstance().isNotification()) {
                                // 常駐ONなので更新
                                NotificationHelper.showMemoNotification(getApplicationContext());
                            }
                        }

                        if (catalog.isCharacterNew(index)) {
                            catalog.setCharacterNew(index, false);
                            FrameLayout frame = (FrameLayout)characterViews[index].getParent();
                            hideNewBadge(frame);
                        }
                    } else {
                        // 無効
                        showDisabledItemDialog();
                    }
                }
            });
            // Locked characters show the shared key image.
            characterViews[i].setImageResource(catalog.isCharacterAvailable(i) ? catalog.getCharacterThumbResId(i) : R.drawable.img_key_character);

            if (catalog.isCharacterNew(i)) {
                FrameLayout frame = (FrameLayout)characterViews[i].getParent();
                addNewBadge(frame);
            }
        }

        // The stored indices must fall within 0 to 53 for stickies and 0 to 143 for characters,
        // since they index the view arrays directly.
        selectedStickyIndex = AppPreferences.getInstance().getMemoSticky(appWidgetId);
        stickyViews[selectedStickyIndex].setBackgroundResource(R.drawable.img_focus_sticky);
        showStickyPreview(selectedStickyIndex);

        ImageView previewSticky = (ImageView) findViewById(R.id.ImagePreviewSticky);
        // Opacity is applied once here and only to the sticky preview; later picks change its
        // background but keep this alpha.
        applyPreviewAlpha(previewSticky);

        // No earlier highlight needs clearing here, since no character view has been given one
        // yet.
        selectedCharacterIndex = AppPreferences.getInstance().getMemoCharacter(appWidgetId);
        characterViews[selectedCharacterIndex].setBackgroundResource(R.drawable.img_focus_character);
        showCharacterPreview(selectedCharacterIndex);
    }

    private void initLayout() {

        setContentView(R.layout.activity_memo_kisekae);

        applyLayoutBackgrounds();

        setupBackButton();

        setupThumbnails();
    }

    /**
     * Locked items share this dialog; its close button is wired after show, which still comes
     * before any tap, because taps are handled on the same thread after this method returns.
     */
    @SuppressLint("InflateParams")
    private void showDisabledItemDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_disable_sticy_item, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(dialogView);
        dialog.show();

        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                dialog.cancel();
            }
        });
    }

    /**
     * Shows the full-size image from StickerCatalog.characterImages at the same index as the
     * thumbnail, set as the view background.
     */
    private void showCharacterPreview(int index) {
        ImageView imgView = (ImageView)findViewById(R.id.ImagePreviewCharacter);
        imgView.setBackgroundResource(StickerCatalog.characterImages[index]);
    }

    /**
     * The stored opacity is divided by 100, so 80 becomes an alpha of 0.8F and 100 is fully
     * opaque.
     */
    private void applyPreviewAlpha(ImageView imageView) {
        int opacity = AppPreferences.getInstance().getMemoOpacity(appWidgetId);
        imageView.setAlpha(opacity / 100.0F);
    }

    /**
     * Sticky counterpart of showCharacterPreview, reading StickerCatalog.stickyImages at the
     * thumbnail's index.
     */
    private void showStickyPreview(int index) {
        ImageView imgView = (ImageView)findViewById(R.id.ImagePreviewSticky);
        imgView.setBackgroundResource(StickerCatalog.stickyImages[index]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields INVALID_APPWIDGET_ID, so picks are saved for the app memo.
            appWidgetId = intent.getIntExtra("extra_appwidget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Must follow reading the id, because setupThumbnails loads and stores selections under
        // it.
        initLayout();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, so a widget learns of picks even when the user leaves with the
        // system Back key rather than LayoutBack.
        notifyWidgetChanged();
    }
}
