/*
 * Shows the groups of one tournament in a two-column grid, loads them from the server and lets
 * tournament admins or developers add new ones. The tournament arrives as a JSON argument;
 * onViewCreated parses it and hands it to the adapter, which shares this fragment's postList.
 * fetchList(0) replaces the list, while fetchList(1) appends results behind a temporary null
 * progress row. Both share the swipe-refresh spinner and the error text. Adding a group sends the
 * next generated name and then refreshes, so the new group appears only through that following
 * fetch.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.groups;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.TeamGroup;
import com.zalvevik.samaj.models.Tournament;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    Button retry;
    TextView errorTv;
    ProgressBar loading;
    /**
     * Static, so every instance of this fragment shares the same search text, and each fetch sends
     * it.
     */
    public static String search = "";
    TextView fab;

    /**
     * The default instance stays in place until onViewCreated finds a tournament argument; the Add
     * Group visibility and every request URL read its fields.
     */
    Tournament tournament = new Tournament();
    String type="";

    /**
     * Owned here and passed to the adapter, which reads from and removes from the same list; every
     * insert or removal here is paired with the matching notify call.
     */
    private List<TeamGroup> postList;
    private GroupAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cricket_grouplist,container,false);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so the list is fetched fresh after returning
        // from another screen.
        onRefresh();
    }

    private void showError(String error) {
        // Any exception from the view calls is swallowed, for example when the views have not yet
        // been looked up.
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        }catch(Exception e){}
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        // getArguments may return null and the key may be missing; in either case the default
        // Tournament is kept.
        if(extras!=null && extras.getString("tournament")!=null) {
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
        }
        loading = (ProgressBar) view.findViewById(R.id.loading);
        retry = (Button)  view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.groups_intro);
        recyclerView = (RecyclerView)  view.findViewById(R.id.recycler_view);
        fab = (TextView) view.findViewById(R.id.fab);
        fab.setText("Add Group");
        // Same rule as the adapter's overflow: a tournament admin flag of 1 or a developer sees
        // Add Group, and a status of 1 or more hides it regardless.
        if(tournament.isAdmin==1 || Prefs.get().isDeveloper()) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        //hide if tournament locked
        if(tournament.status >= 1) {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup();
            }
        });

        // banner ad
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        mAdView.loadAd(adRequest);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);
        // A new list is created each time the view is created, and the adapter below is rebuilt
        // around it.
        postList = new ArrayList<>();
        loading.setIndeterminate(true);
        loading.setVisibility(View.GONE);

        // Two columns; the spacing decoration gets a span count of 1 and 1dp converted to pixels.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(),1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The activity is cast to AppCompatActivity; the adapter later casts this context to
        // Activity for delete requests.
        adapter = new GroupAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        recyclerView.setAdapter(adapter);
        // Set before the first layout pass binds any row, since binding reads the tournament's
        // fields.
        adapter.setTournament(tournament);

        // loading more items when scrolled
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add progress item
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Waits one second, then appends through fetchList(1), which inserts the
                        // progress row itself.
                        fetchList(1);
                    }
                },1000);

            }
        });


        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);

        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList(0);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner itself, so retry and onResume get the same indicator as a pull.
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    /**
     * Fetches the tournament's groups from the api.
     * addToExisting: 1 appends the next page, 0 replaces the list
     * */
    public void fetchList(final int addToExisting) {
        // The null entry stands for the progress row at the end of the list; both callbacks remove
        // it before changing the list further.
        if(addToExisting == 1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }

        errorTv.setVisibility(View.VISIBLE);

        int offset =0;
        int count =100;
        errorTv.setText(R.string.groups_intro);

        if(addToExisting == 1) {
            // The placeholder is not counted. With 100 groups loaded plus the null row, size is
            // 101 and offset is 100.
            offset = postList.size()-1;
        }

        // offset and count page the results, for example offset 0 and count 100 on a refresh; the
        // session id travels in the query string.
        String URL = "https://api.example/samaj/api/fetchTeamGroupList?uid="+Prefs.get().getUid()
                +"&toid="+tournament.toid
                +"&sid="+Prefs.get().getSid()
                +"&offset="+offset
                +"&search="+search
                +"&count="+count;
        // The log line has the session id removed.
        System.out.print("GROUP URL: "+URL.replace("&sid=" + Prefs.get().getSid(), ""));
        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                if(addToExisting == 1) {
                    // Removed before parsing, so the placeholder goes away even when the body
                    // fails to parse.
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                try {
                    //Parse the JSON response array by iterating over it
                    JSONObject responseObj = new JSONObject(response);
                    JSONArray array = responseObj.getJSONArray("list");
                    // Cleared only after a list array has been read, so a refresh with an
                    // unparsable body keeps the old rows.
                    if(addToExisting == 0) {
                        postList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);

                        // Each array element is turned back into a JSON string and mapped onto
                        // TeamGroup by Gson.
                        TeamGroup post = Constants.gson.fromJson(obj.toString(), TeamGroup.class);

                        postList.add(post);
                        adapter.notifyItemInserted(postList.size() - 1);
                    }


                    // An empty result shows the intro text in place of the grid.
                    if(postList.size()==0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(R.string.groups_intro);
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }
                    // Reached on success and on error alike, but skipped when parsing throws.
                    adapter.setLoaded();
                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(addToExisting == 1) {
                    // remove loading item
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }

                // Only failures without an HTTP response show the connection message; server error
                // codes leave the error text unchanged.
                if(error.networkResponse == null) {
                    showError("Check your Internet connection.");
                }

                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        };

        VolleyStringRequest grouplistRequest = new VolleyStringRequest(Request.Method.GET,URL,onSuccess, onError);


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(grouplistRequest);

    }


    private void addGroup(){
        // Ignored while a refresh or another add is running; the visible loading bar serves as the
        // busy flag for adds.
        if(!swipeRefreshLayout.isRefreshing() && loading.getVisibility()!=View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
            // TeamGroup.getNextName derives the name from the current postList, and spaces become
            // %20 for the query string.
            String URL = "https://api.example/samaj/api/addTeamGroup?toid=" + tournament.toid
                    + "&uid=" + Prefs.get().getUid() +
                    "&sid=" + Prefs.get().getSid() +
                    "&name=" + TeamGroup.getNextName(postList).replace(" ", "%20");
            Response.Listener<String> onSuccess = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loading.setVisibility(View.GONE);
                    // The reply body is not inspected; the refresh that follows decides what the
                    // grid shows.
                    onRefresh();
                }
            };

            Response.ErrorListener onError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.setVisibility(View.GONE);
                    // Only failures with no HTTP response are reported; the loading bar is hidden
                    // in every case so another add can start.
                    if (error.networkResponse == null) {
                        showError("Check your Internet connection.");
                    }
                }
            };

            VolleyStringRequest addGroupRequest = new VolleyStringRequest(Request.Method.GET, URL, onSuccess, onError);
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(addGroupRequest);
        }
    }

}
