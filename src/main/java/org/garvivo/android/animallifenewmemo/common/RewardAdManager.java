/*
 * Holds a single rewarded ad in a shared singleton, plus a flag that carries an earned reward
 * across screens. loadAd stores the ad, or clears it on failure, and reports either way through
 * LoadListener. showRewardAd shows whatever ad is stored. clearRewardLoaded drops the used ad and
 * raises the flag, isLoaded reports that flag, and markRewardShown lowers it again.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// リワード広告の読み込みと表示
public class RewardAdManager {
    private static RewardAdManager instance = new RewardAdManager();
    // 読み込み済みの広告
    private RewardedAd rewardedAd = null;
    // 報酬を受け取ったがまだダイアログを出していない
    private boolean rewardEarned = false;

    protected RewardAdManager() {
    }

    public synchronized static RewardAdManager getInstance() {
        return instance;
    }

    public interface LoadListener {
        void onAdLoaded();

        void onAdFailed();
    }

    public void loadAd(Activity activity, final LoadListener listener) {
        RewardedAd.load(activity, "ca-app-pub-0000000000000000/3333333333", new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("RewardAdManager", loadAdError.getMessage());
                        rewardedAd = null;
                        listener.onAdFailed();
                    }
                });
    }

    /**
     * Does nothing when no ad is stored, and the listener is then never called, so callers must
     * not expect a callback after a failed or missing load.
     */
    public void showRewardAd(Activity activity, OnUserEarnedRewardListener listener) {
        if (rewardedAd != null) {
            rewardedAd.show(activity, listener);
        }
    }

    // 報酬を受け取った(広告は使用済み)
    public void clearRewardLoaded() {
        rewardedAd = null;
        rewardEarned = true;
    }

    /**
     * Returns the earned-reward flag, not whether an ad is stored; it stays true until
     * markRewardShown.
     */
    public boolean isLoaded() {
        return rewardEarned;
    }

    public void markRewardShown() {
        rewardEarned = false;
    }
}
