/*
 * Holds the views of one member card and fills them from a User. The constructor looks up the
 * name, location, avatar, card and main_samaj views. setData writes the name, mobile and location
 * text, then loads the user's image into the avatar. The adapter attaches its tap listeners to
 * logo and cardView.
 */
package com.zalvevik.samaj.activities.chats_activity.chat_members;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.User;

public class ChatMemberViewHolder extends ProgressViewHolder {

	public TextView main_samaj;
	public TextView name;
	public TextView location;
	public ImageView logo;
	public CardView cardView;


	public ChatMemberViewHolder(View view) {
		super(view);
		main_samaj = (TextView) view.findViewById(R.id.samaj_main);
		name = (TextView) view.findViewById(R.id.name);
		location = (TextView) view.findViewById(R.id.location);
		logo = (ImageView) view.findViewById(R.id.profile);
		cardView=(CardView)view.findViewById(R.id.cardView);
	}

	public void setData(Context mContext, User user) {

		name.setText(user.name);
		main_samaj.setText(user.mobile);
		location.setText(user.location);

		// Glide loads user.image as a bitmap in the background, shows the placeholder until then,
		// and caches both source and converted data on disk.
		GlideApp.with(mContext)
				.asBitmap()
				.load(user.image)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(Constants.placeholder)
				.into(logo);


	}

}
