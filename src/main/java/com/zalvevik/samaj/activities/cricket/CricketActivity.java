/*
 * Shows the tournament list of one samaj and drives its search and add actions from the toolbar.
 * onCreate takes the samaj id from Prefs and uses an "sid" extra instead when one is present. It
 * resets the list fragment's static search text, then either adds a new TournamentListFragment
 * carrying that id or, after recreation, picks up the one the fragment manager restored. Each
 * change in the search view writes the query into that static field and asks the fragment to
 * reload. The add item, visible only to admins and developers, opens AddTournamentActivity.
 */
package com.zalvevik.samaj.activities.cricket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.AddTournamentActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.tournamentlist.TournamentListFragment;

/**
 * Cricket section of a samaj: lists its tournaments. Opened from the main drawer ("sid", "msid")
 * and from a notification ("sid", "fragment" 115); both show the tournament list of "sid".
 */
public class CricketActivity extends AppCompatActivity {

    TournamentListFragment fragment;
    MenuItem searchItem;
    SearchView searchView;
    String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cricket);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Tournaments");

        sid = Prefs.get().getSid();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("sid") != null) {
            sid = extras.getString("sid");
        }

        // The search text is static, so it outlives any one screen; it is cleared here so a query
        // left from an earlier visit does not filter this list.
        TournamentListFragment.search = "";
        // The fragment is added only on first creation; after recreation the fragment manager has
        // already put it back with its arguments, so only the reference is looked up.
        if (savedInstanceState == null) {
            fragment = new TournamentListFragment();
            Bundle args = new Bundle();
            args.putString("sid", sid);
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
        } else {
            fragment = (TournamentListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_add, menu);
        // The add item shows only to admins or developers, and save is never used on this screen.
        menu.findItem(R.id.add_new).setVisible(Prefs.get().isAdmin() || Prefs.get().isDeveloper());
        menu.findItem(R.id.save).setVisible(false);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                TournamentListFragment.search = s;
                // The new query is always stored, but a reload runs only once the fragment has a
                // view; before that the text simply waits for the fragment's next fetch.
                if (fragment != null && fragment.getView() != null)
                    fragment.fetchList(0);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen instead of navigating to a parent activity.
            finish();
            return true;
        }
        if (item.getItemId() == R.id.add_new) {
            startActivity(new Intent(this, AddTournamentActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
