/*
 * Shows both teams of a match as two tabs over a three-column grid of player cards, with one
 * backing list per team. onRefresh requests team 1 and team 2 separately. Each reply replaces
 * players1 or players2, recounts both squad sizes into match.playing1/playing2 and the tab labels,
 * and redraws the grid only if that team's tab is selected. showTeam copies the selected team's
 * players into postList, the list the adapter holds. A tap on a card either sends a squad change
 * and flips inSquad after the server accepts it, or opens PlayerViewActivity.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.cricket.global.activity.player_activity.PlayerViewActivity;
import com.zalvevik.samaj.activities.cricket.global.activity.team_activity.players.PlayerViewHolder;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Player;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The squads of both teams of the match (setMatch), one tab per team. While editable and before
 * scoring starts (match.status < 2) every player of the team shows and a tap moves him in or out
 * of the squad on the server; match.playing1/playing2 follow the squad sizes (ManageMatchActivity
 * shows them before the toss). Otherwise only the squad shows and a tap opens the player.
 */
public class MatchTeamsTabFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The host may turn editing off with setEditable before the view is created, and onViewCreated
     * also turns it off once the match status reaches 2.
     */
    boolean isEditable = true;
    TabLayout tabLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView errorTv;
    private SquadAdapter adapter;
    /**
     * The adapter keeps this list, so it is only cleared and refilled, never replaced.
     */
    private final List<Player> postList = new ArrayList<>();
    private final List<Player> players1 = new ArrayList<>();
    private final List<Player> players2 = new ArrayList<>();
    /**
     * 1 or 2: the selected tab position plus one, which matches the "which" value of fetchTeam.
     */
    int selectedTeam = 1;

    public MatchTeamsTabFragment() {
        // must be blank
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_teams, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, editing allowed with status 2 gives false, while status 0 or 1 keeps it
        // true.
        isEditable = isEditable && match.status < 2;

        errorTv = (TextView) view.findViewById(R.id.errorTv);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The tabs start with the plain team names; countPlaying later adds the squad sizes.
        tabLayout.addTab(tabLayout.newTab().setText(match.name1));
        tabLayout.addTab(tabLayout.newTab().setText(match.name2));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTeam = tab.getPosition() + 1;
                showTeam();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SquadAdapter(getActivity(), postList, recyclerView);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load runs once the view is attached, through the same path as a pull to
        // refresh.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Both requests share the spinner, so the first reply to arrive stops it even while the
        // other team is still loading.
        swipeRefreshLayout.setRefreshing(true);
        fetchTeam(1);
        fetchTeam(2);
    }

    /**
     * The players of team 1 (tid1) or 2 (tid2) for this match, each with inSquad.
     */
    private void fetchTeam(final int which) {
        String tid = which == 1 ? match.tid1 : match.tid2;
        String URL = "https://cricket.example/app/api/fetchMatchSquad?uid=" + Prefs.get().getUid() + "&toid=" + match.toid + "&tid=" + tid + "&mid=" + match.mid + "&sid=" + Prefs.get().getSid() + "&offset=0&count=100";
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                // The reply is stored for its own team, whichever tab is showing at that moment.
                List<Player> players = which == 1 ? players1 : players2;
                try {
                    JSONArray arr = new JSONObject(response).getJSONArray("list");
                    // The list is cleared only after the reply has parsed, so a bad reply keeps
                    // the previous players; the counts and the grid are still updated either way.
                    players.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        players.add(Constants.gson.fromJson(arr.get(i).toString(), Player.class));
                    }
                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
                countPlaying();
                // A reply for the hidden tab only updates its count; its players show once that
                // tab is selected.
                if (which == selectedTeam)
                    showTeam();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                // The activity check covers a reply that arrives after the fragment has left its
                // activity.
                if (error.networkResponse == null && getActivity() != null)
                    Toast.makeText(getActivity(), "Check your Internet connection.", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void countPlaying() {
        // Both teams are recounted on every update. For example, 15 players of which 11 have
        // inSquad 1 gives playing1 = 11 and the tab label "(11)" after the name.
        match.playing1 = count(players1);
        match.playing2 = count(players2);
        tabLayout.getTabAt(0).setText(match.name1 + " (" + match.playing1 + ")");
        tabLayout.getTabAt(1).setText(match.name2 + " (" + match.playing2 + ")");
    }

    /**
     * Counts only players whose inSquad is exactly 1.
     */
    private static int count(List<Player> players) {
        int n = 0;
        for (Player p : players)
            if (p.inSquad == 1)
                n++;
        return n;
    }

    private void showTeam() {
        // The grid shows every player of the team while editing, so players outside the squad can
        // be added; otherwise only players with inSquad 1.
        postList.clear();
        for (Player p : selectedTeam == 1 ? players1 : players2) {
            if (isEditable || p.inSquad == 1)
                postList.add(p);
        }
        adapter.notifyDataSetChanged();
        if (postList.isEmpty()) {
            // An empty grid explains itself: one text for a team with no players while editing,
            // another for a match without a squad.
            errorTv.setText(isEditable ? R.string.team_players_intro : R.string.match_squad_intro);
            errorTv.setVisibility(View.VISIBLE);
        } else {
            errorTv.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the player in the squad of his team for this match, or takes him out.
     */
    private void toggleSquad(final Player player) {
        // uid is the player being moved and aid the signed-in user; add is 0 for a player in the
        // squad (take him out) and 1 for one outside it (put him in).
        String URL = "https://cricket.example/app/api/addMatchSquad?uid=" + player.uid + "&aid=" + Prefs.get().getUid()
                + "&sid=" + Prefs.get().getSid() + "&toid=" + match.toid + "&tid=" + player.tid + "&mid=" + match.mid
                + "&add=" + (player.inSquad == 1 ? 0 : 1);
        Constants.requestURL(getActivity(), URL, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                // The flag flips only after the server accepts the change, so a failed request
                // leaves the card unchanged; the whole grid is redrawn to swap the select and
                // deselect marks.
                player.inSquad = player.inSquad == 1 ? 0 : 1;
                countPlaying();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                // A reply after the fragment has left its activity shows nothing.
                if (getActivity() == null)
                    return;
                // 401 means not authorized, and no response at all means a connection problem;
                // other HTTP errors show no message.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                    Toast.makeText(getActivity(), "You are not authorized.", Toast.LENGTH_SHORT).show();
                else if (error.networkResponse == null)
                    Toast.makeText(getActivity(), "Check your Internet connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Player cards (cricket_team_card_box): "deselect" marks a player in the squad, "select" one
     * out of it, as the captain marks do on the team's players.
     */
    class SquadAdapter extends SwipeScrollAdapter<Player> {

        SquadAdapter(Context mContext, List<Player> postList, RecyclerView recyclerView) {
            super(mContext, postList, recyclerView);
            // Each squad arrives in a single request of up to 100 players, so the adapter is
            // marked as having loaded everything and never asks for another page.
            loadedAll = true;
        }

        @Override
        public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 gets a player card; any other type gets the progress row.
            if (viewType == 1) {
                return new PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_team_card_box, parent, false));
            }
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ProgressViewHolder baseHolder, int position) {
            // Progress rows are bound by the base adapter.
            if (!(baseHolder instanceof PlayerViewHolder)) {
                super.onBindViewHolder(baseHolder, position);
                return;
            }
            PlayerViewHolder holder = (PlayerViewHolder) baseHolder;
            final Player player = dataList.get(position);
            holder.setData(mContext, player);
            // Captain marks and the 3-dot menu are always hidden here; select or deselect shows
            // only while editing, depending on inSquad.
            holder.captain_select.setVisibility(View.GONE);
            holder.overflow.setVisibility(View.GONE);
            holder.select.setVisibility(isEditable && player.inSquad == 0 ? View.VISIBLE : View.GONE);
            holder.deselect.setVisibility(isEditable && player.inSquad == 1 ? View.VISIBLE : View.GONE);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isEditable is read at tap time, so the same card either changes the squad or
                    // opens the player's page.
                    if (isEditable) {
                        toggleSquad(player);
                    } else {
                        Intent intent = new Intent(mContext, PlayerViewActivity.class);
                        intent.putExtra("player", Constants.gson.toJson(player));
                        intent.putExtra("tournament", Constants.gson.toJson(tournament));
                        mContext.startActivity(intent);
                    }
                }
            };
            // The card and its image respond to taps in the same way.
            holder.card_view.setOnClickListener(click);
            holder.media.setOnClickListener(click);
        }
    }
}
