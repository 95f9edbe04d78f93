/*
 * Stand-in for Android's local sockets under Robolectric, which has none.
 * A Robolectric shadow of android.net.LocalServerSocket: it listens under its
 * name in this process and hands each ShadowLocalSocket connection to accept(). Closing it
 * resets the connections it has not accepted, as the system does.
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
    private final Map<LocalSocket, ShadowLocalSocket> clients = new ConcurrentHashMap<>();
    private String name;
    private boolean closed;

    static ShadowLocalServerSocket find(String name) {
        return listening.get(name);
    }

    synchronized boolean queue(LocalSocket peer, ShadowLocalSocket client) {
        if (closed) {
            return false;
        }
        clients.put(peer, client);
        pending.add(peer);
        return true;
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
            LocalSocket peer = pending.take();
            clients.remove(peer);
            return peer;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Implementation
    protected void close() throws IOException {
        synchronized (this) {
            closed = true;
        }
        listening.remove(name, this);
        for (LocalSocket peer; (peer = pending.poll()) != null; ) {
            clients.remove(peer).close();
        }
    }
}
