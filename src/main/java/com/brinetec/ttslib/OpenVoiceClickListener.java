/*
 * Opens a voice package's launcher activity when its preference row is tapped: it targets
 * .BrinetecVoice in that package first and switches to the second activity name if the owner
 * reports the intent unresolvable. It then finishes the owner.
 */
package com.brinetec.ttslib;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;

import com.brinetec.ttslib.packages.VoicePackage;

class OpenVoiceClickListener implements Preference.OnPreferenceClickListener {
    final DownloadVoiceData owner;
    final VoicePackage voicePackage;
    
    OpenVoiceClickListener(DownloadVoiceData owner, VoicePackage vPkg) {
        this.owner = owner;
        voicePackage = vPkg;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent runner = new Intent(Intent.ACTION_MAIN); 
        runner.setComponent(ComponentName.unflattenFromString(voicePackage.getPackageName() + "/.BrinetecVoice"));
        
        runner.addCategory(Intent.CATEGORY_LAUNCHER);
        if (!owner.isIntentAvailable(runner))
            runner.setComponent(ComponentName.unflattenFromString(voicePackage.getPackageName() + "/.BrinetecKendra"));
        owner.startActivity(runner);
        owner.finish();
        // Returning true marks the click as handled.
        return true;
    }
}
