/*
 * Binds the comments list. Position 0 shows the post as a full card with profile, like, likes-list
 * and share actions. Other rows show chat bubbles, or progress rows from the base class. Likes and
 * comment deletions call the backend through Constants.requestURL. Those results update the bound
 * Post and the visible counters, or remove the row. The context given to the constructor must be
 * an Activity, because both request paths cast it to one.
 */
package com.zalvevik.samaj.activities.main_activity.home.Comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.main_activity.home.Posts.PostViewHolder;
import com.zalvevik.samaj.activities.main_activity.home.likes.LikesPopupWindow;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Post;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends SwipeScrollAdapter<Post> {
    /**
     * Read once when the adapter is created. It decides which bubbles count as the user's own and
     * who may delete.
     */
    String uid = Prefs.get().getUid();

    public CommentsAdapter(Context mContext, List<Post> postList,RecyclerView recyclerView) {
        super(mContext, postList,recyclerView);
    }

    /**
     * View type 1 becomes a chat bubble and 0 a progress row. Any other type, including the 3
     * returned for position 0, becomes the post card.
     */
    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder = null;
        // create a new view
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_bubble, parent, false);
            viewHolder = new CommentsViewHolder(v);
        } else if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comments_post_card, parent, false);
            viewHolder = new PostViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Forces the first row to be the post header regardless of its data; other positions use the
     * base class's type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 3;
        } else return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PostViewHolder) {

            final PostViewHolder holder = (PostViewHolder) viewHolder;
            final Post post = dataList.get(position);
            holder.setData(mContext, post);
            // The header's overflow menu is hidden on this screen, so the post cannot be edited or
            // deleted from here.
            holder.overflow.setVisibility(View.INVISIBLE);
            holder.sender_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(mContext, ProfileActivity.class);
                    myIntent.putExtra("uid",post.uid);
                    myIntent.putExtra("name", post.sender_name);
                    myIntent.putExtra("image", post.sender_image);
                    mContext.startActivity(myIntent);
                }
            });
            // While the plain like icon is visible the post is not yet liked, so a tap adds a
            // like. Otherwise the tap removes it.
            holder.like_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.like.getVisibility() == View.VISIBLE) {
                        like(holder, post, true);
                    } else {
                        like(holder, post, false);
                    }
                }
            });
            holder.likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new LikesPopupWindow(mContext, R.layout.popup_likes, holder.likes, post);
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Constants.shareItem(mContext, holder.image, post.text + "\n\n\nshared from Samajbook: https://play.google.com/store/apps/details?id=com.zalvevik.samaj&referrer="+Prefs.get().getSid());
                }
            });
        } else if (viewHolder instanceof CommentsViewHolder) {
            final Post post = dataList.get(position);
            final CommentsViewHolder holder = (CommentsViewHolder) viewHolder;
            holder.text.setText(post.text);
            holder.sender_name.setText(post.sender_name);
            holder.datetime.setText(post.getDateTime());
            // The delete menu is reachable only by admins, developers or the comment's author; for
            // others the overflow icon stays hidden.
            if( Prefs.get().isAdmin()||Prefs.get().isDeveloper()||(uid.equalsIgnoreCase(post.uid))) {
                holder.overflow.setVisibility(View.VISIBLE);
            }else {
                holder.overflow.setVisibility(View.INVISIBLE);
            }
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures the bind-time position, but the delete handler looks the comment up
                    // again by object, so shifts in the list do not matter.
                    showPopupMenu(holder.overflow, post, position);
                }
            });

            // A sender_image of more than two characters is loaded as an image address. Otherwise
            // a default drawable is chosen from gender, with anything but "male" getting the woman
            // drawable.
            if (post.sender_image.length() > 2)
                Glide.with(mContext).load(post.sender_image).into(holder.sender_img);
            else if (post.gender.equalsIgnoreCase("male"))
                Glide.with(mContext).load(R.drawable.man).into(holder.sender_img);
            else
                Glide.with(mContext).load(R.drawable.woman).into(holder.sender_img);
            holder.sender_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(mContext, ProfileActivity.class);
                    myIntent.putExtra("uid",post.uid);
                    myIntent.putExtra("name", post.sender_name);
                    myIntent.putExtra("image", post.sender_image);
                    mContext.startActivity(myIntent);
                }
            });
            // The user's own comments use bubble2 aligned right. Everyone else's use bubble1
            // aligned left. Both branches set these every bind because holders are recycled.
            if(post.uid.equalsIgnoreCase(uid)){
                holder.layout.setBackgroundResource(R.drawable.bubble2);
                holder.parent_layout.setGravity(Gravity.RIGHT);
                holder.parent_layout.setHorizontalGravity(Gravity.RIGHT);
            }
            else {
                holder.layout.setBackgroundResource(R.drawable.bubble1);
                holder.parent_layout.setGravity(Gravity.LEFT);
            }
        } else
            super.onBindViewHolder(viewHolder, position);

    }

    /**
     * Chooses addLike or removeLike from the flag and sends pid and uid. The response's likes,
     * comments and liked counts are written to both the views and the Post, so later rebinds show
     * the server's values.
     */
    private void like(final PostViewHolder holder, final Post post, boolean like) {
        String URL = "https://backend.example/samaj/api/addLike";
        if (!like)
            URL = "https://backend.example/samaj/api/removeLike";
        Constants.requestURL((Activity) mContext, URL + "?pid=" + post.pid + "&uid=" + uid, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    holder.likes.setText("(" + jobj.getString("likes") + ")");
                    holder.comments.setText("Comments (" + jobj.getString("comments") + ")");

                    post.likes = jobj.getInt("likes");
                    post.comments = jobj.getInt("comments");
                    post.liked = jobj.getInt("liked");
                    // A liked value of 0 shows the empty like icon. Any other value shows the
                    // filled icon, which also sets what the next tap in like_layout will do.
                    if (post.liked == 0) {
                        holder.liked.setVisibility(View.GONE);
                        holder.like.setVisibility(View.VISIBLE);
                    } else {
                        holder.liked.setVisibility(View.VISIBLE);
                        holder.like.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Reuses the menu_album menu with edit and report hidden. Delete is made visible only for the
     * author or an admin or developer.
     */
    private void showPopupMenu(View view, Post post, int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
        MenuItem editItem = popup.getMenu().findItem(R.id.edit);
        MenuItem reportItem = popup.getMenu().findItem(R.id.report);
        editItem.setVisible(false);
        reportItem.setVisible(false);

        if (Prefs.get().getUid().equalsIgnoreCase(post.uid)) {
            deleteItem.setVisible(true);
        } else if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
            deleteItem.setVisible(true);
        }
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(post, pos));
        popup.show();
    }


    private void showCommentsScreen(Post post) {
        final Intent myIntent = new Intent(mContext, CommentsActivity.class);
        myIntent.putExtra("post", Constants.gson.toJson(post));
        mContext.startActivity(myIntent);
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        Post currentPost;
        int position;

        public MyMenuItemClickListener(Post post, int pos) {
            currentPost = post;
            position = pos;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.edit:
                    final Intent myIntent = new Intent(mContext, NewPostActivity.class);
                    myIntent.putExtra("post", Constants.gson.toJson(currentPost));
                    mContext.startActivity(myIntent);
                    return true;
                // Sends the comment's cid, uid, pid and sid to deleteComment. The toast is shown
                // right away, before the server replies.
                case R.id.delete:
                    Constants.requestURL((Activity) mContext, "https://backend.example/samaj/api/deleteComment?cid=" + currentPost.cid
                            +"&uid="+currentPost.uid+"&pid="+currentPost.pid + "&sid=" + currentPost.sid,
                            new Constants.VolleyResponse() {
                                @Override
                                public void onResponse(String response) {
                                    // The index is looked up again at response time, because rows
                                    // may have been added or removed since the menu opened.
                                    int pos=dataList.indexOf(currentPost);
                                    dataList.remove(currentPost);
                                    notifyItemRemoved(pos);
                                }

                                @Override
                                public void onError(VolleyError error) {

                                }
                            });
                    Toast.makeText(mContext, "Delete", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }
}
