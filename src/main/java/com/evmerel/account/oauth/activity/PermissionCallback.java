package com.evmerel.account.oauth.activity;

/**
 * Result of PermissionActivity: true only when every requested permission was granted.
 */
public interface PermissionCallback {

    void onResult(boolean granted);
}
