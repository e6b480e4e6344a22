/*
 * Shows one pregnancy day at a time: when the view is created it works out today's day number from
 * stored settings and the user's registration, then loads that day's development text, prayer,
 * week image and devotional from local SQLite tables. The fields uni_currentday, showDay and
 * navDay are shared state: getCurrentDetails sets all three, the back and forward buttons step
 * from uni_currentday, and showDBInfo and displayDevotionalContent write the day shown back into
 * uni_currentday. The save buttons add bookmarks, skipping a source and day already saved, then
 * ask the host activity to reload and sync them. displayDevotional chooses between the devotional
 * panel and the purchase prompt, on creation and on every resume.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorlalix.pregnancyprayer2.data.BookmarkModel;
import com.lorlalix.pregnancyprayer2.data.UserModel;
import com.makeramen.roundedimageview.RoundedImageView;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    Context mActivity;
    RelativeLayout relNoDevotional,relDevotionalContent;

    RoundedImageView imgBaby;
    private String mParam1,mParam2;
    TextView lblDay, lblDailyPrayer, lblDailyDevelopment,lblDevotional,lblDevotionalScripture;
    ImageButton cmdNavForward, cmdNavBack, cmdShare, cmdSaveDevotional,cmdSavePrayer;
    Button cmdGetDevotional;
    /**
     * uni_currentday is the day on screen, showDay is today's computed day and serves as the
     * forward limit, and navDay is the day last requested; showDBInfo hides the forward button
     * when navDay equals showDay.
     */
    int navDay,uni_currentday, showDay;
    SQLiteDatabase database;
    /**
     * Columns read from tbl_values; getCurrentDetails then picks rows by cursor position, not by
     * setting name.
     */
    private static final String[] fields = new String[] { "setting","value","_id" };


    private OnFragmentInteractionListener mListener;

    public HomeFragment() {
    }

    public static HomeFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments bundle and are read back into mParam1 and mParam2
        // in onCreate.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // mActivity is the host activity; the baby-image click and saveBookmark cast it to
        // HomeActivity, so any other host makes those casts throw.
        this.mActivity = getActivity();

         relDevotionalContent = (RelativeLayout) rootView.findViewById(R.id.relDevotionalContent);
        relNoDevotional = (RelativeLayout) rootView.findViewById(R.id.relNoDevotional);


        lblDailyDevelopment = (TextView) rootView.findViewById(R.id.lblDailyDevelopment);
        lblDailyPrayer = (TextView) rootView.findViewById(R.id.lblDailyPrayer);
        lblDay = (TextView) rootView.findViewById(R.id.lblDay);
        lblDevotional = (TextView) rootView.findViewById(R.id.lblDevotional);
        lblDevotionalScripture = (TextView) rootView.findViewById(R.id.lblDevotionalScripture);
        cmdSaveDevotional = (ImageButton) rootView.findViewById(R.id.cmdSaveDevotional);
        cmdSavePrayer = (ImageButton) rootView.findViewById(R.id.cmdSavePrayer);
        cmdGetDevotional = (Button) rootView.findViewById(R.id.cmdGetDevotional);
        cmdShare = (ImageButton) rootView.findViewById(R.id.cmdShare);
        cmdNavBack = (ImageButton) rootView.findViewById(R.id.cmdNavBack);
        cmdNavForward = (ImageButton) rootView.findViewById(R.id.cmdNavForward);

        cmdNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one day back from the day on screen, with day 1 as the floor where the
                // back button is hidden; for example, viewing day 2 gives navDay 1 and the back
                // button disappears.
                navDay = uni_currentday - 1;
                if (navDay <= 1) {
                    navDay = 1;
                    cmdNavBack.setVisibility(View.GONE);
                    cmdNavForward.setVisibility(View.VISIBLE);

                } else {
                    cmdNavBack.setVisibility(View.VISIBLE);
                    if (navDay != uni_currentday) {
                        cmdNavForward.setVisibility(View.VISIBLE);
                    }
                }
                showDBInfo(String.valueOf(navDay));

            }
        });

        cmdNavForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps one day forward from the day on screen; reaching or passing showDay hides
                // the forward button, so with today at 150 and day 149 on screen, navDay becomes
                // 150 and forward disappears.
                navDay = uni_currentday + 1;

                if (navDay >= showDay) {
                    cmdNavBack.setVisibility(View.VISIBLE);
                    cmdNavForward.setVisibility(View.GONE);

                } else {
                    cmdNavBack.setVisibility(View.VISIBLE);
                    if (navDay != uni_currentday) {
                        cmdNavBack.setVisibility(View.VISIBLE);
                    }
                }
                showDBInfo(String.valueOf(navDay));

            }
        });

        cmdSavePrayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BookmarkModel bookmarkModel=new BookmarkModel();
                bookmarkModel.prayer=lblDailyPrayer.getText().toString().trim();
                // The day stored comes from GlobalVariables.getCurrentDay, not from navDay or
                // uni_currentday.
                bookmarkModel.day=GlobalVariables.getCurrentDay(mActivity);
                bookmarkModel.timeStamp=new org.joda.time.DateTime().toString();
                bookmarkModel.source="prayer";

                // saveBookmark returns 1 only after the insert; 0 means a bookmark already exists
                // for this source and day, or a failure, and no message is shown.
                int result=saveBookmark(bookmarkModel);

                if(result==1)
                {
                    new CommonFunctions(mActivity).showSaveSuccess("prayer");
                }

            }
        });

        cmdSaveDevotional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // The devotional is saved only when the registration shows it was bought; otherwise
            // the tap does nothing.
            if (new GlobalVariables(mActivity).getMyRegistrationDetails().hasDevotional) {//user has already bought
                BookmarkModel bookmarkModel = new BookmarkModel();
                // The scripture goes into the prayer field and the devotional body into content,
                // so doesBookMarkExist can still match on source and day alone.
                bookmarkModel.prayer = lblDevotionalScripture.getText().toString().trim();
                bookmarkModel.content = lblDevotional.getText().toString().trim();
                bookmarkModel.day = GlobalVariables.getCurrentDay(mActivity);
                bookmarkModel.timeStamp = new DateTime().toString();
                bookmarkModel.source = "devotional";

                int result = saveBookmark(bookmarkModel);

                if (result == 1) {
                    new CommonFunctions(mActivity).showSaveSuccess("devotional entry");
                }
            }
            }
        });

        cmdGetDevotional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Opens the products screen with the extra toDisplay set to "devotional".
        Intent intent=new Intent(mActivity,ProductsActivity.class);
        intent.putExtra("toDisplay","devotional");
        startActivity(intent);

            }
        });

        imgBaby = (RoundedImageView) rootView.findViewById(R.id.imgBaby);

        imgBaby.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                         // Adds the weekly screen over the relFragChild container under the
                         // back-stack name "Weekly", so Back removes it; it always opens with
                         // dayNo "1", whatever day is on screen.
                         FragmentTransaction ft = ((HomeActivity) mActivity).getSupportFragmentManager().beginTransaction();
                        Fragment itemFragment = new WeeklyDevFragment();
                        Bundle args = new Bundle();
                        args.putString("dayNo", "1");
                        itemFragment.setArguments(args);

                        ft.setCustomAnimations(R.anim.lightbox_fade_in, R.anim.lightbox_fade_out);
                        String backStateName = "Weekly";
                        ft.add(R.id.relFragChild, itemFragment, backStateName);
                        ft.addToBackStack(backStateName);
                        ft.commit();


                    }
                });

        imgBaby.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        RoundedImageView view = (RoundedImageView) v;
                        // While pressed, the image is darkened with a semi-transparent black
                        // filter; SRC_ATOP tints only the pixels the drawable already paints.
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    // Clearing on cancel as well as up stops a drag off the image from leaving it
                    // dark.
                    case MotionEvent.ACTION_CANCEL: {
                        RoundedImageView view = (RoundedImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // gets the tap.
                return false;
            }
        });

        cmdShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share your daily prayer");
                // The shared text is the prayer on screen plus a fixed footer, offered through the
                // system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, lblDailyPrayer.getText().toString().trim() + "\n\n-Pregnancy Prayer Guide App.\n\nDownload on http://app-download.example/");
                startActivity(Intent.createChooser(sendIntent, "Share URL"));
            }
        });

        // Both calls need the views bound above; getCurrentDetails ends in showDBInfo, which fills
        // the labels and the image.
        displayDevotional();

        getCurrentDetails();

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards to the host only while attached; onDetach clears mListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again on every resume, so a purchase recorded while another screen was in front
        // shows the devotional panel on return.
        displayDevotional();
    }

    public void displayDevotional() {
        // The stored devotional status is set to true once the registration shows a purchase and
        // is never cleared here, so after that the panel stays visible whatever the registration
        // later holds.
        UserModel myUserDetails=new GlobalVariables(mActivity).getMyRegistrationDetails();

        if(!GlobalVariables.getDevotionalStatus(mActivity))
        {
            if(myUserDetails.hasDevotional)//user has already bought
            {
                GlobalVariables.saveDevotionalStatus(mActivity,true);
            }
        }

        if (GlobalVariables.getDevotionalStatus(mActivity)) {
            relDevotionalContent.setVisibility(View.VISIBLE);
            relNoDevotional.setVisibility(View.GONE);

        } else {
            relDevotionalContent.setVisibility(View.GONE);
            relNoDevotional.setVisibility(View.VISIBLE);
        }
    }

    public void getCurrentDetails() {

        int duration_in_Weeks,duration_in_Days;

        DBHelper dbhelper1 = new DBHelper(mActivity);
        database = dbhelper1.getReadableDatabase();

        boolean u_countDown = false;

        // Row 3 holds the counting mode, and row 1 or row 2 supplies a millisecond timestamp, so
        // this depends on the rows of tbl_values staying in that order.
        Cursor c1 = this.database.query("tbl_values", fields, null, null, null, null, null);
        c1.moveToPosition(3);
        String conception = c1.getString(c1.getColumnIndex("value"));

        // "do_conception" selects counting the time elapsed since the stored conception date. Any
        // other value counts down towards dtDue.
        if (conception.equals("do_conception")) {
            u_countDown = false;
            c1.moveToPosition(1);
        } else {
            u_countDown = true;
            c1.moveToPosition(2);
        }
        String u_edd = c1.getString(c1.getColumnIndex("value"));

        // Long.valueOf throws NumberFormatException unless the stored value is a plain number.
        long Tmillis = Long.valueOf(u_edd).longValue();



        // parse the expected birth date
        UserModel user = new GlobalVariables(mActivity).getMyRegistrationDetails();

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTimeFormatter formatter2 = DateTimeFormat.forPattern("MM/dd/yyyy");

        DateTime dtDue=new DateTime();

        // Tries the yyyy-MM-dd pattern first, then MM/dd/yyyy; if the second parse also fails, its
        // exception leaves this method.
        try {
            dtDue=DateTime.parse(user.expectedBirthDate, formatter);
        } catch (Exception e) {
            dtDue = DateTime.parse(user.expectedBirthDate, formatter2);
        }
        // In conception mode dtDue is replaced by the stored conception timestamp, so from here on
        // it holds a start date rather than a due date.
        if (!u_countDown) {
            dtDue = new DateTime(Tmillis);
        }

        c1.close();
        database.close();
        DateTime currDate=new DateTime();

        // Counting down gives 40 minus whole weeks left, so 10 weeks left gives week 30;
        // conception mode counts whole weeks since conception, and weeksBetween truncates partial
        // weeks.
        if(u_countDown) {
           Weeks weekz= Weeks.weeksBetween(currDate, dtDue);
            duration_in_Weeks=weekz.getValue(0);
            duration_in_Weeks=(40-duration_in_Weeks);
        }
        else {
            Weeks weekz= Weeks.weeksBetween(dtDue, currDate);
            duration_in_Weeks=weekz.getValue(0);
        }

        // Picks the image in four-week bands, with anything past week 32 using month_9; showDBInfo
        // later replaces it with the image for the week stored in tblmain when that row loads.
        if(duration_in_Weeks<=4) {
            imgBaby.setImageResource(R.drawable.month_1);
        }

        if(duration_in_Weeks>4 && duration_in_Weeks<=8) {
            imgBaby.setImageResource(R.drawable.month_2);
        }

        if(duration_in_Weeks>8 && duration_in_Weeks<=12) {
            imgBaby.setImageResource(R.drawable.month_3);
        }

        if(duration_in_Weeks>12 && duration_in_Weeks<=16) {
            imgBaby.setImageResource(R.drawable.month_4);
        }

        if(duration_in_Weeks>16 && duration_in_Weeks<=20) {
            imgBaby.setImageResource(R.drawable.month_5);
        }

        if(duration_in_Weeks>20 && duration_in_Weeks<=24){
            imgBaby.setImageResource(R.drawable.month_6);
        }

        if(duration_in_Weeks>24 && duration_in_Weeks<=28){
            imgBaby.setImageResource(R.drawable.month_7);
        }

        if(duration_in_Weeks>28 && duration_in_Weeks<=32){
            imgBaby.setImageResource(R.drawable.month_8);
        }

        if(duration_in_Weeks>32 && duration_in_Weeks<=36){
            imgBaby.setImageResource(R.drawable.month_9);
        }

        if(duration_in_Weeks>36){
            imgBaby.setImageResource(R.drawable.month_9);
        }

        // Same scheme in days: 280 minus the days left, so 100 days left gives day 180. In the
        // other mode it is the days elapsed since the conception date.
        if(u_countDown)
        {
            Days daysz;
            daysz = Days.daysBetween(currDate, dtDue);
            duration_in_Days=daysz.getValue(0);
            duration_in_Days=(280-duration_in_Days);
        }
        else{
            Days daysz;
            daysz= Days.daysBetween(dtDue, currDate);
            duration_in_Days=daysz.getValue(0);
        }

        // Capping at 279 means this method never starts the screen past day 279. Only forward
        // navigation can request a higher day. Days below 1 start at day 1.
        if(duration_in_Days>279)
        {
            duration_in_Days=279;
        }
        if(duration_in_Days<1)
        {
            duration_in_Days=1;
        }

        // All three start at today, so showDBInfo hides the forward button at once and both
        // buttons step from today.
        uni_currentday=duration_in_Days;
        showDay=duration_in_Days;
        navDay=duration_in_Days;

        showDBInfo(String.valueOf(uni_currentday));
    }

    /**
     * The parameter showDay hides the field of the same name; this.showDay is the forward limit.
     * Integer.valueOf throws on a non-numeric string.
     */
    public void showDBInfo(String showDay) {

        final int u_showday = Integer.valueOf(showDay);
        if (navDay == this.showDay) {
            cmdNavForward.setVisibility(View.GONE);
        }
        // Day 0 returns before any label or uni_currentday changes.
        if (u_showday == 0) {
            return;
        }

        // Only forward navigation can ask for a day past 279; it shows a fixed message with no
        // database read.
        if(u_showday>279)
        {
            lblDailyDevelopment.setText("Congrats!!! Your baby should be out and about now!");
            lblDailyPrayer.setText("");
        }
        else {
            // Any failure here, such as no row for that day or an unparsable week, is caught and
            // leaves the labels showing the previous day's text.
            try {

                DBHelper dbhelper1 = new DBHelper(mActivity);
                database = dbhelper1.getReadableDatabase();
                // The day is compared as a quoted string against the day column of tblmain.
                Cursor c1 = database.rawQuery("SELECT * FROM " + "tblmain" + " WHERE day = '" + showDay  +"'", null);

                c1.moveToFirst();
                setBabyImage(c1.getString(c1.getColumnIndex("week")));
                lblDailyDevelopment.setText(c1.getString(c1.getColumnIndex("dailydev")));
                lblDailyPrayer.setText(c1.getString(c1.getColumnIndex("prayer")));

                c1.close();
                database.close();

            } catch (Exception e) {

            }

        }

        // uni_currentday moves to the requested day even when the lookup failed, so the next step
        // starts from here.
        uni_currentday = u_showday;
        lblDay.setText(String.valueOf(showDay));

        displayDevotionalContent(showDay);
    }

    /**
     * Parses the week string from tblmain and uses the same four-week bands as getCurrentDetails;
     * for example, week 13 falls in 12 to 16 and shows month_4.
     */
    public void setBabyImage(String weeknumberResult) {
        int dayWeek =Integer.valueOf(weeknumberResult);
        if (dayWeek <= 4) {
            imgBaby.setImageResource(R.drawable.month_1);
        }

        if (dayWeek > 4 && dayWeek <= 8) {
            imgBaby.setImageResource(R.drawable.month_2);
        }

        if (dayWeek > 8 && dayWeek <= 12) {
            imgBaby.setImageResource(R.drawable.month_3);
        }

        if (dayWeek > 12 && dayWeek <= 16) {
            imgBaby.setImageResource(R.drawable.month_4);
        }

        if (dayWeek > 16 && dayWeek <= 20) {
            imgBaby.setImageResource(R.drawable.month_5);
        }

        if (dayWeek > 20 && dayWeek <= 24){
            imgBaby.setImageResource(R.drawable.month_6);
        }

        if (dayWeek > 24 && dayWeek <= 28){
            imgBaby.setImageResource(R.drawable.month_7);
        }

        if (dayWeek > 28 && dayWeek <= 32){
            imgBaby.setImageResource(R.drawable.month_8);
        }

        if (dayWeek > 32 && dayWeek <= 36){
            imgBaby.setImageResource(R.drawable.month_9);
        }

        if (dayWeek > 36){
            imgBaby.setImageResource(R.drawable.month_9);
        }
    }

    public int saveBookmark(BookmarkModel mn){
        int result = 0;

        // A row with the same source and day blocks a second copy, so each source keeps at most
        // one bookmark per day through this method.
        boolean u_dataExist = doesBookMarkExist(mn);
        if (u_dataExist) {
            return 0;
        }
        else{
            try
            {
                final DBHelperNew mHelper = new DBHelperNew(mActivity);
                SQLiteDatabase bookmarkDatabase = mHelper.getReadableDatabase();

                ContentValues cv = new ContentValues();

                cv.put("id", mn.id);
                cv.put("day", mn.day);
                cv.put("prayer", mn.prayer);
                cv.put("content", mn.content);
                cv.put("timeStamp", mn.timeStamp);
                cv.put("source", mn.source);
                // Each new row starts with synced set to 0, and CheckAndSendBookmarks runs right
                // after the insert.
                cv.put("synced", 0);

                bookmarkDatabase.insert("Bookmarks", null, cv);
                bookmarkDatabase.close();

                ((HomeActivity)mActivity).reloadBookmarkEntries();//reload the bookmark data
                new UpSync(mActivity).CheckAndSendBookmarks();

                return 1;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 0;
            }
        }
    }

    private void displayDevotionalContent(String showDay) {
        final int u_showday = Integer.valueOf(showDay);

        // Days past 279 show the day 279 devotional; after the recursive call, lblDay and
        // uni_currentday are set to the original day, so day 281 shows day 279's text under the
        // label 281.
        if (u_showday > 279) {
            displayDevotionalContent("279");
        }
        else {

            try{

                // Devotionals come from DBHelperNew, a different helper from the DBHelper that
                // holds tblmain. The connection goes into the shared database field.
                DBHelperNew dbhelper1 = new DBHelperNew(mActivity);
                database = dbhelper1.getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * FROM Devotional WHERE day = '" + showDay + "'", null);

                cursor.moveToFirst();

                String scripture = cursor.getString(cursor.getColumnIndex("scripture"));
                String detail = cursor.getString(cursor.getColumnIndex("detail"));

                lblDevotionalScripture.setText(scripture);
                lblDevotional.setText(detail);

                cursor.close();
                database.close();
            }
            catch (Exception e){

            }
        }

        uni_currentday = u_showday;
        lblDay.setText(String.valueOf(showDay));
    }

    /**
     * Returns true when at least one Bookmarks row has the same source and day; the day is
     * converted with String.valueOf before it is bound.
     */
    public boolean doesBookMarkExist(BookmarkModel user)
    {
        String selectString = "SELECT * FROM " + "Bookmarks" + " WHERE source = ? AND day = ?";

        DBHelperNew mHelper=new DBHelperNew(mActivity);
        SQLiteDatabase db=mHelper.getReadableDatabase();

        // values are bound as arguments rather than concatenated into the query
        Cursor cursor = db.rawQuery(selectString, new String[] { String.valueOf(user.source), String.valueOf(user.day) });

        boolean hasObject = false;
        if(cursor.getCount() != 0){
            hasObject = true;
        }
        cursor.close();
        db.close();

        return hasObject;
    }
}
