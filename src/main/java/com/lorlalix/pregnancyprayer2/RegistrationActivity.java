/*
 * Runs a two-page sign-up wizard inside a ViewPager, driven by Back and Next buttons, then sends
 * the stored details to the server and, on success, fetches the new account, saves it locally and
 * opens the home screen. DetailOnPageChangeListener keeps currentStage equal to the selected page
 * and relabels both buttons. The two button handlers read currentStage to decide whether to move,
 * close or submit. In VolleyFunctions, registerProfile posts the details, a response code of 1
 * chains into getProfile, and only getProfile's success marks the user registered.
 * APIRestClientUsage builds the same two calls with the AsyncHttp client.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlalix.pregnancyprayer2.data.PostResponse;
import com.lorlalix.pregnancyprayer2.data.UserModel;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements Registration1Fragment.OnFragmentInteractionListener, Registration2Fragment.OnFragmentInteractionListener, ErrorBoxFragment.OnFragmentInteractionListener {
    ViewPager pager;
    MyPageAdapter pageAdapter;
    RelativeLayout relLoading;
    RelativeLayout relRegistering;
    View vw;
    Button cmdBack, cmdNext;
    /**
     * Index of the selected page, written only by DetailOnPageChangeListener.onPageSelected; as an
     * int field it starts at 0 before any page is selected.
     */
    int currentStage;
    /**
     * The activity itself, held as a Context so the anonymous callbacks in the inner classes can
     * hand it to GlobalVariables and CommonFunctions.
     */
    Context mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        //prepare action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.top_action_blank, null);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so the
        // title and home icon are hidden and the inflated blank layout is all the bar shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(v);

        mActivity = this;

        // The layout's view is cast to NonSwipeableViewPager but kept in a plain ViewPager field;
        // page changes in this class go through setCurrentItem.
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        relRegistering = findViewById(R.id.relRegistering);
        cmdBack = findViewById(R.id.cmdBack);
        cmdNext = findViewById(R.id.cmdNext);

        cmdBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPageChangeForBack();
            }
        });


        cmdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPageChangeForNext();
            }
        });


        // Must run after pager, cmdBack and cmdNext are found, because it binds the adapter and
        // the page listener that relabels those buttons.
        DisplayPages();
    }

    /**
     * On page 0, a passing allowNext check on the first fragment moves to page 1. On page 1, a
     * passing check submits to the server instead of moving. The fragments are fetched by index
     * through the adapter's own list, so the casts depend on the order set in getFragments.
     */
    private void doPageChangeForNext(){
        if(currentStage == 0) {
            if(((Registration1Fragment)pageAdapter.getItem(0)).allowNext())
                pager.setCurrentItem(1);
        } else if(currentStage == 1){
            if(((Registration2Fragment)pageAdapter.getItem(1)).allowNext()){
                CommonFunctions.Log("All checks out so calling registerUserDetailsToServer()");
                registerUserDetailsToServer();
            }
        }
    }

    /**
     * On page 0 the activity closes, which is why the listener labels this button Cancel there. On
     * page 1 the pager returns to page 0.
     */
    private void doPageChangeForBack(){
        if(currentStage == 0) {
            finish();
        }
        if(currentStage == 1) {
            pager.setCurrentItem(0);
        } else if(currentStage == 2){
            pager.setCurrentItem(1);
        }
    }

    /**
     * Builds a fresh pair of fragments, wraps them in a new adapter and attaches it and a page
     * listener to the pager. It then selects page 0.
     */
    public void DisplayPages(){
        List<Fragment> fragments = getFragments();
        pageAdapter = null;

        //we'll be using a customized pageadapter called MyPageAdapter
        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);

        //Bind the pageadapter to the pager
        pager.destroyDrawingCache();
        pager.forceLayout();
        pager.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();

        DetailOnPageChangeListener pchange=new DetailOnPageChangeListener();
        pager.addOnPageChangeListener(pchange);

        pager.setCurrentItem(0);
    }

    /**
     * The list order fixes the page indices: index 0 is Registration1Fragment and index 1 is
     * Registration2Fragment. Both doPageChangeForNext and the button labels rely on these
     * positions.
     */
    private List<Fragment> getFragments(){
        List<Fragment> fList = new ArrayList<Fragment>();

        fList.add(new Registration1Fragment());
        fList.add(new Registration2Fragment());

        return fList;
    }


    /**
     * Satisfies the fragments' listener interfaces; no interaction from them is handled here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Mirrors the selected page into currentStage, so the button handlers act on the page the user
     * sees.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private int currentPage;
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            currentStage = currentPage;

            // Page 0 shows a red Cancel because Back closes the activity there; later pages show
            // an orange Back.
            if(currentStage == 0) {
                cmdBack.setText("Cancel");
                cmdBack.setBackgroundResource(R.drawable.btn_red);
            } else {
                cmdBack.setText("Back");
                cmdBack.setBackgroundResource(R.drawable.btn_orange);
            }

            // The last page shows a blue Finish because Next submits the registration there
            // instead of paging.
            if(currentStage == 1){
                cmdNext.setText("Finish");
                cmdNext.setBackgroundResource(R.drawable.btn_blue);
            } else {
                cmdNext.setText("Next");
                cmdNext.setBackgroundResource(R.drawable.btn_green);
            }


        }

        /**
         * Returns the last position passed to onPageSelected, or 0 if none has been.
         */
        public final int getCurrentPage() {
            return currentPage;
        }
    }

    /**
     * Serves a fixed, caller-supplied list of fragments; getCount is the list size and getItem
     * indexes into it directly.
     */
    class MyPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * POSITION_NONE tells the pager on each notifyDataSetChanged that no page keeps its
         * position, so it removes and re-adds every page.
         */
        @Override
        public int getItemPosition(Object object){
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments pushed onto the back stack are popped one at a time first. The system back
        // action, which closes the activity, runs only when the stack is empty. It does not step
        // back through the wizard pages.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            fm.popBackStack();
        }
    }

    /**
     * The relRegistering overlay is shown before the request is built, so every failure path in
     * registerProfile hides it again.
     */
    private void registerUserDetailsToServer(){
        // Send new user details to server
        VolleyFunctions volleyFunctions = new VolleyFunctions();

        try {
            CommonFunctions.Log("In registerUserDetailsToServer()");
            relRegistering.setVisibility(View.VISIBLE);
            CommonFunctions.Log("Calling volleyFunctions.registerProfile()");
            volleyFunctions.registerProfile();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class VolleyFunctions {
        public void registerProfile() {
            // No query parameters are added, so the builder's string is the parsed URL unchanged.
            String url = GlobalVariables.serverHost + "User/RegisterAccount";
            JSONObject jsonObject = new JSONObject();

            Uri.Builder builder = Uri.parse(url).buildUpon();


            // Structure parameters
            try {
                Map<String, Object> params = new HashMap<String, Object>();

                // Any exception while reading the stored details or filling the map is logged, the
                // error box shown, and no request is sent. A null password, for example, throws at
                // toUpperCase.
                UserModel u = new GlobalVariables(mActivity).getMyRegistrationDetails();

                params.put("firstName", u.firstName);
                params.put("surname", u.surname);
                params.put("email", u.email);
                params.put("phone", u.phone);
                params.put("currentPregnancyDay", u.currentPregnancyDay);
                params.put("dateOfConception", u.dateOfConception);
                params.put("expectedBirthDate", u.expectedBirthDate);
                // Upper-casing means the server receives the same password whatever case was
                // typed, for example "Abc1" and "aBC1" are both sent as "ABC1".
                params.put("password", u.password.toUpperCase());

                jsonObject = new JSONObject(params);
            }
            catch(Exception e) {
                Log.e("PPD", e.getMessage());
                relRegistering.setVisibility(View.GONE);
                new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your details and try again.", "Registration");
                // Returning here means no request is queued when the stored details could not be
                // read or converted.
                return;
            }

            // Only the parameter names are logged, so the password stays out of the log
            CommonFunctions.Log("Sending with parameters: " + jsonObject.names());

            //Volley Impl
            RequestQueue requestQueue = GlobalVariables.getRequestQueue(mActivity);

            //Volley Impl
            JsonObjectRequest jsonObjReq;

            // Every call shares the app's one RequestQueue.
            jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    builder.toString(), jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Parse the json response
                            JsonParser jparser = new JsonParser();
                            // Volley's org.json response is turned back into text so Gson can map
                            // it onto PostResponse fields.
                            JsonElement jelement = jparser.parse(response.toString());
                            Gson gson = new Gson();
                            PostResponse r = gson.fromJson(jelement, PostResponse.class);

                            // Code 1 means the account was created. The overlay stays visible
                            // while getProfile runs, and any other code hides it and shows the
                            // error box.
                            if(r.code == 1) {
                                // Get user profile
                                CommonFunctions.Log("Back from server. Response is 1. Calling getProfile()");
                                getProfile();
                            } else {
                                relRegistering.setVisibility(View.GONE);
                                CommonFunctions.Log("Back from server. Response is " + String.valueOf(r.code) + ". Error shown");
                                new CommonFunctions(mActivity).ShowErrorBox("Registration failed! An unknown error occured at the server.", "Registration");
                            }

                            // The server's message is logged whichever branch ran.
                            Log.i("API", r.message);
                        }
                    }, new Response.ErrorListener() {

                // Volley calls this for connection failures, timeouts and non-2xx statuses, none
                // of which reach onResponse.
                @Override
                public void onErrorResponse(VolleyError error) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                }
            })

            {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType(){
                    return "application/json; charset=utf-8";
                }
            };

            // 20000 ms first timeout, one retry, backoff multiplier 1. Volley adds timeout times
            // multiplier before the retry, so the retry waits 40000 ms and the error listener can
            // fire after about 60 seconds.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
            // Adding request to request queue
            requestQueue.add(jsonObjReq);
        }

        public void getProfile() {
            CommonFunctions.Log("Now in getProfile()");
            String url = GlobalVariables.serverHost + "User/GetUserAccount";
            UserModel u = new GlobalVariables(mActivity).getMyRegistrationDetails();

            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("email", u.email);

            //Volley Impl
            RequestQueue requestQueue = GlobalVariables.getRequestQueue(mActivity);

            //Volley Impl
            JsonObjectRequest jsonObjReq;

            jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    builder.toString(), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Hidden before parsing, so both the success path and the catch below
                            // leave the overlay hidden.
                            relRegistering.setVisibility(View.GONE);
                            CommonFunctions.Log("Back from server. Response received: " + response.toString());
                            try {
                                // Parse the json response
                                JsonParser jparser = new JsonParser();
                                JsonElement jelement = jparser.parse(response.toString());
                                Gson gson = new Gson();
                                // The server's account JSON replaces the registration details that
                                // were stored before submission.
                                UserModel u = gson.fromJson(jelement, UserModel.class);

                                //save to sharedpreference
                                GlobalVariables gv = new GlobalVariables(mActivity);
                                // Status and details are saved before HomeActivity starts, so the
                                // next screen reads the registered state.
                                gv.saveRegistationStatus(mActivity, "registered");
                                gv.saveMyRegistrationDetails(u);
                                CommonFunctions.Log("Registration complete");
                                startActivity(new Intent(RegistrationActivity.this, HomeActivity.class));
                                // finish removes the wizard from the task, so Back on the home
                                // screen does not return here.
                                finish(); //close activity
                            } catch(Exception d) {
                                // Any parse or save failure lands here; the user stays on the
                                // wizard with the error box shown.
                                CommonFunctions.Log("Back from server. Error occured: " + d.toString());
                                new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                            }

                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                }
            })

            {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public String getBodyContentType(){
                    return "application/json; charset=utf-8";
                }
            };

            // Same timing as the POST: up to 20000 ms, then a 40000 ms retry.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
            // Adding request to request queue
            requestQueue.add(jsonObjReq);
        }
    }

    /**
     * Runs the same register-then-fetch flow through APIRestClient and AsyncHttp handlers. Field u
     * is filled by registerProfile and read by getProfile, so getProfile needs registerProfile to
     * have run first.
     */
    class APIRestClientUsage {
        UserModel u;

        public void registerProfile() throws JSONException {
            u = new GlobalVariables(mActivity).getMyRegistrationDetails();

            // Send as JSON object
            JSONObject jsonParams = new JSONObject();

            jsonParams.put("firstName", u.firstName);
            jsonParams.put("surname", u.surname);
            jsonParams.put("email", u.email);
            jsonParams.put("phone", u.phone);
            jsonParams.put("currentPregnancyDay", u.currentPregnancyDay);
            jsonParams.put("dateOfConception", u.dateOfConception);
            jsonParams.put("expectedBirthDate", u.expectedBirthDate);
            jsonParams.put("password", u.password.toUpperCase());


            StringEntity entity = null;
            try {
                entity = new StringEntity(jsonParams.toString());
                entity.setContentEncoding("application/json");
                entity.setContentType("application/json");
            } catch (Exception e) {

            }

            // The onStart override shows the overlay when the request begins, unlike the Volley
            // path where the caller shows it.
            APIRestClient.postWithBody(RegistrationActivity.this, "User/RegisterAccount", entity, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    relRegistering.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Parse the json response
                    JsonParser jparser = new JsonParser();
                    JsonElement jelement = jparser.parse(response.toString());
                    Gson gson = new Gson();
                    PostResponse r = gson.fromJson(jelement, PostResponse.class);

                    // Code 1 chains into getProfile; any other code shows the server error box.
                    if(r.code == 1) {
                        try {
                            // Get user profile
                            getProfile();
                        } catch(Exception d) {

                        }
                    } else {
                        new CommonFunctions(mActivity).ShowErrorBox("Registration failed! An unknown error occured at the server.", "Registration");
                    }

                    Log.i("API", r.message);
                }

                // A JSON array reply is treated as neither success nor error: the overlay is
                // hidden and only the status is logged.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    relRegistering.setVisibility(View.GONE);

                    Log.i("API", String.valueOf(statusCode));
                }

                // AsyncHttp calls one of these three overloads depending on whether the error body
                // parsed as text, an object or an array. All three hide the overlay and show the
                // same message.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                    Log.e("API", String.valueOf(statusCode) + " " + res);
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject line) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray line) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                }

            }, false);
        }

        public void getProfile() {
            // get profile
            RequestParams params = new RequestParams();
            // Relies on u set by registerProfile; the lookup key is the email that was just
            // registered.
            params.add("email", u.email);

            APIRestClient.get(mActivity, "User/GetUserAccount", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The overlay is hidden before parsing, so it is gone even if the catch below
                    // only logs.
                    relRegistering.setVisibility(View.GONE);

                    try {
                        // Parse the json response
                        JsonParser jparser = new JsonParser();
                        JsonElement jelement = jparser.parse(response.toString());
                        Gson gson = new Gson();
                        UserModel u = gson.fromJson(jelement, UserModel.class);

                        //save to sharedpreference
                        GlobalVariables gv = new GlobalVariables(mActivity);
                        // Saving status and details before HomeActivity starts matches the Volley
                        // path's order.
                        gv.saveRegistationStatus(mActivity, "registered");
                        gv.saveMyRegistrationDetails(u);

                        startActivity(new Intent(RegistrationActivity.this, HomeActivity.class));
                        finish(); //close activity
                    } catch(Exception d) {
                        Log.e("JSON", d.toString());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                    Log.e("API", String.valueOf(statusCode) + " " + res);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject p) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray p) {
                    relRegistering.setVisibility(View.GONE);
                    new CommonFunctions(mActivity).ShowErrorBox("Registration failed! Please check your connection and try again", "Registration");
                }

                @Override
                public void onStart() {

                }

            }, true);
        }

    }
}
