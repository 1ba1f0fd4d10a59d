/*
 * Android service that keeps one lazily created QingServiceManager for its lifetime. onCreate
 * builds it, and each bind returns a new QingServiceBinder over this service. onDestroy destroys
 * the manager and clears the field, so a later creation builds a fresh one.
 */
package cn.norvavio.cloud.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WPSQingService extends Service {
    static final String TAG = WPSQingService.class.getSimpleName();

    private QingServiceManager manager;

    /** The SDK is set up on its servers and started when the service is created (getManager). */
    private void initialize() {
        getManager();
    }

    private void release() {

    }

    private IBinder createBinder() {
        return new QingServiceBinder(this);
    }

    public QingServiceManager getManager() {
        if (manager == null) {
            synchronized (this) {
                if (manager == null) {
                    manager = new QingServiceManager(this);
                }
            }
        }
        return manager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        // Goes through getManager, so a manager exists to destroy even if the field was empty.
        getManager().destroy();
        manager = null;
    }

}
