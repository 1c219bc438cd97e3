/*
 * Lets a scorer pick the two opening batsmen and the opening bowler before an innings starts, then
 * registers the innings with the server and opens the scoring screen. When the view is created,
 * setInningDetails fills the shared inning object from the match and the stored session ids. Each
 * of the three cards opens a player-selection dialog bound to that same inning, and every dialog
 * dismissal calls setData to redraw the cards and recount the picks. save sends the request only
 * once that count reaches three, and on a reply of "1" hands the inning and match as JSON to the
 * scorer activity.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.players_dialog.PlayerSelectionDialog;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.MatchScorerActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.MatchInning;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectStrikerFragment extends CricketFragment {

    @BindView(R.id.team_layout_a)
    CardView team_a_card;
    @BindView(R.id.name_a)
    TextView name_a;
    @BindView(R.id.image_a)
    ImageView media_a;
    @BindView(R.id.image_a_circle)
    CircleImageView media_a_circle;

    @BindView(R.id.team_layout_b)
    CardView team_b_card;
    @BindView(R.id.name_b)
    TextView name_b;
    @BindView(R.id.image_b)
    ImageView media_b;
    @BindView(R.id.image_b_circle)
    CircleImageView media_b_circle;

    @BindView(R.id.bowler_layout)
    CardView bowler_card;
    @BindView(R.id.bowler_name)
    TextView bowler_name;
    @BindView(R.id.bowler_image)
    ImageView bowler_media;
    @BindView(R.id.bowler_image_circle)
    CircleImageView bowler_media_circle;

    @BindView(R.id.save)
    TextView save;

    Unbinder unbinder;
    int selector_color= Constants.colors_light[1];

    /**
     * Shared with every selection dialog through setInning; setData reads batsman1, batsman2 and
     * bowler back from it after each dialog closes, and save serialises it into both the request
     * and the intent.
     */
    MatchInning inning=new MatchInning();
    ProgressDialog progress;
    /**
     * Replaced by a fresh dialog on every card tap, so only the most recently opened one is held
     * here.
     */
    PlayerSelectionDialog playerSelectionPopup;
    /**
     * Number of filled slots, from 0 to 3; setData rebuilds it from scratch instead of adding one
     * per pick, so choosing the same slot twice still counts once.
     */
    int selected=0;

    /**
     * Any inn other than 2, for example 0 on a match with no innings yet, is treated as the first
     * innings and also resets match.curr_inn to 1. The second innings takes its team id from
     * match.tid_ball and the first from match.tid_bat. Session and user ids come from Prefs, and
     * the user is recorded as creator.
     */
    private void setInningDetails(int inn) {
        if(inn==2){
            inning.toid=match.toid;
            inning.mid=match.mid;
            inning.tid=match.tid_ball;
            inning.inn=inn;
            inning.sid= Prefs.get().getSid();
            inning.uid=Prefs.get().getUid();
            inning.creator=inning.uid;
            inning.overs=match.overs;

        } else{
            inning.toid=match.toid;
            inning.mid=match.mid;
            inning.tid=match.tid_bat;
            inning.inn=1;
            match.curr_inn=1;
            inning.sid= Prefs.get().getSid();
            inning.uid=Prefs.get().getUid();
            inning.creator=inning.uid;
            inning.overs=match.overs;
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Start Inning");
        // Has to run before any card can be tapped, because each card listener compares inning.tid
        // against match.tid1.
        setInningDetails(match.curr_inn);
        progress=new ProgressDialog(getActivity());
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("saving changes...");


        team_a_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerSelectionPopup = new PlayerSelectionDialog(getActivity(), 1);
                playerSelectionPopup.setTournament(tournament);
                playerSelectionPopup.setInning(inning);
                playerSelectionPopup.setMatch(match);
                // Batsmen come from the team holding the inning's id: if inning.tid equals
                // match.tid1 the dialog lists teamA, otherwise teamB.
                if(inning.tid.equals(match.tid1)){
                    playerSelectionPopup.setTitle(match.teamA.name);
                    playerSelectionPopup.setTeam(match.teamA);
                }else {
                    playerSelectionPopup.setTitle(match.teamB.name);
                    playerSelectionPopup.setTeam(match.teamB);
                }
                playerSelectionPopup.show();

                // Redrawing on dismiss rather than on a selection callback refreshes the cards
                // however the dialog is closed.
                playerSelectionPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setData();
                    }
                });
            }
        });
        team_b_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 2 picks the second batsman, drawn from the same batting team as the first
                // card.
                playerSelectionPopup = new PlayerSelectionDialog(getActivity(), 2);
                playerSelectionPopup.setTournament(tournament);
                playerSelectionPopup.setInning(inning);
                playerSelectionPopup.setMatch(match);
                if(inning.tid.equals(match.tid1)){
                    playerSelectionPopup.setTitle(match.teamA.name);
                    playerSelectionPopup.setTeam(match.teamA);
                }else {
                    playerSelectionPopup.setTitle(match.teamB.name);
                    playerSelectionPopup.setTeam(match.teamB);
                }
                playerSelectionPopup.show();

                playerSelectionPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setData();
                    }
                });
            }
        });
        bowler_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 3 picks the bowler, so the team choice is inverted: teamB when the inning
                // belongs to tid1, otherwise teamA.
                playerSelectionPopup = new PlayerSelectionDialog(getActivity(), 3);
                playerSelectionPopup.setTournament(tournament);
                playerSelectionPopup.setInning(inning);
                playerSelectionPopup.setMatch(match);
                if(inning.tid.equals(match.tid1)){
                    playerSelectionPopup.setTitle(match.teamB.name);
                    playerSelectionPopup.setTeam(match.teamB);
                }else {
                    playerSelectionPopup.setTitle(match.teamA.name);
                    playerSelectionPopup.setTeam(match.teamA);
                }
                playerSelectionPopup.show();

                playerSelectionPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setData();
                    }
                });
            }
        });
    }

    private void setData() {
        // recount the chosen players each time a selection dialog closes
        selected=0;
        // Each slot that is set adds one to the count and writes its name; unset slots keep
        // whatever the card showed before.
        if(inning.batsman1!=null){
            selected++;
            name_a.setText(inning.batsman1.name);
            // A non-empty image swaps the plain image view for the circular one and loads the
            // image through Glide, showing the placeholder while loading and cric_image on
            // failure. An empty image leaves the plain view in place.
            if(!inning.batsman1.image.isEmpty()){
                media_a.setVisibility(View.GONE);
                media_a_circle.setVisibility(View.VISIBLE);
                GlideApp.with(getActivity())
                        .load(inning.batsman1.image)
                        .placeholder(Constants.placeholder)
                        .error(R.drawable.cric_image)
                        .into(media_a_circle);
            }
        }if(inning.batsman2!=null){
            selected++;
            name_b.setText(inning.batsman2.name);
            if(!inning.batsman2.image.isEmpty()){
                media_b.setVisibility(View.GONE);
                media_b_circle.setVisibility(View.VISIBLE);
                GlideApp.with(getActivity())
                        .load(inning.batsman2.image)
                        .placeholder(Constants.placeholder)
                        .error(R.drawable.cric_image)
                        .into(media_b_circle);
            }
        }if(inning.bowler!=null){
            selected++;
            bowler_name.setText(inning.bowler.name);
            if(!inning.bowler.image.isEmpty()){
                bowler_media.setVisibility(View.GONE);
                bowler_media_circle.setVisibility(View.VISIBLE);
                GlideApp.with(getActivity())
                        .load(inning.bowler.image)
                        .placeholder(Constants.placeholder)
                        .error(R.drawable.cric_image)
                        .into(bowler_media_circle);
            }
        }
    }

    @OnClick(R.id.save)
    public void save(){

        // validateEmpty returns true only when all three players are chosen, so the negation shows
        // the warning and sends nothing.
        if(!validateEmpty()){
            Toast.makeText(getActivity(), "Please provide complete information!", Toast.LENGTH_SHORT).show();
        } else {
            // The bowling side's id is taken from the other innings: for inning.inn 1 it asks
            // match.getInningTid(2), and for any other value getInningTid(1).
            String URL="https://samaj.example/samaj/api/addInning?"+inning.getStrikeSelectionParams()+"&tid_ball="+match.getInningTid(inning.inn==1?2:1);
            Constants.requestURL(getActivity(), URL, new Constants.VolleyResponse() {
                @Override
                public void onResponse(String response) {
                    progress.dismiss();
                    // Only the exact body "1" counts as success; any other body just dismisses the
                    // progress dialog with no message.
                    if(response.equals("1")){
                        Intent intent = new Intent(getContext(), MatchScorerActivity.class);
                        intent.putExtra("inning", Constants.gson.toJson(inning));
                        intent.putExtra("match", Constants.gson.toJson(match));
                        intent.putExtra("team", Constants.gson.toJson(inning));

                        startActivity(intent);
                        // Closes this selection step with a back press once the scorer activity
                        // has been launched.
                        getActivity().onBackPressed();

                    }
                }
                @Override
                public void onError(VolleyError error) {
                    progress.dismiss();
                    // A 401 reports missing authorisation, and a null networkResponse means no
                    // reply reached the device; other HTTP error codes show no message.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        Toast.makeText(getActivity(), "You are not authorized.", Toast.LENGTH_SHORT).show();
                    } else if (error.networkResponse == null) {
                        Toast.makeText(getActivity(), "Check your internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private boolean validateEmpty() {
        return selected>=3;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cricket_striker, container, false);
        // Binding here, before onViewCreated runs, ensures the cards and text views exist when the
        // listeners are attached and when setData writes to them.
        unbinder= ButterKnife.bind(this, v);
        save.setVisibility(View.GONE);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
