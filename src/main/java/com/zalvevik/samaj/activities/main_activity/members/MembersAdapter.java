/*
 * Shows community members as cards in a paged RecyclerView and lets privileged viewers change a
 * member's admin status, designation or membership through server requests. onCreateViewHolder
 * picks a member card or a loading row by view type. onBindViewHolder fills the card, calls
 * handleVisibility to choose which controls the viewer sees, and wires listeners for the profile,
 * admin dialogs, designation spinner and overflow menu. Every server call goes through
 * Constants.requestURL with the viewer's uid and session id and reports the outcome in a toast.
 * All cards share one designation ArrayAdapter and one manualDesignationSelection flag.
 */
package com.zalvevik.samaj.activities.main_activity.members;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Designation;
import com.zalvevik.samaj.models.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Rows come from the inherited dataList, which SwipeScrollAdapter pages in; this subclass only
 * adds member cards and their actions on top of the base loading-row handling.
 */
public class MembersAdapter extends SwipeScrollAdapter<User> {
    /**
     * The viewer's uid, read from Prefs once when the adapter is built; it is sent as the acting
     * id in each request and compared with member uids to spot the viewer's own card.
     */
    String uid = Prefs.get().getUid();
    int i = 0;
    private List<Designation> designationList;
    private ArrayAdapter<Designation> adapter;
    // Set when the user touches a spinner, so programmatic selections don't trigger a server update
    boolean manualDesignationSelection = false;

    public MembersAdapter(Context mContext, List<User> memberList, RecyclerView recyclerView, List<Designation> desginationsList) {
        super(mContext, memberList, recyclerView);
        designationList = desginationsList;
        // The ArrayAdapter wraps the very list passed in, so the caller can change that list and
        // then call notifyDesignationsAdapter to refresh every spinner that uses it.
        adapter = new ArrayAdapter<>(mContext, R.layout.spinner_members_designation_item, desginationsList);
    }

