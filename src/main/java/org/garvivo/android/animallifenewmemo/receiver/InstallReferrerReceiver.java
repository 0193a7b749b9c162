/*
 * Reads the "referrer" extra from the install broadcast and URL-encodes it. If the result is
 * non-empty, it is saved in AppPreferences and reported to Analytics both as a background event
 * and as a user property.
 */
package org.garvivo.android.animallifenewmemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.garvivo.android.animallifenewmemo.common.AppPreferences;
import org.garvivo.android.animallifenewmemo.common.Analytics;

/**
 * InstallReferrerを受信するためのブロードキャストレシーバ。
 * <p>
 * referrer パラメータを取得して保存・送信する。
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        // Starting from the empty string means that when there is no extras bundle, nothing is
        // saved or logged.
        String referrer = "";
        if (bundle != null) {
            referrer = bundle.getString("referrer");
            try {
                // Encoding keeps separators from passing through raw; "a=b&c" becomes "a%3Db%26c".
                referrer = URLEncoder.encode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // This fallback is non-empty, so it is still saved and logged in place of the real
                // referrer.
                referrer = "urlencode_error";
            }
        }

        // An absent bundle or an empty referrer both give an empty string here, and then all three
        // writes are skipped.
        if (!TextUtils.isEmpty(referrer)) {
            // 保存
            AppPreferences.getInstance().setInstallReferrer(referrer);

            // ログ(イベント)
            Analytics.getInstance().logBackground("install_referrer", referrer);

            // ログ(ユーザ属性)
            Analytics.getInstance().setUserProperty("install_referrer", referrer);
        }
    }
}
