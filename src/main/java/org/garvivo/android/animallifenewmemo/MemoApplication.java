/*
 * Sets up app-wide state when the process starts and restores scheduled work. Preferences are
 * initialised first because the memo notification, the push start time and the alarm checks all
 * read them. The start time is stored only while it is still 0, so later launches keep the first
 * value. The daily push check is then reset, slot 0's memo alarm is re-armed if enabled, and the
 * three-day push alarm is scheduled.
 */
package org.garvivo.android.animallifenewmemo;

import android.app.Application;

import org.garvivo.android.animallifenewmemo.common.Analytics;
import org.garvivo.android.animallifenewmemo.common.AppContextManager;
import org.garvivo.android.animallifenewmemo.common.AppPreferences;

public class MemoApplication extends Application {

    /**
     * Set in onCreate to this application object.
     */
    private static MemoApplication instance;

    private void scheduleBonusPush() {
        PushAlarmScheduler.scheduleAlarm(this);
    }

    /**
     * Only slot 0 is restored; other slots are not re-armed here.
     */
    private void restoreMemoAlarm() {
        if (AppPreferences.getInstance().isMemoAlarm(0)) {
            MemoAlarmScheduler.scheduleAlarm(this, 0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        //Preferencesの初期化
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.init(getApplicationContext());

        if(preferences.isNotification()) {
            NotificationHelper.showMemoNotification(getApplicationContext());
        }

        AppContextManager.getInstance().init(getApplicationContext());
        StickerCatalog.getInstance().initialize();


        // 分析の初期化
        Analytics.getInstance().init(getApplicationContext());

        NotificationHelper.createNotificationChannels(getApplicationContext());

        if (preferences.getLocalPushStartTime() == 0){
            preferences.setLocalPushStartTime(System.currentTimeMillis());
        }
        LocalPushScheduler.refreshPushes(getApplicationContext());
        restoreMemoAlarm();
        scheduleBonusPush();
    }

}
