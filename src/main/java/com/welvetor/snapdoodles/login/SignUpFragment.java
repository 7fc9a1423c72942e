/*
 * Reads a username and password and, when both are non-empty, sends a BaasBox request to the
 * server. Both signup and login report to the single onComplete handler. mSignupOrLogin holds the
 * pending request and blocks new requests until the handler clears it. On success the handler
 * opens MainActivity; on failure it shows a toast.
 */
package com.welvetor.snapdoodles.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baasbox.android.BaasHandler;
import com.baasbox.android.BaasResult;
import com.baasbox.android.BaasUser;
import com.baasbox.android.RequestToken;
import com.welvetor.snapdoodles.MainActivity;
import com.welvetor.snapdoodles.R;

public class SignUpFragment extends Fragment{
	private Button signupButton;
	private EditText usernameTextView;
	private EditText passwordTextView;
	private String username;
	private String password;
	/**
	 * Non-null means a request is in flight. It is set when a request is sent and reset to null at
	 * the start of onComplete.
	 */
	private RequestToken mSignupOrLogin;
	private final BaasHandler<BaasUser> onComplete = new BaasHandler<BaasUser>() {
		@Override
		public void handle(BaasResult<BaasUser> result) {
			// The token is cleared before the activity check, so the guard is released even when
			// the result is then dropped because the screen has closed.
			mSignupOrLogin = null;
			// The screen may have closed while the request was pending.
			if (getActivity() == null) {
				return;
			}
			if (result.isFailed()) {
				Log.d("ERROR", "ERROR", result.error());
				Toast.makeText(getActivity().getApplicationContext(),
						"There was an error... da'oh!",
						Toast.LENGTH_SHORT).show();
				
			} else {
				// BaasUser.current() gives the user that the server has just accepted; its value
				// is only logged here.
				Log.d("usersignup", BaasUser.current().toString());
				Intent i = new Intent(getActivity().getApplicationContext(),
						MainActivity.class);
				startActivity(i);
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_sign_up, parent, false);
		signupButton = (Button)v.findViewById((R.id.btnSingInParth));
		usernameTextView= (EditText)v.findViewById(R.id.etUserName);
		passwordTextView= (EditText)v.findViewById(R.id.etPass);

		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = usernameTextView.getText().toString();
				password = passwordTextView.getText().toString();
				// Emptiness is checked here rather than in signupWithBaasBox, which relies on the
				// fields already holding non-empty values.
				if(!username.isEmpty() && !password.isEmpty()){
					signupWithBaasBox(true);
				}else{
					Toast.makeText(getActivity(), "Username/Password cannot be empty",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
			
		return v;
	}
/**
 * newUser chooses between signup and login. Both paths share onComplete and the same
 * single-request guard.
 */
private void signupWithBaasBox(boolean newUser) {
		
		// One request at a time: a second tap while one is pending sends nothing.
		if (mSignupOrLogin != null) {
			return;
		}
		// The user is built from the username and password fields as they stand at call time,
		// which the click handler sets just before calling.
		final BaasUser user = BaasUser.withUserName(username);
		user.setPassword(password);

		if (newUser) {
			mSignupOrLogin = user.signup(onComplete);
		} else {
			mSignupOrLogin = user.login(onComplete);
		}
}

}
