/*
 * Builds and shows a dialog that cannot be cancelled, used to end a match. It presents both teams
 * as tappable cards with a name and an image, plus a checkbox about counting all overs for NRR.
 * Card taps set selectedTeam and move the highlight, and the checkbox sets allOversNRR. OK calls
 * handlePositive and then sends an end-match request built from the inning parameters and endType.
 * Only a successful response passes control back to the caller's callback and closes the dialog.
 * On an error a toast appears and the dialog stays open.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Team;

public class EndMatchDialog extends MaterialDialog.Builder {
    String endType = "";
    Context context;
    public MaterialDialog dialog1;

    MatchInning inning;
    Match match;
    BallStats ball;

    int runs, total_runs;
    /**
     * The second entry of Constants.colors_light, used as the background of whichever team card is
     * selected.
     */
    int selector_color = Constants.colors_light[1];
    /**
     * Mirrors the checkbox state and is false until the box is checked.
     */
    boolean allOversNRR = false;
    /**
     * Null until a card is tapped; after that it refers to match.teamA or match.teamB itself, not
     * a copy made here.
     */
    Team selectedTeam;

    TextView nameA, nameB;
    ImageView imageA, imageB, imageACircle, imageBCircle;
    CardView batCard1, batCard2;
    CheckBox checkBox;

    public EndMatchDialog(Context context, final Match match, final MatchInning inning, final MaterialDialog.SingleButtonCallback callback) {
        super(context);

        this.context = context;
        this.inning = inning;
        this.match = match;

        // autoDismiss(false) means OK closes nothing by itself, and cancelable(false) blocks
        // back-press and outside taps, so the dialog closes only on success or Cancel.
        dialog1 = customView(R.layout.dialog_endmatch, true)
                .title("End Match")
                .positiveText("OK")
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Runs before the URL is built, so anything it assigns to endType ends up
                        // in the query.
                        handlePositive();
                        Constants.requestURL(context, "https://backend.example/api/endMatch?" + inning.getParams()+"&endType="+endType, new Constants.VolleyResponse() {
                                    @Override public void onResponse(String response) {
                                        // The callback fires only after the server acknowledges
                                        // the end of the match, and then the dialog closes.
                                        callback.onClick(dialog1, which);
                                        dialog1.dismiss();
                                    }
                                    @Override public void onError(VolleyError error) {
                                        // The dialog is left open on failure so the scorer can
                                        // press OK again.
                                        Toast.makeText(context, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }
                })
                .negativeText("CANCEL")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Needed because autoDismiss is off.
                        dialog.dismiss();
                    }
                })
                .build();

        // The custom view is available only after build(), so every view lookup comes after it.
        View view = dialog1.getCustomView();
        nameA = (TextView) view.findViewById(R.id.name_a);
        nameB = (TextView) view.findViewById(R.id.name_b);
        imageA = (ImageView) view.findViewById(R.id.image_a);
        imageB = (ImageView) view.findViewById(R.id.image_b);
        imageACircle = (ImageView) view.findViewById(R.id.image_a_circle);
        imageBCircle = (ImageView) view.findViewById(R.id.image_b_circle);
        batCard1 = (CardView) view.findViewById(R.id.team_layout_a);
        batCard2 = (CardView) view.findViewById(R.id.team_layout_b);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        // setupUI reads the fields assigned just above, so it must run after the lookups or it
        // would hit null views.
        setupUI();
        // Tapping card A selects teamA, highlights A and resets B to white; the B listener mirrors
        // this, so after any tap at most one card is highlighted.
        batCard1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectedTeam = match.teamA;
                batCard1.setCardBackgroundColor(selector_color);
                batCard2.setCardBackgroundColor(Color.WHITE);
            }
        });

        batCard2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                selectedTeam = match.teamB;
                batCard2.setCardBackgroundColor(selector_color);
                batCard1.setCardBackgroundColor(Color.WHITE);
            }
        });
        // b is the box's new checked state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                allOversNRR = b;
            }
        });

        // Shown only after every listener is attached, so no early tap is lost.
        dialog1.show();

    }

    private void handlePositive() {

    }

    /**
     * For each team, a non-empty image URL shows the circular view, loaded by Glide with a
     * placeholder and cric_image on error. An empty URL hides that view and shows a round avatar
     * built from the name's letters. The image field must be non-null because isEmpty is called on
     * it.
     */
    private void setupUI() {
        nameA.setText(match.teamA.name);
        nameB.setText(match.teamB.name);

        if(!match.teamA.image.isEmpty()) {
            imageACircle.setVisibility(View.VISIBLE);
            imageA.setVisibility(View.GONE);
            GlideApp.with(context).load(match.teamA.image).placeholder(Constants.placeholder).error(R.drawable.cric_image).into(imageACircle);
        }
        else {
            imageACircle.setVisibility(View.GONE);
            imageA.setVisibility(View.VISIBLE);
            // ColorGenerator.MATERIAL returns the same colour for the same key, so a team keeps
            // one avatar colour across dialogs as long as its gid stays the same.
            imageA.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(match.teamA.name), ColorGenerator.MATERIAL.getColor(match.teamA.gid)));
        }
        if(!match.teamB.image.isEmpty()) {
            imageBCircle.setVisibility(View.VISIBLE);
            imageB.setVisibility(View.GONE);
            GlideApp.with(context).load(match.teamB.image).placeholder(Constants.placeholder).error(R.drawable.cric_image).into(imageBCircle);
        }
        else {
            imageBCircle.setVisibility(View.GONE);
            imageB.setVisibility(View.VISIBLE);
            imageB.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(match.teamB.name), ColorGenerator.MATERIAL.getColor(match.teamB.gid)));
        }
    }


}
