/*
 * Checks DeviceUtils against Robolectric's package manager: an unknown package gives null info,
 * the app's own package reports version code 1, and an intent that no activity resolves is refused
 * without starting anything.
 */
package com.brinetec.tts.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missingPackagesAndUnresolvableIntentsAreRefused() {
        assertNull(DeviceUtils.getPackageInfo2(app, "com.brinetec.tts.voicebeta.eng.usa.missing"));
        assertEquals(1, DeviceUtils.getBrinetecPackageInfo(app).versionCode);
        assertFalse(DeviceUtils.startActivityIfResolvable(app, new Intent("com.android.settings.TTS_SETTINGS")));
        // A null next started activity confirms that startActivity was never reached.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
