/*
 * Dialog button handler that opens the system text-to-speech settings. It picks the intent by
 * platform version and device, testing the branches in order so the first match wins, and then
 * hands the intent to DeviceUtils.startActivityIfResolvable.
 */
package com.brinetec.ttslib;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.brinetec.tts.commonlib.DeviceUtils;

/**
 * A OnClickListener for the BrinetecGui.
 */
class TtsSettingsClickListener implements DialogInterface.OnClickListener {
    final BrinetecGui gui;

    TtsSettingsClickListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Intent launcherIntent;

        // The device-specific test must come before the general ICS MR1 branch; otherwise that
        // device would get the TTS_SETTINGS action instead of the main settings screen.
        if (DeviceUtils.isIceCreamSandwichMr1OrLater() && DeviceUtils.isHtcOneX()) {
            launcherIntent = new Intent();
            launcherIntent.setAction(Settings.ACTION_SETTINGS);
        } else if (DeviceUtils.isIceCreamSandwichMr1OrLater()) {
            launcherIntent = new Intent();
            launcherIntent.setAction("com.android.settings.TTS_SETTINGS");
        } else if (DeviceUtils.isIceCreamSandwich()) {
            launcherIntent = new Intent();
            launcherIntent.setAction(Settings.ACTION_SETTINGS);
        } else if (DeviceUtils.isHoneycomb()) {
            launcherIntent = new Intent();
            launcherIntent.setAction("com.android.settings.VOICE_INPUT_OUTPUT_SETTINGS");
        } else if (DeviceUtils.isBeforeFroyo()) {
            launcherIntent = new Intent();
            launcherIntent.setClassName("com.google.tts", "com.google.tts.ConfigurationManager");
        } else {
            // Every other version opens the settings app's TextToSpeechSettings activity directly
            // by class name.
            launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.setClassName("com.android.settings",
                    "com.android.settings.TextToSpeechSettings");
        }

        DeviceUtils.startActivityIfResolvable(gui, launcherIntent);
    }
}
