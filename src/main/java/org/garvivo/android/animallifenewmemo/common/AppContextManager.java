/*
 * Keeps one process-wide Context in an eagerly created singleton. getContext returns null until
 * init has stored one, and a later init replaces it.
 */
package org.garvivo.android.animallifenewmemo.common;

import android.content.Context;

// アプリケーションのContextを保持する
public class AppContextManager {
    private static AppContextManager instance = new AppContextManager();
    private Context context = null;

    protected AppContextManager() {
    }

    public synchronized static AppContextManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
