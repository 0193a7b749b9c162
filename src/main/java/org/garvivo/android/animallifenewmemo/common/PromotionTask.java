/*
 * Background job that decides whether a promotion should be shown. It does nothing for the first
 * three runs. After that it reads a record fetched at most about once a day from a URL derived
 * from the package name, and caches it in preferences between fetches. A record counts only if its
 * id exceeds the last stored id and its package is not installed; message and targetPackage are
 * then filled in for PromotionDialogRunnable.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;
import android.text.TextUtils;

class PromotionTask implements Runnable {
    final PromotionChecker checker;
    String message;
    String targetPackage;
    final Activity activity;

    PromotionTask(final PromotionChecker checker, final Activity activity) {
        this.checker = checker;
        this.activity = activity;
        this.message = "";
        this.targetPackage = "";
    }

    /**
     * Expects exactly six fields separated by ###. Field 0 is the id, 1 the package, 4 the
     * Japanese message and 5 the other message; fields 2 and 3 are not read. A null result or any
     * other field count gives false.
     */
    private boolean isNewPromotion(String result, final Activity activity) {
        boolean isNew = false;
        if (result == null) {
            return false;
        }

        // ###で分割して各値を取り出す
        String[] list = TextUtils.split(result, "###");
        if (list != null && list.length == 6) {
            // An unparsable id becomes -1, which never exceeds the stored id, because that starts
            // at 0 and only grows.
            int id = PromotionChecker.parseIntOrDefault(list[0], -1);

            // 読んだIDより大きいものがある場合にダウンロードメッセージを表示する
            int peroned_id = checker.prefs.getInt("pref_peroned_id", 0);
            if (id > peroned_id) {

                // ID更新
                checker.prefs.putInt("pref_peroned_id", id);

                String packageName = list[1];
                boolean isInstalled = AppUtils.isInstalled(activity, packageName);

                if (!isInstalled) {
                    // ダウンロードメッセージ
                    if (AppUtils.isJapaneseLocale()) {
                        message = list[4];
                    } else {
                        message = list[5];
                    }
                    targetPackage = packageName;
                    isNew = true;
                }
            }
        }

        return isNew;
    }

    @Override
    public void run() {
        final AppPreferences prefs = checker.prefs;
        // One day in milliseconds, 86,400,000, which fits in an int.
        final int DAY = 24 * 60 * 60 * 1000;

        boolean toShow = false;

        // 3回起動しないとお知らせは出さない
        int count = prefs.getInt("pref_peron_launch_count", 0);
        if (count < 3) {
            // The pre-increment stores the new count, so after three runs the stored count is 3
            // and later runs take the else branch.
            prefs.putInt("pref_peron_launch_count", ++count);
        } else {
            // チェックは24時間毎
            long get_time = prefs.getLong("pref_peron_get_time", 0);
            long current_time = System.currentTimeMillis();
            // Taking the absolute difference also triggers a refetch when the clock has moved back
            // by more than a day.
            long diff_time = Math.abs(get_time - current_time);


            String resultString = "";
            if (diff_time > DAY) {
                // 取得時間更新
                prefs.putLong("pref_peron_get_time", current_time);

                // テキスト読み込み
                String packageName = activity.getPackageName();
                // The text after the last dot of the package name picks the file. For a package
                // a.b.memo, the file is memo.txt.
                String dev = packageName.substring(packageName.lastIndexOf(".") + 1);
                String url = "https://apps.example/lite/notification_ad/" + dev + ".txt";

                // 情報読み込んで保存
                resultString = checker.fetchText(url);
                // A failed fetch stores null, which SharedPreferences treats as removing the key.
                // Later runs then read back the empty default until the next fetch.
                checker.prefs.putString("pref_peron", resultString);
            } else {
                // 保存済みの情報を使う
                resultString = prefs.getString("pref_peron", "");
            }

            // 最新の情報をチェックする
            toShow = isNewPromotion(resultString, activity);
        }

        if (toShow) {
            // Dialog work has to run on the UI thread, so it is posted through UiHandler instead
            // of being run here.
            UiHandler.post(new PromotionDialogRunnable(this));
        }
    }
}
