/*
 * Collects a free-text comment and hands it to UpSync for sending. The send button builds a
 * FeedbackModel from the stored user's id and the text, tagged as "Comment". It then disables
 * itself, and EnableSendButton is the public way to turn it back on. The close button removes the
 * fragment from the host activity without animation.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlalix.pregnancyprayer2.data.FeedbackModel;

/**
 * The host must implement OnFragmentInteractionListener, since onAttach throws otherwise.
 */
public class FeedbackFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View v;
    EditText txtCompose;
    ImageButton cmdCloseLightBox;
    Button cmdOK;

    private OnFragmentInteractionListener mListener;
    Context mActivity;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeedbackFragment.
     */
    public static FeedbackFragment newInstance(String param1, String param2) {
        FeedbackFragment fragment = new FeedbackFragment();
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
        v  = inflater.inflate(R.layout.fragment_feedback, container, false);
        // mActivity is taken here rather than in onAttach, so the click handlers below rely on
        // onCreateView having run.
        mActivity = this.getActivity();
        txtCompose = (EditText)v.findViewById(R.id.txtCompose);
        cmdOK = (Button)v.findViewById(R.id.cmdOK);
        cmdCloseLightBox = (ImageButton) v.findViewById(R.id.cmdCloseLightBox);

        cmdOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text does nothing and shows no message. Whitespace-only text is not empty
                // and is sent.
                if(!txtCompose.getText().toString().isEmpty()){

                    FeedbackModel f = new FeedbackModel();

                    // The user id is read from the saved registration details on each tap.
                    f.userId = new GlobalVariables(mActivity).getMyRegistrationDetails().id;
                    f.message = txtCompose.getText().toString();
                    f.feedbackType = "Comment";
                    // The toast shows before SendFeedback is called. The button stays disabled,
                    // blocking repeat taps, until EnableSendButton is called.
                    Toast.makeText(mActivity, "Sending your feedback. Please wait..." , Toast.LENGTH_LONG).show();
                    cmdOK.setEnabled(false);
                    UpSync up = new UpSync(mActivity);
                    up.SendFeedback(f);

                }
            }
        });

        cmdCloseLightBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLightbox();
            }
        });
        return  v;
    }

    /**
     * Needs onCreateView to have run, because cmdOK is null before that.
     */
    public  void EnableSendButton(){
        cmdOK.setEnabled(true);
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
     * Removal happens at once through the activity's support fragment manager, so the fragment
     * must still be attached.
     */
    public void closeLightbox(){
        FragmentManager manager = this.getActivity().getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove(this);
        trans.commit();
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
