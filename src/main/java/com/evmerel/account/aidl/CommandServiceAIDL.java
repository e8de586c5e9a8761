/*
 * Binder interface for sending commands to the account app's command service and registering the
 * callback that answers them. Each Proxy method writes the interface token, the pkgAndProcess
 * string and its argument, then makes a blocking transact. Stub.onTransact checks the token, reads
 * in the same order and calls the matching method. A command travels as a Bundle behind a 1 or 0
 * presence flag. A callback travels as its binder, which the receiving Stub wraps with
 * CommandCallBack.Stub.asInterface so the service can call back across processes.
 */
package com.evmerel.account.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the account app's command service. Codes 1 and 2 are doCommand and
 * registerCommandCallBack, both here and in the Proxy.
 */
public interface CommandServiceAIDL extends IInterface {

    void doCommand(String pkgAndProcess, Bundle command) throws RemoteException;

    void registerCommandCallBack(String pkgAndProcess, CommandCallBack callBack) throws RemoteException;

    public static abstract class Stub extends Binder implements CommandServiceAIDL {
        private static final String DESCRIPTOR = "com.evmerel.account.aidl.CommandServiceAIDL";

        /**
         * Codes are matched by number on both ends; changing one without the other sends calls to
         * the wrong method.
         */
        static final int TRANSACTION_doCommand = 1;

        static final int TRANSACTION_registerCommandCallBack = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CommandServiceAIDL asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Same lookup as CommandCallBack: the local object when the binder is in this process,
            // otherwise a Proxy around the binder.
            return (iInterface != null && iInterface instanceof CommandServiceAIDL) ? (CommandServiceAIDL) iInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_doCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // Holds the pkgAndProcess string the Proxy wrote first.
                    String process = data.readString();
                    doCommand(process, 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCommandCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    String pkgAndProcess = data.readString();
                    // The binder read here is the callback's asBinder(). A null binder comes out
                    // as a null callback, and one from another process comes out as a
                    // CommandCallBack proxy.
                    registerCommandCallBack(pkgAndProcess, CommandCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CommandServiceAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void doCommand(String pkgAndProcess, Bundle command) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgAndProcess);
                    if (command != null) {
                        _data.writeInt(1);
                        command.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking call, so readException below sees the service's
                    // reply.
                    this.mRemote.transact(TRANSACTION_doCommand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCommandCallBack(String pkgAndProcess, CommandCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgAndProcess);
                    // Only the binder crosses, not the object, so the service gets a handle it can
                    // call back on.
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerCommandCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
