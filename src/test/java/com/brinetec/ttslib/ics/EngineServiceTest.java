/*
 * Robolectric tests of the text-to-speech engine service that call its on* callbacks directly.
 * setUp creates and starts TTSServiceActivation before BRINETECTextToSpeechService, then pumps the
 * main looper until the service's static engineCreatedSignal reaches zero, and tearDown destroys
 * both again. The recording Callback captures each synthesis, and its onAudio hook lets a test act
 * while audio is being delivered. Static state carries across tests: engineCreatedSignal,
 * brinetecEngine and LogLevels.isLevelThreeEnabled, which the benchmark test resets itself.
 */
package com.brinetec.ttslib.ics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.config.ConfigXMLDataSet;
import com.brinetec.ttslib.engine.TTSServiceActivation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TTSServiceActivation> activation;
    /**
     * Null once a test has destroyed the service itself, which tells tearDown not to destroy it a
     * second time.
     */
    private ServiceController<BRINETECTextToSpeechService> controller;
    private BRINETECTextToSpeechService engine;

    /** Records what the engine hands to the synthesis callback. */
    static class Callback implements SynthesisCallback {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        /**
         * Stays null until start is called, then holds rate, encoding and channel count;
         * hasStarted is derived from it.
         */
        int[] format;
        boolean done, failed;
        Runnable onAudio = () -> { };

        /**
         * The stop test expects exactly this many bytes after stopping on the first chunk, so a
         * change here must be matched there.
         */
        public int getMaxBufferSize() { return 1024; }
        public int start(int rate, int encoding, int channels) { format = new int[] {rate, encoding, channels}; return 0; }
        public int audioAvailable(byte[] buffer, int offset, int length) { audio.write(buffer, offset, length); onAudio.run(); return 0; }
        public int done() { done = true; return 0; }
        public void error() { failed = true; }
        public void error(int code) { failed = true; }
        public boolean hasStarted() { return format != null; }
        public boolean hasFinished() { return done; }

        /**
         * Decodes the first 16-bit little-endian sample, with the low byte masked and the high
         * byte signed. For example, 0xC0, 0xE0 give -8000 and so 8000. It needs at least two bytes
         * of audio.
         */
        int amplitude() {
            byte[] a = audio.toByteArray();
            return Math.abs((short) ((a[0] & 0xff) | (a[1] << 8)));
        }
    }

    /**
     * SynthesisRequest has no setters for these, so the fields are written by reflection, and the
     * parameter Bundle stays empty.
     */
    static SynthesisRequest request(String text, String lang, String country) {
        SynthesisRequest request = new SynthesisRequest(text, new Bundle());
        ReflectionHelpers.setField(request, "mLanguage", lang);
        ReflectionHelpers.setField(request, "mCountry", country);
        ReflectionHelpers.setField(request, "mVariant", "");
        ReflectionHelpers.setField(request, "mSpeechRate", 200);
        ReflectionHelpers.setField(request, "mPitch", 100);
        return request;
    }

    /**
     * The loop waits at most 300 × 10 ms, about 3 s, and idles the main looper on each turn so
     * work posted there during the handshake can run. It does not fail on timeout and leaves that
     * to the assertions.
     */
    private void start() throws InterruptedException {
        activation = Robolectric.buildService(TTSServiceActivation.class).create().startCommand(0, 1);
        controller = Robolectric.buildService(BRINETECTextToSpeechService.class).create();
        engine = controller.get();
        for (int i = 0; i < 300 && BRINETECTextToSpeechService.engineCreatedSignal.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void setUp() throws InterruptedException {
        start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        activation.destroy();
    }

    @Test
    public void theActivationHandshakeCreatesTheEngineWithTheDefaultLanguage() {
        assertEquals(0, BRINETECTextToSpeechService.engineCreatedSignal.getCount());
        assertArrayEquals(new String[] {"eng", "USA", ""}, engine.onGetLanguage());
    }

    @Test
    public void languagesAreCheckedAndLoadedAgainstTheVoiceRegistry() {
        // The codes are TextToSpeech's: 2 for country and variant, 1 for country, 0 for language
        // only and -2 for not supported. NZL gives 0 because English is there but no New Zealand
        // voice is.
        assertEquals(2, engine.onIsLanguageAvailable("eng", "USA", "kendra"));
        assertEquals(1, engine.onIsLanguageAvailable("eng", "GBR", ""));
        assertEquals(0, engine.onIsLanguageAvailable("eng", "NZL", ""));
        assertEquals(-2, engine.onIsLanguageAvailable("jpn", "JPN", ""));
        assertEquals(1, engine.onLoadLanguage("pol", "POL", ""));
        assertArrayEquals(new String[] {"pol", "POL", ""}, engine.onGetLanguage());
        // A rejected load keeps the previously loaded language.
        assertEquals(-2, engine.onLoadLanguage("jpn", "JPN", ""));
        assertArrayEquals(new String[] {"pol", "POL", ""}, engine.onGetLanguage());
    }

    @Test
    public void synthesisHandsTheAudioToTheCallbackAndFailsWithoutALanguage() {
        Callback callback = new Callback();
        engine.onSynthesizeText(request("ab c", "deu", "DEU"), callback);
        assertArrayEquals(new int[] {16000, AudioFormat.ENCODING_PCM_16BIT, 1}, callback.format);
        // Written as 4 (the length of "ab c", space included) × 800 × 2, where 2 is the bytes of
        // one 16-bit mono sample, giving 6400 bytes.
        assertEquals(4 * 800 * 2, callback.audio.size());
        assertTrue(callback.done);
        // Synthesizing in a language also makes it the current one.
        assertArrayEquals(new String[] {"deu", "DEU", ""}, engine.onGetLanguage());

        Callback failing = new Callback();
        engine.onSynthesizeText(request("ab", "", ""), failing);
        assertTrue(failing.failed);
        assertEquals(0, failing.audio.size());
    }

    @Test
    public void stopEndsTheSynthesisEarly() {
        Callback callback = new Callback();
        // onStop runs inside the first audioAvailable call, so only that one 1024-byte chunk
        // arrives, and done is still signalled afterwards.
        callback.onAudio = engine::onStop;
        engine.onSynthesizeText(request("abcdef", "eng", "USA"), callback);
        assertEquals(1024, callback.audio.size());
        assertTrue(callback.done);
    }

    @Test
    public void headsetsLowerTheContrast() {
        Callback speaker = new Callback();
        engine.onSynthesizeText(request("a", "eng", "USA"), speaker);
        // The first sample's magnitude is 8000 on the speaker and half of that, 4000, once
        // AudioManager reports a wired headset.
        assertEquals(8000, speaker.amplitude());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        Callback headset = new Callback();
        engine.onSynthesizeText(request("a", "eng", "USA"), headset);
        assertEquals(4000, headset.amplitude());

        // AudioManager still reports a headset, yet 8000 is expected. So the plug broadcast,
        // delivered by idling the looper, decides for the static brinetecEngine that this part
        // calls directly.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Callback unplugged = new Callback();
        BRINETECTextToSpeechService.brinetecEngine.speak(request("a", "eng", "USA"), unplugged);
        assertEquals(8000, unplugged.amplitude());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        Callback plugged = new Callback();
        BRINETECTextToSpeechService.brinetecEngine.speak(request("a", "eng", "USA"), plugged);
        assertEquals(4000, plugged.amplitude());
    }

    @Test
    public void anOemBuildReadsItsConfiguration() throws Exception {
        tearDown();
        // The empty oem marker and packages.cfg, which lists one package per line, go into the
        // parent of the app's data directory.
        File dir = new File(app.getApplicationInfo().dataDir).getParentFile();
        File oem = new File(dir, "oem");
        new FileWriter(oem).close();
        FileWriter packages = new FileWriter(new File(dir, "packages.cfg"));
        packages.write("eng_usa_kendra\npol_pol_ewa\n");
        packages.close();
        try {
            start();
            ConfigXMLDataSet config = ReflectionHelpers.getField(engine, "cfgXML");
            assertArrayEquals(new String[] {"eng_usa_kendra", "pol_pol_ewa"}, config.getPackagesConfig());
        } finally {
            oem.delete();
        }
    }

    @Test
    public void destroyReleasesTheEngine() {
        controller.destroy();
        // After destroy the engine answers with an empty language code.
        assertEquals(0, engine.onGetLanguage()[0].length());
        controller = null;
    }

    @Test
    public void theCpuBenchmarkRunsOnlyAroundNativeSynthesis() throws InterruptedException {
        LogLevels.isLevelThreeEnabled = true;
        try {
            NativeBRINETECEngineICS benchmarked = new NativeBRINETECEngineICS();
            // The benchmark thread is a static field shared by every engine instance, and the loop
            // waits until it sits in a timed wait.
            Thread benchmark = ReflectionHelpers.getStaticField(NativeBRINETECEngineICS.class, "cpuBenchmark");
            while (benchmark.getState() != Thread.State.TIMED_WAITING) {
                Thread.sleep(5);
            }
            Callback callback = new Callback();
            // The cast picks String.valueOf's Object overload for the generic getField result. The
            // state must read RUNNING while audio arrives and PAUSED once speak returns.
            callback.onAudio = () -> assertEquals("RUNNING", String.valueOf((Object) ReflectionHelpers.getField(benchmark, "state")));
            benchmarked.speak(request("ab", "eng", "USA"), callback);
            assertTrue(callback.done);
            assertEquals("PAUSED", String.valueOf((Object) ReflectionHelpers.getField(benchmark, "state")));
        } finally {
            LogLevels.isLevelThreeEnabled = false;
        }
    }
}
