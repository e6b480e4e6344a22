/*
 * Shows bookmarked prayers and devotionals as cards in a RecyclerView, and each card's delete
 * button opens a confirmation fragment. The list and the Context are static, so the static holder
 * class can read them. The constructor replaces the shared list, and onCreateViewHolder records
 * the parent's context, which the delete handler casts to HomeActivity. The confirmation fragment
 * gets the entry's day and source as arguments and is added over relFragChild with a back-stack
 * entry, so Back dismisses it.
 */
package com.lorlalix.pregnancyprayer2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlalix.pregnancyprayer2.data.BookmarkModel;

import java.util.ArrayList;

public class SpecialAdapterBookmarks extends RecyclerView.Adapter<SpecialAdapterBookmarks.BookmarkHolder>
{

    /**
     * Shared by every adapter instance; the most recently constructed adapter's list is the one
     * all holders and counts read.
     */
    static ArrayList<BookmarkModel> Bookmarks;
    /**
     * Set on each onCreateViewHolder, so binding and deletion need at least one holder created
     * first, and the host must be a HomeActivity for the cast in the delete handler.
     */
    static Context mContext;

    SpecialAdapterBookmarks (ArrayList<BookmarkModel> Bookmarks)
    {
        this.Bookmarks=Bookmarks;
    }

    public static class BookmarkHolder extends RecyclerView.ViewHolder
    {
        CardView cv;
        ImageView img;
        TextView lblContent;
        TextView lblDay;
        TextView lblDevotionalScripture;
        ImageButton cmdDelete;

        BookmarkHolder (View itemView)
        {
            super(itemView);
            lblContent = (TextView) itemView.findViewById(R.id.lblContent);
            lblDay = (TextView) itemView.findViewById(R.id.lblDay);
            lblDevotionalScripture = (TextView) itemView.findViewById(R.id.lblDevotionalScripture);
            cmdDelete = (ImageButton) itemView.findViewById(R.id.cmdDelete);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            cmdDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is -1 while the holder is unbound or being laid out;
                    // such a tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    FragmentTransaction transaction = ((HomeActivity) mContext).getSupportFragmentManager().beginTransaction();

                    // show confirm fragment
                    ConfirmDeleteFragment confirmDeleteFragment = new ConfirmDeleteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("day", Bookmarks.get(position).day);
                    bundle.putString("source", Bookmarks.get(position).source);
                    confirmDeleteFragment.setArguments(bundle);

                    // Adding rather than replacing keeps the bookmark list under the confirmation.
                    // The back-stack entry lets HomeActivity's back handling remove it.
                    transaction.add(R.id.relFragChild, confirmDeleteFragment, "Conf");
                    transaction.addToBackStack("Conf");
                    transaction.commit();
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return Bookmarks.size();
    }

    @Override
    public SpecialAdapterBookmarks.BookmarkHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_bookmark, parent, false);
        BookmarkHolder bvh = new BookmarkHolder(viewHolder);

        mContext = parent.getContext();

        return bvh;
    }

    @Override
    public void onBindViewHolder(final SpecialAdapterBookmarks.BookmarkHolder holder, final int position)
    {
        final BookmarkModel content = Bookmarks.get(position);

        // Days already holding "Day" are shown as is; bare values get the prefix, so "12" becomes
        // "Day 12".
        if (content.day.contains("Day"))
            holder.lblDay.setText(content.day);
        else
            holder.lblDay.setText("Day " + content.day);

        // An empty content field marks a prayer: its prayer text fills the main label and the
        // scripture label is hidden. Otherwise the prayer field goes to the scripture label and
        // content to the main label. Visibility is set in both branches because recycled holders
        // keep the previous card's state.
        if(content.content.equals("")) {
            // This is a prayer
            holder.lblDay.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            holder.lblDevotionalScripture.setVisibility(View.GONE);
            holder.lblContent.setText(content.prayer);
        } else {
            holder.lblDay.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.lblDevotionalScripture.setVisibility(View.VISIBLE);
            holder.lblDevotionalScripture.setText(content.prayer);
            holder.lblContent.setText(content.content);
        }
    }

}
