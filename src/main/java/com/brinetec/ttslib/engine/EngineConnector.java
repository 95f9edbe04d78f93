/*
 * Keeps one process-wide connection point that runs a ListenerTask on a local socket and forwards
 * each parsed response to its Observable observers. connect starts the task unless one is still
 * active. disconnect clears the shared listening flag, then connects to the same socket so the
 * blocked accept returns and the server loop exits.
 */
package com.brinetec.ttslib.engine;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.brinetec.tts.commonlib.DeviceUtils;
import com.brinetec.tts.commonlib.LogLevels;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;

public class EngineConnector extends Observable {

    Context context = null;

    /**
     * Static and volatile because the listener's background thread reads it while the caller's
     * thread clears it.
     */
    static volatile boolean listening = true;
    private static ListenerTask listenerTask = null;

    private static EngineConnector instance = null;

    private EngineConnector() { }

    public static EngineConnector getInstance() {
        if(instance == null) {
            instance = new EngineConnector();
        }
        return instance;
    }

    public void connect(Context c) {
        // Only one listener runs at a time: a task that has not finished makes a repeat call a
        // no-op.
        if (listenerTask != null && listenerTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        if (LogLevels.isLevelTwoEnabled)
            Log.d("TTSEngineConnector", "elisten init, socket address:" + getSocketAddress(c));

        listening = true;
        listenerTask = new ListenerTask(this);
        context = c;
        // Newer releases get the thread-pool executor so the listener, which blocks for its whole
        // life, does not hold up other AsyncTasks started with execute.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            listenerTask.execute(new String[]{getSocketAddress(c)});
        }
        else {
            listenerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{getSocketAddress(c)});
        }
    }

    public void disconnect() {
        // isRunning turns true only once the server socket is bound, so a disconnect before that
        // returns without stopping anything.
        if (listenerTask == null || !listenerTask.isRunning())
            return;
        if (LogLevels.isLevelTwoEnabled)
            Log.d("TTSEngineConnector", "elisten stop");

        listening = false;
        // The dummy connection only wakes accept; the server checks listening right after accept
        // and closes without reading these bytes.
        LocalSocket localSocket = new LocalSocket();
        try {
            localSocket.connect(new LocalSocketAddress(getSocketAddress(context)));

            OutputStream os = localSocket.getOutputStream();
            os.write("close".getBytes());
            os.close();
        } catch (IOException e) {
            if (LogLevels.isLevelTwoEnabled)
                e.printStackTrace();
        } finally {
            if (localSocket != null) {
                try {
                    localSocket.close();
                } catch (IOException e) {
                    if (LogLevels.isLevelTwoEnabled)
                        e.printStackTrace();
                }
            }
        }
        listenerTask = null;
    }

    public static String getSocketAddress(Context c) {
        String socketAddress;

        // E.g. package a.b with uid 10050 gives a.b.10050.log on Ice Cream Sandwich or later, and
        // a.b.log before it.
        if (DeviceUtils.isIceCreamSandwichOrLater())
            socketAddress = c.getPackageName() + "." + c.getApplicationInfo().uid + ".log";
        else socketAddress = c.getPackageName() + ".log";

        return socketAddress;
    }

    // Makes setChanged reachable from the listener task in this package.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }
}
