/*
 * Shows one tournament team group in a header above tabbed team-selection lists: the first tab
 * covers all teams and each further tab covers one group fetched from the server. onCreate reads
 * the group, team type and tournament from intent extras as JSON, fills the header and calls
 * fetchList. The response fills groups, then setupViewPager builds one SelectTeamListFragment per
 * tab and opens the tab of the group that was passed in. Switching tabs calls setGroupDetails with
 * that tab's group, so the header always follows the visible tab. Requests are tagged with this
 * class and cancelled in onDestroy.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.TeamGroup;
import com.zalvevik.samaj.models.Tournament;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSelectionViewActivity extends AppCompatActivity {
    /**
     * Group shown in the header; it is replaced from the extras and again on every tab change, and
     * setupViewPager reads it to pick the starting tab.
     */
    TeamGroup group = new TeamGroup();
    /**
     * Groups from the last successful fetch, in server order; tab i + 1 shows groups.get(i),
     * because tab 0 is the ALL tab.
     */
    List<TeamGroup> groups = new ArrayList<>();
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.circle_image)
    CircleImageView circle_image;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.edit)
    ImageView edit;
    Toolbar toolbar;
    String toid, teamType;
    /**
     * Index of the tab last selected. It is updated both on a page change and on the initial
     * selection.
     */
    int lastTabPosition = 0;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    Tournament tournament;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_view);
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The edit icon stays hidden on this screen.
        edit.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Gson reads the group, team type and tournament from JSON strings in the extras, and
            // toid comes from the parsed tournament for the group-list request.
            group = Constants.gson.fromJson(extras.getString("group"), TeamGroup.class);
            teamType = extras.getString("team_type");
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
            toid = tournament.toid;
        }
        if(group != null) {
            setGroupDetails(group);
        }
        // The pager and tabs are looked up here but only filled once fetchList gets a response.
        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        fetchList();
    }
    /**
     * Copies the group into the header: its name goes in the title and name field, and its team
     * count goes in the location field.
     */
    private void setGroupDetails(TeamGroup group) {
        this.group = group;
        name.setText(group.name);
        location.setText("Teams: " + group.teams);
        toolbar.setTitle(group.name);
        circle_image.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        // Swaps the circular photo for a round letter avatar made from the group name. Its colour
        // is picked from the gid, so a group keeps the same colour each time it is shown.
        image.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(group.name), ColorGenerator.MATERIAL.getColor(group.gid)));

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Builds a new adapter with the ALL tab first and one tab per fetched group. Each tab's
     * fragment gets its group as JSON, the team type and the tournament.
     */
    private void setupViewPager(ViewPager viewPager) {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        {
            // Synthetic ALL group with an empty gid and zero teams. Selecting its tab puts "ALL"
            // and "Teams: 0" in the header.
            TeamGroup allgroup = new TeamGroup();
            allgroup.gid = "";
            allgroup.toid = tournament.toid;
            allgroup.name = "ALL";
            allgroup.teams = 0;
            Bundle args = new Bundle();
            CricketFragment fragment = new SelectTeamListFragment();
            args.putString("group",Constants.gson.toJson(allgroup));
            fragment.setTournament(tournament);
            args.putString("team_type", teamType);
            fragment.setArguments(args);
            adapter.addFragment(fragment, allgroup.name.toUpperCase(),allgroup);
        }
        for (TeamGroup g : groups) {
            Bundle args = new Bundle();
            CricketFragment fragment = new SelectTeamListFragment();
            args.putString("group",Constants.gson.toJson(g));
            fragment.setTournament(tournament);
            args.putString("team_type", teamType);
            fragment.setArguments(args);
            adapter.addFragment(fragment, g.name.toUpperCase(), g);
        }
        viewPager.setAdapter(adapter);
        // The listener is attached before setCurrentItem below, so the initial tab selection also
        // refreshes the header through onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setGroupDetails(adapter.teamGroups.get(position));
                lastTabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(mViewPager);
        if(group != null) {
            // Counting starts at 1 to skip the ALL tab. With groups [A, B, C] and the passed group
            // matching B, i becomes 2 and the third tab opens. With no match, the pager stays on
            // tab 0.
            int i = 1;
            for (TeamGroup g : groups) {
                if (g.gid.equals(group.gid)) {
                    viewPager.setCurrentItem(i);
                    lastTabPosition = i;
                    break;
                }
                ++i;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps three parallel lists indexed by tab position: fragments, titles and groups.
     * addFragment appends to all three together, so one index refers to the same tab in each.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();
        public final List<TeamGroup> teamGroups = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager instead of creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, TeamGroup g) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            teamGroups.add(g);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Requests the tournament's groups with the user id and session id from Prefs. Only the first
     * 100 are requested (offset 0, count 100).
     */
    public void fetchList() {
        int offset = 0;
        int count = 100;
        String URL = "https://backend.example/api/fetchTeamGroupList?uid="+ Prefs.get().getUid()+"&toid="+toid+"&sid="+ Prefs.get().getSid()+"&offset="+offset+"&count="+count;
        VolleySingleton.getInstance(this).
                addToRequestQueue(
                        new VolleyStringRequest(Request.Method.GET, URL,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            // Expects an object with a "list" array, and Gson
                                            // turns each element into a TeamGroup.
                                            JSONArray a = jObj.getJSONArray("list");
                                            // Clears the previous result so a repeated fetch does
                                            // not add duplicate groups.
                                            groups.clear();
                                            for(int i = 0 ; i < a.length() ; i++) {
                                                JSONObject o = (JSONObject) a.get(i);
                                                TeamGroup p = Constants.gson.fromJson((o.toString()), TeamGroup.class);
                                                groups.add(p);
                                            }
                                            // Tabs are built only after parsing succeeds; if
                                            // parsing fails, the error is logged and no tabs
                                            // appear.
                                            setupViewPager(mViewPager);
                                        } catch (JSONException e) {
                                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A toast is shown only when no HTTP response arrived at all;
                                // server error responses end silently.
                                if(error.networkResponse == null)
                                    Toast.makeText(TeamSelectionViewActivity.this,"Check your Internet connection.",Toast.LENGTH_SHORT).show();
                            }
                        }
                                ).setTag(TeamSelectionViewActivity.class));
    }
    @Override
    protected void onDestroy() {
        // Cancels every pending request tagged with this class, so no response callback runs
        // against the destroyed activity's views.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TeamSelectionViewActivity.class);
        super.onDestroy();
    }
}
