/*
 * Plain stand-in for the account app (package com.evmerel.account), a sign-in service that is not
 * rebuilt. It installs the package with a versionCode and the AccountVerifyActivity component in
 * Robolectric's package manager, and registers its three bound services in Robolectric's
 * bind-service registry. Logged in means an account of type BBKOnLineService exists.
 */
package com.evmerel.account.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

public class AccountApp {
    public static final String PACKAGE = "com.evmerel.account";
    public static final String ACCOUNT_TYPE = "BBKOnLineService";
    public static final String VERIFY_ACTIVITY = PACKAGE + ".activity.AccountVerifyActivity";

    public final Application app;
    public final CommandService commandService = new CommandService(this);
    public final OauthService oauthService = new OauthService(this);
    public final AccountService accountService = new AccountService();

    private AccountApp(Application app) {
        this.app = app;
    }

    public static AccountApp install(Application app, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(PACKAGE, VERIFY_ACTIVITY));
        // As on a device: unbinding does not report a disconnect.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        AccountApp accountApp = new AccountApp(app);
        accountApp.register("com.evmerel.account.commandService", accountApp.commandService);
        accountApp.register("com.evmerel.account.OauthService", accountApp.oauthService);
        accountApp.register("com.evmerel.account.aidlService", accountApp.accountService);
        return accountApp;
    }

    private void register(String action, IBinder service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(PACKAGE),
                new ComponentName(PACKAGE, action), service);
    }

    /** The user's account in the account app, or null when nobody is logged in. */
    public Account loggedInAccount() {
        Account[] accounts = AccountManager.get(app).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** Plays the user logging in on the account app's screen. */
    public void logIn(String name) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, ACCOUNT_TYPE));
    }
}
