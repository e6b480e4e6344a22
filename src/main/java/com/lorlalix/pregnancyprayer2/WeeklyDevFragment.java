/*
 * Shows pregnancy progress in a lightbox. onCreateView wires the close button and calls
 * getCurrentDetails. That method reads the mode and a stored date from tbl_values, counts weeks
 * and days either down to the registered birth date or up from the stored conception date, picks a
 * month image and passes the day number to showDBInfo. showDBInfo fills the week text from
 * tblmain. Both methods share the database field, but each opens and closes its own connection.
 * Closing plays a fade-out and then removes the fragment.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlalix.pregnancyprayer2.data.UserModel;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WeeklyDevFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link WeeklyDevFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WeeklyDevFragment extends Fragment {
    // DECLARATION OF VARIABLES --------------------------------------------------------------------
    View v;
    Context mActivity;
    Intent i;
    ImageView weekView;

    /**
     * Columns read from tbl_values; getCurrentDetails looks up "value" by name, so the order here
     * does not matter.
     */
    private static final String[] fields = {"setting", "value", "_id"};
    Bundle bundle;

    ImageButton cmdCloseLightbox;

    SQLiteDatabase database;

    // ---------------------------------------------------------------------------------------------

    // EVENT LISTENERS -----------------------------------------------------------------------------
    private OnFragmentInteractionListener mListener;
    // ---------------------------------------------------------------------------------------------

    // START CLASS FUNCTIONS AND EVENTS ------------------------------------------------------------
    public WeeklyDevFragment() {
        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    // ON CREATE -----------------------------------------------------------------------------------
    public static WeeklyDevFragment newInstance(String param1, String param2) {
        WeeklyDevFragment fragment = new WeeklyDevFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_weekly_dev, container, false);

        mActivity = getActivity();
        bundle = getArguments();

        weekView = (ImageView) v.findViewById(R.id.imgAvatar);

        //LIGHTBOX Controls
        cmdCloseLightbox = (ImageButton) v.findViewById(R.id.cmdCloseLightBox);
        cmdCloseLightbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLightbox();
            }
        });

        // Needs v and weekView set above, because it sets the image and showDBInfo looks up labels
        // inside v.
        getCurrentDetails();

        return v;
    }


    // ---------------------------------------------------------------------------------------------

    // onButtonPressed -----------------------------------------------------------------------------
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host lacks the listener; onDetach clears it so
        // onButtonPressed does nothing afterwards.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // closeLightbox() -----------------------------------------------------------------------------
    public void closeLightbox() {
        // The fragment is removed only when the fade-out finishes, so the view stays visible while
        // it animates.
        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.lightbox_fade_out);
        myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Fragment frag = WeeklyDevFragment.this;
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction fTransaction = manager.beginTransaction();
                fTransaction.setCustomAnimations(R.anim.lightbox_fade_out, 0, R.anim.lightbox_fade_out, 0);
                fTransaction.remove(frag).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // getView() is non-null only between onCreateView and view destruction, so this must be
        // called while the lightbox is showing.
        getView().startAnimation(myFadeOutAnimation);
    }


    public void getCurrentDetails()
    {
        DBHelper dbHelper = new DBHelper(mActivity);
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("tbl_values", fields, null, null, null, null, null);
        Boolean countDown;
        // The query has no ORDER BY, so cursor rows 1, 2 and 3 are zero-based positions in the
        // order SQLite returns them; row 3's value selects the mode.
        cursor.moveToPosition(3);
        if(cursor.getString(cursor.getColumnIndex("value")).equals("do_conception")) {
            cursor.moveToPosition(1);
            countDown=false;
        }
        else
        {
            cursor.moveToPosition(2);
            countDown=true;
        }
        // The chosen row's value must parse as a long even in countdown mode, where the result is
        // not used, or Long.valueOf throws.
        Long epoch = Long.valueOf(cursor.getString(cursor.getColumnIndex("value")));
        GlobalVariables globalVariables =new GlobalVariables(mActivity);
        UserModel u = globalVariables.getMyRegistrationDetails();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTimeFormatter formatter2 = DateTimeFormat.forPattern("MM/dd/yyyy");
        DateTime dt2;
        try {
            // The birth date is parsed in both modes, so a value matching neither pattern throws
            // from the fallback parse even in conception mode.
            dt2 = DateTime.parse(u.expectedBirthDate,formatter);
        }
        catch (Exception e)
        {
            // try with other format later on
            dt2 = DateTime.parse(u.expectedBirthDate,formatter2);
        }
        if (!countDown)
        {
            // conception mode counts up from the stored conception date (epoch milliseconds)
            dt2 = new DateTime(epoch);
        }
        cursor.close();
        database.close();
        // counts down to the stored date or up from it, depending on the stored mode
        Weeks week;
        int weeks;
        if (countDown)
        {
            DateTime dt3 = new DateTime();
            // Whole weeks from now to the due date, counted as negative once the date has passed.
            week = Weeks.weeksBetween(dt3, dt2);
            weeks = week.getValue(0);
        }
        else
        {
            week = Weeks.weeksBetween(dt2,new DateTime());
            weeks = week.getValue(0);
        }

        if (countDown) // in countdown
        {
            // Turns weeks remaining into weeks elapsed over a 40-week term: a due date 10 weeks
            // away gives 40 - 10 = 30, which selects month_8 below.
            weeks=40-weeks;
        }
         // Each four-week band maps to one month image, and a negative week count also falls into
         // month_1. Weeks above 32 all show month_9.
         if (weeks<=4)
        weekView.setImageResource(R.drawable.month_1);
        if (weeks>4 && weeks<=8)
            weekView.setImageResource(R.drawable.month_2);
        if (weeks>8 && weeks<=12)
            weekView.setImageResource(R.drawable.month_3);
        if (weeks>12 && weeks<=16)
            weekView.setImageResource(R.drawable.month_4);
        if (weeks>16 && weeks<=20)
            weekView.setImageResource(R.drawable.month_5);
        if (weeks>20 && weeks<=24)
            weekView.setImageResource(R.drawable.month_6);
        if (weeks>24 && weeks<=28)
            weekView.setImageResource(R.drawable.month_7);
        if (weeks>28 && weeks<=32)
            weekView.setImageResource(R.drawable.month_8);
        if (weeks>32 && weeks<=36)
            weekView.setImageResource(R.drawable.month_9);
        if (weeks>36)
            weekView.setImageResource(R.drawable.month_9);



        // calculate days
        Days day;
        int dayInt;
        if (countDown)
        {
            DateTime dt3 = new DateTime();
            day = Days.daysBetween(dt3, dt2);
            dayInt = day.getValue(0);
        }
        else
        {
            day =Days.daysBetween(dt2,new DateTime());
            dayInt= day.getValue(0);
        }

        if (countDown) // in countdown
        {
            // Same conversion over 280 days: a due date 70 days away gives day 210. A passed due
            // date gives more than 280, which reaches the congratulation branch in showDBInfo.
            dayInt=280-dayInt;
        }

        // Raises days below 1 to day 1, the first row; days past 279 show the message in showDBInfo.
        int day2fetch = dayInt < 1 ? 1 : dayInt;
        showDBInfo(String.valueOf(day2fetch));


    }

    /**
     * Takes the day as a string because it is bound directly as the query argument.
     */
    public void showDBInfo(String position) {
        int dayClicked;
        dayClicked = Integer.valueOf(position);
        Cursor c;
        TextView weekDetails;
        TextView weekNo;
        weekDetails = (TextView) v.findViewById(R.id.lblWeekDetails);
        weekNo = (TextView) v.findViewById(R.id.lblWeekNo);
        // Day 280 and beyond skip the database and show fixed text.
        if (dayClicked > 279) {
            weekDetails.setText("Congrats!!! Your baby should be out and about now!");
            weekNo.setText("Week after 40");

        } else {
            DBHelper dbHelper = new DBHelper(mActivity);
            database = dbHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM tblmain WHERE day = ?";
            c = database.rawQuery(selectQuery, new String[]{position});
            // A row for the day must exist; with none, moveToFirst returns false and the reads
            // below fail.
            c.moveToFirst();

            byte[] weekly = c.getBlob(c.getColumnIndex("weeklydev"));
            // The weeklydev blob is decoded with the platform default charset.
            String weekString = new String(weekly);

            weekDetails.setText(weekString);
            weekNo.setText("Week " + c.getString(c.getColumnIndex("week")));

            c.close();
            database.close();
        }
    }
}
