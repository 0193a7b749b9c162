/*
 * Loads an anchored adaptive banner into the activity's LayoutAd container, sized to the full
 * screen width in dp. loadBanner starts Mobile Ads initialization without waiting for it, then
 * builds an AdView and adds it to the container. It sets the container's height to the ad's pixel
 * height, so space is reserved before the ad arrives, and only then requests the ad. The
 * activity's content view must already be set, because the container is looked up by id.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.garvivo.android.animallifenewmemo.R;

public class AdBanner {
    private Activity activity = null;

    public AdBanner(Activity activity) {
        this.activity = activity;
    }

    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives the width in dp, truncated. For example, 1080 px at
        // density 2.625 gives 411 dp, the unit the adaptive size call expects.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity, adWidth);
    }

    public void loadBanner() {
        // The completion callback is empty, so the ad request below is not held back until
        // initialization finishes.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.LayoutAd);
        AdView adView = new AdView(activity);
        // Blocking descendant focus keeps the ad's inner views from taking keyboard or D-pad
        // focus.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        final AdSize adSize = getAdSize(activity);

        layout.setVisibility(View.VISIBLE);

        // The cast requires the container's layout params to support margins; otherwise a
        // ClassCastException is thrown here.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        layoutParams.height = adSize.getHeightInPixels(activity.getApplicationContext());
        layout.setLayoutParams(layoutParams);

        // The size must be set before loadAd, because an AdView without a size cannot load.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }


}
