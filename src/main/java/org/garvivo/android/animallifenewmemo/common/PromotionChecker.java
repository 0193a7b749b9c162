/*
 * Shows a one-time promotion for another app. start runs a PromotionTask on a new background
 * thread, which fetches or reuses a text record. When that record names a new app that is not
 * installed, the task posts PromotionDialogRunnable to the UI thread, which calls
 * showDownloadDialog. prefs is shared with the task for the launch count, fetch time, cached
 * record and last shown id.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.animallifenewmemo.R;

public class PromotionChecker {
    /**
     * Package-visible so PromotionTask reads and updates the promotion keys through the same
     * store.
     */
    AppPreferences prefs = null;

    public PromotionChecker() {
        prefs = AppPreferences.getInstance();
    }

    /**
     * Returns the trimmed body, or null when the URL is malformed or connecting, a non-success
     * response or reading fails. It blocks on the network, so it must not run on the main thread.
     */
    final String fetchText(String address) {
        HttpURLConnection http = null;
        try {
            URL url = new URL(address);
            http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("GET");
            http.setDoInput(true);
            http.setDoOutput(false);
            http.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // InputStreamを取り出してみる
            InputStream inputStream = http.getInputStream();
            // Trimming drops the newline readStream adds after the last line, along with any
            // surrounding spaces.
            return readStream(inputStream).trim();
        } catch (IllegalStateException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String readStream(InputStream inputStream) throws IOException {
        // Uses the platform default charset, which on Android is UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line ending, whether \r\n or \n, comes back as a single newline.
                sb.append(line + "\n");
            }
        } finally {
            // Closing the reader also closes the connection's input stream, even when reading
            // throws.
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Any failure gives the default, including null or text with spaces. For example, "7" yields
     * 7, while "abc" or " 5" with default -1 yields -1.
     */
    static int parseIntOrDefault(String value, int defaultValue) {
        int result;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Must run on the UI thread, which is why PromotionTask posts it through UiHandler. Cancelling
     * is off, so the user has to press one of the two buttons.
     */
    final void showDownloadDialog(final Activity activity, final String message, final String targetPackage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(false);
        builder.setMessage(message);

        final String no;
        final String yes;
        if (AppUtils.isJapaneseLocale()) {
            no = "キャンセル";
            yes = "ダウンロード";
        } else {
            no = "Cancel";
            yes = "Download";
        }

        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + targetPackage + "&referrer=peron_" + AppUtils.getReferrerSource(activity.getApplicationContext())));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // startActivity throws ActivityNotFoundException when nothing can open the
                    // market: URI. The catch below ignores it, so the tap just closes the dialog.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        builder.setNegativeButton(no, null);
        builder.show();
    }

    /**
     * Returns at once; the network request and preference updates happen on the new thread.
     */
    public void start(final Activity activity) {
        Thread thread = new Thread(new PromotionTask(this, activity));
        thread.start();
    }
}
