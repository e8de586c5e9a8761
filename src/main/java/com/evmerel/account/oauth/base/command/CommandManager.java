/*
 * Process-wide registry of commands waiting for a reply. Commands are added when sent and removed
 * after their callback, on cancel, or when the service disconnects. callBackResult() routes each
 * incoming result to the matching pending commands. callBackDisconnected() fails every pending
 * command at once.
 */
package com.evmerel.account.oauth.base.command;

import android.os.Bundle;

import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.account.oauth.dispatch.AppInfoUtils;
import com.evmerel.account.oauth.dispatch.BaseLib;
import com.vivo.utils.VALog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理Command
 */
public class CommandManager {
    private static final String TAG = "CommandManager";

    private static volatile CommandManager sCommandManager;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static CommandManager getInstance() {
        if (sCommandManager == null) {
            synchronized (CommandManager.class) {
                if (sCommandManager == null) {
                    sCommandManager = new CommandManager();
                }
            }
        }
        return sCommandManager;
    }

    /**
     * Loops iterate over a snapshot, so removing a command inside a for-each neither throws nor
     * skips entries.
     */
    private CopyOnWriteArrayList<AbsCommand> mCommands = new CopyOnWriteArrayList<>();

    public void addCommand(AbsCommand command) {
        if (command != null) {
            VALog.d(TAG, "addCommand commandID : " + command.getCommandID());
            mCommands.add(command);
        }
    }

    public void removeCommand(AbsCommand command) {
        if (command != null) {
            VALog.d(TAG, "removeCommand commandID : " + command.getCommandID());
            mCommands.remove(command);
        }
    }

    public void callBackDisconnected() {
        VALog.d(TAG, "callBackDisconnected");
        Bundle resultBundle = new Bundle();
        // Every pending command receives this same bundle, and the list ends up empty.
        resultBundle.putInt("stat", Constant.CallbackCode.CODE_SERVICE_DISCONNECTED);
        resultBundle.putString("msg", "service_disconnected");
        for (AbsCommand command : mCommands) {
            command.callBack(command.mCommandID, resultBundle);
            getInstance().removeCommand(command);
        }
    }

    public void callBackResult(final String packageName, final Bundle resultBundle) {
        VALog.d(TAG, "callBackResult packageName : " + packageName);
        String commandID = resultBundle.getString(CommandConstants.COMMAND_ID);
        String commandType = resultBundle.getString(CommandConstants.COMMAND_TYPE);
        boolean notifyAll = resultBundle.getBoolean(CommandConstants.COMMAND_NOTIFY_ALL_LISTENER, false);

        // A result sent from another process goes to every pending command of the same type,
        // whatever its ID. For example, two pending isAccountLogin commands both get one foreign
        // result and are both removed.
        if (!AppInfoUtils.getPkgAndProcess(BaseLib.getContext()).equals(packageName)) {
            for (AbsCommand command : mCommands) {
                if (command.mCommandType.equals(commandType)) {
                    // The ID passed on is the one in the result bundle, not necessarily the
                    // command's own.
                    command.callBack(commandID, resultBundle);
                    getInstance().removeCommand(command);
                }
            }
        } else {
            // From this process with the notify-all flag set, routing is by type alone, as in the
            // foreign case.
            if (notifyAll) {
                for (AbsCommand command : mCommands) {
                    if (command.mCommandType.equals(commandType)) {
                        command.callBack(commandID, resultBundle);
                        getInstance().removeCommand(command);
                    }
                }
            } else {
                // Otherwise both type and ID must match, so only the command that issued the
                // request is answered.
                for (AbsCommand command : mCommands) {
                    if (command.mCommandType.equals(commandType) && command.mCommandID.equals(commandID)) {
                        command.callBack(commandID, resultBundle);
                        getInstance().removeCommand(command);
                    }
                }
            }
        }
    }
}
