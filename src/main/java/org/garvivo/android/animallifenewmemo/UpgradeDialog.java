/*
 * Shows a notice dialog built from the upgrade layout inside the shared CustomDialog frame. Since
 * cancelling is switched off, back presses and outside touches do nothing, and only the close
 * button dismisses it.
 */
package org.garvivo.android.animallifenewmemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.animallifenewmemo.common.CustomDialog;

public class UpgradeDialog {
    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(Activity activity) {
        // The lint suppression allows the null parent here, and CustomDialog.setContent supplies
        // the real parent when it adds the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(view);
        dialog.setCancelable(false);

        // Close
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
