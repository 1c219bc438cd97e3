/*
 * Binds a tournament's team groups into cards for a RecyclerView, building on the swipe-scroll
 * base adapter for its list, context and progress rows. The owning screen must call setTournament
 * before any card is bound, because binding reads the tournament's admin flag and status for each
 * card. Tapping a card or its media opens the group screen with the tournament and the group
 * passed as JSON extras. The overflow button is shown only on the last card, to tournament admins
 * or developers while the tournament is unlocked; it asks for confirmation, then calls the delete
 * endpoint and drops the group from the shared list when the reply is "1".
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.groups;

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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.group_activity.GroupViewActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.TeamGroup;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

public class GroupAdapter extends SwipeScrollAdapter<TeamGroup> {
  
    /**
     * Captured from preferences when the adapter is constructed; the developer and admin flags are
     * copied as booleans at that moment.
     */
    String uid =  Prefs.get().getUid();
    /**
     * Null until setTournament is called, yet onBindViewHolder dereferences it for every group
     * card.
     */
    Tournament tournament;
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();
    
    public GroupAdapter(Context context, List<TeamGroup> postList, RecyclerView recyclerView) {
        super(context, postList, recyclerView);
        // Set at construction; the owning fragment asks for up to 100 groups in one request and
        // replaces the whole list on each refresh.
        loadedAll = true;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder vh;
        // view type 1 is a group item, anything else the progress row
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cricket_group_card_list, parent, false);

            // GroupViewHolder is a ProgressViewHolder subclass, so both branches fit the base
            // return type, and onBindViewHolder tells them apart with instanceof.
            vh = new GroupViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder baseHolder, final int position) {
        if (baseHolder instanceof GroupViewHolder) {
            final GroupViewHolder holder = (GroupViewHolder) baseHolder;
            // position indexes dataList directly, so it must line up with the list the base
            // adapter counts.
            final TeamGroup group = dataList.get(position);

            holder.setData(mContext, group);
            
            //open group on media click
            holder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, GroupViewActivity.class);
                    i.putExtra("tournament",Constants.gson.toJson(tournament));
                    i.putExtra("group",Constants.gson.toJson(group));
                    mContext.startActivity(i);
                }
            });
            
           
            // The whole card opens the same screen as the media view, with the same two JSON
            // extras.
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, GroupViewActivity.class);
                    i.putExtra("group", Constants.gson.toJson(group));
                    i.putExtra("tournament", Constants.gson.toJson(tournament));
                    mContext.startActivity(i);
                }
            });  
            
          
            // Only the last card can offer deletion, so groups come off the end. For example, with
            // groups A, B and C, only C's overflow shows for a tournament admin (isAdmin == 1) or
            // a developer.
            if ((tournament.isAdmin == 1 || isDeveloper)
                    && position == getItemCount() -1) {
                holder.overflow.setVisibility(View.VISIBLE);
            } else {
                holder.overflow.setVisibility(View.GONE);
            }
            
            //hide if locked
            if(tournament.status >= 1) {
                // Runs after the admin check, so a status of 1 or more overrides it; status 0
                // keeps the admin result.
                holder.overflow.setVisibility(View.GONE);
            }

            // Tapping the overflow goes straight to the delete confirmation dialog.
            holder.overflow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                 
                    delete(group);
                }
            });
        } else {
            // Non-group rows are the progress item, bound by the base adapter.
            super.onBindViewHolder(baseHolder, position);
        }
    }
    
    /**
     * Must be called before the first bind; the fragment calls it right after setting the adapter,
     * before any layout pass.
     */
    public void setTournament(Tournament tournament) {
        this.tournament =tournament;
    }

    /**
     * Add more action menus to the card overflow menu
     * */

    private void showPopupMenu(View view, TeamGroup group, int pos) {
    
        // Inflates the shared menu and hides all three actions. It then shows delete again only
        // for the last position, and only when the app-level admin or developer flag is set.
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        MenuItem delete = popup.getMenu().findItem(R.id.delete);
        MenuItem edit = popup.getMenu().findItem(R.id.edit);
        MenuItem report = popup.getMenu().findItem(R.id.report);

        edit.setVisible(false);
        delete.setVisible(false);
        report.setVisible(false);

        if(isAdmin || isDeveloper) {
            if(pos== getItemCount()-1) {
                delete.setVisible(true);
            }
        }

        // The listener keeps the group and position it was built for.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(group,pos));
        popup.show();
    }
    

    /**
     * Only the yes button sends the request, and the list changes only when the server answers
     * with exactly "1".
     */
    private void delete(final TeamGroup currentPost) {
        new AlertDialog.Builder(mContext)
                .setTitle("Delete Group")
                .setMessage("Delete " + currentPost.name + " from tournaments Permanently?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request carries the user id as aid, the group and tournament ids,
                        // and the session id.
                        String URL = "https://api.example/samaj/api/deleteTeamGroup?aid=" + Prefs.get().getUid() + "&gid="
                                +currentPost.gid + "&toid="+currentPost.toid
                                + "&sid=" + Prefs.get().getSid();
                        // The logged URL has the session id removed.
                        System.out.println("DELETE GROUP: "+URL.replace("&sid=" + Prefs.get().getSid(), ""));
                        // mContext is cast to Activity, so the adapter must be built with an
                        // Activity context; the fragment passes its AppCompatActivity.
                        Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
                            @Override
                            public void onResponse(String response) {
                                if(response.equals("1")) {
                                    // Removes the first list element equal to this group, then
                                    // redraws every row. Redrawing all rows also recomputes which
                                    // card is now last and shows its overflow.
                                    dataList.remove(currentPost);
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // Only a 401 reply produces a message; other status codes, and
                                // failures with no network response, end without feedback.
                                if (error.networkResponse != null)
                                    if (error.networkResponse.statusCode == 401) {
                                        Toast.makeText(mContext,"You are not authorized.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Dismisses the dialog with no further action.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Group and position captured when the popup is shown.
         */
        TeamGroup currentPost;
        int position;
        public MyMenuItemClickListener(TeamGroup group, int pos) {
            currentPost = group;
            position= pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // A delete click is consumed by returning true; every other item returns false.
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    return true;
               
                default:
            }
            return false;
        }
    }

}
