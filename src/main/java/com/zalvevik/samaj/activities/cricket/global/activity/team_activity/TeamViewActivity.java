/*
 * Shows one team's header and three tabbed lists for a tournament. onCreate parses the team and
 * tournament from JSON strings in the launching intent's extras. It then fills the header through
 * setData, decides whether the edit button shows, and builds the pager, whose tabs all receive the
 * team JSON as arguments plus the tournament object. Each onResume fetches the team again with a
 * Volley GET, replaces the team field with the parsed reply and reruns setData, so the header
 * follows changes made in the team editor. The request is tagged with the activity class so
 * onDestroy can cancel it if it is still queued.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.team_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.players.PlayerListFragment;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.sponsors.SponsorListFragment;
import com.zalvevik.samaj.activities.cricket.global.fragments.matches.MatchListFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.teams.AddTeamActivity;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.BlurTransformation;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.Tournament;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TeamViewActivity extends AppCompatActivity {


    private ViewPager mViewPager;
    private TabLayout tabLayout;

    @BindView(R.id.appbar)
    AppBarLayout appBar;
    @BindView(R.id.imgBlurBackground)
    ImageView imgBlurBackground;

    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsing_toolbar;

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.circle_image)
    CircleImageView circle_image;
    @BindView(R.id.edit)
    ImageView edit;

    Toolbar toolbar;
    /**
     * Starts as a fresh Team, is replaced by the extras' JSON and again by each successful fetch;
     * setData and the click handlers read whichever object is current at the time they run.
     */
    Team team=new Team();
    Tournament tournament;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_view);
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsing_toolbar.setTitle(" ");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Both values arrive as JSON strings under the keys "team" and "tournament" and are
            // parsed with the shared Gson instance from Constants.
            String itemString = extras.getString("team");
            team = Constants.gson.fromJson(itemString, Team.class);

            itemString = extras.getString("tournament");
            tournament = Constants.gson.fromJson(itemString, Tournament.class);
        }

        setTitleCollapse();
        setData();
        // The team is serialized when the button is clicked, not here, so after a refresh the
        // editor receives the latest fetched copy together with the tournament's toid.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent myIntent = new Intent(TeamViewActivity.this, AddTeamActivity.class);
                myIntent.putExtra("team", Constants.gson.toJson(team));
                myIntent.putExtra("toid", tournament.toid);
                startActivity(myIntent);
            }
        });
        // Edit shows for the team's owner (uid match), a tournament admin (isAdmin 1) or a
        // developer. The status check below then hides it again once status is 1 or more, whatever
        // the role: an owner sees it at status 0 but not at status 2. This runs only in onCreate,
        // so a later fetch does not change it.
        if (Prefs.get().getUid().equals(team.uid) || tournament.isAdmin==1||Prefs.get().isDeveloper()) {
            edit.setVisibility(View.VISIBLE);
        }else
            edit.setVisibility(View.GONE);
        if(tournament.status>=1){
            edit.setVisibility(View.GONE);
        }

        circle_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the popup the layout, the letter-avatar view and the team image URL.
                new PhotoFullPopupWindow(TeamViewActivity.this, R.layout.popup_photo_full, image, team.image, null);
            }
        });

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Runs after the extras are parsed, so the fragments get the team from the intent, not
        // copies fetched later in onResume.
        setupViewPager(mViewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * Sets the team name as the collapsing toolbar title only while the app bar is fully
     * collapsed, and a blank title otherwise, matching the blank set in onCreate.
     */
    private void setTitleCollapse() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback and cached. verticalOffset runs
                // from 0 when expanded down to minus the range when collapsed, so the sum is 0
                // only when fully collapsed: with a range of 300, an offset of -300 sets the name.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsing_toolbar.setTitle(team.name);
                    isShow = true;
                } else if (isShow) {
                    collapsing_toolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    /**
     * Redraws the header from the current team; called once from onCreate and again after each
     * successful fetch.
     */
    private void setData() {
        name.setText(team.name);

        // With a group the line reads location, a bar, then the group, e.g. "City | Group A";
        // without one it is the location alone.
        if (team.group_name.isEmpty()) {
            location.setText(team.location );
        } else {
            location.setText(team.location + " | " + team.group_name);
        }

        toolbar.setTitle(team.name);
        // A team image goes into the circular view through Glide, with no_image on error. Without
        // one, the plain view shows a round letter avatar built from the name's letters, coloured
        // from team.gid so the same gid always gives the same colour.
        if (!team.image.isEmpty()) {
            circle_image.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            GlideApp.with(this)
                    .load(team.image)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.no_image)
                    .into(circle_image);
        } else {
            circle_image.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(team.name), ColorGenerator.MATERIAL.getColor(team.gid)));
        }
        // The blurred backdrop uses the team image if there is one, else the tournament image. An
        // empty tournament path is passed as null because Picasso rejects an empty path, while
        // null just shows the cric_image placeholder.
        if (team.image.isEmpty()) {
            Picasso.with(this)
                    .load(tournament.image.isEmpty() ? null : tournament.image)
                    .placeholder(R.drawable.cric_image)
                    .error(R.drawable.cric_image)
                    .transform(new BlurTransformation(this))
                    .into(imgBlurBackground);
        }
        else {
            Picasso.with(this)
                    .load(team.image)
                    .placeholder(R.drawable.cric_image)
                    .error(R.drawable.cric_image)
                    .transform(new BlurTransformation(this))
                    .into(imgBlurBackground);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toolbar's up arrow acts like the back button; any other item is left to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate also refreshes the header when the user returns
        // from AddTeamActivity.
        fetchTeamDetails();
    }

    /**
     * The tabs are added in the order PLAYERS, SPONSORS, MATCHES and share one Bundle holding the
     * team JSON; only the matches tab also gets the team object directly.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Bundle args=new Bundle();
        args.putString("team", Constants.gson.toJson(team));

        CricketFragment playerFragment = new PlayerListFragment();
        playerFragment.setTournament(tournament);
        playerFragment.setArguments(args);
        adapter.addFragment(playerFragment, "PLAYERS");

        CricketFragment sponsorFragment = new SponsorListFragment();
        sponsorFragment.setTournament(tournament);
        sponsorFragment.setArguments(args);
        adapter.addFragment(sponsorFragment, "SPONSORS");

        CricketFragment matchFragment = new MatchListFragment();
        matchFragment.setTournament(tournament);
        matchFragment.setTeam(team);
        matchFragment.setArguments(args);
        adapter.addFragment(matchFragment, "MATCHES");

        viewPager.setAdapter(adapter);
    }

    /**
     * The two lists are kept the same length by addFragment, so a pager position indexes both the
     * fragment and its tab title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The query carries the session id, the team's tid, toid and gid, and the user's uid. The
     * reply is parsed as a Team and the header is redrawn. A toast appears only when there is no
     * network response at all; error statuses returned by the server show nothing.
     */
    private void fetchTeamDetails() {
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET,
                "https://backend.example/api/fetchTeam?sid=" + Prefs.get().getSid() + "&tid=" + team.tid+ "&toid=" + team.toid+ "&gid=" + team.gid+"&aid="+Prefs.get().getUid(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            team = Constants.gson.fromJson(response, Team.class);
                            setData();
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.networkResponse==null)
                    Toast.makeText(TeamViewActivity.this, "Check your Internet connection.!", Toast.LENGTH_SHORT).show();
            }
        }).setTag(TeamViewActivity.class));

    }
    @Override
    protected void onDestroy() {
        // Cancelling by the same tag used in fetchTeamDetails stops a pending reply from reaching
        // setData after the activity is gone.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TeamViewActivity.class);
        super.onDestroy();
    }
}
