/*
 * Plain stand-in for the optional passport sign-in module's provider, a sign-in service that is not
 * rebuilt. Only its presence counts: WebviewOauthHandler.isPassportAvailable() looks it up by name.
 * It is compiled into its own folder, on the class path of the passport test run alone.
 */
package com.evmerel.account.base.passport.provider;

public class AccountPassportProvider {
}
