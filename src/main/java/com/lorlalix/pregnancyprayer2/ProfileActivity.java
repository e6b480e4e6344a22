/*
 * Shows the stored registration details of the user (name, due date, email, phone) and lets them
 * edit dates, open the shop or log out. The labels are filled by loadData, which runs once in
 * onCreate and again on every onResume. The edit button lays an EditDatesFragment over the screen,
 * the shop button in the custom action bar opens ProductsActivity, and logout saves the status
 * "unregistered" before closing the app's activities. The two listener interfaces let the hosted
 * fragments call back into this activity.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlalix.pregnancyprayer2.data.UserModel;

/**
 * Implements both fragment listener interfaces so that it can host those fragments; the shared
 * callback below does nothing.
 */
public class ProfileActivity extends AppCompatActivity implements EditDatesFragment.OnFragmentInteractionListener, ErrorBoxFragment.OnFragmentInteractionListener {
    Context mActivity;
    TextView lblNameSurname,lblDueDate,lblEmail,lblPhone;
    Button cmdLogout;
    ImageButton cmdEditDate,cmdShop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mActivity=this;

        ActionBar actionBar =  getSupportActionBar();
        // The custom view replaces the title, so the bar's own background is set to white behind
        // it.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewCustomActionBar = inflator.inflate(R.layout.top_action_shop, null);
        // DISPLAY_SHOW_CUSTOM is the only flag set, so the standard title and home elements are
        // hidden and only the inflated view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(viewCustomActionBar);

        cmdEditDate = (ImageButton) findViewById(R.id.cmdEditDate);
        cmdEditDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                EditDatesFragment fragment = new EditDatesFragment();
                fragmentTransaction.setCustomAnimations(R.anim.lightbox_fade_in,R.anim.lightbox_fade_out);
                // add rather than replace keeps the profile views in place beneath the overlay.
                fragmentTransaction.add(R.id.relFragChild, fragment, "EditDate");
                // Putting the transaction on the back stack lets the back button remove the
                // overlay instead of leaving the activity.
                fragmentTransaction.addToBackStack("EditDate");
                fragmentTransaction.commit();
            }
        });

        // The shop button lives in the inflated action bar view, so it is looked up there rather
        // than in the activity layout.
        cmdShop = (ImageButton) viewCustomActionBar.findViewById(R.id.cmdShop);
        cmdShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent nextScreen = new Intent(ProfileActivity.this, ProductsActivity.class);
                startActivity(nextScreen);
            }
        });

        mActivity=this;
        lblNameSurname=(TextView) findViewById(R.id.lblNameSurname);
        lblDueDate=(TextView) findViewById(R.id.lblDueDate);
        lblEmail=(TextView) findViewById(R.id.lblEmail);
        lblPhone=(TextView) findViewById(R.id.lblPhone);

        // Must run after the four labels are assigned above, since loadData writes straight into
        // them.
        loadData();

        cmdLogout = (Button) findViewById(R.id.cmdLogout);
        cmdLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //Mark the user as unregistered and close the app
                GlobalVariables myGlobals = new GlobalVariables(mActivity);
                myGlobals.saveRegistationStatus(mActivity, "unregistered");

                // finishAffinity closes this activity and the activities below it in the task, so
                // the app is closed rather than returning to an earlier screen.
                ActivityCompat.finishAffinity(ProfileActivity.this);
            }
        });

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Reads the saved UserModel and copies its fields into the labels; in the name label a null
     * part shows as the text null through string concatenation.
     */
    public void loadData(){
        GlobalVariables myGlobals=new GlobalVariables(mActivity);
        UserModel details=myGlobals.getMyRegistrationDetails();
        lblNameSurname.setText(details.firstName+" "+details.surname);
        lblDueDate.setText(details.expectedBirthDate);
        lblEmail.setText(details.email);
        lblPhone.setText(details.phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume so that details saved while another screen was open appear on
        // return.
        loadData();
    }
}
