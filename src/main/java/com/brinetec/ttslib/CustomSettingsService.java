/*
 * Runs one registry rebuild for each start request that carries a true upkgmon extra, then stops.
 * onBind returns null, so the service is only usable through startService.
 */
package com.brinetec.ttslib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Rebuilds the voice registry when PackageMonitorReceiver reports a package change.
 */
public class CustomSettingsService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("upkgmon", false)) {
            ((AppBrinetecAndroidLib) getApplication()).getVoiceRegistry().rebuild();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
