/*
 * Confirmation overlay for removing a bookmark. The caller supplies "day" and "source" arguments;
 * Yes deletes the matching Bookmarks rows and asks HomeActivity to reload its list, and both
 * buttons then remove this fragment. The host must implement OnFragmentInteractionListener, which
 * is checked at attach.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class ConfirmDeleteFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private java.lang.String mParam1;
    private java.lang.String mParam2;

    private ConfirmDeleteFragment.OnFragmentInteractionListener mListener;
    View rootView;
    Context mActivity;
    Button cmdNo, cmdYes;
    String day, source;
    TextView lblDescription;

    public ConfirmDeleteFragment() {
        // Required empty public constructor
    }

    /**
     * Stores only param1 and param2; the caller must add the "day" and "source" keys that
     * onCreateView reads.
     */
    public static ConfirmDeleteFragment newInstance(String param1, String param2) {
        ConfirmDeleteFragment fragment = new ConfirmDeleteFragment();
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

        rootView = inflater.inflate(R.layout.fragment_confirm_delete, container, false);
        cmdNo = (Button) rootView.findViewById(R.id.cmdNo);

        cmdYes = (Button) rootView.findViewById(R.id.cmdYes);

        // Arguments must be set before the view is created; without them this bundle is null and
        // the reads below throw.
        Bundle bundle = getArguments();
        day = bundle.getString("day");
        source = bundle.getString("source");

        cmdNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLightbox();
            }
        });

        // Deletion runs before closing, so the list reload happens while this fragment is still
        // attached.
        cmdYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBookmark();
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
        // A host without the listener fails at attach.
        if (context instanceof ConfirmDeleteFragment.OnFragmentInteractionListener) {
            mListener = (ConfirmDeleteFragment.OnFragmentInteractionListener) context;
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void deleteBookmark() {
        try {
            // Day and source are bound as parameters rather than joined into the text; every row
            // matching both values is removed, so duplicates go together.
            String SQL = "DELETE FROM Bookmarks WHERE day = ? AND source = ?";
            DBHelperNew dbHelper = new DBHelperNew(mActivity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // If the delete throws, the catch skips the HomeActivity reload; the reload also needs
            // the host to be a HomeActivity, or the failed cast is swallowed.
            db.execSQL(SQL, new Object[]{this.day, this.source});

            db.close();

            ((HomeActivity) mActivity).reloadBookmarkEntries();
        } catch (Exception ex) {

        }
    }

    public void closeLightbox() {
        // Removes itself through a new transaction; getActivity must be non-null here, so this
        // works only while the fragment is attached.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.lightbox_fade_out, 0, R.anim.lightbox_fade_out, 0);
        ft.remove(this);
        ft.commit();
    }
}
