/*
 * Dialog button handler that starts the launcher activity of the package named by the GUI's
 * voicePackage field.
 */
package com.brinetec.ttslib;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * A OnClickListener for the BrinetecGui.
 */
class LauncherIntentListener implements DialogInterface.OnClickListener {
    final BrinetecGui gui;

    LauncherIntentListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        // In the flattened form package/.Class, the leading dot makes the class relative to the
        // package; for example, voicePackage "a.b" yields the class a.b.BrinetecKendra in package
        // a.b.
        launcherIntent.setComponent(ComponentName.unflattenFromString(gui.voicePackage
                + "/.BrinetecKendra"));
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // If no such activity is installed, startActivity throws ActivityNotFoundException.
        gui.startActivity(launcherIntent);
    }
}
