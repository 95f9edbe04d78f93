/*
 * Stand-in for the TTS Extended library's TextToSpeechBeta (not served by any registry):
 * hands each call on to the platform's TextToSpeech.
 */
package com.google.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TextToSpeechBeta extends TextToSpeech {

    public TextToSpeechBeta(Context context, final d listener) {
        super(context, status -> listener.a(status, 1));
    }

    public int setEngineByPackageNameExtended(String engine) {
        return setEngineByPackageName(engine);
    }

    public String getDefaultEngineExtended() {
        return getDefaultEngine();
    }

    public int setOnUtteranceCompletedListener(final e listener) {
        return setOnUtteranceCompletedListener((TextToSpeech.OnUtteranceCompletedListener) listener::onUtteranceCompleted);
    }
}
