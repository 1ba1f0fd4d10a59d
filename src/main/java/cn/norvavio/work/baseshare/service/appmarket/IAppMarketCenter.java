/*
 * Defines the Binder interface of the app market service, with queries by category or by product
 * id. Each query takes an app type as an int and returns an AppQueryResult or null. The abstract
 * stub unpacks incoming transactions and calls the service's implementation. The proxy, built by
 * asInterface for a binder from another process, packs the same arguments and decodes the reply.
 * Every reply starts with the exception header, then an int flag that is 1 when a result parcel
 * follows and 0 for null, which is how a null result crosses processes.
 */
package cn.norvavio.work.baseshare.service.appmarket;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAppMarketCenter extends android.os.IInterface {

    public AppQueryResult queryAppByCategory(int category, int type) throws RemoteException;

    public AppQueryResult queryAppById(String productID, int type) throws RemoteException;

    abstract class AppMarketCenterStub extends android.os.Binder implements IAppMarketCenter {

        private static final String DESCRIPTOR = "cn.norvavio.work.baseshare.service.appmarket.IAppMarketCenter";

        public AppMarketCenterStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAppMarketCenter asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in this process with the same descriptor is returned as is, so calls skip
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAppMarketCenter))) {
                return ((IAppMarketCenter) iin);
            }
            return new AppMarketCenterProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_queryAppByCategory: {
                // Arguments are read in the order the proxy wrote them: token, category, then
                // type.
                data.enforceInterface(DESCRIPTOR);
                int category = data.readInt();
                int type = data.readInt();
                AppQueryResult result = this.queryAppByCategory(category, type);
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value;
                    // AppQueryResult.writeToParcel ignores the flags.
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_queryAppById:
                data.enforceInterface(DESCRIPTOR);
                // The product id string comes before the type int, matching the proxy's write
                // order.
                String productID = data.readString();
                int type = data.readInt();
                AppQueryResult result = this.queryAppById(productID, type);
                reply.writeNoException();
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class AppMarketCenterProxy implements IAppMarketCenter {

            private IBinder remote;

            AppMarketCenterProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public AppQueryResult queryAppByCategory(int category, int type) throws RemoteException {
                AppQueryResult result = null;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(category);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_queryAppByCategory, data, reply, 0);
                    // Rethrows an exception the stub side wrote into the reply; otherwise the flag
                    // int is read next.
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        // Decodes with the shared CREATOR, which reads extras, type and status in
                        // write order.
                        result = AppQueryResult.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    // Both parcels go back to the pool even when transact or decoding throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public AppQueryResult queryAppById(String productID, int type) throws RemoteException {
                AppQueryResult result = null;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(productID);
                    data.writeInt(type);
                    remote.transact(TRANSACTION_queryAppById, data, reply, 0);
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        result = AppQueryResult.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

        }

        /**
         * The codes are FIRST_CALL_TRANSACTION and the next value; proxy and stub must number them
         * alike, or a call reaches the other method or falls through to super.onTransact.
         */
        static final int TRANSACTION_queryAppByCategory = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_queryAppById = IBinder.FIRST_CALL_TRANSACTION + 1;

    }

}
