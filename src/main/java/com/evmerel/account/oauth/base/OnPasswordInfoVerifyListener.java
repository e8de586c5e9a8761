package com.evmerel.account.oauth.base;

/**
 * Receives a password check's outcome as JSON with stat, msg and fromcontext.
 */
public interface OnPasswordInfoVerifyListener {

    void onPasswordInfoVerifyResult(String json);
}
