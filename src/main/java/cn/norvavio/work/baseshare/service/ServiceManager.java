/*
 * Holds one process-wide connection to a service bound by action inside the app's own package, and
 * hands out sub-service binders by enum id through it. Creating the instance binds and then blocks
 * until onServiceConnected wraps the binder and opens the latch. When the connection drops or the
 * remote process dies, release clears both the instance and the wrapped service, so the next
 * getInstance call binds again.
 */
package cn.norvavio.work.baseshare.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

public class ServiceManager {

    private static volatile ServiceManager instance;

    private Context context;

    private IServiceManager service;

    /**
     * Opened once by onServiceConnected; bindService waits on it, so the constructor only returns
     * early if binding is refused or the wait is interrupted.
     */
    private CountDownLatch connectLatch;

    private ServiceManager(Context context) {
        this.context = context.getApplicationContext();
        bindService();
    }

    public static ServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager(context);
                }
            }
        }
        return instance;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IServiceManager.IServiceManagerStub.asInterface(binder);
            try {
                // A death notice triggers the same release as a disconnect; if linking fails, the
                // connection is still used.
                service.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
            }
            connectLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceManager.this.release();
        }

    };

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            ServiceManager.this.release();
        }
    };

    private void bindService() {
        connectLatch = new CountDownLatch(1);
        Intent intent = new Intent("cn.norvavio.work.baseshare.service");
        intent.setPackage(context.getPackageName());
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Binding was refused, so nothing opens the latch; service stays null and getService
            // returns null.
            return;
        }
        // Blocks until the service connection is established
        try {
            connectLatch.await();
        } catch (InterruptedException e) {
        }
    }

    private void release() {
        synchronized (ServiceManager.this) {
            instance = null;
            if (service != null) {
                service.asBinder().unlinkToDeath(deathRecipient, 0);
                service = null;
            }
        }
    }

    public enum ID {
        ACCOUNT_SERVICE, OPEN_MESSAGE_SERVICE, APP_MARKET_CENTER_SERVICE
    }

    public IBinder getService(ID id) {
        IBinder binder = null;
        if (this.service != null) {
            try {
                // The ordinal is the id sent over Binder, e.g. APP_MARKET_CENTER_SERVICE travels
                // as 2, so reordering the enum changes which service is asked for.
                binder = service.getService(id.ordinal());
            } catch (RemoteException e) {
            }
        }
        return binder;
    }

}
