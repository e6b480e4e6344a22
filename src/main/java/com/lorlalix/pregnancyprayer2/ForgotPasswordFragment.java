/*
 * A fragment that walks a user through a three-stage password reset: enter an email to request a
 * code, enter that code to verify it, then enter a new password. Each button handler reloads the
 * VerificationModel that GlobalVariables keeps in shared preferences, updates one field, saves it,
 * shows the loading overlay and sends a Volley POST. Each response callback hides the overlay and
 * either switches to the next stage panel or shows an error box. After a successful password
 * update it restarts LoginActivity. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorlalix.pregnancyprayer2.data.PostResponse;
import com.lorlalix.pregnancyprayer2.data.VerificationModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ForgotPasswordFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ForgotPasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForgotPasswordFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Inputs for the three stages: email for stage 1, verification code for stage 2, and the
     * password pair for stage 3.
     */
    TextView txtEmailAddress,txtPassword1,txtPassword2,txtVerificationCode;
    /**
     * moveToStage2 and moveToStage3 leave exactly one of the three stage panels visible.
     * relLoading is an overlay shown before each request and hidden again in the success and error
     * callbacks.
     */
    RelativeLayout relStage1,relStage2,relStage3,relLoading;
    /**
     * Working copy of the reset progress. Handlers reload it from gv before changing it, so the
     * saved preferences copy, not this field, carries email, code and stage between steps.
     */
    VerificationModel verificationModel;
    GlobalVariables gv;
    Button cmdNext1,cmdNext2, cmdFinish;
    ImageButton cmdCloseBox;
    TextView lblAction;
    View rootView;
    /**
     * Host activity captured in onCreateView and used as the Context for error boxes, preferences
     * and the request queue; doPasswordResetCompleted also casts it to LoginActivity.
     */
    Context mActivity;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static ForgotPasswordFragment newInstance(String param1, String param2) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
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
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        mActivity = ForgotPasswordFragment.this.getActivity();



        verificationModel = new VerificationModel();
        gv = new GlobalVariables(mActivity);
        // Picks up any progress saved earlier, or a fresh model when nothing is stored, because
        // getVerificationModel never returns null.
        verificationModel = gv.getVerificationModel();

        txtEmailAddress = rootView.findViewById(R.id.txtEmailAddress);
        txtPassword1 = rootView.findViewById(R.id.txtPassword1);
        txtPassword2 = rootView.findViewById(R.id.txtPassword2);
        txtVerificationCode = rootView.findViewById(R.id.txtVerificationCode);

        relLoading = rootView.findViewById(R.id.relLoading);

        relStage1 = rootView.findViewById(R.id.relStage1);
        relStage2 = rootView.findViewById(R.id.relStage2);
        relStage3 = rootView.findViewById(R.id.relStage3);

        cmdNext1 = rootView.findViewById(R.id.cmdNext1);
        cmdNext2 = rootView.findViewById(R.id.cmdNext2);
        cmdFinish = rootView.findViewById(R.id.cmdFinish);
        cmdCloseBox = rootView.findViewById(R.id.cmdCloseBox);
        lblAction = rootView.findViewById(R.id.lblAction2);
        // Stage 1: an empty email stops here with a message. Otherwise the email is saved into the
        // model before the request, so stages 2 and 3 read the address from preferences rather
        // than from this text field.
        cmdNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtEmailAddress.getText().toString().equals("")){
                    new CommonFunctions(mActivity).ShowErrorBox("Please enter the email address to proceed","Login");
                    return;
                }

                lblAction.setText("Processing your reset request.");

                relLoading.setVisibility(View.VISIBLE);
                // Reloading before the write keeps fields saved by other steps, such as the stage,
                // from being overwritten by a stale in-memory copy.
                verificationModel = gv.getVerificationModel();
                verificationModel.emailAddress = txtEmailAddress.getText().toString();
                gv.saveVerificationModel(verificationModel);
                RequestPasswordRequest(verificationModel.emailAddress);

            }
        });

        cmdNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stage 2 accepts any non-empty code; only the server decides whether it is
                // correct.
                if (txtVerificationCode.getText().toString().equals("")){
                    new CommonFunctions(mActivity).ShowErrorBox("Please enter the verification code to proceed","Login");
                    return;
                }

                lblAction.setText("Verifying your code.");

                relLoading.setVisibility(View.VISIBLE);
                verificationModel = gv.getVerificationModel();
                verificationModel.verificationCode = txtVerificationCode.getText().toString();
                gv.saveVerificationModel(verificationModel);

                // The email comes from the stored model written in stage 1, not from the stage 1
                // text field.
                VerifyCode(verificationModel.emailAddress,verificationModel.verificationCode);
            }
        });


        // The checks run in order: first field empty, second field empty, then a mismatch. For
        // example, "abc" and "abd" pass both emptiness checks and are rejected by the third.
        cmdFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtPassword1.getText().toString().equals("")){
                    new CommonFunctions(mActivity).ShowErrorBox("Please enter the new password to proceed","Login");
                    return;
                }
                if (txtPassword2.getText().toString().equals("")){
                    new CommonFunctions(mActivity).ShowErrorBox("Please enter the new password to proceed","Login");
                    return;
                }
                if (!txtPassword1.getText().toString().equals(txtPassword2.getText().toString())){
                    new CommonFunctions(mActivity).ShowErrorBox("The two passwords you entered do not match","Login");
                    return;
                }

                lblAction.setText("Resetting your password");

                relLoading.setVisibility(View.VISIBLE);
                verificationModel = gv.getVerificationModel();
                // Only the upper-cased hash from Encryption.hashPassword is stored in preferences
                // and sent to the server, never the typed text.
                verificationModel.password = Encryption.hashPassword(txtPassword1.getText().toString()).toUpperCase();
                gv.saveVerificationModel(verificationModel);

                UpdatePassword(verificationModel.emailAddress,verificationModel.verificationCode,verificationModel.password);
            }
        });

        cmdCloseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing removes only this fragment. The saved VerificationModel, including its
                // stage, stays in preferences.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(ForgotPasswordFragment.this).commit();
            }
        });
        return rootView;
    }

    /**
     * Forwards the uri to the host only while a listener is attached; after onDetach the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener
        // interface, so mListener can be used without a type check.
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



    public void RequestPasswordRequest(String emailAddress) {
        String Url = GlobalVariables.serverHost + "User/RequestPasswordRequest?emailAddress=" + Uri.encode(emailAddress);

        JSONObject postBody = new JSONObject();
        Uri.Builder uriBuilder = Uri.parse(Url).buildUpon();
        RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);    //this is the Context
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, uriBuilder.toString(), postBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JsonParser parser = new JsonParser();
                        relLoading.setVisibility(View.GONE);

                        // Volley returns an org.json object, so it is turned back into text and
                        // parsed into a Gson tree before it is mapped onto PostResponse.
                        JsonElement mJson =  parser.parse(response.toString());
                        PostResponse m = new Gson().fromJson(mJson, PostResponse.class);
                        if (m.code == 1){
                            moveToStage2();
                        }else{
                            new CommonFunctions(mActivity).ShowErrorBox("Reset request failed. Please try again.","Login");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        relLoading.setVisibility(View.GONE);
                        new CommonFunctions(mActivity).ShowErrorBox("Request failed! Please check your connection and try again","Login");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("emailAddress","user@mail.example");
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Each attempt waits up to 50000 ms, and a backoff multiplier of 1.0 keeps that timeout
        // the same on every retry. The other two requests in this fragment keep Volley's default
        // policy.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0f));
        // Sending is asynchronous: the method returns at once, and Volley later delivers exactly
        // one of the two listeners on the main thread.
        queue.add(jsObjRequest);





    }


    /**
     * Checks the code against the email saved in stage 1. Both values go Uri-encoded in the query
     * string and also as fields of the JSON body. The reply is read as a LoginResponse whose code
     * is compared as the string "1"; a match switches to stage 3.
     */
    public void VerifyCode(String emailAddress, String verificationCode) {
        String Url = GlobalVariables.serverHost + "User/VerifyCode?emailAddress=" + Uri.encode(emailAddress) +
                "&verificationCode=" + Uri.encode(verificationCode);

        Uri.Builder uriBuilder = Uri.parse(Url).buildUpon();



        JSONObject mainObj = null;
        try {

            // Post parameters
            Map<String, String> params = new HashMap<>();
            params.put("emailAddress",emailAddress);
            params.put("verificationCode",verificationCode);

            // If building the body throws, the method logs the message and returns before anything
            // is queued.
            mainObj = new JSONObject(params);
        } catch(Exception e) {
            Log.e("JSON", e.getMessage());
            return;
        }

        RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, uriBuilder.toString(), mainObj,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JsonParser parser = new JsonParser();
                        relLoading.setVisibility(View.GONE);

                        JsonElement mJson =  parser.parse(response.toString());
                        LoginResponse m = new Gson().fromJson(mJson, LoginResponse.class);
                        Log.i("API", m.token);

                        // Comparing the string "1" with equals means a missing code field throws
                        // instead of being treated as a failure.
                        if (m.code.equals("1")) {
                            moveToStage3();
                        }else{
                            relLoading.setVisibility(View.GONE);
                            new CommonFunctions(mActivity).ShowErrorBox("The verification code you entered is incorrect. Please check and try again.","Login");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        relLoading.setVisibility(View.GONE);
                        new CommonFunctions(mActivity).ShowErrorBox("Request failed! Please check your connection and try again","Login");
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        queue.add(jsObjRequest);
    }


    /**
     * Sends the final reset. The email and code go in the query string, and the JSON body repeats
     * them together with the already-hashed password. A reply with code "1" calls
     * doPasswordResetCompleted; any other code shows a failure box and leaves the user on stage 3.
     */
    public void UpdatePassword(String emailAddress, String verificationCode, String password) {
        String Url = GlobalVariables.serverHost + "User/ResetPassword?emailAddress=" + Uri.encode(emailAddress) +
                "&verificationCode=" + Uri.encode(verificationCode);

        Uri.Builder uriBuilder = Uri.parse(Url).buildUpon();



        JSONObject mainObj = null;
        try {

            // Post parameters
            Map<String, String> params = new HashMap<>();
            params.put("emailAddress",emailAddress);
            params.put("verificationCode",verificationCode);
            params.put("password",password);

            mainObj = new JSONObject(params);
        } catch(Exception e) {
            Log.e("JSON", e.getMessage());
            return;
        }

        RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, uriBuilder.toString(), mainObj,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JsonParser parser = new JsonParser();
                        relLoading.setVisibility(View.GONE);

                        JsonElement mJson =  parser.parse(response.toString());
                        LoginResponse m = new Gson().fromJson(mJson, LoginResponse.class);
                        Log.i("API", m.token);

                        if (m.code.equals("1")) {
                            doPasswordResetCompleted();
                        }else{
                            relLoading.setVisibility(View.GONE);
                            new CommonFunctions(mActivity).ShowErrorBox("Password update failed. Please check and try again.","Login");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        relLoading.setVisibility(View.GONE);
                        new CommonFunctions(mActivity).ShowErrorBox("Request failed! Please check your connection and try again","Login");
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };

        queue.add(jsObjRequest);
    }



    /**
     * Shows only the code-entry panel and records the stage as the string "2" in the saved model.
     */
    private void moveToStage2() {
        relStage1.setVisibility(View.GONE);
        relStage2.setVisibility(View.VISIBLE);
        relStage3.setVisibility(View.GONE);

        verificationModel = gv.getVerificationModel();
        verificationModel.stage = "2";
        gv.saveVerificationModel(verificationModel);


    }

    /**
     * Shows only the new-password panel and records the stage as the string "3", so the saved
     * model reflects how far the reset has got.
     */
    private void moveToStage3() {
        relStage1.setVisibility(View.GONE);
        relStage2.setVisibility(View.GONE);
        relStage3.setVisibility(View.VISIBLE);

        verificationModel = gv.getVerificationModel();
        verificationModel.stage = "3";
        gv.saveVerificationModel(verificationModel);


    }

    /**
     * Confirms with a long toast, then starts a fresh LoginActivity and finishes the current host.
     * The cast means the host must be a LoginActivity, or this throws ClassCastException.
     */
    private void doPasswordResetCompleted() {
        Toast.makeText(mActivity,"Password reset successfully.",Toast.LENGTH_LONG).show();

        Intent loginIntent = new Intent(mActivity,LoginActivity.class);
        startActivity(loginIntent);
        ((LoginActivity)mActivity).finish();

    }

}
