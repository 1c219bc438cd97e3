/*
 * Binds Player rows for a fielder-picker list owned by a FielderSelector, showing each player's
 * name and image and highlighting the selected one with the dialog's selector_color. Tapping a
 * card clears every other isSelected flag and stores the player in the dialog's fielder1 or
 * fielder2, chosen by fielder_no. It then marks the player as selected and refreshes the changed
 * rows.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Player;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FielderAdapter extends BaseQuickAdapter<Player, BaseViewHolder> {

    DecimalFormat mFormat = new DecimalFormat("###0.00#");
    Activity mActivity;
    FielderSelector dialog;
    CardView cardView;
    /**
     * A value of 1 makes a tap fill dialog.fielder1; any other value fills dialog.fielder2.
     */
    int fielder_no = 1;

    /**
     * The same list handed to the base adapter, so the isSelected changes made here are what later
     * binds read.
     */
    public ArrayList<Player> arrayList;

    public FielderAdapter(int fielder_no, FielderSelector mDialog, int layoutResId, ArrayList<Player> data, Activity activity) {
        super(layoutResId, data);
        this.mActivity = activity;
        this.dialog = mDialog;
        this.fielder_no = fielder_no;
        this.arrayList = data;
    }


    @Override
    protected void convert(BaseViewHolder helper, final Player player) {
        helper.setText(R.id.title, player.name);
        // The shared row layout carries controls this picker does not use, so each bind hides
        // them.
        helper.getView(R.id.overflow).setVisibility(View.GONE);
        helper.getView(R.id.select).setVisibility(View.GONE);
        helper.getView(R.id.deselect).setVisibility(View.GONE);
        helper.getView(R.id.loading).setVisibility(View.GONE);
        helper.getView(R.id.location).setVisibility(View.GONE);


        cardView = (CardView) helper.getView(R.id.card_view);

        GlideApp.with(mContext)
                .load(player.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(((CircleImageView) helper.getView(R.id.media)));

        // Both branches set a colour because rows are recycled; without the white reset, a reused
        // card would keep an earlier player's highlight.
        if (player.isSelected)
            cardView.setCardBackgroundColor(dialog.selector_color);
        else
            cardView.setCardBackgroundColor(Color.WHITE);


        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every selected player before marking the tapped one keeps at most one
                // highlighted; indexOf gives the first matching position for the redraw.
                for (Player p : arrayList) {
                    if (p.isSelected) {
                        p.isSelected = false;
                        notifyItemChanged(arrayList.indexOf(p));
                    }
                }
                // The choice is written straight into the dialog, which reads fielder1 or fielder2
                // from there.
                if (fielder_no == 1) dialog.fielder1 = player;
                else dialog.fielder2 = player;
                player.isSelected = true;
                notifyItemChanged(arrayList.indexOf(player));

            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size() + 1;
    }

}
