/*
 * Tracks which sticky backgrounds and character stamps the user has unlocked, and runs the gacha
 * that unlocks them. Ownership and "new" marks live in AppPreferences as one boolean per item,
 * keyed by a prefix plus the item index, so the state outlives the process and the singleton
 * itself holds only the random generator. initialize unlocks item 0 of each kind. drawGacha and
 * getBonusStampIds read the same flags, and drawGacha writes both the owned and the new flag for
 * whatever it hands out.
 */
package org.garvivo.android.animallifenewmemo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.garvivo.android.animallifenewmemo.common.AppPreferences;

// 着せ替え(ふせんとキャラクター)のカタログとガチャ
public class StickerCatalog {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * check.
     */
    private static StickerCatalog instance = new StickerCatalog();

    // ガチャの当たり確率(%)
    private static final int GACHA_HIT_PERCENT = 50;

    /**
     * Type codes stored in element 0 of each getMissingItems entry and copied into
     * GachaResult.type; only these two values occur.
     */
    public static final int TYPE_STICKY = 1;
    private static final int TYPE_CHARACTER = 2;

    /**
     * Preference key prefixes; the item index is appended with no separator, e.g.
     * KEY_STICKY_AVAILABLE with index 12 becomes "pref_sticky_available12". The four prefixes all
     * differ, so the same index never collides across kinds or between owned and new flags.
     */
    private static final String KEY_STICKY_AVAILABLE = "pref_sticky_available";
    private static final String KEY_STICKY_NEW = "pref_sticky_new";
    private static final String KEY_CHARACTER_AVAILABLE = "pref_character_available";
    private static final String KEY_CHARACTER_NEW = "pref_character_new";

    // ふせん
    public static final int[] stickyImages = new int[]{
            R.drawable.img_sticky_01, R.drawable.img_sticky_02, R.drawable.img_sticky_03, R.drawable.img_sticky_04, R.drawable.img_sticky_05, R.drawable.img_sticky_06,
            R.drawable.img_sticky_07, R.drawable.img_sticky_08, R.drawable.img_sticky_09, R.drawable.img_sticky_10, R.drawable.img_sticky_11, R.drawable.img_sticky_12,
            R.drawable.img_sticky_13, R.drawable.img_sticky_14, R.drawable.img_sticky_15, R.drawable.img_sticky_16, R.drawable.img_sticky_17, R.drawable.img_sticky_18,
            R.drawable.img_sticky_19, R.drawable.img_sticky_20, R.drawable.img_sticky_21, R.drawable.img_sticky_22, R.drawable.img_sticky_23, R.drawable.img_sticky_24,
            R.drawable.img_sticky_25, R.drawable.img_sticky_26, R.drawable.img_sticky_27, R.drawable.img_sticky_28, R.drawable.img_sticky_29, R.drawable.img_sticky_30,
            R.drawable.img_sticky_31, R.drawable.img_sticky_32, R.drawable.img_sticky_33, R.drawable.img_sticky_34, R.drawable.img_sticky_35, R.drawable.img_sticky_36,
            R.drawable.img_sticky_37, R.drawable.img_sticky_38, R.drawable.img_sticky_39, R.drawable.img_sticky_40, R.drawable.img_sticky_41, R.drawable.img_sticky_42,
            R.drawable.img_sticky_43, R.drawable.img_sticky_44, R.drawable.img_sticky_45, R.drawable.img_sticky_46, R.drawable.img_sticky_47, R.drawable.img_sticky_48,
            R.drawable.img_sticky_49, R.drawable.img_sticky_50, R.drawable.img_sticky_51, R.drawable.img_sticky_52, R.drawable.img_sticky_53, R.drawable.img_sticky_54
    };

