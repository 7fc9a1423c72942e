/*
 * Hosts SignInFragment through SingleFragmentActivity and reports "SignIn" as its screen name,
 * which is read from a public, non-final field.
 */
package com.welvetor.snapdoodles.login;

import android.support.v4.app.Fragment;

public class SignInActivity extends SingleFragmentActivity {
	public static String TAG = "SignIn";
		
	@Override
	protected Fragment createFragment() {

		return new SignInFragment();
	}

	@Override
	public String getScreenName() {
		return TAG;
	}
	

	
	
	

}
