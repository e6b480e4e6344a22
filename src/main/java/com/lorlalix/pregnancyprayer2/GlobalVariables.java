/*
 * Application-wide helpers. Static methods keep simple flags and strings in the "settings"
 * preferences file; instance methods store whole model objects as Gson JSON in the separate
 * "SETTINGS" file, since preference file names are case-sensitive. The class also holds the server
 * base URLs and a shared Volley queue. getCurrentDay combines rows of the SQLite table tbl_values
 * with the stored user details to produce a "Day N" label.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorlalix.pregnancyprayer2.data.JournalModel;
import com.lorlalix.pregnancyprayer2.data.UserModel;
import com.lorlalix.pregnancyprayer2.data.VerificationModel;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Weeks;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GlobalVariables {
    /**
     * Base prefix that callers extend with a controller and action path plus a query string, such
     * as "User/VerifyCode?...".
     */
    public static String serverHost = "https://api.service.example/api/api/";
    public static String imageDownloadPath = "http://203.0.113.10/AppAPI/api/";
    /**
     * Created lazily by getRequestQueue and then kept for the life of the process.
     */
    private static RequestQueue requestQueue;

    SharedPreferences mPrefs;
    Context mContext;
    /**
     * Used only by the static methods; the instance methods write to "SETTINGS", which is a
     * different file.
     */
    private static String PREFS_NAME="settings";

    /**
     * Instance methods read preferences through this context, so it must be non-null before any of
     * them are called.
     */
    public GlobalVariables(Context con){
        mContext = con;
    }


    //And now in any of your activity you can call this method to sotre or
    //get your token
    public static void saveToken(Context con, String token){
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", token);
        // commit writes synchronously and returns a success flag, which is ignored here and in the
        // other savers.
        editor.commit();
    }

    /** The app's one request queue; its worker threads start once and stay. */
    public static synchronized RequestQueue getRequestQueue(Context con){
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(con.getApplicationContext());
        return requestQueue;
    }

    public static String getToken(Context con){
        SharedPreferences prefs= con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns a fixed default string instead of null when no token has been saved.
        String currentTokenStored= prefs.getString("token","0000000000");
        return currentTokenStored;
    }

    public static void saveDevotionalStatus(Context con, boolean hasDevotional){
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("hasDevotional", hasDevotional);
        editor.commit();
    }

    public static boolean getDevotionalStatus(Context con){
        SharedPreferences prefs= con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean hasDevotional= prefs.getBoolean("hasDevotional",false);
        return hasDevotional;
    }

    /**
     * Overwrites the whole user record under "MyDetails" with the model's Gson JSON.
     */
    public void saveMyRegistrationDetails(UserModel cb){
        mPrefs = mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("MyDetails", new Gson().toJson(cb));
        mEditor.commit();
    }

    public UserModel getMyRegistrationDetails(){
        UserModel cb  = new UserModel();
        mPrefs = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
        String storedJson = mPrefs.getString("MyDetails","");
        // Gson returns null for the empty default string, so before anything is saved this falls
        // through to a new UserModel and callers never receive null.
        cb= new Gson().fromJson(storedJson, UserModel.class);
        if (cb==null){
            cb = new UserModel();
        }
        return cb;
    }

    public void saveVerificationModel(VerificationModel cb){
        mPrefs = mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("verificationModel", new Gson().toJson(cb));
        mEditor.commit();
    }

    public VerificationModel getVerificationModel(){
        VerificationModel cb  = new VerificationModel();
        mPrefs = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
        String storedJson = mPrefs.getString("verificationModel","");
        // Same never-null rule as above; ForgotPasswordFragment sets fields on the result without
        // checking it.
        cb= new Gson().fromJson(storedJson, VerificationModel.class);
        if (cb==null){
            cb = new VerificationModel();
        }
        return cb;
    }

    public static void saveRegistationStatus(Context con, String registeredStatus){
        SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("reg", registeredStatus);
        editor.commit();
    }

    public static String getRegistrationStatus(Context con){
        SharedPreferences prefs= con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to "unregistered" when no status has been stored.
        String currentTokenStored= prefs.getString("reg","unregistered");
        return currentTokenStored;
    }




    public void saveClickedJournal(JournalModel cb){
        mPrefs = mContext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString("Journal", new Gson().toJson(cb));
        mEditor.commit();
    }

    /**
     * Returns the last journal saved by saveClickedJournal, or an empty JournalModel when none is
     * stored.
     */
    public JournalModel getClickedJournal(){
        JournalModel cb  = new JournalModel();
        mPrefs = mContext.getSharedPreferences("SETTINGS",Context.MODE_PRIVATE);
        String storedJson = mPrefs.getString("Journal","");
        cb= new Gson().fromJson(storedJson, JournalModel.class);
        if (cb==null){
            cb = new JournalModel();
        }
        return cb;
    }

    /**
     * Depends on the row order of tbl_values. Row 3 picks the mode: "do_conception" reads row 1
     * and counts up, and anything else reads row 2 and counts down toward the expected birth date.
     */
    public static String getCurrentDay(Context con){
        DBHelper myDbHelper = new DBHelper(con);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        String itemName = "";
        Long storedDate;
        Boolean countdown;
        Cursor cursor = db.query("tbl_values",
                new String[] { "setting", "value", "_id"},null, null, null, null, null);
        cursor.moveToPosition(3);
        if(cursor.getString(cursor.getColumnIndex("value")).equals("do_conception")){
            cursor.moveToPosition(1);
            countdown = false;
        }else{
            cursor.moveToPosition(2);
            countdown = true;
        }
        // The selected row's value is read as epoch milliseconds; it replaces the end date only in
        // count-up mode.
        storedDate= Long.valueOf(cursor.getString(cursor.getColumnIndex("value")));

        GlobalVariables gv = new GlobalVariables(con);
        UserModel um = new UserModel();
        um = gv.getMyRegistrationDetails();
        final DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
        final DateTimeFormatter dtf2 = DateTimeFormat.forPattern("MM/dd/yyyy");
        DateTime start = new DateTime();
        DateTime end = new DateTime();
        // The birth date is tried first as yyyy-MM-dd and then as MM/dd/yyyy. If both parses fail,
        // the second exception escapes to the caller.
        try{
            end = DateTime.parse(um.expectedBirthDate, dtf);
        }catch (Exception ex){
            end = DateTime.parse(um.expectedBirthDate, dtf2);
        }
        if (!countdown){
            end = new DateTime(storedDate);
        }

        cursor.close();
        db.close();
        start = new DateTime();
        int weeks = 0;
        int days = 0;
        if (countdown){
            weeks = Weeks.weeksBetween(start,end).getValue(0);
            days = Days.daysBetween(start, end).getValue(0);
            // Turns days remaining into days elapsed out of 280. For example, 100 days before the
            // due date gives 280 - 100 = Day 180.
            days =  280 - days;
        }else {
            // In count-up mode the result is the number of whole days since the stored date, so a
            // start earlier the same day gives 0, which is then raised to 1.
            weeks = Weeks.weeksBetween(end,start).getValue(0);
            days = Days.daysBetween(end,start).getValue(0);
        }
        // Clamps the result to the range 1 to 279. Past the due date, daysBetween is negative, for
        // example -5, which gives 285 and becomes 279.
        if (days > 279){
            days = 279;
        }
        if (days < 1){
            days = 1;
        }
        itemName = "Day " + days;

        return String.valueOf(itemName);
    }

    public static String getDeviceID(Context con){
        String deviceID = "00000";
        try{
            // Returns the platform ANDROID_ID; if the lookup throws, the fixed default assigned
            // above is returned instead.
            deviceID =  Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch(Exception ex){
        }

        return deviceID;
    }

    public static String getCurrentDateTime(){
        DateTime dt = new DateTime();
        // Formats the current local time as month/day/year with 24-hour hours and minutes.
        return DateTimeFormat.forPattern("MM/dd/yyyy HH:mm").print(dt);
    }

}
