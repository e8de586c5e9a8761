package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the OAuth service. Stub is the receiving side and Proxy the calling side, so
 * both must agree on the transaction codes and the argument order.
 */
public interface OauthServiceAIDL extends IInterface {


    void startOauth(Bundle bundle, IOauthCallBack callback) throws RemoteException;

    void remove(String value) throws RemoteException;

    public static abstract class Stub extends Binder implements OauthServiceAIDL {
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.OauthServiceAIDL";

        static final int TRANSACTION_startOauth = 1;

        static final int TRANSACTION_remove = 2;

        public Stub() {
            attachInterface(this, "com.evmerel.account.aidl.OauthServiceAIDL");
        }

        public static OauthServiceAIDL asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.evmerel.account.aidl.OauthServiceAIDL");
            // In the same process the local object is returned and calls skip marshalling.
            // Otherwise every call goes through a Proxy over the binder.
            return (iInterface != null && iInterface instanceof OauthServiceAIDL) ? (OauthServiceAIDL) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle;
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // 1598968902 is IBinder.INTERFACE_TRANSACTION. It answers with the descriptor and
                // does no interface check.
                case 1598968902:
                    reply.writeString("com.evmerel.account.aidl.OauthServiceAIDL");
                    return true;
                // The literal codes in these cases must stay equal to TRANSACTION_remove and
                // TRANSACTION_startOauth and to the codes the Proxy sends.
                case 2:
                    data.enforceInterface("com.evmerel.account.aidl.OauthServiceAIDL");
                    remove(data.readString());
                    reply.writeNoException();
                    return true;
                case 1:
                    break;
            }
            data.enforceInterface("com.evmerel.account.aidl.OauthServiceAIDL");
            // A leading int flags the bundle: 0 means null, anything else means a Bundle follows.
            // This matches the 1/0 the Proxy writes.
            if (0 != data.readInt()) {
                bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
            } else {
                bundle = null;
            }
            // A null binder gives a null callback, because asInterface returns null for it.
            startOauth(bundle, IOauthCallBack.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements OauthServiceAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.evmerel.account.aidl.OauthServiceAIDL";
            }

            public void startOauth(Bundle bundle, IOauthCallBack callback) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.evmerel.account.aidl.OauthServiceAIDL");
                    if (bundle != null) {
                        parcel1.writeInt(1);
                        bundle.writeToParcel(parcel1, 0);
                    } else {
                        parcel1.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    parcel1.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking two-way call. readException rethrows any
                    // exception the service side wrote into the reply.
                    this.mRemote.transact(1, parcel1, parcel2, 0);
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void remove(String value) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken("com.evmerel.account.aidl.OauthServiceAIDL");
                    parcel1.writeString(value);
                    this.mRemote.transact(2, parcel1, parcel2, 0);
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
