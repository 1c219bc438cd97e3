/*
 * Shows a player's header and two three-column grids of figures, batting and bowling, fetched from
 * the server. onCreate reads the player and tournament from extras and draws the header from the
 * extra. It binds each grid to a fixed list, then posts the first refresh. fetchPlayerStats sends
 * one GET tagged with this class. On success it replaces the player with the server copy, redraws
 * the header and refills both lists in place. onDestroy cancels requests by that tag.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.player_activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Stats;
import com.zalvevik.samaj.models.Tournament;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's details and batting and bowling figures, in the tournament when one is given (the
 * "tournament" extra may be the JSON null), else over all his matches. Started with the "player"
 * JSON extra, of which only uid, name and image are relied on.
 */
public class PlayerViewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    CircleImageView image;
    TextView name, location, errorTv;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * An empty Player keeps setPlayerDetails working when the intent has no extras.
     */
    Player player = new Player();
    Tournament tournament;
    /**
     * Final because each adapter holds this very list. setStats clears and refills it in place, so
     * notifyDataSetChanged shows the new figures.
     */
    final List<Stats> batting = new ArrayList<>();
    final List<Stats> bowling = new ArrayList<>();
    StatsAdapter battingAdapter, bowlingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        image = (CircleImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        location = (TextView) findViewById(R.id.location);
        errorTv = (TextView) findViewById(R.id.errorTv);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            player = Constants.gson.fromJson(extras.getString("player"), Player.class);
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
        }
        setPlayerDetails();

        battingAdapter = new StatsAdapter(batting);
        bowlingAdapter = new StatsAdapter(bowling);
        RecyclerView recyclerBatting = (RecyclerView) findViewById(R.id.recycler_batting);
        recyclerBatting.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerBatting.setNestedScrollingEnabled(false);
        recyclerBatting.setAdapter(battingAdapter);
        RecyclerView recyclerBowling = (RecyclerView) findViewById(R.id.recycler_bowling);
        recyclerBowling.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerBowling.setNestedScrollingEnabled(false);
        recyclerBowling.setAdapter(bowlingAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the first refresh runs after the layout is attached, letting the refresh
        // spinner appear.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    private void setPlayerDetails() {
        setTitle(player.name);
        name.setText(player.name);
        // The extra's player may lack a location; it is filled from the server copy once a fetch
        // succeeds.
        location.setText(player.location);
        GlideApp.with(this)
                .load(player.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(image);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchPlayerStats();
    }

    public void fetchPlayerStats() {
        // An absent tournament or a null toid sends an empty value, so the query ends up
        // "...&toid=&sid=...", giving figures over all matches.
        String toid = tournament == null || tournament.toid == null ? "" : tournament.toid;
        // sid and aid come from Prefs; uid is the shown player's.
        String URL = "https://cricket.example/app/api/fetchPlayerStats?uid=" + player.uid + "&toid=" + toid + "&sid=" + Prefs.get().getSid() + "&aid=" + Prefs.get().getUid();
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner stops before parsing, so a parse failure does not leave it running.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The server copy replaces the extra's player, and the header is redrawn from
                    // it.
                    player = Constants.gson.fromJson(obj.getJSONObject("player").toString(), Player.class);
                    setPlayerDetails();
                    // Each getJSONArray runs before its setStats, so a missing key throws before
                    // that list is cleared. Any throw skips the notify and error-view steps below.
                    setStats(batting, obj.getJSONArray("batting"));
                    setStats(bowling, obj.getJSONArray("bowling"));
                    battingAdapter.notifyDataSetChanged();
                    bowlingAdapter.notifyDataSetChanged();
                    // The empty-state text shows only when both batting and bowling are empty.
                    errorTv.setVisibility(batting.isEmpty() && bowling.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // The toast appears only when no response arrived at all; a server error status
                // just stops the spinner.
                if (error.networkResponse == null)
                    Toast.makeText(PlayerViewActivity.this, "Check your Internet connection.", Toast.LENGTH_SHORT).show();
            }
        }).setTag(PlayerViewActivity.class));
    }

    private void setStats(List<Stats> list, JSONArray array) throws JSONException {
        list.clear();
        for (int i = 0; i < array.length(); i++) {
            // Each array element is turned back into a JSON string and parsed by Gson into a
            // Stats.
            list.add(Constants.gson.fromJson(array.get(i).toString(), Stats.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels every queued request tagged with this class, including ones from any other
        // PlayerViewActivity instance.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(PlayerViewActivity.class);
        super.onDestroy();
    }

    /**
     * One figure a cell: the value large, its title below.
     */
    static class StatsAdapter extends BaseQuickAdapter<Stats, BaseViewHolder> {
        StatsAdapter(List<Stats> data) {
            // raw_stats is the cell layout. The adapter shows the given list itself, not a copy.
            super(R.layout.raw_stats, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, Stats stats) {
            holder.setText(R.id.value, stats.getValue());
            holder.setText(R.id.title, stats.getTitle());
        }
    }
}
