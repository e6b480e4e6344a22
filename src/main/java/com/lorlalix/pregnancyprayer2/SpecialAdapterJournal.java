/*
 * Binds journal entries into cards in a RecyclerView, each showing the entry's topic, its notes, a
 * reformatted date and an image that Picasso fetches from the entry's download URL. The entry list
 * and the context from the most recent view creation are kept in static fields, which the adapter
 * and every holder's click listener share. A tap reads the card's current position, stores that
 * entry through GlobalVariables and then calls showJournalEntries on the hosting HomeActivity.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalix.pregnancyprayer2.data.JournalModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SpecialAdapterJournal extends RecyclerView.Adapter<SpecialAdapterJournal.JournalHolder> {
    /**
     * The list is held by reference, and because the field is static, building a second adapter
     * changes the list that every existing holder reads on click.
     */
    static ArrayList<JournalModel> Journals;
    /**
     * Reassigned on each onCreateViewHolder from the parent's context; click listeners cast it to
     * HomeActivity.
     */
    static Context mContext;

    SpecialAdapterJournal (ArrayList<JournalModel> Journal) {
        Journals = Journal;
    }

    @Override
    public int getItemCount() {
        return Journals.size();
    }

    @NonNull
    @Override
    public JournalHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_journal, viewGroup, false);
        JournalHolder pvh = new JournalHolder(v);
        mContext = viewGroup.getContext();
        return pvh;

    }

    @Override
    public void onBindViewHolder(@NonNull JournalHolder journalHolder, int i){
        // Picks the entry by adapter position, so the card's order follows the order of the shared
        // list.
        JournalModel journal = Journals.get(i);
        journalHolder.lblTitle.setText(journal.topic);
        journalHolder.lblDetail.setText(journal.notes);

        // Prints the abbreviated weekday, then zero-padded day/month/year, e.g. "Mon 04/03/2019";
        // journal.date must be parseable by DateTime.parse or binding throws.
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("E dd/MM/yyyy");
        DateTime d = DateTime.parse(journal.date);
        String dt = dtfOut.print(d);
        journalHolder.lblDate.setText(dt);

        // Reads journal.attachments, so a null attachment name throws here and the card's image is
        // never loaded.
        getImagePath(journal);

        // Empty or missing URLs are replaced with "-" in the shared model itself, so Picasso is
        // always handed a non-empty path, fails to fetch it, and shows the error drawable.
        if (journal.firebaseDownloadUrl == null || journal.firebaseDownloadUrl.equals("")){
            journal.firebaseDownloadUrl = "-";
        }

        // The same drawable fills the image while the load is pending and after it fails.
        Picasso.get()
                .load(journal.firebaseDownloadUrl)
                .placeholder(R.drawable.cnr)
                .error(R.drawable.cnr)
                .into(journalHolder.img);
    }

    public void loadImage(){

    }

    /**
     * Builds a file Uri under the external storage root and adds ".png" unless the name already
     * contains it anywhere: "baby" gives ".../PregnancyPrayer/Images/baby.png", while "a.png.bak"
     * is kept unchanged.
     */
    public Uri getImagePath(JournalModel journal){
        String imgLink;

        String pictureName = journal.attachments;
        String filename = "";
        if (pictureName.contains(".png")){
            filename = pictureName;
        } else {
            filename = pictureName+".png";
        }

        imgLink = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PregnancyPrayer/Images/"+filename;

        return Uri.fromFile(new File(imgLink));
    }

    /**
     * Finds the card's three labels and its image once, so binding only sets values on them.
     */
    public static class JournalHolder extends RecyclerView.ViewHolder{

        CardView cv;
        TextView lblTitle;
        TextView lblDetail;
        TextView lblDate;
        ImageView img;

        JournalHolder(final View v) {
            super(v);
            lblTitle = (TextView)v.findViewById(R.id.lblTitle);
            lblDetail = (TextView)v.findViewById(R.id.lblDetail);
            lblDate = (TextView)v.findViewById(R.id.lblDateTime);
            img = (ImageView)v.findViewById(R.id.img);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it follows items added or removed
                    // after binding; it is -1 during a removal or layout pass, and the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    JournalModel selected = Journals.get(position);
                    // The entry is stored before navigating, and the cast throws if the shared
                    // context belongs to any activity other than HomeActivity.
                    new GlobalVariables(mContext).saveClickedJournal(selected);

                    ( (HomeActivity) mContext).showJournalEntries();
                }
            });
        }
    }

}
