/*
 * Runs authorization in the in-app AuthorizeActivity page rather than through a bound service.
 * When the passport provider class can be loaded, the constructor loads account helpers by
 * reflection and setAuthParams checks login: a signed-in user's account info is fetched and its
 * openid and token go to the page, two specific error codes remove the account and reopen login,
 * and a signed-out user goes to login with onAccountsChanged resuming. Without that class the page
 * opens with no credentials. The page reports back through a WebviewOauthCallback binder placed in
 * the intent, which forwards to this handler's callback while it is set.
 */
package com.evmerel.account.oauth;

import android.content.Intent;
import android.text.TextUtils;

import com.evmerel.account.aidl.WebviewOauthResponse;
import com.evmerel.account.base.OnAccountInfoResultListener;
import com.evmerel.account.base.OnAccountsChangeListener;
import com.evmerel.account.base.absinterface.AccountChangeInterface;
import com.evmerel.account.base.absinterface.AccountInfoInterface;
import com.evmerel.account.base.abspresenter.AbsAccountInfoResultPresenter;
import com.evmerel.account.base.identifier.IdentifierManagerHelper;
import com.evmerel.account.base.utils.AccountBaseLib;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.evmerel.account.oauth.base.AccountReportManager;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.utils.VALog;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class WebviewOauthHandler extends AbsOauth implements OnAccountsChangeListener {
	
	/**
	 * These three are filled by reflection in the constructor only when isPassportAvailable is
	 * true, and are null otherwise.
	 */
	private AccountInfoInterface accountInfoInterface;
	private AccountChangeInterface accountChangeInterface;
	private AbsAccountInfoResultPresenter accountInfoResultPresenter;
	/**
	 * Response wrapper given to the most recent page; replaced on each launch and cleared by
	 * clearCallback.
	 */
	private VivoOauthResponse webviewResponse;

	public WebviewOauthHandler(Oauth.OauthConfig config) {
		super(config);
		if (isPassportAvailable()) {
			AccountBaseLib.init(context);
			IdentifierManagerHelper.getInstance().init(context);
			loadAccountChangeInterface();
			loadAccountInfoInterface();
			loadAccountInfoResultPresenter();
		}
	}
    
	private void loadAccountChangeInterface() {
		try {
			// Loaded by name so this class has no compile-time link to the passport module; a
			// failed lookup is logged and leaves the field null.
			Class<?> clazz = Class.forName("com.evmerel.account.base.passport.AccountPassportChangePresenter");
			Method method = clazz.getMethod("getInstance");
			accountChangeInterface = (AccountChangeInterface) method.invoke(null);
		} catch (Exception e) {
			VALog.e("WebviewOauth", "", e);
		}
	}

	private void loadAccountInfoInterface() {
		try {
			Class<?> clazz = Class.forName("com.evmerel.account.base.passport.AccountPassportInfoImp");
			Method method = clazz.getMethod("getInstance");
			accountInfoInterface = (AccountInfoInterface) method.invoke(null);
		} catch (Exception e) {
			VALog.e("WebviewOauth", "", e);
		}
	}
	
	private void loadAccountInfoResultPresenter() {
		try {
			Class<?> clazz = Class.forName("com.evmerel.account.base.passport.AccountInfoResultPassportPresenter");
			// newInstance calls the public no-argument constructor, creating a new presenter,
			// while the other two lookups call a static getInstance.
			accountInfoResultPresenter = (AbsAccountInfoResultPresenter) clazz.newInstance();
		} catch (Exception e) {
			VALog.e("WebviewOauth", "", e);
		}
	}
	
    @Override
    public void setAuthParams(String responseType, String scope) {
    	super.setAuthParams(responseType, scope);
    	if (callback != null) callback.onStartLoading();
    	if (isPassportAvailable()) {
			if (accountInfoInterface.isLogin()) {
				accountInfoResultPresenter.getAccountInfoForResult(false, null, new OnAccountInfoResultListener() {
					@Override
					public void onAccountInfoResult(String result) {
						try {
							JSONObject resultObject = new JSONObject(result);
							int stat = resultObject.optInt("stat");
							String resultMessage = resultObject.optString("msg");
							// stat 0 opens the page with the signed-in account's openid and token.
							if (stat == 0) {
								launchAuthorizeActivity(accountInfoInterface.getOpenid(), accountInfoInterface.getvivoToken());
							} else if (stat == 20002 || stat == 441) {
								accountInfoInterface.removeAccount();
								accountChangeInterface.registerOnAccountsChangeListeners(WebviewOauthHandler.this);
								if (null != activity && null != activity.get()) {
									accountInfoInterface.login(context.getPackageName(), "account passport sdk login", "1", activity.get());
								}
							} else {
								// Other stats end the request with the server's msg; a parse
								// failure ends it with a fixed message.
								notifyError(resultMessage);
							}
						} catch (Exception e) {
							notifyError("数据解析异常");
						}
					}
				});
			} else {
				accountChangeInterface.registerOnAccountsChangeListeners(this);
				if (null != activity && null != activity.get()) {
					accountInfoInterface.login(context.getPackageName(), "account passport sdk login", "1", activity.get());
				}
			}
		} else {
			startWebviewOauth();
		}
    }
	
    /**
     * forName either returns a class or throws, so the result depends only on whether the provider
     * class loads.
     */
    public static boolean isPassportAvailable() {
        boolean available;
        try {
            available = null != Class.forName("com.evmerel.account.base.passport.provider.AccountPassportProvider");
        } catch (Exception ignore) {
        	ignore.printStackTrace();
            available = false;
        }
        return available;
    }
    
    private void startWebviewOauth() {
    	launchAuthorizeActivity(null, null);
    }
    
    /**
     * When both openid and vvc_r are non-empty they go to the page and keepcookie is forced false,
     * overriding config.mKeepCookies. SINGLE_TOP reuses the page if it is already on top. Nothing
     * happens without a live activity.
     */
    private void launchAuthorizeActivity(String openid, String vvc_r) {
		if (null != activity && null != activity.get()) {
			Intent intent = new Intent(activity.get(), AuthorizeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("url", buildAuthUrl(config));
			intent.putExtra("redirect_uri", config.mRedirectUrl);
			intent.putExtra("auth_from", Constant.AUTH_H5);
			intent.putExtra("keepcookie", config.mKeepCookies);
			if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(vvc_r)) {
				intent.putExtra("vvc_openid", openid);
				intent.putExtra("vvc_r", vvc_r);
				intent.putExtra("keepcookie", false);
			}
			// A new callback wrapper holding this handler is made for each launch.
			webviewResponse = new VivoOauthResponse(new WebviewOauthCallback(this));
			intent.putExtra("webview_oauth_callback", webviewResponse);
			activity.get().startActivity(intent);
		}
    }

	@Override
	public void clearCallback() {
		super.clearCallback();
		// Nulling callback here makes the forwarding checks in WebviewOauthCallback stop passing
		// page events on.
		callback = null;
		webviewResponse = null;
		if (accountChangeInterface != null)
			accountChangeInterface.unRegisterOnAccountsChangeListeners(this);
	}

	@Override
	public void onAccountsChanged(String result) {
		VALog.d("WebviewOauth", "onAccountsChanged");
		int stat = 0;
		String fromContext = "";
		try {
			JSONObject object = new JSONObject(result);
			fromContext = object.optString("fromcontext", "");
			stat = object.optInt("stat", 0);
		} catch (Exception e) {
			VALog.e("WebviewOauth", "", e);
		}
		// stat -1 is logged as login success and opens the page with the new account's openid and
		// token.
		if (stat == -1) {
			VALog.i("WebviewOauth", "onAccountsUpdated, user login success");
			launchAuthorizeActivity(accountInfoInterface.getOpenid(), accountInfoInterface.getvivoToken());
		} else if (null != activity && null != activity.get() && activity.get().toString().equals(fromContext)) {
			VALog.i("WebviewOauth", "onAccountsUpdated, canceled");
			notifyErrorWithCode(Constant.STATUS_MSG.STATUS_MSG_USER_ABORT_LOGIN, Constant.STATUS.STATUS_USER_ABORT_LOGIN);
			//授权失败 登录界面取消登录
			AccountReportManager.getInstance(context).reportAuthFailed(Constant.AUTH_FAILED_LOGIN_CANCELED);
        } else {
        	VALog.i("WebviewOauth", "onAccountsUpdated, canceled by others");
        }
	}

	/**
	 * Forwards the page's loading and result events to the owner's callback; each method forwards
	 * only while both owner and owner.callback are non-null.
	 */
	static class WebviewOauthCallback extends WebviewOauthResponse.Stub {
		
		private WebviewOauthHandler owner;
		private String tag = "WebviewOauth";
		
		WebviewOauthCallback(WebviewOauthHandler owner) {
			this.owner = owner;
		}
		
		@Override
		public void onStartLoading() {
			VALog.i(tag, "---onstartLoading");
			VALog.i(tag, "mRenference  is null = " + (owner == null));
			if (null != owner && owner.callback != null) {
				VALog.d(tag, "onStartLoading");
				owner.callback.onStartLoading();
			}
		}

		@Override
		public void onResult(OauthResult result) {
			VALog.i(tag, "---onResult");
			VALog.i(tag, "mRenference  is null = " + (owner == null));
			if (null != owner && owner.callback != null) {
				VALog.d(tag, "onResult");
				owner.callback.onResult(result);
			}
		}

		@Override
		public void onEndLoading() {
			VALog.i(tag, "---onEndLoading");
			VALog.i(tag, "mRenference  is null = " + (owner == null));
			if (null != owner && owner.callback != null) {
				VALog.d(tag, "onEndLoading");
				owner.callback.onEndLoading();
			}
		}
		
	}

}
