/*
 * Inflates fragment_login and wires its two buttons, each to start one activity. open() builds a
 * listener for a given target class, so both buttons share one code path.
 */
package com.welvetor.snapdoodles.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvetor.snapdoodles.R;

/**
 * Start screen: leads to sign in and to sign up.
 */
public class LoginFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, parent, false);
		v.findViewById(R.id.login_sign_in).setOnClickListener(open(SignInActivity.class));
		v.findViewById(R.id.login_sign_up).setOnClickListener(open(SignUpActivity.class));
		return v;
	}

	/**
	 * getActivity() is read at click time, when the fragment is attached. The class passed in must
	 * be an activity declared in the manifest, or startActivity fails.
	 */
	private View.OnClickListener open(final Class<?> screen) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), screen));
			}
		};
	}
}
