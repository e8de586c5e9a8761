/*
 * Asks the user for account permissions and reports the outcome through a static callback. A
 * caller sets callback and starts this activity; onCreate requests READ_CONTACTS plus GET_ACCOUNTS
 * on Android 8.0 and up, or GET_ACCOUNTS alone on 6.0 to 7.1. The system's answer arrives in
 * onRequestPermissionsResult, which calls the callback, clears it and finishes.
 */
package com.evmerel.account.oauth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.vivo.utils.VALog;

/**
 * 用于android 8.0申请读取联系人权限
 *
 */
public class PermissionActivity extends Activity {
    /**
     * Static so launching code can hand it over without an Intent; it is nulled after every
     * request-code 1 answer, so it must be set again before each launch.
     */
    public static PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops outside touches from closing the activity while the permission dialog is pending.
        setFinishOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS}, 1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.GET_ACCOUNTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                boolean granted = true;
                // Reports true only when every entry is PERMISSION_GRANTED, e.g. [GRANTED, DENIED]
                // gives false. An empty array skips the callback entirely, though it is still
                // cleared.
                if (grantResults != null && grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        VALog.e("PermissionActivity", "i: " + i + grantResults[i]);
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                        }
                    }

                    if (granted) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
                callback = null;
                finish();
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
