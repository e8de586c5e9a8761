/*
 * Plain stand-in for the MSA identifier SDK's loader (com.bun.miitmdid.core.JLibrary): a device
 * identifier service that is not rebuilt; there is nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
