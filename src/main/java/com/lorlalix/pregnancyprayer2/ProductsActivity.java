/*
 * Shows in-app purchase cards and starts the billing flow for the devotional product. onCreate
 * swaps the action bar for a blank custom view and reads the "toDisplay" extra, then
 * displayNecessaryProducts decides which cards are visible. Because getProductsTheyDontHave
 * returns "all" for every input, the journal card ends up hidden and the devotional card shown.
 * Only the devotional button acts, opening an AppBilling connection.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class ProductsActivity extends AppCompatActivity {

    Button cmdGetJournal, cmdGetDevotional;
    CardView cardJournal, cardDevotional;
    Context mActivity;
    Intent launchIntent;
    String toDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products);

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        actionBar.setBackgroundDrawable(colorDrawable);
        // Replaces the bar's title with the blank top_action_blank layout on a white background.
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.top_action_blank, null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(v);



        mActivity = this;

        //get intent
        launchIntent = getIntent();
        try{
            toDisplay = launchIntent.getStringExtra("toDisplay");
        }catch (Exception ex){
            toDisplay = "all";
        }

        //add reffs to buttons.
        cmdGetJournal = (Button) findViewById(R.id.cmdGetJournal);
        cmdGetDevotional = (Button) findViewById(R.id.cmdGetDevotional);
        cardDevotional = (CardView) findViewById(R.id.cardDevotional);
        cardJournal = (CardView) findViewById(R.id.cardJournal);

        displayNecessaryProducts();

        // One AppBilling instance is created up front and reused by every devotional tap.
        final AppBilling appBilling = new AppBilling(mActivity);

        //add listeners
        cmdGetJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //add listeners
        cmdGetDevotional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBilling.initConnection();
            }
        });

    }

    private void displayNecessaryProducts(){

        // The incoming value is overwritten here, so the intent extra does not change which cards
        // show.
        toDisplay = getProductsTheyDontHave(toDisplay);

        // The journal card is hidden in every branch; "all" and "devotional" show only the
        // devotional card, "journal" hides both, and any other value leaves the layout's defaults.
        if(toDisplay.equals("all")){
            cardJournal.setVisibility(View.GONE);
            cardDevotional.setVisibility(View.VISIBLE);
        }else if(toDisplay.equals("journal")){
            cardJournal.setVisibility(View.GONE);
            cardDevotional.setVisibility(View.GONE);
        }else if(toDisplay.equals("devotional")){
            cardJournal.setVisibility(View.GONE);
            cardDevotional.setVisibility(View.VISIBLE);
        }

    }

    private String getProductsTheyDontHave(String lastPage){

        return "all";

    }
}
