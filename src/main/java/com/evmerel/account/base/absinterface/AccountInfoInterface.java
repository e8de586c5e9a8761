package com.evmerel.account.base.absinterface;

import android.app.Activity;

/**
 * Local account of the optional passport module.
 */
public interface AccountInfoInterface {

    boolean isLogin();

    String getOpenid();

    String getvivoToken();

    void removeAccount();

    void login(String pkgName, String fromDetail, String jumpPage, Activity activity);
}
