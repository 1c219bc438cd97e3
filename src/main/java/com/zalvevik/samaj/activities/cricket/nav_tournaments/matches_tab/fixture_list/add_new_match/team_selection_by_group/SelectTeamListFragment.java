/*
 * Loads the teams of a tournament or a group into a swipe-to-refresh list and hands them to
 * SelectTeamAdapter for picking. The arguments carry tournament and group JSON and the team_type
 * key that is passed to the adapter. Each onResume calls onRefresh, which runs fetchList(0) to
 * replace the list, while fetchList(1) appends a page behind a null progress row. The loading flag
 * lets only one request run at a time, and both callbacks clear it. The static search string is
 * URL-encoded into each request, and the Add Teams button shows only when a group id is present.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.team_selection_by_group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.add_activity_from_users.SearchAddActivity;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.TeamGroup;
import com.zalvevik.samaj.models.Tournament;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTeamListFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    public boolean isVisible = false;
    /**
     * Static, so the same search text is shared by every instance of this fragment; it is read
     * each time fetchList builds a request.
     */
    public static String search = "";
    Button retry;
    TextView errorTv;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private SelectTeamAdapter adapter;
    private List<Team> postList;
    TextView fab;

    String type = "";
    /**
     * Starts as an empty TeamGroup, so later reads of group fields do not need a null check on
     * group when no group argument is given.
     */
    TeamGroup group = new TeamGroup();
    String toid;

    /**
     * Set when a request starts and cleared in both callbacks, so a refresh asked for meanwhile is
     * dropped, not queued.
     */
    boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cricket_teamlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    private void showError(String error) {
        // Any exception here is swallowed, so a network error that arrives when the views are not
        // usable does not propagate.
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.getString("tournament") != null) {
                tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
                toid = tournament.toid;
            }
            // The group is read after the tournament, so when both are given, toid comes from the
            // group.
            if (extras.getString("group") != null) {
                group = Constants.gson.fromJson(extras.getString("group"), TeamGroup.class);
                toid = group.toid;
            }
        }

        AdView adView = (AdView) view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F4179A74915423AB4E4505E1669DE3D5").build();
        adView.loadAd(adRequest);
        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.teams_intro);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        fab = (TextView) view.findViewById(R.id.fab);
        fab.setText("Add Teams");
        // Adding teams needs a group to add them to, so the button is hidden when there is no gid.
        if (group.gid.isEmpty()) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getActivity(), SearchAddActivity.class);
                myIntent.putExtra("fragment", 1002);
                myIntent.putExtra("title", "Teams | " + group.name);
                myIntent.putExtra("group", Constants.gson.toJson(group));
                myIntent.putExtra("toid", toid);
                startActivity(myIntent);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        retry.setVisibility(View.INVISIBLE);
        // This same list object is shared with the adapter; fetchList changes it in place and then
        // notifies the adapter.
        postList = new ArrayList<>();

        // A grid with one span gives a single column of cards with 1 dp spacing.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        adapter = new SelectTeamAdapter(((AppCompatActivity) getActivity()), postList, recyclerView);
        adapter.setTeamType(extras.getString("team_type"));
        adapter.setTournament(tournament);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more waits one second and then asks for an appended page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchList(1);
                    }
                }, 1000);
            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

    }



    /**
     * The spinner is switched on before fetchList; if a request is already running, fetchList
     * returns at once and that request's callback turns the spinner off.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    /**
     * addToExisting set to 0 replaces the list and set to 1 appends to it; no other value is
     * checked.
     */
    public void fetchList(final int addToExisting) {

        if (loading) {
            return;
        }

        loading = true;
        if (addToExisting == 1) {
            // The null entry works as a placeholder for the progress row at the end of the list
            // while the page loads.
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }

        int offset = 0;
        // A single request asks for at most 100 teams.
        int count = 100;

        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(R.string.teams_intro);

        // the placeholder row added above is not counted in the offset
        if (addToExisting == 1) {
            // For example, with 20 teams loaded the list holds 21 entries after the placeholder,
            // so the offset is 20.
            offset = postList.size() - 1;
        }

        String encodedSearch;
        try {
            // A search of "a b" is sent as "a+b"; if the encoding fails, the raw text is sent
            // instead.
            encodedSearch = URLEncoder.encode(String.valueOf(search), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedSearch = search;
        }

        String URL = "https://samaj-app.example/samaj/api/fetchTeamsList?uid=" + Prefs.get().getUid() + "&toid=" + toid + "&gid=" + group.gid + "&sid=" + Prefs.get().getSid() + "&offset=" + offset + "&search=" + encodedSearch + "&count=" + count;

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // loading is cleared before anything else, so a refresh started from these
                // callbacks can go ahead.
                loading = false;
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);

                if (addToExisting == 1) {
                    // The placeholder is taken out before parsing, so the new teams follow the
                    // real rows; after removal, the size equals the index the placeholder had.
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }

                try {
                    JSONObject jsonobject = new JSONObject(response);
                    JSONArray array = jsonobject.getJSONArray("list");
                    // The old rows are cleared only after the list array has been read, so a reply
                    // without a list array leaves the current teams showing.
                    if (addToExisting == 0) {
                        postList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    for (int i = 0; i < array.length(); i++) {
                        Team p = Constants.gson.fromJson(((JSONObject) array.get(i)).toString(), Team.class);
                        postList.add(p);
                        adapter.notifyItemInserted(postList.size());
                    }

                    // An empty result shows the teams intro text again in place of the list.
                    if (postList.size() == 0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(R.string.teams_intro);
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }

                    adapter.setLoaded();
                } catch (JSONException e) {
                    // A parse failure is only logged, with the spinner already stopped and loading
                    // already cleared.
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                if (addToExisting == 1) {
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }

                // Only failures with no response at all show the connection message with retry; a
                // server reply that carries a status leaves no message.
                if (error.networkResponse == null) {
                    showError("Check your Internet connection.");
                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        }));

    }
}
