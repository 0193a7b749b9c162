/*
 * Static helpers for colors, external links, referrer lookup, locale checks and package presence,
 * each a thin wrapper over an Android or AndroidX call.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class AppUtils {

    public static int resolveColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static void openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL the exception is only logged, so the caller gets no
            // sign that the link did not open.
            e.printStackTrace();
        }
    }

    // ストアのページを開く(id=の後ろにパッケージ名とパラメータ)
    public static void openStoreUrl(Activity activity, String idAndParams) {
        openUrl(activity, "market://details?id=" + idAndParams);
    }

    // InstallReferrerReceiverが保存したリファラ
    public static String getReferrerSource(Context context) {
        return AppPreferences.getInstance().getInstallReferrer();
    }

    public static boolean isJapaneseLocale() {
        // Only language codes are compared, so any Japanese locale matches whatever its country.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static boolean isInstalled(Activity activity, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which becomes
            // false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
