/*
 * Tests whether an Activity's intent extras can be unpacked without error. Reading any string
 * extra from a copy forces the extras bundle to unparcel. A BadParcelableException, or a
 * RuntimeException caused by ClassNotFoundException, gives false. A null activity or intent, a
 * clean read, or any other RuntimeException gives true.
 */
package com.evmerel.account.oauth.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;

import com.vivo.utils.VALog;

public class IntentSecurityChecker {

	private static final String TAG = IntentSecurityChecker.class
			.getSimpleName();

	public boolean checkActivityIntent(Activity activity) {
		if (activity == null || activity.getIntent() == null) {
			return true;
		}

		// check a copy of the intent so the original stays untouched
		Intent intent = new Intent(activity.getIntent());
		try {
			checkIntentExtras(intent);
			return true;
		} catch (BadParcelableException e) {
			VALog.w(TAG, "fail checking ParcelableAttack for Activity "
					+ activity.getClass().getName());
			return false;
		} catch (RuntimeException e) {
			Throwable cause = e.getCause();

			if (cause instanceof ClassNotFoundException) { // 首先判断是否是ClassNotFound，模拟SerializableAttack
				VALog.w(TAG, "fail checking SerializableAttack for Activity "
						+ activity.getClass().getName());
				return false;
			}
			return true;
		}
	}

	void checkIntentExtras(Intent intent) {
		intent.getStringExtra("");
	}

}
