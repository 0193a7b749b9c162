/*
 * Process-wide singleton that forwards view, click and background events to Firebase Analytics,
 * each as a bundle holding one id-to-name pair. init must run before any log call, since
 * firebaseAnalytics is null until then. init itself reads AppPreferences, so AppPreferences.init
 * must have run first.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    private static Analytics instance = new Analytics();
    private FirebaseAnalytics firebaseAnalytics;
    protected Analytics() {}

    /**
     * The instance is created eagerly when the class loads, so synchronized only guards returning
     * it.
     */
    public synchronized static Analytics getInstance() {
        return instance;
    }

    private void logEvent(String event, Bundle bundle) {
        firebaseAnalytics.logEvent(event, bundle);
    }

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        setUserProperty("install_referrer", AppPreferences.getInstance().getInstallReferrer());
    }

    public void logBackground(String id, String name) {
        Bundle bundle = new Bundle();
        // The caller's id becomes the parameter key. For example, logView("dialog",
        // "request_permission") sends a view event carrying dialog=request_permission.
        bundle.putString(id, name);
        logEvent("background", bundle);
    }

    public void logClick(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(id, name);
        logEvent("click", bundle);
    }

    public void logView(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(id, name);
        logEvent("view", bundle);
    }

    public void setUserProperty(String key, String value) {
        firebaseAnalytics.setUserProperty(key, value);
    }
}
