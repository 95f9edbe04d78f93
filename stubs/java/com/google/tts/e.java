/* Stand-in for the TTS Extended library (not served by any registry): its utterance listener. */
package com.google.tts;

public interface e {
    void onUtteranceCompleted(String utteranceId);
}
