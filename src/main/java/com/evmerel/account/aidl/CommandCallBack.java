/*
 * Binder interface through which one result, a package name and an optional Bundle, travels
 * between processes. The Proxy writes the interface token, the name, a 1 or 0 presence flag and
 * then the bundle. Stub.onTransact reads them back in that order before calling onResult.
 * asInterface hands back the local object when the binder lives in this process and wraps a remote
 * one in a Proxy, so callers use both alike.
 */
package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the command service answers a command. Code 1 is onResult.
 */
public interface CommandCallBack extends IInterface {

    void onResult(String packageName, Bundle result) throws RemoteException;

    public static abstract class Stub extends Binder implements CommandCallBack {
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.CommandCallBack";

        /**
         * Must equal the code the Proxy sends; both ends have to agree on it.
         */
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CommandCallBack asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process answers queryLocalInterface with the object
            // attachInterface registered, so no parceling happens; any other binder goes through a
            // Proxy.
            return (iInterface != null && iInterface instanceof CommandCallBack) ? (CommandCallBack) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // Flag 0 means the sender passed null, so no bundle bytes follow and none are
                    // read.
                    onResult(packageName, 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CommandCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onResult(String packageName, Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows on this side an exception the receiver wrote into the reply; the
                    // recycling in finally still runs.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
