package com.evmerel.account.oauth.base;

/**
 * Outcome of a BaseRequest: success only for HTTP 200.
 */
public interface IRequestListener {

    void onRequestSuccess();

    void onRequestFailed();
}
