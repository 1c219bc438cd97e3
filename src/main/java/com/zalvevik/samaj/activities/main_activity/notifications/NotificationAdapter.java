/*
 * Shows notification rows in a RecyclerView and turns taps on them into navigation or server
 * calls. onCreateViewHolder picks a notification card for view type 1 and a progress row for any
 * other type. onBindViewHolder fills each card through NotificationViewHolder.setData and wires
 * its logo, card, delete, approve, reject and delete-samaj controls. Each action helper shows the
 * row's spinner and sends a request through Constants.requestURL; on success it asks the host to
 * refresh by casting mContext to MainActivity, so the adapter has to be hosted by a MainActivity.
 * The developer flag and user id are read from Prefs once, when the adapter is built.
 */
package com.zalvevik.samaj.activities.main_activity.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.CricketActivity;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.home.Comments.CommentsActivity;
import com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.activities.samaj_activity.SamajActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Matrimonial;
import com.zalvevik.samaj.models.Notification;
import com.zalvevik.samaj.models.Post;
import com.zalvevik.samaj.models.Samaj;

import java.util.List;

public class NotificationAdapter extends SwipeScrollAdapter<Notification> {
    /**
     * Read from Prefs only when the adapter is created, so a later change to the stored flag is
     * not seen here; it decides which admin buttons setData shows.
     */
    boolean isDeveloper = Prefs.get().isDeveloper();
    String uid = Prefs.get().getUid();
    /**
     * Set up in the constructor as a wait dialog about joining a samaj.
     */
    ProgressDialog progress;

