/*
 * Serves as the launch screen: it prepares three local SQLite databases, starts a content download
 * through DownSync and fades in the logo. When the fade ends, it routes by registration status.
 * Registered users go to HomeActivity. Unregistered users see AppIntroduction on the first start,
 * after which a preference flag is cleared, and LoginActivity on later starts. Each database init
 * opens its helper's database, asks the helper to create it and checks that one expected table
 * exists; on any failure it asks the helper to copy the database instead.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlalix.pregnancyprayer2.Intro.AppIntroduction;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SplashActivity extends AppCompatActivity{
    /**
     * Set only in the fade-end callback, from the "firstStart" preference, which counts as true
     * when it has never been written.
     */
    public boolean isFirstStart;
    /**
     * Shared by the three init methods; each one closes it before the next one reassigns it.
     */
    private SQLiteDatabase database;
    private static final String[] fields = new String[]{"setting", "_id"};
    Context mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mActivity = this;

        // Runs in order: values, saved prayers, journal entries. If one of them throws, the later
        // ones are skipped and only a stack trace is printed.
        try {
            initDatabase(this);
            initDatabaseSave(this);
            initDatabaseNew(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Starts the download before the animation, whatever the database setup did.
        new DownSync(mActivity).GetMainContent();
        final ImageView logo = (ImageView) findViewById(R.id.imgLogo);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in2);
        logo.startAnimation(animation);

        // Navigation waits for the fade to finish, so the splash stays on screen for the
        // animation's length.
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Only the exact string "unregistered" leads to intro or login; any other status
                // goes straight to HomeActivity.
                if (GlobalVariables.getRegistrationStatus(mActivity).equals("unregistered")){
                    SharedPreferences wmbPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    isFirstStart = wmbPreference.getBoolean("firstStart", true);
                    if (isFirstStart) {
                        Intent i = new Intent(SplashActivity.this, AppIntroduction.class);
                        SplashActivity.this.startActivity(i);
                        // The flag is cleared after the intro is launched, so the next
                        // unregistered start goes to LoginActivity; apply writes it
                        // asynchronously.
                        SharedPreferences.Editor editor = wmbPreference.edit();
                        editor.putBoolean("firstStart", false);
                        editor.apply();
                    } else {
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                    }
                    // Finishing the splash in both branches removes it from the back stack, so
                    // Back does not return to it.
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this,HomeActivity.class));
                    finish();
                }

            }
        });

    }

/**
 * The probe query is closed at once because it only tests that tbl_values exists. An exception
 * from createDataBase or from the probe falls through to copyDataBase, a failed copy is only
 * printed, and the database is closed afterwards.
 */
public void initDatabase(Context ctx) throws IOException{
    DBHelper myDbHelper = new DBHelper(ctx);

    database = myDbHelper.getReadableDatabase();

    try {
        myDbHelper.createDataBase(ctx);
        database.rawQuery("SELECT * FROM tbl_values", null).close();
    } catch (Exception e) {
        try {
            myDbHelper.copyDataBase();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    database.close();
}

/**
 * Uses the same create, probe and copy sequence as initDatabase, through DBHelperSave, with
 * tblSavedPrayers as the probed table.
 */
public void initDatabaseSave(Context ctx) throws IOException{
    DBHelperSave myDbHelper = new DBHelperSave(ctx);

    database = myDbHelper.getReadableDatabase();

    try {
        myDbHelper.createDataBase(ctx);
        database.rawQuery("SELECT * FROM tblSavedPrayers", null).close();
    } catch (Exception e) {
        try {
            myDbHelper.copyDataBase();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    database.close();
}

    /**
     * Uses the same sequence through DBHelperNew, with JournalEntries as the probed table.
     */
    public void initDatabaseNew(Context ctx) throws IOException{
        DBHelperNew myDbHelper = new DBHelperNew(ctx);

        database = myDbHelper.getReadableDatabase();

        try {
            myDbHelper.createDataBase(ctx);
            database.rawQuery("SELECT * FROM JournalEntries", null).close();
        } catch (Exception e) {
            try {
                myDbHelper.copyDataBase();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        database.close();
    }

    /**
     * Parses a fixed month/day/year deadline; once the current time is past it, shows a long toast
     * and closes the activity.
     */
    public void checkBetaTestingValidity(){
        DateTime today = new DateTime();
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("MM/dd/yyyy");

        DateTime deadline = new DateTime();
        deadline = DateTime.parse("03/09/2019",dtfOut);

        // The parsed deadline is midnight at the start of that day in the default zone, so any
        // moment on that day already counts as after it.
        if (today.isAfter(deadline)){
            String betaMessage="Thank you for testing the Pregnancy Prayer Guide App in the Beta program. We will inform you when the final app is released";
            Toast.makeText(mActivity,betaMessage,Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
