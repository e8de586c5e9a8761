/*
 * Fetches user info for an access token on a worker thread and delivers the result on the main
 * thread. fetchUserInfo stores the callback, then a new thread sends a GET through HttpConnect
 * with the token, client id and version parameters. UserInfoResponder turns the outcome into a
 * UserInfoResult and posts it to a main-looper Handler. The callback is read only when the posted
 * task runs, so clearCallback called before then suppresses delivery, and a second fetch replaces
 * the callback for any request still pending.
 */
package com.evmerel.account.oauth.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.evmerel.account.oauth.base.AccountReportManager;
import com.evmerel.account.oauth.base.HttpConnect;
import com.evmerel.account.oauth.base.HttpResponed;
import com.evmerel.account.oauth.constant.Constant;

import java.util.HashMap;

public class UserInfoFetcher {
	private Context context;
	/**
	 * Bound to the main looper, so every result is delivered on the UI thread whichever thread
	 * calls respond.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private UserInfoCallback callback;
	
	public UserInfoFetcher(Context context) {
		this.context = context;
	}
	
	public void clearCallback() {
		callback = null;
	}
	
	public void fetchUserInfo(final String clientId, final String accessToken, UserInfoCallback cb) {
		// Overwrites any earlier callback, so results from an earlier request still pending go to
		// this one.
		this.callback = cb;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpConnect myConnect = new HttpConnect(context, null, null);
				
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					// HttpConnect encodes the values itself.
					params.put("access_token", accessToken);
					params.put("client_id", clientId);
					params.put("verCode", "SysOauthSdk_2.0.1.3");
					params.put("verCodeInt", "2013");
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Content-Type", "application/x-www-form-urlencoded");
				myConnect.setappendGreneralInfomation(false); // 去除公参
				// The parameters pass through getThreeTypeParams before they are sent, and the
				// outcome arrives in a new UserInfoResponder.
				myConnect.connect("https://passport.account.example/oauth/2.0/resourceOfUncheck", null, 
						AccountReportManager.getInstance(context).getThreeTypeParams(params), 
						HttpConnect.CONNECT_TYPE_HTTPCONNECTION_GET, 1, 
						null, new UserInfoResponder());
			}
		}).start();
		
	}
	
	/**
	 * Maps the HTTP outcome to a UserInfoResult. Success carries the raw JSON, a network failure
	 * gets STATUS_NET_ERROR, and any other code gets STATUS_OTHER_ERROR with the code in the
	 * message, for example "unknown error, resoncode 5".
	 */
	public class UserInfoResponder implements HttpResponed {
		// return json string
		@Override
		public void respond(HttpConnect connect, Object tag, int responseCode,
				String response) {
			if (responseCode == HttpResponed.CONNECT_SUCCESS) {
				try {
					final UserInfoResult result = new UserInfoResult();
					result.setJson(response);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Checked on the main thread when the task runs, so a callback cleared
							// after the request started receives nothing.
							if (callback != null) {
								callback.onUseInfoResult(result);
							}
						}
					}); 
				} catch(Exception e) {
					e.printStackTrace();
					notifyError("unknown error, e:  " + e.getMessage());
				}
			} else if (responseCode == HttpResponed.CONNECT_FAILED_NETWORK_ERROR) {
				notifyNetworkError();
			} else {
				notifyError("unknown error, resoncode " + responseCode);
			}
		}

		@Override
		public void respond(HttpConnect connect, Object tag, int responseCode,
				Bitmap response) {
			
		}
		
		protected void notifyNetworkError() {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (callback != null) {
						UserInfoResult result = new UserInfoResult();
						result.setStatusCode(Constant.STATUS.STATUS_NET_ERROR);
						result.setStatusMsg("Network error");
						callback.onUseInfoResult(result);
					}
				}
			});
		}
		
		protected void notifyError(final String msg) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (callback != null) {
						UserInfoResult result = new UserInfoResult();
						result.setStatusCode(Constant.STATUS.STATUS_OTHER_ERROR);
						result.setStatusMsg(msg);
						callback.onUseInfoResult(result);
					}
				}
			});
		}
		
	}
	
	
}
