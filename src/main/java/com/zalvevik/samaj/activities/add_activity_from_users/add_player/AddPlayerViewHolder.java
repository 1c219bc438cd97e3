package com.zalvevik.samaj.activities.add_activity_from_users.add_player;

import android.view.View;

import com.zalvevik.samaj.activities.add_activity_from_users.add_sponsor.AddSponsorViewHolder;

/**
 * Row holder for one member in the add-player list: the same row as the add-sponsor list (name,
 * place, photo, ADD, ADDED and a spinner), bound by AddSponsorViewHolder.
 */
public class AddPlayerViewHolder extends AddSponsorViewHolder {

    public AddPlayerViewHolder(View view) {
        super(view);
    }
}
