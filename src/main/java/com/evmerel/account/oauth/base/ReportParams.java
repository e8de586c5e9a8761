/*
 * Plain holder of report fields, all public and mutable; appid starts as "011", the others at Java
 * defaults.
 */
package com.evmerel.account.oauth.base;

public class ReportParams {
    public int authType;
    public String sdkVersion;
    public String appID;
    public int app_version_code;
    public int appVersionCode;
    public boolean isSilentAuth;
    public String appid  = "011";
    public String imei;
    public String oaId;
    public String vaId;
    public String aaId;
    public int requestType;
}
