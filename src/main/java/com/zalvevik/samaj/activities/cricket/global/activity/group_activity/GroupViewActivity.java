/*
 * Shows one group of a tournament's teams, with one tab for each group that the server returns.
 * onCreate reads the tournament and the opening group from intent extras as JSON and fills the
 * header from the group. It then calls fetchList, whose response rebuilds groups and calls
 * setupViewPager to make one GroupTeamListFragment page per group. setupViewPager also selects the
 * page whose gid matches the opening group. Swiping between pages refreshes the header through
 * setGroupDetails, which also replaces the current group field. Requests are tagged with this
 * class, so onDestroy can cancel any that are still pending.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.group_activity;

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
import com.zalvevik.samaj.activities.cricket.global.activity.group_activity.teams_in_group.GroupTeamListFragment;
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

public class GroupViewActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.circle_image)
    CircleImageView circle_image;
    @BindView(R.id.edit)
    ImageView edit;
    Toolbar toolbar;
    @BindView(R.id.image)
    ImageView image;
    Tournament tournament;
    /**
     * Default group used when the intent has no extras; onCreate replaces it when a bundle is
     * present.
     */
    TeamGroup group = new TeamGroup();
    private TabLayout tabLayout;
    List<TeamGroup> groups = new ArrayList<>();
    /**
     * Index of the page whose group is shown in the header; it is updated on page selection and at
     * initial positioning.
     */
    int lastTabPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_view);
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout is the match view layout, so its edit icon is hidden on this screen.
        edit.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tournament = Constants.gson.fromJson(bundle.getString("tournament"), Tournament.class);
            group = Constants.gson.fromJson(bundle.getString("group"), TeamGroup.class);
        }
        // Must follow the extras parsing, because fetchList builds its query from this group's
        // toid and gid.
        setGroupDetails(group);
        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after mViewPager and tabLayout are looked up, because the response callback passes
        // mViewPager to setupViewPager.
        fetchList();
    }

    /**
     * Stores the group so later reads see the group of the current page, then fills the header.
     * The round avatar uses the name's letters, and its colour is chosen by
     * ColorGenerator.MATERIAL from the gid, so the same gid always gets the same colour.
     */
    private void setGroupDetails(TeamGroup group) {
        this.group = group;
        name.setText(group.name);
        location.setText("Teams: " + group.teams);
        toolbar.setTitle(group.name);
        circle_image.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(group.name),
                ColorGenerator.MATERIAL.getColor(group.gid)));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                super.onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * Builds one page per fetched group. The tournament object is passed to each fragment
     * directly, while its group travels as a JSON argument. A new page listener is added on every
     * call.
     */
    private void setupViewPager(final ViewPager viewPager) {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (TeamGroup g : groups) {
            Bundle args = new Bundle();
            CricketFragment fragment = new GroupTeamListFragment();
            fragment.setTournament(tournament);
            args.putString("group", Constants.gson.toJson(g));
            fragment.setArguments(args);
            // Tab titles are the group names in upper case; the group is stored at the same index
            // as its fragment.
            adapter.addFragment(fragment, g.name.toUpperCase(), g);
        }
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page positions match teamGroups indexes because addFragment appends to all three
                // adapter lists together.
                setGroupDetails(adapter.teamGroups.get(position));
                lastTabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        // Finds the page of the opening group by gid. For example, with groups A, B and C and an
        // opening gid equal to B's, the pager moves to index 1. If no gid matches, the pager stays
        // on page 0.
        int i = 0;
        for (TeamGroup g : groups) {
            if (g.gid.equals(group.gid)) {
                viewPager.setCurrentItem(i);
                lastTabPosition = i;
                break;
            }
            i++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void fetchList() {
        // Asks for a single batch of at most 100 groups, starting at offset 0.
        int offset = 0, count = 100;
        String URL = "https://books-server.example/api/fetchTeamGroupList?uid=" + Prefs.get().getUid() + "&toid="
                + group.toid + "&sid=" + Prefs.get().getSid()
                + "&offset=" + offset + "&gid=" + group.gid
                + "&count=" + count;

        System.out.print("GROUP URL: fetchTeamGroupList gid=" + group.gid);
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("list");
                    // Clearing first keeps a repeated response from duplicating pages.
                    groups.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = (JSONObject) array.get(i);
                        TeamGroup p = Constants.gson.fromJson(jo.toString(), TeamGroup.class);
                        groups.add(p);
                    }

                    setupViewPager(mViewPager);

                } catch (JSONException e) {
                    // On a parse error no pager is set up, so only the header from the intent
                    // extras is shown.
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A toast appears only when there is no HTTP response at all; server error replies
                // are ignored.
                if (error.networkResponse == null)
                    Toast.makeText(GroupViewActivity.this, "Check your Internet connection.", Toast.LENGTH_SHORT).show();
            }
        }).setTag(GroupViewActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps response callbacks from touching views after the activity is
        // gone.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(GroupViewActivity.class);
        // Cancel all the requests matching this tag
        super.onDestroy();
    }

    /**
     * Keeps a fragment, its tab title and its group at the same index in three parallel lists;
     * addFragment is the only method that fills them.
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
}
