/*
 * Shows a paged list of tournament player statistics, either batting or bowling depending on the
 * "batsman" fragment argument. onCreateView binds the views, builds the list and spinner adapters,
 * and then setData loads the filter labels, requests the team list and fetches the first page. A
 * stat filter change, a team change, pull-to-refresh or scrolling to the end each call fetchList,
 * which builds a GET query from the session prefs, the tournament id, an offset, the selected
 * filter code and the selected team id. Every parsed row gets an HTML detail string from
 * setBatsmanData or setBowlerData, with the selected stat in bold, and postList and teamList are
 * changed inside Volley callbacks before their adapters are notified.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.stats;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.LeaderBoardModel;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for pull-to-refresh; onRefresh either reloads the team list or reloads the first
 * page of stats.
 */
public class StatsListFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * filterList holds the spinner labels and filterListCode holds the codes at the same indexes,
     * because fetchList looks up the code by the spinner's selected position.
     */
    private List<String> filterList, filterListCode;
    @BindView(R.id.rvMatches)  RecyclerView recyclerView;
    @BindView(R.id.spinnerFilter)  Spinner spinnerFilter;
    @BindView(R.id.teamSpinnerFilter)  Spinner teamSpinnerFilter;
    @BindView(R.id.swipe_refresh_layout)  SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.adBannerView)  ViewGroup adBannerView;
    @BindView(R.id.adView)  AdView adView;

    /**
     * Backs teamDataAdapter directly. After resetTeamSpinnerData its first entry is "All Teams",
     * so it stays empty only until the first team response is parsed.
     */
    private List<Team> teamList = new ArrayList<>();
    public PlayerAdapter adapter;
    View headerBatting;
    /**
     * Rows shown by PlayerAdapter; while a load-more request is in flight the last entry is null.
     */
    ArrayList<LeaderBoardModel> postList;
    Unbinder unbinder;
    /**
     * True until the first onItemSelected call, which the spinner fires after its adapter is set;
     * that call is skipped because setData already fetches the first page.
     */
    private boolean initSpinListener = true;
    private boolean initTeamSpinListener = true;
    ArrayAdapter<Team> teamDataAdapter;
    MatchInning inning;
    int inn = 1;
    boolean batsman = true;
    /**
     * Its empty tid leaves the "tid" query parameter empty, so choosing it asks for every team.
     */
    Team all = new Team("All Teams","");
    /**
     * HTML separator placed between stat fields in the detail strings: a pipe padded with
     * non-breaking spaces.
     */
    String strDevider = "<font color='#cccccc'>&#160&#160 | &#160&#160</font>";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_stats, container, false);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        // Views must be bound before any of the calls below use the annotated fields.
        unbinder = ButterKnife.bind(this, v);
        adBannerView.setVisibility(View.GONE);
        // The fragment must be created with an arguments bundle; the flag chooses batting or
        // bowling filters and sets the "stats" query value.
        batsman = getArguments().getBoolean("batsman");
        // Order matters: initView creates the adapter that fetchList writes to, and
        // setTeamSpinAdapter creates teamDataAdapter before fetchTeamSpinnerData notifies it.
        initView();
        setTeamSpinAdapter();
        setData();
        return v;
    }
    /**
     * Sets both spinner listeners first, so later selections trigger fetchList(0), and then starts
     * the first loads.
     */
    public void setData(){
        spinnerFilter.setVisibility(View.VISIBLE);
        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Skip the selection event fired when the adapter is first set
                if (initSpinListener){
                    initSpinListener = false;
                }else{
                    fetchList(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        teamSpinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (initTeamSpinListener){
                    initTeamSpinListener = false;
                }else{
                    fetchList(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The two branches differ only in which label and code arrays they load.
        if (batsman) {
            filterList = Arrays.asList(getResources().getStringArray(R.array.arrayBattingFilter));
            filterListCode = Arrays.asList(getResources().getStringArray(R.array.arrayBattingFilterCode));
            setSpinAdapter();
            System.out.println("Setdata");
            // The refresh indicator is cleared by whichever of the two requests below finishes
            // first.
            swipeRefreshLayout.setRefreshing(true);
            fetchTeamSpinnerData();
            fetchList(0);
        }else {
            filterList = Arrays.asList(getResources().getStringArray(R.array.arrayBowlingFilter));
            filterListCode = Arrays.asList(getResources().getStringArray(R.array.arrayBowlingFilterCode));
            setSpinAdapter();
            swipeRefreshLayout.setRefreshing(true);
            fetchTeamSpinnerData();
            fetchList(0);
        }
    }

    private void setTeamSpinAdapter(){
        // Wraps teamList itself, so clearing and refilling the list and then calling
        // notifyDataSetChanged updates the spinner.
        teamDataAdapter = new ArrayAdapter<>(getContext(), R.layout.raw_spinner_item_chart, teamList);
        teamDataAdapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item);
        teamSpinnerFilter.setAdapter(teamDataAdapter);
    }
    private void setSpinAdapter() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.raw_spinner_item_chart, filterList);
        dataAdapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item);
        spinnerFilter.setAdapter(dataAdapter);

    }

    private void fetchTeamSpinnerData(){
        // Team list for the current tournament only.
        String url = "https://api.example/app/api/fetchAllTeamsList"+"?toid="+tournament.toid;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(
                new VolleyStringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The response must be an object with a "list" array. The list
                                    // is reset only after that array is found, so a malformed
                                    // response leaves the previous teams in place.
                                    JSONArray array = new JSONObject(response).getJSONArray("list");
                                    resetTeamSpinnerData();
                                    for (int i = 0; i < array.length(); i++) {

                                        // Each element is decoded into a Team with gson, after
                                        // "All Teams" has been added at index 0.
                                        Team team = Constants.gson.fromJson(array.getString(i),Team.class);
                                        teamList.add(team);
                                    }
                                    teamDataAdapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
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
    /**
     * Shows a single-column grid with 1 dp spacing and registers paging and pull-to-refresh.
     */
    private void initView() {
        postList = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds the same postList instance that fetchList fills, so the list must be
        // changed in place and never replaced.
        adapter = new PlayerAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        adapter.setTournament(tournament);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                System.out.println("Loading More..");
                Handler handler = new Handler();
                // Waits 1000 ms before asking for the next page with fetchList(1).
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchList(1);
                    }
                }, 1000);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // If the team list is still empty because the team request never succeeded, only the teams
        // are requested again and the stats stay unchanged; otherwise the first stats page is
        // reloaded.
        if (teamList.size() == 0){
            fetchTeamSpinnerData();
        }else{
            swipeRefreshLayout.setRefreshing(true);
            fetchList(0);
        }
    }

    private void resetTeamSpinnerData(){
        teamList.clear();
        teamList.add(all);
    }

    /**
     * addToExisting == 1 appends the next page after a loading row; any other value starts a fresh
     * load from offset 0 and replaces the rows once a response parses.
     */
    public void fetchList(final int addToExisting) {
        // A null entry shows the loading row while more items are fetched
        if(addToExisting == 1) {
            // The null row is the loading indicator, and both callbacks below remove it.
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }else{
            // A fresh load clears loadedAll so paging can continue after a filter or team change.
            adapter.loadedAll = false;
        }
        int offset = 0, count = 30;
        if(addToExisting == 1) {
            // Subtracts the placeholder just added, so with 30 loaded rows plus the null the
            // offset is 30.
            offset = postList.size() - 1;
        }
        try {
            // If nothing is selected (position -1), the code falls back to index 0; if no team is
            // selected, tid is empty.
            String URL = "https://api.example/app/api/fetchStats" +
                    "?uid="+ Prefs.get().getUid()+"&toid=" + tournament.toid +
                    "&sid=" + Prefs.get().getSid() + "&offset=" + offset +
                    "&stats=" + (batsman ? "bat" : "ball") + "&code=" + filterListCode.get((spinnerFilter.getSelectedItemPosition() == -1) ? 0 :(spinnerFilter.getSelectedItemPosition()))+
                    "&tid=" + ((teamSpinnerFilter.getSelectedItem()!=null) ? ((Team)teamSpinnerFilter.getSelectedItem()).tid : "")+
                    "&count=" + count;
            System.out.println("URL: " + URL);
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        swipeRefreshLayout.setRefreshing(false);
                        // The placeholder is removed before parsing, so it goes away even if the
                        // JSON is bad.
                        if(addToExisting == 1) {
                            postList.remove(postList.size() - 1);
                            adapter.notifyItemRemoved(postList.size());
                        }
                        JSONArray array = new JSONObject(response).getJSONArray("list");
                        // A fresh load clears the old rows only after the "list" array has parsed,
                        // so a bad response keeps the old rows.
                        if(addToExisting == 0) {
                            postList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            // Each row gets its HTML detail string before it is added, so the
                            // adapter can bind it directly.
                            LeaderBoardModel p = Constants.gson.fromJson(((JSONObject) array.get(i)).toString(), LeaderBoardModel.class);
                            if (batsman){
                                setBatsmanData(p);
                            }else{
                                setBowlerData(p);
                            }

                            postList.add(p);

                            adapter.notifyItemInserted(postList.size());
                        }
                        if (postList.size() == 0){
                        }
                        // Marks the current load as done so the adapter can request another page.
                        adapter.setLoaded();
                        // Only an empty page sets loadedAll. A page shorter than count leaves it
                        // false, so one more request is made, and that request returns empty.
                        if(array.length() == 0) {
                            adapter.loadedAll = true;
                        }
                    } catch (JSONException e) {
                        Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The error path also removes the loading row, so failed pages don't leave
                        // a spinner row behind.
                        if(addToExisting == 1) {
                            postList.remove(postList.size() - 1);
                            adapter.notifyItemRemoved(postList.size());
                        }
                        // In Volley a null networkResponse means no HTTP response arrived, so the
                        // toast is shown only for connection failures and not for server error
                        // codes.
                        if (error.networkResponse == null)
                            Toast.makeText(getActivity(), "Check your Internet connection.", Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();
                    } catch (Exception e) {

                    }
                }
            }));
        }catch (Exception e) { }

    }
    /**
     * Builds three lines of HTML. The field whose index matches the selected filter is shown dark
     * and bold: 0 R, 1 HS, 2 SR, 3 Avg, 4 6s, 5 4s, 6 50s, 7 100s. Mat, Inn and N/O are never
     * highlighted. For example, with position 2 selected only "SR" is bold. These indexes have to
     * match the order of the batting filter array.
     */
    private void setBatsmanData(LeaderBoardModel leaderBoardModel){
        String lightTextColor = "#72797F";
        String darkTextColor = "#000000";
        String  detailHtml = "<font color='"+lightTextColor+"'> Mat: "+leaderBoardModel.getTotalMatch()+"</font>"+strDevider+
                "<font color='"+lightTextColor+"'> Inn: "+leaderBoardModel.getTotalInnings()+"</font>"+strDevider+
                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 0) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("R: "+leaderBoardModel.getTotalRuns(),(spinnerFilter.getSelectedItemPosition() == 0))+"</font>"+strDevider+
                        "<font color='"+((spinnerFilter.getSelectedItemPosition() == 1) ? darkTextColor : lightTextColor)+"'>"+
                        getHighlightedText("HS: "+leaderBoardModel.getHighestRun(),(spinnerFilter.getSelectedItemPosition() == 1))+"</font><BR/>"+
                        "<font color='"+lightTextColor+"'> N/O: "+leaderBoardModel.getNotOut()+"</font>"+strDevider+
                        "<font color='"+((spinnerFilter.getSelectedItemPosition() == 3) ? darkTextColor : lightTextColor)+"'>"+
                        getHighlightedText("Avg: "+leaderBoardModel.getAvg(batsman),(spinnerFilter.getSelectedItemPosition() == 3))+"</font>"+strDevider+
                        "<font color='"+((spinnerFilter.getSelectedItemPosition() == 2) ? darkTextColor : lightTextColor)+"'>"+
                        getHighlightedText("SR: "+leaderBoardModel.getStrikeRate(batsman),(spinnerFilter.getSelectedItemPosition() == 2))+"</font><BR/>"+
                        "<font color='"+((spinnerFilter.getSelectedItemPosition() == 4) ? darkTextColor : lightTextColor)+"'>"+
                        getHighlightedText("6s: "+leaderBoardModel.getSixes(),(spinnerFilter.getSelectedItemPosition() == 4))+"</font>"+strDevider+
                        "<font color='"+((spinnerFilter.getSelectedItemPosition() == 5) ? darkTextColor : lightTextColor)+"'>"+
                        getHighlightedText("4s: "+leaderBoardModel.getFours(),(spinnerFilter.getSelectedItemPosition() == 5))+"</font>"+strDevider+
                        "<font color='"+((spinnerFilter.getSelectedItemPosition() == 6) ? darkTextColor : lightTextColor)+"'>"+
                        getHighlightedText("50s: "+leaderBoardModel.getFifties(),(spinnerFilter.getSelectedItemPosition() == 6))+"</font>"+strDevider+
                        "<font color='"+((spinnerFilter.getSelectedItemPosition() == 7) ? darkTextColor : lightTextColor)+"'>"+
                        getHighlightedText("100s: "+leaderBoardModel.getCenturies(),(spinnerFilter.getSelectedItemPosition() == 7))+"</font>";

        leaderBoardModel.setDetail(detailHtml);

    }
    /**
     * Same scheme for bowling, with the mapping 0 W, 1 Avg, 2 Eco, 3 SR, 4 HW, 5 M, 6 RC, 7 O; Mat
     * and Inn are never highlighted. getAvg and getStrikeRate receive false here, because batsman
     * is false on this path.
     */
    private void setBowlerData(LeaderBoardModel leaderBoardModel){
        String lightTextColor = "#72797F";
        String darkTextColor = "#000000";
        String  detailHtml = "<font color='"+lightTextColor+"'>Mat: "+leaderBoardModel.getTotalMatch()+"</font>"+strDevider+
                "<font color='"+lightTextColor+"'>Inn: "+leaderBoardModel.getTotalInnings()+"</font>"+strDevider+
                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 0) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("W: "+leaderBoardModel.getTotalWickets(),(spinnerFilter.getSelectedItemPosition() == 0))+"</font>"+strDevider+
                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 5) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("M: "+leaderBoardModel.getMaiden(),(spinnerFilter.getSelectedItemPosition() == 5))+"</font><BR/>"+

                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 1) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("Avg: "+leaderBoardModel.getAvg(batsman),(spinnerFilter.getSelectedItemPosition() == 1))+"</font>"+strDevider+
                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 6) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("RC: "+leaderBoardModel.getRunsConceded(),(spinnerFilter.getSelectedItemPosition() == 6))+"</font>"+strDevider+
                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 7) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("O: "+leaderBoardModel.getOversBowled(),(spinnerFilter.getSelectedItemPosition() == 7))+"</font><BR/>"+

                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 4) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("HW: "+leaderBoardModel.getHighestWicket(),(spinnerFilter.getSelectedItemPosition() == 4))+"</font>"+strDevider+
                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 2) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("Eco: "+leaderBoardModel.getEconomy(),(spinnerFilter.getSelectedItemPosition() == 2))+"</font>"+strDevider+
                "<font color='"+((spinnerFilter.getSelectedItemPosition() == 3) ? darkTextColor : lightTextColor)+"'>"+
                getHighlightedText("SR: "+leaderBoardModel.getStrikeRate(batsman),(spinnerFilter.getSelectedItemPosition() == 3))+"</font>";

        leaderBoardModel.setDetail(detailHtml);
    }
    /**
     * Bolds the text only when selected; for example ("R: 45", true) returns "<b>R: 45</b>", and
     * with false the text is returned unchanged.
     */
    private String getHighlightedText(String text, boolean isHighlight){
        return (isHighlight) ? "<b>"+text+"</b>" : text;

    }

}
