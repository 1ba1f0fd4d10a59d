/*
 * Defines the four-call account interface and the Binder plumbing that carries it between
 * processes. A service returns a subclass of AccountBinderStub. A client passes the IBinder it
 * receives to asInterface, which returns the object itself in the same process and wraps it in
 * AccountBinderProxy otherwise. Each proxy method writes the interface token and its arguments
 * into a Parcel, calls transact with a fixed code and reads the reply. onTransact reads the same
 * fields in the same order, calls the implementation and writes the result, so field order,
 * encodings and codes must match on both sides.
 */
package cn.norvavio.work.aidl;

import android.os.RemoteException;

public interface IAccountBinder extends android.os.IInterface {


    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class AccountBinderStub extends android.os.Binder implements cn.norvavio.work.aidl.IAccountBinder {
        /**
         * The interface token: every proxy call writes it, the stub checks it with
         * enforceInterface, and attachInterface registers the object under it so
         * queryLocalInterface can find it in-process.
         */
        private static final java.lang.String DESCRIPTOR = "cn.norvavio.work.aidl.IAccountBinder";
        /**
         * Construct the stub and attach it to the interface.
         */
        public AccountBinderStub() {
            super();
            // Registering this object under DESCRIPTOR is what lets asInterface return it directly
            // to same-process callers instead of building a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an cn.norvavio.work.aidl.IAccountBinder interface,
         * generating a proxy if needed.
         */
        public static cn.norvavio.work.aidl.IAccountBinder asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached under
            // DESCRIPTOR; calls on it are then plain method calls with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof cn.norvavio.work.aidl.IAccountBinder))) {
                return ((cn.norvavio.work.aidl.IAccountBinder) iin);
            }
            // A binder from another process is wrapped so that each call is marshalled through
            // transact.
            return new cn.norvavio.work.aidl.IAccountBinder.AccountBinderStub.AccountBinderProxy(obj);
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            // Standard request for the interface name, answered without enforceInterface because
            // no arguments are read.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_checkSession: {
                // enforceInterface throws SecurityException when the caller's token is not
                // DESCRIPTOR, rejecting parcels built for another interface.
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                boolean _arg1;
                // Booleans travel as ints and any non-zero value reads as true, matching the
                // proxy's 1 or 0.
                _arg1 = (0 != data.readInt());
                int _result = this.checkSession(_arg0, _arg1);
                // The no-exception marker must come before the result because the proxy calls
                // readException before reading anything else.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_fetchKey: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                android.os.Bundle _result = this.fetchKey(_arg0);
                reply.writeNoException();
                // A leading 1 or 0 flag says whether a Bundle follows, which lets a null result
                // cross the process boundary; the proxy reads the same flag.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_isSessionValid: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isSessionValid();
                reply.writeNoException();
                // Encoded as 1 or 0, which the proxy turns back into a boolean by comparing with
                // 0.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_getUserId: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getUserId();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class AccountBinderProxy implements cn.norvavio.work.aidl.IAccountBinder {
            /**
             * The binder every call is sent through; asBinder hands it back so the proxy can be
             * passed on as an IBinder.
             */
            private android.os.IBinder remote;
            AccountBinderProxy(android.os.IBinder remote) {
                this.remote = remote;
            }
            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }
            @Override
            public int checkSession(java.lang.String sid, boolean localCheckOnly) throws android.os.RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sid);
                    _data.writeInt(((localCheckOnly) ? (1) : (0)));
                    // Flags of 0 make a blocking two-way call: the reply is read only after the
                    // remote method has returned.
                    remote.transact(AccountBinderStub.TRANSACTION_checkSession, _data, _reply, 0);
                    // Rethrows an exception the stub reported in the reply before any result is
                    // read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public android.os.Bundle fetchKey(java.lang.String sid) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sid);
                    remote.transact(AccountBinderStub.TRANSACTION_fetchKey, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the stub's flag: 0 means the remote returned null, so no Bundle data
                    // is read.
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public boolean isSessionValid() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(AccountBinderStub.TRANSACTION_isSessionValid, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int reads as true, the inverse of the stub's 1 or 0 encoding.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getUserId() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String userid;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(AccountBinderStub.TRANSACTION_getUserId, _data, _reply, 0);
                    _reply.readException();
                    // The stub writes getUserId's value with writeString, so a null id comes back
                    // as null.
                    userid = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return userid;

            }
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in method order, shared by stub and proxy;
         * both sides must agree on them or a call runs the wrong method.
         */
        static final int TRANSACTION_checkSession = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_fetchKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isSessionValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    /**
     * The stub subclass implements these for local calls and the proxy for remote ones; a remote
     * call throws RemoteException when the binder call fails.
     */
    public int checkSession(java.lang.String sid, boolean localCheckOnly) throws android.os.RemoteException;
    public android.os.Bundle fetchKey(java.lang.String sid) throws android.os.RemoteException;
    public boolean isSessionValid() throws android.os.RemoteException;
    public String getUserId() throws android.os.RemoteException;
}
