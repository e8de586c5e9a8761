/*
 * Binder interface to the account app's account service. updateIntent passes an Intent, and
 * registerCallBack passes the caller's pkgName, signKey and an IAccountCallBack binder. The Proxy
 * parcels each call and makes a blocking transact; Stub.onTransact checks the token, reads fields
 * in the order written and calls the matching method. On the receiving side a registered
 * callback's binder is rewrapped with IAccountCallBack.Stub.asInterface, so the service can later
 * report account results through it.
 */
package com.evmerel.account.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the account app's account service. Codes 1 and 2 are updateIntent and
 * registerCallBack, both here and in the Proxy.
 */
public interface ConnectServiceAIDL extends IInterface {

    void updateIntent(Intent intent) throws RemoteException;

    void registerCallBack(String pkgName, String signKey, IAccountCallBack callBack) throws RemoteException;

    public static abstract class Stub extends Binder implements ConnectServiceAIDL {
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.ConnectServiceAIDL";

        static final int TRANSACTION_updateIntent = 1;

        /**
         * Numbered like the other interfaces here; the Proxy and Stub must carry the same values.
         */
        static final int TRANSACTION_registerCallBack = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ConnectServiceAIDL asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof ConnectServiceAIDL) ? (ConnectServiceAIDL) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_updateIntent:
                    data.enforceInterface(DESCRIPTOR);
                    // The Intent follows only when the flag is nonzero, so a null intent arrives
                    // as null.
                    updateIntent(0 != data.readInt() ? Intent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    // pkgName is read before signKey, the order the Proxy writes them. Both are
                    // strings, so swapping the reads would exchange the values without any error.
                    String pkgName = data.readString();
                    String signKey = data.readString();
                    // A null callback was written as a null binder, and asInterface turns it back
                    // into null.
                    registerCallBack(pkgName, signKey, IAccountCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ConnectServiceAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void updateIntent(Intent intent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updateIntent, _data, _reply, 0);
                    // An exception written by the service is rethrown here; the parcels are
                    // recycled in finally either way.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallBack(String pkgName, String signKey, IAccountCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeString(signKey);
                    // Writes the callback's binder so the service can call it from its own
                    // process.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
