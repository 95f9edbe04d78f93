/*
 * Acts on every broadcast it receives, whatever the action, and only issues two start requests;
 * the second request carries the boolean extra upkgmon set to true.
 */
package com.brinetec.ttslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.engine.TTSServiceActivation;

public class PackageMonitorReceiver extends BroadcastReceiver {

    // Starts the activation service and notifies CustomSettingsService
    
    @Override
    public void onReceive(Context context, Intent intent) {

        if (LogLevels.isLevelTwoEnabled) {
            Log.d("PackageMonitorReceiver", "onReceive");
        }

        context.startService(new Intent(context, TTSServiceActivation.class));

        Intent i = new Intent(context, CustomSettingsService.class);
        i.putExtra("upkgmon", true);
        context.startService(i);
    }
}
