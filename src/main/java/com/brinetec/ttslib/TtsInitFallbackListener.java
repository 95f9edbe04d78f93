/*
 * Records the engine's init status on the GUI and then asks the GUI to verify the engine, in the
 * same way as TtsInitListener.
 */
package com.brinetec.ttslib;

import android.speech.tts.TextToSpeech;

/**
 * A OnInitListener for the BrinetecGui.
 */
class TtsInitFallbackListener implements TextToSpeech.OnInitListener {
    final BrinetecGui gui;

    TtsInitFallbackListener(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onInit(final int status) {
        // Stored first, so the status is already set when verifyEngine is called.
        gui.ttsInitStatus = status;
        gui.verifyEngine();
    }
}
