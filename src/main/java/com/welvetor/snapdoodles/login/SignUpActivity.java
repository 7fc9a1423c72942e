/*
 * Hosts SignUpFragment through SingleFragmentActivity and reports "SignUp" as its screen name,
 * which is read from a private constant.
 */
package com.welvetor.snapdoodles.login;

import android.support.v4.app.Fragment;

public class SignUpActivity extends SingleFragmentActivity {
	
	private static final String TAG = "SignUp";
	@Override
	protected Fragment createFragment() {
	
		return new SignUpFragment();
	}

	@Override
	public String getScreenName() {
		return TAG;
	}
	

	
	
}
