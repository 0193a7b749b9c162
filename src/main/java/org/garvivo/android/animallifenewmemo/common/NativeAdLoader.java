/*
 * Loads one native ad and copies only its icon and headline into the given views. The views are
 * written in the load callback, so they stay as they were if no ad arrives.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

// ネイティブ広告の取得(アイコンと見出しを表示)
public class NativeAdLoader {
    public void loadNativeAd(Activity activity, final ImageView imageView, final TextView textView) {
        AdLoader adLoader = new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/2222222222")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // An ad without an icon leaves the image view unchanged rather than
                        // clearing it.
                        if (nativeAd.getIcon() != null) {
                            imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
                        }
                        textView.setText(nativeAd.getHeadline());
                        // アイコンと見出しを表示したら広告を解放する
                        nativeAd.destroy();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
