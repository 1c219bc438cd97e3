/*
 * Runs in one of two modes, chosen by the "fragment" extra. In normal mode the user is filled from
 * the extras, with uid defaulting to the signed-in user. The header is then drawn,
 * UserPostsFragment is added, and every onResume fetches the details again, replacing user and
 * rebuilding the menu. The edit item starts a second instance in EDIT mode carrying the user as
 * JSON; when that instance finishes, this one resumes and refetches, showing the saved values.
 * EDIT mode only hosts ProfileEditFragment and never touches the header views.
 */
package com.zalvevik.samaj.activities.profile_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.User;

import cn.jzvd.JZVideoPlayer;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A member's profile: the header with the user's details and the user's posts (UserPostsFragment).
 * The user comes from the extras (at least "uid"), then from the server (fetchUserDetails). Opened
 * with "fragment" = EDIT and "object" = User JSON it hosts ProfileEditFragment instead, which
 * finishes this screen once saved.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Compared with the "fragment" extra; a missing extra reads as 0, which means normal mode.
     */
    public static final int EDIT = 1;

    public User user = new User();
    Bundle extras;
    CircleImageView profile;
    TextView name, location, mobile, details;
    MenuItem editItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With an empty Bundle as fallback, the later getInt and getString calls need no null
        // checks.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.getInt("fragment") == EDIT) {
            // After recreation the fragment manager restores the edit fragment itself; adding it
            // again would duplicate it.
            if (savedInstanceState == null) {
                ProfileEditFragment fragment = new ProfileEditFragment();
                Bundle args = new Bundle();
                args.putString("object", extras.getString("object"));
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame1, fragment).commit();
            }
            // Returns before the header views are looked up, so they stay null. This is why
            // onResume skips fetchUserDetails in EDIT mode, since its setData would use those
            // views.
            return;
        }

        // Without a "uid" extra, the signed-in user's own profile is shown.
        user.uid = extras.getString("uid", Prefs.get().getUid());
        user.name = extras.getString("name", "");
        user.firstname = extras.getString("firstname", "");
        user.surname = extras.getString("surname", "");
        user.location = extras.getString("location", "");
        user.education = extras.getString("education", "");
        user.occupation = extras.getString("occupation", "");
        user.bg = extras.getString("bg", "");
        user.image = extras.getString("image", "");
        user.mobile = extras.getString("mobile", "");
        user.dob = extras.getString("dob", "");
        user.designation = extras.getString("designation", "");

        findViewById(R.id.header).setVisibility(View.VISIBLE);
        profile = findViewById(R.id.profile);
        name = findViewById(R.id.name);
        location = findViewById(R.id.location);
        mobile = findViewById(R.id.mobile);
        details = findViewById(R.id.details);
        // Shows the values from the extras until the server reply replaces them.
        setData();

        if (savedInstanceState == null) {
            // HomeFragment reads its arguments, so the posts list needs a (here empty) Bundle
            UserPostsFragment fragment = new UserPostsFragment();
            fragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame1, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (extras.getInt("fragment") != EDIT) {
            // Runs on the first resume as well, and again after returning from the edit screen, so
            // saved changes appear.
            fetchUserDetails();
        }
    }

    @Override
    protected void onPause() {
        // the user's posts may play videos, as in MainActivity
        JZVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the video player first; the activity handles it only when the player
        // reports it did not.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Case-insensitive match of the viewed uid against the signed-in uid.
     */
    private boolean isOwnProfile() {
        return user.uid != null && user.uid.equalsIgnoreCase(Prefs.get().getUid());
    }

    private void setData() {
        user.initNulls();
        setTitle(user.name);
        name.setText(user.name);
        location.setText(user.location);
        location.setVisibility(user.location.length() == 0 ? View.GONE : View.VISIBLE);
        mobile.setText(user.mobile);
        // The number is shown to developers, when num_hide equals 1, or on one's own profile, and
        // then only if it is non-empty.
        boolean showMobile = Prefs.get().isDeveloper() || user.num_hide == 1 || isOwnProfile();
        mobile.setVisibility(showMobile && user.mobile.length() > 0 ? View.VISIBLE : View.GONE);

        StringBuilder text = new StringBuilder();
        addLine(text, "Designation", user.designation);
        addLine(text, "Education", user.education);
        addLine(text, "Occupation", user.occupation);
        addLine(text, "Blood Group", user.bg);
        addLine(text, "DOB", user.dob);
        details.setText(text.toString());
        // Details are hidden when none of the five fields produced a line.
        details.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);

        // The placeholder is also used on error, which covers an empty image string.
        GlideApp.with(this)
                .load(user.image)
                .placeholder(Constants.placeholder)
                .error(Constants.placeholder)
                .into(profile);
    }

    /**
     * Unlike the matrimonial version, a value of "-" is skipped as well as null or empty ones.
     */
    private static void addLine(StringBuilder text, String label, String value) {
        if (value != null && value.length() > 0 && !value.equals("-")) {
            if (text.length() > 0) text.append("\n");
            text.append(label).append(": ").append(value);
        }
    }

    public void fetchUserDetails() {
        // uid is the profile being viewed, and aid is the signed-in user.
        String url = "https://community.example/app/api/fetchUserDetails?uid=" + user.uid + "&aid=" + Prefs.get().getUid()
                + "&sid=" + Prefs.get().getSid();
        Constants.requestURL(this, url, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    User u = Constants.gson.fromJson(response, User.class);
                    // A reply without a uid is ignored, and the data from the extras stays.
                    if (u != null && u.uid != null) {
                        user = u;
                        setData();
                        // Rebuilds the menu so the edit item's visibility follows the uid from the
                        // reply.
                        invalidateOptionsMenu();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Only a 404 closes the profile; other errors keep what is shown.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu call from fetchUserDetails.
        getMenuInflater().inflate(R.menu.profile, menu);
        editItem = menu.findItem(R.id.edit);
        // own profile, admins and developers may edit
        editItem.setVisible(extras.getInt("fragment") != EDIT
                && (isOwnProfile() || Prefs.get().isAdmin() || Prefs.get().isDeveloper()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.edit) {
            // Opens a new instance rather than swapping fragments, so this screen stays underneath
            // and refetches in onResume when the editor finishes.
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("fragment", EDIT);
            intent.putExtra("object", Constants.gson.toJson(user));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
