/*
 * Adapts the shared post list, which also holds null loading rows and ad placeholders, on top of
 * SwipeScrollAdapter. Ad placeholders get view type 2; onCreateViewHolder inflates a post card for
 * type 1, an ad layout for type 2, and a progress row for any other type. Binding a post card
 * attaches click handlers for the sender profile, the likes popup, comments, sharing, toggling a
 * like with a server request, and an overflow menu to edit or delete. selectedPost records the
 * post last opened for a profile, comments or editing, and choosing delete clears it.
 */
package com.zalvevik.samaj.activities.main_activity.home.Posts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.home.Comments.CommentsActivity;
import com.zalvevik.samaj.activities.main_activity.home.NewPostActivity;
import com.zalvevik.samaj.activities.main_activity.home.likes.LikesPopupWindow;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.apis.NativeAdsViewHolder;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Post;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAdapter extends SwipeScrollAdapter<Post> {
    Post selectedPost;
    /**
     * Read once when the adapter is created; used for author checks and as the acting user in like
     * and delete requests.
     */
    String uid = Prefs.get().getUid();

    public PostAdapter(Context mContext, List<Post> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
    }


    @Override
    public int getItemViewType(int position) {

        // Ad placeholders map to type 2; every other item, including null loading rows, takes the
        // type chosen by SwipeScrollAdapter.
        return (dataList.get(position)!=null && dataList.get(position).isAd) ? 2 : super.getItemViewType(position);

    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        View layoutView;
        // Type 1 gets a PostViewHolder, which is the only holder onBindViewHolder binds itself.
        if (viewType == 1) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card, parent, false);

            viewHolder = new PostViewHolder(layoutView);
        } else if (viewType == 2) {
            LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_native_express_layout, parent, false);

            // Type 2 rows use NativeAdsViewHolder; any type other than 1 or 2 falls through to a
            // plain progress row.
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_express_layout, parent, false);
            viewHolder = new NativeAdsViewHolder(layoutView);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }


        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ProgressViewHolder viewHolder, final int position) {
        // Ad and progress holders are not PostViewHolders, so they are passed to
        // SwipeScrollAdapter for binding.
        if (viewHolder instanceof PostViewHolder) {
            final PostViewHolder holder = (PostViewHolder) viewHolder;
            final Post post = dataList.get(position);
            holder.setData(mContext, post);

            // The author (case-insensitive uid match), admins and developers see the overflow
            // button; INVISIBLE keeps its space in the card.
            if (Prefs.get().isAdmin() || Prefs.get().isDeveloper() ||  uid.equalsIgnoreCase(post.uid))
                holder.overflow.setVisibility(View.VISIBLE);
            else
                holder.overflow.setVisibility(View.INVISIBLE);

            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder.overflow, post, position);

                }
            });
            holder.sender_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPost = post;
                    Intent myIntent = new Intent(mContext, ProfileActivity.class);
                    myIntent.putExtra("uid", post.uid);
                    myIntent.putExtra("name", post.sender_name);
                    myIntent.putExtra("image", post.sender_image);
                    mContext.startActivity(myIntent);
                }
            });
            holder.like_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible "like" icon means the post is not yet liked, so a click adds a
                    // like; otherwise it removes one. The choice follows the icon state, not
                    // post.liked.
                    if (holder.like.getVisibility() == View.VISIBLE)
                        like(holder, post, true);
                    else
                        like(holder, post, false);
                }
            });
            holder.likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new LikesPopupWindow(mContext, R.layout.popup_likes, holder.likes, post);
                }
            });
            holder.comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentsScreen(post);
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView sharedImage = null;
                    // An image is attached only for posts of type "image" whose image string is
                    // longer than 2 characters; otherwise shareItem receives null.
                    if (post.type.equalsIgnoreCase("image") && post.image.length() > 2)
                        sharedImage = holder.image;

                    // The shared text is the post text followed by a store link that carries the
                    // user's sid as the referrer.
                    Constants.shareItem(mContext, sharedImage, post.text +
                            "\n\n\nshared from Samajbook: https://play.google.com/store/apps/details?id=com.zalvevik.samaj&referrer=" + Prefs.get().getSid());
                }
            });
        } else
            super.onBindViewHolder(viewHolder, position);
    }



   /**
    * Picks the add or remove endpoint from the like flag; the response's likes, comments and liked
    * values overwrite the post's fields before the card is updated.
    */
   private void like(final PostViewHolder holder, final Post post, final boolean like) {
        String URL = "https://community.example/app/api/addLike";
        if (!like) {
            URL = "https://community.example/app/api/removeLike";
        }

        Constants.requestURL((Activity) mContext, URL + "?pid=" + post.pid + "&uid=" + uid, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    post.likes = jobj.getInt("likes");
                    post.comments = jobj.getInt("comments");
                    post.liked = jobj.getInt("liked");
                    // the card may show another post by now; this post's card shows the new counts when bound
                    if (holder.getAdapterPosition() != dataList.indexOf(post))
                        return;
                    // Uses the string forms of the same counts so the text shows exactly what the
                    // server returned.
                    holder.likes.setText("(" + jobj.getString("likes") + ")");
                    holder.comments.setText("Comments (" + jobj.getString("comments") + ")");
                    // liked 0 shows the "like" icon and hides the "liked" icon; any other value
                    // does the reverse, which the next click then reads.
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
     * Edit and report are hidden first. The post's author and admins or developers get the same
     * result: delete and edit become visible. Report stays hidden in every case here.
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
            editItem.setVisible(true);
        } else if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
            deleteItem.setVisible(true);
            editItem.setVisible(true);
        }
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(post, pos));
        popup.show();
    }

    /**
     * Records the post as selectedPost before opening the comments screen with the post as an
     * extra.
     */
    private void showCommentsScreen(Post post) {
        selectedPost = post;
        Intent myIntent = new Intent(mContext, CommentsActivity.class);
        myIntent.putExtra("post", post);
        mContext.startActivity(myIntent);
    }


    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Holds the post and bind-time position for which the menu was opened.
         */
        Post currentPost;
        int position;

        public MyMenuItemClickListener(Post p, int position) {
            this.currentPost = p;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.edit:
                    // The post goes to the editor as a JSON string serialized by the shared Gson
                    // instance.
                    selectedPost = currentPost;
                    Intent myIntent = new Intent(mContext, NewPostActivity.class);
                    myIntent.putExtra("post", Constants.gson.toJson(currentPost));
                    mContext.startActivity(myIntent);
                    return true;
                case R.id.delete:
                    // Cleared as soon as delete is chosen, before the user confirms.
                    selectedPost = null;
                    new AlertDialog.Builder(mContext)
                            .setTitle("Delete Post")
                            .setMessage("Do you really want to delete this post by " + currentPost.sender_name + "?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The request sends the post id, the author's uid, the acting
                                    // user's uid as aid, and the post's sid.
                                    Constants.requestURL((Activity) mContext,
                                            "https://community.example/app/api/deletePost?pid="
                                                    + currentPost.pid + "&uid=" + currentPost.uid +
                                                    "&aid=" + uid + "&sid=" + currentPost.sid, new Constants.VolleyResponse() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // The index is looked up again when the response
                                                    // arrives, because the list may have shifted since
                                                    // the menu was opened.
                                                    int pos = dataList.indexOf(currentPost);
                                                    dataList.remove(currentPost);
                                                    notifyItemRemoved(pos);
                                                }

                                                @Override
                                                public void onError(VolleyError error) {
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                    // Handled items return true to consume the click; any other item returns
                    // false.
                    return true;
                default:
            }
            return false;
        }

    }


}
