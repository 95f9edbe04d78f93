/* Stand-in for the TTS Extended library (not served by any registry): its init listener. */
package com.google.tts;

public interface d {
    void a(int status, int version);
}
