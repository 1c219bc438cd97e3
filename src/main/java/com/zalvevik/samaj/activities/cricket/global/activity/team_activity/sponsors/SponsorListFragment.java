/*
 * Lists a team's sponsors in a three-column grid fetched from the server. The list reloads on
 * every resume, swipe or retry tap. onViewCreated binds the views and loads a banner ad. It shows
 * the add button only under the admin/developer rule and builds the adapter over postList.
 * fetchList asks for up to 100 sponsors from offset 0 and rebuilds postList in place. team and
 * tournament are fields inherited from CricketFragment and must be set before the view is created.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.team_activity.sponsors;

import android.content.Intent;
import android.os.Bundle;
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
import com.zalvevik.samaj.models.Player;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sponsors of a team (the "team" argument, read by CricketFragment), a page of
 * TeamViewActivity. Tapping a sponsor opens the profile; admins and developers add (fab) and remove
 * (3 dots) sponsors until the tournament starts.
 */
public class SponsorListFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so one value is shared by every instance. It is appended to the query as it stands
     * and is empty by default.
     */
    public static String search = "";
    private List<Player> postList;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private SponsorAdapter adapter;
    Button retry;
    TextView errorTv;
    TextView fab;

    /**
     * Fragments are recreated by the framework through a no-argument constructor.
     */
    public SponsorListFragment() {
        // must be blank
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cricket_teamlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onViewCreated, so the views are bound here. Each return to this page,
        // including from the add screen, fetches the list again.
        onRefresh();
    }

    private void showError(String error) {
        // Any exception is swallowed, so a call while the views are unbound does nothing.
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AdView adView = (AdView) view.findViewById(R.id.adView);
        // The listed device is sent test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        adView.loadAd(adRequest);

        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        // The intro text doubles as the empty-list message until a non-empty list arrives.
        errorTv.setText(R.string.team_sponsors_intro);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        fab = (TextView) view.findViewById(R.id.fab);
        fab.setText("Add Sponsor");
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getActivity(), SearchAddActivity.class);
                // The add screen gets the sponsors mode, a title with the team name, and the team
                // as JSON.
                myIntent.putExtra("fragment", SearchAddActivity.SPONSORS);
                myIntent.putExtra("title", "Sponsors | " + team.name);
                myIntent.putExtra("team", Constants.gson.toJson(team));
                startActivity(myIntent);
            }
        });
        // the same rule as removing a sponsor (SponsorAdapter)
        if ((tournament.isAdmin == 1 || Prefs.get().isDeveloper()) && tournament.status < 1) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Retry stays hidden until a failed request shows it.
        retry.setVisibility(View.INVISIBLE);
        postList = new ArrayList<>();

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter takes the list itself, so the in-place edits in fetchList reach it.
        adapter = new SponsorAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        adapter.setTournament(tournament);
        recyclerView.setAdapter(adapter);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList();
    }

    public void fetchList() {
        // The intro text is shown during every fetch and hidden only once a non-empty list
        // arrives.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(R.string.team_sponsors_intro);

        // A single request for up to 100 sponsors from offset 0; there is no paging beyond that.
        String URL = "https://cricket.example/app/api/fetchTeamSponsors?uid=" + Prefs.get().getUid() + "&toid=" + team.toid + "&tid=" + team.tid + "&sid=" + Prefs.get().getSid() + "&offset=0&search=" + search + "&count=100";
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(com.android.volley.Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any response hides retry, even one that later fails to parse.
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray arr = new JSONObject(response).getJSONArray("list");
                    // The list is cleared and the adapter told before the inserts. Each later
                    // notifyItemInserted then matches a real position.
                    postList.clear();
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < arr.length(); i++) {
                        Player p = Constants.gson.fromJson(arr.get(i).toString(), Player.class);
                        postList.add(p);
                        adapter.notifyItemInserted(postList.size() - 1);
                    }
                    // An empty list keeps the intro text as the empty-state message.
                    if (postList.size() == 0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(R.string.team_sponsors_intro);
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text and retry appear only when no response arrived. A server error
                // status just stops the spinner and leaves the intro text showing.
                if (error.networkResponse == null) {
                    showError("Check your Internet connection.");
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }));
    }
}
