/*
 * Records the winner of a match decided by a super over, without scoring the super over itself.
 * The scorer taps one of two team cards, and their click listeners set selectedTeam and highlight
 * that card. OK does nothing until a team is picked; then handlePositive stores the winner and a
 * status on the match, and the caller's callback runs before the dialog closes. setupUI fills the
 * cards with the team names and either a loaded image or a letter avatar.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Team;

public class SuperOverEndMatchDialog extends MaterialDialog.Builder {
    public MaterialDialog dialog1;
    Context context;

    TextView nameA, nameB;
    ImageView imageA, imageB, imageACircle, imageBCircle;
    CardView batCard1, batCard2;
    /**
     * Highlight colour for the picked card; the other card is reset to white.
     */
    int selector_color = Constants.colors_light[1];

    MatchInning inning;
    /**
     * Null until a card is tapped; the OK handler checks it, and handlePositive relies on that
     * check.
     */
    Team selectedTeam;

    BallStats ball;
    CheckBox checkBox;
    boolean allOversNRR = false;
    String endType = "";
    int runs;
    int total_runs;

    Match match;
    public SuperOverEndMatchDialog(final Context context, Match match, MatchInning inning, final MaterialDialog.SingleButtonCallback callback) {
        super(context);
        this.context = context;
        this.inning = inning;
        this.match = match;

        // autoDismiss(false) lets the OK handler return without closing when no team is chosen;
        // cancelable(false) leaves the buttons as the only exit.
        this.dialog1 = this.customView(R.layout.dialog_endmatch, true)
                .title("SUPER OVER\n\nPlease DON'T score Super Over in this App. Run/ Wicket of Super Over are not considered offically.")
                .positiveText("OK")
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // A winning team has to be picked first
                        if (selectedTeam == null) {
                            // Returns without any message, so tapping OK with no team picked just
                            // leaves the dialog open.
                            return;
                        }
                        // The match is updated before the callback, so the caller sees the new
                        // winner and status.
                        handlePositive();
                        callback.onClick(dialog1, which);
                        dialog1.dismiss();
                    }
                })
                .negativeText("CANCEL")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        View view = dialog1.getCustomView();
        nameA = view.findViewById(R.id.name_a);
        nameB = view.findViewById(R.id.name_b);
        imageA = view.findViewById(R.id.image_a);
        imageB = view.findViewById(R.id.image_b);
        imageACircle = view.findViewById(R.id.image_a_circle);
        imageBCircle = view.findViewById(R.id.image_b_circle);

        batCard1 = view.findViewById(R.id.team_layout_a);
        batCard2 = view.findViewById(R.id.team_layout_b);

        checkBox = view.findViewById(R.id.checkbox);
        // The shared end-match layout's checkbox is hidden here and is not shown again in this
        // class, so allOversNRR keeps its false default.
        checkBox.setVisibility(View.GONE);

        // setupUI reads match and the looked-up views, so it must run after both are assigned.
        setupUI();

        // Each tap overwrites selectedTeam, so the last card tapped wins and only that card stays
        // highlighted.
        batCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTeam = match.teamA;
                batCard1.setCardBackgroundColor(selector_color);
                batCard2.setCardBackgroundColor(Color.WHITE);
            }
        });
        batCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTeam = match.teamB;
                batCard2.setCardBackgroundColor(selector_color);
                batCard1.setCardBackgroundColor(Color.WHITE);
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                allOversNRR = b;
            }
        });
        dialog1.show();
    }

    /**
     * For each team, a non-empty image URL is loaded into the circular view with Glide, using
     * Constants.placeholder while loading and cric_image on error. An empty URL shows a round
     * letter avatar coloured from the team gid. The image field must be non-null, since isEmpty is
     * called on it.
     */
    private void setupUI() {
        nameA.setText(match.teamA.name);
        nameB.setText(match.teamB.name);
        if (!match.teamA.image.isEmpty()) {
            imageACircle.setVisibility(View.VISIBLE);
            imageA.setVisibility(View.GONE);
            GlideApp.with(context)
                    .load(match.teamA.image)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.cric_image)
                    .into(imageACircle);
        } else {
            imageACircle.setVisibility(View.GONE);
            imageA.setVisibility(View.VISIBLE);
            imageA.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(match.teamA.name), ColorGenerator.MATERIAL.getColor(match.teamA.gid)));
        }
        if (!match.teamB.image.isEmpty()) {
            imageBCircle.setVisibility(View.VISIBLE);
            imageB.setVisibility(View.GONE);
            GlideApp.with(context)
                    .load(match.teamB.image)
                    .placeholder(Constants.placeholder)
                    .error(R.drawable.cric_image)
                    .into(imageBCircle);
        } else {
            imageBCircle.setVisibility(View.GONE);
            imageB.setVisibility(View.VISIBLE);
            imageB.setImageDrawable(Constants.avatarBuilder.buildRound(Constants.getNameLetters(match.teamB.name), ColorGenerator.MATERIAL.getColor(match.teamB.gid)));
        }
    }

    /**
     * Stores the winner's tid, then sets match_status to 2 if the winner's tid equals
     * getInningTid(2) and to 3 otherwise; for example, if getInningTid(2) gives teamB's tid,
     * picking teamB sets 2 and picking teamA sets 3.
     */
    private void handlePositive() {
        match.setWinTid(selectedTeam.tid);
        if (match.getInningTid(2).equals(selectedTeam.tid)) {
            match.match_status = 2;
        } else {
            match.match_status = 3;
        }
    }
}
