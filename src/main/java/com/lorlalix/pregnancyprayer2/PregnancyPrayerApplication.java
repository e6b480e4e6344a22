/*
 * Initializes Firebase and the Mobile Ads SDK once per app process, using the application context,
 * before any activity starts.
 */
package com.lorlalix.pregnancyprayer2;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class PregnancyPrayerApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //initialize the SDKs
        FirebaseApp.initializeApp(getApplicationContext());
        MobileAds.initialize(this);
    }
}
