/*
 * Shows one samaj's details in a collapsing-toolbar screen. The data starts from a JSON "samaj"
 * extra and is fetched again from the server each time the screen resumes or the user swipes down.
 * fetchSamajDetails replaces the shared samaj field with the server copy, and setData redraws the
 * text, visibility and both images from it. The edit, join and leave actions all read that same
 * field. Join mode swaps the edit button for a join button, which stores the samaj id in Prefs and
 * reopens MainActivity. The isShowing flag, set in onResume and cleared in onPause, stops a late
 * response from being parsed and drawn on a paused screen.
 */
package com.zalvevik.samaj.activities.samaj_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.global.CreateActivity;
import com.zalvevik.samaj.models.Samaj;

import de.hdodenhof.circleimageview.CircleImageView;

public class SamajActivity extends  AppCompatActivity implements  SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.appbar)
    AppBarLayout appBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsing_toolbar;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only between onResume and onPause. Fetch responses parse and call setData only while it
     * is true.
     */
    private boolean isShowing = false;
   public CircleImageView profile;
        ImageView edit,feature;
    TextView name,description,location,updated_by, leave_samaj;
    Button joinSamaj;
    RelativeLayout layout;
    /**
     * Starts as an empty Samaj so the field is not null when the intent has no extra. It is
     * replaced by the intent copy and then by each fetched copy.
     */
    Samaj samaj = new Samaj();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samaj_view);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blank title while the bar is expanded. MyOnOffsetChangedListener puts the samaj name in
        // only when the bar is fully collapsed.
        collapsing_toolbar.setTitle(" ");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is a Gson-serialized Samaj. Its sid is what the first fetch in onResume
            // asks the server for.
            samaj =Constants.gson.fromJson(extras.getString("samaj"), Samaj.class);
        }
        setTitleCollapse();

        layout = (RelativeLayout) findViewById(R.id.layout);
        name = (TextView) findViewById(R.id.name);
        description = (TextView) findViewById(R.id.description);
        location = (TextView) findViewById(R.id.location);
        leave_samaj = (TextView) findViewById(R.id.leave_samaj);
        updated_by = (TextView) findViewById(R.id.updated_by);
        profile = (CircleImageView) findViewById(R.id.profile);
        edit = (ImageView) findViewById(R.id.edit);
        feature = (ImageView)findViewById(R.id.header_cover_image);
        joinSamaj = (Button) findViewById(R.id.join_samaj);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The edit button is shown only to admins or developers. Join mode below hides it again
        // whatever the role.
        if (!Prefs.get().isAdmin() && !Prefs.get().isDeveloper()) {
            edit.setVisibility(View.INVISIBLE);
        } else {
            edit.setVisibility(View.VISIBLE);
        }

        // "join" is compared without regard to case. Any other mode, or none, keeps the join
        // button hidden.
        if (extras != null && extras.getString("mode") != null && extras.getString("mode").equalsIgnoreCase("join")) {
            edit.setVisibility(View.GONE);
            joinSamaj.setVisibility(View.VISIBLE);
        } else {
            joinSamaj.setVisibility(View.GONE);
        }
        joinSamaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joining only marks the user as logged in and stores this samaj's sid in Prefs;
                // no request is sent here. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
                // existing MainActivity in the back stack, and finish() drops this screen as well.
                Prefs.get().setLoggedIn(true);
                Prefs.get().setSid(samaj.sid);
                Intent myIntent = new Intent(SamajActivity.this, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            }
        });
        // Hidden until setData finds approved equal to 1.
        leave_samaj.setVisibility(View.GONE);
        leave_samaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(SamajActivity.this)
                        .setTitle("Leaving Samaj")
                        .setMessage("Leave "+samaj.name+"?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the user's uid together with this samaj's sid. On success,
                                // onRefresh fetches again so setData can re-evaluate the leave
                                // link from the new approved value.
                                Constants.requestURL(SamajActivity.this, "https://directory.example/samaj/api/deleteMember?uid=" + Prefs.get().getUid() + "&aid=" + Prefs.get().getUid() + "&sid=" + samaj.sid, new Constants.VolleyResponse() {
                                    @Override
                                    public void onResponse(String response) {
                                        Toast.makeText(SamajActivity.this, "Your membership with this samaj is removed.", Toast.LENGTH_SHORT).show();
                                                onRefresh();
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
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });


        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SamajActivity.this, CreateActivity.class);
                // The samaj travels as JSON under "object", the same key SamajEditFragment parses
                // in onViewCreated.
                myIntent.putExtra("fragment", 6);
                myIntent.putExtra("object", Constants.gson.toJson(samaj));
                startActivity(myIntent);

            }
        });
        // Draws the intent copy at once. onResume then fetches fresh data over it.
        setData();
    }

    private void setTitleCollapse() {
        appBar.addOnOffsetChangedListener(new MyOnOffsetChangedListener());
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchSamajDetails();
    }

    /**
     * Redraws every view from the samaj field. initNulls must run first because the length()
     * checks below and in hideNulls read the string fields.
     */
    private void setData() {

        samaj.initNulls();

        name.setText(samaj.name);
        description.setText(samaj.description);
        location.setText(samaj.location);
        updated_by.setText(samaj.updated_by);

        hideNulls();

        // The leave link appears only when approved is exactly 1. Every other value hides it, so a
        // refetch after leaving can remove it again.
        if (samaj.approved == 1) {
            leave_samaj.setVisibility(View.VISIBLE);
        } else {
            leave_samaj.setVisibility(View.GONE);
        }

            // Length above 2 is the test for a usable logo address. Shorter values, including
            // empty, skip the load and leave whatever image the view already shows.
            if (samaj.logo.length()>2) {
                Glide.with(this)
                        .asBitmap()
                        .load(samaj.logo)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                               // The full-size popup is wired only after a bitmap has actually
                               // loaded, so a failed load leaves the logo without a click action.
                               // Returning false lets Glide still put the bitmap into the view.
                               profile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new PhotoFullPopupWindow(SamajActivity.this, R.layout.popup_photo_full, view, samaj.logo, null);
                                    }
                                });
                                return false;
                            }
                        })
                        .into(profile);
            }
            if (samaj.feature.length()>2) {

                // Same pattern for the cover image, with the shared placeholder shown while it
                // loads. The popup opens samaj.feature as read at click time.
                GlideApp.with(this)
                        .asBitmap()
                        .load(samaj.feature)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                feature.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new PhotoFullPopupWindow(SamajActivity.this, R.layout.popup_photo_full, view, samaj.feature, null);
                                    }
                                });
                                return false;
                            }
                        })
                        .placeholder(Constants.placeholder)
                        .into(feature);
            }
    }

    /**
     * Relies on initNulls having turned missing values into strings. An empty description or
     * location hides its view instead of leaving a blank row.
     */
    private void hideNulls() {
        if (samaj.description.length() == 0) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
        }
        if (samaj.location.length() == 0) {
            location.setVisibility(View.GONE);
        } else {
            location.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before fetching so the response is not dropped. Fetching on every resume means that
        // returning from the edit screen shows the saved changes.
        isShowing = true;
        fetchSamajDetails();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private void fetchSamajDetails() {
        // Visibility is "Members" when Prefs says the user is approved, otherwise "Public". For
        // example, an approved user with uid 3 viewing sid 7 sends sid=7&uid=3&visibility=Members.
        String URL = "https://directory.example/samaj/api/fetchSamaj?sid=" + samaj.sid + "&uid=" + Prefs.get().getUid() + "&visibility=" + ((Prefs.get().isApproved()) ? "Members" : "Public");

        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("0"))
                            finish();
                        // The spinner is stopped on every response, even one that arrives while
                        // the screen is paused.
                        swipeRefreshLayout.setRefreshing(false);
                        if (isShowing) {
                            try {

                                // The server copy replaces the local samaj entirely, so fields the
                                // response omits come back null until setData's initNulls runs.
                                samaj = Constants.gson.fromJson(response, Samaj.class);
                            } catch (Exception e) {
                                finish();
                            }
                            setData();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null networkResponse means no HTTP reply arrived at all, for example
                        // with no connection. A 404 closes the screen; any other status only stops
                        // the spinner.
                        if (error.networkResponse == null) {
                            Toast.makeText(SamajActivity.this, "Check your Internet connection.!", Toast.LENGTH_SHORT).show();
                        } else if (error.networkResponse.statusCode == 404) {
                            finish();
                        }
                    }
                }
        ));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just closes this screen, returning to whatever is beneath it in the
            // stack.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Shows the samaj name as title only while the app bar is fully collapsed.
    class MyOnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        /**
         * Remembers whether the collapsed title is currently shown, so the blank title is set only
         * once per expand rather than on every scroll step.
         */
        boolean isShow = false;
        /**
         * -1 marks "not yet measured". The total scroll range is read on the first callback and
         * cached.
         */
        int scrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            if (scrollRange == -1) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
            // verticalOffset runs from 0 when expanded down to minus the scroll range when
            // collapsed. With a range of 300, an offset of -300 gives 0, so the name is shown;
            // -299 gives 1, which restores the blank title if the name was showing.
            if (scrollRange + verticalOffset == 0) {
                collapsing_toolbar.setTitle(samaj.name);
                isShow = true;
            } else if (isShow) {
                collapsing_toolbar.setTitle(" ");
                isShow = false;
            }
        }
    }
}
