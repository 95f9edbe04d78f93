/*
 * Stand-in for Android's local sockets under Robolectric, which has none.
 * A Robolectric shadow of android.net.LocalServerSocket: it listens under its
 * name in this process and hands each ShadowLocalSocket connection to accept().
 */
package stubs.android;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    private static final Map<String, ShadowLocalServerSocket> listening = new ConcurrentHashMap<>();

    private final BlockingQueue<LocalSocket> pending = new LinkedBlockingQueue<>();
    private String name;

    static ShadowLocalServerSocket find(String name) {
        return listening.get(name);
    }

    void queue(LocalSocket peer) {
        pending.add(peer);
    }

    @Implementation
    protected void __constructor__(String name) throws IOException {
        if (listening.putIfAbsent(name, this) != null) {
            throw new IOException("Address already in use");
        }
        this.name = name;
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        try {
            return pending.take();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Implementation
    protected void close() throws IOException {
        listening.remove(name, this);
    }
}
