/*
 * Singleton store for app settings and per-memo data, backed by one private SharedPreferences
 * file. init must be called with a context before any getter or setter, because prefs stays null
 * until then. Per-memo values live under a fixed prefix followed by the memo id, so memo 3's
 * contents key is pref_memo_conotents3, and the remove methods build the same keys to delete them.
 * Every write goes through a put method that opens an editor, stores one value and finishes it
 * through commitEditor.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * CommitPrefEdits is silenced because editors are finished inside commitEditor. NewApi is silenced
 * because apply() is reached only behind the useApply version check.
 */
@SuppressLint({"CommitPrefEdits", "NewApi"})
public class AppPreferences {
    private static AppPreferences instance = new AppPreferences();
    // Name of the backing file; changing it would leave all stored values behind in the old file.
    private static String prefName = "PREF_GARVIVO";

    //
    // 基本的な設定
    //
    protected AppPreferences() {
    }

    // apply() exists from Android 2.3 (Gingerbread). It updates memory at once and writes to disk
    // in the background, while commit() blocks until the disk write ends.
    private static boolean useApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    // Values written through apply() are visible to the getters immediately, even before they
    // reach disk.
    private void commitEditor(SharedPreferences.Editor editor) {
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    // Null until init runs, and every getter, put and remove dereferences it.
    private SharedPreferences prefs;

    public synchronized static AppPreferences getInstance() {
        return instance;
    }

    public boolean isVibration() {
        return getBoolean("pref_key_vibration", false);
    }
    public boolean isFirstGameGacha() {
        // Defaults to true, so a fresh install counts as the first game gacha until false is
        // stored.
        return getBoolean("pref_is_first_game_gacha", true);
    }

    public boolean isGachaNotification() {
        // Gacha notifications default to on when nothing has been stored.
        return getBoolean("pref_key_gacha_notification", true);
    }

    public boolean isKisekaeBadge() {
        return getBoolean("pref_is_kisekae_badge", false);
    }

    public boolean isSharedApp() {
        // The key pref_is_shareded_app is shared with setSharedApp, and both must keep this exact
        // spelling.
        return getBoolean("pref_is_shareded_app", false);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    // Removing a key that is not present leaves the file unchanged.
    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        commitEditor(editor);
    }

    // Each remove below builds the same prefix-plus-index key as the matching setter and getter.
    // Removing index 3 therefore deletes only that memo's value, and later reads return the
    // getter's default.
    public void removeMemoAlarm(int index)          { remove("pref_memo_alarm" + index); }
    public void removeMemoAlarmSound(int index)     { remove("pref_memo_alarm_sound" + index); }
    public void removeMemoCharacter(int index)      { remove("pref_memo_character" + index); }
    // Contents use the prefix pref_memo_conotents, the same one used by setMemoContents and
    // getMemoContents.
    public void removeMemoContents(int index)       { remove("pref_memo_conotents" + index); }
    public void removeMemoOpacity(int index)        { remove("pref_memo_opacity" + index); }
    public void removeMemoSticky(int index)         { remove("pref_memo_sticky" + index); }
    public void removeMemoTextColorIndex(int index) { remove("pref_memo_text_color_index" + index); }
    public void removeMemoTextSize(int index)       { remove("pref_memo_text_size" + index); }
    public void removeMemoAlarmTime(int index)      { remove("pref_memo_alarm_time" + index); }

    public void setBonusStamp(String bonusList) {
        // The bonus stamp list is kept as one string under pref_4bouns_stamp, and getBonusStamp
        // returns an empty string when none was saved.
        putString("pref_4bouns_stamp", bonusList);
    }

    public void setContinuouslyLose(int continuouslyLose ){
        putInt("pref_continuously_lose", continuouslyLose);
    }

    public void setNotification(boolean isNotification) {
        // Stored under the bare key notification, with no pref_ prefix. isNotification reads the
        // same key and defaults to false.
        putBoolean("notification", isNotification);
    }

    public void setVibration(boolean isVibration) {
        putBoolean("pref_key_vibration", isVibration);
    }

    public void setFirstGameGacha(boolean isFirstGameGacha) {
        putBoolean("pref_is_first_game_gacha", isFirstGameGacha);
    }

    public void setGachaNotification(boolean isGachaNotification) {
        putBoolean("pref_key_gacha_notification", isGachaNotification);
    }

    public void setGameGachaStar(int star) {
        putInt("pref_game_gacha_star", star);
    }

    public void setInstallReferrer(String installReferrer) {
        putString("pref_install_referrer", installReferrer);
    }

    public String getBonusStamp() {
        return getString("pref_4bouns_stamp", "");
    }

    public void setKisekaeBadge(boolean isKisekaebadge) {
        putBoolean("pref_is_kisekae_badge", isKisekaebadge);
    }

    public int getContinuouslyLose() {
        return getInt("pref_continuously_lose", 0);
    }
    public void setLastLaunchTime(long time) {
        putLong("pref_last_launch_time", time);
    }

    public int getGameGachaStar() {
        // Defaults to 4 stars when nothing has been stored.
        return getInt("pref_game_gacha_star", 4);
    }

    public void setLastRewardVideoTime(long time) {
        // The key pref_last_reward_videwo_time is shared with getLastRewardVideoTime, and both
        // must match exactly.
        putLong("pref_last_reward_videwo_time", time);
    }

    public String getInstallReferrer() {
        // Returns "organic" when no referrer was saved. Analytics.init sends this value as the
        // install_referrer user property.
        return getString("pref_install_referrer", "organic");
    }

    public void setLaunchNum(int num) {
        putInt("launch_num", num);
    }

    public void setLocalPushStartTime(long time) {
        putLong("pref_key_local_push_start_time", time);
    }

    public long getLastLaunchTime() {
        // Returns 0 when no launch time has been recorded.
        return getLong("pref_last_launch_time", 0);
    }

    public void setLocalPushStatus(int num) {
        putInt("pref_local_push_status", num);
    }

    public void setMainBack(int back) {
        putInt("pref_main_back", back);
    }

    public long getLastRewardVideoTime() {
        return getLong("pref_last_reward_videwo_time", 0);
    }

    public void setMainMenuButtonBack(int back) {
        putInt("pref_main_menu_button_back", back);
    }

    public int getLaunchNum() {
        // The launch count starts at 0 for a fresh install.
        return getInt("launch_num", 0);
    }

    public void setMemoAlarm(int memo_id, boolean isAlarm) {
        putBoolean("pref_memo_alarm" + memo_id, isAlarm);
    }

    public long getLocalPushStartTime() {
        return getLong("pref_key_local_push_start_time", 0);
    }

    public void setMemoAlarmSound(int memo_id, boolean isAlarmSound) {
        putBoolean("pref_memo_alarm_sound" + memo_id, isAlarmSound);
    }

    public int getLocalPushStatus() {
        return getInt("pref_local_push_status", 0);
    }

    public int getMainBack() {
        return getInt("pref_main_back", 0);
    }

    public void setMemoCharacter(int memo_id, int character) {
        putInt("pref_memo_character" + memo_id, character);
    }

    public int getMainMenuButtonBack() {
        return getInt("pref_main_menu_button_back", 0);
    }

    public void setMemoContents(int memo_id, String contents) {
        putString("pref_memo_conotents" + memo_id, contents);
    }

    public boolean isMemoAlarm(int memo_id) {
        return getBoolean("pref_memo_alarm" + memo_id, false);
    }

    public void setMemoOpacity(int memo_id, int opacity) {
        putInt("pref_memo_opacity" + memo_id, opacity);
    }

    public boolean isMemoAlarmSound(int memo_id) {
        // Alarm sound defaults to on for a memo with no saved sound choice.
        return getBoolean("pref_memo_alarm_sound" + memo_id, true);
    }

    public void setMemoSticky(int memo_id, int sticky) {
        putInt("pref_memo_sticky" + memo_id, sticky);
    }

    public long getMemoAlarmTime(int memo_id) {
        // Returns 0 when no alarm time is stored for that memo.
        return getLong("pref_memo_alarm_time" + memo_id, 0);
    }

    public void setMemoTextColorIndex(int memo_id, int textColorIndex) {
        putInt("pref_memo_text_color_index" + memo_id, textColorIndex);
    }

    public int getMemoCharacter(int memo_id) {
        return getInt("pref_memo_character" + memo_id, 0);
    }

    public void setMemoTextSize(int memo_id, int textSize) {
        putInt("pref_memo_text_size" + memo_id, textSize);
    }

    public String getMemoContents(int memo_id) {
        return getString("pref_memo_conotents" + memo_id, "");
    }
    public void setMemoAlarmTime(int memo_id, long time) {
        putLong("pref_memo_alarm_time" + memo_id, time);
    }

    public int getMemoOpacity(int memo_id) {
        // Opacity defaults to 100 for a memo with no stored value.
        return getInt("pref_memo_opacity" + memo_id, 100);
    }

    public void setRecoverTimeForStar(long time) {
        putLong("pref_recover_time_for_star", time);
    }

    public int getMemoSticky(int memo_id) {
        return getInt("pref_memo_sticky" + memo_id, 0);
    }

    public void setSharedApp(boolean isShareApp) {
        putBoolean("pref_is_shareded_app", isShareApp);
    }

    public int getMemoTextColorIndex(int memo_id) {
        return getInt("pref_memo_text_color_index" + memo_id, 0);
    }

    public void setSoundEnable(boolean isSoundEnable) {
        putBoolean("pref_key_sound_enable", isSoundEnable);
    }

    public int getMemoTextSize(int memo_id) {
        // Text size defaults to 1 for a memo with no stored value.
        return getInt("pref_memo_text_size" + memo_id, 1);
    }

    // Each put opens its own editor, so several puts in a row produce separate writes rather than
    // one batch.
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        commitEditor(editor);
    }

    public long getRecoverTimeForStar() {
        return getLong("pref_recover_time_for_star", 0);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        commitEditor(editor);
    }

    public boolean isSoundEnable() {
        // Sound defaults to enabled when nothing has been stored.
        return getBoolean("pref_key_sound_enable", true);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        commitEditor(editor);
    }

    public void init(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. Calling init again reassigns
        // prefs to the same file.
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    public boolean isNotification() {
        return getBoolean("notification", false);
    }
}
