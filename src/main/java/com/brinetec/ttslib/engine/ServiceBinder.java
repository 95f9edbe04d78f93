/*
 * Returned by onBind so a client bound in the same process can call getService and reach the
 * service object.
 */
package com.brinetec.ttslib.engine;

import android.os.Binder;

public class ServiceBinder extends Binder {

    final TTSServiceActivation service;

    public ServiceBinder(TTSServiceActivation service) {
        super();
        this.service = service;
    }

    public TTSServiceActivation getService() {
        return service;
    }
}
