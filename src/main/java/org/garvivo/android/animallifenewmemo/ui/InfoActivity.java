/*
 * Shows an information screen whose rows are all routed through one onClick, dispatched by view
 * id, and every branch calls releaseAds first. The three app rows open a confirmation dialog; its
 * Yes button opens the store for that package with a referrer parameter, and No closes the dialog.
 * Other rows open the widget setup help screen, this app's store review page, a social profile, or
 * the privacy policy page. The back image finishes the activity.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.animallifenewmemo.R;
import org.garvivo.android.animallifenewmemo.common.Analytics;
import org.garvivo.android.animallifenewmemo.common.AppUtils;
import org.garvivo.android.animallifenewmemo.common.CustomDialog;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

    private void openCatLineStamp() {
        // Each of the three app rows passes its own package id to the shared confirmation dialog.
        showInstallDialog("org.garvivo.android.catlinestamp");
    }

    private void openCatBattery() {
        showInstallDialog("org.garvivo.android.catbattery");
    }

    private void openCatWhatIf() {
        showInstallDialog("org.garvivo.android.catwhatif");
    }

    private void openHowToSetupWidget() {
        Intent intent = new Intent(getApplicationContext(), InfoHowToSetupWidgetActivity.class);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        try {
            // If no installed app can handle the view intent, the exception is only printed and
            // the screen stays as it is.
            Uri uri = Uri.parse("https://company.example/privacy/policy.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openReviewPage() {

        // ログ
        Analytics.getInstance().logClick("button", "info_review");

        try {

            String packageName = getApplicationContext().getPackageName();
            // The store URI is built from this app's own package name, so it opens this app's
            // listing.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openTwitter() {

        // ログ
        Analytics.getInstance().logClick("button", "info_twitter");

        String url = "https://twitter.com/example_company";
        // Opening is delegated to AppUtils.openUrl, so this method has no
        // ActivityNotFoundException handling of its own.
        AppUtils.openUrl(this, url);
    }

    private void initViews() {
        setContentView(R.layout.activity_info);

        findViewById(R.id.LayoutHowtoSetup).setOnClickListener(this);
        findViewById(R.id.LayoutApp01).setOnClickListener(this);
        findViewById(R.id.LayoutApp02).setOnClickListener(this);
        findViewById(R.id.LayoutApp03).setOnClickListener(this);
        findViewById(R.id.LayoutReview).setOnClickListener(this);
        findViewById(R.id.LayoutTwitter).setOnClickListener(this);
        findViewById(R.id.LayoutPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.ImageBack).setOnClickListener(this);
    }

    private void showInstallDialog(final String packageId) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.dialog_install_app_agree, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(content);
        // Not cancelable, so back presses and outside taps do not dismiss it; only the Yes or No
        // buttons close it.
        dialog.setCancelable(false);
        dialog.show();

        content.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        content.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package id gets a referrer suffix; packageId "p" and referrer source "s"
                // give "p&referrer=memo_s", which is passed as a whole to openStoreUrl.
                String idAndParams = packageId + "&referrer=memo_" + AppUtils.getReferrerSource(getApplicationContext());
                AppUtils.openStoreUrl(InfoActivity.this, idAndParams);

                // ログ
                Analytics.getInstance().logClick("native_memo", "google_play");
                dialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View view) {

        // releaseAds runs even for the app rows, where the activity stays open behind the dialog.
        // Ids not listed here are ignored.
        final int id = view.getId();

        if (id == R.id.LayoutHowtoSetup) {
            releaseAds();
            openHowToSetupWidget();
        } else if (id == R.id.LayoutApp01) {
            releaseAds();
            openCatLineStamp();
        } else if (id == R.id.LayoutApp02) {
            releaseAds();
            openCatBattery();
        } else if (id == R.id.LayoutApp03) {
            releaseAds();
            openCatWhatIf();
        } else if (id == R.id.LayoutReview) {
            releaseAds();
            openReviewPage();
        } else if (id == R.id.LayoutTwitter) {
            releaseAds();
            openTwitter();
        } else if (id == R.id.LayoutPrivacyPolicy) {
            releaseAds();
            openPrivacyPolicy();
        } else if (id == R.id.ImageBack) {
            releaseAds();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
