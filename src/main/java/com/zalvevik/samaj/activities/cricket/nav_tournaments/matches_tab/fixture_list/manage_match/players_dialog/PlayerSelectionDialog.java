/*
 * Dialog that lists players from one team in one match so that one can be chosen for a role in the
 * current inning. onCreate builds a two-column list and hands the adapter this dialog, the
 * inherited inning and the role code. It then starts the first load. A refresh reloads from
 * scratch, and scrolling to the end asks for more after a one-second delay. The list comes from
 * the local player store, filtered by squad, playing and out state, unless fromLocal is false, in
 * which case it is fetched in pages from the server. The chosen player is written into the inning
 * by the adapter, which also sets selected.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.players_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketDialog;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Player_;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSelectionDialog extends CricketDialog implements SwipeRefreshLayout.OnRefreshListener{

    Box<Player> box;
    /**
     * Role code forwarded to the adapter: 1 and 2 are the two batsmen, 3 the bowler.
     */
    int selection=0;
    String titleText = "";
    /**
     * Set by the adapter when a player is tapped; false means the dialog closed without a pick.
     */
    public boolean selected=false;
    boolean fromLocal=true;
    /**
     * When true, only players marked in the squad are offered.
     */
    boolean squadOnly=true;

    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView title;
    private PlayerDialogAdapter adapter;
    private List<Player> postList;

    public void setSquadOnly(boolean b) {
        squadOnly = b;
    }

    public PlayerSelectionDialog(Context ctx,int selection) {
        super(ctx);
        this.selection=selection;
    }



    /**
     * The text is kept because the title view only exists after onCreate, which applies it.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        titleText = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        title=(TextView)findViewById(R.id.title);

        title.setText(titleText);
        postList = new ArrayList<>();

        box = Storage.get().boxStore.boxFor(Player.class);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // mContext must be an Activity here, and an AppCompatActivity below, or these casts throw.
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx((Activity) mContext, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        adapter = new PlayerDialogAdapter((AppCompatActivity)mContext,postList, recyclerView);
        adapter.setPopup(this);
        // The adapter keeps this same inning object, so a pick changes the inning the caller
        // holds.
        adapter.setInning(inning);
        adapter.setSelection(selection);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Loading more waits one second, then asks for an append (1).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchList(1);
                    }
                }, 1000);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout is attached, so the refresh spinner
        // shows; 0 means replace the list.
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
     * addToExisting is 0 to replace the rows and 1 to append a page; the local path rebuilds the
     * list either way.
     */
    public void fetchList(int addToExisting){
        if(fromLocal){
            getListFromLocal(addToExisting);
        }
        else{
            getListFromInternet(addToExisting);
        }
    }

    private void getListFromLocal(int addToExisting) {

        // team.tid and match.mid must be numeric strings; otherwise parseInt throws.
        List<Player> array = box.query().equal(Player_.tid,Integer.parseInt(team.tid)).and().equal(Player_.mid,Integer.parseInt(match.mid)).build().find();

        postList.clear();
        adapter.notifyDataSetChanged();

        for (int i = 0; i < array.size(); i++) {
            Player p = array.get(i);
            // Keeps a player only if: squadOnly is off or inSquad is 1; isPlaying(inning) is
            // false; the uid matches neither s_uid nor ns_uid; and either is_out is 0 or the pick
            // is for the bowler. For example, an out player (is_out 1) is dropped for selection 1
            // but kept for selection 3.
            if(((squadOnly&&p.inSquad==1)||!squadOnly) && !p.isPlaying(inning) && !p.uid.equals(inning.s_uid) && !p.uid.equals(inning.ns_uid) && (p.is_out==0||selection==3)){
                postList.add(p);
                adapter.notifyItemInserted(postList.size());
            }
        }

        swipeRefreshLayout.setRefreshing(false);

    }

    private void getListFromInternet(final int addToExisting) {
        if (addToExisting == 1) {
            // A null entry at the end stands for the progress row while the page loads.
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }

        int offset = 0;
        int count = 100;
        // The null row is not counted: with 40 players plus the null, offset is 40.
        if (addToExisting == 1) {offset = postList.size() -1;}


        // The request carries the signed-in uid and sid from Prefs plus the team's toid, tid and
        // the match id, asking for up to count players from offset.
        String URL = "https://cricket.example/api/fetchPlayerList?uid="+ Prefs.get().getUid()+"&toid="+team.toid+"&tid="+team.tid+"&mid="+match.mid+"&sid="+ Prefs.get().getSid()+"&offset="+offset+"&mode=match&count="+count;

        VolleySingleton.getInstance(mContext).addToRequestQueue(
                new VolleyStringRequest(Request.Method.GET, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                swipeRefreshLayout.setRefreshing(false);
                                if (addToExisting == 1) {
                                    // The progress null is removed first, so new players follow
                                    // the last real row.
                                    postList.remove(postList.size() - 1);
                                    adapter.notifyItemRemoved(postList.size());
                                }
                                try {

                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray array = jsonResponse.getJSONArray("list");
                                    // Clearing happens only after the "list" array was read, so a
                                    // response without it leaves the old rows in place.
                                    if (addToExisting == 0) {
                                        postList.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) array.get(i);
                                        // Each array element is turned back into text and parsed
                                        // by Gson into a Player.
                                        Player p = Constants.gson.fromJson(jsonObject.toString(), Player.class);
                                        postList.add(p);
                                        adapter.notifyItemInserted(postList.size());
                                    }
                                    adapter.setLoaded();
                                } catch (JSONException e) {
                                    // On a parse failure the rows stay as they were, apart from
                                    // the removed progress row.
                                    Log.e("JSON PARSE ERROR",e.getLocalizedMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network error the progress row is removed and the spinner
                                // stopped, with the existing rows kept.
                                if(addToExisting==1){
                                    postList.remove(postList.size()-1);
                                    adapter.notifyItemRemoved(postList.size());
                                }

                                if (error.networkResponse == null) {}

                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setLoaded();
                            }

                        }));

    }



}
