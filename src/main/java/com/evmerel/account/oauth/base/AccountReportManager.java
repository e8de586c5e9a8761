/*
 * Builds analytics parameters for authorization events and sends each event as an HTTPS GET on its
 * own thread. The one instance holds a single ReportParams object. init fills it with a fixed
 * sdkVersion and two version codes. getReportParams hands out that same object, so fields set on
 * it before a report appear in every later report. Each report method copies the shared fields
 * through getPublicParams and adds its own keys. doRequest then adds device identifiers, turns
 * empty values into the string "null" and sends the map through BaseRequest. Outcomes are only
 * logged, and callers get no result.
 */
package com.evmerel.account.oauth.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.account.oauth.dispatch.IdentifierManagerHelper;
import com.evmerel.account.oauth.dispatch.MdidManager;
import com.vivo.utils.VALog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class AccountReportManager {

	public final String TAG = "AccountReportManager";
	public static AccountReportManager mReportManager = null;

	private Context mContext;
	private ReportParams baseParams;
	
	private AccountReportManager(Context context){
		init(context);
	}
	
	/**
	 * Double-checked locking creates the instance once. The context passed on the first call is
	 * the one kept, and contexts passed later are ignored.
	 */
	public static AccountReportManager getInstance(Context context){
		if(null == mReportManager){
			synchronized(AccountReportManager.class){
				if(null==mReportManager){
					// The application context is kept, so the singleton never holds an Activity.
					mReportManager = new AccountReportManager(context.getApplicationContext());
				}
			}
		}
		return mReportManager;
	}
	
	/**
	 * Calling this again replaces baseParams with a new object, so values set earlier through
	 * getReportParams are lost.
	 */
	public void init(Context context){
		mContext = context;
		baseParams = new ReportParams();
		baseParams.sdkVersion = "2013";
        PackageManager pm = mContext.getPackageManager();
        try {
            // Flags 0 asks for no extra package data. If the lookup fails, appVersionCode keeps
            // whatever value a new ReportParams starts with.
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            baseParams.appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		// This second version comes from OAuthAccountManager and is sent under its own key,
		// separate from appVersionCode.
		baseParams.app_version_code = OAuthAccountManager.getInstance(mContext).getVersion(mContext);
	}

	public ReportParams getReportParams() {
		return baseParams;
	}
	
	private HashMap<String,String> getPublicParams(){
		// A new map per call keeps one report's event keys out of the next. Keys are
		// case-sensitive, so "appid" and "appID" are two entries. String fields may be null here,
		// and overWriteParamsValues later sends them as "null".
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("appid", baseParams.appid);
        params.put("appID", baseParams.appID);
		params.put("sdkVersion", baseParams.sdkVersion);
		params.put("appVersionCode", String.valueOf(baseParams.appVersionCode));
        params.put("isSilentAuth", String.valueOf(baseParams.isSilentAuth));
        params.put("app_version_code", String.valueOf(baseParams.app_version_code));
        params.put("requestType", String.valueOf(baseParams.requestType));
        return params;
    }

    // 请求授权
    public void reportRequestAuth(){
		VALog.d(TAG, "reportRequestAuth");
        HashMap<String,String> params = getPublicParams();
        params.put("event_id", "00003|011");
        params.put("AuthType", String.valueOf(baseParams.authType));
        doRequest(params, "reportRequestAuth");
    }

    // 显示授权页
    public void reportShowAuthPage(boolean isBackgroundAuth) {
        VALog.d(TAG, "reportShowAuthPage");
        HashMap<String,String> params = getPublicParams();
        params.put("event_id", "00004|011");
        params.put("AuthType", String.valueOf(baseParams.authType));
        params.put("showType", isBackgroundAuth ? "1" : "0");
        doRequest(params, "reportShowAuthPage");
    }

    // 授权成功
    public void reportAuthSuccess(int backgroundAuthResult,boolean isBackgroundAuth) {
        VALog.d(TAG, "reportAuthSuccess");
        HashMap<String,String> params = getPublicParams();
        // Success and failure share one event_id. They differ in status ("1" or "0") and in
        // whether the code goes under SuccessCode or ErrorCode.
        params.put("event_id", "00005|011");
        params.put("status", "1");
        params.put("SuccessCode", String.valueOf(backgroundAuthResult));
        params.put("showType", isBackgroundAuth ? "1" : "0");
        doRequest(params, "reportAuthSuccess");
    }

    // reportAuthFailed 的重载
    public void reportAuthFailed(int backgroundAuthResult) {
        reportAuthFailed(backgroundAuthResult, false);
    }
    // 授权失败
    public void reportAuthFailed(int backgroundAuthResult,boolean isBackgroundAuth) {
        VALog.d(TAG, "reportAuthFailed");
        HashMap<String,String> params = getPublicParams();
        params.put("event_id", "00005|011");
        params.put("status", "0");
        params.put("ErrorCode", String.valueOf(backgroundAuthResult));
        params.put("showType", isBackgroundAuth ? "1" : "0");
        doRequest(params, "reportAuthFailed");
    }

    /**
     * 上报web授权页面初始化完成
     */
    public void reportWebAuthPageLoadResult(boolean result, String time, String url ,String msg){
        VALog.i(TAG,"----------reportWebAuthPageLoadResult()--------------");
        VALog.d(TAG,"result="+result+"\ttime="+time+"\tmsg="+msg);
        // An empty or null url is only logged. The report is still sent, with Url turned into
        // "null".
        if (TextUtils.isEmpty(url)) {
            VALog.e(TAG,"----------url is null , please check !!!----------");
        }
        HashMap<String,String> params = getPublicParams();
        params.put("event_id", "10020|011");
        params.put("status", result ? "1" : "0");
        params.put("RCTime", time);
        // AuthType is fixed here instead of taken from baseParams.authType as in the other events.
        params.put("AuthType", "2");
        params.put("Url", url);
        params.put("Msg", msg);
        doRequest(params,"reportWebAuthPageLoadResult");
    }

    private void doRequest(final HashMap<String, String> params, final String action){
    	// Each report gets a plain new thread, so the caller never waits on the network and the
    	// identifier lookups run off the caller's thread. getThreeTypeParams runs before
    	// overWriteParamsValues, so empty identifiers are also sent as "null".
    	Thread t = new Thread(){
    		public void run() {
    			super.run();
    			// The listener only logs, tagged with the action name.
    			BaseRequest request = new BaseRequest(new IRequestListener(){
					@Override
					public void onRequestFailed() {
						VALog.d(TAG+"_"+action, "onRequestFailed");
					}
					@Override
					public void onRequestSuccess() {
						VALog.d(TAG+"_"+action, "onRequestSuccess");						
					}
    			});
    			request.doRequest("https://st-usdk.example/sdk/click1", BaseRequest.TYPE_REQ_GET, overWriteParamsValues(getThreeTypeParams(params)));
    		};
    	};
    	t.start();
    }
    
    private HashMap<String, String> overWriteParamsValues(
            HashMap<String, String> params) {
        // put on a key already in the map only replaces its value, so the iteration continues.
        // Example: {"appid": null, "Msg": ""} becomes {"appid": "null", "Msg": "null"}, while an
        // "imei" key keeps its empty value.
        Iterator<Entry<String, String>> it = params.entrySet().iterator();
        while(it.hasNext()){
            Entry<String, String> next = it.next();
            if(TextUtils.isEmpty(next.getValue()) && !TextUtils.equals(next.getKey(), "imei")){
                params.put(next.getKey(), "null");
            }
        }
        return params;
    }

    /**
     * 获取三大标识参数
     */
    public HashMap<String,String> getThreeTypeParams(HashMap<String,String> params){
        // Identifiers are added only at API level Constant.VERSION_CODES_ANDROID_Q or above.
        // IdentifierManager is tried first when the manufacturer check passes. Otherwise
        // MdidManager is used if it reports support, and if neither applies no identifier keys are
        // added. Reaching MdidManager needs BaseLib.initSdk to have run, or its getInstance
        // throws. The given map is changed and returned.
        if (Build.VERSION.SDK_INT >= Constant.VERSION_CODES_ANDROID_Q) {
            if (IdentifierManagerHelper.isVivoDevice() &&
                    IdentifierManagerHelper.isIdentifierSupported(mContext)) {
                params.put("oaid",IdentifierManagerHelper.getOaid(mContext));
                params.put("vaid",IdentifierManagerHelper.getVaid(mContext));
                params.put("aaid",IdentifierManagerHelper.getAaid(mContext));
            } else if (MdidManager.getInstance().isSupported()) {
                params.put("oaid", MdidManager.getInstance().getOaid());
                params.put("vaid", MdidManager.getInstance().getVaid());
                params.put("aaid", MdidManager.getInstance().getAaid());
            }
        }
        return params;
    }
}
