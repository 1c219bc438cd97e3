/*
 * Holds the views of one notification card and fills them from a Notification. The constructor
 * looks up each view once, and NotificationAdapter wires click listeners to the public fields.
 * setData runs on every bind: it resets the row's per-action state, sets the texts, chooses the
 * admin buttons from the message text and the developer flag, and loads the image with Glide.
 */
package com.zalvevik.samaj.activities.main_activity.notifications;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Notification;

public class NotificationViewHolder extends ProgressViewHolder {
    public TextView title, created, message, approve, disapprove, deleteSamaj;
    public ImageView delete, logo;
    public CardView cardView;
    public ProgressBar loading;
    public NotificationViewHolder(View view) {
        super(view);
        approve = (TextView)view.findViewById(R.id.approve);
        disapprove = (TextView)view.findViewById(R.id.disapprove);
        deleteSamaj = (TextView)view.findViewById(R.id.reject);
        created = (TextView)view.findViewById(R.id.created);
        title = (TextView)view.findViewById(R.id.title);
        message = (TextView)view.findViewById(R.id.message);
        delete = (ImageView) view.findViewById(R.id.delete);
        logo = (ImageView) view.findViewById(R.id.profile);
        cardView = (CardView) view.findViewById(R.id.cardView);
        loading = (ProgressBar)view.findViewById(R.id.loading);
    }

    public void setData(Context mContext, Notification notification, boolean isDeveloper) {
        // Holders are reused, so the delete icon and spinner are reset here; an action on an
        // earlier notification may have hidden one and shown the other.
        delete.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        title.setText(notification.title);
        created.setText(notification.getDateTime());
        message.setText(notification.msg);
        // msg must not be null. A developer sees reject only for messages containing "verified",
        // and approve plus delete for those containing "creator"; "verified" is tested first, so a
        // message with both words gets the reject layout, and non-developers see none of the three
        // buttons.
        if(notification.msg.contains("verified") && isDeveloper) {
            // INVISIBLE rather than GONE keeps approve's space in the layout.
            approve.setVisibility(View.INVISIBLE);
            disapprove.setVisibility(View.VISIBLE);
            deleteSamaj.setVisibility(View.GONE);
        }
        else if(notification.msg.contains("creator") && isDeveloper) {
            approve.setVisibility(View.VISIBLE);
            disapprove.setVisibility(View.GONE);
            deleteSamaj.setVisibility(View.VISIBLE);
        }
        else {
            disapprove.setVisibility(View.GONE);
            approve.setVisibility(View.GONE);
            deleteSamaj.setVisibility(View.GONE);
        }

        // Constants.placeholder fills the logo until the notification's image has loaded.
        GlideApp.with(mContext)
                .load(notification.image)
                .placeholder(Constants.placeholder)
                .into(logo);
    }
}
