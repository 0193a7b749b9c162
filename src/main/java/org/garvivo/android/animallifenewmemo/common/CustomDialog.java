/*
 * Dialog with the app's Garvivo style and a shared frame layout; callers place their own content
 * view into its LayoutRoot container. Touching outside cancels it unless a caller turns cancelling
 * off, as UpgradeDialog does.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.garvivo.android.animallifenewmemo.R;

public class CustomDialog extends Dialog {
    private LinearLayout layoutRoot;

    public CustomDialog(Context context) {
        super(context, R.style.Garvivo_Dialog);
        setContentView(R.layout.garvivo_dialog);

        layoutRoot = (LinearLayout)findViewById(R.id.LayoutRoot);

        this.setCanceledOnTouchOutside(true);
    }

    public void setContent(View view) {
        // Clearing first means a second setContent replaces the earlier view instead of stacking
        // another beside it.
        layoutRoot.removeAllViews();
        layoutRoot.addView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
