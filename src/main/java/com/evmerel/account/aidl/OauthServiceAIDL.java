/*
 * Defines a binder interface with two calls: one starts authorization from a Bundle plus a
 * callback binder, the other takes a single string. It pairs the interface with a Stub and Proxy.
 * A caller turns an IBinder into this interface through Stub.asInterface, which returns the local
 * object when it lives in the same process and a Proxy otherwise. The Proxy writes the interface
 * token and the arguments into a Parcel and sends them with a transaction code. Stub.onTransact
 * checks the token, reads the arguments back in the same order and calls the implementation, so
 * both sides must keep codes and argument order in step.
 */
package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OauthServiceAIDL extends IInterface {


    void startOauth(Bundle bundle, IOauthCallBack callback) throws RemoteException;

    void remove(String value) throws RemoteException;

    public static abstract class Stub extends Binder implements OauthServiceAIDL {
        /**
         * Written first by every Proxy call and checked by enforceInterface on the receiving side,
         * so both ends must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.OauthServiceAIDL";

        /**
         * Codes shared by Proxy and Stub; a code the switch does not list falls through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_startOauth = 1;

        static final int TRANSACTION_remove = 2;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object for a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder with no matching local interface is wrapped in a new
         * Proxy, so each such call allocates one.
         */
        public static OauthServiceAIDL asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof OauthServiceAIDL) ? (OauthServiceAIDL) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the Parcel in the order the matching Proxy method wrote it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle;
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answered with the descriptor, with no interface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_remove:
                    data.enforceInterface(DESCRIPTOR);
                    remove(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startOauth:
                    break;
            }
            data.enforceInterface(DESCRIPTOR);
            // The int is a presence flag: the Proxy writes 0 for a null Bundle and 1 followed by
            // the Bundle contents otherwise.
            if (0 != data.readInt()) {
                bundle = Bundle.CREATOR.createFromParcel(data);
            } else {
                bundle = null;
            }
            startOauth(bundle, IOauthCallBack.Stub.asInterface(data.readStrongBinder()));
            // Written only after startOauth returns, so the caller's readException sees a normal
            // completion; an exception from startOauth leaves this method before this line.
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
                return DESCRIPTOR;
            }

            public void startOauth(Bundle bundle, IOauthCallBack callback) throws RemoteException {
                // Both parcels are taken from the pool and recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback goes out as a null binder and arrives as null from
                    // readStrongBinder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_startOauth, _data, _reply, 0);
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void remove(String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Read back by the single readString in the remove case.
                    _data.writeString(value);
                    this.mRemote.transact(TRANSACTION_remove, _data, _reply, 0);
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
