/*
 * Carries the outcome of an authorization: status code and message, plus access token, scope,
 * expiry and authorization code. It is Parcelable so it can cross process boundaries inside
 * WebviewOauthResponse calls. writeToParcel and the Parcel constructor must list the fields in the
 * same order.
 */
package com.evmerel.account.oauth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Oauth登录后返回的数据
 */
public class OauthResult implements Parcelable {

    /**
     * Set on error paths through setStatusCode, for example with STATUS_OTHER_ERROR from
     * AbsOauth.notifyError.
     */
    private int mStatusCode;
    private String mStatusMsg;
    private String mAccesstoken;
    private String mScope;
    /**
     * Stored as an int, with no unit enforced by this class.
     */
    private int mExpireIn;
    private String mCode;

    /**
     * 返回码
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public String getStatusMsg() {
        return mStatusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        mStatusMsg = statusMsg;
    }

    public String getAccesstoken() {
        return mAccesstoken;
    }

    public String getCode() {
        return mCode;
    }

    public void setAccesstoken(String accesstoken) {
        mAccesstoken = accesstoken;
    }


    public void setCode(String code) {
        mCode = code;
    }

    public String getScope() {
        return mScope;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public int getExpireIn() {
        return mExpireIn;
    }

    public void setExpireIn(int expireIn) {
        mExpireIn = expireIn;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is int, string, string, string, int, string; the constructor below reads exactly
        // this order, and moving one line on only one side shifts every later field.
        dest.writeInt(this.mStatusCode);
        dest.writeString(this.mStatusMsg);
        dest.writeString(this.mAccesstoken);
        dest.writeString(this.mScope);
        dest.writeInt(this.mExpireIn);
        dest.writeString(this.mCode);
    }


    public static final Parcelable.Creator<OauthResult> CREATOR = new Parcelable.Creator<OauthResult>() {
        @Override
        public OauthResult createFromParcel(Parcel source) {
            return new OauthResult(source);
        }

        @Override
        public OauthResult[] newArray(int size) {
            // Returns an array of nulls, as Parcelable.Creator requires.
            return new OauthResult[size];
        }
    };

    /**
     * Protected so that outside code builds instances through CREATOR or the public constructor.
     */
    protected OauthResult(Parcel in) {
        this.mStatusCode = in.readInt();
        this.mStatusMsg = in.readString();
        this.mAccesstoken = in.readString();
        this.mScope = in.readString();
        this.mExpireIn = in.readInt();
        this.mCode = in.readString();
    }

    public OauthResult() {
    }

    @Override
    public String toString() {
        return "OauthResult{" +
                "mStatusCode=" + mStatusCode +
                ", mStatusMsg='" + mStatusMsg + '\'' +
                ", mAccesstoken='" + mAccesstoken + '\'' +
                ", mScope='" + mScope + '\'' +
                ", mExpireIn=" + mExpireIn +
                ", mCode='" + mCode + '\'' +
                '}';
    }
}
