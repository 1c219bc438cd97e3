/*
 * Builds and shows a modal dialog that records how a batsman was dismissed on the current ball.
 * The constructor builds the dialog, initVars binds its views and loads the bowling side's players
 * into two horizontal fielder lists, and handleUI shapes the layout for the given dismissal type.
 * When OK is pressed, handlePositive writes wicket, counting, fielder and extras fields into the
 * passed BallStats and checks that a batsman and any required fielder were picked. Only then does
 * it call the DismissDialog callback and close. The ball-type cards, runs box and run-type radio
 * group set ballType and runs, which handleRuns and its helpers turn into runs off the bat or
 * extras.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;
import com.zalvevik.samaj.models.Player_;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the dialog builder so the chained customView, title and button calls in the constructor
 * configure this same object before build() produces the dialog kept in the dialog field.
 */
public class FielderSelector extends MaterialDialog.Builder {
    Context context;
    BallStats ball;
    TextView nameA, nameB;
    ScrollView scrollView;
    MatchInning inning;
    ImageView imageA, imageB;
    ImageView imageACircle, imageBCircle;
    FielderAdapter adapter1, adapter2;
    RecyclerView fielders_recycler1, fielders_recycler2;
    CardView batCard1, batCard2;
    LinearLayout options_layout;
    /**
     * dismissedPlayer is the batsman passed to the callback; it stays null until a batting card is
     * tapped or handleUI preselects the striker. fielder1 and fielder2 are read only when OK is
     * pressed, and fielder2 is optional everywhere.
     */
    Player dismissedPlayer, fielder1, fielder2;
    /**
     * Highlight colour for the selected batting card and the selected ball-type card; unselected
     * cards are reset to white.
     */
    int selector_color = Constants.colors_light[1];
    TextView batsman_select_title, fielder_select_title;
    TabLayout tabs;

    DismissDialog.Callback callback;

    RadioGroup runTypeRadioGroup;
    RadioButton fromBatRadio, byeRadio, legByeRadio;
    CheckBox checkBox;
    CardView wd,lb,nb,bye;
    LinearLayout runs_layout;
    EditText runs_input;
    /**
     * ballType is empty when no extra card is selected, otherwise the string of the selected card,
     * compared against the same resources in handleRuns.
     */
    String bowler_tid, ballType = "";
    Match match;
    Player striker, non_striker;
    String text,dismissType;
    Box<Player> playerBox;
    /**
     * Passed to the callback as its third argument; handleUI clears it for Hit Wicket, Stumped,
     * LBW and Hit the Ball Twice.
     */
    boolean strikeNeeded = true;
    /**
     * success is reset to true at the start of every OK press and cleared by any failed check,
     * including the no-ball run-type check.
     */
    boolean success = true;
    boolean squadOnly = true;
    /**
     * runs holds the last value parsed from the runs box and stays 0 until handleRuns first runs;
     * checkWideBall also reads it.
     */
    int runs, total_runs;

public MaterialDialog dialog;


