/*
 * Dialog button handler that closes the GUI activity on any click, whichever dialog or button
 * triggered it.
 */
package com.brinetec.ttslib;

import android.content.DialogInterface;

/**
 * A OnClickListener for the BrinetecGui.
 */
class FinishOnClickListener implements DialogInterface.OnClickListener {
    final BrinetecGui gui;

    FinishOnClickListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        gui.finish();
    }
}
