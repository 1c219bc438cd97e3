/*
 * Turns a list of users into rows of a RecyclerView, building on SwipeScrollAdapter for the
 * loading row and paging. onCreateViewHolder makes a member card for view type 1 and a progress
 * row for any other type. onBindViewHolder fills member cards through ChatMemberViewHolder.setData
 * and wires two taps. Tapping the avatar opens ProfileActivity with the user's fields as extras.
 * Tapping the card opens MessagesActivity with a Chat between the signed-in uid and the member,
 * sent as Gson JSON. Any other holder is bound by the base class.
 */
package com.zalvevik.samaj.activities.chats_activity.chat_members;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.chats_activity.messages.MessagesActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Chat;
import com.zalvevik.samaj.models.User;

import java.util.List;

public class ChatMemberAdapter extends SwipeScrollAdapter<User> {

	/**
	 * Wait dialog that the constructor sets up so it cannot be cancelled.
	 */
	ProgressDialog progress;
	/**
	 * Read from Prefs once, when the adapter is built; the card click reads Prefs again when it is
	 * tapped.
	 */
	String uid = Prefs.get().getUid();

	public ChatMemberAdapter(AppCompatActivity mContext, List<User> postList, RecyclerView recyclerView) {
		super(mContext, postList, recyclerView);
		progress = new ProgressDialog(mContext);
		progress.setCancelable(false);
		progress.setTitle("Please Wait");
		progress.setMessage("joining samaj...");
	}


	@Override
	public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ProgressViewHolder viewHolder;
		View layoutView;
		// view type 1 is a member row, anything else is the loading row
		if (viewType == 1) {
			layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_member_card, parent, false);
			viewHolder = new ChatMemberViewHolder(layoutView);
		} else {
			layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
			viewHolder = new ProgressViewHolder(layoutView);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ProgressViewHolder baseHolder, int position) {
		if (baseHolder instanceof ChatMemberViewHolder) {

			ChatMemberViewHolder holder = (ChatMemberViewHolder) baseHolder;
			// dataList and mContext come from the base class; a member holder is only made for
			// view type 1, so this entry is read as a User.
			final User user = dataList.get(position);

			holder.setData(mContext,user);

			// Listeners are set again on every bind, so a recycled holder opens the user now bound
			// to it and not the one it showed before.
			holder.logo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent myIntent = new Intent(mContext, ProfileActivity.class);
					myIntent.putExtra("uid", user.uid);
					myIntent.putExtra("name", user.name);
					myIntent.putExtra("location", user.location);
					myIntent.putExtra("mobile", user.mobile);
					myIntent.putExtra("image", user.image);
					mContext.startActivity(myIntent);
				}
			});

			holder.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent myIntent = new Intent(mContext, MessagesActivity.class);
					// The chat pairs the signed-in uid with the member's uid, and the member's
					// name is copied onto it before the whole object is passed under "chat".
					Chat chat=new Chat(Prefs.get().getUid(),user.uid);
					chat.name=user.name;
					myIntent.putExtra("chat", Constants.gson.toJson(chat));
					mContext.startActivity(myIntent);
				}
			});

		} else {
			// Loading rows keep the base class binding.
			super.onBindViewHolder(baseHolder, position);
		}
	}

}
