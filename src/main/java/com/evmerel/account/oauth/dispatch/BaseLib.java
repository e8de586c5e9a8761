/*
 * Keeps the application context from the first initSdk call for use across the library. Later
 * calls keep the first context, and getContext throws until initSdk has run.
 */
package com.evmerel.account.oauth.dispatch;

import android.content.Context;

public class BaseLib {
	private static Context appContext = null;

	public static void initSdk(Context context) {
		if (context == null) {
			throw new RuntimeException(
					"BaseLib initSdk failed because context null !!!");
		}

		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}
	public static Context getContext() {
		if (null == appContext) {
			throw new RuntimeException(
					"you must call BaseLib.initSdk before using libs !!!");
		}

		return appContext;
	}
}
