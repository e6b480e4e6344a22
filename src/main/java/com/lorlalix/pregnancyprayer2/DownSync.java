/*
 * GetMainContent and SyncAll each queue two independent requests, and each reply is parsed with
 * Gson into a model array and handed to one save method. The content saves replace whole tables,
 * while the journal and bookmark saves only add rows the device lacks and leave existing rows
 * untouched. Each save opens its own helper and closes the database when done, and the user-data
 * saves then ask a HomeActivity host to reload. Failed requests are only logged.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.lorlalix.pregnancyprayer2.SyncMethods.ImageDownloadAPICalls;
import com.lorlalix.pregnancyprayer2.data.BookmarkModel;
import com.lorlalix.pregnancyprayer2.data.ContentModel;
import com.lorlalix.pregnancyprayer2.data.DevotionalModel;
import com.lorlalix.pregnancyprayer2.data.JournalModel;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * Fetches content and the user's records from the server into the local databases. Every request
 * is asynchronous, and Volley delivers the replies on the main thread.
 */
public class DownSync {

    /**
     * Used for the request queue, the database helpers, GlobalVariables and the HomeActivity check
     * after a sync.
     */
    Context mActivity;
    public DownSync(Context context)
    {
        mActivity = context;
    }

    /**
     * Replaces the daily content in tblmain and the devotionals with the server's copies.
     */
    public void GetMainContent(){
        RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);

        JsonArrayRequest contentRequest = new JsonArrayRequest(GlobalVariables.serverHost + "MainContent", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Gson parses the array on the main thread before saving, so a large reply holds
                // up the UI until both the parsing and the database writes finish.
                saveMainContent(new Gson().fromJson(response.toString(), ContentModel[].class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the local table as it was, since nothing is deleted
                // until a reply arrives.
                Log.e("DownSync", "MainContent: " + error);
            }
        });

        JsonArrayRequest devotionalRequest = new JsonArrayRequest(GlobalVariables.serverHost + "Devotional", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                saveDevotionals(new Gson().fromJson(response.toString(), DevotionalModel[].class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DownSync", "Devotional: " + error);
            }
        });

