/*
 * Feeds a list of chat messages into a RecyclerView, using one bubble layout for the current
 * user's messages and another for everyone else's. Binding a message also drives its delivery
 * state. Incoming messages below status 2 are raised to 2 and reported to the server. The user's
 * own unsent messages are marked uploading, saved to the ObjectBox box and handed to the hosting
 * MessagesActivity for upload. Own messages show one of four status icons chosen from the status
 * value. The overflow menu offers deletion, which calls the server and, once it answers, removes
 * the message from the box and then from the list.
 */
package com.zalvevik.samaj.activities.chats_activity.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.ChatMessage;

import io.objectbox.Box;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    public Context mContext;
    public List<ChatMessage> dataList;
    public RecyclerView recyclerView;

    public MessageAdapter(Context mContext, List<ChatMessage> dataList, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.recyclerView = recyclerView;
    }

    /**
     * Both initializers run before the constructor body, so the user id is read from Prefs once,
     * when the adapter is created, and every comparison below uses that value.
     */
    String uid = Prefs.get().getUid();
    Box<ChatMessage> msgBox = Storage.get().getBox(ChatMessage.class);

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new MessageViewHolder(itemView);
    }

    /**
     * The layout resource id itself is the view type, which lets onCreateViewHolder inflate it
     * directly. Senders are compared ignoring case, so an id differing only in letter case still
     * counts as the current user.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataList.get(position).sender.equalsIgnoreCase(uid)) {
            return R.layout.chat_bubble2;
        } else {
            return R.layout.chat_bubble1;
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        final ChatMessage post = dataList.get(position);
        holder.setData(mContext, post);
        // An incoming message below status 2 is set to 2 in memory and reported to the server. A
        // message bound at status 1 therefore sends one request, and later rebinds skip it. The
        // message's uid2 is sent as uid and its uid as uid2, and no response callback is given.
        if (!post.sender.equalsIgnoreCase(uid)) {
            if (post.status < 2) {
                post.status = 2;
                Constants.requestURL((Activity) mContext, "https://chat.example/api/updateMessageStatus?cmid=" + post.cmid + "&status=" + post.status + "&uid=" + post.uid2 + "&uid2=" + post.uid, null);
            }
        } else {
            // A status of -1 or lower marks an own message not yet on the server. The uploading
            // flag is set and stored in the box before the upload starts, so rebinding the row
            // does not start a second upload. The cast requires the adapter's context to be a
            // MessagesActivity.
            if (post.status <= -1 && !post.isUploading() && !post.isUploaded()) {
                post.setUploading();
                msgBox.put(post);
                ((MessagesActivity) mContext).upload(post);
            }

            // Exactly one of the four status icons stays visible: 2 or more shows seen, 1
            // delivered, 0 sent, and any negative value the watch icon. All four are set on every
            // bind because holders are reused across rows.
            if (post.status >= 2) {
                holder.status_seen.setVisibility(View.VISIBLE);
                holder.status_delivered.setVisibility(View.GONE);
                holder.status_watch.setVisibility(View.GONE);
                holder.status_sent.setVisibility(View.GONE);
            } else if (post.status == 1) {
                holder.status_seen.setVisibility(View.GONE);
                holder.status_delivered.setVisibility(View.VISIBLE);
                holder.status_watch.setVisibility(View.GONE);
                holder.status_sent.setVisibility(View.GONE);
            } else if (post.status == 0) {
                holder.status_seen.setVisibility(View.GONE);
                holder.status_delivered.setVisibility(View.GONE);
                holder.status_watch.setVisibility(View.GONE);
                holder.status_sent.setVisibility(View.VISIBLE);
            } else {
                holder.status_seen.setVisibility(View.GONE);
                holder.status_watch.setVisibility(View.VISIBLE);
                holder.status_sent.setVisibility(View.GONE);
                holder.status_delivered.setVisibility(View.GONE);
            }
        }

        // The overflow button is hidden but still gets a listener tied to this row's message and
        // position.
        holder.overflow.setVisibility(View.GONE);
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow, post, position);
            }
        });
        // An image string longer than two characters is loaded as the avatar. Otherwise a default
        // drawable is used: the man drawable only for a gender equal to male ignoring case, the
        // woman drawable for anything else.
        if (post.sender_image.length() > 2) {
            Glide.with(mContext).load(post.sender_image).into(holder.sender_img);
        } else {
            if (post.gender.equalsIgnoreCase("male")) {
                Glide.with(mContext).load(R.drawable.man).into(holder.sender_img);
            } else {
                Glide.with(mContext).load(R.drawable.woman).into(holder.sender_img);
            }
        }
        holder.sender_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(mContext, ProfileActivity.class);
                myIntent.putExtra("uid", post.sender);
                myIntent.putExtra("name", post.sender_name);
                myIntent.putExtra("image", post.sender_image);
                mContext.startActivity(myIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, final ChatMessage post, final int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
        MenuItem editItem = popup.getMenu().findItem(R.id.edit);
        MenuItem reportItem = popup.getMenu().findItem(R.id.report);
        editItem.setVisible(false);
        reportItem.setVisible(false);
        // Delete is shown for the message's sender and for admins or developers. For anyone else
        // it keeps the visibility given in the menu resource. Edit and report are always hidden.
        if (Prefs.get().getUid().equalsIgnoreCase(post.sender)) {
            deleteItem.setVisible(true);
        } else {
            if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
                deleteItem.setVisible(true);
            }
        }
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(post, pos));
        popup.show();
    }

    /**
     * Passes the message to MessagesActivity as JSON under the post extra.
     */
    private void showCommentsScreen(ChatMessage post) {
        Intent myIntent = new Intent(mContext, MessagesActivity.class);
        myIntent.putExtra("post", Constants.gson.toJson(post));
        mContext.startActivity(myIntent);
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Holds the message and the position captured at bind time. Only the message is used to
         * find the row when deletion completes.
         */
        ChatMessage currentPost;
        int position;

        public MyMenuItemClickListener(final ChatMessage post, final int pos) {
            currentPost = post;
            position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    Constants.requestURL((Activity) mContext, "https://chat.example/api/deleteMessage?cmid=" + currentPost.cmid + "&uid=" + uid + "&uid2=" + currentPost.uid2, new Constants.VolleyResponse() {
                        @Override
                        public void onResponse(String response) {
                            // The index is looked up when the response arrives rather than taken
                            // from the stored position, since rows may have shifted since binding.
                            // It is read before removal, after which indexOf would return -1. Box
                            // removal failures are swallowed so the list still updates.
                            int pos = dataList.indexOf(currentPost);
                            try {
                                msgBox.remove(currentPost);
                            } catch (Exception e) {
                            }
                            dataList.remove(currentPost);
                            notifyItemRemoved(pos);
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                    // Returning true marks the click as handled; any other item id falls through
                    // to false.
                    return true;
                case R.id.edit:
                    // Opens NewPostActivity with the message as JSON; the menu built in
                    // showPopupMenu hides this item.
                    Intent myIntent = new Intent(mContext, NewPostActivity.class);
                    myIntent.putExtra("post", Constants.gson.toJson(currentPost));
                    mContext.startActivity(myIntent);
                    return true;
                default:
            }
            return false;
        }
    }
}
