/*
 * Loads an inline adaptive banner sized to the screen width with a height limit of 300 dp, and
 * later adds it to a caller's layout. loadDefaultAd must be called before attachTo. Until then
 * adView is null and attachTo does nothing.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// 長方形の広告の取得
public class RectangleAdLoader {
    private AdView adView = null;

    private Activity activity = null;

    public RectangleAdLoader(Activity activity) {
        this.activity = activity;
    }

    private AdSize createAdSize(int maxHeight) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // Width in dp, truncated; for example, 720 px at density 2.0 gives 360 dp.
        int adWidth = (int) ( adWidthPixels / density);

        // The inline size lets the returned ad take any height up to maxHeight dp.
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxHeight);
    }

    private void loadAd(String adUnitID) {
        adView = new AdView(activity);
        adView.setAdSize(createAdSize(300));
        adView.setAdUnitId(adUnitID);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Loading is asynchronous, so the view may still be empty when attachTo adds it.
        adView.loadAd(adRequest);
    }


    public void loadDefaultAd() {
        loadAd("ca-app-pub-0000000000000000/1111111111");
    }

    /**
     * An AdView can have only one parent, so this is meant to be called once per load. A second
     * addView of the same view throws IllegalStateException.
     */
    public void attachTo(LinearLayout layout) {
        if (adView != null) {
            layout.addView(adView);
            // The view is logged only when there is an ad view to attach.
            Analytics.getInstance().logView("rectangle_ad", "ADMOB");
        }
    }

}
