/*
 * Runs the live ball-by-ball scoring screen for one cricket inning. Scoring buttons and dialogs
 * build a BallStats for each delivery, addScore applies it to the inning and player counters, and
 * undoScore reverses it. Each recorded or undone ball is written to the local ObjectBox stores and
 * then uploaded by syncBalls, which drops confirmed balls from the local box and, at startup,
 * chains into fetchInning to rebuild the inning, players and current over from the server. After
 * every ball, checkInningComplete and checkOverChange decide whether to show an over, inning, tie
 * or game-over summary, and that summary leads to bowler selection, the next inning or the end of
 * the match. The inning only exists after onCreateOptionsMenu has started that sync-then-fetch
 * chain, and the visibility of the save menu item serves as the marker that unsynced balls remain.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.global.activity.match_activity.MatchViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.ManageMatchActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.players_dialog.PlayerSelectionDialog;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs.BatsmanSelector;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs.DismissDialog;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs.EndInningsDialog;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs.EndMatchDialog;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs.NoBallDialog;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs.SuperOverEndMatchDialog;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs.WideBallDialog;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.OkHttpSingleton;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.BallStatsData;
import com.zalvevik.samaj.models.BallStats_;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Player_;
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.Tournament;

import io.objectbox.Box;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.text.InputType.TYPE_CLASS_NUMBER;

/**
 * Activity that owns all scoring state for the open inning. The two ball lists, the strike fields
 * on inning and the dialog flags below are shared by the click handlers, the dialog callbacks and
 * the network callbacks.
 */
