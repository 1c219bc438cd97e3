package com.zalvevik.samaj.activities.add_activity_from_users;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.add_activity_from_users.add_player.AddNewPlayerFragment;
import com.zalvevik.samaj.activities.add_activity_from_users.add_player.AddPlayerListFragment;
import com.zalvevik.samaj.activities.add_activity_from_users.add_team_to_group.AddTeamToGroupListFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.teams.AddTeamActivity;
import com.zalvevik.samaj.global.SearchFragment;

/**
 * Searches for people or teams to add, by "fragment": 1001 members as players of the team
 * ("team" JSON), with a form for a brand-new player; 1002 teams of the tournament ("toid") for the
 * group ("group" JSON), with a form for a new team; 1003 members as sponsors of the team. The
 * toolbar shows "title".
 */
public class SearchAddActivity extends AppCompatActivity {

    public static final int PLAYERS = 1001, TEAMS = 1002, SPONSORS = 1003;

    int fragmentId;
    SearchFragment fragment;
    AddNewPlayerFragment newPlayerFragment;
    MenuItem searchItem, addItem, saveItem;
    SearchView searchView;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cricket);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        extras = getIntent().getExtras();
        if (extras == null)
            extras = new Bundle();
        fragmentId = extras.getInt("fragment");
        if (extras.getString("title") != null)
            setTitle(extras.getString("title"));

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    newPlayerFragment = null;
                    setTitle(extras.getString("title"));
                }
                invalidateOptionsMenu();
            }
        });

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            switch (fragmentId) {
                case TEAMS:
                    fragment = new AddTeamToGroupListFragment();
                    args.putString("toid", extras.getString("toid"));
                    args.putString("group", extras.getString("group"));
                    break;
                case SPONSORS:
                    fragment = new AddPlayerListFragment();
                    args.putString("team", extras.getString("team"));
                    args.putBoolean("sponsors", true);
                    break;
                default:
                    fragment = new AddPlayerListFragment();
                    args.putString("team", extras.getString("team"));
                    break;
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof AddNewPlayerFragment)
                newPlayerFragment = (AddNewPlayerFragment) f;
            else if (f instanceof SearchFragment)
                fragment = (SearchFragment) f;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_add, menu);
        searchItem = menu.findItem(R.id.action_search);
        addItem = menu.findItem(R.id.add_new);
        saveItem = menu.findItem(R.id.save);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (fragment != null && fragment.getView() != null) {
                    fragment.search = s;
                    fragment.fetchList(0);
                }
                return false;
            }
        });
        boolean form = newPlayerFragment != null;
        searchItem.setVisible(!form);
        addItem.setVisible(!form && fragmentId != SPONSORS);
        addItem.setTitle(fragmentId == TEAMS ? "New Team" : "New Player");
        saveItem.setVisible(form);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.add_new) {
            if (fragmentId == TEAMS) {
                Intent myIntent = new Intent(this, AddTeamActivity.class);
                myIntent.putExtra("toid", extras.getString("toid"));
                myIntent.putExtra("group", extras.getString("group"));
                startActivity(myIntent);
            } else {
                showNewPlayerForm();
            }
            return true;
        } else if (id == R.id.save) {
            if (newPlayerFragment != null)
                newPlayerFragment.save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNewPlayerForm() {
        if (searchItem != null)
            searchItem.collapseActionView();
        newPlayerFragment = new AddNewPlayerFragment();
        Bundle args = new Bundle();
        args.putString("team", extras.getString("team"));
        newPlayerFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, newPlayerFragment)
                .addToBackStack(null)
                .commit();
        setTitle("New Player");
        invalidateOptionsMenu();
    }
}
