package com.evmerel.account.base;

/**
 * Receives login changes as JSON with stat, msg and fromcontext.
 */
public interface OnAccountsChangeListener {

    void onAccountsChanged(String json);
}
