package com.evmerel.account.base.abspresenter;

import com.evmerel.account.base.OnAccountInfoResultListener;

/**
 * Asks the server for the account info of the optional passport module's account.
 */
public abstract class AbsAccountInfoResultPresenter {

    public abstract void getAccountInfoForResult(boolean refresh, Object extra, OnAccountInfoResultListener listener);
}
