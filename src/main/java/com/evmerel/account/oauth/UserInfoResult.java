/*
 * Holds a user-info answer. setJson fills the status, message, openid and nickname from the
 * server's JSON, and the status setters let a caller fill a result without JSON.
 */
package com.evmerel.account.oauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息请求返回的数据
 */
public class UserInfoResult {

    private int mStatusCode;
    private String mStatusMsg;
    private String mOpenid;
    private String mNickname;

    /**
     * Reads the server's answer: stat and msg, and the user's fields under data. Throws when the
     * answer is not JSON or has no stat.
     */
    public void setJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getInt throws when stat is missing or not a number, but a numeric string such as "200"
        // still parses.
        mStatusCode = object.getInt("stat");
        mStatusMsg = object.optString("msg", null);
        JSONObject data = object.optJSONObject("data");
        // Without a data object, openid and nickname keep whatever they held before, which is null
        // on a fresh result.
        if (data != null) {
            mOpenid = data.optString("openid", null);
            mNickname = data.optString("nickname", null);
        }
    }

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

    public String getOpenid() {
        return mOpenid;
    }

    public String getNickname() {
        return mNickname;
    }

    @Override
    public String toString() {
        return "UserInfoResult{" +
                "mStatusCode=" + mStatusCode +
                ", mStatusMsg='" + mStatusMsg + '\'' +
                ", mOpenid='" + mOpenid + '\'' +
                ", mNickname='" + mNickname + '\'' +
                '}';
    }
}
