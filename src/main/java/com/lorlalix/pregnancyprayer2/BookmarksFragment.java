/*
 * Shows the saved bookmarks in a RecyclerView, newest first, reading every row of the Bookmarks
 * table through DBHelperNew each time the view is created. When the table is empty it shows the
 * relNoData layout. The hosting activity must implement OnFragmentInteractionListener, which is
 * checked at attach, and onButtonPressed forwards a Uri to it.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalix.pregnancyprayer2.data.BookmarkModel;

import java.util.ArrayList;

public class BookmarksFragment extends Fragment {
    RecyclerView recycler;
    RelativeLayout relNoData;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private java.lang.String mParam1;
    private java.lang.String mParam2;

    private OnFragmentInteractionListener mListener;
    Context mActivity;
    View rootView;

    public BookmarksFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings under ARG_PARAM1 and ARG_PARAM2 so onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static BookmarksFragment newInstance(String param1, String param2) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        // The activity is taken here, after attach, because getBookmarkEntries needs it to open
        // the database.
        mActivity = this.getActivity();

        recycler = rootView.findViewById(R.id.recycler);
        relNoData = rootView.findViewById(R.id.relNoData);

        ShowBookmarks();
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
        // Fails at attach when the host lacks the listener, rather than later in onButtonPressed.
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
        // Cleared on detach so no reference to the old activity is kept.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds a new layout manager and adapter on each call, so calling it again reloads the list
     * from the database.
     */
    public void ShowBookmarks() {
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        recycler.setLayoutManager(llm);

        ArrayList<BookmarkModel> bookmarks = getBookmarkEntries();
        // A zero count shows relNoData and any other count hides it; the adapter is set either
        // way.
        if (bookmarks.size() == 0)
            this.relNoData.setVisibility(View.VISIBLE);
        else
            this.relNoData.setVisibility(View.GONE);

        SpecialAdapterBookmarks adapter = new SpecialAdapterBookmarks(bookmarks);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<BookmarkModel> getBookmarkEntries() {
        ArrayList<BookmarkModel> bookmarks = new ArrayList<>();

        // Descending order on timeStamp puts the latest bookmark first; the column is read as a
        // string, so the order follows its text.
        String SQL = "SELECT * FROM " + "Bookmarks" + " " + "ORDER BY timeStamp DESC";
        DBHelperNew dbHelper = new DBHelperNew(mActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL, null);

        try {
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                BookmarkModel bookmark = new BookmarkModel();
                bookmark.id = cursor.getInt(cursor.getColumnIndex("id"));
                bookmark.day = cursor.getString(cursor.getColumnIndex("day"));
                bookmark.prayer = cursor.getString(cursor.getColumnIndex("prayer"));
                bookmark.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                bookmark.source = cursor.getString(cursor.getColumnIndex("source"));
                bookmark.content = cursor.getString(cursor.getColumnIndex("content"));

                bookmarks.add(bookmark);
                cursor.moveToNext();
            }
        } catch (Exception ex) {

        } finally {
            // If reading a row throws, the error is swallowed and the rows read so far are
            // returned; the cursor and database are closed in every case.
            cursor.close();
            db.close();
        }

        return bookmarks;
    }

}
