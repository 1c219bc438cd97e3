/*
 * Records the toss for a match: who won it and whether the winner bats or bowls. Tapping a team
 * card stores its id in match.tid_toss and clears any earlier bat or bowl choice; tapping bat or
 * ball then derives tid_bat and tid_ball from that winner. save sends the match's toss parameters
 * and, on success, hands control to ManageMatchActivity to save players and choose the striker.
 * The views bound in onCreateView must exist before onViewCreated reads the match and draws both
 * teams.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match;

import android.app.ProgressDialog;
import android.graphics.Color;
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

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

public class TossFragment extends CricketFragment {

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

    @BindView(R.id.ball_layout)
    CardView ball_card;
    @BindView(R.id.bat_layout)
    CardView bat_card;

    @BindView(R.id.save)
    TextView save;

    Unbinder unbinder;
    /**
     * Background for the selected team card and the selected bat or ball card; unselected cards
     * are reset to white.
     */
    int selector_color= Constants.colors_light[1];

    /**
     * Cancelable dialog, shown only while the save request is in flight.
     */
    ProgressDialog progress;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Set Toss Details");
        progress=new ProgressDialog(getActivity());
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("saving changes...");
        setData();

        // The save button starts hidden, and tid_toss is cleared, so no earlier toss counts until
        // a team card is tapped.
        save.setVisibility(View.GONE);
        match.tid_toss=null;
        team_a_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old bat/ball choice referred to the previous toss winner, so it is cleared
                // before the new winner is stored.
                resetBattingBowling();
                match.tid_toss=match.tid1;
                team_a_card.setCardBackgroundColor(selector_color);
                team_b_card.setCardBackgroundColor(Color.WHITE);
            }
        });
        team_b_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetBattingBowling();
                match.tid_toss=match.tid2;
                team_a_card.setCardBackgroundColor(Color.WHITE);
                team_b_card.setCardBackgroundColor(selector_color);
            }
        });

        bat_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The winner bats: when tid_toss equals tid2, team 2 bats and team 1 bowls. Any
                // other tid_toss, null included, makes team 1 bat.
                if(match.tid2.equals(match.tid_toss)){
                    match.tid_bat=match.tid2;
                    match.tid_ball=match.tid1;
                }else{
                    match.tid_bat=match.tid1;
                    match.tid_ball=match.tid2;
                }
                ball_card.setCardBackgroundColor(Color.WHITE);
                bat_card.setCardBackgroundColor(selector_color);
            }
        });
        ball_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The winner bowls: if team 1 won, team 2 bats; otherwise team 1 bats. For
                // example, if team B won and ball is tapped, tid1 does not equal tid_toss, so team
                // 1 bats and team 2 bowls.
                if(match.tid1.equals(match.tid_toss)){
                    match.tid_bat=match.tid2;
                    match.tid_ball=match.tid1;
                }else{
                    match.tid_bat=match.tid1;
                    match.tid_ball=match.tid2;
                }
                ball_card.setCardBackgroundColor(selector_color);
                bat_card.setCardBackgroundColor(Color.WHITE);
            }
        });
    }

    /**
     * Fills both team cards from the match. A non-empty image goes into the circular view via
     * Glide; otherwise the plain view shows a letter avatar colored from the team id. image1 and
     * image2 must not be null, since isEmpty is called on them.
     */
    private void setData() {
        name_a.setText(match.name1);
        if(!match.image1.isEmpty()){
            media_a_circle.setVisibility(View.VISIBLE);
            media_a.setVisibility(View.GONE);
            GlideApp.with(getActivity()).load(match.image1).placeholder(Constants.placeholder).error(R.drawable.cric_image).into(media_a_circle);
        }else{
            media_a_circle.setVisibility(View.GONE);
            media_a.setVisibility(View.VISIBLE);
            media_a.setImageDrawable(Constants.avatarBuilder.buildRound(
                    Constants.getNameLetters(match.name1),
                    ColorGenerator.MATERIAL.getColor(match.tid1)));
        }
        name_b.setText(match.name2);
        if(!match.image2.isEmpty()){
            media_b_circle.setVisibility(View.VISIBLE);
            media_b.setVisibility(View.GONE);
            GlideApp.with(getActivity()).load(match.image2).placeholder(Constants.placeholder).error(R.drawable.cric_image).into(media_b_circle);
        }else{
            media_b_circle.setVisibility(View.GONE);
            media_b.setVisibility(View.VISIBLE);
            media_b.setImageDrawable(Constants.avatarBuilder.buildRound(
                    Constants.getNameLetters(match.name2),
                    ColorGenerator.MATERIAL.getColor(match.tid2)));
        }
    }

    @OnClick(R.id.save)
    public void save(){
        // Both the toss winner and a bat/bowl choice are required; tid_ball is always set together
        // with tid_bat, so it needs no check of its own.
        if(!validateEmpty()){
            Toast.makeText(getActivity(), "Please provide complete information!", Toast.LENGTH_SHORT).show();
        } else {
            progress.show();
            String URL="https://samaj.example/samaj/api/addMatch"+match.getTossParams();
            Constants.requestURL(getActivity(), URL, new Constants.VolleyResponse() {
                @Override
                public void onResponse(String response) {
                    // The next step runs only after the server has accepted the toss, and it
                    // requires the host activity to be ManageMatchActivity, or the cast throws.
                    progress.dismiss();
                    ((ManageMatchActivity)getActivity()).saveAllPlayersToDBandSelectStrike();
                }
                @Override
                public void onError(VolleyError error) {
                    progress.dismiss();
                    // A 401 and a missing response each get a message; other HTTP errors close the
                    // dialog without one, and any exception thrown while showing a toast is
                    // swallowed.
                    try {
                        if (error.networkResponse!=null && error.networkResponse.statusCode == 401) {
                            Toast.makeText(getActivity(), "You are not authorized.", Toast.LENGTH_SHORT).show();
                        } else if (error.networkResponse==null) {
                            Toast.makeText(getActivity(), "Check your internet connection.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignor){

                    }
                }
            });
        }
    }

    private void resetBattingBowling() {
        match.tid_bat=null;
        match.tid_ball=null;
        bat_card.setCardBackgroundColor(Color.WHITE);
        ball_card.setCardBackgroundColor(Color.WHITE);
    }

    private boolean validateEmpty() {
        return match.tid_bat!=null && match.tid_toss!=null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cricket_toss, container, false);
        // The returned Unbinder is kept in unbinder; the views bound here are the ones
        // onViewCreated reads.
        unbinder= ButterKnife.bind(this, v);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
