/*
 * Binds one player card: name, location, a round profile image and a captain marker. The adapter
 * creates the holder, whose constructor looks up every child view once, and then calls setData for
 * each row it shows.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.team_activity.players;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Player;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayerViewHolder extends ProgressViewHolder {

    public TextView name,location;
    public ImageView overflow;
    public CardView card_view;
    public CircleImageView media;
    public ImageView captain_deselect,captain_select;
    public ImageView select,deselect;

    public PlayerViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.title);
        location = (TextView) view.findViewById(R.id.location);
        captain_deselect = (ImageView) view.findViewById(R.id.captain_deselect);
        captain_select = (ImageView) view.findViewById(R.id.captain_select);
        overflow = (ImageView) view.findViewById(R.id.overflow);
        card_view = (CardView) view.findViewById(R.id.card_view);
        media = (CircleImageView) view.findViewById(R.id.media);
        select = (ImageView) view.findViewById(R.id.select);
        deselect = (ImageView) view.findViewById(R.id.deselect);
    }

    /**
     * Every icon is first set to GONE because recycled holders keep the visibility set for their
     * earlier player; select and deselect stay hidden for every player.
     */
    public void setData(Context mContext, Player player) {
        select.setVisibility(View.GONE);
        deselect.setVisibility(View.GONE);
        captain_deselect.setVisibility(View.GONE);
        captain_select.setVisibility(View.GONE);

        // An is_captain of exactly 1 shows captain_deselect; any other value shows captain_select
        // instead.
        if(player.is_captain==1){
            captain_deselect.setVisibility(View.VISIBLE);
            captain_select.setVisibility(View.GONE);
        }else{
            captain_deselect.setVisibility(View.GONE);
            captain_select.setVisibility(View.VISIBLE);
        }

        name.setText(player.name);
        location.setText(player.location);

        // Glide shows the shared placeholder while the image loads and the cric_image drawable if
        // loading fails.
        GlideApp
                .with(mContext)
                .load(player.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(media);

    }

}
