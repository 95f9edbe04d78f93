/*
 * On dismissal it marks that no dialog is showing and then shows any queued dialog, using zero in
 * both ids to mean no dialog.
 */
package com.brinetec.ttslib;

import android.content.DialogInterface;

/**
 * A OnDismissListener for the BrinetecGui.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final BrinetecGui gui;

    DialogDismissListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Reset before showing the queued dialog so the new dialog can set its own id.
        gui.dialogId = 0;
        if (gui.pendingDialogId != 0) {
            gui.showDialog(gui.pendingDialogId);
            // Cleared after use, so a queued dialog is shown only once.
            gui.pendingDialogId = 0;
        }
    }
}
