/*
 * Binder callback through which the OAuth service reports a startOauth answer, either as a result
 * or as a cancellation. Both calls share one parcel layout: the request code, then a 1 or 0 flag
 * and, when 1, the bundle. The Proxy writes that layout through one send method with the
 * transaction code chosen per call. Stub.onTransact reads it in one branch and dispatches by code,
 * so onResult and onCancel differ only in that code.
 */
package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the OAuth service answers startOauth. Codes 1 and 2 are onResult
 * and onCancel, both here and in the Proxy.
 */
public interface IOauthCallBack extends IInterface {

    void onResult(int requestCode, Bundle data) throws RemoteException;

    void onCancel(int requestCode, Bundle data) throws RemoteException;

    public static abstract class Stub extends Binder implements IOauthCallBack {
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.IOauthCallBack";

        static final int TRANSACTION_onResult = 1;

        static final int TRANSACTION_onCancel = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the local object when the binder is in this process; otherwise calls go through a
         * Proxy.
         */
        public static IOauthCallBack asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof IOauthCallBack) ? (IOauthCallBack) iInterface : new Proxy(binder);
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
                // Falls through, because a cancel uses the same layout as a result.
                case TRANSACTION_onCancel:
                    data.enforceInterface(DESCRIPTOR);
                    int requestCode = data.readInt();
                    // 0 stands for a null bundle, as the Proxy writes it.
                    Bundle bundle = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                    // Only the code decides the method; for example request code 7 sent with code
                    // 2 reaches onCancel(7, bundle).
                    if (code == TRANSACTION_onResult) {
                        onResult(requestCode, bundle);
                    } else {
                        onCancel(requestCode, bundle);
                    }
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOauthCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onResult(int requestCode, Bundle data) throws RemoteException {
                send(TRANSACTION_onResult, requestCode, data);
            }

            public void onCancel(int requestCode, Bundle data) throws RemoteException {
                send(TRANSACTION_onCancel, requestCode, data);
            }

            private void send(int code, int requestCode, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The request code goes first so the Stub can read it before the flag.
                    _data.writeInt(requestCode);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Passing the caller's code keeps one writer for both calls, and flag 0 makes
                    // the call block until the callback returns.
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