    public FielderSelector(Context context, final String dismissType, MatchInning inning, Match match, BallStats ball, DismissDialog.Callback callback) {
        super(context);
        this.context = context;
        this.inning = inning;
        this.match = match;
        this.callback = callback;
        this.ball = ball;
        text = dismissType;
        this.dismissType = dismissType;

        // autoDismiss(false) keeps the dialog open when handlePositive finds a missing selection,
        // and cancelable(false) means only the two buttons can close it.
        dialog = customView(R.layout.dialog_batsman_selector, true)
                .title(dismissType+" - Who?")
                .positiveText("OK")
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        handlePositive(dismissType);
                    }
                }).negativeText("CANCEL")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        // Must follow build(), because initVars reads the views from dialog.getCustomView().
        initVars();

        // Card A is always the striker and card B the non-striker, which the two click listeners
        // below rely on.
        striker = inning.getStriker();
        non_striker = inning.getNonStriker();
        nameA.setText(striker.name);
        nameB.setText(non_striker.name);

        GlideApp.with(context).load(striker.image).placeholder(Constants.placeholder).error(R.drawable.cric_image).into(imageACircle);
        GlideApp.with(context).load(non_striker.image).placeholder(Constants.placeholder).error(R.drawable.cric_image).into(imageBCircle);



        // Tapping a card picks that batsman and highlights it while un-highlighting the other, so
        // only one batsman is ever selected.
        batCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissedPlayer = striker;
                batCard1.setCardBackgroundColor(selector_color);
                batCard2.setCardBackgroundColor(Color.WHITE);
            }
        });

        batCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissedPlayer = non_striker;
                batCard2.setCardBackgroundColor(selector_color);
                batCard1.setCardBackgroundColor(Color.WHITE);
            }
        });

        // Runs after the views, striker and listeners exist, because it may preselect the striker
        // and hide card B.
        handleUI();
        dialog.show();
    }



    private void initVars() {

        View view = dialog.getCustomView();
        nameA = (TextView) view.findViewById(R.id.name_a);
        nameB = (TextView) view.findViewById(R.id.name_b);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        imageA = (ImageView) view.findViewById(R.id.image_a);
        imageB = (ImageView) view.findViewById(R.id.image_b);
        imageACircle = (ImageView) view.findViewById(R.id.image_a_circle);
        imageBCircle = (ImageView) view.findViewById(R.id.image_b_circle);
        batCard1 = (CardView) view.findViewById(R.id.team_layout_a);
        batCard2 = (CardView) view.findViewById(R.id.team_layout_b);
        options_layout = (LinearLayout) view.findViewById(R.id.options_layout);
        batsman_select_title = (TextView) view.findViewById(R.id.batsman_select_title);
        fielder_select_title = (TextView) view.findViewById(R.id.fielder_select_title);
        batsman_select_title.setText(dismissType+" - Who?");
        fielders_recycler1 = (RecyclerView) view.findViewById(R.id.fielders1);
        fielders_recycler2 = (RecyclerView) view.findViewById(R.id.fielders2);
        tabs = (TabLayout) view.findViewById(R.id.tabs);

        runTypeRadioGroup = (RadioGroup) view.findViewById(R.id.runTypeRadioGroup);
        fromBatRadio = (RadioButton) view.findViewById(R.id.fromBatRadio);
        byeRadio = (RadioButton) view.findViewById(R.id.byeRadio);
        legByeRadio = (RadioButton) view.findViewById(R.id.legByeRadio);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        wd = (CardView) view.findViewById(R.id.wd);
        lb = (CardView) view.findViewById(R.id.lb);
        nb = (CardView) view.findViewById(R.id.nb);
        bye = (CardView) view.findViewById(R.id.bye);
        runs_layout = (LinearLayout) view.findViewById(R.id.runs_layout);
        runs_input = (EditText) view.findViewById(R.id.runs);

        playerBox = Storage.get().boxStore.boxFor(Player.class);
        // The fielder tabs start hidden; only the Run Out layout shows them.
        tabs.setVisibility(View.GONE);

        // The bowling side is the team not batting in this inning: if the inning belongs to tid1,
        // fielders come from teamB, otherwise from teamA.
        if (inning.tid.equals(match.tid1)) {
            bowler_tid = match.teamB.tid;
        } else {
            bowler_tid = match.teamA.tid;
        }

        // Only the two retired-with-runs types react here: a checked box (ball not counted) hides
        // the runs entry, and an unchecked one shows it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(dismissType.equals("Retired Hurt") || dismissType.equals("Retired Out")){
                    if(b){
                        runs_layout.setVisibility(View.GONE);
                    }else{
                        runs_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Loads players whose team id is the bowling side and whose match id is this match. Both
        // ids are strings parsed with Integer.parseInt, which throws NumberFormatException if
        // either is not numeric.
        List<Player> fielders1 = playerBox.query().equal(Player_.tid, Integer.parseInt(bowler_tid)).and()
                .equal(Player_.mid, Integer.parseInt(match.mid)).build().find();
        // The adapter gets an index and this builder; index 1 goes with the first fielder list and
        // index 2 with the second.
        adapter1 = new FielderAdapter(1,this, R.layout.cricket_team_card_box, (ArrayList<Player>) fielders1, (Activity)context);
        fielders_recycler1.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        fielders_recycler1.setAdapter(adapter1);


        // Runs the same query again so the second list offers the same squad for an optional
        // second fielder in a run out.
        List<Player> fielders2 = playerBox.query().equal(Player_.tid, Integer.parseInt(bowler_tid)).and()
                .equal(Player_.mid, Integer.parseInt(match.mid)).build().find();
        adapter2 = new FielderAdapter(2,this, R.layout.cricket_team_card_box, (ArrayList<Player>) fielders2, (Activity)context);
        fielders_recycler2.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        fielders_recycler2.setAdapter(adapter2);

        wd.setOnClickListener(ballTypeListener);
        lb.setOnClickListener(ballTypeListener);
        nb.setOnClickListener(ballTypeListener);
        bye.setOnClickListener(ballTypeListener);


        // Switches between the two fielder lists by the selected tab's text: "Fielder 1" shows the
        // first list, and any other tab shows the second.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getText().toString().equalsIgnoreCase("Fielder 1")){
                    fielders_recycler1.setVisibility(View.VISIBLE);
                    fielders_recycler2.setVisibility(View.GONE);
                }else{
                    fielders_recycler2.setVisibility(View.VISIBLE);
                    fielders_recycler1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



    }


    /**
     * Arranges the dialog for the dismissal type. Types where only the striker can be out
     * preselect and highlight the striker and keep card B hidden. The others show both cards and
     * wait for a tap.
     */
    private void handleUI() {


        // Hidden by default; each branch that allows either batsman to be out makes it visible
        // again.
        batCard2.setVisibility(View.INVISIBLE);

        // Caught and Caught Behind need a fielder, so the first fielder list and its title are
        // shown.
        if (text.equals("Caught")) {
            dismissedPlayer = striker;
            batCard1.setCardBackgroundColor(selector_color);
            fielders_recycler1.setVisibility(View.VISIBLE);
            fielder_select_title.setVisibility(View.VISIBLE);
        } else if (text.equals("Hit Wicket")) {
            dismissedPlayer = striker;
            batCard1.setCardBackgroundColor(selector_color);
            strikeNeeded = false;
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText("Wide Ball");
        } else if (text.equals("Caught Behind")) {

            dismissedPlayer = striker;
            batCard1.setCardBackgroundColor(selector_color);
            fielders_recycler1.setVisibility(View.VISIBLE);
            fielder_select_title.setVisibility(View.VISIBLE);
        } else if (text.equals("Run Out")) {
            batCard2.setVisibility(View.VISIBLE);
            batsman_select_title.setVisibility(View.VISIBLE);
            batsman_select_title.setText(dialog.getTitleView().getText());
            dialog.getTitleView().setVisibility(View.GONE);
            fielders_recycler1.setVisibility(View.VISIBLE);
            fielders_recycler2.setVisibility(View.GONE);
            tabs.setVisibility(View.VISIBLE);
            runs_layout.setVisibility(View.VISIBLE);
        } else if (text.equals("Stumped")) {
            dismissedPlayer = striker;
            batCard1.setCardBackgroundColor(selector_color);
            strikeNeeded = false;
            fielders_recycler1.setVisibility(View.VISIBLE);
            fielder_select_title.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText("Wide Ball");
        } else if (text.equals("LBW")) {
            dismissedPlayer = striker;
            batCard1.setCardBackgroundColor(selector_color);
            strikeNeeded = false;
        } else if (text.equals("Hit the Ball Twice")) {
            dismissedPlayer = striker;
            batCard1.setCardBackgroundColor(selector_color);
            strikeNeeded = false;
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText("No Ball");
        } else if (text.equals("Retired Hurt")) {
            // Neither batsman is preselected for retirements, so OK fails until a card is tapped.
            batCard2.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText("Don't count the ball");
            // If the box was unchecked, this fires the listener from initVars, which hides the
            // runs entry for Retired Hurt and Retired Out.
            checkBox.setChecked(true);
        } else if (text.equals("Retired Out")) {
            batCard2.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText("Don't count the ball");
            checkBox.setChecked(true);
        } else if (text.equals("Retired")) {
            batCard2.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText("Batsman can bat again.");
            checkBox.setChecked(true);
        } else if (text.equals("Obstr. the Field")) {
            batCard2.setVisibility(View.VISIBLE);
            runs_layout.setVisibility(View.VISIBLE);
        } else if (text.equals("Absent")) {
            batCard2.setVisibility(View.VISIBLE);
        } else {
            batCard2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called on every OK press. It starts from a counted wicket, adjusts the ball per dismissal
     * type, then validates. The ball is already modified when a check fails, and the dialog stays
     * open for another try.
     */
    private void handlePositive(String text) {
        success = true;

        // Defaults: a legal delivery that takes a wicket and puts the batsman out; the branches
        // below override these.
        ball.isCount = 1;
        ball.isWkt = 1;
        ball.isOut = 1;

        if (text.equals("Caught")) {
            if (fielder1 == null) {
                success = false;
                Toast.makeText(context, "Please select a fielder" , Toast.LENGTH_SHORT).show();
            } else {
                ball.f_uid1 = fielder1.uid;
            }

        } else if (text.equals("Hit Wicket")) {
            checkWideBall();
        } else if (text.equals("Caught Behind")) {
            if (fielder1 == null) {
                success = false;
                Toast.makeText(context, "Please select a fielder" , Toast.LENGTH_SHORT).show();
            } else {
                ball.f_uid1 = fielder1.uid;
            }
        } else if (text.equals("Run Out")) {
            // Runs are applied before the fielder check, so the delivery type and runs are
            // recorded on the ball even when no fielder was picked.
            handleRuns();
            if (fielder1 == null) {
                success = false;
                Toast.makeText(context, "Please select a fielder" , Toast.LENGTH_SHORT).show();
            } else {
                ball.f_uid1 = fielder1.uid;
            }
            if(fielder2!=null){
                ball.f_uid2 = fielder2.uid;
            }
        } else if (text.equals("Stumped")) {
            checkWideBall();
            if (fielder1 == null) {
                success = false;
                Toast.makeText(context, "Please select a fielder" , Toast.LENGTH_SHORT).show();
            } else {
                ball.f_uid1 = fielder1.uid;
            }
        } else if (text.equals("LBW")) {

        } else if (text.equals("Hit the Ball Twice")) {
            checkNoBall();
        } else if (text.equals("Retired Hurt")) {
            // Retired Hurt is neither a wicket nor an out; whether the ball counts then depends on
            // the checkbox.
            ball.isWkt = 0;ball.isOut = 0;
            squadOnly = false;
            checkDontCountBall();
        } else if (text.equals("Retired Out")) {
            squadOnly = false;
            checkDontCountBall();
        } else if (text.equals("Absent")) {
            // Absent and Timed Out never count as a delivery; only Timed Out is credited as a
            // wicket.
            ball.isCount = 0; ball.isWkt = 0; ball.isOut = 1;
        } else if (text.equals("Timed Out")) {
            ball.isCount = 0; ball.isWkt = 1; ball.isOut = 1;
        } else if (text.equals("Retired")) {
            // Retired never counts the ball or credits a wicket; the checked "can bat again" box
            // means the batsman is not out.
            ball.isWkt = 0;  squadOnly = false;
            if(checkBox.isChecked()){
                ball.isOut = 0;
            }else{
                ball.isOut = 1;
            } ball.isCount = 0;
        } else if (text.equals("Obstr. the Field")) {
            handleRuns();
        }


        // Applies to every type: without a chosen batsman the callback cannot be told who leaves.
        if (dismissedPlayer == null) {
            success = false;
            Toast.makeText(context, "Please select a batsman to be replaced." , Toast.LENGTH_SHORT).show();
        }

        if(fielder1!=null){
            ball.f_name1 = fielder1.name;
        }

        if(fielder2!=null){
            ball.f_name2 = fielder2.name;
        }

        // Only a fully valid selection reaches the callback, which receives the dismissed batsman,
        // the squadOnly flag and strikeNeeded, in that order.
        if (success) {
            callback.onCall(dismissedPlayer, squadOnly,strikeNeeded);
            dialog.dismiss();
        }
    }




    /**
     * With the wide box checked, the delivery becomes an uncounted wide: no runs to the batsman
     * and extras of wdRun plus runs. For example, wdRun 1 and no earlier runs entry give extra 1.
     * Unchecked, the ball stays counted.
     */
    private void checkWideBall() {
        if (checkBox.isChecked()) {
            ball.ballType = context.getString(R.string.wd);
            ball.r = 0;
            ball.extra = match.wdRun + runs;
            ball.extraType =context.getString(R.string.wd);
            ball.isCount = 0;
        } else {
            ball.isCount = 1;
        }
    }

    /**
     * Checked means the ball is not counted and no runs are read; unchecked counts the ball and
     * applies the runs box through handleRuns.
     */
    private void checkDontCountBall() {
        if (checkBox.isChecked()) {
            ball.isCount = 0;
        } else {
            ball.isCount = 1;
            handleRuns();
        }
    }

    /**
     * A checked no-ball box makes the delivery an uncounted no-ball whose extras are just the
     * match's nbRun.
     */
    private void checkNoBall() {
        if (checkBox.isChecked()) {
            ball.isCount = 0;
            ball.ballType = context.getString(R.string.nb);
            ball.runType = context.getString(R.string.nb);
            ball.extra = match.nbRun;
            ball.extraType = context.getString(R.string.nb);
        } else {
            ball.isCount = 1;
        }
    }

    private void handleDismissalTemplate(String text) {

        if (text.equals("Bowled")) {

        } else if (text.equals("Caught")) {

        } else if (text.equals("Hit Wicket")) {

        } else if (text.equals("Action Out (Mankaded)")) {

        } else if (text.equals("Caught Behind")) {

        } else if (text.equals("Caught & Bowled")) {

        } else if (text.equals("Run Out")) {

        } else if (text.equals("Stumped")) {

        } else if (text.equals("LBW")) {

        } else if (text.equals("Hit the Ball Twice")) {

        } else if (text.equals("Retired Hurt")) {

        } else if (text.equals("Retired Out")) {

        } else if (text.equals("Retired")) {

        } else if (text.equals("Obstr. the Field")) {

        } else {

        }
    }



    /**
     * Turns the runs box and the selected ball-type card into ball fields: a no-ball or wide goes
     * to its helper and is uncounted, no card means runs off the bat, and leg bye or bye makes the
     * runs extras of that type.
     */
    private void handleRuns() {
        try {
            // An empty or non-numeric entry falls back to 0 runs rather than failing.
            runs = Integer.parseInt(runs_input.getText().toString());
        } catch (Exception e) {
            runs = 0;
        }

        if (ballType.equals(context.getString(R.string.nb))) {
            ball.isCount = 0;
            handleNoBallRuns();
        } else if (ballType.equals(context.getString(R.string.wd))) {
            ball.isCount = 0;
            handleWdBallRuns();
        } else if (ballType.isEmpty()) {
            ball.isCount = 1;
            ball.r = runs;
            ball.runType = ballType;
        } else {
            ball.isCount = 1;
            ball.extra = runs;
            ball.extraType = ballType;
        }

    }

    /**
     * Splits a no-ball's runs by the radio choice. total_runs is runs plus nbRun, for example 2
     * and 1 give 3.
     */
    private void handleNoBallRuns() {
        ball.ballType = context.getString(R.string.nb);
        total_runs = runs + match.nbRun;
        // With no runs scored, the radio choice is ignored and only the nbRun penalty is recorded.
        if (runs > 0) {
            String runType = getRunType();
            if (runType.isEmpty()) {
                ball.r = runs;
                ball.runType = runType;
                ball.extra = match.nbRun;
                ball.extraType = context.getString(R.string.nb) ;
            } else if (runType.equals("-1")) {
                Toast.makeText(context, "Please select BYE, LEG BYE or FROM BAT Option." , Toast.LENGTH_SHORT).show();
                success = false;
            } else {
                ball.r = 0;
                ball.extra = match.nbRun + runs;
                ball.extraType = runType;
            }
        } else {
            ball.extra = match.nbRun;
            ball.extraType = context.getString(R.string.nb) ;
        }
    }

    /**
     * A wide never credits the batsman: for example, wdRun 1 plus 4 runs gives r 0 and extra 5.
     */
    private void handleWdBallRuns() {
        total_runs = runs + match.wdRun;
        ball.ballType = context.getString(R.string.wd);
        ball.r = 0;
        ball.extra = match.wdRun + runs;
        ball.extraType = context.getString(R.string.wd) ;
    }

    /**
     * Maps the checked radio button to its run-type string and returns "-1" when none is checked,
     * which handleNoBallRuns treats as a missing choice.
     */
    private String getRunType() {
        String runType = "-1";
        switch (runTypeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.legByeRadio:
                runType = context.getString(R.string.lb);
                break;
            case R.id.byeRadio:
                runType = context.getString(R.string.bye);
                break;
            case R.id.fromBatRadio:
                runType = context.getString(R.string.normal);
                break;
            default:
                break;
        }
        return runType;
    }


    /**
     * Makes the four ball-type cards behave like a toggle group: every tap first clears all
     * highlights, then selects the tapped type, or deselects it if it was already selected,
     * leaving ballType empty and no card highlighted.
     */
    View.OnClickListener ballTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.wd:
                    setNormalBall();
                    if (!ballType.equals(context.getString(R.string.wd))) {
                        wd.setCardBackgroundColor(selector_color);
                        ballType = context.getString(R.string.wd);
                    } else {
                        ballType = "";
                    }
                    break;
                case R.id.lb:
                    setNormalBall();
                    if (!ballType.equals(context.getString(R.string.lb))) {
                        lb.setCardBackgroundColor(selector_color);
                        ballType = context.getString(R.string.lb);
                    } else {
                        ballType = "";
                    }
                    break;
                case R.id.nb:
                    setNormalBall();
                    if (!ballType.equals(context.getString(R.string.nb))) {
                        nb.setCardBackgroundColor(selector_color);
                        ballType = context.getString(R.string.nb);
                        // Only the no-ball card shows the run-type radio group, because only
                        // handleNoBallRuns asks how the extra runs were scored.
                        runTypeRadioGroup.setVisibility(View.VISIBLE);
                    } else {
                        ballType = "";
                    }
                    break;
                case R.id.bye:
                    setNormalBall();
                    if (!ballType.equals(context.getString(R.string.bye))) {
                        bye.setCardBackgroundColor(selector_color);
                        ballType = context.getString(R.string.bye);
                    } else {
                        ballType = "";
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Also hides the run-type radio group, so it is visible only while no-ball stays selected.
     */
    private void setNormalBall() {
        wd.setCardBackgroundColor(Color.WHITE);
        lb.setCardBackgroundColor(Color.WHITE);
        nb.setCardBackgroundColor(Color.WHITE);
        bye.setCardBackgroundColor(Color.WHITE);
        runTypeRadioGroup.setVisibility(View.GONE);
    }


}
