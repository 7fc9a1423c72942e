/*
 * Shows a username field and a button, and a tap asks the BaasBox server to follow the user with
 * the typed name. The request is asynchronous, so its result reaches a handler after onClick has
 * returned. On success the handler closes the host activity; on failure it shows a long toast
 * naming that user. A bad name is caught before any request is sent.
 */
package com.welvetor.snapdoodles.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baasbox.android.BaasHandler;
import com.baasbox.android.BaasResult;
import com.baasbox.android.BaasUser;
import com.welvetor.snapdoodles.R;

public class AddUserFragment extends Fragment{
	TextView username;
	Button adduserbutton;
	private String TAG = "AddUserFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_add_user, parent, false);
		username = (TextView) v.findViewById(R.id.add_user_username);
		adduserbutton = (Button) v.findViewById(R.id.add_user_button);
		
		adduserbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read once per tap into a final local, so the later handler reports
				// the name that was actually sent even if the field is edited meanwhile.
				final String name = username.getText().toString();
				BaasUser user;
				// Any IllegalArgumentException from withUserName is reported to the user as a
				// blank box, and the early return means no follow request is made.
				try{
					user = BaasUser.withUserName(name);
				}catch(IllegalArgumentException e){
					Toast.makeText(getActivity(),
							"Ey yo! You left the box blank!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				user.follow(new BaasHandler<BaasUser>(){

					@Override
					public void handle(BaasResult<BaasUser> res) {
						// The screen may have closed while the request was pending.
						if (getActivity() == null) {
							return;
						}
						if(res.isSuccess()){
							// On success the whole host activity is finished rather than the field
							// being cleared, so no further names can be added from this screen.
							getActivity().finish();
							Log.d(TAG, "Successfully following " + name);
						} else {
							Log.d(TAG, "Something went wrong while trying to follow " + name);
							Toast.makeText(getActivity(),
									"Something went wrong while trying to follow " + name,
									Toast.LENGTH_LONG).show();
						}
					}
					
				});
				
			}
		});
		
		return v;	
		
	}

}
