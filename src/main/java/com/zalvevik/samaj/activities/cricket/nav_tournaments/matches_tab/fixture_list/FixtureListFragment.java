/*
 * Shows one status group of a tournament's matches, chosen by the "type" argument, and loads them
 * in pages of ten. onResume, swipe and the retry button reload from offset 0. The adapter's
 * load-more callback waits one second and then calls fetchList(1), which appends a null progress
 * row, requests the page after the rows already shown, and replaces the null row with the results.
 * After a match is added, the parent MatchesTabFragment is asked to fetch its tabs again. An empty
 * page sets loadedAll on the adapter.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.add_new_match.AddNewMatchActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Match;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tournament's matches of one status group, "type" 1 upcoming, 2 live, 3 recent. The upcoming
 * page lets the tournament's admins add a match while the tournament is not finished.
 */
public class FixtureListFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for AddNewMatchActivity, checked in onActivityResult.
     */
    static final int ADD_MATCH = 1007;

    /**
     * May be null if setParentFragment was never called. It is checked before use.
     */
    MatchesTabFragment parent;
    /**
     * Defaults to 1 when no arguments or no "type" argument is given.
     */
    int type = 1;
    Button retry;
    TextView errorTv, fab;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private FixtureAdapter adapter;
    private List<Match> postList;

    public void setParentFragment(MatchesTabFragment parent) {
        this.parent = parent;
    }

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
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null)
            type = getArguments().getInt("type", 1);

        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F4179A74915423AB4E4505E1669DE3D5").build();
        adView.loadAd(adRequest);

        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.matches_intro);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        fab = (TextView) view.findViewById(R.id.fab);
        fab.setText("Add Match");
        // The Add Match button shows only on type 1, for a tournament admin (isAdmin 1) or a
        // developer, and only while status is below 2.
        if (type == 1 && (tournament.isAdmin == 1 || Prefs.get().isDeveloper()) && tournament.status < 2) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddNewMatchActivity.class);
                // The tournament is passed as JSON, and the result comes back under ADD_MATCH.
                intent.putExtra("tournament", Constants.gson.toJson(tournament));
                startActivityForResult(intent, ADD_MATCH);
            }
        });

        retry.setVisibility(View.INVISIBLE);
        postList = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FixtureAdapter(getActivity(), postList, recyclerView);
        // The adapter reads the tournament's flags while binding, so it is set before the adapter
        // is attached.
        adapter.setTournament(tournament);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is fetched one second after the adapter asks for it.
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
            public void onClick(View v) {
                onRefresh();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a new match may bring a status tab the pager does not have yet
        if (requestCode == ADD_MATCH && resultCode == Activity.RESULT_OK && parent != null) {
            // fetchMatchTabs is asked for only when a match was actually saved and a parent is
            // known.
            parent.fetchMatchTabs();
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Offset 0 replaces the whole list.
        fetchList(0);
    }

    /**
     * With addToExisting 1 a null progress row is appended and the offset is the number of real
     * rows. For example, with 10 matches shown the list grows to 11, so the offset is 10 and the
     * server returns from the eleventh match. Any other value reloads from offset 0 and clears the
     * loadedAll flag.
     */
    public void fetchList(final int addToExisting) {
        if (addToExisting == 1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        } else {
            // A full reload clears loadedAll, so paging can start again after an earlier empty
            // page.
            adapter.loadedAll = false;
        }
        int offset = 0, count = 10;
        if (addToExisting == 1) {
            offset = postList.size() - 1;
        }
        // The query carries the user and session ids, the tournament's toid, the status type, and
        // the offset with a page size of 10.
        String URL = "https://server.example/app/api/fetchFixtureList?uid=" + Prefs.get().getUid()
                + "&toid=" + tournament.toid + "&sid=" + Prefs.get().getSid() + "&type=" + type
                + "&offset=" + offset + "&count=" + count;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                if (addToExisting == 1) {
                    // Once the null row is removed, the list size equals the removed row's index,
                    // which is why notifyItemRemoved uses postList.size().
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("list");
                    // The list is cleared only on a full reload, and only after the "list" array
                    // has parsed.
                    if (addToExisting == 0) {
                        postList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        Match match = Constants.gson.fromJson(array.getJSONObject(i).toString(), Match.class);
                        postList.add(match);
                        adapter.notifyItemInserted(postList.size() - 1);
                    }
                    if (postList.size() == 0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(R.string.matches_intro);
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }
                    adapter.setLoaded();
                    // loadedAll is set only when a page comes back empty. A short page of, say, 4
                    // rows leaves it false.
                    if (array.length() == 0)
                        adapter.loadedAll = true;
                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The null progress row is removed on errors too, so no placeholder row is left in
                // the list.
                if (addToExisting == 1) {
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                // Only failures with no HTTP response show the connection message and the retry
                // button.
                if (error.networkResponse == null)
                    showError("Check your Internet connection.");
                swipeRefreshLayout.setRefreshing(false);
                // setLoaded is called on both the success and the error path.
                adapter.setLoaded();
            }
        }));
    }
}
