/*
 * Builds its preference screen in code from the registry map's values, so the list order follows
 * that map's iteration order.
 */
package com.brinetec.ttslib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.brinetec.ttslib.packages.InstallState;
import com.brinetec.ttslib.packages.VoicePackage;

import java.util.Collection;

/**
 * The engine's install-voice-data screen: one entry per voice of the registry.
 */
public class DownloadVoiceData extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        Collection<VoicePackage> voices = ((AppBrinetecAndroidLib) getApplication()).getVoiceRegistry().loadPackages().values();
        for (VoicePackage vp : voices) {
            Preference pref = new Preference(this);
            pref.setTitle(vp.getDisplayName());
            pref.setSummary(String.valueOf(vp.getState()));
            // Fully or APK-installed voices open through OpenVoiceClickListener; every other state
            // gets a market details intent for the voice's package, which the preference starts
            // when clicked.
            if (vp.getState() == InstallState.FULL_INSTALLED || vp.getState() == InstallState.APK_INSTALLED) {
                pref.setOnPreferenceClickListener(new OpenVoiceClickListener(this, vp));
            } else {
                pref.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + vp.getPackageName())));
            }
            screen.addPreference(pref);
        }
        setPreferenceScreen(screen);
    }

    boolean isIntentAvailable(Intent intent) {
        // True when at least one activity that accepts the default category resolves the intent.
        return !getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
