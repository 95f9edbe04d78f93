/*
 * Fakes installed voice packages in Robolectric's package manager. On request it also creates each
 * voice's data directory, brinetec/<package>, under external storage.
 */
package com.brinetec.ttslib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

/** Installs voice packages under the app's uid, as the device would. */
public final class TestVoices {
    public static final String KENDRA = "com.brinetec.tts.voicebeta.eng.usa.kendra";

    public static void install(Application app, int versionCode, boolean withData, String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = versionCode;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // Sharing the app's uid lets these packages be found through the uid's package list.
            info.applicationInfo.uid = app.getApplicationInfo().uid;
            shadowOf(app.getPackageManager()).installPackage(info);
            if (withData) {
                new File(Environment.getExternalStorageDirectory(), "brinetec/" + pkg).mkdirs();
            }
        }
        // The uid's package list is set to the app's own package first, followed by this call's
        // packages; for example, the trial test gets the app plus kendra and ewa.
        String[] all = new String[packages.length + 1];
        all[0] = app.getPackageName();
        System.arraycopy(packages, 0, all, 1, packages.length);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, all);
    }
}
