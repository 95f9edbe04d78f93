package com.brinetec.ttslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinetec.ttslib.ics.BRINETECTextToSpeechService;

/**
 * Sets the engine's contrast on headset plug events: 0 with a headset, 1 without.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BRINETECTextToSpeechService.setContrast(intent.getIntExtra("state", 0) != 1);
    }
}