public class MatchScorerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Ball number of the latest recorded ball. onClick pre-increments it for each new ball,
     * addScore copies it back from the ball, undoScore sets it to the undone ball's number minus
     * one, and fetchInning restores it from the last ball of the current over.
     */
    int last_ball_no=0;

    /**
     * Tapping either card goes through strike1 or strike2 to move the strike by hand.
     */
    @BindView(R.id.batsman_card1) CardView batsman_card1;
    @BindView(R.id.batsman_card2) CardView batsman_card2;

    /**
     * Only one of the two indicators is visible at a time; it marks the batsman on strike and is
     * kept in step with inning.s_uid by toggleStrike, setStrike and the manual strike dialogs.
     */
    @BindView(R.id.bat_radio1)    ImageView bat_radio1;
    @BindView(R.id.bat_radio2)    ImageView bat_radio2;

    @BindView(R.id.batsman1) TextView batsman1;
    @BindView(R.id.bat_score1) TextView bat_score1;
    @BindView(R.id.batsman2) TextView batsman2;
    @BindView(R.id.bat_score2) TextView bat_score2;

    @BindView(R.id.bowler) TextView bowler_name;
    @BindView(R.id.bowler_stat) TextView bowler_stat;

    /**
     * Run buttons; onClick maps each one to a fixed run value, and four and six also set
     * isBoundary.
     */
    @BindView(R.id.one)  CardView one;
    @BindView(R.id.two)  CardView two;
    @BindView(R.id.three) CardView three;
    @BindView(R.id.four)  CardView four;
    @BindView(R.id.six)   CardView six;

    @BindView(R.id.undo) CardView undo;

    /**
     * Extra-type buttons. Wide and no ball open their own dialogs with isCount 0, while leg bye
     * and bye ask for runs that go to ball.extra.
     */
    @BindView(R.id.wd)  CardView wd;
    @BindView(R.id.nb)  CardView nb;
    @BindView(R.id.lb) CardView lb;
    @BindView(R.id.bye) CardView bye;

    /**
     * Horizontal strip that shows only over_balls, the balls of the current over.
     */
    @BindView(R.id.ball_recyclerView) RecyclerView ball_recyclerView;

    @BindView(R.id.extra) CardView extra;
    @BindView(R.id.zero)  CardView zero;
    @BindView(R.id.out) CardView out;
    @BindView(R.id.over_detail) TextView over;

    @BindView(R.id.status) TextView status;
    @BindView(R.id.total_score) TextView total_score;
    @BindView(R.id.loading) ProgressBar loading;

    /**
     * balls holds every ball of the inning known to this screen, in order; over_balls is the
     * subset whose o equals currentOver. The adapter keeps a reference to over_balls, so that list
     * must be changed in place and never reassigned.
     */
    List<BallStats> balls=new ArrayList<>(),over_balls=new ArrayList<>();

    /**
     * Local stores. ballBox keeps balls that the server has not yet confirmed, and playerBox keeps
     * the players of this match with their running counters.
     */
    Box<BallStats> ballBox;
    Box<Player> playerBox;
    MatchInning inning;
    /**
     * Most recent entry of balls, or null when there is none; undoScore reads its batsmen and
     * bowler when stepping back into the previous over.
     */
    BallStats lastBall;

    private BallAdapter adapter;
    LinearLayoutManager layoutManager;

    MaterialDialog progress;

    /**
     * Menu items assigned in onCreateOptionsMenu. When saveItem is visible, unsynced balls exist;
     * endInning, endMatch and the end-inning menu action check this before they act.
     */
    MenuItem saveItem,endInningItem,endMatchItem;

    Toolbar toolbar;
    String toid;
    Match match;
    Team team,firstInningTeam;
    Tournament tournament;

    /**
     * Value typed in the change-overs dialog; it keeps its previous value when the input does not
     * parse.
     */
    int maxOvers;

    /**
     * Set while a scoring dialog is open and cleared by that dialog's dismiss listener, so onClick
     * ignores taps until the dialog closes.
     */
    boolean isShowingDialog=false;
    /**
     * End reason sent with the end-inning and end-match requests; isAllOut sets it to allout, and
     * no code in this class resets it.
     */
    String endType="";
    /**
     * Shared guard for the over, inning, tie and game-over summary dialogs. checkInningComplete
     * and checkOverChange run after every ball and after each fetch, and this guard makes them
     * show at most one summary at a time. Each dialog's buttons, or the dismissal of the bowler
     * selection, clear it.
     */
    boolean overCompleteDialogShown=false;

    /**
     * Slot, 1 or 2, of the batsman being replaced in changeBatsman; the selection dialog's dismiss
     * listener reads it again to give the new batsman the strike.
     */
    int bat=0;
    /**
     * Over number being scored; new balls take it as o. fetchInning only moves it forward,
     * changeBowler advances it when a new over starts, and undoScore can move it back.
     */
    int currentOver=1;
    /**
     * True while an upload is in flight. syncBalls does nothing while it is set, and the failure
     * callback or completeResponse clears it.
     */
    boolean isSyncing=false;
    /**
     * Counter that is only printed in the sync log.
     */
    int syncCount=0;

    /**
     * Binds the views, opens the local stores, wires the scoring buttons and reads the match and
     * tournament JSON from the intent. The inning itself is not loaded here but after the menu is
     * created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cricket_scorer_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        ButterKnife.bind(this);
        batsman1.setSelected(true);
        batsman2.setSelected(true);
        bowler_name.setSelected(true);

        ballBox = Storage.get().boxStore.boxFor(BallStats.class);
        playerBox=Storage.get().boxStore.boxFor(Player.class);

        // The strike marker starts on batsman 1; later changes go through toggleStrike and
        // setStrike, which also update inning.s_uid and inning.ns_uid.
        bat_radio1.setVisibility(View.VISIBLE);
        bat_radio2.setVisibility(View.INVISIBLE);


        Bundle extras = getIntent().getExtras();

        // The adapter is built over over_balls before any data exists; later fills of that list,
        // followed by notifyDataSetChanged, refresh the strip.
        adapter=new BallAdapter(this,over_balls,ball_recyclerView);
        layoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        ball_recyclerView.setLayoutManager(layoutManager);
        ball_recyclerView.setItemAnimator(new DefaultItemAnimator());
        ball_recyclerView.setAdapter(adapter);

        // Built once and reused as the blocking progress dialog by fetchInning, by fetchPlayers
        // and by syncBalls when it also fetches the inning.
        progress=new MaterialDialog.Builder(this).title("Resuming Match")
                .content("please wait...")
                .progress(true,0)
                .cancelable(false)
                .progressIndeterminateStyle(true)
                .build();

        // The scoring buttons are wired only when the intent carries a match; without extras the
        // screen shows just a title.
        if(extras!=null) {
            match = Constants.gson.fromJson(extras.getString("match"), Match.class);
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
            // setTeams runs before getCurrentTeam and getInningTeam supply the batting team and
            // the first-inning team. checkInningComplete uses the first-inning team's r as the
            // target.
            match.setTeams();
            adapter.setMatch(match);

            team = match.getCurrentTeam();
            firstInningTeam = match.getInningTeam(1);
            setTitle(team.name);




            zero.setOnClickListener(this);
            one.setOnClickListener(this);
            two.setOnClickListener(this);
            three.setOnClickListener(this);
            four.setOnClickListener(this);
            six.setOnClickListener(this);
            extra.setOnClickListener(this);

            nb.setOnClickListener(this);
            wd.setOnClickListener(this);
            lb.setOnClickListener(this);
            bye.setOnClickListener(this);
            out.setOnClickListener(this);

            undo.setOnClickListener(this);

        }
        else {
            setTitle("Match Scorer");
        }

        // Tapping the score opens the match view with the current match and a Tournament built
        // only from match.toid.
        total_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MatchScorerActivity.this, MatchViewActivity.class);
                intent.putExtra("match",Constants.gson.toJson(match));
                intent.putExtra("tournament",Constants.gson.toJson(new Tournament(match.toid)));

                startActivity(intent);
            }
        });

    }

    /**
     * Swaps striker and non-striker. If batsman2 is on strike, batsman1 takes it; in every other
     * case batsman2 does, whatever s_uid held before. The marker icons and inning.s_uid/ns_uid
     * change together, and the printed lines are diagnostics only. It is called after a ball whose
     * shouldChangeStrikeForNextBall is true and when a new over starts.
     */
    private void toggleStrike() {
        if(inning.s_uid.equals(inning.batsman2.uid)){
            bat_radio1.setVisibility(View.VISIBLE);
            bat_radio2.setVisibility(View.INVISIBLE);
            inning.s_uid=""+inning.batsman1.uid;
            inning.ns_uid=""+inning.batsman2.uid;
            System.out.println(inning.batsman2.name+": suid:"+inning.s_uid+": b2uid:"+inning.batsman2.uid);
        }else {
            System.out.println("b2name:"+inning.batsman2.name+": suid:"+inning.s_uid+": b2uid:"+inning.batsman2.uid);
            System.out.println("b1name:"+inning.batsman1.name+": nsuid:"+inning.ns_uid+": b1uid:"+inning.batsman1.uid);
            System.out.println(inning.batsman2.name+": 1");
            System.out.println(inning.batsman2.name+": 1");
            bat_radio2.setVisibility(View.VISIBLE);
            bat_radio1.setVisibility(View.INVISIBLE);
            inning.s_uid=""+inning.batsman2.uid;
            inning.ns_uid=""+inning.batsman1.uid;
        }
    }
    /**
     * Puts the given uid on strike. A uid matching batsman1 selects batsman1, and any other value
     * selects batsman2, so an unknown uid lands on batsman2.
     */
    private void setStrike(String uid){
        if(uid.equals(inning.batsman1.uid)){
            bat_radio1.setVisibility(View.VISIBLE);
            bat_radio2.setVisibility(View.INVISIBLE);
            inning.s_uid=""+inning.batsman1.uid;
            inning.ns_uid=""+inning.batsman2.uid;
        }else {
            bat_radio2.setVisibility(View.VISIBLE);
            bat_radio1.setVisibility(View.INVISIBLE);
            inning.s_uid=""+inning.batsman2.uid;
            inning.ns_uid=""+inning.batsman1.uid;
        }
    }

    /**
     * Manual strike change to batsman 1. It asks for confirmation only when batsman 1 is not
     * already on strike, and on OK it sets the marker and the strike uids directly without
     * recording a ball.
     */
    @OnClick(R.id.batsman_card1)
    public void strike1(){
        if(!inning.s_uid.equals(inning.batsman1.uid)){
            new MaterialDialog.Builder(this).title("Change Strike").content("Do you want to manually change strike?")
                    .positiveText("OK")
                    .icon(getResources().getDrawable(R.drawable.bat))
                    .maxIconSize(100)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            bat_radio1.setVisibility(View.VISIBLE);
                            bat_radio2.setVisibility(View.INVISIBLE);
                            inning.s_uid=""+inning.batsman1.uid;
                            inning.ns_uid=""+inning.batsman2.uid;
                        }
                    }).cancelable(false).negativeText("CANCEL").show();

        }
    }
    /**
     * Mirror of strike1 for batsman 2, with the same confirmation and the same direct update of
     * the marker and uids.
     */
    @OnClick(R.id.batsman_card2)
    public void strike2(){
        if(!inning.s_uid.equals(inning.batsman2.uid)){
            new MaterialDialog.Builder(this).title("Change Strike").content("Do you want to manually change strike?")
                    .positiveText("OK").icon(getResources().getDrawable(R.drawable.bat_f)).maxIconSize(100)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            bat_radio2.setVisibility(View.VISIBLE);
                            bat_radio1.setVisibility(View.INVISIBLE);
                            inning.s_uid=""+inning.batsman2.uid;
                            inning.ns_uid=""+inning.batsman1.uid;
                        }
                    }).cancelable(false).negativeText("CANCEL").show();
        }
    }



    /**
     * Single entry point for the scoring buttons. It builds a fresh BallStats carrying the inning
     * keys and the user's uid and sid, and fills the delivery snapshot for anything but undo. It
     * then routes by view id either straight to addScore or to a dialog handler that calls
     * addScore once confirmed. Because the method is synchronized, two taps are handled one after
     * the other.
     */
    @Override
    synchronized public void onClick(View view) {
        // undo is always allowed; scoring only while the inning and the current over are still open
        if(!isShowingDialog && (view.getId()==R.id.undo || !checkInningComplete() && (!(over_balls.size()>0) || !checkOverChange()))){
            // The uid and sid come from Prefs. For undo this object is built but not used, since
            // handleUndo works on the last entry of balls.
            BallStats ball=new BallStats(inning.toid,inning.tid,inning.mid,inning.inn, Prefs.get().getUid(),Prefs.get().getSid());
            if(view.getId()!=R.id.undo) {
                ball.s_uid = inning.s_uid;
                ball.ns_uid = inning.ns_uid;
                ball.b_uid = inning.bowler.uid;
                ball.b_name = inning.bowler.name;
                // The pre-increment gives the next number, e.g. 17 after ball 16; setIID is called
                // only once ball_no is in place.
                ball.ball_no = ++last_ball_no;
                ball.setIID();
                ball.ballType = getString(R.string.normal);
                // The batsman and bowler objects are shared with inning, so addScore's counter
                // updates made through the ball also change what inning shows.
                ball.batsman1=inning.batsman1;
                ball.batsman2=inning.batsman2;
                ball.bowler=inning.bowler;

                System.out.println("LastBall Add: " + last_ball_no);
            }
            else {
                System.out.println("LastBall Undo: " + last_ball_no);
            }
            switch (view.getId()) {
                // Plain run buttons set r and isCount 1, which is the only value that makes
                // addScore advance inning.b and the bowler's b.
                case R.id.zero:
                    ball.r = 0;
                    ball.isCount = 1;
                    addScore(ball);
                    updateUI();
                    break;
                // Undo skips the inning and over checks, so it stays possible after an over or the
                // inning has completed.
                case R.id.undo:
                    handleUndo();
                    break;
                case R.id.one:
                    ball.r = 1;
                    ball.isCount = 1;
                    addScore(ball);
                    updateUI();
                    break;
                case R.id.two:
                    ball.r = 2;
                    ball.isCount = 1;
                    addScore(ball);
                    updateUI();
                    break;
                case R.id.three:
                    ball.r = 3;
                    ball.isCount = 1;
                    addScore(ball);
                    updateUI();
                    break;
                case R.id.four:
                    ball.r = 4;
                    ball.isBoundary=1;
                    ball.isCount = 1;
                    addScore(ball);
                    updateUI();
                    break;
                case R.id.six:
                    ball.r = 6;
                    ball.isBoundary=1;
                    ball.isCount = 1;
                    addScore(ball);
                    updateUI();
                    break;
                case R.id.out:
                    handleOut(ball);
                    break;
                case R.id.nb:
                    handleNoBall(ball);
                    break;
                case R.id.wd:
                    handleWideBall(ball);
                    break;
                case R.id.lb:
                    handleLegBye(ball);
                    break;
                case R.id.bye:
                    handleBye(ball);
                    break;
                case R.id.extra:
                    handleMoreRuns(ball);
                    break;
            }
        }

    }
    /**
     * Asks for a typed run count of at most two characters and records it as runs off the bat on a
     * counted ball. Text that does not parse leaves the ball unrecorded, because the exception is
     * dropped before addScore runs.
     */
    private void handleMoreRuns(final BallStats ball) {
        if(!isShowingDialog) {
            isShowingDialog=true;
            ball.isCount = 1;
            final MaterialDialog dialog = new MaterialDialog.Builder(this).title("Manual Runs").content("Enter runs:")
                    .inputType(TYPE_CLASS_NUMBER).inputRange(1, 2).input("runs", "0", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            try {
                                ball.r = Integer.parseInt(input.toString());
                                addScore(ball);
                                updateUI();
                            }
                            catch (Exception e){}
                        }
                    }).cancelable(false).positiveText("OK").negativeText("CANCEL").show();

            // This listener is what lets onClick accept taps again once the dialog closes, whether
            // by OK or CANCEL.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isShowingDialog=false;
                }
            });
        }
    }

    /**
     * Counted delivery whose typed runs go to ball.extra with the bye extra type while ball.r
     * stays 0. addScore therefore adds nothing to the striker's r but still counts the ball as
     * faced.
     */
    private void handleBye(final BallStats ball) {
        if(!isShowingDialog){
            isShowingDialog=true;
            ball.isCount = 1;
            MaterialDialog dialog = new MaterialDialog.Builder(this).title(" Bye Ball")
                    .content("Enter runs for bye ball:").inputType(TYPE_CLASS_NUMBER).inputRange(1, 2).input("runs", "1", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            try {
                                ball.extra = Integer.parseInt(input.toString());
                                ball.extraType = getString(R.string.bye);
                                addScore(ball);
                                updateUI();
                            }
                            catch (Exception e){}
                        }
                    }).positiveText("OK").negativeText("CANCEL").cancelable(false).build();

            // Selecting the preset text on focus lets typing replace the default 1 rather than
            // append to it. For this reason the dialog is built first and shown separately.
            dialog.getInputEditText().setSelectAllOnFocus(true);
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isShowingDialog=false;
                }
            });
        }
    }

    /**
     * Same flow as handleBye, but tagged with the leg-bye extra type; the ball's own
     * getRunsConceded decides how those runs count against the bowler.
     */
    private void handleLegBye(final BallStats ball) {
        if(!isShowingDialog){
            isShowingDialog=true;
            ball.isCount = 1;
            MaterialDialog dialog= new MaterialDialog.Builder(this).title("Leg Bye Ball")
                    .content("Enter runs for leg bye ball:").inputType(TYPE_CLASS_NUMBER).inputRange(1, 2).input("runs", "1", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            try{
                                ball.extra = Integer.parseInt(input.toString());
                                ball.extraType = getString(R.string.lb);
                                addScore(ball);
                                updateUI();
                            }
                            catch (Exception e){}
                        }
                    }).positiveText("OK").negativeText("CANCEL").cancelable(false).show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isShowingDialog=false;
                }
            });
        }
    }


    /**
     * Opens DismissDialog for the delivery. Its callback returns the dismissed batsman, whether
     * the replacement may come only from the squad, and whether the striker must be chosen
     * afterwards.
     */
    private void handleOut(final BallStats ball) {
        if(!isShowingDialog){
            isShowingDialog=true;
            DismissDialog dialog=new DismissDialog(this, inning, match, ball, new DismissDialog.Callback() {
                @Override
                public void onCall(Player batsman,boolean squadOnly,boolean strikeNeeded) {
                    ball.disMissed=1;
                    // Only balls that DismissDialog marked isOut flag the batsman as out. The flag
                    // is set before isAllOut runs, so that check sees this dismissal.
                    if(ball.isOut==1){
                        batsman.is_out=1;
                    }

                    ball.getOutMsg(MatchScorerActivity.this);
                    // no new batsman when the side is all out or this was the last ball of the inning
                    if(isAllOut(true) || inning.b+ball.isCount==(inning.overs*6))
                    {
                        // Example with 20 overs: the last-ball test compares against 120. When
                        // inning.b is 119 and this dismissal is a counted ball (isCount 1), the
                        // ball is scored at once and checkInningComplete inside addScore ends the
                        // inning. Otherwise changeBatsman asks for the replacement and scores the
                        // ball only after one is picked.
                        addScore(ball);
                        updateUI();
                    }
                    else
                        changeBatsman(ball,batsman,squadOnly,strikeNeeded);

                }
            });
            // The dismiss listener sits on the wrapped MaterialDialog, so closing DismissDialog in
            // any way lets scoring resume.
            dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isShowingDialog=false;
                }
            });

    }  }

    /**
     * Decides whether scoring must stop and, as a side effect, shows the matching dialog; it
     * returns true whenever no more balls may be added. In the second inning the chasing side wins
     * as soon as its inning.r passes the first-inning team's r, before overs or wickets are
     * checked. When the overs run out or the side is all out, the comparison gives a win for the
     * first side, a win for the chaser, or a tie. In the first inning it only opens the
     * innings-complete dialog.
     */
    private boolean checkInningComplete() {
        if(match.curr_inn==2) {
            if(firstInningTeam.r<inning.r){
                // match_status 2 with the inning-2 team as winner is the value that handleGameOver
                // shows as WON for the batting team; 3 is shown as LOST.
                match.match_status=2;
                match.setWinTid(match.getInningTid(2));
                handleGameOver();
                return true;
            }else  if(inning.getOversFaced() == inning.overs || isAllOut(true)) {
                // Example with a first-inning total of 150: a score of 151 is already caught by
                // the first branch. After the last over, 149 sets status 3 with the inning-1 team
                // winning, and 150 marks is_tie and opens handleTie.
                if (firstInningTeam.r < inning.r) {
                    match.match_status=2;
                    match.setWinTid(match.getInningTid(2));
                    handleGameOver();
                } else if (firstInningTeam.r > inning.r) {
                    match.match_status=3;
                    match.setWinTid(match.getInningTid(1));
                    handleGameOver();
                } else if (firstInningTeam.r == inning.r) {
                    match.is_tie = 1;
                    match.match_status=1;
                    match.setWinTid(null);
                    handleTie();
                }
                return true;
            }
        } else{
            // isAllOut is evaluated first and also sets endType to allout, so the end request
            // carries that reason when the side was bowled out.
            if(isAllOut(true) || inning.getOversFaced() == inning.overs) {
                handleInningsComplete();
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for confirmation and then reverses the newest entry of balls; with nothing recorded it
     * only says so. The list is read when YES is pressed, so the ball undone is whichever is last
     * at that moment.
     */
    private void handleUndo() {
            if(balls.size()>0) {
                if (!isShowingDialog) {
                    isShowingDialog=true;
                    MaterialDialog dialog = new MaterialDialog.Builder(this).title("Undo last ball")
                            .content("Do you really want to undo changes made in last ball?").positiveText("YES").negativeText("NO").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    undoScore(balls.get(balls.size() - 1));
                                    updateUI();
                                }
                            }).cancelable(false).show();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            isShowingDialog=false;
                        }
                    });
                }
            }else  {
                new MaterialDialog.Builder(this).title("No balls to undo").content("No more balls can be undone.")
                        .positiveText("OK").cancelable(false).show();
        }
    }
    /**
     * No ball: isCount 0 keeps it out of the legal-ball counts, though addScore still charges the
     * striker a ball faced through isNoBall. NoBallDialog fills in the details on the ball, and
     * its positive button records it.
     */
    private void handleNoBall(final BallStats ball) {
        if(!isShowingDialog){
            isShowingDialog=true;
            ball.isCount=0;
            NoBallDialog dialog=new NoBallDialog(this, match, ball, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    addScore(ball);
                    updateUI();
                }
            });
            dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isShowingDialog=false;
                }
            });
        }

    }
    /**
     * Wide: isCount is also 0, and unlike a no ball, addScore charges no ball faced to the
     * striker; WideBallDialog's positive button records it.
     */
    private void handleWideBall(final BallStats ball) {
        if(!isShowingDialog){
            isShowingDialog=true;
            ball.isCount=0;
        WideBallDialog dialog = new WideBallDialog(this, match, ball, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                addScore(ball);
                updateUI();
            }
        });
        dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isShowingDialog=false;
            }
        });
        }
    }



    /**
     * Applies one delivery to every running total, then stores, syncs and checks for the end of
     * the over or inning. getRunType runs first so the ball's type fields are settled before
     * getRuns, getRunsConceded and isNoBall read them. Strike is swapped before next_s_uid and
     * next_ns_uid are copied, so the ball stores who faces the next delivery while s_uid keeps who
     * faced this one. undoScore uses that s_uid to restore strike.
     */
    private void addScore(BallStats ball){
        ball.getRunType();
        Player striker;

        striker=ball.getStriker();

        // inning.r takes the ball's total from getRuns, inning.extras only ball.extra and the
        // striker's r only ball.r, so runs typed into extra never reach the batsman.
        inning.r+=ball.getRuns();
        inning.extras+=ball.extra;
        striker.r+=ball.r;
        ball.bowler.rc+=ball.getRunsConceded(match);

        // Counted balls and no balls add to the striker's bf; wides add to neither bf nor
        // inning.b.
        if(ball.isCount==1 || ball.isNoBall())
            striker.bf++;

        if(ball.isCount==1) {
            inning.b++;
            ball.bowler.b++;
        }

        // isWkt counts toward inning.w for any dismissal, but only dismissals for which
        // WicketByBowler is true add to the bowler's w.
        if(ball.isWkt==1) {
            inning.w++;
            if(ball.WicketByBowler())
                ball.bowler.w++;
        }

        if(ball.shouldChangeStrikeForNextBall(match)) {
            toggleStrike();
        }

        ball.next_s_uid=inning.s_uid;
        ball.next_ns_uid=inning.ns_uid;
        // The ball is tagged with the over being scored; fetchInning and undoScore rebuild
        // over_balls by matching this o.
        ball.o=currentOver;
        last_ball_no=ball.ball_no;
        balls.add(ball);
        lastBall = ball;
        over_balls.add(ball);

        // This check runs after the ball joins over_balls, because isMaidenOver scans that list.
        if(isMaidenOver(ball)){
            ball.bowler.m++;
            ball.isMaiden=1;
        }


        // The ball and the three players are stored locally before the upload starts, so the sync
        // picks this ball up and the counters survive a restart.
        ballBox.put(ball);
        playerBox.put(ball.batsman1,ball.batsman2,ball.bowler);
        adapter.notifyDataSetChanged();
        syncBalls(false,0);

        // The over check runs only when the inning is not over, so the last ball of an inning
        // shows the innings or game summary rather than an over summary.
        if(!checkInningComplete())
            checkOverChange();

    }

    /**
     * True only when the over has just been completed (getOversFaced equals currentOver) and every
     * ball in over_balls has getRunsConceded of 0 or less and was bowled by this ball's bowler.
     * One scoring ball, or one ball from another bowler in the list, makes it false. Example: six
     * dot balls by the same bowler in over 4 give true once the sixth is added.
     */
    private boolean isMaidenOver(BallStats ball) {
        boolean isMaidenOver=true;
        if(inning.getOversFaced() ==currentOver) {
            for (BallStats b : over_balls) {
                if (!(b.getRunsConceded(match)<=0 && ball.bowler.uid.equals(b.b_uid))) {
                    isMaidenOver = false;
                }
            }
        }else
            isMaidenOver=false;
        return isMaidenOver;
    }

    /**
     * Reverses addScore for one ball. The ball is marked toAdd 0, its stamp is reset and its
     * players are reloaded from playerBox. Those players become the inning's batsmen and bowler
     * again, so the counters are reduced on the objects the screen shows. Each counter is lowered
     * by the same rule that raised it, including the maiden and the dismissed batsman's is_out.
     */
    private void undoScore(BallStats ball) {
        // The ball is kept in ballBox with toAdd 0 rather than deleted, so the next syncBalls
        // sends it to the server in that state.
        ball.toAdd=0;
        ball.resetStamp();
        ball.setPlayers(playerBox);
        inning.batsman1=ball.batsman1;
        inning.batsman2=ball.batsman2;
        inning.setBowler(ball.bowler);


        Player striker=ball.getStriker();

        if(ball.isMaiden==1){
            ball.bowler.m--;
            ball.isMaiden=0;
        }
        inning.r=inning.r-ball.getRuns();
        inning.extras-=ball.extra;
        striker.r-=ball.r;
        ball.bowler.rc=ball.bowler.rc-ball.getRunsConceded(match);

        if(ball.isCount==1 || ball.isNoBall())
            striker.bf--;

        if(ball.isCount==1) {
           inning.b--;
           ball.bowler.b--;
       }
        if(ball.isWkt==1){
           inning.w--;
            if(ball.WicketByBowler())
                ball.bowler.w--;
        }
        if(ball.isOut==1){
            ball.getOutBatsman().is_out=0;
        }

        playerBox.put(ball.batsman1,ball.batsman2,ball.bowler);

        // s_uid is who faced this ball, so strike returns to the state before it was bowled.
        setStrike(ball.s_uid);

        balls.remove(ball);
        over_balls.remove(ball);
        adapter.notifyDataSetChanged();

        // Numbering continues from the undone ball; for example, undoing ball 17 makes the next
        // ball 17 again.
        last_ball_no=ball.ball_no-1;

        if(balls.size()>0) {
            lastBall = balls.get(balls.size() - 1);
            lastBall.setPlayers(playerBox);
        }else lastBall=null;

        // undoing the first ball of an over goes back to the previous over
        if(over_balls.size()==0){
            // getCurrentOver, applied to the reduced counts, picks the over to return to. If that
            // over counts as fully faced, the previous over's bowler and batsmen are restored from
            // lastBall. Strike then goes to the undone ball's non-striker, which reverses the swap
            // made when the new over began.
            currentOver=inning.getCurrentOver();

            if(inning.getOversFaced() ==currentOver){
                inning.setBowler(lastBall.bowler);
                inning.batsman1=lastBall.batsman1;
                inning.batsman2=lastBall.batsman2;
                setStrike(ball.ns_uid);
            }

            // over_balls is refilled in place from balls with the matching o, so the strip shows
            // the earlier over's deliveries again.
            over_balls.clear();
            for(BallStats b:balls)
                if(b.o==currentOver) {
                    over_balls.add(b);
                }
            adapter.notifyDataSetChanged();
        }

        // The next-ball uids are rewritten to the restored strike before the ball is stored and
        // uploaded.
        ball.next_s_uid=inning.s_uid;
        ball.next_ns_uid=inning.ns_uid;

        ballBox.put(ball);
        syncBalls(false,0);
    }


    /**
     * Wrapper that records allout in endType whenever the side is found all out;
     * checkInningComplete and handleOut call it with squadOnly true.
     */
    private boolean isAllOut(boolean squadOnly){
        if(isAllTeamOut(squadOnly)){
                endType="allout";
                return true;
            }
        return false;
        }

    /**
     * Loads this team's players for this match with is_out 0. If any candidate (a squad member
     * when squadOnly is set, any player otherwise) is not currently playing in the inning, someone
     * can still come in, and the result is false. Only when no such player remains does it check
     * the two current batsmen, returning true if either has is_out set. Example: with every other
     * squad member out, a batsman marked out by handleOut makes this true. The team and match ids
     * go through Integer.parseInt, so non-numeric ids throw.
     */
    private boolean isAllTeamOut(boolean squadOnly) {
        boolean allOut=false;
        List<Player> array=playerBox.query().equal(Player_.tid,Integer.parseInt(team.tid)).and().equal(Player_.mid,Integer.parseInt(match.mid)).and().equal(Player_.is_out,0L).build().find();
        for(int i=0;i<array.size();i++){
            Player p=array.get(i);
            if((squadOnly && p.inSquad==1) || !squadOnly) {
                if (!p.isPlaying(inning) && p.is_out==0)
                    return allOut;
            }
        }
        if(inning.batsman1.is_out!=0 || inning.batsman2.is_out!=0)
            allOut=true;

        return allOut;

    }


    /**
     * Loads the inning, both batsmen and the bowler from the server and rebuilds the local scoring
     * state; with fetch_balls 1 it also replaces balls and over_balls with the server's list. It
     * is called from syncBalls after a successful upload, so locally stored balls are on the
     * server before the state is read back.
     */
    private void fetchInning(final int fetch_balls) {
        // sid and uid from Prefs are put on the match before getParams builds the query.
        match.sid= Prefs.get().getSid();
        match.uid= Prefs.get().getUid();

        String URL= "https://scorer.example/api/fetchInning?"+match.getParams()+"&fetch_balls="+fetch_balls;

        progress.show();
        System.out.println("INNING URL1: " + URL);
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, Constants.getURL(URL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("FETCH INNING RESPONSE:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    inning = Constants.gson.fromJson(jsonObject.getString("inning"), MatchInning.class);
                    inning.batsman1 = Constants.gson.fromJson(jsonObject.getString("batsman1"), Player.class);
                    inning.batsman2 = Constants.gson.fromJson(jsonObject.getString("batsman2"), Player.class);

                    inning.setBowler( Constants.gson.fromJson(jsonObject.getString("bowler"), Player.class));

                    // initForDB prepares each player before it is stored in playerBox, where
                    // undoScore and isAllTeamOut look players up.
                    inning.batsman1.initForDB();
                    inning.batsman2.initForDB();
                    inning.bowler.initForDB();
                    
                    playerBox.put(inning.batsman1,inning.batsman2,inning.bowler);
                    // currentOver only moves forward, so a fetch never pulls the screen back to an
                    // over earlier than the one being scored.
                    if(currentOver<inning.current_over)
                        currentOver=inning.current_over;

                    inning.team=team;

                    match.status=2;

                    // The end-inning action is hidden in inning 2. endInningItem is assigned in
                    // onCreateOptionsMenu, which started the sync that leads here.
                    if(inning.inn==2)
                        endInningItem.setVisible(false);
                    else
                        endInningItem.setVisible(true);

                  updateUI();

                    // balls is rebuilt in the server's order, and over_balls keeps those whose o
                    // equals currentOver. last_ball_no ends at the ball_no of the last of these,
                    // so it stays unchanged when the current over has no balls yet.
                    if (fetch_balls==1) {
                        balls.clear();
                        over_balls.clear();

                        JSONArray array = jsonObject.getJSONArray("balls");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = (JSONObject) array.get(i);
                            BallStats b = Constants.gson.fromJson(o.toString(), BallStats.class);
                            b.setIID();
                            balls.add(b);
                        }

                        for(BallStats b:balls) {
                            if (b.o ==currentOver) {
                                over_balls.add(b);
                                last_ball_no=b.ball_no;
                            }
                        }
                        if(balls.size()>0)
                            lastBall=balls.get(balls.size()-1);

                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){ e.printStackTrace();}
               // After loading, both checks run again, so a resumed inning or over that is already
               // complete shows its summary straight away.
               progress.dismiss();
                if(inning!=null) {
                    checkInningComplete();
                    checkOverChange();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a loaded inning the screen cannot score, so a failed first fetch closes
                // it; a failed later fetch keeps the existing state.
                if(inning==null) {
                    progress.dismiss();
                    finish();
                }
                progress.dismiss();
            }
        }));
    }

    /**
     * Shows the first-inning summary with totals and the current batsmen and bowler. START NEXT
     * INNING calls endInning(false), while BACK only clears the guard, so the dialog reappears on
     * the next check. It always returns true.
     */
    private boolean handleInningsComplete() {
        if(!overCompleteDialogShown) {
            overCompleteDialogShown = true;
            String content = "by " + inning.bowler.name + "\n\nRuns: " + inning.r + "\nWickets: " + inning.w + "\nExtras: " + inning.extras
                    + "\n\n" + inning.batsman1.name + ": (" + inning.batsman1.r + "/" + inning.batsman1.getOversPlayed() + ")"
                    + "\n\n" + inning.batsman2.name + ": (" + inning.batsman2.r + "/" + inning.batsman2.getOversPlayed() + ")"
                    + "\n\n" + inning.bowler.name + ": (" + inning.bowler.getOverThrown() + "-" + inning.bowler.m + "-" + inning.bowler.rc + "-" + inning.bowler.w + ")";
            new MaterialDialog.Builder(this).title("Innings Complete").content(content).positiveText("START NEXT INNING")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            overCompleteDialogShown = false;
                            endInning(false);
                        }
                    }).negativeText("BACK").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    overCompleteDialogShown = false;
                }
            }).cancelable(false).show();
        }
        return true;
    }

    /**
     * Ends the inning and opens the match management screen for the next one. With inning_synced
     * true (the EndInningsDialog path) it moves on directly. Otherwise pending balls are uploaded
     * first, and the end request is sent only when saveItem is hidden. When a sync is started
     * instead, the inning is not ended here; the sync's fetch reruns checkInningComplete, which
     * shows the summary again.
     */
    private void endInning(boolean inning_synced) {
        if(inning_synced){
            // curr_inn advances and firstInningTeam.r takes this inning's total, so the next
            // inning has its target.
            match.curr_inn=inning.inn+1;
            firstInningTeam.r=inning.r;

            Intent intent=new Intent(MatchScorerActivity.this,ManageMatchActivity.class);
            intent.putExtra("match",Constants.gson.toJson(match));
            intent.putExtra("tournament",Constants.gson.toJson(tournament));
            intent.putExtra("fragment",1005);
            startActivity(intent);
            finish();
        }
        else if(saveItem.isVisible())
            syncBalls(true,0);
        else {
            // The end request carries endType, so an all-out inning is reported as such;
            // navigation happens only after the server answers.
            Constants.requestURL(this, "https://scorer.example/api/endInning?"+inning.getParams()+"&endType="+endType, new Constants.VolleyResponse() {
                @Override
                public void onResponse(String response) {
                    match.curr_inn=inning.inn+1;
                    firstInningTeam.r=inning.r;

                    Intent intent=new Intent(MatchScorerActivity.this,ManageMatchActivity.class);
                    intent.putExtra("match",Constants.gson.toJson(match));
                    intent.putExtra("tournament",Constants.gson.toJson(tournament));
                    intent.putExtra("fragment",1005);
                    startActivity(intent);
                    finish();
                }
                @Override
                public void onError(VolleyError error) {
                    Toast.makeText(MatchScorerActivity.this,"Please check your internet connection!",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Asks whether a super over follows. YES opens SuperOverEndMatchDialog, whose confirmation
     * clears is_tie before the game-over dialog; NO keeps is_tie at 1. The guard is cleared before
     * handleGameOver is called, because that method does nothing while it is set.
     */
    private boolean handleTie() {
        if(!overCompleteDialogShown) {
            overCompleteDialogShown = true;
            new MaterialDialog.Builder(this).title("Match Tied").content("Is there a Super Over to decide the result of match?").positiveText("YES")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    overCompleteDialogShown = false;
                    SuperOverEndMatchDialog endMatchDialog = new SuperOverEndMatchDialog(MatchScorerActivity.this, match, inning, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            match.is_tie=0;
                            handleGameOver();
                        }
                    });
                }
            }).negativeText("NO").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    overCompleteDialogShown = false;
                    match.is_tie=1;
                    handleGameOver();
                }
            }).cancelable(false).show();

        }
        return true;
    }

    /**
     * Shows the final summary for the batting team, reading WON for match_status 2, LOST for 3 and
     * TIED otherwise. END MATCH calls endMatch, and BACK just clears the guard.
     */
    private boolean handleGameOver() {
        if(!overCompleteDialogShown) {
            overCompleteDialogShown = true;
            String content = team.name+" "+(match.match_status==2 ? "WON" : (match.match_status==3 ? "LOST" :"TIED"))+"\n\nRuns: " + inning.r + "\nWickets: " + inning.w + "\nExtras: " + inning.extras
                    + "\n\n" + inning.batsman1.name + ": " + "(" + inning.batsman1.r + "/" + inning.batsman1.getOversPlayed() + ")"
                    + "\n\n" + inning.batsman2.name + ": " + "(" + inning.batsman2.r + "/" + inning.batsman2.getOversPlayed() + ")"
                    + "\n\n" + inning.bowler.name + ": " + "(" + inning.bowler.getOverThrown() + "-" + inning.bowler.m
                    + "-" + inning.bowler.rc + "-" + inning.bowler.w + ")";

            new MaterialDialog.Builder(this).title("Game Over").content(content).positiveText("END MATCH")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            overCompleteDialogShown = false;
                            endMatch();
                        }
                    }).negativeText("BACK").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    overCompleteDialogShown = false;
                }
            }).cancelable(false).show();
        }
        return true;
    }

    /**
     * Sends the result with winner, loser, both team ids and endType, then closes the screen. If
     * saveItem shows pending balls, it syncs and fetches instead, and the match ends only when the
     * user confirms again, for instance from the summary the fetch may bring back.
     */
    private void endMatch() {
        if(saveItem.isVisible()) //balls are not synced
            syncBalls(true,0);
        else {

            String URL="https://scorer.example/api/endMatch?"+inning.getStrikeSelectionParams()+"&match_status="+match.match_status+"&tid_win="+match.tid_win+"&endType="+endType
                    +"&tid_lose="+match.tid_lose+"&tid1="+match.tid1+"&tid2="+match.tid2;
            System.out.println(URL);

            Constants.requestURL(this, URL, new Constants.VolleyResponse() {
                @Override
                public void onResponse(String response) {
                    finish();
                }
                @Override
                public void onError(VolleyError error) {
                    Toast.makeText(MatchScorerActivity.this,"Please check your internet connection!",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns true once the current over is fully faced (getOversFaced equals currentOver) and,
     * unless another summary is already open, shows the over summary. NEXT OVER leads to
     * changeBowler(true), which clears the guard when the selection closes; BACK clears it at
     * once, so the next check can show the summary again.
     */
    private boolean checkOverChange() {
        if(inning.getOversFaced() ==currentOver) {
            if(!overCompleteDialogShown) {
                overCompleteDialogShown=true;
                int runs = 0, extras = 0, wickets = 0;
                // The summary is tallied from over_balls using only r, extra and isWkt. For
                // example, r values of 1, 0 and 4 plus a ball with extra 1 give Runs 5 and Extras
                // 1.
                for (BallStats b : over_balls) {
                    runs += b.r;
                    extras += b.extra;
                    wickets += b.isWkt;
                }
                String content = "by " + inning.bowler.name + "\n\nRuns: " + runs + "\nWickets: " + wickets + "\nExtras: " + extras
                        + "\n\n" + inning.batsman1.name + ": " + "(" + inning.batsman1.r + "/" + inning.batsman1.getOversPlayed() + ")"
                        + "\n\n" + inning.batsman2.name + ": " + "(" + inning.batsman2.r + "/" + inning.batsman2.getOversPlayed() + ")"
                        + "\n\n" + inning.bowler.name + ": " + "(" + inning.bowler.getOverThrown() + "-" + inning.bowler.m + "-" + inning.bowler.rc + "-" + inning.bowler.w + ")";

                new MaterialDialog.Builder(this).title("Over " + currentOver + " Complete").content(content).positiveText("NEXT OVER")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                changeBowler(true);

                            }
                        }).negativeText("BACK").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        overCompleteDialogShown = false;
                    }
                }).cancelable(false).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the player picker for the fielding side, the team that is not inning.tid: teamB when
     * inning.tid equals match.tid1, and teamA otherwise. The dialog is given the tournament,
     * inning and match. overChanged marks a change at the end of an over, as opposed to the menu
     * action.
     */
    private void changeBowler(final boolean overChanged) {
        final PlayerSelectionDialog playerSelectionDialog=new PlayerSelectionDialog(this,3);
        playerSelectionDialog.setTournament(tournament);
        playerSelectionDialog.setInning(inning);
        playerSelectionDialog.setMatch(match);


        playerSelectionDialog.setCancelable(true);

        if(inning.tid.equals(match.tid1)){
            playerSelectionDialog.setTitle("Bowler | "+match.teamB.name);
            playerSelectionDialog.setTeam(match.teamB);
        }
        else {
            playerSelectionDialog.setTitle("Bowler | "+match.teamA.name);
            playerSelectionDialog.setTeam(match.teamA);
        }

        playerSelectionDialog.show();

        // On dismiss, the summary guard is cleared whether or not a bowler was picked. Only a
        // confirmed pick at the end of an over clears over_balls, sets currentOver to
        // getCurrentOver() + 1 and swaps strike for the new over; for example, if getCurrentOver
        // returns 3, currentOver becomes 4. A cancelled pick leaves the over complete, so the next
        // tap shows the summary again.
        playerSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                overCompleteDialogShown=false;
                if(playerSelectionDialog.selected){
                    if(overChanged) {
                        over_balls.clear();
                        adapter.notifyDataSetChanged();
                        currentOver = inning.getCurrentOver() + 1;
                        toggleStrike();
                    }

                }
                updateUI();
            }
        });

    }

    /**
     * Replaces outBatsman through the player picker. bat is 1 when outBatsman is the same object
     * as inning.batsman1 and 2 otherwise, and it picks which slot the dialog fills. The batting
     * team is teamB when inning.tid equals match.tid2 and teamA otherwise. ball is the dismissal
     * being scored, or null when the menu's change-batsman action calls this.
     */
    private void changeBatsman(final BallStats ball, Player outBatsman,boolean squadOnly, final boolean strikeNeeded) {

        if(inning.batsman1==outBatsman){
            bat=1;
        }
        else {
            bat=2;
        }
        final PlayerSelectionDialog playerSelectionDialog=new PlayerSelectionDialog(this,bat);
        playerSelectionDialog.setTournament(tournament);
        playerSelectionDialog.setInning(inning);
        playerSelectionDialog.setMatch(match);
        playerSelectionDialog.setSquadOnly(squadOnly);


        playerSelectionDialog.setCancelable(true);

        if(inning.tid.equals(match.tid2)){
            playerSelectionDialog.setTitle("New Batsman | "+match.teamB.name);
            playerSelectionDialog.setTeam(match.teamB);
        }
        else {
            playerSelectionDialog.setTitle("New Batsman | "+match.teamA.name);
            playerSelectionDialog.setTeam(match.teamA);
        }

        playerSelectionDialog.show();

        playerSelectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // After a pick, strikeNeeded makes the scorer choose the striker; the ball's
                // strike swap is then reapplied, and only after that is the ball scored. If the
                // picker closes without a choice during a dismissal, the batsman's is_out goes
                // back to 0 and the ball is never scored.
                if(playerSelectionDialog.selected){
                if(strikeNeeded) {
                    updateUI();
                    BatsmanSelector batsmanSelector = new BatsmanSelector(false, MatchScorerActivity.this, "Select Strike", inning, new DismissDialog.Callback() {
                        @Override
                        public void onCall(Player batsman, boolean squadOnly, boolean isNormalCaseInNonStrikerOut) {
                            setStrike(batsman.uid);
                            if (ball != null && ball.shouldChangeStrikeForNextBall(match))
                                toggleStrike();
                            if (ball != null)
                                addScore(ball);
                            updateUI();
                        }
                    });
                }
                else {
                    // Without a strike choice, the new batsman in the replaced slot takes strike,
                    // and addScore then scores the dismissal ball.
                    if(bat==1)
                        setStrike(inning.batsman1.uid);
                    else
                        setStrike(inning.batsman2.uid);
                    addScore(ball);
                    updateUI();
                }
            } else if(ball!=null) outBatsman.is_out=0;}
        });
    }

    /**
     * Refreshes every score view from inning. updateInningData runs first so the match's status
     * message reflects the latest inning totals; the strip is then scrolled to its last ball.
     */
    public void updateUI() {
        match.updateInningData(inning);
        setTitle(team.name);
        batsman1.setText(inning.batsman1.name);
        batsman2.setText(inning.batsman2.name);
        bat_score1.setText("(" + inning.batsman1.r + "/" + inning.batsman1.getOversPlayed() + ")");
        bat_score2.setText("(" + inning.batsman2.r + "/" + inning.batsman2.getOversPlayed() + ")");
        bowler_name.setText(inning.bowler.name);
        bowler_stat.setText("(" + inning.bowler.getOverThrown() + "-" + inning.bowler.m + "-" + inning.bowler.rc + "-" + inning.bowler.w + ")");
        total_score.setText(inning.r + "/" + inning.w);
        status.setText(match.getStatusMessage());
        over.setText("("+inning.getOversFaced()+"/"+inning.overs+")");
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(adapter.getItemCount()- 1);
    }



    /**
     * Parses the upload reply as BallStatsData and reads its iids and stamps as parallel lists,
     * pairing each id with the stamp at the same index. It removes local balls that match both bid
     * and stamp, so a local ball whose stamp no longer matches stays queued. A parse error leaves
     * the box as it is, and isSyncing is cleared in every case.
     */
    private void completeResponse(String serverResponse) {

        try {
            BallStatsData data=Constants.gson.fromJson(serverResponse,BallStatsData.class);
            int i=0;
            // drop the locally stored balls the server has confirmed
            for(String id:data.iids){
                ballBox.remove(ballBox.query().equal(BallStats_.bid,id).and().equal(BallStats_.stamp,data.stamps.get(i++)).build().find());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isSyncing=false;
    }

    /**
     * Besides binding the menu items, this starts loading: the player list is fetched, and
     * syncBalls(true, 1) uploads any pending balls and then fetches the inning with its balls.
     * Doing this here ensures saveItem and endInningItem exist before the sync and fetch code
     * touch them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scorer, menu);

        saveItem=menu.findItem(R.id.save);
        endInningItem=menu.findItem(R.id.endInning);
        endMatchItem=menu.findItem(R.id.endMatch);
        // The end-match action is hidden, and no code in this class makes it visible again.
        endMatchItem.setVisible(false);


        saveItem.setIcon(android.R.drawable.ic_popup_sync);

        fetchPlayers();
        syncBalls(true,1);

        return true;
    }




    /**
     * Menu actions. Each case only opens a dialog or starts a request, and the selection is also
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                syncBalls(false,0);
                break;

            case R.id.endInning:
                // Ending the inning needs all balls on the server, so with pending balls it syncs
                // and asks for a retry instead of opening EndInningsDialog.
                if(saveItem.isVisible()) {
                    Toast.makeText(this,"Try again after sync finishes.",Toast.LENGTH_SHORT).show();
                    syncBalls(true,0);
                }else {
                    EndInningsDialog dialog = new EndInningsDialog(this, inning, null, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // endInning(true) skips the sync check and the end request and moves
                            // straight to the next inning.
                            endInning(true);
                        }
                    });
                }
                break;
            case R.id.endMatch:
                // Unlike the end-inning action, this does not check saveItem itself; endMatch does
                // that after confirmation.
                EndMatchDialog endMatchDialog=new EndMatchDialog(this, match, inning, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        endMatch();
                    }
                });
                break;
            case R.id.changeOvers:
                // Up to three digits are accepted. The request uses maxOvers, and inning.overs
                // changes only after the server accepts, so a failed request leaves the limit as
                // it was.
                final MaterialDialog dialog = new MaterialDialog.Builder(this).title("Change Max Overs").content("Change max overs for this inning:")
                        .inputType(TYPE_CLASS_NUMBER).inputRange(1, 3).input("runs", "" + inning.overs, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                try {
                                    maxOvers = Integer.parseInt(input.toString());
                                } catch (Exception e) {}
                                Constants.requestURL(MatchScorerActivity.this, "https://scorer.example/api/changeMaxOvers?" + inning.getParams() + "&overs=" + maxOvers, new Constants.VolleyResponse() {
                                    @Override
                                    public void onResponse(String response) {
                                        inning.overs = maxOvers;
                                        updateUI();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Toast.makeText(MatchScorerActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).cancelable(false).positiveText("OK").negativeText("CANCEL").show();
                break;
            case R.id.changeBatsman:
                // The selector returns which batsman to replace. changeBatsman is called with a
                // null ball, a squad-only choice and a strike prompt, so no ball is scored.
                BatsmanSelector batsmanSelector=new BatsmanSelector(true, this, "Whom do you want to change?", inning, new DismissDialog.Callback() {
                    @Override
                    public void onCall(final Player selectedBatsman, boolean squadOnly, final boolean isNormalCaseInNonStrikerOut) {
                        changeBatsman(null,selectedBatsman,true,true);
                    }
                });
                break;
            case R.id.changeBowler:
                // The menu bowler change passes false, so the over and strike stay as they are.
                changeBowler(false);
                break;
            case R.id.editMatch:
                MaterialDialog materialDialog=new MaterialDialog.Builder(this).title("Edit Match Details")
                        .checkBoxPrompt("Add 1 run for No Balls.", match.nbRun==1, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                final int i=b?1:0;
                                String URL="https://scorer.example/api/changeNBRun?"+match.getParams()+"&nbRun="+i;
                                Constants.requestURL(MatchScorerActivity.this, URL, new Constants.VolleyResponse() {
                                    @Override
                                    public void onResponse(String response) {
                                        match.nbRun=i;
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Toast.makeText(MatchScorerActivity.this,"No Internet Connection!",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).cancelable(true).positiveText("OK").show();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before leaving; the activity finishes only on yes. Balls stay in the local store until
     * the server confirms them, which lets scoring resume later.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Leave Scoring")
                .setMessage("You can resume scoring from matches list.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MatchScorerActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Uploads every ball stored locally for this match in one request and, when fetchInning is
     * true, reloads the inning afterwards, passing fetch_balls on. saveItem is shown as soon as a
     * sync starts and hidden only when the box is empty after a reply. Calls made while isSyncing
     * is set are dropped, so a ball recorded during an upload waits for the next call.
     */
    public void syncBalls(final boolean fetchInning, final int fetch_balls) {
        if(!isSyncing) {
            loading.setIndeterminate(true);
            loading.setVisibility(View.VISIBLE);
            saveItem.setVisible(true);
            // Without a network nothing is sent; if no inning was ever loaded, the screen closes
            // because it has nothing to score.
            if (!Constants.isNetworkAvailable(MatchScorerActivity.this)) {
                Toast.makeText(MatchScorerActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
                if (inning == null) {
                    finish();
                }
            } else {
                isSyncing=true;
                if(fetchInning)
                    progress.show();

                // The box query and the JSON build run on a new thread; UI changes in the
                // callbacks go through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BallStatsData data=new BallStatsData();
                        // All balls for the match are sent each time, including undone balls kept
                        // with toAdd 0, so a retry after a failure resends everything still
                        // pending.
                        data.balls=ballBox.query().equal(BallStats_.mid,match.mid).build().find();
                        data.uid=Prefs.get().getUid();
                        data.sid=Prefs.get().getSid();
                        data.toid=match.toid;
                        data.mid=match.mid;

                        String json=Constants.gson.toJson(data);
                        System.out.println(" syncing ball.."+syncCount++);
                        OkHttpSingleton.get().post("https://scorer.example/api/addBall", json, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                isSyncing=false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisibility(View.GONE);
                                    }
                                });
                                // A failed first sync closes the screen, since the inning is only
                                // fetched after a successful upload.
                                if (inning == null) {
                                    progress.dismiss();
                                    finish();
                                }
                            }

                            @Override
                            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                                final String responseString=response.body().string();
                                System.out.println("Ok response:" + responseString);
                                Log.e("OK RESPONSE",responseString);

                                // Confirmed balls are removed before the box is checked on the UI
                                // thread, so saveItem is hidden only when nothing is left.
                                completeResponse(responseString);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisibility(View.GONE);
                                        if(ballBox.query().equal(BallStats_.mid,match.mid).build().find().size()<=0)
                                            saveItem.setVisible(false);

                                        // The inning fetch is chained here, which is how the
                                        // startup call from onCreateOptionsMenu loads the inning
                                        // after uploading.
                                        if(fetchInning)
                                            fetchInning(fetch_balls);
                                    }
                                });

                            }
                        });
                    }
                }).start();
            }
        }
    }
    /**
     * Downloads the match's player list and stores each player in playerBox, which isAllTeamOut
     * and undoScore's reloads read from. Each player's uid is passed through setUid before it is
     * stored. The progress dialog is dismissed on success, on a parse failure and on a network
     * error.
     */
    public void fetchPlayers(){
        match.sid= Prefs.get().getSid();
        match.uid= Prefs.get().getUid();
        String URL= "https://scorer.example/api/fetchPlayerList?"+match.getParams()+"&mode=match_data";

        progress.show();

        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET,  Constants.getURL(URL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray array=jsonObject.getJSONArray("list");

                    for(int i=0;i<array.length();i++) {
                        JSONObject o = (JSONObject) array.get(i);

                        Player p = Constants.gson.fromJson(o.toString(), Player.class);

                        p.setUid(p.uid);
                        playerBox.put(p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
            }
        }));
    }
}
