/*
 * Shows one journal entry as a lightbox over the host screen. onCreateView takes the clicked entry
 * from GlobalVariables, fills the date, topic and notes labels and loads the entry's picture. The
 * edit button stacks an EditJournalFragment that receives the entry id under "jid". The delete
 * button removes the entry's rows, asks HomeActivity to reload its journal list and then removes
 * this fragment. The host must implement OnFragmentInteractionListener or onAttach throws, and the
 * edit and delete handlers also cast the activity to HomeActivity.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorlalix.pregnancyprayer2.data.JournalModel;
import com.squareup.picasso.Picasso;

import java.io.File;

// CLASS INITIALIZATION ----------------------------------------------------------------------------
public class ViewJournalFragment extends Fragment {

    // DECLARATION OF VARIABLES --------------------------------------------------------------------
    View v;
    Context mActivity;
    ImageView imgView;
    TextView lblDate;
    TextView lblTopic;
    TextView lblNotes;
    ImageButton cmdCloseLightbox;
    Button cmdEdit;
    Button cmdDelete;
    /**
     * Entry read in onCreateView; the labels, image, edit id and delete key all come from it, so
     * it must be set before any of them are used.
     */
    JournalModel j;

    // ---------------------------------------------------------------------------------------------

    // EVENT LISTENERS -----------------------------------------------------------------------------
    private ViewJournalFragment.OnFragmentInteractionListener mListener;
    // ---------------------------------------------------------------------------------------------

    // START CLASS FUNCTIONS AND EVENTS ------------------------------------------------------------

    // ON CREATE -----------------------------------------------------------------------------------
    public ViewJournalFragment() {
        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Stores both strings in the argument bundle under "param1" and "param2", so onCreate can read
     * them back after the fragment is recreated.
     */
    public static ViewJournalFragment newInstance(String param1, String param2) {
        ViewJournalFragment fragment = new ViewJournalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_journal, container, false);
        mActivity = getActivity();
        imgView = (ImageView) v.findViewById(R.id.imgAvatar);
        lblDate = (TextView) v.findViewById(R.id.lblDate);
        lblTopic = (TextView) v.findViewById(R.id.lblTopic);
        lblNotes = (TextView) v.findViewById(R.id.lblNotes);
        GlobalVariables globalVariables = new GlobalVariables(mActivity);
        // Loaded again on every view creation, so the lightbox always shows the entry that was
        // clicked last.
        j = globalVariables.getClickedJournal();

        loadImage();

        lblDate.setText(CommonFunctions.normaliseDate(j.date));
        lblTopic.setText(j.topic);
        lblNotes.setText(j.notes);

        cmdCloseLightbox = (ImageButton) v.findViewById(R.id.cmdCloseLightBox);
        cmdCloseLightbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLightbox();
            }
        });

        // Both buttons are looked up from the inflated layout, so their listeners can only be set
        // after the inflate above.
        cmdEdit = (Button) v.findViewById(R.id.cmdEdit);
        cmdDelete = (Button) v.findViewById(R.id.cmdDelete);
        cmdEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = ((HomeActivity) mActivity).getSupportFragmentManager();
                FragmentTransaction fTransaction = manager.beginTransaction();


                EditJournalFragment frag = new EditJournalFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("jid", j.id);
                frag.setArguments(bundle);
                fTransaction.setCustomAnimations(R.anim.lightbox_fade_in, R.anim.lightbox_fade_out);
                // Uses add rather than replace, so this view stays underneath the edit screen, and
                // adding to the back stack lets back return to it.
                fTransaction.add(R.id.relFragChild, frag, "ViewJournal");
                fTransaction.addToBackStack(("ViewJournal"));
                fTransaction.commit();

            }
        });
        cmdDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the row is deleted first so the reload sees the new table, and
                // the lightbox closes last.
                deleteJournalEntry();
                ((HomeActivity) mActivity).reloadJournalEntries();
                closeLightbox();
            }
        });

        return v;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host lacks the listener, so onButtonPressed can rely on
        // mListener until onDetach clears it.
        if (context instanceof ViewJournalFragment.OnFragmentInteractionListener) {
            mListener = (ViewJournalFragment.OnFragmentInteractionListener) context;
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

    /**
     * The image comes from the entry's download URL, and the cnr drawable is shown both while
     * loading and on failure.
     */
    public void loadImage() {
        getImagePath();
        Picasso
                .get()
                .load(j.firebaseDownloadUrl)
                .placeholder(R.drawable.cnr)
                .error(R.drawable.cnr)
                .into(imgView);

    }
    public Uri getImagePath() {
        String filename;
        String pictureName = j.attachments;
        // Any occurrence of ".png" counts, so "a.png" is kept as is while "a" becomes "a.png".
        if (pictureName.contains(".png")) {
            // Good! File extension is included
            filename = pictureName; // Let's use the raw pictureName
        } else {
            filename = pictureName + ".png"; //Just add the file extension
        }
        // For attachments "a" this gives the external storage root followed by
        // "/PregnancyPrayer/Images/a.png".
        String fullOutputImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/" + filename;
        File file = new File(fullOutputImagePath);
        return Uri.fromFile(file);
    }

    // The attachments name identifies the entry.
    public void deleteJournalEntry() {
        SQLiteDatabase db = new DBHelperNew(mActivity).getReadableDatabase();
        // Matches on attachments, not on id, so every row sharing this attachments value is
        // removed; the value is bound as an argument, not spliced into the SQL.
        db.execSQL("DELETE FROM JournalEntries WHERE attachments = ?", new Object[]{j.attachments});
        db.close();
    }

    public void closeLightbox() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = manager.beginTransaction();
        // Removed directly, without animation and without a back-stack entry.
        fTransaction.remove(this).commit();
    }

}
