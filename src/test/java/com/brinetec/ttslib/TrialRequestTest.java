/*
 * Runs TrialRequestThread against a stub server on port 80, with two voices installed and one
 * com.google account. It then checks the form fields of the request that lists both voices.
 */
package com.brinetec.ttslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.brinetec.tts.commonlib.DeviceUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TrialServer;

@RunWith(RobolectricTestRunner.class)
public class TrialRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void postsTheDeviceAndVoiceKeysAndStopsOnceAnswered() throws Exception {
        TestVoices.install(app, 1, false, TestVoices.KENDRA, "com.brinetec.tts.voicebeta.pol.pol.ewa");
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        TrialServer server = new TrialServer(80);
        try {
            TrialRequestThread thread = new TrialRequestThread(app);
            thread.start();
            // Waits at most 20 seconds; a thread still running after that fails the test.
            thread.join(20000);
            assertFalse(thread.isAlive());
            // threads of other tests' activation services may have asked too
            Map<String, String> request = server.requests.stream()
                    .filter(r -> "eng_usa_kendra;pol_pol_ewa".equals(r.get("v"))).findFirst().get();
            // 64 characters, the length every hashWithSalt result has.
            assertEquals(64, request.get("d").length());
            assertEquals(DeviceUtils.hashWithSalt("user@example.com"), request.get("u"));
            assertEquals("1", request.get("b"));
            assertEquals("1", request.get("vc"));
            assertEquals(64, request.get("c").length());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
