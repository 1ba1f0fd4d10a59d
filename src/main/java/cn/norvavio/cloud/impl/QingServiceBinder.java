package cn.norvavio.cloud.impl;

import android.os.Binder;

/**
 * What a client of the same process gets on binding WPSQingService: the service itself, and
 * through it the manager that runs the qing SDK.
 */
public class QingServiceBinder extends Binder {
    private final WPSQingService service;

    public QingServiceBinder(WPSQingService service) {
        this.service = service;
    }

    public WPSQingService getService() {
        return service;
    }
}
