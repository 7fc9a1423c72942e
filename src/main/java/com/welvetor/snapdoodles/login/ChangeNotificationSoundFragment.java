/*
 * Builds a list dialog of notification sound names. When one is picked, it saves the matching
 * sound filename to the app's private shared preferences under the key "notification". The choice
 * is only stored; nothing here plays a sound.
 */
package com.welvetor.snapdoodles.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welvetor.snapdoodles.R;

public class ChangeNotificationSoundFragment extends DialogFragment  {
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose a Notification Sound to Play on Friend's device")
               .setItems(R.array.notification_sounds_array, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tapped position indexes the displayed names array. sound_filename_array
					// must therefore list the filenames in the same order and have at least as
					// many entries, or the wrong file is saved or the lookup throws.
					String [] soundFilenames = getResources().getStringArray(R.array.sound_filename_array);
										
					SharedPreferences sharedPref = getActivity().getSharedPreferences("com.welvetor.snapdoodles.userprefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					
					editor.putString("notification", soundFilenames[which]);
					// commit writes synchronously on the UI thread, and its success result is
					// ignored.
					editor.commit();
					
				}
               	
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
	

}
