/*
 * Signs a user in against the app's server and, on success, stores their profile and moves to the
 * home screen. A tap on the login button checks both fields, stores the email and hashed password
 * in activity fields, shows the relLogginIn overlay and calls VolleyFunctions.doLogin, which POSTs
 * the credentials. A reply whose code is "1" triggers getProfile, which GETs the account by email,
 * saves it through GlobalVariables, marks the device as registered and opens HomeActivity. The two
 * requests run in that order, and each failure path hides the overlay and shows an error box. The
 * other buttons open registration or layer a forgot-password fragment over the screen.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorlalix.pregnancyprayer2.data.UserModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ErrorBoxFragment.OnFragmentInteractionListener, ForgotPasswordFragment.OnFragmentInteractionListener{

    EditText txtEmail, txtPassword;
    /**
     * Overlay shown while the login requests are in flight; every reply or error hides it again,
     * and a successful login hides it only once the profile reply arrives.
     */
    RelativeLayout relLogginIn;
    Button cmdLogin, cmdRegister, cmdForgot;
    TextView lblAction;
    /**
     * The activity itself held as a Context, so the anonymous listeners and the inner
     * VolleyFunctions can pass it to CommonFunctions and the shared request queue.
     */
    Context mActivity;
    /**
     * Written by the login click handler before doLogin runs, and both requests read them from
     * here, so the values sent are the ones captured at tap time, not whatever the text fields
     * hold later; password receives the hashed value.
     */
    String emailAddress, password;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mActivity = this;

        txtEmail = (EditText) findViewById(R.id.txtEmailAddress);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        relLogginIn = (RelativeLayout) findViewById(R.id.relLogginIn);

        //add listeners
        cmdLogin = (Button) findViewById(R.id.cmdLogin);
        cmdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks run even when the first fails, so a blank email and a blank password
                // raise two error boxes; allGood drops to 0 on either and blocks the request.
                int allGood = 1;

                if (txtEmail.getText().toString().equals("")){
                    CommonFunctions common = new CommonFunctions(mActivity);
                    common.ShowErrorBox ("Please enter your email address..", "Login");
                    allGood = 0;
                }

                if (txtPassword.getText().toString().equals("")){
                    CommonFunctions common = new CommonFunctions(mActivity);
                    common.ShowErrorBox ("Please enter the password.", "Login");
                    allGood = 0;
                }

                if(allGood == 1){

                    // The fields are captured only after validation passes; a failed check leaves
                    // the previous values in place.
                    emailAddress = txtEmail.getText().toString();
                    //hash password
                    password = Encryption.hashPassword(txtPassword.getText().toString());

                    //perform sign in.
                    try{
                        // The try only covers building and queueing the request; network failures
                        // arrive later through the Volley error listener, not this catch.
                        relLogginIn.setVisibility(View.VISIBLE);

                        VolleyFunctions vf = new VolleyFunctions();
                        vf.doLogin();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

        cmdRegister = (Button) findViewById(R.id.cmdRegister);
        cmdRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
                // finish removes the login screen, so Back from registration does not return here.
                finish();
            }
        });

        cmdForgot = (Button) findViewById(R.id.cmdForgot);
        cmdForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction ft;
                // The forgot-password fragment is added on top of the login views in relFragChild
                // rather than replacing them, and the back-stack entry lets Back remove it.
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.relFragChild,  new ForgotPasswordFragment(), "ForgotPassword");
                ft.addToBackStack("ForgotPassword");
                ft.commit();

            }
        });

    }

    /**
     * Groups the two chained requests; as an inner class it reads emailAddress, password,
     * relLogginIn and mActivity straight from the enclosing activity, so doLogin must be called
     * after those fields are set.
     */
    class VolleyFunctions{

        public void doLogin(){

            // The endpoint is plain concatenation, so serverHost must end with a path separator
            // for "User/Login" to land as its own segment.
            String toHit = GlobalVariables.serverHost + "User/Login";

            //build uri and make request.
            Uri.Builder builder = Uri.parse(toHit).buildUpon();

            JSONObject obj = null;
            try{
                Map<String, String> jsonParams = new HashMap<String, String>();
                jsonParams.put("userName", emailAddress);
                jsonParams.put("password", password);
                obj = new JSONObject(jsonParams);
            }
            catch (Exception e){
                Log.e("JSON", e.getMessage());
                return;
            }

            // Uses the shared queue from GlobalVariables rather than creating one per call.
            RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), obj,
                    new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse (JSONObject response){

                            JsonParser parser = new JsonParser();
                            JsonElement dataobject = parser.parse(response.toString());

                            // The reply is reparsed from its string form and mapped by Gson onto
                            // LoginResponse; a reply without a code field keeps the empty string
                            // set by LoginResponse's no-arg constructor, so it falls into the
                            // failure branch instead of throwing.
                            LoginResponse lr = new Gson().fromJson(dataobject, LoginResponse.class);
                            Log.i("API", "Login response received");
                            // Only code "1" counts as success; any other value, such as "0" or "",
                            // shows the email and password error.
                            if(lr.code.equals("1")){

                                try{

                                    // The catch around getProfile only sees errors thrown while
                                    // building or queueing the profile request; its reply and
                                    // failures are handled in getProfile's own listeners.
                                    getProfile();

                                }catch (Exception ex){

                                    relLogginIn.setVisibility(View.GONE);
                                    CommonFunctions common = new CommonFunctions(mActivity);
                                    common.ShowErrorBox ("Login failed! An error occured fetching profile." , "Login");

                                }


                            }else{

                                relLogginIn.setVisibility(View.GONE);
                                CommonFunctions common = new CommonFunctions(mActivity);
                                common.ShowErrorBox ("Login failed! Please check your email and password." , "Login");

                            }



                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse (VolleyError error){

                    relLogginIn.setVisibility(View.GONE);
                    CommonFunctions common = new CommonFunctions(mActivity);
                    common.ShowErrorBox ("Login failed! Please check your connection and try again" , "Login");

                }
            }
            ) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // No extra headers are added to the request.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userName", emailAddress);
                    params.put("password", password);
                    return params;
                }
                @Override
                public String getBodyContentType() {
                    // Declares the body as UTF-8 JSON to match the JSONObject passed to the
                    // constructor.
                    return "application/json; charset=utf-8";
                }

            };
            queue.add(jsonObjectRequest);

        }

        /**
         * Second step, called from the login success branch; it fetches the account by the same
         * emailAddress that was used to sign in.
         */
        public void getProfile(){

            //now fetch profile.
            String toHit = GlobalVariables.serverHost + "User/GetUserAccount";
            Uri.Builder builder = Uri.parse(toHit).buildUpon();
            builder.appendQueryParameter("email", emailAddress);

            RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse (JSONObject response){

                            // The overlay is hidden before parsing, so it is gone on both the
                            // success path and the parse-failure path.
                            relLogginIn.setVisibility(View.GONE);

                            try {

                                JsonParser parser = new JsonParser();
                                JsonElement dataobject = parser.parse(response.toString());

                                UserModel usr = new Gson().fromJson(dataobject, UserModel.class);

                                // The profile and the "registered" status are saved before
                                // HomeActivity starts, so the next screen can read them; finish
                                // then drops the login screen from the back stack.
                                GlobalVariables gb = new GlobalVariables(mActivity);
                                gb.saveMyRegistrationDetails(usr);
                                GlobalVariables.saveRegistationStatus(mActivity, "registered");

                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();

                            }catch (Exception e){
                                // On a parse failure the user stays on the login screen and the
                                // error box says so.
                                Log.e("JSON", e.toString());
                                new CommonFunctions(mActivity).ShowErrorBox ("Login failed! An error occured fetching profile." , "Login");
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse (VolleyError error){

                    relLogginIn.setVisibility(View.GONE);
                    CommonFunctions common = new CommonFunctions(mActivity);
                    common.ShowErrorBox ("Login failed! Please check your connection and try again" , "Login");

                }
            }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", emailAddress);
                    return params;
                }
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            queue.add(jsonObjectRequest);


        }
    }

    /**
     * Required by the fragment listener interfaces this class implements; callbacks from those
     * fragments are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
