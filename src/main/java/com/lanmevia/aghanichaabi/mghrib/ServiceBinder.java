package com.lanmevia.aghanichaabi.mghrib;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself; it only works inside this process.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return this.service;
    }
}
