package com.evmerel.account.oauth;

/**
 * 登录状态回调接口
 */
public interface VivoAccountLoginResult {

    /**
     * 登录状态
     *
     * @param status true登录，false未登录
     */
    void onLoginResult(boolean status);
}