    // キャラクター(スタンプ)
    public static final int[] characterImages = new int[]{
            R.drawable.img_character_001, R.drawable.img_character_002, R.drawable.img_character_003, R.drawable.img_character_004, R.drawable.img_character_005, R.drawable.img_character_006,
            R.drawable.img_character_007, R.drawable.img_character_008, R.drawable.img_character_009, R.drawable.img_character_010, R.drawable.img_character_011, R.drawable.img_character_012,
            R.drawable.img_character_013, R.drawable.img_character_014, R.drawable.img_character_015, R.drawable.img_character_016, R.drawable.img_character_017, R.drawable.img_character_018,
            R.drawable.img_character_019, R.drawable.img_character_020, R.drawable.img_character_021, R.drawable.img_character_022, R.drawable.img_character_023, R.drawable.img_character_024,
            R.drawable.img_character_025, R.drawable.img_character_026, R.drawable.img_character_027, R.drawable.img_character_028, R.drawable.img_character_029, R.drawable.img_character_030,
            R.drawable.img_character_031, R.drawable.img_character_032, R.drawable.img_character_033, R.drawable.img_character_034, R.drawable.img_character_035, R.drawable.img_character_036,
            R.drawable.img_character_037, R.drawable.img_character_038, R.drawable.img_character_039, R.drawable.img_character_040, R.drawable.img_character_041, R.drawable.img_character_042,
            R.drawable.img_character_043, R.drawable.img_character_044, R.drawable.img_character_045, R.drawable.img_character_046, R.drawable.img_character_047, R.drawable.img_character_048,
            R.drawable.img_character_049, R.drawable.img_character_050, R.drawable.img_character_051, R.drawable.img_character_052, R.drawable.img_character_053, R.drawable.img_character_054,
            R.drawable.img_character_055, R.drawable.img_character_056, R.drawable.img_character_057, R.drawable.img_character_058, R.drawable.img_character_059, R.drawable.img_character_060,
            R.drawable.img_character_061, R.drawable.img_character_062, R.drawable.img_character_063, R.drawable.img_character_064, R.drawable.img_character_065, R.drawable.img_character_066,
            R.drawable.img_character_067, R.drawable.img_character_068, R.drawable.img_character_069, R.drawable.img_character_070, R.drawable.img_character_071, R.drawable.img_character_072,
            R.drawable.img_character_073, R.drawable.img_character_074, R.drawable.img_character_075, R.drawable.img_character_076, R.drawable.img_character_077, R.drawable.img_character_078,
            R.drawable.img_character_079, R.drawable.img_character_080, R.drawable.img_character_081, R.drawable.img_character_082, R.drawable.img_character_083, R.drawable.img_character_084,
            R.drawable.img_character_085, R.drawable.img_character_086, R.drawable.img_character_087, R.drawable.img_character_088, R.drawable.img_character_089, R.drawable.img_character_090,
            R.drawable.img_character_091, R.drawable.img_character_092, R.drawable.img_character_093, R.drawable.img_character_094, R.drawable.img_character_095, R.drawable.img_character_096,
            R.drawable.img_character_097, R.drawable.img_character_098, R.drawable.img_character_099, R.drawable.img_character_100, R.drawable.img_character_101, R.drawable.img_character_102,
            R.drawable.img_character_103, R.drawable.img_character_104, R.drawable.img_character_105, R.drawable.img_character_106, R.drawable.img_character_107, R.drawable.img_character_108,
            R.drawable.img_character_109, R.drawable.img_character_110, R.drawable.img_character_111, R.drawable.img_character_112, R.drawable.img_character_113, R.drawable.img_character_114,
            R.drawable.img_character_115, R.drawable.img_character_116, R.drawable.img_character_117, R.drawable.img_character_118, R.drawable.img_character_119, R.drawable.img_character_120,
            R.drawable.img_character_121, R.drawable.img_character_122, R.drawable.img_character_123, R.drawable.img_character_124, R.drawable.img_character_125, R.drawable.img_character_126,
            R.drawable.img_character_127, R.drawable.img_character_128, R.drawable.img_character_129, R.drawable.img_character_130, R.drawable.img_character_131, R.drawable.img_character_132,
            R.drawable.img_character_133, R.drawable.img_character_134, R.drawable.img_character_135, R.drawable.img_character_136, R.drawable.img_character_137, R.drawable.img_character_138,
            R.drawable.img_character_139, R.drawable.img_character_140, R.drawable.img_character_141, R.drawable.img_character_142, R.drawable.img_character_143, R.drawable.img_character_144
    };

    /**
     * One generator shared by the hit roll, the item pick and the bonus shuffle.
     */
    private final Random random = new Random();

    /**
     * Outcome of one drawGacha call. On a miss only hit is set, and type and index keep their
     * default 0, so callers must check hit before reading them.
     */
    public static class GachaResult {
        public boolean hit;
        public int type;
        public int index;
    }

    protected StickerCatalog() {
    }

    public synchronized static StickerCatalog getInstance() {
        return instance;
    }

    // 初期状態で使えるふせんとキャラクター
    public void initialize() {
        // Sticky 0 is unlocked through the raw key and character 0 through setOwned; neither gets
        // a new flag. Calling this again only rewrites true and changes nothing else.
        AppPreferences.getInstance().putBoolean(KEY_STICKY_AVAILABLE + 0, true);
        setOwned(0, true);
    }

    /**
     * An index that was never written reads false, so every item is locked by default. No range
     * check is made against the image arrays.
     */
    public boolean isStickyAvailable(int index) {
        return AppPreferences.getInstance().getBoolean(KEY_STICKY_AVAILABLE + index, false);
    }

    public boolean isCharacterAvailable(int index) {
        return AppPreferences.getInstance().getBoolean(KEY_CHARACTER_AVAILABLE + index, false);
    }

