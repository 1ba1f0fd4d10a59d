/*
 * Exposes one binder from which clients get an account, message or app-market binder by numeric
 * id.
 */
package cn.norvavio.work.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.norvavio.work.appmarket.service.AppMarketBinder;
import cn.norvavio.work.baseshare.service.IServiceManager;
import cn.norvavio.work.baseshare.service.ServiceManager;

public class OpenService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder, which holds no state of its own.
        return new ServiceBinder();
    }

    class ServiceBinder extends IServiceManager.IServiceManagerStub {

        @Override
        public IBinder getService(int id) throws RemoteException {
            Binder bindle = null;
            // Ids are compared with ServiceManager.ID ordinals, so the enum's order is part of the
            // protocol. Each call builds a new implementation, and an unknown id is logged and
            // returns null.
            if (ServiceManager.ID.ACCOUNT_SERVICE.ordinal() == id) {
                bindle = new AccountBinderImpl();
            } else if (ServiceManager.ID.OPEN_MESSAGE_SERVICE.ordinal() == id) {
                bindle = new MessageBinderImpl();
            } else if (ServiceManager.ID.APP_MARKET_CENTER_SERVICE.ordinal() == id) {
                bindle = new AppMarketBinder();
            } else {
                Log.e("dd", "getBindle");
            }

            return bindle;
        }

    }
}
