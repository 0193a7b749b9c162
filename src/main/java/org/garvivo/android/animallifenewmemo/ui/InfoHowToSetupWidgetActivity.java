/*
 * Shows a static help screen explaining widget setup; its back image releases ads and then
 * finishes the activity.
 */
package org.garvivo.android.animallifenewmemo.ui;

import android.os.Bundle;
import android.view.View;

import org.garvivo.android.animallifenewmemo.R;

public class InfoHowToSetupWidgetActivity extends BaseActivity {

    private void initViews() {
        setContentView(R.layout.activity_info_howto_setup_widget);

        // 戻るボタン
        View imageBack = findViewById(R.id.ImageBack);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ads are released before finish so nothing is left held when the screen closes.
                releaseAds();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