    /**
     * New flags are kept apart from ownership: drawGacha sets them to true, and setStickyNew or
     * setCharacterNew with false clears them.
     */
    public boolean isStickyNew(int index) {
        return AppPreferences.getInstance().getBoolean(KEY_STICKY_NEW + index, false);
    }

    public void setStickyNew(int index, boolean isNew) {
        AppPreferences.getInstance().putBoolean(KEY_STICKY_NEW + index, isNew);
    }

    public boolean isCharacterNew(int index) {
        return AppPreferences.getInstance().getBoolean(KEY_CHARACTER_NEW + index, false);
    }

    public void setCharacterNew(int index, boolean isNew) {
        AppPreferences.getInstance().putBoolean(KEY_CHARACTER_NEW + index, isNew);
    }

    // キャラクター(スタンプ)の入手状態
    public void setOwned(int index, boolean isOwned) {
        // Writes the same key that isCharacterAvailable reads, so passing false locks a character
        // again and puts it back into the gacha and bonus pools.
        AppPreferences.getInstance().putBoolean(KEY_CHARACTER_AVAILABLE + index, isOwned);
    }

    /**
     * Lookups index the image arrays directly: sticky indexes run 0 to 53 and character indexes 0
     * to 143, and anything outside throws ArrayIndexOutOfBoundsException.
     */
    public int getStickyThumbResId(int index) {
        return stickyImages[index];
    }

    public int getCharacterThumbResId(int index) {
        return characterImages[index];
    }

    /**
     * Returns the same drawable as getCharacterThumbResId, so a stamp and its thumbnail share one
     * image.
     */
    public int getStampResource(int index) {
        return characterImages[index];
    }

    /**
     * True only when all 54 stickies and all 144 characters are owned, 198 flags in all. Each call
     * rebuilds the full missing list and reads one preference per item.
     */
    public boolean isAllCollected() {
        return getMissingItems().isEmpty();
    }

    // まだ持っていないもの({種類, 番号})
    private List<int[]> getMissingItems() {
        // Stickies are added before characters, so the list order is fixed. drawGacha picks from
        // it uniformly, so the order does not bias the draw.
        List<int[]> items = new ArrayList<>();
        for (int i = 0; i < stickyImages.length; i++) {
            if (!isStickyAvailable(i)) {
                items.add(new int[]{TYPE_STICKY, i});
            }
        }
        for (int i = 0; i < characterImages.length; i++) {
            if (!isCharacterAvailable(i)) {
                items.add(new int[]{TYPE_CHARACTER, i});
            }
        }
        return items;
    }

    // ガチャを引く(当たりならまだ持っていないものを1つ入手して新着に)
    public GachaResult drawGacha() {
        GachaResult result = new GachaResult();
        List<int[]> items = getMissingItems();
        // Short-circuiting skips the roll when nothing is missing, so a fully collected catalog
        // always misses without using a random number. nextInt(100) yields 0 to 99, and values 50
        // to 99 miss, which is 50 of 100 outcomes.
        if (items.isEmpty() || random.nextInt(100) >= GACHA_HIT_PERCENT) {
            result.hit = false;
            return result;
        }
        // Every missing item is equally likely, so the kind follows the counts. Right after
        // initialize, 53 stickies and 143 characters are missing, which makes a sticky 53 chances
        // in 196.
        int[] item = items.get(random.nextInt(items.size()));
        result.hit = true;
        result.type = item[0];
        result.index = item[1];
        // Stickies are unlocked through the raw key and characters through setOwned; both branches
        // then raise the matching new flag. The prize therefore drops out of later getMissingItems
        // results.
        if (result.type == TYPE_STICKY) {
            AppPreferences.getInstance().putBoolean(KEY_STICKY_AVAILABLE + result.index, true);
            setStickyNew(result.index, true);
        } else {
            setOwned(result.index, true);
            setCharacterNew(result.index, true);
        }
        return result;
    }

    // ボーナス用にまだ持っていないキャラクターを4つ選ぶ(足りなければnull)
    public List<Integer> getBonusStampIds() {
        // Only unowned character indexes are collected; stickies never count toward the bonus.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < characterImages.length; i++) {
            if (!isCharacterAvailable(i)) {
                ids.add(i);
            }
        }
        // With fewer than four candidates the method returns null rather than a shorter list, so
        // callers must handle null, not an empty or partial result.
        if (ids.size() < 4) {
            return null;
        }
        // Shuffling with the shared generator and taking the first four gives four distinct
        // indexes, and the copy detaches the result from the subList view. Nothing is marked owned
        // here, so a later call can return the same candidates again.
        Collections.shuffle(ids, random);
        return new ArrayList<>(ids.subList(0, 4));
    }
}
