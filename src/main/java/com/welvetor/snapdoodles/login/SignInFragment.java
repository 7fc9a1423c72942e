/*
 * Reads a username and password and logs in through BaasBox when both are non-empty. The login
 * result arrives later in a handler: on success it opens MainActivity, and on failure it logs the
 * error and shows a short toast. If either field is empty, a toast is shown and no request is
 * sent. The typed values are copied into fields, which each tap overwrites.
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

public class SignInFragment extends Fragment{

	private EditText passwordView;
	private EditText usernameView;
	private Button signinButton;
	private String username;
	private String password;
	
	RequestToken token;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_sign_in, parent, false);
		
		signinButton = (Button)v.findViewById(R.id.btnSignInLogin);
		usernameView = (EditText)v.findViewById(R.id.etUserName);
		passwordView= (EditText)v.findViewById(R.id.etPass);
		signinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				System.out.println("Signin clicked...");
				username = usernameView.getText().toString();
				password = passwordView.getText().toString();
				// Only true emptiness is rejected, so a username of a single space " " passes this
				// check and is sent to the server as is.
				if(!username.isEmpty() && !password.isEmpty()){
					BaasUser user = BaasUser.withUserName(username).setPassword(password);
					user.login(new BaasHandler<BaasUser>() {
					public void handle(BaasResult<BaasUser> result) {
						// The screen may have closed while the request was pending.
						if (getActivity() == null) {
							return;
						}
						// The handler first checks getActivity, so a result arriving after the
						// screen has closed is dropped instead of failing on a null context.
						if (result.isSuccess()) {
							Log.d("LOG", "The user is currently logged in: " + result.value());
							Intent i = new Intent(getActivity().getApplicationContext(),
									MainActivity.class);
									// setFlags replaces any existing flags, so it must come before
									// addFlags. REORDER_TO_FRONT brings an existing MainActivity
									// forward instead of stacking a new one.
									i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									i.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
							// This screen is not finished, so it remains on the back stack behind
							// MainActivity.
							startActivity(i);
						} else {
							Log.e("LOG","Show error", result.error());
							Toast.makeText(getActivity().getApplicationContext(),
									"We couldn't log you in.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				}else{
					Toast.makeText(getActivity().getApplicationContext(),
							"Please fill out your login info.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return v;	
		
	}
}
