/*
 * Runs the app in one Robolectric test: it installs the chosen voice at the app's own version code
 * and makes this app the default synthesizer. It then runs each CustomSettingsService start caused
 * by a package-added broadcast, opens a local TrialServer on port 80 and starts the activation
 * service. Next it launches BrinetecGui with the voice's extras, completes any TextToSpeech
 * initialization by hand, prints the view tree and reports the trial request.
 */
package com.brinetec.ttslib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinetec.tts.commonlib.DeviceUtils;
import com.brinetec.ttslib.engine.TTSServiceActivation;
import com.brinetec.ttslib.packages.VoicePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.TrialServer;

/**
 * Starts the app with Robolectric as its Android host: installs a voice package, launches the
 * tryout screen the way the voice app does and prints what the screen shows and what the trial
 * server stand-in was asked.
 * Run with: mvn -q test -Dtest=Start [-Dvoice=package] [-Dtext=words] [-Dicon=en_gb]
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String voice = System.getProperty("voice", "com.brinetec.tts.voicebeta.eng.usa.kendra");
        String text = System.getProperty("text", "Hello, this is the voice tryout.");

        TestVoices.install(app, DeviceUtils.getBrinetecPackageInfo(app).versionCode, true, voice);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, app.getPackageName());

        // Robolectric registers the manifest's receivers by action alone, so the package data is left off.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains every recorded service start but runs only those for CustomSettingsService, since
        // Robolectric runs none of them by itself.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CustomSettingsService.class.getName())) {
                Robolectric.buildService(CustomSettingsService.class, started).create().startCommand(0, 1);
            }
        }

        // the activation service starts the trial request, which the stand-in answers
        TrialServer trial = new TrialServer(80);
        ServiceController<TTSServiceActivation> activation = Robolectric.buildService(TTSServiceActivation.class).create().startCommand(0, 1);
        // Makes any bindService to the activation component receive the binder of the instance
        // created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTSServiceActivation.class),
                activation.get().onBind(null));

        Intent launch = new Intent(app, BrinetecGui.class)
                .putExtra("VoicePackage", voice)
                .putExtra("welcome_text", text)
                .putExtra("app_name", "Voice " + voice.substring(voice.lastIndexOf('.') + 1))
                .putExtra("voice_info", voice)
                .putExtra("app_icon", System.getProperty("icon", "en_us"));
        BrinetecGui gui = Robolectric.buildActivity(BrinetecGui.class, launch).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null when the activity created no TextToSpeech. Otherwise the voice's locale is marked
        // available and onInit is called with SUCCESS.
        if (tts != null) {
            ShadowTextToSpeech.addLanguageAvailability(VoicePackage.parseLocale(voice));
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        print(gui.getWindow().getDecorView(), "");
        // Waits at most 100 × 100 ms, that is 10 s, for a trial request to arrive.
        for (int i = 0; i < 100 && trial.requests.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Prints the trial server's fixed status and answer together with the v field of the first
        // request.
        System.out.println(trial.requests.isEmpty() ? "trial server: no request"
                : "trial server: answered " + TrialServer.STATUS + " " + TrialServer.ANSWER + ", v = " + trial.requests.get(0).get("v"));
        activation.destroy();
        trial.stop();
    }

    private static void print(View view, String indent) {
        // Only views with an id are printed, showing resource entry name, class, a disabled mark
        // and, for text views, the text.
        if (view.getId() != View.NO_ID) {
            String line = indent + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName()
                    + (view.isEnabled() ? "" : ", disabled") + ")";
            System.out.println(view instanceof TextView ? line + ": " + ((TextView) view).getText() : line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented one step only under a printed view, so containers without
                // an id add no depth.
                print(((ViewGroup) view).getChildAt(i), view.getId() != View.NO_ID ? indent + "  " : indent);
            }
        }
    }
}
