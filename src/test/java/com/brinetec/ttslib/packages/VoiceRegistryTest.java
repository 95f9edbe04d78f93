/*
 * Robolectric tests of the voice registry, BrinetecPackagesInfo, which the app also exposes
 * through getVoiceRegistry. They cover a rebuild after a package-added broadcast, with the
 * CustomSettingsService start it causes run by hand. They also cover loading the brinetec_pkgs.csv
 * file among the app's files over the KnownVoices entries, the locale match levels, and rebuild's
 * early return.
 */
package com.brinetec.ttslib.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.brinetec.ttslib.AppBrinetecAndroidLib;
import com.brinetec.ttslib.CustomSettingsService;
import com.brinetec.ttslib.TestVoices;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceRegistryTest {
    private static final String AMY = "com.brinetec.tts.voicebeta.eng.gbr.amy";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageAddedRebuildsTheRegistryAndItsFile() throws Exception {
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        TestVoices.install(app, 7, true, TestVoices.KENDRA);
        TestVoices.install(app, 3, false, TestVoices.KENDRA, "com.brinetec.tts.voicebeta.eng.usa.newvoice");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Robolectric records started services without running them. This loop's condition does
        // all the work: it skips ahead to the CustomSettingsService start, which the next line
        // runs.
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName()
                .equals(CustomSettingsService.class.getName())) { }
        Robolectric.buildService(CustomSettingsService.class, started).create().startCommand(0, 1);

        Map<String, VoicePackage> voices = ((AppBrinetecAndroidLib) app).getVoiceRegistry().loadPackages();
        assertEquals(InstallState.FULL_INSTALLED, voices.get(TestVoices.KENDRA).getState());
        assertEquals(InstallState.APK_INSTALLED, voices.get("com.brinetec.tts.voicebeta.eng.usa.newvoice").getState());
        assertEquals(InstallState.UNKNOWN, voices.get(AMY).getState());
        BufferedReader csv = new BufferedReader(new InputStreamReader(app.openFileInput("brinetec_pkgs.csv")));
        // The first line only has to parse as a number, and the voice rows follow in the order
        // checked.
        Long.parseLong(csv.readLine());
        // In both rows the second field matches the 3 given to the second install. The fourth
        // field is 0 for kendra, which ends FULL_INSTALLED, and 1 for newvoice, which ends
        // APK_INSTALLED.
        assertEquals(TestVoices.KENDRA + ";3;1;0;kendra;1.0", csv.readLine());
        assertEquals("com.brinetec.tts.voicebeta.eng.usa.newvoice;3;1;1;newvoice;1.0", csv.readLine());
    }

    @Test
    public void loadReadsTheFileOverTheKnownVoicesAndGroupsInstalledOnesByLocale() throws Exception {
        OutputStream out = app.openFileOutput("brinetec_pkgs.csv", Context.MODE_PRIVATE);
        // One leading number line and two AMY rows, of five and six fields. Both give version 5
        // and name Amy, so the checks hold whichever row the loader keeps.
        out.write(("1700000000\n" + AMY + ";5;2;2;Amy\n" + AMY + ";5;2;2;Amy;1.0\n").getBytes());
        out.close();
        Map<String, VoicePackage> voices = new BrinetecPackagesInfo(app).loadPackages();
        assertEquals(KnownVoices.getVoices().size(), voices.size());
        assertEquals(InstallState.FILES_WITHOUT_APK, voices.get(AMY).getState());
        assertEquals(5, voices.get(AMY).getVersionCode());
        assertEquals("Amy", voices.get(AMY).getDisplayName());

        // A new registry answers getInstalledVoicesByLocale without a loadPackages call. Only AMY
        // counts as installed, under the three-letter locale eng_GBR.
        BrinetecPackagesInfo registry = new BrinetecPackagesInfo(app);
        Map<Locale, List<VoicePackage>> installed = registry.getInstalledVoicesByLocale();
        assertEquals(1, installed.size());
        assertEquals(AMY, installed.get(new Locale("eng", "GBR")).get(0).getPackageName());
    }

    @Test
    public void localeMatchLevels() {
        BrinetecPackagesInfo registry = new BrinetecPackagesInfo(app);
        // Before loadPackages the registry knows no voice, so even a full match gives -2.
        assertEquals(-2, registry.getVoiceByLocale("eng", "USA", "kendra", null));
        registry.loadPackages();
        assertEquals(2, registry.getVoiceByLocale("eng", "USA", "kendra", null));
        assertEquals(1, registry.getVoiceByLocale("eng", "USA", "", null));
        assertEquals(0, registry.getVoiceByLocale("eng", "NZL", "", null));
        assertEquals(-2, registry.getVoiceByLocale("jpn", "JPN", "", null));
        // An empty language gives -2 even when country and variant match.
        assertEquals(-2, registry.getVoiceByLocale("", "USA", "kendra", null));
    }

    @Test
    public void rebuildReturnsEarlyWhenTheUidsPackagesAreAllCachedUnchanged() throws Exception {
        BrinetecPackagesInfo registry = new BrinetecPackagesInfo(app);
        registry.loadPackages();
        String[] known = (String[]) KnownVoices.getVoices().keySet().toArray(new String[0]);
        TestVoices.install(app, -1, true, known);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, known);
        // The thread takes the registry's lock and ends without releasing it, so the lock stays
        // held. A rebuild that needed it would find it taken, and the test expects true all the
        // same.
        ReentrantLock lock = ReflectionHelpers.getField(registry, "lock");
        Thread otherRebuild = new Thread(lock::lock);
        otherRebuild.start();
        otherRebuild.join();
        assertTrue(registry.rebuild());
        // No file is written, and KENDRA stays UNKNOWN although it is now installed, since the
        // registry was not refreshed from the packages.
        assertFalse(new File(app.getFilesDir(), "brinetec_pkgs.csv").exists());
        assertEquals(InstallState.UNKNOWN, ((VoicePackage) registry.loadPackages().get(TestVoices.KENDRA)).getState());
    }
}
