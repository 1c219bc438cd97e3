/*
 * Shows the players of one cricket team as a three-column grid that reloads on swipe, on resume
 * and on retry, and fetches more rows when the user scrolls to the end. The grid adapter holds a
 * reference to postList, so fetchList changes that list and then calls the matching adapter notify
 * method. A fresh load (mode 0) replaces every row, while mode 1 appends a null placeholder row,
 * asks the server for the next page from the current count, and removes the placeholder when the
 * reply or error arrives. The Add Player button is shown or hidden from the tournament's admin
 * flag, the team owner, the developer flag and the tournament status.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.team_activity.players;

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
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Team;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerListFragment extends CricketFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so one search term is shared by every instance; it is appended to each list request
     * as the search parameter.
     */
    public static String search = "";
    private List<Player> postList;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private PlayerAdapter adapter;
    Button retry;
    TextView errorTv;
    String type = "";
    TextView fab;
    /**
     * Stays an empty Team unless the "team" argument is present, so its ids and owner uid may be
     * unset.
     */
    Team team = new Team();
    /**
     * Read once from Prefs when the fragment is constructed; a later change to the stored uid is
     * not seen here.
     */
    String uid = Prefs.get().getUid();

    public PlayerListFragment() {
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
        // Each resume triggers a full reload from offset 0.
        onRefresh();
    }

    /**
     * The catch stops a call made before onViewCreated has bound errorTv and retry from throwing
     * on a null view.
     */
    private void showError(String error) {
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The team arrives as a JSON string under "team" and is parsed with the shared Gson
        // instance.
        Bundle extras = getArguments();
        if (extras != null) {
            String teamString = extras.getString("team");
            if (teamString != null){
                team = Constants.gson.fromJson(teamString, Team.class);
            }
        }


        // Requests a banner for the layout's ad slot, with one device registered as a test device.
        AdView adView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        adView.loadAd(adRequest);


        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.team_players_intro);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        fab = (TextView) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search screen in players mode, with the team's name in the title and
                // the whole team as JSON so that screen knows which team to add to.
                Intent myIntent = new Intent(getActivity(), SearchAddActivity.class);
                myIntent.putExtra("fragment",SearchAddActivity.PLAYERS);
                myIntent.putExtra("title","Players | "+team.name);
                myIntent.putExtra("team", Constants.gson.toJson(team));
                startActivity(myIntent);
            }
        });
        fab.setText("Add Player");
        // Any one of three grants is enough: tournament admin flag 1, the current user owning the
        // team, or developer mode.
        if (tournament.isAdmin == 1 || uid.equals(team.uid) || Prefs.get().isDeveloper()) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        // This check runs after the one above, so a tournament status of 2 or more hides the
        // button even for admins and owners.
        if (tournament.status >= 2) {
            fab.setVisibility(View.GONE);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);
        postList = new ArrayList<>();

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // The adapter shares the postList instance, so every later add, remove or clear on it must
        // be followed by a notify call.
        adapter = new PlayerAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        adapter.setTeam(team);
        adapter.setTournament(tournament);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits one second before requesting the next page in append mode.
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

        /**
         * Showing Swipe Refresh animation on view creation
         * As animation won't start right away here, post runnable is used
         */
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the spinner and the first load until the layout has been attached, so the
        // refresh animation can actually appear.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList(0);
                                    }
                                }
        );
    }


    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    /**
     * Mode 1 appends the next page after the rows already loaded; any other value behaves as a
     * fresh load, because the clear below only runs for 0 and the placeholder steps only run for
     * 1.
     */
    public void fetchList(final int addToExisting) {

        if (addToExisting == 1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }

        // The intro text stays visible while loading and is hidden only once at least one player
        // is in the list.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(R.string.team_players_intro);

        int offset = 0;
        int count = 100;
        if (addToExisting == 1) {
            // The placeholder was just added, so size minus one is the number of real rows: with
            // 100 players loaded the size is 101 and the offset is 100.
            offset = postList.size() - 1;
        }

        // Each request asks for at most 100 rows and sends the session id, the team's toid and
        // tid, and the current search term.
        String URL = "https://cricket.example/app/api/fetchPlayerList?uid=" + Prefs.get().getUid() + "&toid=" + team.toid + "&tid=" + team.tid + "&sid=" + Prefs.get().getSid() + "&offset=" + offset + "&search=" + search+"&count="+count;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(com.android.volley.Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);

                // The placeholder is the last element, so after removing it the list size equals
                // its old index: a size of 101 drops to 100, and position 100 is reported as
                // removed.
                if (addToExisting == 1) {
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                try {

                    JSONObject obj = new JSONObject(response);
                    JSONArray arr = obj.getJSONArray("list");


                    // A fresh load clears the old rows only once the reply has arrived, so the
                    // previous list stays on screen during the request.
                    if (addToExisting == 0) {
                        postList.clear();
                        adapter.notifyDataSetChanged();
                    }


                    // Each JSON entry is turned back into a string and parsed by Gson into a
                    // Player, then announced as a single insertion at the end.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = (JSONObject) arr.get(i);
                        Player p = Constants.gson.fromJson(jo.toString(), Player.class);
                        postList.add(p);
                        adapter.notifyItemInserted(postList.size() - 1);
                    }

                    if (postList.size() == 0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(R.string.team_players_intro);
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }
                    adapter.setLoaded();

                } catch (JSONException e) {
                    // A reply that is not JSON, or has no "list" array, is only logged; the rows
                    // already in the list stay as they were.
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The placeholder is removed here too, so a failed page does not leave a loading
                // row behind.
                if (addToExisting == 1) {
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                // A message is shown only when there is no HTTP response at all; an error reply
                // from the server only stops the spinner.
                if (error.networkResponse == null) {
                    showError("Check your Internet connection.");
                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();


            }
        }));

    }

}
