/*
 * Hands the Firebase client the application context when the app process starts.
 */
package com.welvetor.snapdoodles.drawing;

import android.app.Application;

import com.firebase.client.Firebase;

public class DrawingApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Firebase.setAndroidContext(this);

    }
}
