/*
 * Helper methods shared by activities: showing a saved-bookmark or error overlay fragment in
 * relFragChild, clearing a database table, reformatting an ISO date string and loading a journal
 * image with Picasso. The constructor stores its context in a static field that the instance
 * methods cast to the activity type they expect. As a result, the last instance constructed
 * decides which activity every instance uses.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URI;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CommonFunctions {
    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    public static Context mActivity;

    public CommonFunctions(Context c) {
        mActivity = c;
    }

    public static void Log(String comment) {
        android.util.Log.d("REGISTRATION", comment);
    }

    public void showSaveSuccess(String item) {
        // Requires the stored context to be a HomeActivity; otherwise the cast throws.
        FragmentManager fm = ((HomeActivity) CommonFunctions.mActivity).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        BookmarkSaveSuccessfulFragment bookmarkSaveSuccessfulFragment = new BookmarkSaveSuccessfulFragment();
        Bundle bundle = new Bundle();
        bundle.putString("item", item);
        bookmarkSaveSuccessfulFragment.setArguments(bundle);
        // The fragment is added over the existing content rather than replacing it, and the
        // back-stack entry lets Back remove it.
        fragmentTransaction.add(R.id.relFragChild, bookmarkSaveSuccessfulFragment, "Saved");
        //add a backstack entry to enable the back button to reverse the addition
        fragmentTransaction.addToBackStack("Saved");

        fragmentTransaction.commit();
    }

    public void ShowErrorBox(String description, String source) {
        try {
            FragmentManager fm = null;
            // The source string only picks which activity type to cast to. A wrong type or a null
            // source is caught, and nothing is shown.
            if (source.equals("Registration"))
                fm = ((RegistrationActivity) CommonFunctions.mActivity).getSupportFragmentManager();
            else if (source.equals("Login"))
                fm = ((LoginActivity) CommonFunctions.mActivity).getSupportFragmentManager();
            else
                fm = ((AppCompatActivity) CommonFunctions.mActivity).getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fm.beginTransaction();

            ErrorBoxFragment errorBoxFragment = new ErrorBoxFragment();
            Bundle bundle = new Bundle();
            bundle.putString("description", description);
            errorBoxFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.relFragChild, errorBoxFragment, "Error");
            //add a backstack entry to enable the back button to reverse the addition
            fragmentTransaction.addToBackStack("Error");
            fragmentTransaction.commit();
        } catch (Exception ex) {

        }

    }

    public static void ClearDBTable(Context context, String tablename) {
        try {
            // The table name is joined into the SQL text as given, so it must name an existing
            // table; any failure is ignored.
            String SQL = "DELETE FROM " + tablename;
            DBHelperNew dbHelper = new DBHelperNew(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.execSQL(SQL);
            db.close();
        } catch (Exception ex) {

        }
    }

    public static String normaliseDate(String unedited) {
        // Keeps only the part before "T", so a timestamp with a time part is cut to its date; a
        // string without "T" is used whole.
        String[] parts = unedited.split("T");
        String date = parts[0];
        DateTimeFormatter deiso = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTime dax = deiso.parseDateTime(date);

        // The output is the short day name followed by day/month/year digits, with the day name
        // taken from the default locale.
        DateTimeFormatter deuk = DateTimeFormat.forPattern("E dd/MM/yyyy");
        DateTime dax2 = DateTime.parse(date);

        return deuk.print(dax2);
    }

    public void loadJournalImage(ImageView imgJournal, Uri attachments, int width) {

        //first, check to see if this file exists locally
        if (!doesFileExist(attachments)) {
            //if it does not exist locally, then load it remotely
            //change the image uri to the remote uri
            GlobalVariables gl = new GlobalVariables(mActivity);
            // Falls back to the attachments URL of the journal currently stored as clicked in
            // GlobalVariables.
            attachments = Uri.parse(gl.getClickedJournal().attachments);
        }

        // The add_image drawable shows while loading and stays if the load fails.
        Picasso.get()
                .load(attachments.toString())
                .placeholder(R.drawable.add_image)
                .error(R.drawable.add_image)
                .into(imgJournal);
    }

    //a function to check to see if the file for this image exists, if not, we get the remote URI and load that
    public boolean doesFileExist(Uri attachments) {
        // The Uri is parsed again as a java.net.URI to take its path; a string that is not a valid
        // URI makes URI.create throw.
        File file = new File(URI.create(attachments.toString()).getPath());
        if (file.exists())
            return true;
        else
            return false;
    }
}
