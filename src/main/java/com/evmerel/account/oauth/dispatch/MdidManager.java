/*
 * Lazily creates one holder for the MdidSdkHelper identifiers, using the context from BaseLib.
 * BaseLib.initSdk must have run first, or getInstance throws. The constructor initializes JLibrary
 * and, only if that succeeds, creates an MdidIdListener that starts the SDK. Each getter returns
 * "" (or false) when initialization failed, the value is null or empty, or anything throws.
 */
package com.evmerel.account.oauth.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.vivo.utils.VALog;

public class MdidManager {

    private static volatile MdidManager instance;
    private String oaid;
    private String vaid;
    private String aaid;
    private MdidIdListener listener;

    /**
     * If JLibrary succeeds but creating the listener throws, initialized is true while listener
     * stays null. The getters then throw on listener, catch it, and return "" or false.
     */
    private static boolean initialized = false;


    public static MdidManager getInstance() {
        if (instance == null) {
            synchronized (MdidManager.class) {
                if (instance == null) {
                    instance = new MdidManager();
                }
            }
        }
        return instance;
    }

    private MdidManager() {
        initJLibrary(BaseLib.getContext());
        initMdid(BaseLib.getContext());
    }

    private void initJLibrary(Context context) {
        try {
            JLibrary.InitEntry(context);
            initialized = true;
        } catch (Throwable e) {
            VALog.e("MididManagerHelper", "", e);
        }
    }

    private void initMdid(Context context) {
        try {
            if (initialized) {
                listener = new MdidIdListener(context);
            }
        } catch (Throwable e) {
            VALog.e("MididManagerHelper", "", e);
        }
    }


    public String getOaid() {
        try {
            if (!initialized) {
                return "";
            }
            // The value is read from the listener on each call, so one that arrives after an
            // earlier call returned "" is picked up later. The field keeps only the last result.
            oaid = listener.getOaid();
            if (TextUtils.isEmpty(oaid)) {
                oaid = "";
            }
            return oaid;
        } catch (Throwable e) {
            VALog.e("MididManagerHelper", "", e);
        }
        return "";
    }

    public String getVaid() {
        try {
            if (!initialized) {
                return "";
            }
            vaid = listener.getVaid();
            if (TextUtils.isEmpty(vaid)) {
                vaid = "";
            }
            return vaid;
        } catch (Throwable e) {
            VALog.e("MididManagerHelper", "", e);
        }
        return "";
    }

    public String getAaid() {
        try {
            if (!initialized) {
                return "";
            }
            aaid = listener.getAaid();
            if (TextUtils.isEmpty(aaid)) {
                aaid = "";
            }
            return aaid;
        } catch (Throwable e) {
            VALog.e("MididManagerHelper", "", e);
        }
        return "";
    }

    public boolean isSupported() {
        try {
            if (!initialized) {
                return false;
            }
            return listener.isSupported();
        } catch (Throwable e) {
            VALog.e("MididManagerHelper", "", e);
        }
        return false;
    }

}
