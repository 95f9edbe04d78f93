/*
 * Drives the BrinetecGui screen end to end under Robolectric. setUp makes this app the default
 * synthesizer and marks the voice locale as available. launch optionally installs a fake voice and
 * rebuilds the registry, binds the activation service, starts the activity with intent extras,
 * reports a successful TextToSpeech init and idles the main looper. Each test then inspects views,
 * the last TextToSpeech instance's spoken text and parameters, the latest alert dialog or the next
 * started intent.
 */
package com.brinetec.ttslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.brinetec.ttslib.engine.TTSServiceActivation;
import com.google.tts.TextToSpeechBeta;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrinetecGuiTest {
    /**
     * Cast to AppBrinetecAndroidLib in launch, so the test application must be that class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With its own package as the default engine, the GUI skips the other-engine dialog;
        // anotherDefaultEngineAsksToOpenTheSettingsOrStays overwrites this setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, app.getPackageName());
        // The three-letter codes with the kendra variant match the locale that the speaking test
        // later expects as the current language.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng", "USA", "kendra"));
    }

    private BrinetecGui launch(int voiceVersion, boolean withData, Bundle extras) {
        // A negative version skips the install and gives a launch with no voice; otherwise the
        // registry is rebuilt so it sees the new package.
        if (voiceVersion >= 0) {
            TestVoices.install(app, voiceVersion, withData, TestVoices.KENDRA);
            ((AppBrinetecAndroidLib) app).getVoiceRegistry().rebuild();
        }
        // Makes bindService to TTSServiceActivation connect to a real service binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTSServiceActivation.class),
                Robolectric.buildService(TTSServiceActivation.class).create().get().onBind(null));
        Intent intent = new Intent(app, BrinetecGui.class).putExtras(extras);
        if (voiceVersion >= 0) {
            // Names the voice package to open; it is left out when no voice is installed.
            intent.putExtra("VoicePackage", TestVoices.KENDRA);
        }
        BrinetecGui gui = Robolectric.buildActivity(BrinetecGui.class, intent).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init is reported only when the activity has not called finish and has created a
        // TextToSpeech; a screen that already finished has nothing to initialise.
        if (!gui.isFinishing() && tts != null) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        // Runs work posted to the main thread, such as dialogs shown after init.
        shadowOf(Looper.getMainLooper()).idle();
        return gui;
    }

    private BrinetecGui launch(Bundle extras) {
        // Default launch: voice version 1 with its data directory.
        return launch(1, true, extras);
    }

    private static void click(int button) {
        // Presses a button of the newest dialog and idles, so its handler's follow-up work runs
        // before the assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void speaksTheTextWithTheSlidersAndTheVoiceLocale() {
        Bundle extras = new Bundle();
        // welcome_text is the text later spoken, app_name fills the header and app_icon picks the
        // flag; en_us maps to flagEnUs.
        extras.putString("welcome_text", "Hello there");
        extras.putString("app_name", "Kendra");
        extras.putString("app_icon", "en_us");
        BrinetecGui gui = launch(extras);
        Button play = gui.findViewById(ViewIds.playButton);
        assertTrue(((EditText) gui.findViewById(ViewIds.textField)).isEnabled());
        assertTrue(play.isEnabled());
        assertEquals("Kendra", ((TextView) gui.findViewById(ViewIds.appName)).getText().toString());
        assertEquals(DrawableIds.flagEnUs, shadowOf(((ImageView) gui.findViewById(ViewIds.appIcon)).getDrawable()).getCreatedFromResId());

        ((SeekBar) gui.findViewById(ViewIds.rateSeekBar)).setProgress(100);
        ((SeekBar) gui.findViewById(ViewIds.pitchSeekBar)).setProgress(76);
        assertEquals("3.0", ((TextView) gui.findViewById(ViewIds.speedValue)).getText().toString());
        assertEquals("2.0", ((TextView) gui.findViewById(ViewIds.pitchValue)).getText().toString());

        play.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Hello there", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("eng", "USA", "kendra"), shadowOf(tts).getCurrentLanguage());
        // The rate and pitch sent with speak are read from the framework TextToSpeech's private
        // parameter bundle.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(300, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // While speaking, the button reads stop and the sliders are disabled.
        assertEquals(gui.getString(StringIds.stopButton), play.getText().toString());
        assertFalse(gui.findViewById(ViewIds.rateSeekBar).isEnabled());

        // A second click stops playback and restores the speak label.
        play.performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(gui.getString(StringIds.speakButton), play.getText().toString());

        play.performClick();
        // The completion callback for utterance 1 resets the button and re-enables the sliders
        // once the main looper is idled.
        shadowOf(tts).getUtteranceProgressListener().onDone("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gui.getString(StringIds.speakButton), play.getText().toString());
        assertTrue(gui.findViewById(ViewIds.pitchSeekBar).isEnabled());
    }

    @Test
    public void drawerSwitchesTheHandleBackgroundAndShowsTheFaqLink() {
        BrinetecGui gui = launch(new Bundle());
        SlidingDrawer drawer = gui.findViewById(ViewIds.drawer);
        ImageView handle = gui.findViewById(ViewIds.drawerHandle);
        // Opening and closing the drawer swaps the handle background between the opened and closed
        // drawables.
        drawer.open();
        assertEquals(DrawableIds.drawerOpenedBackground, shadowOf(handle.getBackground()).getCreatedFromResId());
        drawer.close();
        assertEquals(DrawableIds.drawerClosedBackground, shadowOf(handle.getBackground()).getCreatedFromResId());
        TextView faq = gui.findViewById(ViewIds.faqLink);
        // The FAQ text carries a URLSpan whose address names the en_US locale.
        URLSpan[] links = ((android.text.Spanned) faq.getText()).getSpans(0, faq.length(), URLSpan.class);
        assertEquals("http://faq.example/pkb_mobile?l=en_US#home/l:en_US", links[0].getURL());
    }

    @Test
    public void withoutAVoiceOffersTheMarketSearchAndCancelFinishes() {
        // Version -1 installs nothing, so the GUI asks to install a voice; confirming opens a
        // market publisher search and finishes the screen.
        BrinetecGui gui = launch(-1, false, new Bundle());
        assertEquals(gui.getString(StringIds.installVoiceMessage), latestMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://search?q=pub:\"Sample Voice Publisher\"", shadowOf(gui).getNextStartedActivity().getDataString());
        assertTrue(gui.isFinishing());

        gui = launch(-1, false, new Bundle());
        // Cancelling finishes the screen as well.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(gui.isFinishing());
    }

    @Test
    public void aVoiceWithoutDataIsLaunchedWhenVersionsMatchElseUpdated() {
        // Version 1 matches the app's own version code, so a voice without data is handed to its
        // BrinetecVoice activity and the GUI finishes.
        BrinetecGui gui = launch(1, false, new Bundle());
        assertEquals(new ComponentName(TestVoices.KENDRA, TestVoices.KENDRA + ".BrinetecVoice"),
                shadowOf(gui).getNextStartedActivity().getComponent());
        assertTrue(gui.isFinishing());

        // Version 0 is below the app's version, so the install message offers the voice's market
        // page.
        gui = launch(0, false, new Bundle());
        assertEquals(gui.getString(StringIds.installVoiceMessage), latestMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + TestVoices.KENDRA, shadowOf(gui).getNextStartedActivity().getDataString());

        // Version 2 is above it, so the GUI asks to update this library and links to the app's own
        // market page.
        gui = launch(2, false, new Bundle());
        assertEquals(gui.getString(StringIds.updateLibraryMessage), latestMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(gui).getNextStartedActivity().getDataString());
    }

    @Test
    public void anotherDefaultEngineAsksToOpenTheSettingsOrStays() {
        ComponentName other = new ComponentName("com.other.tts", "com.other.tts.Engine");
        // The other engine is registered as a service that answers the TTS service action with the
        // default category, so it counts as an installed engine; it is then made the default.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(other, filter);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "com.other.tts");
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "TextToSpeechSettings";
        // A resolvable settings activity lets the positive button start the TTS settings intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.settings.TTS_SETTINGS"), settings);

        BrinetecGui gui = launch(new Bundle());
        assertEquals(gui.getString(StringIds.otherEngineMessage), latestMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(gui).getNextStartedActivity().getAction());

        // Cancelling leaves the screen running rather than finishing it.
        gui = launch(new Bundle());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(gui.isFinishing());
        assertTrue(gui.findViewById(ViewIds.playButton).isEnabled());
    }

    @Test
    public void intentExtrasOverrideTheScreenAndSpeakAtOnce() {
        Bundle extras = new Bundle();
        // Intent extras replace the screen's values. Language deu_DEU becomes Locale deu/DEU, and
        // pitch 1.5 and rate 0.8 become params 150 and 80. The text is spoken on launch without
        // pressing play.
        extras.putString("engine", app.getPackageName());
        extras.putString("language", "deu_DEU");
        extras.putString("pitch", "1.5");
        extras.putString("rate", "0.8");
        extras.putString("text", "Guten Tag");
        launch(extras);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Guten Tag", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("deu", "DEU"), shadowOf(tts).getCurrentLanguage());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // The same bundle plus a file path makes the GUI synthesize Guten Tag into that file.
        extras.putString("file", app.getCacheDir() + "/out.wav");
        launch(extras);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Guten Tag", shadowOf(tts).getLastSynthesizeToFileText());
        assertEquals(app.getCacheDir() + "/out.wav", shadowOf(tts).getLastSynthesizeToFile().getPath());
    }

    @Test
    public void ttsExtendedTakesTheExtendedLibrary() {
        Bundle extras = new Bundle();
        // The string true in ttsextended makes the GUI build its engine as a TextToSpeechBeta,
        // which still speaks the text.
        extras.putString("ttsextended", "true");
        extras.putString("text", "Hi");
        launch(extras);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(tts instanceof TextToSpeechBeta);
        assertEquals("Hi", shadowOf(tts).getLastSpokenText());
    }
}
