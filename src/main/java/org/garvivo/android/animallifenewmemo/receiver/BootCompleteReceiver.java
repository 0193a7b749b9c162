/*
 * A broadcast receiver whose onReceive body is empty, so any intent delivered to it has no effect.
 */
package org.garvivo.android.animallifenewmemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
