/*
 * Android service that owns the engine listener's lifetime. onCreate fetches the shared
 * EngineConnector and starts a TrialRequestThread, and each start request calls connect, a no-op
 * while a listener is still active. onDestroy disconnects it. Binding returns a ServiceBinder
 * giving direct access to this instance.
 */
package com.brinetec.ttslib.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;
import com.brinetec.ttslib.TrialRequestThread;

public class TTSServiceActivation extends Service {

    private EngineConnector connector = null;
    private final IBinder binder = new ServiceBinder(this);

    public EngineConnector getConnector() {
        return connector;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TTSServiceActivation", "start");
        if (connector == null) {
            connector = EngineConnector.getInstance();
        }

        new TrialRequestThread(this).start();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (LogLevels.isLevelTwoEnabled)
            Log.d("TTSServiceActivation", "onStart");
        if (connector == null) {
            throw new RuntimeException("Connector not created!");
        }
        // Passes the service as the Context that names the socket and later shows toasts.
        connector.connect(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("TTSServiceActivation", "stop");
        if (connector != null) {
            connector.disconnect();
        }
    }

}
