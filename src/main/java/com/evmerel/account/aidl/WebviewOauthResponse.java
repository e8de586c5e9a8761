/*
 * Defines a binder interface through which a remote side reports authorization progress as three
 * one-way notifications: loading started, a result, and loading ended. The Stub turns incoming
 * transactions into calls on the local implementation. The Proxy turns calls on an IBinder into
 * transactions with matching codes. The result travels as an OauthResult written through its own
 * writeToParcel and read back through OauthResult.CREATOR. Because of this, the field order inside
 * OauthResult is part of this interface's wire format as well.
 */
package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evmerel.account.oauth.OauthResult;

public interface WebviewOauthResponse extends IInterface {


    void onStartLoading() throws RemoteException;

    void onResult(OauthResult oauthResult) throws RemoteException;

    void onEndLoading() throws RemoteException;

    public static abstract class Stub extends Binder implements WebviewOauthResponse {
        /**
         * Token every Proxy call writes and every non-descriptor case checks with enforceInterface
         * before reading arguments.
         */
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.WebviewOauthResponse";

        /**
         * The three codes must stay identical on both sides; swapping two would deliver, for
         * example, a start-loading call to onEndLoading.
         */
        static final int TRANSACTION_onStartLoading = 1;

        static final int TRANSACTION_onResult = 2;

        static final int TRANSACTION_onEndLoading = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder belongs to this process,
         * and otherwise a new Proxy forwarding to that binder.
         */
        public static WebviewOauthResponse asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof WebviewOauthResponse) ? (WebviewOauthResponse) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every known code replies with writeNoException after calling the implementation, so an
         * exception thrown there skips the reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            OauthResult oauthResult;
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answered with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onEndLoading:
                    data.enforceInterface(DESCRIPTOR);
                    onEndLoading();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 marks a null OauthResult; any other value means the fields
                    // follow in OauthResult's parcel order.
                    if (0 != data.readInt()) {
                        oauthResult = OauthResult.CREATOR.createFromParcel(data);
                    } else {
                        oauthResult = null;
                    }
                    onResult(oauthResult);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStartLoading:
                    break;
            }
            // onStartLoading breaks out of the switch and is handled here.
            data.enforceInterface(DESCRIPTOR);
            onStartLoading();
            reply.writeNoException();
            return true;
        }

        /**
         * Client-side view of a remote WebviewOauthResponse; each method builds a fresh parcel
         * pair and blocks in transact until the remote call finishes, since the flags value is 0.
         */
        private static class Proxy implements WebviewOauthResponse {
            /**
             * The binder received from asInterface; all three calls go to it.
             */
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

            public void onStartLoading() throws RemoteException {
                // Only the interface token is sent, because onStartLoading has no arguments.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onStartLoading, _data, _reply, 0);
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reflects the flag and field layout that the onResult case reads back on the
             * receiving side.
             */
            public void onResult(OauthResult oauthResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (oauthResult != null) {
                        _data.writeInt(1);
                        oauthResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onEndLoading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onEndLoading, _data, _reply, 0);
                    _reply.readException();
                    return;
                } finally {
                    // Recycling happens in finally so the pooled parcels are returned even when
                    // transact fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
