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

        static final int TRANSACTION_doCommand = 1;

        static final int TRANSACTION_registerCommandCallBack = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CommandServiceAIDL asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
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
                    String process = data.readString();
                    doCommand(process, 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCommandCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    String pkgAndProcess = data.readString();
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
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeString(pkgAndProcess);
                    if (command != null) {
                        parcel1.writeInt(1);
                        command.writeToParcel(parcel1, 0);
                    } else {
                        parcel1.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_doCommand, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }

            public void registerCommandCallBack(String pkgAndProcess, CommandCallBack callBack) throws RemoteException {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(DESCRIPTOR);
                    parcel1.writeString(pkgAndProcess);
                    parcel1.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerCommandCallBack, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }
}
