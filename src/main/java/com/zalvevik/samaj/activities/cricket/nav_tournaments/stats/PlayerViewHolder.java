/*
 * Holds the views of one leaderboard row and fills them from a LeaderBoardModel: name, team label,
 * HTML detail text, a rank from the row's position and a round player photo. The constructor looks
 * up each view once, so setData only writes to them. setData also gives the card a listener that
 * opens ProfileActivity for the entry's uid, which a caller may replace after binding.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.LeaderBoardModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayerViewHolder extends ProgressViewHolder {
    public TextView name, txt_team, txt_detail, txt_count;
    public CircleImageView media;
    public LinearLayout card_view;

    public PlayerViewHolder(View view) {
        super(view);
        this.name = (TextView) view.findViewById(R.id.txt_name);
        this.txt_team = (TextView) view.findViewById(R.id.txt_team);
        this.txt_detail = (TextView) view.findViewById(R.id.txt_detail);
        this.txt_count = (TextView) view.findViewById(R.id.txt_count);
        this.card_view = (LinearLayout) view.findViewById(R.id.linearLayoutGrid);
        this.media = (CircleImageView) view.findViewById(R.id.img_player);
    }

    public void setData(final Context mContext, final LeaderBoardModel item) {
        this.name.setText(item.getName());
        this.txt_team.setText("Team: "+item.getTeamName());
        // API 24 and up use the flags-based fromHtml with legacy mode; older versions use the
        // single-argument form, which parses the same way.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            this.txt_detail.setText(Html.fromHtml(item.getDetail(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.txt_detail.setText(Html.fromHtml(item.getDetail()));
        }
        // Rank shown is the 1-based list position
        txt_count.setText(""+(getLayoutPosition()+1));

        // An empty image string skips the network load and shows the bundled cricket image
        // directly. Otherwise Picasso shows that same image while loading and on failure, scaled
        // to fill the circle and cropped at the centre.
        if (item.getImage().isEmpty()) {
            media.setImageResource(R.drawable.cric_image);
        } else {
            Picasso.with(mContext).load(item.getImage())
                    .placeholder(R.drawable.cric_image).error(R.drawable.cric_image)
                    .fit().centerCrop()
                    .into(media);
        }

        card_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                // The profile screen is given just the uid, not the whole entry.
                intent.putExtra("uid", item.getUid());
                mContext.startActivity(intent);
            }
        });
    }
}
