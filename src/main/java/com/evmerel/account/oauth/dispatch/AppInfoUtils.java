/*
 * Reads the signing certificates of an installed package and turns them into lowercase hex
 * digests, and builds a "package:pid" string for the current process. getSignatureHash fetches the
 * signatures through getSignatures. It returns the digest of the first signature that
 * computeDigest turns into a non-empty string. It returns null if the package is missing, has no
 * signatures, or anything throws.
 */
package com.evmerel.account.oauth.dispatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.vivo.utils.VALog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppInfoUtils {

    /**
     * 获取签名hash值
     */
    public static String getSignatureHash(Context context, String pkgName, String algorithm) {
        try {
            String result = null;
            Signature[] signatures = getSignatures(context, pkgName);

            if (signatures == null || signatures.length < 1) {
                return null;
            } else {
                for (Signature signature : signatures) {
                    result = computeDigest(signature, algorithm);
                    // computeDigest returns "error!" for an unknown algorithm, and that is not
                    // empty, so the loop also stops at the first signature in that case.
                    if (!TextUtils.isEmpty(result)) {
                        break;
                    }
                }
            }
            return result;
        } catch (Throwable e) {
            return null;
        }

    }

    /**
     * 获取签名信息
     */
    public static Signature[] getSignatures(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 计算摘要
     */
    public static String computeDigest(Signature signature, String algorithm) {
        byte[] cert = signature.toByteArray();
        String result = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            if (md != null) {
                byte[] digest = md.digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (byte aByte : digest) {
                    // Masking gives 0 to 255, and OR-ing 0x100 forces three hex digits, of which
                    // the last two are kept. Byte 0x0A gives "10a" and then "0a", and byte -1
                    // gives "1ff" and then "ff".
                    hexString.append(Integer.toHexString(0xFF & aByte | 0x100).substring(1, 3));
                }
                result = hexString.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getProcessId() {
        int p = android.os.Process.myPid();
        VALog.d("AppInfoUtils", "PID is: " + p);

        return String.valueOf(p);
    }

    public static String getPkgAndProcess(Context context) {
        String result = "";
        if (context != null) {
            // Example: package "pkg" in process 1234 gives "pkg:1234". A null context gives an
            // empty string.
            result = context.getPackageName() + ":" + getProcessId();
            VALog.d("AppInfoUtils", "pkgAndProcess is: " + result);
        }
        return result;

    }

}
