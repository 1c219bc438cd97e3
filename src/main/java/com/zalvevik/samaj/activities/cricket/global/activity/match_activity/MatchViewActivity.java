/*
 * Shows one match as a header and a swipeable tabbed pager. onCreate finds the header views,
 * replaces the default match with the parsed extras, fills the header, then builds the pager.
 * setupViewPager adds pages in a fixed order: innings 1 at position 0, innings 2 at 1, stars at 2
 * and squads at 3. Every page gets the same Match and Tournament objects. onResume reads the
 * adapter and pager, which onCreate builds before the first resume.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity;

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

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.scorecard.ScorecardInningFragment;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.stars.StarsTabFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Tournament;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One match: a scorecard page per innings, the match's stars and both squads. Started with the
 * "match" and "tournament" JSON extras (from a fixture card or the scorer's total).
 */
public class MatchViewActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    Toolbar toolbar;
    TextView name, location;
    CircleImageView circle_image;
    ImageView image, edit;
    /**
     * Starts as an empty Match so setTeams and the header have an object when the intent carries
     * no extras; with extras it is replaced by the parsed JSON.
     */
    Match match = new Match();
    /**
     * Stays null when there are no extras and is handed unchanged to every page.
     */
    Tournament tournament;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        name = (TextView) findViewById(R.id.name);
        location = (TextView) findViewById(R.id.location);
        circle_image = (CircleImageView) findViewById(R.id.circle_image);
        image = (ImageView) findViewById(R.id.image);
        edit = (ImageView) findViewById(R.id.edit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The edit button is hidden because this screen only views the match.
        edit.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            match = Constants.gson.fromJson(extras.getString("match"), Match.class);
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
        }
        // Called on the final match object, before the header and the pages read it.
        match.setTeams();
        setMatchDetails();

        mViewPager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupViewPager(mViewPager);
        // Runs after the adapter is set, so each tab takes its text from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        // opens on the innings being played (or the last one)
        mViewPager.setCurrentItem(match.curr_inn == 2 ? 1 : 0);
    }

    private void setMatchDetails() {
        // For teams "Lions" and "Tigers" the header and window title read "Lions vs Tigers".
        String title = match.name1 + " vs " + match.name2;
        name.setText(title);
        setTitle(title);
        // A null date becomes an empty string. With no date, time "10:00" and no match type, this
        // gives " 10:00", which the trim below turns into "10:00".
        String when = (match.date == null ? "" : match.date) + " " + match.time;
        if (match.match_type != null && !match.match_type.isEmpty())
            when = match.match_type + " | " + when;
        location.setText(when.trim());
        // With an image URL the round view loads it, with a placeholder while loading and
        // cric_image if loading fails; the square view is hidden.
        if (match.image1 != null && !match.image1.isEmpty()) {
            circle_image.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            GlideApp.with(this)
                    .load(match.image1)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.cric_image)
                    .into(circle_image);
        } else {
            circle_image.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // Without an image, the first team's name letters are drawn as a round avatar. The
            // colour is keyed on tid1, so a given team id always gets the same colour.
            image.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(match.name1),
                    ColorGenerator.MATERIAL.getColor(String.valueOf(match.tid1))));
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A non-empty tid_bat means the batting side is set. Each innings tab is then titled with
        // that innings' team name in upper case; otherwise the titles are generic.
        boolean tossDone = match.tid_bat != null && !match.tid_bat.isEmpty();
        for (int inn = 1; inn <= 2; inn++) {
            Bundle args = new Bundle();
            // The innings number, 1 or 2, goes under the "inn" argument, so one fragment class
            // serves both innings.
            args.putInt("inn", inn);
            CricketFragment inning = new ScorecardInningFragment();
            inning.setMatch(match);
            inning.setTournament(tournament);
            inning.setArguments(args);
            adapter.addFragment(inning, tossDone ? match.getInningTeamName(inn).toUpperCase()
                    : (inn == 1 ? "1ST INNINGS" : "2ND INNINGS"));
        }

        CricketFragment stars = new StarsTabFragment();
        stars.setMatch(match);
        stars.setTournament(tournament);
        // Stars gets an empty Bundle; squads below gets none.
        stars.setArguments(new Bundle());
        adapter.addFragment(stars, "STARS");

        MatchTeamsTabFragment squads = new MatchTeamsTabFragment();
        squads.setMatch(match);
        squads.setTournament(tournament);
        // The squads page is read-only here.
        squads.setEditable(false);
        adapter.addFragment(squads, "SQUADS");

        // Set only after all four pages are added, because getCount is simply the list size.
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a pause stops the live refresh of the scorecards; the page in view starts it again
        Fragment current = adapter.getItem(mViewPager.getCurrentItem());
        if (current instanceof ScorecardInningFragment)
            current.setUserVisibleHint(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i of
     * each belongs to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the list throws IndexOutOfBoundsException.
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
