/*
 * Singleton that owns the binding to the account app's command service. Commands are queued until
 * the connection is up. On connect it registers a callback for this process, then registers and
 * runs each queued command. Replies arrive on a binder thread and are posted to the main thread
 * for CommandManager. On disconnect it clears the binder and fails all pending commands.
 */
package com.evmerel.account.oauth.base.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evmerel.account.aidl.CommandCallBack;
import com.evmerel.account.aidl.CommandServiceAIDL;
import com.evmerel.account.oauth.dispatch.AppInfoUtils;
import com.evmerel.account.oauth.dispatch.BaseLib;
import com.evmerel.account.oauth.dispatch.MainThreadHandler;
import com.vivo.utils.VALog;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨进程通信管理类
 */
public class CommandServiceManager {
    private static final String TAG = "CommandServiceManager";

    private static volatile CommandServiceManager sCommandServiceManager;

    private CommandServiceAIDL mCommandServiceAIDL;

    private CommandServiceConnection mCommandServiceConnection;
    /**
     * Set only after callback registration succeeds. Both this and the binder must be present for
     * commands to run directly.
     */
    private boolean mIsBound;
    /**
     * Commands waiting for onServiceConnected. They are cleared only after all of them have been
     * started.
     */
    private List<AbsCommand> mPrepareCommands;
    private CommandCallBackImp mCommandCallBack;

    public static CommandServiceManager getInstance() {
        if (sCommandServiceManager == null) {
            synchronized (CommandServiceManager.class) {
                if (sCommandServiceManager == null) {
                    sCommandServiceManager = new CommandServiceManager();
                }
            }
        }
        return sCommandServiceManager;
    }

    private CommandServiceManager() {
        mPrepareCommands = new ArrayList<>();
        mCommandServiceConnection = new CommandServiceConnection();
        mCommandCallBack = new CommandCallBackImp();
    }

    public void bindCommandService(AbsCommand command) {
        VALog.d(TAG, "bindCommandService");
        //优先判断服务时候可用
        if (mIsBound && mCommandServiceAIDL != null) {
            VALog.d(TAG, "Service is Connected");
            // Registered before operation() so that a reply arriving quickly can find the command.
            CommandManager.getInstance().addCommand(command);
            command.operation();
        } else {
            VALog.d(TAG, "Service is not Connected");
            mPrepareCommands.add(command);
            // Each call made while unconnected requests a bind. The command waits in the queue
            // until the connection callback runs.
            BaseLib.getContext().bindService(getCommandServiceIntent(), mCommandServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void doCommand(final String pkgAndProcess, Bundle bundle) {
        VALog.d(TAG, "doCommand packageName : " + pkgAndProcess);
        try {
            // Failures are only logged, so the command stays pending until a result or a
            // disconnect.
            mCommandServiceAIDL.doCommand(pkgAndProcess, bundle);
        } catch (RemoteException e) {
            VALog.e(TAG, "", e);
        }
    }

    private Intent getCommandServiceIntent() {
        Intent intent = new Intent("com.evmerel.account.commandService");
        // Setting the package restricts the action to the account app's service, making the intent
        // usable with bindService.
        intent.setPackage("com.evmerel.account");
        return intent;
    }

    private class CommandServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VALog.d(TAG, "onServiceConnected");
            mCommandServiceAIDL = CommandServiceAIDL.Stub.asInterface(service);
            try {
                // Registered before queued commands are sent, so their replies have a route back.
                // If this throws, the queue is kept and mIsBound stays false, so later commands
                // queue and bind again.
                mCommandServiceAIDL.registerCommandCallBack(AppInfoUtils.getPkgAndProcess(BaseLib.getContext()),
                        mCommandCallBack);
                for (AbsCommand command : mPrepareCommands) {
                    CommandManager.getInstance().addCommand(command);
                    command.operation();
                }
                mPrepareCommands.clear();
                mIsBound = true;
            } catch (RemoteException e) {
                VALog.e(TAG, "", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            VALog.d(TAG, "onServiceDisconnected");
            // Clearing these makes the next bindCommandService queue the command and rebind.
            mCommandServiceAIDL = null;
            mIsBound = false;
            CommandManager.getInstance().callBackDisconnected();
        }
    }

    private class CommandCallBackImp extends CommandCallBack.Stub {
        @Override
        public void onResult(String packageName, final Bundle resultBundle) {
            VALog.d(TAG, "CommandCallBackImp onResult packageName : " + packageName);
            // Moves dispatch off the binder thread, so CommandManager and every listener run on
            // the main thread.
            MainThreadHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    CommandManager.getInstance().callBackResult(packageName, resultBundle);
                }
            });
        }
    }
}
