// Stand-in for Google Mobile Ads (not served by any registry here): no ad service, so every load reports that no ad is available.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        // Fails inside load itself, whereas the real load reports later.
        callback.onAdFailedToLoad(new LoadAdError("No ad available for " + adUnitId));
    }

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
