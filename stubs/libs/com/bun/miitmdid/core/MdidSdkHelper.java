/*
 * Plain stand-in for the MSA identifier SDK (com.bun.miitmdid.core.MdidSdkHelper): a device
 * identifier service that is not rebuilt. InitSdk calls the listener back at once with random ids
 * fixed for the process.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String[] IDS = {UUID.randomUUID().toString(), UUID.randomUUID().toString(),
            UUID.randomUUID().toString(), UUID.randomUUID().toString()};

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            public boolean isSupported() {
                return true;
            }

            public String getOAID() {
                return IDS[0];
            }

            public String getVAID() {
                return IDS[1];
            }

            public String getAAID() {
                return IDS[2];
            }

            public String getUDID() {
                return IDS[3];
            }
        });
        return 0;
    }
}
