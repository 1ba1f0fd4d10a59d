/*
 * Defines a Binder interface with one call that maps an integer id to an IBinder, along with the
 * stub and proxy that carry that call across processes. A service implements the abstract stub's
 * getService, and a client wraps the binder it receives with asInterface. That yields the local
 * object when both sides share a process and otherwise a proxy that marshals the call. Both sides
 * must agree on the descriptor, the transaction code and the parcel order: interface token then
 * int id going out, exception header then binder coming back.
 */
package cn.norvavio.work.baseshare.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceManager extends android.os.IInterface {

    public IBinder getService(int id) throws RemoteException;

    abstract class IServiceManagerStub extends android.os.Binder implements IServiceManager {

        private static final String DESCRIPTOR = "cn.norvavio.work.baseshare.service.IServiceManager";

        /**
         * Construct the stub and attach it to the interface.
         */
        public IServiceManagerStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the stub
            // itself, which asInterface relies on for in-process calls.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IServiceManager interface,
         * generating a proxy if needed.
         */
        public static IServiceManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceManager))) {
                return ((IServiceManager) iin);
            }
            // Reached for a binder from another process or one registered under another
            // descriptor; every call then goes through transact.
            return new IServiceManagerProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getService: {
                // Rejects a parcel whose interface token does not match the descriptor before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);
                int id = data.readInt();
                IBinder service = this.getService(id);
                // The exception header must come before the binder because the proxy calls
                // readException before readStrongBinder.
                reply.writeNoException();
                reply.writeStrongBinder(service);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class IServiceManagerProxy implements IServiceManager {
            private IBinder remote;

            IServiceManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getService(int id) throws RemoteException {
                IBinder result = null;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    remote.transact(TRANSACTION_getService, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

        }

        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION;

    }

}
