/*
 * Base for a command sent to another process through a bound service. start() records this
 * process's package and process name and hands the command to CommandServiceManager. Once the
 * service is connected, that manager registers the command with CommandManager and calls
 * operation(). operation() builds a unique ID and a parameter bundle, then sends them. The reply
 * comes back through callBack(), which CommandManager invokes before dropping the command from its
 * pending list.
 */
package com.evmerel.account.oauth.base.command;

import android.os.Bundle;

import com.evmerel.account.oauth.dispatch.AppInfoUtils;
import com.evmerel.account.oauth.dispatch.BaseLib;
import com.vivo.utils.VALog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 远程bind命令
 */
public abstract class AbsCommand {
    protected final String TAG = this.getClass().getSimpleName();
    protected String mCommandID;
    protected String mCommandType;
    protected String mCommandProcess;

    public String getCommandProcess() {
        return mCommandProcess;
    }

    public String getCommandID() {
        return mCommandID;
    }

    public void setCommandID(String mCommandID) {
        this.mCommandID = mCommandID;
    }

    public void setCommandType(String mCommandType) {
        this.mCommandType = mCommandType;
    }

    private static final String TAG_COMMAND = "_command_";
    /**
     * Shared by every command in the process and starting at 1. Being atomic, commands created
     * concurrently still get distinct suffixes.
     */
    private static AtomicLong sIndex = new AtomicLong(1);
    protected Bundle mCommandBundle;

    {
        // Runs before any subclass constructor body, so getCommandType() must not depend on
        // subclass fields, which are still unset at that point.
        mCommandType = getCommandType();
    }

    public Bundle getCommandBundle() {
        return mCommandBundle;
    }

    public void setCommandBundle(Bundle commandBundle) {
        mCommandBundle = commandBundle;
    }

    /**
     * Sends nothing to the service. It only removes the command from the list that results are
     * dispatched to, so no callBack arrives afterwards.
     */
    public void cancel() {
        VALog.d(TAG, "Command cancel CommandID : " + mCommandID + ", CommandType : " + mCommandType);
        CommandManager.getInstance().removeCommand(this);
    }

    public abstract String getCommandType();

    public abstract void callBack(String commandID, Bundle resultBundle);

    public void start() {
        VALog.d(TAG, "Command start");
        // Must run before operation(), because createCommand() prefixes the ID with this value.
        mCommandProcess = AppInfoUtils.getPkgAndProcess(BaseLib.getContext());
        //保证服务可用
        CommandServiceManager.getInstance().bindCommandService(this);
    }

    public void operation() {
        VALog.d(TAG, "Command operation");
        createCommand();
        doCommand();
    }

    private void createCommand() {
        VALog.d(TAG, "Command createCommand");
        // If mCommandProcess is "p", the first command gets "p_command_1" and the next gets
        // "p_command_2". Without start() the prefix is the text "null".
        mCommandID = mCommandProcess + TAG_COMMAND + sIndex.getAndIncrement();
        // A bundle given through setCommandBundle is reused, but its ID and type keys are
        // overwritten here.
        if (mCommandBundle == null) {
            mCommandBundle = new Bundle();
        }
        mCommandBundle.putString(CommandConstants.COMMAND_ID, mCommandID);
        mCommandBundle.putString(CommandConstants.COMMAND_TYPE, mCommandType);
        VALog.d(TAG, "createCommand commandID :" + mCommandID + ", commandType :" + mCommandType);
        // Called after ID and type are set, so subclasses see them and can add their own
        // parameters.
        appendParams(mCommandBundle);
    }

    /**
     * Hook that adds nothing by default.
     */
    public void appendParams(Bundle commandBundle) {
    }

    /**
     * Meant to be reached through operation(), which CommandServiceManager calls only after it
     * holds a service binder.
     */
    public void doCommand() {
        CommandServiceManager.getInstance().doCommand(mCommandProcess, mCommandBundle);
    }
}
