/*
 * Binds the GUI to the activation service. On connect it casts the binder to ServiceBinder, stores
 * the returned service on the GUI and registers the GUI as an observer of that service's
 * connector. On disconnect it unregisters the GUI and clears the field, so the observer
 * registration lasts exactly as long as the field is set.
 */
package com.brinetec.ttslib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.brinetec.ttslib.engine.ServiceBinder;

/**
 * A Service connection for BrinetecGui.
 */
class ActivationServiceConnection implements ServiceConnection {
    final BrinetecGui gui;

    ActivationServiceConnection(final BrinetecGui iGui) {
        gui = iGui;
    }

    @Override
    public void onServiceConnected(final ComponentName cn, final IBinder binder) {
        gui.serviceActivation = ((ServiceBinder) binder).getService();
        // getService can return null; then nothing is registered and the field stays null, so
        // later null checks on serviceActivation still hold.
        if (gui.serviceActivation == null) {
            Log.e("BrinetecGui", "Error on connection with activation service.");
        } else {
            gui.serviceActivation.getConnector().addObserver(gui);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Unregistering needs the old service, so it must run before the field is cleared.
        if (gui.serviceActivation != null) {
            gui.serviceActivation.getConnector().deleteObserver(gui);
        }
        gui.serviceActivation = null;
    }
}
