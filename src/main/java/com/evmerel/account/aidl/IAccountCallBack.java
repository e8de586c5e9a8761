/*
 * Binder callback from the account service with three calls: account info, a password-check result
 * and a login change. Account info carries stat as a string, plus a message, a source and an
 * anonymous flag sent as an int. The other two share one layout of an int status, a message and a
 * source. That shared layout lets Stub.onTransact read codes 2 and 3 in one branch and pick the
 * method by code, and lets the Proxy send both through one send method. Reads must keep the
 * Proxy's write order, since fields carry no names.
 */
package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the account service reports account info, password checks and
 * login changes. Codes 1, 2 and 3 are onAccountInfoResult, onAccountVerifyResult and
 * onAccountsChange, both here and in the Proxy.
 */
public interface IAccountCallBack extends IInterface {

    void onAccountInfoResult(String stat, String msg, String fromcontext, boolean anonymous) throws RemoteException;

    void onAccountVerifyResult(int stat, String msg, String fromcontext) throws RemoteException;

    void onAccountsChange(int stat, String msg, String fromcontext) throws RemoteException;

    public static abstract class Stub extends Binder implements IAccountCallBack {
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.IAccountCallBack";

        static final int TRANSACTION_onAccountInfoResult = 1;

        static final int TRANSACTION_onAccountVerifyResult = 2;

        static final int TRANSACTION_onAccountsChange = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountCallBack asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof IAccountCallBack) ? (IAccountCallBack) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAccountInfoResult:
                    data.enforceInterface(DESCRIPTOR);
                    String stat = data.readString();
                    String msg = data.readString();
                    String fromcontext = data.readString();
                    // Any nonzero int reads as true; the Proxy writes 1 or 0.
                    onAccountInfoResult(stat, msg, fromcontext, 0 != data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAccountVerifyResult:
                // Falls through to code 2's branch, since both codes carry an int, a message and a
                // source.
                case TRANSACTION_onAccountsChange:
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    String message = data.readString();
                    String from = data.readString();
                    // Code 2 goes to onAccountVerifyResult and code 3 to onAccountsChange; for
                    // example a status 200 sent as code 3 reaches onAccountsChange(200, ...).
                    if (code == TRANSACTION_onAccountVerifyResult) {
                        onAccountVerifyResult(status, message, from);
                    } else {
                        onAccountsChange(status, message, from);
                    }
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAccountCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onAccountInfoResult(String stat, String msg, String fromcontext, boolean anonymous) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(stat);
                    _data.writeString(msg);
                    _data.writeString(fromcontext);
                    // The boolean becomes 1 or 0, so the Stub's nonzero test restores it.
                    _data.writeInt(anonymous ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_onAccountInfoResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAccountVerifyResult(int stat, String msg, String fromcontext) throws RemoteException {
                send(TRANSACTION_onAccountVerifyResult, stat, msg, fromcontext);
            }

            public void onAccountsChange(int stat, String msg, String fromcontext) throws RemoteException {
                send(TRANSACTION_onAccountsChange, stat, msg, fromcontext);
            }

            /**
             * Writes the shared int-string-string layout. Only code decides which Stub method
             * receives it, so a wrong code swaps verify and change results.
             */
            private void send(int code, int stat, String msg, String fromcontext) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(stat);
                    _data.writeString(msg);
                    _data.writeString(fromcontext);
                    this.mRemote.transact(code, _data, _reply, 0);
                    // After the blocking transact, rethrows any exception the receiver wrote.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