    /**
     * Call this after changing the designation list given to the constructor; it refreshes the
     * shared spinner adapter, not the member rows.
     */
    public void notifyDesignationsAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final ProgressViewHolder viewHolder;
        // View type 1 is a member card; any other type is the base class's loading row, which gets
        // a plain ProgressViewHolder and is bound by super.onBindViewHolder.
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_card, parent, false);
            viewHolder = new MyViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) viewHolder;
            final User user = dataList.get(position);
            // initNulls is called before any field of the user is read below.
            user.initNulls();
            holder.name.setText(user.name);
            // An empty location shows nothing; otherwise it is wrapped in brackets, so a location
            // of "North Ward" shows as "(North Ward)".
            if (user.location.isEmpty())
                holder.location.setText("");
            else
                holder.location.setText("(" + user.location + ")");
            holder.designation.setText(user.designation);
            holder.mobile.setText(user.mobile);
            holder.work.setText("Work: " + user.occupation);
            holder.education.setText("Education: " + user.education);
            holder.dob.setText("DOB: " + user.dob);
            holder.bloodGroup.setText("Blood: " + user.bg);
            // Image strings of two characters or fewer are treated as no picture. The gender check
            // ignores case, so "Male" and "MALE" get the man drawable, while any other value,
            // empty included, gets the woman drawable.
            if (user.image.length() > 2) {
                GlideApp.with(mContext).asBitmap().load(user.image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.profile);
            } else {
                if (user.gender.equalsIgnoreCase("male"))
                    Glide.with(mContext).load(R.drawable.man).into(holder.profile);
                else
                    Glide.with(mContext).load(R.drawable.woman).into(holder.profile);
            }
            // Visibility is set before the listeners because holders are reused, so every control
            // must be reset for this user.
            handleVisibility(holder, user);
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(holder.overflow, user, position);
                }
            });
            // The flag is cleared before the spinner is moved to the member's current designation,
            // so that programmatic selection does not send a request.
            manualDesignationSelection = false;
            // Titles are matched ignoring case, and indexOf returns the first equal entry. If no
            // title matches, the spinner keeps the selection it had from an earlier bind of this
            // holder.
            for (Designation d : designationList) {
                if(d.title.equalsIgnoreCase(user.designation)){
                    holder.designationSpinner.setSelection(designationList.indexOf(d));
                    break;
                }
            }
            holder.designationSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false lets the spinner still handle the touch and open its
                    // dropdown; the touch only marks the next selection as coming from the user.
                    manualDesignationSelection = true;
                    return false;
                }
            });
            holder.designationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (manualDesignationSelection) {
                        // The selected Designation is read from the spinner rather than from the
                        // listener's position argument, which hides the adapter position of the
                        // same name.
                        setDesignation(user, (Designation) adapterView.getSelectedItem());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            holder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile screen receives the member's fields as string extras under these
                    // keys, so renaming a key here breaks whatever reads it there.
                    Intent myIntent = new Intent(mContext, ProfileActivity.class);
                    myIntent.putExtra("uid", user.uid);
                    myIntent.putExtra("name", user.name);
                    myIntent.putExtra("firstname", user.firstname);
                    myIntent.putExtra("surname", user.surname);
                    myIntent.putExtra("location", user.location);
                    myIntent.putExtra("education", user.education);
                    myIntent.putExtra("occupation", user.occupation);
                    myIntent.putExtra("bg", user.bg);
                    myIntent.putExtra("image", user.image);
                    myIntent.putExtra("mobile", user.mobile);
                    myIntent.putExtra("dob", user.dob);
                    myIntent.putExtra("designation", user.designation);
                    mContext.startActivity(myIntent);
                }
            });
            holder.makeAdmin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder;
                    // From Lollipop on, the dialog uses the platform Material alert theme; older
                    // devices use the default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setTitle("Make Admin")
                            .setMessage("Make Admin to " + user.name)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming calls makeAdmin with make set to true; the holder
                                    // is passed so the success handler can swap the two admin
                                    // buttons at once.
                                    makeAdmin(holder, user, true);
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
            });
            holder.removeAdmin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setTitle("Remove Admin")
                            .setMessage("Remove Admin to " + user.name)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same dialog pattern as the make-admin button, but make is
                                    // false, so makeAdmin uses the remove endpoint.
                                    makeAdmin(holder, user, false);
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
            });
        } else
            super.onBindViewHolder(viewHolder, position);
    }

    /**
     * Chooses the make or remove endpoint from the flag and sends the member's uid, the viewer's
     * uid as aid and the session id. mContext must be an Activity, or the cast throws
     * ClassCastException.
     */
    private void makeAdmin(final MyViewHolder holder, final User member, final boolean make) {
        String URL = "https://community-api.example/samaj/api/makeAdmin";
        if (!make)
            URL = "https://community-api.example/samaj/api/removeAdmin";
        Constants.requestURL((Activity) mContext, URL + "?uid=" + member.uid+"&aid="+uid+"&sid="+Prefs.get().getSid(), new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                // On success the user's isadmin field is set and the rows are bound again, so the
                // card shows the right button even if its holder was recycled meanwhile.
                member.isadmin = make ? 1 : 0;
                if (make) {
                    holder.makeAdmin.setVisibility(View.GONE);
                    holder.removeAdmin.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, member.name + " is made Admin.", Toast.LENGTH_SHORT).show();
                } else {
                    holder.makeAdmin.setVisibility(View.VISIBLE);
                    holder.removeAdmin.setVisibility(View.GONE);
                    Toast.makeText(mContext, member.name + " is removed from Admin. ", Toast.LENGTH_SHORT).show();
                }
                notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                // A 401 reply gets the not-authorized message. Any other failure, including one
                // with no network response at all, gets the generic network message.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(mContext, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts by hiding every optional control, because a recycled holder may still show controls
     * chosen for an earlier member. It then shows controls by viewer role: admins and developers
     * get the overflow menu, the designation spinner and exactly one of make or remove admin,
     * chosen by isadmin being 1. Viewers on their own card get the overflow and the designation
     * text, and others get the designation text only.
     */
    private void handleVisibility(final MyViewHolder holder, final User user) {
        holder.removeAdmin.setVisibility(View.GONE);
        holder.makeAdmin.setVisibility(View.GONE);
        holder.designationSpinner.setVisibility(View.GONE);
        holder.overflow.setVisibility(View.GONE);
        holder.designation.setVisibility(View.GONE);
        if (user.num_hide == 0){
            holder.mobile.setVisibility(View.GONE);
        }else{
            holder.mobile.setVisibility(View.VISIBLE);
        }
        holder.mobile.setVisibility(View.GONE);
        holder.dob.setVisibility(View.GONE);
        if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
            holder.overflow.setVisibility(View.VISIBLE);
            holder.designationSpinner.setVisibility(View.VISIBLE);
            // The spinner's adapter is set only on cards shown to admins and developers, and it is
            // the shared instance built in the constructor.
            holder.designationSpinner.setAdapter(adapter);
            if (user.isadmin == 1)
                holder.removeAdmin.setVisibility(View.VISIBLE);
            else
                holder.makeAdmin.setVisibility(View.VISIBLE);
        } else if (uid.equalsIgnoreCase(user.uid)){
            holder.overflow.setVisibility(View.VISIBLE);
            holder.designation.setVisibility(View.VISIBLE);
        }else {
            holder.designation.setVisibility(View.VISIBLE);
        }
        // An empty designation hides the designation text for every viewer, after the role
        // branches above.
        if (user.designation.length() == 0) {
            holder.designation.setVisibility(View.GONE);
        }
    }

    /**
     * The menu resource holds delete, edit and report items. Edit and report are always hidden
     * here, and delete is made visible only on the viewer's own card or for an admin viewer.
     */
    private void showPopupMenu(View view, final User member, final int pos) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        MenuItem deleteItem = popup.getMenu().findItem(R.id.delete);
        MenuItem editItem = popup.getMenu().findItem(R.id.edit);
        MenuItem reportItem = popup.getMenu().findItem(R.id.report);
        editItem.setVisible(false);
        reportItem.setVisible(false);
        if (uid.equalsIgnoreCase(member.uid) || Prefs.get().isAdmin())
            deleteItem.setVisible(true);
        // The listener stores the member and position taken when the menu opens, so the choice
        // acts on the row that was tapped.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(member, pos));
        popup.show();
    }

    /**
     * Sends the member's uid, the viewer's uid as aid, the chosen designation id and the session
     * id. On success it shows a toast with the new title. Errors are handled as in makeAdmin.
     */
    private void setDesignation(final User member, final Designation d) {
        Constants.requestURL((Activity) mContext, "https://community-api.example/samaj/api/setDesignation?uid=" + member.uid+"&aid="+uid+"&did="+d.did+"&sid="+Prefs.get().getSid(), new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(mContext, member.name + " is set " + d.title, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(mContext, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * The member the menu was opened for; delete removes this object from dataList, so the
         * result does not depend on the stored position.
         */
        User currentMember;
        int position;

        public MyMenuItemClickListener(User member, int pos) {
            currentMember = member;
            position = pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Delete asks for confirmation first; only the Yes button sends the delete
                // request.
                case R.id.delete:
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setTitle("Remove Member")
                            .setMessage("Remove " + currentMember.name + " from Samaj?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // continue with delete
                                    Constants.requestURL((Activity) mContext, "https://community-api.example/samaj/api/deleteMember?uid=" + currentMember.uid+"&aid="+uid+"&sid="+Prefs.get().getSid(), new Constants.VolleyResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Removing by object rather than by index still works
                                            // if rows shifted while the request was running.
                                            // mContext must be a MainActivity for the refresh call
                                            // that follows.
                                            dataList.remove(currentMember);
                                            notifyDataSetChanged();
                                            Toast.makeText(mContext, currentMember.name + " is removed.", Toast.LENGTH_SHORT).show();
                                            ((MainActivity) mContext).refresh();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // Only a 401 reply shows a message here; other
                                            // failures show nothing.
                                            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                                Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                            }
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
                    // Returning true marks the click as handled; ids other than delete and edit
                    // fall through to return false.
                    return true;
                case R.id.edit:
                    // Edit only shows a toast; showPopupMenu hides this item, so it is reached
                    // only if that item is made visible again.
                    Toast.makeText(mContext, "Edit", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Holds the views of one member card, looked up once when the card is built so later binds
     * reuse them.
     */
    public class MyViewHolder extends ProgressViewHolder {
        public CardView cardView;
        public TextView education, work, bloodGroup, dob;
        public CircleImageView sender_img;
        public CircleImageView profile;
        public TextView name, location, designation, mobile;
        Spinner designationSpinner;
        public TextView makeAdmin, removeAdmin;
        public ImageView overflow;

        public MyViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            name = (TextView) view.findViewById(R.id.title);
            education = (TextView) view.findViewById(R.id.education);
            // The work field maps to the occupation view, and the profile picture maps to the
            // media view in the card layout.
            work = (TextView) view.findViewById(R.id.occupation);
            bloodGroup = (TextView) view.findViewById(R.id.blood_group);
            dob = (TextView) view.findViewById(R.id.dob);
            designation = (TextView) view.findViewById(R.id.designation);
            location = (TextView) view.findViewById(R.id.location);
            mobile = (TextView) view.findViewById(R.id.mobileNumber);
            makeAdmin = (TextView) view.findViewById(R.id.makeAdmin);
            removeAdmin = (TextView) view.findViewById(R.id.removeAdmin);
            designationSpinner = (Spinner) view.findViewById(R.id.designationSpinner);
            profile = (CircleImageView) view.findViewById(R.id.media);
            overflow = (ImageView) view.findViewById(R.id.overflow);
        }

    }
}
