/*
 * Dialog button handler that finishes the GUI activity for any button pressed, ignoring the dialog
 * and button arguments.
 */
package com.brinetec.ttslib;

import android.content.DialogInterface;

/**
 * A OnClickListener for the BrinetecGui.
 */
class ExitOnClickListener implements DialogInterface.OnClickListener {
    final BrinetecGui gui;

    ExitOnClickListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        gui.finish();
    }
}
