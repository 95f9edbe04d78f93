/*
 * Implements d: when a(status, version) is called it stores only the status on the GUI, ignores
 * the version and calls verifyEngine, like the other init listeners.
 */
package com.brinetec.ttslib;

import com.google.tts.d;

/**
 * A OnInitListener for the BrinetecGui.
 */
class TtsStatusListener implements d {
    final BrinetecGui gui;

    TtsStatusListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void a(final int status, final int version) {
        gui.ttsInitStatus = status;
        gui.verifyEngine();
    }
}
