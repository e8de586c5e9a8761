package com.evmerel.account.oauth;

/**
 * 授权结果监听类
 */
public interface OauthCallback {

    /**
     * 开始加载页面
     */
    void onStartLoading();

    /**
     * 返回结果方法
     *
     * @param oauthResult 授权result
     */
    void onResult(OauthResult oauthResult);

    /**
     * 结束加载页面
     */
    void onEndLoading();
}
