/*
 * Checks whether the broadcast is ACTION_MY_PACKAGE_REPLACED; the matching branch contains no
 * statements, so it has no effect.
 */
package org.garvivo.android.animallifenewmemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * アプリのアップグレード時の処理
 */
public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent returns early.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (TextUtils.equals(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // アップグレード時の処理(現在は何もしない)
        }
    }
}
