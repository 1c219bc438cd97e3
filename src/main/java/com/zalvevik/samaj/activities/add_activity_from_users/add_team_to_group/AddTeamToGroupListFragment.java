/*
 * Shows a searchable, pull-to-refresh list of teams from the fetchTeamsList endpoint, so each team
 * can be added to the TeamGroup passed in the fragment arguments. onViewCreated reads toid and the
 * JSON-encoded group, connects an AddTeamToGroupAdapter to the postList it owns, and posts the
 * first fetch. onResume, pull-to-refresh and the retry button all go through onRefresh, which
 * reloads from offset 0. fetchList either replaces the list (0) or appends a page after a null
 * placeholder row (1), and every success, parse failure or network error ends with
 * adapter.setLoaded.
 */
package com.zalvevik.samaj.activities.add_activity_from_users.add_team_to_group;

import android.net.Uri;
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
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.global.SearchFragment;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.TeamGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTeamToGroupListFragment extends SearchFragment implements SwipeRefreshLayout.OnRefreshListener {

    Button retry;
    TextView errorTv, fab;
    private RecyclerView recyclerView;
    private AddTeamToGroupAdapter adapter;
    private List<Team> postList;
    SwipeRefreshLayout swipeRefreshLayout;
    String type = "", toid;
    TeamGroup group;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cricket_teamlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from another screen refreshes the list; on the
        // first resume this runs alongside the fetch posted from onViewCreated.
        onRefresh();
    }

    /**
     * Shows the message together with the retry button; any exception while updating the views is
     * caught and ignored.
     */
    private void showError(String error) {
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space these views take in the layout.
     */
    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are optional; without them toid and group stay null.
        Bundle extras = getArguments();
        if (extras != null) {
            toid = extras.getString("toid");
            group = Constants.gson.fromJson(extras.getString("group"), TeamGroup.class);
        }

        // Loads a banner ad into adView, with one test device ID registered on the request.
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        mAdView.loadAd(adRequest);

        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.teams_intro);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        fab = (TextView) view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        retry.setVisibility(View.INVISIBLE);
        postList = new ArrayList<>();

        // A one-column grid; the decoration gets span count 1 and a spacing of 1 dp converted to
        // pixels.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds this same postList instance, so the in-place edits in fetchList are
        // exactly what it shows; setGroup runs before any row can be tapped so add requests have a
        // gid.
        adapter = new AddTeamToGroupAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        adapter.setGroup(group);
        recyclerView.setAdapter(adapter);
        // When the adapter asks for more, the next page is fetched after a 1000 ms delay through a
        // Handler on the main thread.
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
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

        // Posting defers the first fetch until the layout has been laid out, so the refresh
        // spinner can show.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true); // show refresh animation before making http call
                fetchList(0);
            }
        });
    }


    /**
     * This method is called
     * when swipe refresh is pulled down
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true); // show refresh animation before making http call
        fetchList(0);
    }


    /**
     * Fetches the list from server
     */
    @Override
    public void fetchList(final int addToExisting) {
        if (addToExisting == 1) {
            //pass null to the data list, so adapter will recognize last view as progress bar
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }
        // The intro text stays visible while loading and is hidden again only when the reply
        // leaves at least one team in the list.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(R.string.teams_intro);
        int offset = 0;
        int count = 100;
        // The offset skips the null placeholder: with 20 teams loaded, the placeholder makes the
        // size 21, so offset is 20, the number of real items already shown.
        if (addToExisting == 1) {
            offset = postList.size() - 1;
        }

        // Asks for up to 100 teams with grouping=1; the inherited search term is URL-encoded, so
        // spaces or ampersands in it cannot split the query.
        String URL = "https://app-backend.example/app/api/fetchTeamsList?uid=" + Prefs.get().getUid()
                + "&toid=" + toid + "&grouping=" + 1 + "&sid=" + Prefs.get().getSid() + "&offset=" + offset + "&search=" + Uri.encode(search) + "&count=" + count;

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(
                Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                // The placeholder comes off before parsing, so new teams are appended straight
                // after the existing ones.
                if (addToExisting == 1) {
                    //first remove null value from data list
                    postList.remove(postList.size() - 1);
                    //notify the adapter
                    adapter.notifyItemRemoved(postList.size());
                }
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONArray array = mainObj.getJSONArray("list");
                    // A refresh clears the old rows only after the reply has parsed as far as its
                    // list array, so a reply without that array leaves the previous rows on
                    // screen.
                    if (addToExisting == 0) {
                        postList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    //go through each json object and add it to data list
                    for (int i = 0; i < array.length(); i++) {
                        // Each array element is turned back into a JSON string and mapped to a
                        // Team with the shared Gson instance, and each insert is reported on its
                        // own.
                        Team team = Constants.gson.fromJson(((JSONObject) array.get(i)).toString(), Team.class);
                        postList.add(team);
                        adapter.notifyItemInserted(postList.size() - 1);
                    }
                    // An empty reply on refresh, or an empty page added to an empty list, brings
                    // back the intro text.
                    if (postList.size() == 0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(R.string.teams_intro);
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }
                    // setLoaded is called on success, a bad reply and a network error, ending the
                    // current load.
                    adapter.setLoaded();
                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                    adapter.setLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The placeholder is removed here as well, so a failed page does not leave a
                // spinner row at the end of the list.
                if (addToExisting == 1) {
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                // Only failures with no network response, such as no connection or a timeout, show
                // the retry message; errors with an HTTP status just stop the refresh animation.
                if (error.networkResponse == null)
                    showError("Check your Internet connection.");
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        }));
    }
}
