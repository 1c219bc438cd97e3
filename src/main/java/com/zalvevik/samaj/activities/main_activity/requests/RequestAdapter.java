/*
 * Binds a list of pending member requests to request cards and sends the accept, reject and delete
 * calls for them. The list is held by reference, so items the hosting fragment adds to that same
 * list appear after it notifies the adapter. Each card shows the request's name, location in
 * parentheses, mobile number and a profile picture. Tapping the picture opens the sender's
 * profile. Accept sends at once, while reject first asks for confirmation; on success the request
 * leaves the list and the hosting MainActivity is asked to refresh. A scroll listener raises a
 * load-more callback near the end of the list and sets a loading flag, which setLoaded or setLoad
 * must clear before another load can fire.
 */
package com.zalvevik.samaj.activities.main_activity.requests;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.MemberRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder>  {
    private Context mContext;
    private List<MemberRequest> requestList;

    /**
     * Scroll state, updated on every scroll; loading blocks repeated load-more calls until the
     * owner clears it.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold= 5;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    public RequestAdapter(Context mContext, List<MemberRequest> requestList, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.requestList = requestList;


        // GridLayoutManager extends LinearLayoutManager, so a grid layout also gets the listener;
        // the layout manager must already be set on the RecyclerView when this constructor runs,
        // or no load-more listener is attached.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager
                                    .getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example with threshold 5: 10 items and last visible position 5 gives
                            // 10 <= 10, so it loads more; with only 4 items nothing fires even at
                            // the bottom, since 4 < 5.
                            if (!loading
                                    && (totalItemCount <= (lastVisibleItem + visibleThreshold))  && totalItemCount >= visibleThreshold) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so later scrolls stay
                                // quiet until setLoaded or setLoad is called.
                                loading = true;
                            }
                        }
                    });
        }

    }

    /**
     * Only the views used in binding are looked up; sender_img and x are never assigned.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder    {
        public TextView name, location,mobile,reject,accept;
        public CircleImageView sender_img;
        public CircleImageView profile;
        public ImageView x;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.title);
            location = (TextView) view.findViewById(R.id.location);
            mobile = (TextView) view.findViewById(R.id.mobileNumber);
            profile = (CircleImageView)view.findViewById(R.id.media);
            reject = (TextView)view.findViewById(R.id.reject);
            accept = (TextView)view.findViewById(R.id.accept);
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.request_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final MemberRequest post = requestList.get(position);
        holder.name.setText(post.name);
        holder.location.setText("(" + post.location + ")");
        holder.mobile.setText(post.mobile);
        // An image string longer than two characters is treated as a loadable address; otherwise a
        // placeholder is chosen by gender, where only "male" (any case) gets the man drawable and
        // every other value gets the woman drawable.
        if (post.image.length() > 2) {
            Glide.with(mContext).load(post.image).into(holder.profile);
        } else {
            if (post.gender.equalsIgnoreCase("male")) {
                Glide.with(mContext).load(R.drawable.man).into(holder.profile);
            } else {
                Glide.with(mContext).load(R.drawable.woman).into(holder.profile);
            }
        }

        holder.profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the request's identity and contact fields as extras under the keys the
                // profile screen reads.
                Intent myIntent = new Intent(mContext, ProfileActivity.class);
                myIntent.putExtra("uid", post.uid);
                myIntent.putExtra("name", post.name);
                myIntent.putExtra("location", post.location);
                myIntent.putExtra("image", post.image);
                myIntent.putExtra("mobile", post.mobile);
                mContext.startActivity(myIntent);
            }
        });






        holder.accept.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Sends the request's uid, sid and rid plus the signed-in user's uid as aid; the
                // context must be an Activity, and it must be a MainActivity for the success
                // path's refresh call.
                Constants.requestURL((Activity) mContext, "https://community.example/samaj/api/acceptRequest?uid=" + post.uid + "&sid=" + post.sid + "&rid=" + post.rid + "&aid=" + Prefs.get().getUid(), new Constants.VolleyResponse() {
                    @Override
                    public void onResponse(String response) {
                        // Removes by object, not by position, because the bound position can be
                        // stale after earlier removals; notifyDataSetChanged then redraws every
                        // row.
                        requestList.remove(post);
                        notifyDataSetChanged();
                        ((MainActivity)mContext).refresh();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A missing networkResponse means no HTTP reply arrived; only a 401 status
                        // gets the authorization message, and every other failure gets the generic
                        // one.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        holder.reject.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {


                // Only the positive button sends the reject call; its success and error handling
                // match the accept path.
                new AlertDialog.Builder(mContext)
                        .setTitle("Reject Request")
                        .setMessage("Reject member request of " + post.name + "?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Constants.requestURL((Activity) mContext, "https://community.example/samaj/api/rejectRequest?uid=" + post.uid + "&sid=" + post.sid + "&rid=" + post.rid + "&aid=" + Prefs.get().getUid(), new Constants.VolleyResponse() {
                                    @Override
                                    public void onResponse(String response) {
                                        requestList.remove(post);
                                        notifyDataSetChanged();
                                        ((MainActivity)mContext).refresh();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                            Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

    }

    /**
     * Builds a popup from menu_album with edit and report hidden; delete stays visible only when
     * the signed-in uid equals the post's uid and the user is an admin, since failing either test
     * hides it.
     */
    private void showPopupMenu(View view, final MemberRequest post, final int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());

        MenuItem delete = popup.getMenu().findItem(R.id.delete);
        MenuItem edit = popup.getMenu().findItem(R.id.edit);
        MenuItem report = popup.getMenu().findItem(R.id.report);
        edit.setVisible(false);
        report.setVisible(false);


        if (!Prefs.get().getUid().equalsIgnoreCase(post.uid) || !Prefs.get().isAdmin()) {
            delete.setVisible(false);
            edit.setVisible(false);
        }


        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(post, pos));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        MemberRequest currentPost;
        int position;

        public MyMenuItemClickListener(MemberRequest post, int pos) {
            this.currentPost = post;
            this.position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    String url;
                    // The delete call sends only the post's uid and sid.
                    url = "https://community.example/samaj/api/deletePost?uid=" + currentPost.uid + "&sid=" + currentPost.sid;
                    Constants.requestURL((Activity) mContext, url, new Constants.VolleyResponse() {
                        @Override
                        public void onResponse(String response) {
                            // The row is removed only after the server replies with success;
                            // onError does nothing, so a failed delete leaves the row in place.
                            requestList.remove(currentPost);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(VolleyError error) {
                        }
                    });
                    // This toast shows as soon as the request is queued, before any reply.
                    Toast.makeText(mContext, "Delete", Toast.LENGTH_SHORT).show();

                    // Returning true marks the click as handled; unmatched items fall through to
                    // false.
                    return true;
                case R.id.edit:
                    Toast.makeText(mContext, "Edit", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return requestList.size();
    }


    /**
     * Same effect as setLoaded: both clear the flag so the next near-end scroll can request
     * another page.
     */
    public void setLoad(){
        loading=false;

    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }
}
