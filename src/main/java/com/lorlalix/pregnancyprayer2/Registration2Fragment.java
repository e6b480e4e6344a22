/*
 * Registration step where the user says whether the picked date is a due date or a conception
 * date. allowNext checks the date against the current moment, derives the other date 40 weeks
 * away, and writes both into the stored registration details. The views it reads are found in
 * onCreateView, so allowNext and getDateStringFromPicker work only after the view exists. The host
 * activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.lorlalix.pregnancyprayer2.data.UserModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Registration2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Registration2Fragment extends Fragment {
    Context mActivity;
    Spinner spnChoice;
    DatePicker datePicker;
    View rootView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Registration2Fragment() {
        // Required empty public constructor
    }

    public static Registration2Fragment newInstance(String param1, String param2) {
        Registration2Fragment fragment = new Registration2Fragment();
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
        rootView= inflater.inflate(R.layout.fragment_registration2, container, false);

        // The host activity is kept as the Context for GlobalVariables and CommonFunctions in
        // allowNext.
        mActivity = getActivity();

        spnChoice=(Spinner) rootView.findViewById(R.id.spnChoice);
        datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener.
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
        // Cleared so that onButtonPressed skips the callback once the fragment is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns false after showing an error box when the date is on the wrong side of now;
     * otherwise it saves both dates and returns true.
     */
    public boolean allowNext(){
        //read the selected choice
        String chReason = spnChoice.getSelectedItem().toString();
        String expectedBirthDate="";
        String dateOfConception="";

        String choice="conception";
        // Only this exact spinner text selects the due-date mode; any other item is treated as a
        // conception date.
        if (chReason.equals("I know my due date")) choice="dueDate";

        //A due date must lie in the future, a conception date must not
        int day=datePicker.getDayOfMonth();
        int month=datePicker.getMonth();
        int year=datePicker.getYear();
        Calendar c = Calendar.getInstance();
        // set changes only year, month and day, so c keeps the time of day from getInstance.
        // Because c2 is taken later, picking today gives a value at or below todayInMillis: today
        // is rejected as a due date but accepted as a conception date.
        c.set(year,month,day);
        long selDateInMillis=c.getTimeInMillis();
        Calendar c2 = Calendar.getInstance();
        long todayInMillis=c2.getTimeInMillis();

        // Tests the same spinner text as the choice above, so a due date must be strictly in the
        // future and a conception date must not be later than now.
        if (spnChoice.getSelectedItem().toString().equals("I know my due date")){
            if (selDateInMillis<=todayInMillis){
                CommonFunctions myCF=new CommonFunctions(mActivity);
                myCF.ShowErrorBox("You have entered an invalid due date. Please check and re-enter it.","Registration");
                return false;
            }
        }else{
            if (selDateInMillis>todayInMillis){
                CommonFunctions myCF=new CommonFunctions(mActivity);
                myCF.ShowErrorBox("You have entered an invalid due date. Please check and re-enter it.","Registration");
                return false;
            }
        }

        // Both dates are stored as text in yyyy-MM-dd form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (choice.equals("dueDate")){
            expectedBirthDate= simpleDateFormat.format(c.getTime());

            //Calculate date of Conception = 40 weeks before Due date
            c.add(Calendar.WEEK_OF_YEAR, -40);
            dateOfConception= simpleDateFormat.format(c.getTime());
        }else{
            dateOfConception=simpleDateFormat.format(c.getTime());
            //Calc expected birth date = 40 weeks from above date
            c.add(Calendar.WEEK_OF_YEAR, 40);
            expectedBirthDate=simpleDateFormat.format(c.getTime());
        }

        //Save dates in Local
        GlobalVariables myGlobal=new GlobalVariables(mActivity);
        // The existing details are loaded and only the two date fields are overwritten, so the
        // other saved fields are kept when the model is written back.
        UserModel reg= myGlobal.getMyRegistrationDetails();
        reg.expectedBirthDate=expectedBirthDate;
        reg.dateOfConception=dateOfConception;
        myGlobal.saveMyRegistrationDetails(reg);

        return true;
    }

    /**
     * Formats the picker's current date as yyyy-MM-dd without any of the checks in allowNext.
     */
    public String getDateStringFromPicker(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }
}
