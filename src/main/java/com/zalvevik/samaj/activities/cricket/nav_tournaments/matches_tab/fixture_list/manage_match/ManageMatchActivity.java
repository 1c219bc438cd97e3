/*
 * Runs the steps of starting a tournament match in one content frame: the squad view (id 1006),
 * the toss (1004) and opening striker selection (1005). The intent extras supply the match and
 * tournament as JSON plus the starting step id, and that first screen is shown once the options
 * menu is created. Tapping the save menu item runs handleSave. Depending on fragment_id, it either
 * asks for confirmation and moves on, or calls save on the current fragment.
 * saveAllPlayersToDBandSelectStrike downloads the match's players into local ObjectBox storage and
 * then opens striker selection. fragment and fragment_id are shared state that always change
 * together and decide which save applies.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.MatchTeamsTabFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Tournament;

import io.objectbox.Box;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageMatchActivity extends AppCompatActivity {
    Match match = new Match();
    /**
     * Local ObjectBox store for players, filled by saveAllPlayersToDBandSelectStrike.
     */
    Box<Player> playerBox;
    Bundle extras;
    /**
     * Id of the step on screen. Bundle.getInt returns 0 when the "fragment" extra is absent.
     */
    int fragment_id = 0;
    MenuItem saveItem;
    Tournament tournament;
    CricketFragment fragment;
    MaterialDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Select Squad");
        playerBox = Storage.get().boxStore.boxFor(Player.class);
        // Indeterminate dialog that the user cannot dismiss; it stays up from the start of the
        // player download until its response or error.
        progress = new MaterialDialog.Builder(this)
                .title("Saving Match")
                .content("please wait...")
                .progress(true, 0)
                .cancelable(false)
                .progressIndeterminateStyle(true)
                .build();
        extras = getIntent().getExtras();
        if(extras != null) {
            match = Constants.gson.fromJson(extras.getString("match"), Match.class);
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
            fragment_id = extras.getInt("fragment");
            if(match != null) {
                match.setTeams();
            }
        }
    }

    /**
     * Acts on the step recorded in fragment_id. The casts rely on displaySelectedScreen having set
     * fragment and fragment_id together.
     */
    private void handleSave() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        switch (fragment_id) {
            case 1006:
                alertDialog.setTitle("Go For Toss?");
                // Lists both team names with their playing counts so the squads can be checked
                // before the toss.
                alertDialog.setMessage(match.name1+"\n"+"Playing: "+match.playing1+"\n\n"+match.name2+"\n"+"Playing: "+match.playing2);
                alertDialog.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves to the toss screen without a back stack entry, so it replaces the
                        // squad view outright.
                        displaySelectedScreen(1004, false);
                    }
                });
                alertDialog.setNegativeButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                break;
            case 1004:
                ((TossFragment)fragment).save();
                break;
            case 1005:
                alertDialog.setTitle("Start Scoring?");
                // Striker selection is the last step before scoring, so its save needs explicit
                // confirmation.
                alertDialog.setMessage("You won't be able to make changes in squads and toss after scoring is started.");
                alertDialog.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((SelectStrikerFragment)fragment).save();
                    }
                });
                alertDialog.setNegativeButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                break;
        }
    }

    /**
     * Builds the fragment for a step id and gives it both the parsed match object and the raw
     * match JSON from the extras. Any id other than 1004, 1005 or 1006 shows TossFragment but
     * stores that id in fragment_id.
     */
    public void displaySelectedScreen(int id, boolean backStack) {
        fragment = null;
        switch (id) {
            case 1006:
                fragment = new MatchTeamsTabFragment();
                break;
            case 1004:
                fragment = new TossFragment();
                break;
            case 1005:
                fragment = new SelectStrikerFragment();
                break;
            default:
                fragment = new TossFragment();
                break;
        }
        Bundle args = new Bundle();
        args.putString("match", extras.getString("match"));
        if(fragment != null) {
            fragment_id = id;
            fragment.setMatch(match);
            fragment.setTournament(tournament);
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in the frame, so only one step is ever shown.
            ft.replace(R.id.content_frame1, fragment);
            ft.commit();
            if(backStack) {
                ft.addToBackStack(null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form, menu);
        saveItem = menu.findItem(R.id.save);
        // The first screen is placed here, after the save item exists, rather than in onCreate.
        displaySelectedScreen(fragment_id, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Save Button
            handleSave();
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the whole activity instead of going back one step.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveAllPlayersToDBandSelectStrike() {
        // Writes the session's sid and uid onto the match before its query parameters are built
        // into the URL.
        match.sid = Prefs.get().getSid();
        match.uid = Prefs.get().getUid();
        String URL = "https://backend.example/api/fetchPlayerList?"+match.getParams()+"&mode=match_data";
        progress.show();
        VolleySingleton.getInstance(this).
                addToRequestQueue(
                        new VolleyStringRequest(Request.Method.GET, Constants.getURL(URL),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            JSONArray a = jObj.getJSONArray("list");
                                            for(int i = 0 ; i < a.length() ; i++) {
                                                JSONObject o = (JSONObject) a.get(i);
                                                Player p = Constants.gson.fromJson(o.toString(), Player.class);
                                                p.setUid(p.uid);
                                                // ObjectBox put inserts each player or updates it by
                                                // id, so fetching again does not duplicate stored
                                                // players.
                                                playerBox.put(p);
                                            }
                                            // Opens striker selection only after every player is
                                            // stored. On a parse error the current screen stays.
                                            displaySelectedScreen(1005, false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Dismissed after both success and parse failure, so the
                                        // dialog never stays up.
                                        progress.dismiss();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error only closes the dialog, and no message is shown.
                                progress.dismiss();
                            }
                        }
                        ));
    }
}
