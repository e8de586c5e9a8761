package com.evmerel.account.base;

/**
 * Receives an account-info answer as JSON with stat and msg.
 */
public interface OnAccountInfoResultListener {

    void onAccountInfoResult(String json);
}
