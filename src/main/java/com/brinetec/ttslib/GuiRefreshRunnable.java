/*
 * Wraps the GUI's play-button reset in a Runnable so the reset can be scheduled.
 */
package com.brinetec.ttslib;

class GuiRefreshRunnable implements Runnable {
    final BrinetecGui gui;

    GuiRefreshRunnable(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void run() {
        gui.resetPlayButton();
    }
}
