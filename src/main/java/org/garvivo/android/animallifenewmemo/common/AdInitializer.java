/*
 * Starts the Mobile Ads SDK for the given activity and discards the completion status, so callers
 * neither wait for nor learn the outcome of initialization.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// 広告SDKの初期化
public class AdInitializer {
    public static void init(Activity activity) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
