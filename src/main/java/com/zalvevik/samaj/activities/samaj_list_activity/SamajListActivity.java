/*
 * Decides at launch which samaj screen to show, either forwarding to SamajActivity in "join" mode
 * or adding a list fragment into content_frame1. A forward happens when a link carries a referrer
 * (as a query parameter, or as the second path segment of a "samaj" host link), or when a stored
 * sid exists while the user is not logged in. Otherwise the intent extras "mode" 1000 and 1002
 * pick the SamajListFragment (filtered by msid) or the MySamajListFragment, and the default is the
 * main list. displaySelectedScreen is where every fragment is created and tagged with its numeric
 * id, and the options menu uses that tag to add and remove the search list (id 11).
 */
package com.zalvevik.samaj.activities.samaj_list_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.mysamaj.MySamajListFragment;
import com.zalvevik.samaj.activities.samaj_activity.SamajActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.samaj.SamajListFragment;
import com.zalvevik.samaj.activities.samaj_list_activity.samaj_main.SamajMainListFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.global.CreateActivity;
import com.zalvevik.samaj.models.Samaj;

public class SamajListActivity extends AppCompatActivity {
    MenuItem addItem, searchItem;
    SearchView searchView;
    Samaj samaj = new Samaj();
    String mode = "";
    /**
     * Holds the most recently added fragment; the query listener checks it to decide whether a
     * live search list exists.
     */
    Fragment fragment=null;
    int fragmentID=7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        Uri data = getIntent().getData();
        if (data != null) {
            String refferer = data.getQueryParameter("referrer");
            // Example: a link whose host is "samaj" with path "/x/abc" has segments ["x","abc"],
            // so the referrer becomes "abc"; a single segment is ignored.
            if (refferer == null && data.getHost().equals("samaj") && data.getPathSegments().size() > 1) {
                refferer = data.getPathSegments().get(1);
            }
            if (refferer != null) {
                // Opened from a link: show the referenced samaj for joining
                samaj.sid = refferer;
                Intent myIntent = new Intent(this, SamajActivity.class);
                myIntent.putExtra("samaj", Constants.gson.toJson(samaj)); //Optional parameters
                myIntent.putExtra("mode", "join");
                startActivity(myIntent);
            }
        } else if (Prefs.get().getSid() != null && Prefs.get().getSid().length()>0 && !Prefs.get().getLoggedIn()){
                samaj.sid=Prefs.get().getSid();
                Intent myIntent = new Intent(this, SamajActivity.class);
                myIntent.putExtra("samaj", Constants.gson.toJson(samaj)); //Optional parameters
                myIntent.putExtra("mode", "join");
                startActivity(myIntent);

        }else{
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // getInt gives 0 when "mode" is absent, so neither branch matches. Mode 1000 wraps
                // the msid in a Samaj under "samaj_main" for SamajListFragment, and the return
                // keeps the default list from also being added.
                if (b.getInt("mode")==1000){
                    Bundle args=new Bundle();
                    Samaj s=new Samaj();
                    s.msid=b.getInt("msid");
                    args.putString("samaj_main",Constants.gson.toJson(s));
                    displaySelectedScreen(10, false, args);
                    return;
                }else if (b.getInt("mode")==1002){
                    displaySelectedScreen(13,false,null);
                    return;
                }
                // The parsed samaj only replaces this activity's field; nothing here passes it on.
                String samajJson = b.getString("samaj");
                if (samajJson != null) {
                    samaj = Constants.gson.fromJson(samajJson, Samaj.class);
                }

            }
        }

        // Also reached after a join forward and when no extras match, so the main list is always
        // present underneath.
        displaySelectedScreen(7,false,null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Closes an open query and collapses the search item before popping, so the search
                // list's collapse handler runs first.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }

                searchItem.collapseActionView();
                getFragmentManager().popBackStackImmediate();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps 7 to the main list, 10 to SamajListFragment, 11 to the search list, 13 to
     * MySamajListFragment, and any other id to the main list. Fragments are added, not replaced,
     * so earlier ones stay in the container beneath.
     */
    public void displaySelectedScreen(int id,boolean backStack,Bundle args) {

        fragmentID = id;

        switch (id) {

            case 7:
                fragment = new SamajMainListFragment();
                fragment.setArguments(args);
                break;
            case 10:
                fragment = new SamajListFragment();

                fragment.setArguments(args);
                break;
            case 11:
                fragment = new AllSamajListFragment();

                fragment.setArguments(args);
                break;
            case 13:
                fragment = new MySamajListFragment();

                fragment.setArguments(args);
                break;
            default:
                fragment = new SamajMainListFragment();
                fragment.setArguments(args);
                break;
        }



        // Every switch branch assigns a fragment, so this block always runs.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The tag is the id as text, e.g. "11", which the collapse listener looks up to remove
            // the search list.
            ft.add(R.id.content_frame1, fragment,""+id);

            // Allowing state loss lets callbacks that arrive after the state is saved still switch
            // screens, such as the 404 handler in SamajViewJoinFragment.
            ft.commitAllowingStateLoss();
            if(backStack)
                ft.addToBackStack(null);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.samaj, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchItem.setVisible(true);
        searchView.setVisibility(View.VISIBLE);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing search removes the fragment tagged "11", revealing whatever list lies
                // under it.
                if (getSupportFragmentManager().findFragmentByTag("11")!=null){
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("11")).commit();
                }
                return true;
            }
        });
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Returning false lets the menu continue its normal handling, so the action view
                // still expands after the search list is added.
                displaySelectedScreen(11,false,null);
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The static query is set before the type check, so a search list created later
                // still starts from the current text. fetchList(0) reloads from the first page,
                // and any exception it throws is discarded.
                AllSamajListFragment.search = s;
                if (fragment instanceof AllSamajListFragment){
                    try{((AllSamajListFragment)fragment).fetchList(0);}catch (Exception e){}

                }
                return false;
            }
        });

        addItem=menu.findItem(R.id.new_samaj);
        addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Fully qualified because the anonymous listener's own this is not a Context.
                Intent myIntent = new Intent(com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity.this, CreateActivity.class);
                myIntent.putExtra("fragment",0); //Optional parameters
                startActivity(myIntent);
                return false;
            }
        });
        return true;
    }
    private FragmentManager.OnBackStackChangedListener getListener() {
        // After each back-stack change, calls onResume on the last entry of getFragments() so the
        // fragment now shown can refresh state such as the activity title.
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                if (manager != null) {
                    getSupportFragmentManager().getBackStackEntryCount();

                    Fragment fragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size()-1);

                    fragment.onResume();

                }
            }
        };
        return result;
    }

}
