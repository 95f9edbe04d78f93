/*
 * Checks the voice list screen with kendra installed. The kendra entry opens the installed voice
 * and finishes the list, the list holds one entry per known voice, and an uninstalled voice's
 * entry opens its market page.
 */
package com.brinetec.ttslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.preference.PreferenceScreen;

import com.brinetec.ttslib.packages.KnownVoices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadVoiceDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DownloadVoiceData clickVoice(String title) {
        // Each call builds a fresh screen, so the entries reflect the registry at that moment.
        DownloadVoiceData screen = Robolectric.buildActivity(DownloadVoiceData.class).setup().get();
        PreferenceScreen prefs = screen.getPreferenceScreen();
        for (int i = 0; i < prefs.getPreferenceCount(); i++) {
            if (prefs.getPreference(i).getTitle().toString().equals(title)) {
                // Clicks every entry whose title matches; with no match, nothing is clicked.
                screen.getListView().performItemClick(null, i, i);
            }
        }
        return screen;
    }

    @Test
    public void listsTheVoicesAndOpensTheInstalledOneOrTheMarketPage() {
        TestVoices.install(app, 1, true, TestVoices.KENDRA);
        ((AppBrinetecAndroidLib) app).getVoiceRegistry().rebuild();

        // The entry title comes from the voice's display name, here kendra.
        DownloadVoiceData screen = clickVoice("kendra");
        assertEquals(new ComponentName(TestVoices.KENDRA, TestVoices.KENDRA + ".BrinetecKendra"),
                shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());
        assertEquals(KnownVoices.getVoices().size(), screen.getPreferenceScreen().getPreferenceCount());

        screen = clickVoice("BRINETEC Amy");
        assertEquals("market://details?id=com.brinetec.tts.voicebeta.eng.gbr.amy",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
