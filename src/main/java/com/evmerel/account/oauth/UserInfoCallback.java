/*
 * Callback that is handed the UserInfoResult of a user-info request.
 */
package com.evmerel.account.oauth;

/**
 * 用户信息结果监听类
 */
public interface UserInfoCallback {

    void onUseInfoResult(UserInfoResult result);
}
