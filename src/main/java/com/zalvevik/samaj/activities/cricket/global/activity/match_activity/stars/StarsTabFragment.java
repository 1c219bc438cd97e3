/*
 * Shows the star players of one match in a single-column list, loading them from the
 * fetchMatchStars endpoint through Volley. onViewCreated wires the adapter to the shared postList
 * and starts the first load; onResume, the swipe gesture and the retry button each reload from
 * offset 0. fetchList either replaces the list or, with addToExisting 1, appends a page after a
 * temporary null row, and both callbacks remove that row before doing anything else. The inherited
 * match and tournament must be set before the view is created, since the URL and the adapter read
 * them.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.stars;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.zalvevik.samaj.models.LeaderBoardModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarsTabFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    private StarsAdapter adapter;
    /**
     * Static, so this filter is shared by every instance of the tab and goes into the query string
     * as it is.
     */
    public static String search="";
    /**
     * The same list object the adapter reads its rows from; each change here is followed by a
     * matching notify call so the RecyclerView stays in step.
     */
    private List<LeaderBoardModel> postList;

   @BindView(R.id.recycler_view)
   RecyclerView recyclerView;
    @BindView(R.id.adView)
    AdView adView;

    @BindView(R.id.adBannerView)
    RelativeLayout adBannerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);

        getArguments();
        adBannerView.setVisibility(View.GONE);

        postList = new ArrayList<>();
        // A grid with a span count of 1 lays out as a single column; the decoration adds a 1 dp
        // gap converted to pixels for the screen density.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new StarsAdapter((AppCompatActivity)getActivity(), postList,recyclerView);
        // The adapter keeps its own references, so reassigning the inherited match or tournament
        // later is not seen by the rows until these setters run again.
        adapter.setTournament(tournament);
        adapter.setMatch(match);
        recyclerView.setAdapter(adapter);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the spinner start and the first load until after the view's current
        // layout pass.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList(0);
            }
        });
    }
    @BindView(R.id.errorTv)
    TextView errorTv;
    @BindView(R.id.retry)
    Button retry;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    private void setMatchData() {
        adapter.setMatch(match);
    }

    public void fetchList(final int addToExisting) {
        // Paging mode: a null entry at the end stands in for the loading row until a response or
        // error arrives.
        if (addToExisting == 1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size()-1);
        }

        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(R.string.tournaments_intro);
        int offset=0;
        int count=100;
        // When appending, the offset is the count of real rows without the null just added; for
        // example, 100 loaded rows plus the null give size 101 and offset 100. Each request asks
        // for up to 100 rows.
        if (addToExisting==1)
            offset=postList.size()-1;
        // The user id and session id come from Prefs, the tournament and match ids from the
        // inherited match.
        String URL = "https://community.example/api/fetchMatchStars?uid="+ Prefs.get().getUid()+"&toid="+match.toid+"&mid="+match.mid+"&sid="+ Prefs.get().getSid()+"&offset="+offset+"&search="+search+"&mode=squad&count="+count;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(
                Request.Method.GET,URL ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        // The placeholder is removed before parsing so new rows land after the
                        // real rows, not after the null.
                        if (addToExisting==1)
                        {
                            postList.remove(postList.size()-1);
                            adapter.notifyItemRemoved(postList.size());
                        }
                        try {
                            JSONArray array=new JSONObject(response).getJSONArray("list");
                            // The clear happens only after the response has yielded its list
                            // array, so a response without one throws first and the old rows stay.
                            if (addToExisting==0)
                            {
                                postList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            for (int i=0; i < array.length(); i++) {
                                LeaderBoardModel p = Constants.gson.fromJson(((JSONObject) array.get(i)).toString(), LeaderBoardModel.class);
                                // These setters derive the batting and bowling texts that
                                // StarsViewHolder later renders as HTML.
                                p.setTxt_ball();
                                p.setTxt_bat();

                                postList.add(p);
                                adapter.notifyItemInserted(postList.size()-1);
                            }
                            // An empty result shows the intro text again instead of a blank list.
                            if (postList.size()==0)
                            {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText(R.string.tournaments_intro);
                            }
                            else
                                errorTv.setVisibility(View.INVISIBLE);
                            adapter.setLoaded();
                        } catch (JSONException e) {
                            // By this point the spinner has stopped and any placeholder is gone,
                            // but setLoaded is not reached on this path.
                            Log.e("JSON PARSE ERROR",e.getLocalizedMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same placeholder cleanup as on success, so a failed page leaves no
                        // loading row behind.
                        if (addToExisting==1)
                        {
                            postList.remove(postList.size()-1);
                            adapter.notifyItemRemoved(postList.size());
                        }
                        // A toast appears only when no HTTP response arrived and the tab is still
                        // attached; an HTTP error status just stops the spinner.
                        if(error.networkResponse==null && getContext()!=null)
                            Toast.makeText(getContext(),"Check your Internet connection.",Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();
                    }
                }
        )
        );
    }
}