        // The two replies may arrive in either order; they touch different databases, tblmain in
        // DBHelper's file and Devotional in DBHelperNew's, so the order does not matter.
        queue.add(contentRequest);
        queue.add(devotionalRequest);
    }

    /**
     * Fetches the signed-in user's journal entries and bookmarks and adds those the device lacks,
     * marked synced.
     */
    public void SyncAll(){
        // The user ID is read once, when the call is made, and sent as a query parameter; a later
        // change of account does not alter requests already queued.
        int userID = new GlobalVariables(mActivity).getMyRegistrationDetails().id;
        RequestQueue queue = GlobalVariables.getRequestQueue(mActivity);

        JsonArrayRequest journalRequest = new JsonArrayRequest(GlobalVariables.serverHost + "Journal?userID=" + userID, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                saveJournalEntries(new Gson().fromJson(response.toString(), JournalModel[].class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DownSync", "Journal: " + error);
            }
        });

        JsonArrayRequest bookmarkRequest = new JsonArrayRequest(GlobalVariables.serverHost + "BookMark?userID=" + userID, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                saveBookmarks(new Gson().fromJson(response.toString(), BookmarkModel[].class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DownSync", "BookMark: " + error);
            }
        });

        queue.add(journalRequest);
        queue.add(bookmarkRequest);
    }

    /**
     * The array must be non-null; an empty one still runs the delete and leaves tblmain with no
     * rows.
     */
    public void saveMainContent(ContentModel[] contents){
        DBHelper dbHelper = new DBHelper(mActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // one transaction, so the old rows are replaced all at once
        db.beginTransaction();
        try {
            // A null where clause deletes every row; if an insert below throws, ending the
            // transaction without marking it successful rolls this delete back too.
            db.delete("tblmain", null, null);
            for (ContentModel content : contents) {
                ContentValues cv = new ContentValues();
                cv.put("id", content.id);
                cv.put("day", content.day);
                cv.put("week", content.week);
                cv.put("trimester", content.trimester);
                cv.put("dailydev", content.dailydev);
                // stored as bytes, since WeeklyDevFragment reads it with getBlob
                cv.put("weeklydev", content.weeklydev.getBytes(StandardCharsets.UTF_8));
                cv.put("prayer", content.prayer);
                // insert returns -1 on a constraint failure instead of throwing, so such a row is
                // skipped while the others are still committed.
                db.insert("tblmain", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public void saveDevotionals(DevotionalModel[] devotionals){
        // This call runs before and outside the transaction below, so a rollback there cannot undo
        // whatever it changed.
        CommonFunctions.ClearDBTable(mActivity, "Devotional");

        DBHelperNew dbHelper = new DBHelperNew(mActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The inserts share one transaction, which commits only if every statement runs without
        // throwing.
        db.beginTransaction();
        try {
            for (DevotionalModel devotional : devotionals) {
                ContentValues cv = new ContentValues();
                cv.put("id", devotional.id);
                cv.put("trimester", devotional.trimester);
                cv.put("week", devotional.week);
                cv.put("day", devotional.day);
                cv.put("scripture", devotional.scripture);
                cv.put("detail", devotional.detail);
                db.insert("Devotional", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * An entry is new when no local row has its uniqueID. A new entry's picture is downloaded when
     * it has one and the file is not on the device.
     */
    public void saveJournalEntries(JournalModel[] journals){
        DBHelperNew dbHelper = new DBHelperNew(mActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        for (JournalModel journal : journals) {
            // uniqueID is bound as an argument, so quotes in it need no escaping.
            Cursor cursor = db.rawQuery("SELECT * FROM JournalEntries WHERE uniqueID = ?", new String[] { journal.uniqueID });
            // Any matching row counts, so a uniqueID repeated within one reply is inserted only
            // once, the second copy finding the first.
            boolean exists = cursor.getCount() != 0;
            cursor.close();
            if (exists) {
                continue;
            }

            ContentValues cv = new ContentValues();
            cv.put("id", journal.id);
            cv.put("date", journal.date);
            cv.put("pregnancyDay", journal.pregnancyDay);
            cv.put("topic", journal.topic);
            cv.put("notes", journal.notes);
            cv.put("attachments", journal.attachments);
            cv.put("prayer", journal.prayer);
            cv.put("timeStamp", journal.timeStamp);
            // Set to 1 because the row came from the server.
            cv.put("synced", 1);
            cv.put("source", journal.source);
            cv.put("firebaseDownloadUrl", journal.firebaseDownloadUrl);
            cv.put("uniqueID", journal.uniqueID);
            db.insert("JournalEntries", null, cv);

            // The path joins external storage, "/PregnancyPrayer/Images/" and the attachments
            // name; e.g. "entry12.png" gives ".../PregnancyPrayer/Images/entry12.png".
            File picture = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/" + journal.attachments);
            // With firebaseDownloadUrl "-" nothing is downloaded; otherwise a picture already on
            // disk is not fetched again.
            if (!"-".equals(journal.firebaseDownloadUrl) && !picture.exists()) {
                // one instance per picture, since it keeps the name until its reply arrives
                new ImageDownloadAPICalls(mActivity).DownloadImage(journal.attachments.replace(".png", ""));
            }
        }
        db.close();

        // Any other kind of context saves without a screen refresh.
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).ReloadFragmentData();
        }
    }

    /**
     * A bookmark is new when no local row has its source and day, the rule
     * HomeFragment.doesBookMarkExist applies.
     */
    public void saveBookmarks(BookmarkModel[] bookmarks){
        DBHelperNew dbHelper = new DBHelperNew(mActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        for (BookmarkModel bookmark : bookmarks) {
            // rawQuery takes only strings, so source and day are converted; e.g. source 2 and day
            // 15 bind as "2" and "15", which SQLite compares using the columns' affinity.
            Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks WHERE source = ? AND day = ?", new String[] { String.valueOf(bookmark.source), String.valueOf(bookmark.day) });
            boolean exists = cursor.getCount() != 0;
            cursor.close();
            if (exists) {
                continue;
            }

            ContentValues cv = new ContentValues();
            cv.put("id", bookmark.id);
            cv.put("day", bookmark.day);
            cv.put("prayer", bookmark.prayer);
            // A missing content field is stored as an empty string rather than NULL.
            cv.put("content", bookmark.content == null ? "" : bookmark.content);
            cv.put("timeStamp", bookmark.timeStamp);
            cv.put("source", bookmark.source);
            // As with journal entries, rows from the server are stored as synced.
            cv.put("synced", 1);
            db.insert("Bookmarks", null, cv);
        }
        db.close();

        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).ReloadFragmentData();
        }
    }
}
