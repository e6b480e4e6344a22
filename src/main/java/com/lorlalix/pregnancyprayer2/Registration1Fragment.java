/*
 * Holds the six text fields of the first registration step; allowNext validates them and, when
 * they pass, writes them into the registration details kept through GlobalVariables. The host
 * activity must implement OnFragmentInteractionListener or attaching throws.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorlalix.pregnancyprayer2.data.UserModel;

/**
 * First page of the registration wizard: name, contact details and password.
 */
public class Registration1Fragment extends Fragment {
    Context mActivity;
    EditText txtFirstName, txtSurname, txtEmailAddress, txtPhone, txtPassword1, txtPassword2;
    View rootView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Registration1Fragment() {
        // Required empty public constructor
    }

    /**
     * The arguments travel in a Bundle so the system can recreate the fragment through the empty
     * constructor.
     */
    public static Registration1Fragment newInstance(String param1, String param2) {
        Registration1Fragment fragment = new Registration1Fragment();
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

    /**
     * The views are looked up after inflation and kept in fields that allowNext reads, so calling
     * allowNext before this has run throws NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_registration1, container, false);

        // Kept for building CommonFunctions and GlobalVariables in allowNext.
        mActivity = getActivity();

        txtFirstName = (EditText) rootView.findViewById(R.id.txtFirstName);
        txtSurname = (EditText) rootView.findViewById(R.id.txtSurname);
        txtEmailAddress = (EditText) rootView.findViewById(R.id.txtEmailAddress);
        txtPhone = (EditText) rootView.findViewById(R.id.txtPhone);
        txtPassword1 = (EditText) rootView.findViewById(R.id.txtPassword1);
        txtPassword2 = (EditText) rootView.findViewById(R.id.txtPassword2);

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
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Thrown at attach, so a host without the interface fails as soon as the fragment is
            // added.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no call reaches an activity this fragment has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows an error box and returns false when a field is empty or the passwords differ.
     * Otherwise stores the details, with the password hashed, and returns true.
     */
    public boolean allowNext(){
        // The text is read fresh on each call, with no trimming.
        String firstName = txtFirstName.getText().toString();
        String surname = txtSurname.getText().toString();
        String email = txtEmailAddress.getText().toString();
        String phone = txtPhone.getText().toString();
        String password1 = txtPassword1.getText().toString();
        String password2 = txtPassword2.getText().toString();

        // Only a truly empty string fails; a field of spaces counts as filled, e.g. a first name
        // of " " passes.
        if (firstName.equals("") || surname.equals("") || email.equals("") || phone.equals("")
                || password1.equals("") || password2.equals("")){
            // Returns right after the first failed rule, so at most one error box shows per call.
            new CommonFunctions(mActivity).ShowErrorBox("Please fill in all the fields before proceeding.", "Registration");
            return false;
        }

        // The comparison is exact and case-sensitive, so "Secret1" and "secret1" are rejected as
        // different.
        if (!password1.equals(password2)){
            // Both password fields keep their text; only the message asks for re-entry.
            new CommonFunctions(mActivity).ShowErrorBox("The passwords you entered do not match. Please re-enter them.", "Registration");
            return false;
        }

        GlobalVariables myGlobal = new GlobalVariables(mActivity);
        // Read, change, save keeps the other registration fields as they were.
        UserModel reg = myGlobal.getMyRegistrationDetails();
        reg.firstName = firstName;
        reg.surname = surname;
        reg.email = email;
        reg.phone = phone;
        // Only password1 is hashed, as both entries are equal by this point; the plain text is not
        // put into the details.
        reg.password = Encryption.hashPassword(password1);
        myGlobal.saveMyRegistrationDetails(reg);

        return true;
    }
}
