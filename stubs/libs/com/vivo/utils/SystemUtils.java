/*
 * Stand-in for the account SDK's system helper (com.vivo.utils.SystemUtils), which no registry
 * serves: the product name from Build, system properties through android.os.SystemProperties.
 */
package com.vivo.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class SystemUtils {

    public static String getProductName() {
        return Build.MODEL;
    }

    public static String getSystemProperties(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
