package com.evmerel.account.base.absinterface;

import com.evmerel.account.base.OnAccountsChangeListener;

/**
 * Login-change registry of the optional passport module.
 */
public interface AccountChangeInterface {

    void registerOnAccountsChangeListeners(OnAccountsChangeListener listener);

    void unRegisterOnAccountsChangeListeners(OnAccountsChangeListener listener);
}
