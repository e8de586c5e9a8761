/*
 * Runs an authorization request through a separate account service. setAuthParams first makes sure
 * the user is signed in, either at once or by opening a login screen and waiting for
 * onAccountsChanged, and then binds the service. Once it connects, requestOauthStatus sends the
 * request from a pool thread, and the service answers through oauthCallback: it may ask for
 * password verification, open an authorization page it supplies, or return a final result.
 * deliverResult posts results to handler, and releaseService removes the request from the service
 * and unbinds. The bound flag and oauthService are read and written from the main thread, the pool
 * thread and binder callbacks.
 */
package com.evmerel.account.oauth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.evmerel.account.aidl.IOauthCallBack;
import com.evmerel.account.aidl.OauthServiceAIDL;
import com.evmerel.account.base.OnAccountsChangeListener;
import com.evmerel.account.oauth.dispatch.AppInfoUtils;
import com.evmerel.account.oauth.dispatch.ThreadPoolManager;
import com.evmerel.account.oauth.base.AccountReportManager;
import com.evmerel.account.oauth.base.OAuthAccountManager;
import com.evmerel.account.oauth.base.OnAccountsLoginListener;
import com.evmerel.account.oauth.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.utils.VALog;

import org.json.JSONObject;

public class OauthLoginHandler extends AbsOauth implements OnAccountsChangeListener {

	/**
	 * Set in onServiceConnected and cleared by releaseService or a disconnect; while null, no
	 * remote call is attempted by releaseService or the password listener.
	 */
	private OauthServiceAIDL oauthService;
	/**
	 * volatile because requestOauthStatus reads it on a pool thread while bindOauthService and
	 * releaseService write it from other threads.
	 */
	private volatile boolean bound;
	private OAuthAccountManager accountManager;
	/**
	 * Read from the extra of the page intent that launchOauthActivity starts, then passed to every
	 * later success or failure report; false until such a page is started.
	 */
	private boolean dialogOauth;
	
	public OauthLoginHandler(Oauth.OauthConfig config) {
		super(config);
		accountManager = OAuthAccountManager.getInstance(context);
	}
	
	@Override
	public void setAuthParams(String responseType, String scope) {
		// Loading starts before the login check, so the caller sees progress while a login screen
		// may be open.
		if (callback != null) {
			callback.onStartLoading();
			VALog.i("VivoAPKOauth", "callback---onstartLoading");
		}
        this.responseType = responseType;
        config.mScope = scope;
        
		//version >= 5300, 通过回调接口判断本机是否已经登录
        if (OAuthAccountManager.getInstance(context).getVersion(context) >= Constant.MIN_NO_PERSSION_SUPPORT) {
        	accountManager.isLogin(new OnAccountsLoginListener() {
				@Override
				public void onAccountLogin(int stat, boolean isLogin, String msg) {
					VALog.i("VivoAPKOauth", "account stat : "+ stat + ",isLogin?" + isLogin +", message:"+msg);
					// Only a successful query that also reports signed in goes straight to
					// authorization; a failed query is handled like signed out.
					if (stat == Constant.SERVER_STAT_SUCCESS && isLogin) {
						VALog.i("VivoAPKOauth", "account already log in");
						startOauth();
					} else {
						// With no live activity, no listener is registered and no login screen
						// opens.
						if (null != activity && null != activity.get()) {
							// Registered before login opens, so the login outcome comes back
							// through onAccountsChanged.
							accountManager.registeOnAccountsChangeListeners(OauthLoginHandler.this);
							accountManager.accountLogin(context.getPackageName(), "Oauth_login", "2", activity.get(), config.mAppID);
						}
					}
				}
			});
        } else {
        	//老版本账号
        	if (accountManager.isLogin()) {
				// 已登录, 走授权流程
				VALog.i("VivoAPKOauth", "account already log in");
				// Drops this listener in case an earlier call registered it, so a later account
				// change does not start a second authorization.
				accountManager.unRegistOnAccountsChangeListeners(this);
				startOauth();
			} else {
				// 未登录, 用户启动登录界面供用户登录
				VALog.i("VivoAPKOauth", "account not login, start LoginActivity");
				accountManager.registeOnAccountsChangeListeners(this);
				if (null != activity && null != activity.get()) {
					accountManager.accountLogin(context.getPackageName(), "Oauth_login", "2", activity.get(), config.mAppID);
				}
			}
        }
	}

