/*
 * Holds static lookup tables that other classes index by a selection number: twenty text colors,
 * twenty top-part background colors and seven menu button backgrounds, all as color resource ids,
 * plus the base content URI to which a widget id is appended.
 */
package org.garvivo.android.animallifenewmemo;

import android.net.Uri;

// メモの文字色と画面の背景色
public class LayoutBackgrounds {
    // ウィジェットのidを付けてメイン画面に渡す
    public static final Uri memoContentUri = Uri.parse("content://org.garvivo.android.animallifenewmemo/memo");

    /**
     * Valid indexes run from 0 to 19, and an index outside that range throws
     * ArrayIndexOutOfBoundsException. The entries are resource ids, so they must be resolved to an
     * actual color, for example with AppUtils.resolveColor, before use.
     */
    public static final int[] textColors = new int[]{
            R.color.text_color_01, R.color.text_color_02, R.color.text_color_03, R.color.text_color_04,
            R.color.text_color_05, R.color.text_color_06, R.color.text_color_07, R.color.text_color_08,
            R.color.text_color_09, R.color.text_color_10, R.color.text_color_11, R.color.text_color_12,
            R.color.text_color_13, R.color.text_color_14, R.color.text_color_15, R.color.text_color_16,
            R.color.text_color_17, R.color.text_color_18, R.color.text_color_19, R.color.text_color_20
    };

    // トップパーツの背景
    public static final int[] mainBackIds = new int[]{
            R.color.main_back_01, R.color.main_back_02, R.color.main_back_03, R.color.main_back_04,
            R.color.main_back_05, R.color.main_back_06, R.color.main_back_07, R.color.main_back_08,
            R.color.main_back_09, R.color.main_back_10, R.color.main_back_11, R.color.main_back_12,
            R.color.main_back_13, R.color.main_back_14, R.color.main_back_15, R.color.main_back_16,
            R.color.main_back_17, R.color.main_back_18, R.color.main_back_19, R.color.main_back_20
    };

    // メニューの背景
    public static final int[] menuButtonBackIds = new int[]{
            R.color.menu_button_back_01, R.color.menu_button_back_02, R.color.menu_button_back_03,
            R.color.menu_button_back_04, R.color.menu_button_back_05, R.color.menu_button_back_06,
            R.color.menu_button_back_07
    };
}
