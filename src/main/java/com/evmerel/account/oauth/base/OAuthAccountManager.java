/*
 * Keeps one process-wide object that starts account login through the platform AccountManager,
 * opens the account app's verification screen, and binds to that app's AIDL service. Registering a
 * listener or asking for verification binds the service through one shared ServiceConnection. Once
 * connected, the callback stub is registered from the main looper. Results arriving on the binder
 * are turned into JSON text and handed to the registered listeners on the main thread.
 * Unregistering either kind of listener unbinds the service, and mIntent, mIsBind and mActivity
 * are shared by all of these paths.
 */
package com.evmerel.account.oauth.base;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.account.aidl.ConnectServiceAIDL;
import com.evmerel.account.aidl.IAccountCallBack;
import com.evmerel.account.base.OnAccountsChangeListener;
import com.evmerel.account.oauth.dispatch.MainThreadHandler;
import com.evmerel.account.oauth.base.command.AbsCommand;
import com.evmerel.account.oauth.base.command.CommandExecutor;
import com.vivo.utils.DeviceInfo;
import com.vivo.utils.VALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class OAuthAccountManager {
    /**
     * Volatile so that another thread passing the unlocked check in getInstance sees a fully built
     * object.
     */
    private static volatile OAuthAccountManager instance;
    private Context mContext;
    private static final String TAG = "OAuthAccountManager";
    /**
     * Copy-on-write lists let main-thread delivery loop over a snapshot while other threads add or
     * remove listeners, without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnAccountsChangeListener> onAccountsChangeListeners = new CopyOnWriteArrayList<OnAccountsChangeListener>();
    private CopyOnWriteArrayList<OnPasswordInfoVerifyListener> onPasswordInfoVerifyListeners = new CopyOnWriteArrayList<OnPasswordInfoVerifyListener>();
    /**
     * Sent unchanged, together with the package name, when the callback is registered with the
     * service.
     */
    String mSignKey = "mSignKey";
    private ConnectServiceAIDL connectService;
    /**
     * Only onServiceDisconnected writes this field; the callback methods build local maps of the
     * same name instead.
     */
    HashMap<String, String> accountVerifyInfoHashMap = new HashMap<String, String>();
    /**
     * Tells unbindService whether to call Context.unbindService; the bind paths set it and
     * unbindService clears it.
     */
    boolean mIsBind = false;
    /**
     * Activity used to start the verification screen: the first verifyPasswordInfo overload keeps
     * it for later calls until unRegistOnPasswordInfoVerifyListener clears it, while the second
     * overload clears it at its end.
     */
    Activity mActivity;
    String fromcontext = "";
    /**
     * Intent last passed to bindService, forwarded to the service through updateIntent on API 26
     * and later once connected; unbindService resets it to null.
     */
    private Intent mIntent;

    /**
     * Only the first call's context is used; later contexts are ignored, and the lock is taken
     * only while the instance is still null.
     */
    public static OAuthAccountManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (OAuthAccountManager.class) {
                if (instance == null) {
                    instance = new OAuthAccountManager(ctx);
                }
            }
        }
        return instance;
    }

    private OAuthAccountManager(Context context) {
        // Holds the application context so the singleton does not keep an activity alive;
        // DeviceInfo.initInfo runs once because the constructor runs once.
        mContext = context.getApplicationContext();
        DeviceInfo.initInfo(mContext);
    }

    /**
     * Returns the first account of the fixed type, or null when the device has none.
     */
    public android.accounts.Account getNativeAccount() {
        if (mContext == null) {
            throw new IllegalArgumentException("Context is null");
        }
        String accountType = "BBKOnLineService";
        AccountManager am = AccountManager.get(mContext);
        android.accounts.Account[] accounts = am.getAccountsByType(accountType);
        if (accounts != null && accounts.length > 0) {
            VALog.i(TAG, "accounts" + accounts.length + "am" + am.getAccounts().length);
            return accounts[0];
        }
        return null;
    }

    public boolean isLogin() {
        // True when at least one account of that type exists, checked synchronously.
        return getNativeAccount() != null;
    }

    /**
     * Asynchronous variant that hands the check to CommandExecutor and returns the command it
     * creates.
     */
    public AbsCommand isLogin(OnAccountsLoginListener listener) {
        return CommandExecutor.isLogin(listener);
    }

    public void accountLogin(String loginpkgName, String fromDetail, String loginJumpPage, Activity activity, String appId) {

        // Uses the activity's toString, for example "MainActivity@1a2b3c", as the fromcontext tag
        // placed in the login bundle.
        accountLogin(loginpkgName, fromDetail, loginJumpPage, activity, activity.toString(), appId);

    }

    public void accountLogin(String loginpkgName, String fromDetail, String loginJumpPage, Activity activity, String fromcontext, String appId) {

        // Without a package name nothing is started.
        if (loginpkgName == null || TextUtils.isEmpty(loginpkgName) || loginpkgName == "") {
            return;
        }

        // Falls back to the package name, so loginpkgName "com.a" with fromDetail "" sends "com.a"
        // for both keys.
        if (fromDetail == null || TextUtils.isEmpty(fromDetail) || fromDetail == "") {
            fromDetail = loginpkgName;
        }
        VALog.i(TAG, "pkgName" + loginpkgName + "fromDetail" + fromDetail + "activity" + activity.toString());
        String accountType = "BBKOnLineService";
        AccountManager am = AccountManager.get(activity);
        Bundle appInfo = new Bundle();
        appInfo.putString("loginpkgName", loginpkgName);
        appInfo.putString("fromDetail", fromDetail);
        appInfo.putString("fromcontext", fromcontext);
        appInfo.putString("loginJumpPage", loginJumpPage);
        appInfo.putString("appId", appId);
        // The bundle goes in as the add-account options; since an activity is given, the platform
        // starts the authenticator's login screen itself, and the null callback means the result
        // is not observed here.
        am.addAccount(accountType, null, null, appInfo, activity, null, null);

    }

    public void registeOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        // Null and already-registered listeners are ignored.
        if (listener != null && !onPasswordInfoVerifyListeners.contains(listener)) {
            onPasswordInfoVerifyListeners.add(listener);
        }
        VALog.i(TAG, "onPasswordInfoVerifyListeners.size(): " + onPasswordInfoVerifyListeners.size());
    }


    /**
     * Also drops the stored activity and unbinds the service, even if other listeners are still
     * registered.
     */
    public void unRegistOnPasswordInfoVerifyListener(OnPasswordInfoVerifyListener listener) {
        VALog.i(TAG, "unRegistOnPasswordInfoVerifyListener.size(): ");
        if (listener != null) {
            onPasswordInfoVerifyListeners.remove(listener);
        }
        mActivity = null;
        unbindService();
    }

    /**
     * pkgName must not be null, since equals is called on it. verifyType 1 marks the request as a
     * token-invalid check.
     */
    public void verifyPasswordInfo(int verifyType, String pkgName, Activity activity,CharSequence verifytips) {
        VALog.i(TAG, "verifyType:" + verifyType);
        // A null activity reuses the one kept from an earlier call; with none kept, nothing
        // happens.
        if (activity != null) {
            mActivity = activity;
        }
        if (mActivity == null) {
            return;
        }
        VALog.i(TAG, "verifyType:" + verifyType + "mActivity" + mActivity + "mContext" + mContext);
        Intent intent = new Intent();
        // Only verifyType 1 adds the "from" extra.
        if (verifyType == 1) {
            intent.putExtra("from", "tokeninvalid");
        }
        Intent serviceIntent = new Intent("com.evmerel.account.aidlService");
        serviceIntent.setPackage("com.evmerel.account");
        // For the package installer the caller's package is passed on, and the screen is kept out
        // of the back stack.
        if (pkgName.equals("com.android.packageinstaller")) {
            intent.putExtra("pkgName", pkgName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        fromcontext = mActivity.toString();
        intent.putExtra("fromcontext", fromcontext);
        intent.putExtra("verifytips", verifytips);
        intent.setClassName("com.evmerel.account", "com.evmerel.account.activity.AccountVerifyActivity");
        try {
            // resolveActivity gives null when no verification activity is installed; the method
            // then returns before binding, whereas an exception from startActivity still falls
            // through to the binding below.
            ComponentName component = intent.resolveActivity(mContext.getPackageManager());
            if (component == null)
                return;
            mActivity.startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();

        }
        // Releases any earlier connection before binding again, so only one binding is held at a
        // time.
        unbindService();
        boolean bindTag = bindService(serviceIntent);
        VALog.d(TAG, "bind result: " + bindTag);
        mIsBind = true;
        // Below API 26 the service is also started; from 26 on, the intent reaches it through
        // updateIntent after connecting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mContext.startService(serviceIntent);
        }

    }


    /**
     * Unlike the other overload, commandTag rather than the activity's toString is sent as
     * fromcontext, no earlier binding is released, and a failed startActivity returns before
     * binding; newTask must not be null, since it is unboxed.
     */
    public void verifyPasswordInfo(Activity activity, String commandTag, int verifyType, Boolean newTask, String verifytips, String verifyContent, String verifyHint) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        VALog.i(TAG, "verifyType:" + verifyType + "mActivity" + mActivity);
        Intent intent = new Intent();
        intent.putExtra("pkgName", activity.getPackageName());
        intent.putExtra("fromcontext", commandTag);
        intent.putExtra("verifyType", verifyType);
        intent.putExtra("verifytips", verifytips);
        intent.putExtra("verifyContent", verifyContent);
        intent.putExtra("verifyHint", verifyHint);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        fromcontext = mActivity.toString();


        intent.setClassName("com.evmerel.account", "com.evmerel.account.activity.AccountVerifyActivity");
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent serviceIntent = new Intent("com.evmerel.account.aidlService");
        serviceIntent.setPackage("com.evmerel.account");
        bindService(serviceIntent);
        mIsBind = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mContext.startService(serviceIntent);
        }
        // Clearing here means a later call to the first overload with a null activity returns
        // early.
        mActivity = null;

    }

    /**
     * Recursively turns maps into JSONObject and ArrayLists into JSONArray, keeping other values
     * as they are; keys must be Strings, and on any exception the exception message is returned in
     * place of JSON.
     */
    public static Object jsonEnclose(Object object) {
        try {
            if (object instanceof Map<?, ?>) {
                Set<?> entries = ((HashMap) object).entrySet();
                JSONStringer objectString = new JSONStringer().object();
                for (Iterator<?> i = entries.iterator(); i.hasNext(); ) {
                    Entry entry = (Entry) i.next();
                    // Example: a map with "stat" → "-2" becomes the JSONObject {"stat":"-2"}.
                    objectString.key((String) entry.getKey()).value(jsonEnclose(entry.getValue()));
                }
                // The text written by JSONStringer is parsed back so a JSONObject is returned, not
                // a string.
                return new JSONObject(new JSONTokener(objectString.endObject().toString()));
            } else if (object instanceof ArrayList<?>) {
                ArrayList arraylist = (ArrayList) object;
                JSONStringer arrayString = new JSONStringer().array();
                for (int i = 0; i < arraylist.size(); i++) {
                    arrayString.value(jsonEnclose(arraylist.get(i)));
                }
                return new JSONArray(new JSONTokener(arrayString.endArray().toString()));
            }

            return object;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Returns the account app's versionCode, or 1 when the package is missing or the lookup fails.
     */
    public int getVersion(Context ctx) {
        int version;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.evmerel.account", 0);
            version = pi.versionCode;
            VALog.i(TAG, "version" + version);
        } catch (Exception e) {
            e.printStackTrace();
            version = 1;
        }
        return version;
    }


    /**
     * Binds on every call, even for a listener already registered, and below API 26 also starts
     * the service.
     */
    public void registeOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        Intent intent = new Intent("com.evmerel.account.aidlService");
        intent.setPackage("com.evmerel.account");
        bindService(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mContext.startService(intent);
        }

        mIsBind = true;
        if (listener != null && !onAccountsChangeListeners.contains(listener)) {
            onAccountsChangeListeners.add(listener);
        }
    }


    public void unRegistOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        if (listener != null) {
            onAccountsChangeListeners.remove(listener);
        }
        unbindService();
    }


    /**
     * Stores the intent before binding so onServiceConnected can forward it; BIND_AUTO_CREATE
     * creates the service if it is not running.
     */
    private boolean bindService(Intent intent) {
        mIntent = intent;
        return mContext.bindService(intent, mserviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Synchronized so concurrent unbinds do not interleave; exceptions from unbinding, such as
     * when nothing is bound, are swallowed.
     */
    private synchronized void unbindService() {
        try {
            if (mIsBind) {
                mContext.unbindService(mserviceConnection);
            }
        } catch (Exception e) {

        }
        mIntent = null;
        mIsBind = false;
    }


    /**
     * One connection object serves every bind in this class.
     */
    ServiceConnection mserviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            VALog.e(TAG, "---------onServiceDisconnected() enter--------");
            if (onAccountsChangeListeners != null) {
                VALog.e(TAG, "onServiceDisconnected, onAccountsChangeListeners != null ");
                // Builds
                // {"stat":"-2","msg":"service_disconnected","fromcontext":"service_disconnected"};
                // key order follows the HashMap and may differ.
                accountVerifyInfoHashMap = new HashMap<>();
                accountVerifyInfoHashMap.put("stat", "-2");
                accountVerifyInfoHashMap.put("msg", "service_disconnected");
                accountVerifyInfoHashMap.put("fromcontext", "service_disconnected");
                final String data = jsonEnclose(accountVerifyInfoHashMap).toString();
                // Delivery is posted so listeners always run on the main thread.
                MainThreadHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onAccountsChangeListeners != null && onAccountsChangeListeners.size() > 0) {
                            for (OnAccountsChangeListener loginListener : onAccountsChangeListeners) {
                                loginListener.onAccountsChanged(data);
                                VALog.i(TAG, "--------onAccountsChange----------");
                            }
                        }
                    }
                });

            }

            // The same disconnect payload goes to the password-verify listeners.
            if (onPasswordInfoVerifyListeners != null) {
                VALog.e(TAG, "onServiceDisconnected, onPasswordInfoVerifyListeners != null");
                accountVerifyInfoHashMap = new HashMap<>();
                accountVerifyInfoHashMap.put("stat", "-2");
                accountVerifyInfoHashMap.put("msg", "service_disconnected");
                accountVerifyInfoHashMap.put("fromcontext", "service_disconnected");
                final String data = jsonEnclose(accountVerifyInfoHashMap).toString();
                MainThreadHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onPasswordInfoVerifyListeners != null && onPasswordInfoVerifyListeners.size() > 0) {
                            for (OnPasswordInfoVerifyListener loginListener : onPasswordInfoVerifyListeners) {
                                loginListener.onPasswordInfoVerifyResult(data);
                                VALog.i(TAG, "--------onAccountsChange----------");
                            }
                        }
                    }
                });
            }

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service lives in this process.
            connectService = ConnectServiceAIDL.Stub.asInterface(service);
            VALog.i(TAG, "mCallBack:" + mCallBack + "mContext" + mContext + "connectService" + connectService + "mSignKey" + mSignKey);
            if (connectService != null) {
                // The main-looper handler is created lazily on the first connection and reused
                // after that.
                if (mHandler == null) {
                    mHandler = new Handler(mContext.getMainLooper());
                }
                synchronized (this) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // A failing updateIntent is only logged, so callback registration
                                // below is still attempted.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mIntent != null) {
                                    connectService.updateIntent(mIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Without this registration the service has no stub to call, so no
                                // verify or account-change results reach the listeners.
                                connectService.registerCallBack(mContext.getPackageName(), mSignKey, mCallBack);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                VALog.i(TAG, "mCallBack:" + mCallBack);
            }
        }
    };


    /**
     * Main-looper handler created by the first successful service connection.
     */
    Handler mHandler;

    /**
     * These methods run on a binder thread. Each fills its own map, builds the JSON there and posts
     * delivery to the main thread, so results arriving together stay apart.
     */
    IAccountCallBack.Stub mCallBack = new IAccountCallBack.Stub() {

        @Override
        public void onAccountInfoResult(String stat, String msg, String fromcontext, boolean anonymous) {
        }

        @Override
        public void onAccountVerifyResult(int stat, String msg, final String fromcontext) {
            VALog.i(TAG, "onAccountVerifyResult\t" + stat + "\t" + msg + "\t" + fromcontext);
            // Local map, so simultaneous results do not overwrite the field map used on
            // disconnect.
            HashMap<String, String> accountVerifyInfoHashMap = new HashMap<String, String>();
            accountVerifyInfoHashMap.put("stat", String.valueOf(stat));
            // String.valueOf turns a null msg into the text "null"; onAccountsChange puts msg in
            // as it is.
            accountVerifyInfoHashMap.put("msg", String.valueOf(msg));
            accountVerifyInfoHashMap.put("fromcontext", fromcontext);
            final String data = jsonEnclose(accountVerifyInfoHashMap).toString();
            if (onPasswordInfoVerifyListeners == null) {
                return;
            }
            VALog.i(TAG, "onAccountsChange" + onPasswordInfoVerifyListeners.size());
            // Listeners are read when the runnable runs, so one registered after the post but
            // before it runs also receives the result.
            MainThreadHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (onPasswordInfoVerifyListeners != null && onPasswordInfoVerifyListeners.size() > 0) {
                        for (OnPasswordInfoVerifyListener loginListener : onPasswordInfoVerifyListeners) {
                            loginListener.onPasswordInfoVerifyResult(data);
                            VALog.i(TAG, "--------onAccountsChange----------");
                        }
                    }
                }
            });

        }

        @Override
        public void onAccountsChange(int stat, String msg, String fromcontext) {
            VALog.i(TAG, "onAccountsChange" + stat + msg + "fromcontext" + fromcontext);
            HashMap<String, String> accountVerifyInfoHashMap = new HashMap<String, String>();
            accountVerifyInfoHashMap.put("stat", String.valueOf(stat));
            accountVerifyInfoHashMap.put("msg", msg);
            accountVerifyInfoHashMap.put("fromcontext", fromcontext);
            final String data = jsonEnclose(accountVerifyInfoHashMap).toString();
            if (onAccountsChangeListeners == null) {
                return;
            }
            VALog.i(TAG, "onAccountsChange" + onAccountsChangeListeners.size());
            MainThreadHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (onAccountsChangeListeners != null && onAccountsChangeListeners.size() > 0) {
                        for (OnAccountsChangeListener loginListener : onAccountsChangeListeners) {
                            loginListener.onAccountsChanged(data);
                            VALog.i(TAG, "--------onAccountsChange----------");
                        }
                    }
                }
            });
        }


    };
}