	@Override
	public void clearCallback() {
		super.clearCallback();
		// Removing both listeners and releasing the service keeps later account, password or
		// service events from reaching this handler after the caller detaches.
		accountManager.unRegistOnAccountsChangeListeners(this);
		accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
		releaseService();
	}
	
	//账号登录响应接口
	@Override
    public void onAccountsChanged(String json) {
		// Defaults of stat 0 and empty fromContext mean unparseable JSON falls through to the last
		// branch and is only logged.
		int stat = 0;
		String fromContext = "";
		try {
			JSONObject object = new JSONObject(json);
			fromContext = object.optString("fromcontext", "");
			stat = object.optInt("stat", 0);
		} catch (Exception e) {
			VALog.e("VivoAPKOauth", "", e);
		}
		// stat -1 is the case logged as login success; the listener is removed first so a repeated
		// event cannot bind the service twice.
		if (stat == -1) {
			VALog.i("VivoAPKOauth", "onAccountsUpdated, user login success");
			accountManager.unRegistOnAccountsChangeListeners(this);
			startOauth();
		} else if (null != activity && null != activity.get() && activity.get().toString().equals(fromContext)) {
			VALog.i("VivoAPKOauth", "onAccountsUpdated, canceled");
			notifyErrorWithCode(Constant.STATUS_MSG.STATUS_MSG_USER_ABORT_LOGIN, Constant.STATUS.STATUS_USER_ABORT_LOGIN);
			//授权失败 登录界面取消登录
			AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_LOGIN_CANCELED);
        } else {
        	VALog.i("VivoAPKOauth", "onAccountsUpdated, canceled by others");
        }
    }
	
	private void startOauth() {
		VALog.i("VivoAPKOauth", "startOauth begin");
		// Binding is only the first step; the request itself is sent once onServiceConnected
		// fires.
		bindOauthService();
	}
	
	private void bindOauthService() {
		Intent intent = new Intent();
		intent.setPackage("com.evmerel.account");
		intent.setAction("com.evmerel.account.OauthService");
		// BIND_AUTO_CREATE creates the service if needed; storing the result in bound lets
		// releaseService unbind only after a successful bind.
		boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		bound = result;
		// On a failed bind the caller gets end-of-loading and then a service-error result, on the
		// current thread.
		if (!result) {
			callback.onEndLoading();
			VALog.i("VivoAPKOauth", "onEndLoading");
			OauthResult oauthResult = new OauthResult();
			oauthResult.setStatusCode(Constant.STATUS.STATUS_SERVICE_ERROR);
			oauthResult.setStatusMsg(Constant.STATUS_MSG.STATUS_MSG_SERVICE_ERROR);
			callback.onResult(oauthResult);
			VALog.i("VivoAPKOauth", "callback---onResult: " + oauthResult);
		}
		VALog.i("VivoAPKOauth", "bindService result: " + result);
	}
	
	/**
	 * Builds the JSON sent as oauth_extra_value; flags go as the strings "1" or "0" and the page
	 * type as a string. Returns "" when config is null or any put or the signature lookup throws.
	 */
	private String buildOauthParams() {
		if (config != null) {
			JSONObject object = new JSONObject();
			try {
				object.put("client_pkgname", context.getPackageName());
				object.put("client_id", config.mAppID);
				object.put("redirect_uri", config.mRedirectUrl);
				object.put("scope", config.mScope);
				object.put("slient_authorized", config.mSilentAuth ? "1" : "0");
				object.put("response_type", responseType);
				object.put("oauth_page_type", String.valueOf(config.mOauthPageType));
				object.put("switch_account", config.mSwitchAccount ? "1" : "0");
				object.put("sdkVersion", "SysOauthSdk_2.0.1.3");
				// MD5 hash of this app's signing signature, computed by AppInfoUtils.
				object.put("cpSignature", AppInfoUtils.getSignatureHash(context, context.getPackageName(), "md5"));
				return object.toString();
			} catch (Exception e) {
				VALog.e("VivoAPKOauth", "", e);
			}
		}
		return "";
	}
	
	/**
	 * Key the service files this request under, also passed to remove(); app ID "123" and package
	 * "com.example.app" give "123com.example.app".
	 */
	private String buildUniqueIndex() {
		if (config != null) {
			return config.mAppID + context.getPackageName();
		}
		return context.getPackageName();
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared before releaseService so it skips remove on the lost service; bound is still
			// true, so it still unbinds.
			oauthService = null;
			releaseService();
			notifyErrorWithCode(Constant.STATUS_MSG.STATUS_MSG_SERVICE_DISCONNECT_ERROR, Constant.STATUS.STATUS_SERVICE_ERROR);
			AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_SERVICE_DISCONNECTED);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			oauthService = OauthServiceAIDL.Stub.asInterface(service);
			VALog.i("VivoAPKOauth", "onServiceConnected");
			// 1 marks a first request; the password listener sends 2 for the retry.
			requestOauthStatus(1);
		}
	};


	// fromService == 2: password verified, request the oauth again
	private void requestOauthStatus(final int fromService) {
		// The remote startOauth call runs on a pool thread, off the caller's thread. A failed call
		// ends the request as a service error.
		ThreadPoolManager.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String params = buildOauthParams();
					Bundle args = new Bundle();
					args.putString("unique_index", buildUniqueIndex());
					// True only for the retry after password verification.
					args.putBoolean("pwd_ok_oauth_again", fromService == 2);
					args.putString("oauth_extra_value", params);
					VALog.i("VivoAPKOauth", "requestOauthStatus: " + params);
					// equals is called on responseType, so setAuthParams must have set it before
					// the service connects.
					if (responseType.equals("code")) {
						args.putBoolean("fromNewOauth", true);
					}
					// The service answers through oauthCallback, whose methods run on a binder
					// thread.
					oauthService.startOauth(args, oauthCallback);
				} catch (Exception e) {
					e.printStackTrace();
					// Skipped when a disconnect or clearCallback has already ended the request and unbound.
					if (bound) {
						notifyErrorWithCode(Constant.STATUS_MSG.STATUS_MSG_SERVICE_ERROR, Constant.STATUS.STATUS_SERVICE_ERROR);
						releaseService();
					}
				}
			}
		});
	}
	
	/**
	 * verifyPassword and deliverResult post their work to handler; launchOauthActivity runs on the
	 * calling binder thread.
	 */
	IOauthCallBack.Stub oauthCallback = new IOauthCallBack.Stub() {
		@Override
		public void onResult(int requestCode, Bundle data) {
			VALog.i("VivoAPKOauth", "oauthResult: " + requestCode);
			// TOKEN_INVALID asks for password verification, START_OAUTH_ACTIVITY opens the page
			// supplied by the service, and the others listed carry the final result. Other codes are
			// ignored.
			switch (requestCode) {
			case Constant.AIDLSTATUS.TOKEN_INVALID:
				verifyPassword();
				break;
			case Constant.AIDLSTATUS.START_OAUTH_ACTIVITY:
				launchOauthActivity(data);
				break;
			case Constant.AIDLSTATUS.ALERADY_OAUTH:
				deliverResult(data);
				AccountReportManager.getInstance(context).reportAuthSuccess(Constant.AUTH_SUCCESS_SYSTEM_SILENCE, dialogOauth);
				break;
			case Constant.AIDLSTATUS.OAUTH_RESULT_SUCCESS:
				deliverResult(data);
				AccountReportManager.getInstance(context).reportAuthSuccess(Constant.AUTH_SUCCESS_SYSTEM_ACTIVE, dialogOauth);
				break;
			case Constant.AIDLSTATUS.OAUTH_RESULT_CANCEL:
				AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_ACTIVE_CANCEL, dialogOauth);
				deliverResult(data);
				break;
			case Constant.AIDLSTATUS.ACCOUNT_FREEZE:
				deliverResult(data);
				AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_ACCOUNT_FREEZE, dialogOauth);
				break;
			case Constant.AIDLSTATUS.BLACK_ACCOUNT:
				deliverResult(data);
				AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_ACCOUNT_BLACK, dialogOauth);
				break;
			default:
				break;
			}
		}

		@Override
		public void onCancel(int requestCode, Bundle data) {
			//用户取消授权
			AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_ACTIVE_CANCEL, dialogOauth);
			deliverResult(data);
		}
	};

	private void verifyPassword() {
		// Unregistering before registering keeps the listener from being added twice when
		// verification is requested again.
		handler.post(new Runnable() {
			public void run() {
				accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
				accountManager.registeOnPasswordInfoVerifyListener(passwordVerifyListener);
				if (null != activity && null != activity.get()) {
					accountManager.verifyPasswordInfo(1, context.getPackageName(), activity.get(), null);
				}
			}
		});
	}

	/**
	 * Delivered on handler; a null or malformed bundle yields a null OauthResult that is still
	 * passed on. releaseService runs even when the callback has been cleared.
	 */
	private void deliverResult(final Bundle data) {
		handler.post(new Runnable() {
			public void run() {
				OauthResult oauthResult = null;
				try {
					// Without this class loader the OauthResult parcelable could not be
					// unmarshalled with this app's classes.
					applyClassLoader(data);
					oauthResult = data.getParcelable("oauth_result");
				} catch (Exception e) {
					VALog.e("VivoAPKOauth", "", e);
				}
				if (callback != null) {
					callback.onEndLoading();
					VALog.i("VivoAPKOauth", "onEndLoading");
					callback.onResult(oauthResult);
					VALog.i("VivoAPKOauth", "onResult: " + oauthResult);
				}
				releaseService();
			}
		});
	}

	private void applyClassLoader(Bundle data) {
		if (data != null) {
			data.setClassLoader(getClass().getClassLoader());
		}
	}

	/**
	 * Takes the intent supplied by the service and adds the URL, redirect and settings; any
	 * exception, including a missing intent, is only logged.
	 */
	private void launchOauthActivity(Bundle data) {
		try {
			applyClassLoader(data);
			Intent intent = data.getParcelable("oauth_activity_intent");
			intent.putExtra("url", buildAuthUrl(config));
			intent.putExtra("redirect_uri", config.mRedirectUrl);
			intent.putExtra("default_account_enabled", config.mUseDefaultAccount);
			if (config.mUseNewTask) {
				// setFlags replaces any flags the service set on the intent with
				// FLAG_ACTIVITY_NEW_TASK alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (null != activity && null != activity.get()) {
				// Orientation of the requesting activity, so the page can match it.
				intent.putExtra("screen_type", activity.get().getResources().getConfiguration().orientation);
			}
			if (null != config.mActivity && null != config.mActivity.get()) {
				// Started from config.mActivity, which may be a different reference from activity.
				config.mActivity.get().startActivity(intent);
				dialogOauth = intent.getBooleanExtra("dialog_oauth", false);
				AccountReportManager.getInstance(context).reportShowAuthPage(dialogOauth);
			}
		} catch (Exception e) {
			VALog.e("VivoAPKOauth", "", e);
		}
	}

	/**
	 * Each step has its own try so a failed remove still unbinds. Unbind only while bound, even
	 * before the service connects, because unbindService throws for a connection that is not
	 * bound. Clearing the fields makes a second call do nothing.
	 */
	private void releaseService() {
		try {
			if (oauthService != null) {
				oauthService.remove(buildUniqueIndex());
			}
		} catch (Exception e) {
			e.printStackTrace();
			VALog.e("VivoAPKOauth", "", e);
		}
		try {
			if (bound) {
				context.unbindService(serviceConnection);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			VALog.e("VivoAPKOauth", "", e);
		}
		oauthService = null;
		bound = false;
	}
	
	/**
	 * One-shot: it unregisters itself first. stat -1 retries the request with 2 and returns,
	 * keeping the service bound; any other stat or a parse error removes the request, reports
	 * STATUS_USER_ABORT and releases the service.
	 */
	private OnPasswordInfoVerifyListener passwordVerifyListener = new OnPasswordInfoVerifyListener() {
		@Override
		public void onPasswordInfoVerifyResult(String result) {
			accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
			String msg = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				int stat = jsonObject.optInt("stat");
				VALog.d("VivoAPKOauth", "verify result: " + stat);
				switch (stat) {
				case -1:
					requestOauthStatus(2);
					return;
				case Constant.CallbackCode.CODE_NETWORK_CONNECT_FAILED:
					msg = Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_NO_NET_CANCEL;
					AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_NET);
					break;
				case Constant.CallbackCode.CODE_PWD_ERROR:
					msg = Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_CANCEL;
					AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_CANCEL_VERIFY_PASSWORD);
					break;
				default:
					msg = Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_CANCEL;
					AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_CANCEL_VERIFY_PASSWORD);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception's message becomes the error text sent to the caller.
				msg = e.getMessage();
			}
			if (oauthService != null) {
				try {
					oauthService.remove(buildUniqueIndex());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			notifyErrorWithCode(msg, Constant.STATUS.STATUS_USER_ABORT);
			releaseService();
		}
	};

}
