/*
 * Lists the user's journal entries from the local JournalEntries table, ordered by the date column
 * with the latest first, and shows a placeholder layout when the table is empty. ShowJournal
 * rebuilds the whole list when the view is created and again on each resume. The floating button
 * opens the new-entry screen on top of the host activity's relFragChild container.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorlalix.pregnancyprayer2.data.JournalModel;

import java.util.ArrayList;

public class JournalFragment extends Fragment {
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment JournalFragment.
     */
    public static JournalFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments bundle and are read back into mParam1 and mParam2
        // in onCreate.
        JournalFragment fragment = new JournalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;

    /**
     * Set in onCreateView; the new-entry click casts it to HomeActivity, so the fragment depends
     * on that host.
     */
    Context mActivity;
    RelativeLayout relNoData;
    private String mParam1;
    private String mParam2;
    FloatingActionButton cmdNew;
    RecyclerView recycler;

    private OnFragmentInteractionListener mListener;

    public JournalFragment() {
        // Required empty public constructor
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
        rootView=inflater.inflate(R.layout.fragment_journal, container, false);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        relNoData=(RelativeLayout) rootView.findViewById(R.id.relNoData);

        mActivity=getActivity();

        cmdNew = (FloatingActionButton)  rootView.findViewById(R.id.cmdNew);

        cmdNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction ft = ((HomeActivity) mActivity).getSupportFragmentManager().beginTransaction();
                Fragment itemFragment = new NewJournalFragment();
                Bundle args = new Bundle();
                args.putString("week", "1");

                ft.setCustomAnimations(R.anim.lightbox_fade_in, R.anim.lightbox_fade_out);
                String backStateName = "NewJournal";
                // Added under the back-stack name "NewJournal", so Back removes the new-entry
                // screen and shows this list again.
                ft.add(R.id.relFragChild, itemFragment, backStateName);
                ft.addToBackStack(backStateName);
                ft.commit();
            }
        });

        // ShowJournal must run after recycler and relNoData are bound above, since it uses both.
        ShowJournal();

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
        // The host must implement OnFragmentInteractionListener or attaching fails with a
        // RuntimeException.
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

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the list each time the fragment resumes, rereading the table from scratch.
        ShowJournal();
    }

    public void ShowJournal() {
        // Each call builds a new layout manager and adapter instead of updating the old ones, so
        // the list always matches the table as just read.
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        recycler.setLayoutManager(llm);


        ArrayList<JournalModel> in=getJournalEntries();

        // With no entries the placeholder is shown, but the recycler still gets an empty adapter,
        // so no old rows remain.
        if(in.size()==0)
        {
            relNoData.setVisibility(View.VISIBLE);
        }
        else {
            relNoData.setVisibility(View.GONE);
        }

        SpecialAdapterJournal journalAdapter = new SpecialAdapterJournal(in);
        recycler.setAdapter(journalAdapter);
        journalAdapter.notifyDataSetChanged();

    }

    // reads all journal entries from the local database, newest first
    public ArrayList<JournalModel> getJournalEntries()
    {
        ArrayList<JournalModel> arrayModel=new ArrayList<>();

        String selectQuery = "SELECT * FROM " + "JournalEntries"+" ORDER BY date DESC";
        SQLiteDatabase database=new DBHelperNew(mActivity).getReadableDatabase();
        Cursor m_cursor = database.rawQuery(selectQuery, null);
        // A read error ends the loop early and returns the entries collected so far. The cursor
        // and the database are closed either way.
        try
        {
            // On an empty result moveToFirst returns false and isAfterLast is true, so the loop is
            // skipped and an empty list comes back.
            m_cursor.moveToFirst();

            while (!m_cursor.isAfterLast()) {

               JournalModel journalModel=new JournalModel();
               // Columns are looked up by name; a missing column gives index -1, the read then
               // throws, and the catch returns the entries collected so far.
               journalModel.id= m_cursor.getInt(m_cursor.getColumnIndex("id"));
               journalModel.date= m_cursor.getString(m_cursor.getColumnIndex("date"));
               journalModel.pregnancyDay= m_cursor.getString(m_cursor.getColumnIndex("pregnancyDay"));
               journalModel.topic= m_cursor.getString(m_cursor.getColumnIndex("topic"));
               journalModel.notes= m_cursor.getString(m_cursor.getColumnIndex("notes"));
               journalModel.attachments= m_cursor.getString(m_cursor.getColumnIndex("attachments"));
               journalModel.firebaseDownloadUrl= m_cursor.getString(m_cursor.getColumnIndex("firebaseDownloadUrl"));

                arrayModel.add(journalModel);

                m_cursor.moveToNext();
            }
        } catch (Exception e) { }
        finally{
            m_cursor.close();
            database.close();
        }

        return arrayModel;
    }
}
