/*
 * Binds matrimonial profile cards into a RecyclerView list built on a load-more adapter, and
 * leaves every row other than view type 1 to the parent's progress row. Each card fills its text
 * fields, loads a remote photo or a default image picked by gender, and shows its overflow and
 * share controls based on the stored admin or developer flags and on whether the stored uid
 * matches the profile's uid. The overflow popup picks its entries from the same checks plus the
 * mode field. Each destructive entry opens a confirmation dialog and then sends a GET request with
 * the profile, user and session ids. On success it drops the item from dataList and asks the host
 * MainActivity to refresh.
 */
package com.zalvevik.samaj.activities.main_activity.matrimonial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.matrimonial_activity.MatrimonialActivity;
import com.zalvevik.samaj.activities.share_activity.ShareActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Designation;
import com.zalvevik.samaj.models.Matrimonial;
import com.zalvevik.samaj.models.User;

import java.util.List;

public class MatrimonialAdapter extends SwipeScrollAdapter<Matrimonial> {

    /**
     * Read from Prefs once, when the adapter is constructed, then compared case-insensitively with
     * each profile's uid to decide ownership; it is also sent as the aid parameter in every
     * request below.
     */
    String uid = Prefs.get().getUid();
    int i = 0;
    /**
     * Set by the fragment right after construction and copied from its own mode, which is 1 on the
     * screen titled My Matrimonials; it changes which popup entries appear and whether remove-all
     * drops the card locally.
     */
    public int mode = 0;

    public MatrimonialAdapter(Context mContext, List<Matrimonial> postList, RecyclerView rv) {
        super(mContext,postList,rv);
    }

    /**
     * Only view type 1 inflates a profile card wrapped in MyViewHolder; any other type gets the
     * progress layout in a plain ProgressViewHolder, which onBindViewHolder passes back to the
     * parent.
     */
    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder vh;
        if(viewType==1) {
            // create a new view
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.matrimonial_card, parent, false);