    public NotificationAdapter(AppCompatActivity mContext, List<Notification> notificationList, RecyclerView recyclerView) {
        super(mContext, notificationList, recyclerView);
        // setCancelable(false) means the back button cannot dismiss this dialog while it is
        // showing.
        progress = new ProgressDialog(mContext);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("joining samaj...");
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder vh;
        // View type 1 is the notification card; any other type gets the progress row, which
        // onBindViewHolder hands to the base class.
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_card, parent, false);
            vh = new NotificationViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(layoutView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder baseHolder, int position) {
        // Only notification cards are wired here; progress rows fall through to the base class
        // binding below.
        if(baseHolder instanceof NotificationViewHolder) {
            NotificationViewHolder holder = (NotificationViewHolder) baseHolder;
            // post is final so the listeners below capture the notification bound at this moment;
            // each bind sets new listeners, so a recycled holder never acts on the notification it
            // showed before.
            final Notification post = dataList.get(position);
            holder.setData(mContext, post, isDeveloper);

            // Tapping the logo opens the notification's own samaj in join mode, sent as JSON of a
            // Samaj built from post.sid.
            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(mContext, SamajActivity.class);
                    myIntent.putExtra("samaj", Constants.gson.toJson(new Samaj(post.sid)));
                    myIntent.putExtra("mode","join");
                    mContext.startActivity(myIntent);
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped notification's samaj becomes the active one before any screen is
                    // chosen, so Prefs changes even when no screen matches below.
                    Prefs.get().setLoggedIn(true);
                    Prefs.get().setSid(post.sid);
                    Intent myIntent = null;
                    // screen picks the destination: 1 or 201 to 299 returns to MainActivity and
                    // clears activities above it, while 101 to 199 only acts on the exact codes
                    // 111 to 115. For example 250 opens MainActivity, but 150 is in range and
                    // matches no code, so myIntent stays null and nothing opens.
                    if(post.screen > 200 && post.screen < 300 || post.screen == 1) {
                        myIntent = new Intent(mContext, MainActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else if(post.screen > 100 && post.screen < 200) {
                        if(post.screen == 111) {
                            myIntent = new Intent(mContext, ProfileActivity.class);
                            myIntent.putExtra("uid",post.dataid);
                        }
                        else if(post.screen == 112) {
                            myIntent = new Intent(mContext, MatrimonialActivity.class);
                            myIntent.putExtra("matrimonial", Constants.gson.toJson(new Matrimonial(post.dataid)));
                        }
                        else if(post.screen == 113) {
                            myIntent = new Intent(mContext, CommentsActivity.class);
                            // Here dataid holds a whole Post as JSON and is parsed with Gson,
                            // while codes 111, 112 and 114 use dataid as a plain id.
                            myIntent.putExtra("post", Constants.gson.fromJson(post.dataid,Post.class));
                        }
                        else if(post.screen == 114) {
                            myIntent = new Intent(mContext, SamajActivity.class);
                            myIntent.putExtra("samaj", Constants.gson.toJson(new Samaj(post.dataid)));
                            myIntent.putExtra("mode","join");
                        }
                        else if(post.screen == 115) {
                            myIntent = new Intent(mContext, CricketActivity.class);
                            // The cricket screen gets the notification's sid, not dataid.
                            myIntent.putExtra("sid", post.sid);
                        }
                    }
                    if(myIntent != null) {
                        // The target receives the same screen code that chose it, as the fragment
                        // extra.
                        myIntent.putExtra("fragment", post.screen);
                        mContext.startActivity(myIntent);
                    }
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteNotification(holder, post);
                }
            });

            holder.approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    approveSamaj(holder, post);
                }
            });

            holder.disapprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disapproveSamaj(holder, post);
                }
            });

            holder.deleteSamaj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSamaj(holder, post);
                }
            });
        }
        else
            super.onBindViewHolder(baseHolder, position);
    }

    //..........Delete notification button clicked.........
    private void deleteNotification(final NotificationViewHolder holder, final Notification post) {
        // Swaps the delete icon for an indeterminate spinner while the request runs.
        holder.loading.setVisibility(View.VISIBLE);
        holder.loading.setIndeterminate(true);
        holder.delete.setVisibility(View.GONE);
        // Sends the signed-in user's uid and the current sid from Prefs together with the
        // notification id, not the uid stored in the notification.
        Constants.requestURL((Activity) mContext, "https://app-server.example/samaj/api/deleteNotification?uid=" + Prefs.get().getUid()
                + "&nid=" + post.nid + "&sid=" + Prefs.get().getSid(), new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                // The index is taken before remove so notifyItemRemoved gets the row's old
                // position.
                int i = dataList.indexOf(post);
                dataList.remove(post);
                notifyItemRemoved(i);
                holder.loading.setVisibility(View.GONE);
                ((MainActivity) mContext).refresh();
            }

            @Override
            public void onError(VolleyError error) {
                // Only a 401 reply is reported to the user; any other failure shows nothing.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //...............Approve Samaj button clicked by admin.......
    private void approveSamaj(final NotificationViewHolder holder, final Notification post) {
        holder.loading.setVisibility(View.VISIBLE);
        holder.loading.setIndeterminate(true);
        holder.delete.setVisibility(View.GONE);
        // Sends the notification's uid as did and its sid, so the request names the user and samaj
        // in the notification rather than the signed-in user.
        Constants.requestURL((Activity) mContext, "https://app-server.example/samaj/api/approveSamaj?did="+post.uid+"&sid=" + post.sid, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                // Only the spinner is hidden; unlike deleteNotification, the row is not removed
                // from dataList.
                holder.loading.setVisibility(View.GONE);
                ((MainActivity) mContext).refresh();
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //..........Rejecting Samaj..............
    private void disapproveSamaj(final NotificationViewHolder holder, final Notification post) {
        // Asks for confirmation first; the request starts only on the positive button, and the
        // negative one just closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("Reject Samaj")
                .setMessage("Samaj will be rejected! Hidden from everyone!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        holder.loading.setVisibility(View.VISIBLE);
                        holder.loading.setIndeterminate(true);
                        holder.delete.setVisibility(View.GONE);
                        // Same flow as approveSamaj, but the notification's uid goes out as aid to
                        // the rejectSamaj call.
                        Constants.requestURL((Activity) mContext, "https://app-server.example/samaj/api/rejectSamaj?aid="+post.uid+"&sid=" + post.sid, new Constants.VolleyResponse() {
                            @Override
                            public void onResponse(String response) {
                                holder.loading.setVisibility(View.GONE);
                                ((MainActivity) mContext).refresh();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    //..............Delete the single samaj...............
    private void deleteSamaj(final NotificationViewHolder holder, final Notification post) {
        // Confirmed like disapproveSamaj; uid, nid and sid all come from the notification rather
        // than from Prefs.
        new AlertDialog.Builder(mContext)
                .setTitle("Delete Samaj")
                .setMessage("Samaj will be deleted permanantly")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        holder.loading.setVisibility(View.VISIBLE);
                        holder.loading.setIndeterminate(true);
                        holder.delete.setVisibility(View.GONE);
                        Constants.requestURL((Activity) mContext, "https://app-server.example/samaj/api/deleteSamaj?uid="+post.uid+"&nid="+post.nid+"&sid=" + post.sid, new Constants.VolleyResponse() {
                            @Override
                            public void onResponse(String response) {
                                // As with approve and reject, the row stays in dataList and only
                                // the spinner is hidden.
                                holder.loading.setVisibility(View.GONE);
                                ((MainActivity) mContext).refresh();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
