package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evmerel.account.oauth.OauthResult;

/**
 * Binder callback for reporting loading state and the OAuth result. Codes 1, 2 and 3 are
 * onStartLoading, onResult and onEndLoading, both here and in the Proxy.
 */
public interface WebviewOauthResponse extends IInterface {


    void onStartLoading() throws RemoteException;

    void onResult(OauthResult oauthResult) throws RemoteException;

    void onEndLoading() throws RemoteException;

    public static abstract class Stub extends Binder implements WebviewOauthResponse {
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.WebviewOauthResponse";

        static final int TRANSACTION_onStartLoading = 1;

        static final int TRANSACTION_onResult = 2;

        static final int TRANSACTION_onEndLoading = 3;

        public Stub() {
            attachInterface(this, "com.evmerel.account.aidl.WebviewOauthResponse");
        }

        public static WebviewOauthResponse asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.evmerel.account.aidl.WebviewOauthResponse");
            // A local object is used directly. A remote binder is wrapped in a Proxy.
            return (iInterface != null && iInterface instanceof WebviewOauthResponse) ? (WebviewOauthResponse) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            OauthResult oauthResult;
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // IBinder.INTERFACE_TRANSACTION, answered with the descriptor.
                case 1598968902:
                    reply.writeString("com.evmerel.account.aidl.WebviewOauthResponse");
                    return true;
                // The literal codes here must match the TRANSACTION_ constants and the codes the
                // Proxy sends.
                case 3:
                    data.enforceInterface("com.evmerel.account.aidl.WebviewOauthResponse");
                    onEndLoading();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.evmerel.account.aidl.WebviewOauthResponse");
                    // 0 stands for a null result. Otherwise the fields are read in
                    // OauthResult(Parcel) order.
                    if (0 != data.readInt()) {
                        oauthResult = (OauthResult) OauthResult.CREATOR.createFromParcel(data);
                    } else {
                        oauthResult = null;
                    }
                    onResult(oauthResult);
                    reply.writeNoException();
                    return true;
                case 1:
                    break;
            }
            // Code 1 breaks out of the switch and is handled here.
            data.enforceInterface("com.evmerel.account.aidl.WebviewOauthResponse");
            onStartLoading();
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements WebviewOauthResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.evmerel.account.aidl.WebviewOauthResponse";
            }

            public void onStartLoading() throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.evmerel.account.aidl.WebviewOauthResponse");
                    this.mRemote.transact(1, parcel1, parcel2, 0);
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void onResult(OauthResult oauthResult) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.evmerel.account.aidl.WebviewOauthResponse");
                    if (oauthResult != null) {
                        parcel1.writeInt(1);
                        // The flag int goes first, and the result's fields follow in the order
                        // OauthResult(Parcel) reads them.
                        oauthResult.writeToParcel(parcel1, 0);
                    } else {
                        parcel1.writeInt(0);
                    }
                    // The caller blocks until the other side returns or throws.
                    this.mRemote.transact(2, parcel1, parcel2, 0);
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void onEndLoading() throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.evmerel.account.aidl.WebviewOauthResponse");
                    this.mRemote.transact(3, parcel1, parcel2, 0);
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }
}
