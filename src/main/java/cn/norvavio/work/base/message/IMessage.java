/*
 * Defines a two-call Binder IPC contract for delivering a Message2, or a pair of strings, to
 * another process. A caller gets an implementation through Stub.asInterface. In the same process
 * it receives the Stub subclass itself; elsewhere it receives a Proxy that marshals the arguments
 * into a Parcel and sends them with transaction code 1 or 2. On the receiving side,
 * Stub.onTransact unmarshals them in the same order and dispatches to the subclass's sendMessage
 * or sendString.
 */
package cn.norvavio.work.base.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessage extends IInterface {
    public static abstract class Stub extends Binder implements IMessage {
        private static class Proxy implements IMessage {
            /**
             * Binder handle of the remote Stub; every call is sent through it, and asBinder
             * returns it.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendMessage(String str, Message2 msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // onTransact checks this token with enforceInterface, which rejects a Parcel
                    // written for a different descriptor.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(str);
                    // A presence flag precedes the message: 1 followed by its fields, or 0 alone
                    // for null, so onTransact can rebuild null as null.
                    if (msg != null) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that returns only after the remote
                    // onTransact has written its reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply;
                    // otherwise it consumes the no-exception marker.
                    _reply.readException();
                } finally {
                    // Both Parcels come from a pool and go back to it in finally, even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendString(String appName, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(appName);
                    _data.writeString(msg);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "cn.norvavio.work.base.message.IMessage";

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface find it through
            // queryLocalInterface and skip the Proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessage asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMessage)) {
                return new Proxy(obj);
            }
            return (IMessage) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string first and then the flag int, matching the Proxy's write
                    // order; if the two orders diverge, fields are read from the wrong offsets.
                    sendMessage(data.readString(), data.readInt() != 0 ? Message2.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    sendString(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query; any other unknown code falls through
                // to Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void sendMessage(String str, Message2 message2) throws RemoteException;

    void sendString(String str, String str2) throws RemoteException;
}
