/*
 * Tests the activation service's local-socket listener by connecting as the engine would. Each
 * test starts a fresh TTSServiceActivation and connects with retries. It then sends an encoded
 * report or an exists handshake and checks the reply bytes, the toasts shown when no observer is
 * registered, the Response objects handed to EngineConnector observers, and that destroying the
 * service stops new connections. idleUntil lets work posted from the listener reach the main
 * thread.
 */
package com.brinetec.ttslib.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;

import com.brinetec.ttslib.BrinetecGui;
import com.brinetec.ttslib.StringIds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TTSServiceActivation> service;

    @Before
    public void setUp() {
        // EngineConnector is a shared singleton, so observers left by an earlier test would
        // otherwise receive these reports and no toast would appear.
        EngineConnector.getInstance().deleteObservers();
        service = Robolectric.buildService(TTSServiceActivation.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private LocalSocket connect() throws Exception {
        // Tries up to 101 times, 20 ms apart, because the listener may not be accepting yet right
        // after the service starts; the 101st failure is rethrown.
        for (int tries = 0; ; tries++) {
            LocalSocket socket = new LocalSocket();
            try {
                socket.connect(new LocalSocketAddress(EngineConnector.getSocketAddress(app)));
                return socket;
            } catch (IOException e) {
                if (tries == 100) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    /** Sends a report as the engine does (the body XORed with the 48-byte trailer that follows it); the listener answers and hangs up. */
    private static void report(LocalSocket socket, String message, boolean terminated) throws Exception {
        byte[] text = message.getBytes("UTF-8");
        // The body holds two ints of 1 in native byte order, a byte 2, the UTF-8 text and, when
        // terminated, one trailing zero byte from the zero-filled buffer; a 10-byte text gives 20
        // bytes.
        ByteBuffer plain = ByteBuffer.allocate(9 + text.length + (terminated ? 1 : 0)).order(ByteOrder.nativeOrder());
        plain.putInt(1).putInt(1).put((byte) 2).put(text);
        byte[] data = new byte[plain.capacity() + 48];
        for (int i = 0; i < 48; i++) {
            // Trailer byte i is 31*i+7 kept to its low 8 bits; for example, i=9 gives 286, stored
            // as 30.
            data[plain.capacity() + i] = (byte) (31 * i + 7);
        }
        for (int i = 0; i < plain.capacity(); i++) {
            // Because the index wraps at 48, bodies longer than 48 bytes reuse the trailer from
            // its start.
            data[i] = (byte) (plain.get(i) ^ data[plain.capacity() + i % 48]);
        }
        socket.getOutputStream().write(data);
        InputStream in = socket.getInputStream();
        assertEquals(0xbb, in.read());
        assertEquals(0x14, in.read());
        // The third read runs on another thread with a 5-second limit, so a listener that does not
        // hang up makes get time out instead of blocking the test.
        assertEquals(-1, (int) Executors.newSingleThreadExecutor().submit(() -> in.read()).get(5, TimeUnit.SECONDS));
        socket.close();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, and idles the main looper each round so posted
        // toasts and observer calls run; it never fails on its own, and the assertions after it
        // decide.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void engineReportsWithoutObserversBecomeToasts() throws Exception {
        // With no observer, a version-mismatch report shows the voiceLibraryMismatch toast, and
        // the certificate report below shows voiceNotAllowed.
        report(connect(), "Voice library version mismatch: 2 != 3", true);
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(StringIds.voiceLibraryMismatch), ShadowToast.getTextOfLatestToast());
        report(connect(), "Voice not allowed by the certificate", true);
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(StringIds.voiceNotAllowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineReportsGoToObserversAndAnUnterminatedMessageIsDropped() throws Exception {
        List<Response> seen = new ArrayList<>();
        EngineConnector.getInstance().addObserver((o, r) -> seen.add((Response) r));
        report(connect(), "Voice not allowed by the certificate", true);
        // The unterminated copy still reaches observers, but as status 1 with error code -1
        // instead of error code 2.
        report(connect(), "Voice not allowed by the certificate", false);
        idleUntil(() -> seen.size() == 2);
        assertEquals(2, seen.get(0).getErrorCode());
        assertEquals(1, seen.get(1).getStatus());
        assertEquals(-1, seen.get(1).getErrorCode());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theBoundScreenObservesReportsAndShowsThem() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTSServiceActivation.class),
                service.get().onBind(null));
        Robolectric.buildActivity(BrinetecGui.class).setup();
        // Setting up BrinetecGui with the service bound makes it the single observer, and it shows
        // the report as the same toast.
        assertEquals(1, EngineConnector.getInstance().countObservers());
        report(connect(), "Voice library version mismatch: 2 != 3", true);
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(StringIds.voiceLibraryMismatch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void existsHandshakeIsAnsweredAndDisconnectEndsTheListener() throws Exception {
        LocalSocket socket = connect();
        // The exists handshake is answered with 0xbb and the character 8, then the connection is
        // closed.
        socket.getOutputStream().write("exists".getBytes());
        assertEquals(0xbb, socket.getInputStream().read());
        assertEquals('8', socket.getInputStream().read());
        assertEquals(-1, socket.getInputStream().read());
        socket.close();

        service.destroy();
        boolean refused = false;
        // Each successful connect means the listener is still up, so the loop waits and retries;
        // the first IOException counts as refused.
        for (int i = 0; i < 100 && !refused; i++) {
            try {
                new LocalSocket().connect(new LocalSocketAddress(EngineConnector.getSocketAddress(app)));
                Thread.sleep(20);
            } catch (IOException e) {
                refused = true;
            }
        }
        assertTrue(refused);
        // A fresh, unstarted controller gives tearDown an instance to destroy other than the one
        // destroyed above.
        service = Robolectric.buildService(TTSServiceActivation.class).create();
    }
}
