/*
 * Dialog button handler that finishes the GUI activity only when it was built with finishOnClick
 * true, and otherwise does nothing.
 */
package com.brinetec.ttslib;

import android.content.DialogInterface;

/**
 * A OnClickListener for the BrinetecGui.
 */
class ConditionalFinishListener implements DialogInterface.OnClickListener {
    final BrinetecGui gui;
    final boolean finishOnClick;

    ConditionalFinishListener(final BrinetecGui iGui, final boolean iFinishOnClick) {
        gui = iGui;
        finishOnClick = iFinishOnClick;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The flag is final, so one instance behaves the same way on every click; dialogs needing
        // both behaviours need two instances.
        if (finishOnClick) {
            gui.finish();
        }
    }
}