            vh = new MyViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(layoutView);
        }
        return vh;
    }

    /**
     * Listeners are set again on every bind, so a recycled card always acts on the profile it
     * currently shows rather than one bound earlier.
     */
    @Override
    public void onBindViewHolder(final ProgressViewHolder f_holder, final int position) {

        if (f_holder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder)f_holder;

            final Matrimonial user = dataList.get(position);
            // Renders as "Name (27)", where the age comes from the model's getAge rather than from
            // the dob text shown below.
            holder.name.setText(user.name + " (" + user.getAge() + ")");
            holder.location.setText("(" + user.curr_loc + ")");

            holder.mother.setText("Mother: " + user.mother);
            holder.father.setText("Father: " + user.father);
            holder.education.setText("Education: " + user.education);
            holder.dob.setText("DOB: " + user.dob);
            holder.height.setText("Height: " + user.height);

            // loading profile image
            holder.profile.setVisibility(View.VISIBLE);
            // An image string of two characters or fewer counts as no photo and gets a bundled
            // drawable; longer values load as a bitmap with full disk caching and the shared
            // placeholder while loading.
            if (user.image.length() > 2) {
                GlideApp.with(mContext).asBitmap().load(user.image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(Constants.placeholder).into(holder.profile);
            } else {
                // Any gender value other than "male", compared case-insensitively, including an
                // unexpected spelling, gets the woman drawable.
                if (user.gender.equalsIgnoreCase("male")) {
                    Glide.with(mContext).load(R.drawable.man).into(holder.profile);
                } else {
                    Glide.with(mContext).load(R.drawable.woman).into(holder.profile);
                }
            }

            handleVisibility(holder, user);

            // menu button listener
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(holder.overflow, user,position);
                }
            });

            // share button listener
            holder.share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent myIntent = new Intent(mContext, ShareActivity.class);
                            // The whole profile is serialized with the shared Gson instance so the
                            // receiving activity can rebuild it; the integer "fragment" extra is 9
                            // here and 5 for the photo and card taps below.
                            myIntent.putExtra("matrimonial", Constants.gson.toJson(user));
                            myIntent.putExtra("fragment",9);
                            mContext.startActivity(myIntent);
                        }
                    }
            );

            // profile onClick listener
            holder.profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent myIntent = new Intent(mContext, MatrimonialActivity.class);
                            myIntent.putExtra("matrimonial", Constants.gson.toJson(user));
                            myIntent.putExtra("fragment",5);
                            mContext.startActivity(myIntent);
                        }
                    }
            );

            // card onClick listener
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                        // Same intent as the photo tap, so tapping anywhere on the card opens the
                        // same screen with the same extras.
                        @Override
                        public void onClick(View view) {
                            Intent myIntent = new Intent(mContext, MatrimonialActivity.class);
                            myIntent.putExtra("matrimonial", Constants.gson.toJson(user));
                            myIntent.putExtra("fragment",5);
                            mContext.startActivity(myIntent);
                        }
                    }
            );
        } else {
            // Progress rows carry no profile data and are handled entirely by the parent adapter.
            super.onBindViewHolder(f_holder,position);
        }
    }

    /**
     * Both controls start GONE and are only switched on, which matters because recycled cards may
     * still be VISIBLE from a previous profile. Admins and developers get the overflow menu, and
     * the profile's author gets both overflow and share; for example, an admin viewing someone
     * else's profile sees overflow but no share.
     */
    private void handleVisibility(MyViewHolder holder, Matrimonial user) {
        holder.overflow.setVisibility(View.GONE);
        holder.share.setVisibility(View.GONE);

        if(Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
            holder.overflow.setVisibility(View.VISIBLE);
        }
        if  (uid.equalsIgnoreCase(user.uid)) {
            holder.overflow.setVisibility(View.VISIBLE);
            holder.share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view, Matrimonial post,int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_matrimonial, popup.getMenu());

        MenuItem delete_item = popup.getMenu().findItem(R.id.delete);
        MenuItem remove_item = popup.getMenu().findItem(R.id.remove);
        MenuItem removeall_item = popup.getMenu().findItem(R.id.removeall);
        MenuItem edit_item = popup.getMenu().findItem(R.id.edit);
        MenuItem report_item = popup.getMenu().findItem(R.id.report);

        // Every entry is hidden first and then re-enabled by role; edit and report stay hidden in
        // every case below.
        edit_item.setVisible(false);
        report_item.setVisible(false);
        delete_item.setVisible(false);
        remove_item.setVisible(false);
        removeall_item.setVisible(false);

        // In mode 1, delete and remove-all appear whatever the role or uid, and the single remove
        // never does. Otherwise admins and developers get remove, and the author additionally gets
        // delete and remove-all; an admin who is also the author sees all three.
        if(mode == 1) {
            delete_item.setVisible(true);
            removeall_item.setVisible(true);
        } else {
            if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
                remove_item.setVisible(true);
            }
            if (uid.equalsIgnoreCase(post.uid)) {
                remove_item.setVisible(true);
                delete_item.setVisible(true);
                removeall_item.setVisible(true);
            }
        }

        // The listener keeps the profile object itself, since the success callbacks remove it from
        // dataList by object rather than by index.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(post, pos));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        Matrimonial currentPost;
        int position;
        public MyMenuItemClickListener(Matrimonial post, int pos) {
            currentPost = post;
            position = pos;
        }

        /**
         * Each case calls its method before returning, so the dialogs open whatever the return
         * value: true for delete and edit, false for remove, remove-all and anything unmatched.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    delete(currentPost);
                    return true;
                case R.id.edit:
                    Toast.makeText(mContext, "Edit", Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.remove:
                    remove(currentPost);
                    return false;
                case R.id.removeall:
                    removeall(currentPost);
                    return false;
                default:
            }

            return false;
        }
    }

    /**
     * Sends the target user's uid, the stored uid as aid, the designation id and the session id. A
     * 401 reply shows a not-authorized toast; any other failure, including no reply at all, shows
     * a network error toast.
     */
    private void setDesignation(final User currentPost, final Designation designation) {
        String url = "https://community-books.example/samaj/api/setDesignation?uid=" + currentPost.uid + "&aid=" + uid + "&did=" +
                designation.did + "&sid=" + Prefs.get().getSid();
        Constants.requestURL((Activity) mContext, url, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(mContext, currentPost.name + " is set " + designation.title, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Network Error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only the dialog's positive button sends the request. On success the profile leaves dataList,
     * the whole list is redrawn and MainActivity refreshes, so the context must be a MainActivity
     * or the casts here and in requestURL throw. Errors other than 401 show nothing.
     */
    private void delete(final Matrimonial currentPost) {

        AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop (API 21), so older devices fall back
        // to the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        builder.setTitle("Delete Profile?")
                .setMessage("Do you really want to delete this? All the details of this profile will be permanently deleted from all Samaj!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String url = "https://community-books.example/samaj/api/deleteMatrimonial?mid=" + currentPost.mid
                                + "&aid=" + uid + "&uid=" + currentPost.uid + "&sid=" + Prefs.get().getSid();

                        Constants.requestURL((Activity) mContext, url, new Constants.VolleyResponse() {
                            @Override
                            public void onResponse(String response) {
                                dataList.remove(currentPost);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, currentPost.name + " is removed.", Toast.LENGTH_SHORT).show();
                                ((MainActivity) mContext).refresh();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same confirm-then-request flow and success handling as delete, but per the dialog text it
     * removes only this listing's copy, and the profile stays reachable elsewhere.
     */
    private void remove(final Matrimonial currentPost) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        builder.setTitle("Remove Profile?")
                .setMessage("This profile will be removed from this Samaj only. You can access it from other samaj where it is shared or from My Matrimonials.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String url = "https://community-books.example/samaj/api/deleteSamajMatrimonial?mid=" + currentPost.mid
                                + "&aid=" + uid + "&uid=" + currentPost.uid + "&sid=" + Prefs.get().getSid();

                        Constants.requestURL((Activity) mContext, url, new Constants.VolleyResponse() {
                            @Override
                            public void onResponse(String response) {
                                dataList.remove(currentPost);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, currentPost.name + " is removed.", Toast.LENGTH_SHORT).show();
                                ((MainActivity) mContext).refresh();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same flow again, but on success the card is dropped and MainActivity refreshed only outside
     * mode 1, so in mode 1 the profile stays listed; no toast appears in either mode.
     */
    private void removeall(final Matrimonial currentPost) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        builder.setTitle("Remove from all Samaj?")
                .setMessage("Do you really want to remove this profile from all Samaj? After removing you can access this profile from My Matrimonials.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String url = "https://community-books.example/samaj/api/deleteAllSamajMatrimonial?mid=" + currentPost.mid
                                + "&aid=" + uid + "&uid=" + currentPost.uid + "&sid=" + Prefs.get().getSid();

                        Constants.requestURL((Activity) mContext, url, new Constants.VolleyResponse() {
                            @Override
                            public void onResponse(String response) {
                                if(mode != 1) {
                                    dataList.remove(currentPost);
                                    notifyDataSetChanged();
                                    ((MainActivity) mContext).refresh();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * View holder class
     */
    public class MyViewHolder extends ProgressViewHolder {
        public TextView name,education,mother,father,dob,height,location,share;
        public ImageView profile,overflow;
        public CardView card_view;

        /**
         * Looks up each child view once per holder so binding never searches the layout; the name
         * goes into the view with id title and the photo into media.
         */
        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.title);
            education = view.findViewById(R.id.education);
            mother = view.findViewById(R.id.mother);
            father = view.findViewById(R.id.father);
            dob = view.findViewById(R.id.dob);
            height = view.findViewById(R.id.height);
            location = view.findViewById(R.id.location);
            profile = view.findViewById(R.id.media);
            overflow = view.findViewById(R.id.overflow);
            card_view = view.findViewById(R.id.card_view);
            share = view.findViewById(R.id.share);

        }
    }
}
