/*
 * Supplies AddUserFragment as this screen's fragment through the SingleFragmentActivity hook and
 * reports "Add User" as its screen name.
 */
package com.welvetor.snapdoodles.login;

import android.support.v4.app.Fragment;

public class AddUserActivity extends SingleFragmentActivity {

	private static final String TAG = "Add User";
	@Override
	protected Fragment createFragment() {
		return new AddUserFragment();
	}
	@Override
	public String getScreenName() {
		return TAG;
	}
	

}
