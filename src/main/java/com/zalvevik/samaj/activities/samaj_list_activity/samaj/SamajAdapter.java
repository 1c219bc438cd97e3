/*
 * RecyclerView adapter for samaj cards built on SwipeScrollAdapter. Null entries that
 * SamajListFragment inserts are drawn as loading rows by the superclass. Clicking a card goes
 * through open(). A samaj without a sid asks SamajListActivity to show screen 10 with that samaj
 * as "samaj_main", which SamajListFragment reads. A samaj with a sid opens SamajViewJoinFragment
 * on top of the list, with a back-stack entry.
 */
package com.zalvevik.samaj.activities.samaj_list_activity.samaj;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajViewJoinFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Samaj;

import java.util.List;

/**
 * Samaj cards of the chooser screens. A card with a sid opens the samaj for joining
 * (SamajViewJoinFragment); a card without one is a main samaj (category) and opens the list of
 * its samajs (screen 10 of SamajListActivity).
 */
public class SamajAdapter extends SwipeScrollAdapter<Samaj> {

    /**
     * mContext must be a SamajListActivity for category cards, since open() casts it to that type.
     */
    public SamajAdapter(AppCompatActivity mContext, List<Samaj> samajList, RecyclerView recyclerView) {
        super(mContext, samajList, recyclerView);
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is a samaj card, anything else is the loading row
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.samaj_card, parent, false);
            return new SamajViewHolder(layoutView);
        }
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder viewHolder, int position) {
        // Any other holder is a loading row and is bound by the superclass.
        if (viewHolder instanceof SamajViewHolder) {
            SamajViewHolder holder = (SamajViewHolder) viewHolder;
            // Declared final so the click listener captures this item.
            final Samaj samaj = dataList.get(position);
            // Must precede location.length() below, which needs a non-null location.
            samaj.initNulls();

            holder.name.setText(samaj.name);
            holder.location.setText(samaj.location);
            // An empty location takes no space on the card.
            holder.location.setVisibility(samaj.location.length() == 0 ? View.GONE : View.VISIBLE);
            GlideApp.with(mContext)
                    .load(samaj.logo)
                    .placeholder(Constants.placeholder)
                    .error(Constants.placeholder)
                    .into(holder.logo);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open(samaj);
                }
            });
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    private void open(Samaj samaj) {
        Bundle args = new Bundle();
        // A null or empty sid marks a main samaj (category), whose samajs are listed next instead
        // of opening it.
        if (samaj.sid == null || samaj.sid.length() == 0) {
            args.putString("samaj_main", Constants.gson.toJson(samaj));
            ((SamajListActivity) mContext).displaySelectedScreen(10, true, args);
            return;
        }
        args.putString("samaj", Constants.gson.toJson(samaj));
        SamajViewJoinFragment fragment = new SamajViewJoinFragment();
        // The fragment is added over the list rather than replacing it, so the list and its scroll
        // position remain underneath, and Back pops it. commitAllowingStateLoss lets the commit
        // happen even after the activity has saved its state, at the cost that this transaction
        // may not be restored.
        fragment.setArguments(args);
        ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame1, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Holds the views of one samaj card, looked up once when the holder is created.
     */
    public class SamajViewHolder extends ProgressViewHolder {
        public TextView name, location;
        public ImageView logo;
        public CardView cardView;

        public SamajViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            location = view.findViewById(R.id.location);
            logo = view.findViewById(R.id.logo);
            cardView = view.findViewById(R.id.card_view);
        }
    }
}
