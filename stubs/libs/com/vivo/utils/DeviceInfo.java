/*
 * Stand-in for the account SDK's device helper (com.vivo.utils.DeviceInfo), which no registry
 * serves: it keeps the application context and reads the status bar height and the app's version
 * name from it.
 */
package com.vivo.utils;

import android.content.Context;

public class DeviceInfo {
    private static Context sContext;

    public static void initInfo(Context context) {
        sContext = context.getApplicationContext();
    }

    public static int getDeviceStatusBarHeight() {
        int id = sContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? sContext.getResources().getDimensionPixelSize(id) : 0;
    }

    public static class PackageUtil {
        public static String getVerName() {
            try {
                return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }
    }
}
