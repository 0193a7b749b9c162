/*
 * Robolectric tests for the MemoKisekaeActivity picker, the gacha button's star spending,
 * GachaActivity's hit and miss outcomes and sounds, SettingActivity, and StickerCatalog's draw and
 * bonus rules. Ownership is set up through "pref_sticky_available" keys for stickies and through
 * the catalog for characters, and each test then checks views, dialogs and stored preferences.
 * Sounds are checked by reading SoundManager's private SoundPool field by reflection and asking
 * its shadow which raw resources were played. Dialog text is read through a fixed view path inside
 * the latest dialog.
 */
package org.garvivo.android.animallifenewmemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.garvivo.android.animallifenewmemo.LayoutBackgrounds;
import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.StickerCatalog;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.SoundManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KisekaeGachaTest {
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final StickerCatalog catalog = StickerCatalog.getInstance();

    /**
     * Reads the first TextView of the first child of the latest dialog's LayoutRoot, which is
     * where these dialogs place their message.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) d.findViewById(R.id.LayoutRoot)).getChildAt(0);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Reads SoundManager's private pool by reflection; it can be null, which is why played() and
     * clearSounds() check for it first.
     */
    private static SoundPool pool() {
        return ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
    }

    private static boolean played(int raw) {
        return pool() != null && shadowOf(pool()).wasResourcePlayed(raw);
    }

    private static void clearSounds() {
        if (pool() != null) shadowOf(pool()).clearPlayed();
    }

    /**
     * Assumes the view's background is a plain ColorDrawable and returns its colour.
     */
    private static int color(Activity a, int viewId) {
        return ((ColorDrawable) a.findViewById(viewId).getBackground()).getColor();
    }

    private static MainActivity main() {
        // Grants the notification permission first, so MainActivity is built with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stickies are owned through one preference key per index, characters through the catalog.
     */
    private void ownAllStickiesAndCharacters() {
        for (int i = 0; i < StickerCatalog.stickyImages.length; i++) prefs.putBoolean("pref_sticky_available" + i, true);
        for (int i = 0; i < StickerCatalog.characterImages.length; i++) catalog.setOwned(i, true);
    }

    // Owned thumbnails are saved for the memo and previewed, locked ones show the locked dialog, new badges go away
    @Test
    public void kisekaeSelectsOwnedItemsAndRejectsLockedOnes() {
        // Sticky 3 and character 5 are owned and new; the activity edits widget 7, so selections
        // are saved under that id.
        prefs.putBoolean("pref_sticky_available3", true);
        catalog.setStickyNew(3, true);
        catalog.setOwned(5, true);
        catalog.setCharacterNew(5, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoKisekaeActivity.class).putExtra("extra_appwidget_id", 7);
        MemoKisekaeActivity a = Robolectric.buildActivity(MemoKisekaeActivity.class, intent).setup().get();
        // Thumbnail ids count from one: Thumb04 is sticky index 3 and Thumb06 is character index
        // 5.
        View sticky = a.findViewById(R.id.ImageStickyThumb04);
        View chara = a.findViewById(R.id.ImageCharacterThumb06);
        // Each new badge is the second child of the FrameLayout that holds its thumbnail.
        View stickyBadge = ((FrameLayout) sticky.getParent()).getChildAt(1);
        View charaBadge = ((FrameLayout) chara.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, stickyBadge.getVisibility());
        assertEquals(View.VISIBLE, charaBadge.getVisibility());

        sticky.performClick();
        chara.performClick();
        assertEquals(3, prefs.getMemoSticky(7));
        assertEquals(5, prefs.getMemoCharacter(7));
        // The previews show the selected images, and the clicks cleared both new badges and the
        // new flags.
        assertEquals(StickerCatalog.stickyImages[3], resId(a.findViewById(R.id.ImagePreviewSticky).getBackground()));
        assertEquals(StickerCatalog.characterImages[5], resId(a.findViewById(R.id.ImagePreviewCharacter).getBackground()));
        assertEquals(View.GONE, stickyBadge.getVisibility());
        assertEquals(View.GONE, charaBadge.getVisibility());
        assertFalse(catalog.isStickyNew(3) || catalog.isCharacterNew(5));

        // Thumb08 is character 7, which is not owned, so the locked dialog appears and the saved
        // character stays 5.
        a.findViewById(R.id.ImageCharacterThumb08).performClick();
        assertEquals(str(R.string.msg_locked), dialogText());
        assertEquals(5, prefs.getMemoCharacter(7));
    }

    // The gacha button shows the first-time dialog, then spends a star per play, then says not enough stars
    @Test
    public void gachaButtonSpendsStarsAndOpensGacha() {
        MainActivity a = main();
        View button = a.findViewById(R.id.LayoutGacha);
        button.performClick();
        // The first press shows the first-time dialog instead of playing, spends no star and
        // starts nothing.
        assertEquals(str(R.string.msg_gacha_first), dialogText());
        assertEquals(4, prefs.getGameGachaStar());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Each later press spends one star and starts GachaActivity, down to 0 stars, at which
        // point the first star image is hidden.
        for (int stars = 3; stars >= 0; stars--) {
            button.performClick();
            assertEquals(stars, prefs.getGameGachaStar());
            assertEquals(GachaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(View.GONE, a.findViewById(R.id.ImageStar1).getVisibility());
        button.performClick();
        assertEquals(str(R.string.msg_no_star), dialogText());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // The gacha animation ends in a hit that owns the last missing item, then (all owned) in a miss
    @Test
    public void gachaScreenHitsLastItemThenMisses() {
        // Everything is owned except sticky 9, so any hit must give sticky 9.
        ownAllStickiesAndCharacters();
        prefs.putBoolean("pref_sticky_available9", false);
        // A new SoundManager replaces the static instance, so no sample is loaded yet and the wait
        // for the BGM can be seen.
        ReflectionHelpers.setStaticField(SoundManager.class, "instance", ReflectionHelpers.callConstructor(SoundManager.class));
        GachaActivity g;
        int tries = 0;
        // Draws are random, so screens are run until sticky 9 is owned, at most 40 times; each run
        // is given 3 seconds for its animation to end.
        do {
            g = Robolectric.buildActivity(GachaActivity.class).setup().get();
            if (tries == 0) {
                // the first BGM waits for its sample, then starts when it has loaded
                assertFalse(played(R.raw.sound_bgm));
                for (int raw : new int[]{R.raw.sound_bgm, R.raw.sound_hit, R.raw.sound_miss, R.raw.sound_alarm, R.raw.sound_click}) {
                    shadowOf(pool()).notifyResourceLoaded(raw, true);
                }
            }
            // While a gacha screen runs, the BGM stream id is 1; after the hit it is 0 again.
            assertEquals(1, (int) ReflectionHelpers.getField(SoundManager.getInstance(), "bgmStreamId"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } while (!catalog.isStickyAvailable(9) && ++tries < 40);
        // The last run was the hit: its message, end layout and stamp image show sticky 9, which
        // is marked new and sets the kisekae badge.
        assertEquals(str(R.string.gacha_hit), ((TextView) g.findViewById(R.id.TextMsg)).getText().toString());
        assertEquals(View.VISIBLE, g.findViewById(R.id.LayoutGachaEnd).getVisibility());
        assertEquals(StickerCatalog.stickyImages[9], resId(((ImageView) g.findViewById(R.id.ImageGetStamp)).getDrawable()));
        assertTrue(catalog.isStickyNew(9));
        assertTrue(prefs.isKisekaeBadge());
        assertTrue(played(R.raw.sound_bgm) && played(R.raw.sound_hit));
        assertEquals(0, (int) ReflectionHelpers.getField(SoundManager.getInstance(), "bgmStreamId"));

        // Played sounds are cleared so this second run is judged alone; with everything owned it
        // ends in a miss with the miss sound and no hit sound.
        clearSounds();
        g = Robolectric.buildActivity(GachaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(str(R.string.gacha_miss), ((TextView) g.findViewById(R.id.TextMsg)).getText().toString());
        assertTrue(played(R.raw.sound_miss));
        assertFalse(played(R.raw.sound_hit));
    }

    // Switches and colours are saved; colours show on main and kisekae screens; clicks vibrate without sound
    @Test
    public void settingsAreSavedAndApplied() {
        // One click on each switch; the ids count from one, so BgColor03 saves index 2 and
        // MenuButtonBgColor05 saves index 4.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.CheckSound).performClick();
        s.findViewById(R.id.CheckVibration).performClick();
        s.findViewById(R.id.CheckGachaNotification).performClick();
        s.findViewById(R.id.ImageBgColor03).performClick();
        s.findViewById(R.id.ImageMenuButtonBgColor05).performClick();
        assertFalse(prefs.isSoundEnable());
        assertTrue(prefs.isVibration());
        assertFalse(prefs.isGachaNotification());
        assertEquals(2, prefs.getMainBack());
        assertEquals(4, prefs.getMainMenuButtonBack());

        // Expected colours come from the same background arrays at the saved indexes.
        int top = s.getColor(LayoutBackgrounds.mainBackIds[2]);
        int bottom = s.getColor(LayoutBackgrounds.menuButtonBackIds[4]);
        MainActivity main = main();
        assertEquals(top, color(main, R.id.LayoutTop));
        assertEquals(bottom, color(main, R.id.LayoutBottom));

        clearSounds();
        // With sound off and vibration on, the click vibrates for 50 ms and plays no click sound;
        // the intent it starts is used to build the kisekae screen, which shows the same colours.
        main.findViewById(R.id.LayoutKisekae).performClick();
        Vibrator vibrator = main.getSystemService(Vibrator.class);
        assertEquals(50L, shadowOf(vibrator).getMilliseconds());
        assertFalse(played(R.raw.sound_click));
        Intent kisekae = shadowOf(main).getNextStartedActivity();
        MemoKisekaeActivity k = Robolectric.buildActivity(MemoKisekaeActivity.class, kisekae).setup().get();
        assertEquals(top, color(k, R.id.LayoutTop));
        assertEquals(bottom, color(k, R.id.LayoutBottom));
    }

    // A full collection never hits; fewer than four characters left gives no bonus stamps
    @Test
    public void gachaMissesWhenAllOwnedAndBonusNeedsFourCharacters() {
        ownAllStickiesAndCharacters();
        // With nothing left to win, 20 draws in a row all miss.
        for (int i = 0; i < 20; i++) assertFalse(catalog.drawGacha().hit);
        catalog.setOwned(1, false);
        catalog.setOwned(2, false);
        catalog.setOwned(3, false);
        // Three unowned characters are too few, so no bonus ids are returned; a fourth gives a set
        // of exactly those four.
        assertNull(catalog.getBonusStampIds());
        catalog.setOwned(4, false);
        assertEquals(4, catalog.getBonusStampIds().size());
        assertTrue(catalog.getBonusStampIds().containsAll(java.util.Arrays.asList(1, 2, 3, 4)));
    }
}
