/*
 * Shows the "description" argument as its message and removes itself with a fade when OK is
 * tapped. The host activity must implement OnFragmentInteractionListener or attaching throws, and
 * the listener is kept only from attach to detach. onCreateView reads the arguments without a null
 * check, so they must be set before the fragment is added.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Lightbox showing the "description" argument; OK removes it.
 */
public class ErrorBoxFragment extends Fragment {
    /**
     * Keys used by newInstance; the "description" key read in onCreateView is separate from them.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    View rootView;
    Context mActivity;
    Button cmdOK;
    TextView lblDescription;

    public ErrorBoxFragment() {
        // Required empty public constructor
    }

    public static ErrorBoxFragment newInstance(String param1, String param2) {
        ErrorBoxFragment fragment = new ErrorBoxFragment();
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
        mActivity = getActivity();

        rootView = inflater.inflate(R.layout.fragment_error_box, container, false);
        lblDescription = (TextView) rootView.findViewById(R.id.lblDescription);
        cmdOK = (Button) rootView.findViewById(R.id.cmdOK);

        // A missing "description" key gives null, which leaves the label empty.
        lblDescription.setText(getArguments().getString("description"));

        cmdOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLightbox();
            }
        });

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
            // Thrown during attach, so a wrong host fails as soon as the box is added.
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

    public void closeLightbox() {
        // getActivity() returns null once detached, so this may run only while the fragment is
        // attached.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Slot order is enter, exit, popEnter and popExit, where 0 means no animation.
        ft.setCustomAnimations(R.anim.lightbox_fade_out, 0, R.anim.lightbox_fade_out, 0);
        ft.remove(this);
        // commit runs the removal later on the main thread and throws IllegalStateException once
        // the activity has saved its state.
        ft.commit();
    }
}
