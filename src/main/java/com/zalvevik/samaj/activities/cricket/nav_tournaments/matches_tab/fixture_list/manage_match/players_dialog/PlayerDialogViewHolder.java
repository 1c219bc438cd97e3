/*
 * Holds one player card in the selection list and fills it from a Player. The constructor looks up
 * the card's views once. setData then resets the optional views on each bind, shows the player's
 * name and loads the player's image.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.players_dialog;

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

public class PlayerDialogViewHolder extends ProgressViewHolder {



    public TextView name,info;
    public ImageView overflow,select,deselect;
    public CardView card_view;
    public CircleImageView media;

    public PlayerDialogViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.title);
        info = (TextView) view.findViewById(R.id.location);
        overflow = (ImageView) view.findViewById(R.id.overflow);
        card_view = (CardView) view.findViewById(R.id.card_view);
        media=view.findViewById(R.id.media);
        select=view.findViewById(R.id.select);
        deselect=view.findViewById(R.id.deselect);

    }

    /**
     * Called on every bind. The optional select, deselect, overflow and info views are hidden each
     * time because holders are reused for other players.
     */
    public void setData(Context mContext, Player player, int selection) {

        select.setVisibility(View.GONE);
        deselect.setVisibility(View.GONE);
        overflow.setVisibility(View.GONE);
        info.setVisibility(View.GONE);
        // With the image not clickable, a tap on it falls through to the card, where the adapter's
        // click listener sits.
        media.setClickable(false);

        name.setText(player.name);

        // Role code 3 is the bowler pick in the adapter.
        if (selection==3){
            info.setText("0 Overs");
        }

        // A placeholder shows while the image loads, and cric_image replaces it if the load fails.
        GlideApp.with(mContext).load(player.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(media);

    }
}
