/*
 * Shows a tournament's points table, filtered by match type chosen in a spinner. onCreateView sets
 * up the ad, list and adapter, then setData wires the spinner and loads the filter options.
 * Standings are requested only from the spinner's selection callback, which sends the selected
 * type to getStandings. The response is flattened into standingData as group headers followed by
 * team rows. Pull-to-refresh repeats the whole setData sequence, options included.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.stands_tab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.MatchType;
import com.zalvevik.samaj.models.StandingSection;
import com.zalvevik.samaj.models.Team;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandingsFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    Unbinder unbinder;
    @BindView(R.id.rvMatches)
    RecyclerView recyclerView;
    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.spinnerFilter)
    Spinner spinnerFilter;
    @BindView(R.id.viewEmpty)
    View viewEmpty;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDetail)
    TextView tvDetail;


    private boolean loadingData = false;
    private int tournamentId;
    /**
     * Backing list of the spinner adapter; it is refilled in place so the same adapter keeps
     * showing it.
     */
    private List<MatchType> filterList = new ArrayList<>();
    List<StandingSection> standingData = new LinkedList<>();
    StandingAdapter adapter;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private boolean initSpinListener = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_standings, container, false);
        ButterKnife.bind(this, rootView);
        // Requests a banner ad for the bound adView before the list is configured.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F4179A74915423AB4E4505E1669DE3D5").build();
        adView.loadAd(adRequest);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyViewVisibility(true);
        adapter = new StandingAdapter(R.layout.raw_standings_data, R.layout.raw_standings_group, standingData);
        recyclerView.setAdapter(adapter);
        // Triggers the option load; the standings themselves arrive only after the spinner reports
        // a selection.
        setData();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers the selection listener before attaching the adapter, so the listener is in place
     * when the options arrive and the spinner reports its selection.
     */
    public void setData() {
        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The flag is cleared on the first callback but does not gate the request, so
                // every selection, the first included, reloads the standings.
                if (initSpinListener)
                    initSpinListener = false;
                getStandings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setSpinAdapter();
        fetchSpinnerData();
    }

    private void fetchSpinnerData() {
        // A failed or unparseable response leaves filterList as it was and only stops the refresh
        // indicator.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, "https://cricket-league.example/samaj/api/fetchMatchTypes?toid=" + tournament.toid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("list");
                    // Resets to the two fixed options before appending server types, so repeated
                    // loads do not duplicate entries.
                    resetSpinnerData();
                    for (int i = 0; i < array.length(); i++) {
                        MatchType mt = Constants.gson.fromJson(array.getString(i), MatchType.class);
                        filterList.add(mt);
                    }
                    // Notifies the existing adapter rather than creating one, since it wraps
                    // filterList directly.
                    dataAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }));
    }

    ArrayAdapter<MatchType> dataAdapter;

    /**
     * Two fixed filter options that resetSpinnerData always puts at the top, ahead of the server's
     * types.
     */
    MatchType all = new MatchType("All Higest NRR", "ALL");
    MatchType gw = new MatchType("All Group Wise", "GW");

    private void resetSpinnerData() {
        filterList.clear();
        filterList.add(all);
        filterList.add(gw);
    }

    private void setSpinAdapter() {
        // Built over filterList itself, which may still be empty here; later additions show after
        // notifyDataSetChanged.
        dataAdapter = new ArrayAdapter<>(getContext(), R.layout.raw_spinner_item_chart, filterList);
        dataAdapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item);
        spinnerFilter.setAdapter(dataAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Refresh re-runs the full setup: new spinner adapter, listener and option fetch, and through
     * them a new standings request.
     */
    @Override
    public void onRefresh() {
        setData();
    }

    /**
     * true fills the empty-state view with the standings artwork and title and hides the detail
     * text; false just hides the view.
     */
    private void emptyViewVisibility(boolean b) {
        if (b) {
            System.gc();
            viewEmpty.setVisibility(View.VISIBLE);
            ivImage.setImageResource(R.drawable.standings_blankstate);
            tvTitle.setText(R.string.standings_blank_stat);
            tvDetail.setVisibility(View.GONE);
        } else
            viewEmpty.setVisibility(View.GONE);
    }


    /**
     * Needs a selected MatchType in the spinner, since its mtype is cast from getSelectedItem and
     * sent as the filter.
     */
    public void getStandings() {
        loadingData = true;
        // The empty view is hidden when the request starts and is not shown again by this method,
        // even for an empty list.
        emptyViewVisibility(false);
        String toid = "";
        if (tournament != null)
            toid = tournament.toid;
        swipeRefreshLayout.setRefreshing(true);
        String URL = "https://cricket-league.example/samaj/api/fetchStandings?uid=" + Prefs.get().getUid() + "&toid=" + toid + "&mtype=" + ((MatchType) spinnerFilter.getSelectedItem()).mtype + "&sid=" + Prefs.get().getSid();
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                loadingData = false;
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // Clears and notifies first, so old rows disappear even if parsing fails
                    // partway.
                    standingData.clear();
                    adapter.notifyDataSetChanged();
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Each group becomes one header item followed by one item per team; for
                        // example groups of 4 and 3 teams give 1+4+1+3 = 9 items.
                        standingData.add(new StandingSection(true, obj.getString("group")));
                        JSONArray teamsArray = obj.getJSONArray("teams");
                        for (int j = 0; j < teamsArray.length(); j++) {
                            Team team = Constants.gson.fromJson(teamsArray.get(j).toString(), Team.class);
                            standingData.add(new StandingSection(team));
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the previously shown rows stay; only the loading indicators are
                // stopped.
                progressBar.setVisibility(View.GONE);
                loadingData = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        }));

    }


}
