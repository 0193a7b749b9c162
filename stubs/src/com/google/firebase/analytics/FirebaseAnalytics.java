// Stand-in for Firebase Analytics (not served by any registry here): keeps the user properties and writes every event to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Event names go unchecked, unlike Firebase, which rejects invalid ones.
        Log.i("FirebaseAnalytics", name + " " + params + " " + userProperties);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
