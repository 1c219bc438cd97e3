/*
 * Shows one inning's scorecard: each fetch reads the inning from the server, fills the header with
 * team, score, overs, extras and status, then rebuilds the batting and bowling lists. Fetches run
 * on view creation, on swipe, and for a live match every 10 seconds through AutoRefreshRunnable
 * while mUserVisibleHint stays true. The refreshing flag keeps one cycle scheduled at a time, and
 * onPause ends the cycle at its next run.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.scorecard;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScorecardInningFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener{

    @BindView(R.id.txt_score_name)
    TextView txtTeamName;
    Unbinder unbinder;
    public BattingAdapter battingAdapter;
    public BowlingAdapter bowlingAdapter;
    /**
     * Rebuilt from scratch on every successful fetch; each new list backs a new adapter.
     */
    ArrayList<Player> arrayBatting;
    ArrayList<Player> arrayBowling;
    /**
     * Inflated once in initView and reused by every batting adapter, so it must be detached from
     * the old adapter before the new one adds it.
     */
    View headerBatting;
    /**
     * Latest inning from the server; setInningData sets it before the lists are built, since both
     * adapters read its player ids.
     */
    MatchInning inning;
    /** The lists' row listeners, removed before each fetch adds new ones so they do not pile up. */
    OnItemClickListener battingClick, bowlingClick;

    @BindView(R.id.txt_team_rr)
    TextView txt_team_rr;
    @BindView(R.id.txt_to_bat)
    TextView txt_to_bat;
    @BindView(R.id.txt_extras)
    TextView txt_extras;
    @BindView(R.id.txt_score)
    TextView txtScore;
    @BindView(R.id.match_status)
    TextView match_status;
    @BindView(R.id.tvInningName)
    TextView tvInningName;

    @BindView(R.id.rel_score_name)
    RelativeLayout relTop;
    @BindView(R.id.recycle_batting)
    RecyclerView recyclerBatting;
    @BindView(R.id.recycle_bowling)
    RecyclerView recyclerBowling;
    @BindView(R.id.recycle_wkt)
    RecyclerView recyclerWicket;
    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Inning number sent as the inn query parameter; onCreateView replaces the default with the
     * "inn" argument, and a missing key gives 0.
     */
    int inn=1;
    /**
     * True while an auto-refresh cycle is scheduled; the guard in initAutoRefresh relies on it so
     * repeated visibility calls don't stack handlers.
     */
    boolean refreshing=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.full_scorecard, container, false);
        unbinder=ButterKnife.bind(this, v);
        inn=getArguments().getInt("inn");
        // Views are bound first; initView then sets layout managers and the batting header, which
        // the fetch's response needs when it builds the adapters.
        initView();
        darkHeader();
        fetchData();
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The override below acts only on true, so this just passes false to the base class;
        // mUserVisibleHint keeps its initial true.
        setUserVisibleHint(false);
    }


    /**
     * Starts true; only onPause sets it false and only setUserVisibleHint(true) sets it back, and
     * AutoRefreshRunnable stops when it reads false.
     */
    boolean mUserVisibleHint=true;

    @Override
    public void onPause() {
        super.onPause();
        mUserVisibleHint=false;
    }

    public boolean ismUserVisibleHint() {
        return mUserVisibleHint;
    }

    private void initAutoRefresh() {
        // Only a live match (status 1 or 2) refreshes, one cycle at a time; the first fetch comes
        // after 10 seconds, once the views are bound.
        if (!refreshing && match != null && (match.status == 1 || match.status == 2)) {
            refreshing = true;
            // The handler posts to the calling thread's looper, so each refresh runs on that
            // thread and can update views.
            Handler handler = new Handler();
            handler.postDelayed(new AutoRefreshRunnable(this, handler), 10000);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // False is ignored here, so a running cycle continues until onPause clears the flag.
        if (isVisibleToUser) {
            mUserVisibleHint=isVisibleToUser;
            initAutoRefresh();
        }
    }

    private void initView() {


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        adView.loadAd(adRequest);

        recyclerBatting.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerBatting.setNestedScrollingEnabled(false);

        recyclerBowling.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerBowling.setNestedScrollingEnabled(false);

        recyclerWicket.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerWicket.setNestedScrollingEnabled(false);

        headerBatting = getActivity().getLayoutInflater().inflate(R.layout.raw_batting_header, null);

        swipeRefreshLayout.setOnRefreshListener(this);

    }

    /**
     * Parses each array element with Gson into a Player; a JSONException stops the loop but keeps
     * the players read before it, and the adapter is still rebuilt.
     */
    private void setBattingData(final JSONArray jsonArray) {
        arrayBatting = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Player p = Constants.gson.fromJson(jsonArray.get(i).toString(), Player.class);
                arrayBatting.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null only before the first fetch; removing the header from the old adapter frees it for
        // the new one.
        if (battingAdapter != null) {
            battingAdapter.removeAllHeaderView();
        }


        // A fresh adapter per fetch; setInning comes before setAdapter so the first bind already
        // has the striker ids.
        battingAdapter = new BattingAdapter(R.layout.raw_score, arrayBatting, getActivity());
        battingAdapter.setInning(inning);
        battingAdapter.addHeaderView(headerBatting);
        recyclerBatting.setAdapter(battingAdapter);

        recyclerBatting.removeOnItemTouchListener(battingClick);
        recyclerBatting.addOnItemTouchListener(battingClick = new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Player detail = battingAdapter.getData().get(position);
            }
        });
    }

    /**
     * Same parsing and rebuild as the batting list, but with no header view to move.
     */
    private void setBowlingData(final JSONArray jsonArray) {
        arrayBowling = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Player p = Constants.gson.fromJson(jsonArray.get(i).toString(), Player.class);
                arrayBowling.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bowlingAdapter = new BowlingAdapter(R.layout.raw_bowling, arrayBowling, getActivity());
        bowlingAdapter.setInning(inning);
        recyclerBowling.setAdapter(bowlingAdapter);

        recyclerBowling.removeOnItemTouchListener(bowlingClick);
        recyclerBowling.addOnItemTouchListener(bowlingClick = new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Player bowlingDetail = bowlingAdapter.getData().get(position);
            }
        });
    }

    /**
     * Reads the "inning" value as a JSON string for Gson; a missing "inning" or "to_bat" key
     * throws, so fetchData skips both lists and they keep the previous data.
     */
    private void setInningData(JSONObject jsonObj) throws JSONException {

        inning=Constants.gson.fromJson(jsonObj.getString("inning"),MatchInning.class);
        txtTeamName.setText(inning.t_name);
        // Score as runs/wickets, e.g. 145 runs for 3 wickets shows "145/3".
        txtScore.setText(inning.r + "/" + inning.w);
        txt_team_rr.setText("(" + inning.getOversFaced() + "/" + match.overs + ")");
        txt_extras.setText("Extra Runs: " + inning.extras);
        txt_to_bat.setText("  " + jsonObj.getString("to_bat"));

        // The match takes in the new inning before its status message is read, so the status line
        // reflects this fetch.
        match.updateInningData(inning);
        match_status.setText(match.getStatusMessage());
        match_status.setSelected(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchData();
    }

    /**
     * Puts white text on a dark gray band; onCreateView applies it once after binding.
     */
    private void darkHeader() {
        txtTeamName.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        txt_team_rr.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        txtScore.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tvInningName.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        relTop.setBackgroundResource(R.color.dark_gray);
    }

    private void liteHeader() {
        txtTeamName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_text));
        txt_team_rr.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_text));
        txtScore.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_text));
        tvInningName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_text));
        relTop.setBackgroundResource(R.color.white);
    }
    /**
     * Builds a GET request from the user and session ids in Prefs, the match's toid and mid, and
     * inn; the spinner shows until a response or error arrives.
     */
    public void fetchData() {
        swipeRefreshLayout.setRefreshing(true);
        String URL ="https://scores.example/app/api/fetchInningScorecard?" +
                        "uid="+Prefs.get().getUid()+"" +
                        "&toid="+match.toid+"" +
                        "&mid="+match.mid+"" +
                        "&inn="+inn+"" +
                        "&sid="+Prefs.get().getSid();
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("RESPONSE: " + response);

                // The binding's unbind nulls this field, so both callbacks check it before use.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }


                try {
                    JSONObject jsonObj = new JSONObject(response);

                        // The inning is parsed first because both list builders hand it to their
                        // adapters; an exception at any step is printed and stops the remaining
                        // steps, so later parts keep the previous data.
                        setInningData(jsonObj);
                        setBattingData(jsonObj.getJSONArray("batting"));
                        setBowlingData(jsonObj.getJSONArray("bowling"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

}
