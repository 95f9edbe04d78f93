/*
 * Runs a local-socket server on an AsyncTask background thread until the connector's listening
 * flag is cleared. Each client gets one 0xbb byte, then its message is read. The text exists is
 * answered with '8'; other data is decoded by PayloadDecoder, parsed by ResponseParser and
 * published to the UI thread. There, notifyResponse passes the response to the connector's
 * observers or shows a toast. The running flag tells EngineConnector whether a server socket is
 * bound.
 */
package com.brinetec.ttslib.engine;

import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.StringIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class ListenerTask extends AsyncTask {

	final EngineConnector connector;

    /**
     * Volatile because EngineConnector reads it from another thread; true from binding until
     * runServer returns.
     */
    private volatile boolean running = false;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition ready = lock.newCondition();

    private LocalServerSocket serverSocket = null;

    private final BlockingQueue<Response[]> queue = new LinkedBlockingQueue<Response[]>();

    ListenerTask(EngineConnector connector) {
        super();
        this.connector = connector;
    }
	
	/* Overrides of the raw AsyncTask methods; parameters and results
	 * are passed as Object and cast to their real types.
	 */
	@Override 
	protected Integer doInBackground(Object[] params) {
	     return this.runServer((String []) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.onResult((Integer) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		this.notifyResponse((Response[]) values);
	}

    /**
     * Sets running under the lock and wakes every thread waiting on ready.
     */
    private void markStarted() {
        lock.lock();
        running = true;
        ready.signalAll();
        lock.unlock();
    }

    public boolean isRunning() {
        return running;
    }

    private boolean sendResponse(Response r, OutputStream os) {
        try {
            r.getStatus();
            return false;
        } catch (Exception e) {
            if (LogLevels.isLevelTwoEnabled)
                e.printStackTrace();
        }
        return false;
    }

	/**
	 * This method is in the background and will keep trying to accept
	 * commands to process.
	 */
	protected Integer runServer(String ... args) {
		try {
            if (LogLevels.isLevelTwoEnabled)
	        Log.d("TTSEngineListener", "elisten server start");
	        String socketAddress = args[0];
            // If binding throws, the outer catch ends the task without ever setting running.
            serverSocket = new LocalServerSocket(socketAddress);
            markStarted();
	        while (connector.listening) {
	            LocalSocket clientSocket = serverSocket.accept();
	            // disconnect wakes accept with a dummy connection; seeing the cleared flag here
	            // closes the server socket and leaves the loop.
	            if (!connector.listening) {
	                serverSocket.close();
	                break;
	            }
	            if (clientSocket != null) {
	                if (LogLevels.isLevelTwoEnabled)
	                    Log.d("TTSEngineListener", "elisten connected");
	                try {
                        Response r;
	                    OutputStream os = clientSocket.getOutputStream();
	                    os.write(0xbb);
	                    InputStream is = clientSocket.getInputStream();
	                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                    byte[] buf = new byte[512];
	                    int n;
	
	                    // Reads until a read returns -1 or fewer than 512 bytes, so e.g. 700 bytes
	                    // arriving as 512 then 188 are both collected, while a final chunk of
	                    // exactly 512 bytes leads to one more read.
	                    do {
	                        n = is.read(buf);
	                        if (n != -1) {
	                            baos.write(buf, 0, n);
	                        }
	                    } while (n != -1 && n == buf.length);
	                    byte[] data = baos.toByteArray();
	
	                    String tag = new String(data);
	
	                    if (data.length == "exists".length() && tag.equals("exists")) {
	                        if (LogLevels.isLevelTwoEnabled)
	                            Log.d("TTSEngineListener", "elisten recv exist check");
	                        os.write('8');
	
	                        clientSocket.close();
	                    } else {
	                        // Any other message must be at least 48 bytes for the decoder's
	                        // trailer, and its decoded part at least 8 bytes for status and type.
	                        PayloadDecoder pd = new PayloadDecoder(data);
	                        ByteBuffer payload = pd.decrypt();
	
	                        ResponseParser p = new ResponseParser(payload.array());
	
	                        r = p.parse();

                            boolean done = sendResponse(r, os);

	                        Credentials credentials = clientSocket.getPeerCredentials();
	
	                        if (LogLevels.isLevelTwoEnabled) {
	                            Log.d("TTSEngineListener", "elisten uid:" + credentials.getUid());
	                        }

	                        os.write(0xb2f14);

	                        // publishProgress hands the response to onProgressUpdate on the UI
	                        // thread, which calls notifyResponse.
	                        if (!done)
	                            publishProgress(new Response[]{r});
	                    }
	                } catch (IOException e) {
	                    // An IOException from one client is logged and the loop moves on to the
	                    // next accept.
	                    if (LogLevels.isLevelTwoEnabled) {
	                        Log.d("TTSEngineListener", "elisten internal catch");
	                        e.printStackTrace();
	                    }
	                } finally {
	                    clientSocket.close();
	                }
	            }
	        }
	    } catch (IOException e) {
            // Reached when binding, accepting or closing the server socket throws; this task then
            // stops listening for good.
            Log.d("TTSEngineListener", "elisten outer catch");
            if (LogLevels.isLevelTwoEnabled)
                e.printStackTrace();
        }

        if (LogLevels.isLevelTwoEnabled) {
            Log.d("TTSEngineListener", "elisten exit");
        }
        // Cleared last so isRunning reports false once the server has stopped.
        running = false;
        return 0;
    }

	protected void notifyResponse(Response... rArray) {
        if (rArray[0] != null) {
            Response r = rArray[0];

            // setChanged must come first because Observable.notifyObservers does nothing unless
            // the changed flag is set.
            if (connector.countObservers() > 0) {
                connector.setChanged();
                connector.notifyObservers(r);
            } else {
                // Without observers, only status 1 with error code 1 or 2 shows a toast using the
                // connector's context; other codes, including -1, are dropped.
                if (r.getStatus() == 1) {
                    switch(r.getErrorCode()) {
                        // voice library version mismatch
                        case 1:
                            Toast.makeText(connector.context,
                                connector.context.getString(StringIds.voiceLibraryMismatch),
                                Toast.LENGTH_LONG).show();
                            break;
                        // voice not allowed by the certificate
                        case 2:
                            Toast.makeText(connector.context,
                                    connector.context.getString(StringIds.voiceNotAllowed),
                                    Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        }
	}

	/**
	 * Empty hook called on the UI thread with the value runServer returns, which is 0.
	 */
	protected void onResult(Integer result) {
	}
}
