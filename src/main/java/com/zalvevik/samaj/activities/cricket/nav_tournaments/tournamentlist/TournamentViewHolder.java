/*
 * Holds the views of one tournament row, looked up once in the constructor so that binding doesn't
 * search the layout again. setData fills them from a Tournament: name, truncated location, date,
 * an image loaded through Glide, and a status badge whose colours and label depend on the numeric
 * status.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.tournamentlist;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Tournament;

public class TournamentViewHolder  extends ProgressViewHolder {

    public TextView name, date, status, location, share;
    public ImageView overflow;
    public CardView card_view, status_card;
    public ImageView media;

    public TournamentViewHolder(View itemView) {
        super(itemView);

        name = itemView.findViewById(R.id.title);
        date = itemView.findViewById(R.id.date);
        status = itemView.findViewById(R.id.status);
        location = itemView.findViewById(R.id.location);
        share = itemView.findViewById(R.id.share);
        overflow = itemView.findViewById(R.id.overflow);
        card_view = itemView.findViewById(R.id.card_view);
        status_card = itemView.findViewById(R.id.status_card);
        media = itemView.findViewById(R.id.media);
    }
    public void setData(Context mContext, Tournament tournament){
        name.setText(tournament.name);
        // Long locations are cut to 30 characters by the shared helper so the row layout stays the
        // same height.
        location.setText(Constants.getTruncatedString(tournament.location, 30));
        date.setText(tournament.date);
        // The shared placeholder shows while the image loads, and cric_image is shown if the load
        // fails.
        GlideApp.with(mContext)
                .load(tournament.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(media);

        // Status 2 means finished and 1 means ongoing; any other value, including 0, falls through
        // to "UPCOMING". Each branch sets both the background and the text colour, so a recycled
        // row never keeps the previous tournament's badge colours.
        if(tournament.status==2) {
            status_card.setCardBackgroundColor(mContext.getResources().getColor(R.color.dark_cream));
            status.setTextColor(mContext.getResources().getColor(R.color.white));
            status.setText("FINISHED");
        }else if(tournament.status==1) {
            status_card.setCardBackgroundColor(mContext.getResources().getColor(R.color.green));
            status.setTextColor(mContext.getResources().getColor(R.color.white));
            status.setText("ONGOING");
        }else {
            status_card.setCardBackgroundColor(Color.WHITE);
            status.setTextColor(mContext.getResources().getColor(R.color.black_text));
            status.setText("UPCOMING");
        }

    }
}
