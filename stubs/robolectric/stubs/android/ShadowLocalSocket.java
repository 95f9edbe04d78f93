/*
 * Stand-in for Android's local sockets under Robolectric, which has none.
 * A Robolectric shadow of android.net.LocalSocket: connect() finds the
 * ShadowLocalServerSocket listening under the address name and joins the two
 * ends by a pair of in-memory pipes.
 */
package stubs.android;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {

    private InputStream in;
    private OutputStream out;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        ShadowLocalServerSocket server = ShadowLocalServerSocket.find(endpoint.getName());
        if (server == null) {
            throw new IOException("Connection refused");
        }
        Pipe toServer = Pipe.open();
        Pipe toClient = Pipe.open();
        LocalSocket peer = new LocalSocket();
        ShadowLocalSocket peerShadow = Shadow.extract(peer);
        peerShadow.in = Channels.newInputStream(toServer.source());
        peerShadow.out = Channels.newOutputStream(toClient.sink());
        in = Channels.newInputStream(toClient.source());
        out = Channels.newOutputStream(toServer.sink());
        if (!server.queue(peer, this)) {
            close();
            peer.close();
            throw new IOException("Connection refused");
        }
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (in == null) {
            throw new IOException("not connected");
        }
        return in;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        return out;
    }

    @Implementation
    protected Credentials getPeerCredentials() {
        // Android reads the peer's pid, uid and gid from the socket. This stub returns its own
        // process's pid and uid, since both ends live in it, and puts the uid in the gid slot.
        return new Credentials(Process.myPid(), Process.myUid(), Process.myUid());
    }

    @Implementation
    protected void close() throws IOException {
        if (out != null) {
            out.close();
        }
        if (in != null) {
            in.close();
        }
    }
}
