/*
 * Starts the MdidSdkHelper identifier SDK with itself as the callback and keeps the values it
 * delivers. Until OnSupport is called, the fields stay null and isSupported returns false. Support
 * needs API level Constant.VERSION_CODES_ANDROID_Q or above and is read from
 * supplier.isSupported() rather than the isSupport argument.
 */
package com.evmerel.account.oauth.dispatch;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.evmerel.account.oauth.constant.Constant;

public class MdidIdListener implements IIdentifierListener {

    private String oaid;
    private String vaid;
    private String aaid;

    private String udid;

    private boolean supported;

    public MdidIdListener(Context context) {
        init(context);
    }

    public void init(Context context) {
        startInitSdk(context);
    }

    private int startInitSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier throws a NullPointerException here.
        supported = Build.VERSION.SDK_INT >= Constant.VERSION_CODES_ANDROID_Q && supplier.isSupported();
        oaid = supplier.getOAID();
        vaid = supplier.getVAID();
        aaid = supplier.getAAID();
        udid = supplier.getUDID();
    }


    // -------------开放方法----------------
    public String getAaid() {
        return aaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public boolean isSupported() {
        return supported;
    }
    // -------------开放方法----------------

}
