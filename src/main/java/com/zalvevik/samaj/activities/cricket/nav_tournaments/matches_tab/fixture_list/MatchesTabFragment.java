/*
 * Shows a tournament's fixtures as swipeable tabs, with one FixtureListFragment for each match
 * status the server reports. onViewCreated attaches an empty pager adapter and starts
 * fetchMatchTabs. The response callback then clears and rebuilds the adapter's pages, and the
 * TabLayout follows the pager, so the tab titles come from the adapter. Each tab gets the
 * tournament JSON from this fragment's own arguments plus a type of 1, 2 or 3, and this fragment
 * is set as its parent.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesTabFragment extends CricketFragment {
    private ViewPager mViewPager;
    ViewPagerAdapter adapter;

    private TabLayout tabLayout;

    /**
     * Reassigned to a new Bundle in each addTab case, so tabs never share one arguments object.
     */
    Bundle args;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cricket_teams_tab,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the ViewPager with the sections adapter.
        mViewPager =  view.findViewById(R.id.container);
        // The pager must have its adapter before setupWithViewPager below; the tabs themselves
        // only appear after the asynchronous fetch returns.
        setupViewPager(mViewPager);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        fetchMatchTabs();
    }

    /**
     * Maps a status to a tab: 1 is UPCOMING, 2 is LIVE, 3 is RECENT; any other value adds nothing,
     * and the fragment created above is dropped.
     */
    private void addTab(int status){
        Fragment frag = new FixtureListFragment();
        ((FixtureListFragment)frag).setParentFragment(this);
        switch (status){
            case 1: {
                args=new Bundle();
                // Needs this fragment's arguments to be set and to hold "tournament";
                // getArguments() returning null would throw here.
                args.putString("tournament",getArguments().getString("tournament"));
                args.putInt("type",1);
                frag.setArguments(args);
                adapter.addFragment(frag, "UPCOMING");
                break;
            }
            case 2: {
                args=new Bundle();
                args.putString("tournament",getArguments().getString("tournament"));
                args.putInt("type",2);
                frag.setArguments(args);
                adapter.addFragment(frag, "LIVE");
                break;
            }
            case 3: {
                args=new Bundle();
                args.putString("tournament",getArguments().getString("tournament"));args.putInt("type",3);
                frag.setArguments(args);
                adapter.addFragment(frag, "RECENT");
                break;
            }
        }
    }

    public void fetchMatchTabs(){
        // toid comes from the tournament field inherited from CricketFragment.
        String URL = "https://server.example/app/api/fetchMatchTabs?toid="+tournament.toid;
        System.out.println("URL: "+URL);
        Constants.requestURL(getActivity(), URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArr = jObj.getJSONArray("list");
                    // Clearing first keeps a repeated fetch from adding duplicate tabs, and the
                    // notify tells the pager that the count has dropped.
                    adapter.clearFragments();
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject obj = jArr.getJSONObject(i);
                        addTab(obj.getInt("status"));
                    }
                    // An empty list still yields one UPCOMING tab, so the pager is never left
                    // without pages.
                    if(jArr.length()==0)
                        addTab(1);
                    adapter.notifyDataSetChanged();
                    // Setting the adapter again makes the pager rebuild its pages from the new
                    // lists instead of reusing the saved state of the old positions.
                    mViewPager.setAdapter(adapter);
                }
                catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The fallback UPCOMING tab is added only when no tabs exist yet; tabs from an
                // earlier successful fetch are kept.
                if(adapter.getCount()==0){
                    adapter.clearFragments();
                    addTab(1);
                    adapter.notifyDataSetChanged();
                    mViewPager.setAdapter(adapter);
                }
                // getActivity() is null once the fragment is detached, and the toast is then
                // skipped.
                if(getActivity()!=null)
                    Toast.makeText(getActivity(),"Please try again!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists, where the same index gives a page and its
     * title; addFragment and clearFragments change both together.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so the arguments and parent set in addTab reach the
            // page.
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

        public void clearFragments() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
