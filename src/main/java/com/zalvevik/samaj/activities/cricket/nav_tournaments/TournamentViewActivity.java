/*
 * Shows one tournament passed as a "tournament" JSON extra. The header shows its name, a "location
 * | date | status" line and its picture, and a scrollable tab pager below has six pages. Each page
 * gets the tournament as a JSON argument, and every page except groups also receives the object
 * through setTournament. The batting and bowling tabs are two StatsListFragment instances that
 * differ only in the "batsman" flag.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments;

import android.os.Bundle;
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

import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.MatchesTabFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.sponsors.SponsorsFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.stands_tab.StandingsFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.stats.StatsListFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.groups.GroupListFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Tournament;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One tournament ("tournament" JSON): a header and a tab each for its matches, groups, standings,
 * batting and bowling leaderboards and sponsors.
 */
public class TournamentViewActivity extends AppCompatActivity {

    /**
     * The default empty tournament lets the header and tabs build even when no extra is given.
     */
    Tournament tournament = new Tournament();
    Toolbar toolbar;
    TextView name, location;
    ImageView image, edit;
    CircleImageView circle_image;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (TextView) findViewById(R.id.name);
        location = (TextView) findViewById(R.id.location);
        image = (ImageView) findViewById(R.id.image);
        edit = (ImageView) findViewById(R.id.edit);
        circle_image = (CircleImageView) findViewById(R.id.circle_image);
        // The edit icon of the shared header layout is hidden on this screen.
        edit.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("tournament") != null) {
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
        }
        // setData must run after the extra is parsed and before the pager is built, since both
        // read tournament.
        setData();

        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void setData() {
        name.setText(tournament.name);
        // The parts are joined with " | ", so location A, date B and status C show as "A | B | C".
        location.setText(tournament.location + " | " + tournament.date + " | " + tournament.getStatus());
        setTitle(tournament.name);
        // A non-empty image URL shows the circular view with the loaded picture. Otherwise the
        // square view shows the default cricket drawable.
        if (tournament.image != null && !tournament.image.isEmpty()) {
            circle_image.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            GlideApp.with(this)
                    .load(tournament.image)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.cric_image)
                    .into(circle_image);
        } else {
            circle_image.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.cric_image);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The tournament is serialized once, and the same JSON string is reused for every tab's
        // arguments.
        String json = Constants.gson.toJson(tournament);

        // This one Bundle is shared as the arguments of the matches, groups, standings and
        // sponsors tabs.
        Bundle args = new Bundle();
        args.putString("tournament", json);
        CricketFragment matches = new MatchesTabFragment();
        matches.setTournament(tournament);
        matches.setArguments(args);
        adapter.addFragment(matches, "MATCHES");

        // Held as a plain Fragment, so this tab receives the tournament only through its
        // arguments.
        Fragment groups = new GroupListFragment();
        groups.setArguments(args);
        adapter.addFragment(groups, "GROUPS");

        CricketFragment standings = new StandingsFragment();
        standings.setTournament(tournament);
        standings.setArguments(args);
        adapter.addFragment(standings, "STANDINGS");

        // Batting and bowling each need their own Bundle, because they carry different "batsman"
        // values. A shared Bundle would give both tabs the last value written.
        Bundle batting = new Bundle();
        batting.putString("tournament", json);
        batting.putBoolean("batsman", true);
        CricketFragment battingStats = new StatsListFragment();
        battingStats.setTournament(tournament);
        battingStats.setArguments(batting);
        adapter.addFragment(battingStats, "BATTING");

        Bundle bowling = new Bundle();
        bowling.putString("tournament", json);
        bowling.putBoolean("batsman", false);
        CricketFragment bowlingStats = new StatsListFragment();
        bowlingStats.setTournament(tournament);
        bowlingStats.setArguments(bowling);
        adapter.addFragment(bowlingStats, "BOWLING");

        CricketFragment sponsors = new SponsorsFragment();
        sponsors.setTournament(tournament);
        sponsors.setArguments(args);
        adapter.addFragment(sponsors, "SPONSORS");

        // Tabs appear in the order addFragment was called: matches, groups, standings, batting,
        // bowling and sponsors.
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button and consumes the event.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the pages and their titles in two parallel lists indexed by tab position. addFragment
     * appends to both, so the lists always have the same length. getItem is used by
     * FragmentPagerAdapter only when the page's fragment is not already held by the fragment
     * manager.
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
}
