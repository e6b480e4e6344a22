/*
 * Sends GET and POST requests to the app's API through one shared static AsyncHttpClient, building
 * each full URL by putting BASE_URL in front of the relative path. Each call sets a JSON content
 * type and, when checkLogin is true, an Authorization header holding the token from
 * GlobalVariables; responses arrive later at the caller's handler.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

public class APIRestClient {
    private static final String BASE_URL = "https://[fe80::dda6:dda0:a4b6:d372%12]/PregnancyPrayerAPI/api/";


    /**
     * One client serves all callers, so the headers, timeout and URL-encoding flag set on it stay
     * in effect for later requests made through it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context c, String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean checkLogin) {
        // 20000 ms timeout; it is set only here, but it stays on the shared client for posts made
        // afterwards.
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/json");

        if (checkLogin) {
            client.addHeader("Authorization", GlobalVariables.getToken(c));
        }

        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(Context c, String url, RequestParams params, AsyncHttpResponseHandler responseHandler, boolean checkLogin) {
        client.addHeader("Content-Type", "application/json");

        if (checkLogin) {
            client.addHeader("Authorization", GlobalVariables.getToken(c));
        }

        client.post(getAbsoluteUrl(url), params, responseHandler);

    }

    public static void postWithBody(Context c, String url, StringEntity params, AsyncHttpResponseHandler responseHandler, boolean checkLogin) {
        client.addHeader("Content-Type", "application/json");

        if (checkLogin) {
            client.addHeader("Authorization", GlobalVariables.getToken(c));
        }

        // Turns off encoding of the URL string, and it stays off on the shared client for later
        // calls; the body goes separately as the JSON entity.
        client.setURLEncodingEnabled(false);

        String aURL = getAbsoluteUrl(url);
        client.post(c, aURL, params, "application/json", responseHandler);


    }


    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: since BASE_URL already ends in a slash, relativeUrl should not
        // start with one.
        return BASE_URL + relativeUrl;
    }
}
