/*
 * Bundle keys and command type names that both sides of the cross-process command channel read and
 * write.
 */
package com.evmerel.account.oauth.base.command;

/**
 * 跨进程通信Command定义
 */

public class CommandConstants {
    public static final String COMMAND_ID = "commandID";

    public static final String COMMAND_TYPE = "commandType";
    /**
     * 通知所有注册了相应CommandType监听的进程
     */
    public static final String COMMAND_NOTIFY_ALL_LISTENER = "commandNotifyAll";

    public interface Command {
        String IS_ACCOUNT_LOGIN = "isAccountLogin";
    }
}
