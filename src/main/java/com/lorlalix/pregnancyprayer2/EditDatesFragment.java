/*
 * Lets the user change the pregnancy dates held in the stored registration profile. onCreateView
 * binds the spinner, date picker and save button, then presets the picker from the saved expected
 * birth date. On save, the picked day is read either as a due date or as a conception date and
 * checked against the current time. The other date is set 40 weeks away, and both are written back
 * as yyyy-MM-dd strings and pushed with UpSync. The host ProfileActivity then reloads before this
 * fragment removes itself.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorlalix.pregnancyprayer2.data.UserModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Must be hosted by an activity that implements OnFragmentInteractionListener, since onAttach
 * throws otherwise. Saving also casts the host to ProfileActivity.
 */
public class EditDatesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    View v;
    Context mActivity;
    Spinner spnChoice;
    DatePicker datePicker;
    Button cmdSave;
    public EditDatesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EditDatesFragment.
     */
    public static EditDatesFragment newInstance(String param1, String param2) {
        EditDatesFragment fragment = new EditDatesFragment();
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
        View v  = inflater.inflate(R.layout.fragment_edit_dates, container, false);
        // mActivity must be set before setDateStringFromPicker runs, because that method builds
        // GlobalVariables from it.
        mActivity = this.getActivity();
        spnChoice = (Spinner)v.findViewById(R.id.spnChoice);
        datePicker = (DatePicker)v.findViewById(R.id.datePicker);

        // Runs only after datePicker is bound, since it writes into the picker. A stored date that
        // neither pattern can parse throws out of onCreateView.
        setDateStringFromPicker();
        cmdSave =(Button)v.findViewById(R.id.cmdSave);
        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any spinner text other than the exact due-date label counts as a conception
                // date.
                String dateType = "conception";

                if(spnChoice.getSelectedItem().toString().equals("I know my due date")){
                    dateType = "dueDate";
                }

                // DatePicker months are 0-based like Calendar's, so they pass straight to set.
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // set changes only year, month and day, so the time of day and milliseconds from
                // getInstance remain. Picking today therefore gives a value a few milliseconds
                // before date_today, which is read later.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, month, day);
                long date_selected = selectedDate.getTimeInMillis();

                Calendar currentDate = Calendar.getInstance();
                long date_today = currentDate.getTimeInMillis();


                // A due date must lie strictly after now, and a conception date at or before now.
                // Because the time of day is kept, today fails as a due date but passes as a
                // conception date. Either failure shows an error box and leaves the profile
                // unchanged.
                if(spnChoice.getSelectedItem().toString().equals("I know my due date")){
                    if(date_selected <= date_today){
                        new CommonFunctions(mActivity).ShowErrorBox("You have entered an invalid due date. Please check and re-enter it." ,"Profile");
                        return;
                    }

                }else{
                    if(date_selected > date_today){
                        new CommonFunctions(mActivity).ShowErrorBox("You have entered an invalid due date. Please check and re-enter it." ,"Profile");
                        return;
                    }

                }



                //convert to yyyy-mm-dd
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                String edd = "";
                String lmp ="";
                // The picked date fills one field, and 40 weeks (280 days) added or subtracted
                // gives the other. A due date also sets a start date 280 days earlier, and a
                // conception date sets a due date 280 days later.
                if(dateType.equals("dueDate")){
                    //edd
                    edd = formatter.format(selectedDate.getTime());
                    selectedDate.add(Calendar.WEEK_OF_YEAR, -40);
                    lmp = formatter.format(selectedDate.getTime());
                }else{
                    //lmp
                    lmp = formatter.format(selectedDate.getTime());
                    selectedDate.add(Calendar.WEEK_OF_YEAR, 40);
                    edd = formatter.format(selectedDate.getTime());
                }

                // The updated profile is saved locally before UpSync sends it, and then the host,
                // cast to ProfileActivity, reloads its display.
                GlobalVariables g = new GlobalVariables(mActivity);
                UserModel u = g.getMyRegistrationDetails();
                u.expectedBirthDate = edd;
                u.dateOfConception = lmp;
                g.saveMyRegistrationDetails(u);
                UpSync upSync = new UpSync(mActivity);
                upSync.registerProfile();
                Toast.makeText(mActivity, "Expected date of delivery updated!" ,Toast.LENGTH_SHORT ).show();
                ((ProfileActivity)mActivity).loadData();
                closeLightbox();
            }
        });
        return  v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
     * Stored dates may be in M/d/yyyy or in the yyyy-MM-dd form that the save handler writes. The
     * first pattern is tried, and any exception falls back to the second, whose own failure is not
     * caught.
     */
    public void setDateStringFromPicker(){
        GlobalVariables g = new GlobalVariables(mActivity);
        UserModel u = g.getMyRegistrationDetails();
        try{
            DateTime d = DateTimeFormat.forPattern("M/d/yyyy").parseDateTime(u.expectedBirthDate);
            // Joda months run 1 to 12 while DatePicker expects 0 to 11, hence the minus one.
            datePicker.updateDate(d.getYear(), (d.getMonthOfYear() - 1), d.getDayOfMonth());

        }catch (Exception ex){
            DateTime d = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(u.expectedBirthDate);
            datePicker.updateDate(d.getYear(), (d.getMonthOfYear() - 1), d.getDayOfMonth());
        }



    }

    /**
     * Removes the fragment at once through the activity's support fragment manager, so the
     * fragment must still be attached.
     */
    public void closeLightbox(){
        //Remove fragment from page.
        FragmentTransaction ft =  getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
