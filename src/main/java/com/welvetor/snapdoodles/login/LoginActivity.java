/*
 * Hosts LoginFragment through SingleFragmentActivity and reports "Login" as its screen name, which
 * is read from a public, non-final field.
 */
package com.welvetor.snapdoodles.login;

import android.support.v4.app.Fragment;

public class LoginActivity extends SingleFragmentActivity {
	public static String TAG = "Login";
	
	@Override
	protected Fragment createFragment() {
		return new LoginFragment();
	}

	@Override
	public String getScreenName() {
		return TAG;
	}

}
