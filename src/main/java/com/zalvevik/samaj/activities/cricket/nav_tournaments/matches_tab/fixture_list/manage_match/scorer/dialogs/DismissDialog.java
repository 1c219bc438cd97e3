/*
 * Asks how the batsman was out, records the answer on the given ball and reports the out batsman
 * to a callback. The constructor shows a list of dismissal types, and a choice sets ball.outType
 * and goes to handleDismissal. handleDismissal either marks the ball as a wicket itself and asks
 * for confirmation, or hands off to FielderSelector so another player can be picked. Both paths
 * end in callback.onCall with the out batsman and two flags, and the fielder path also closes the
 * list dialog.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;

public class DismissDialog extends MaterialDialog.Builder {

    public MaterialDialog dialog;
    Player outBatsman;
    BallStats ball;

    /**
     * Flags forwarded to the callback on the confirmation path; handleDismissal resets them on
     * every choice.
     */
    boolean strikeNeeded = false;
    boolean squadOnly = true;

    Callback callback;

    int runs, total_runs;

    Match match;
    MatchInning inning;

    Context context;

    public DismissDialog(Context context, MatchInning inning, Match match, final BallStats ball, Callback callback) {
        super(context);
        this.context = context;
        this.ball = ball;
        this.match = match;
        this.inning = inning;
        this.callback = callback;

        // The list items come from Constants.OUT_ARRAY, and each item's text must exactly match a
        // string compared in handleDismissal.
        dialog = new MaterialDialog.Builder(context)
                .title("OUT How?")
                .cancelable(false)
                .icon(context.getResources().getDrawable(R.drawable.out))
                .maxIconSize(100)
                .items(Constants.OUT_ARRAY)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        ball.outType = text.toString();
                        handleDismissal(text.toString());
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

        dialog.show();
    }

    /**
     * Resets the flags and the default out batsman first, because the same instance handles every
     * pick from the list. Text that matches no branch changes nothing beyond the outType already
     * set.
     */
    private void handleDismissal(String text) {

        squadOnly = true;
        strikeNeeded = false;
        outBatsman = ball.getStriker();

        // Bowled, Caught & Bowled and LBW mark the striker out on the ball and go straight to
        // confirmation.
        if (text.equals("Bowled"))
        {
            ball.isWkt = 1;
            ball.isOut = 1;
            ball.isCount = 1;
            ball.out_uid = ball.s_uid;
            showConfirmation(text);
        } else if (text.equals("Caught"))
        {
            selectFielder(text);
            strikeNeeded = true;
        } else if (text.equals("Hit Wicket"))
        {
            selectFielder(text);

        } else if (text.equals("Action Out (Mankaded)"))
        {
            // Here the non-striker is out, so out_uid and outBatsman both switch to the
            // non-striker.
            ball.isWkt = 1;
            ball.isOut = 1;
            ball.isCount = 1;
            ball.out_uid = ball.ns_uid;
            outBatsman = ball.getNonStriker();
            showConfirmation(text);
        } else if (text.equals("Caught Behind"))
        {
            selectFielder(text);
        } else if (text.equals("Caught & Bowled"))
        {
            ball.isWkt = 1;
            ball.isOut = 1;
            ball.isCount = 1;
            ball.out_uid = ball.s_uid;
            // Caught & Bowled also sets strikeNeeded, unlike Bowled and LBW.
            strikeNeeded = true;
            showConfirmation(text);
        } else if (text.equals("Absent"))
        {
            selectFielder(text);
        } else if (text.equals("Timed Out"))
        {
            selectFielder(text);
        } else if (text.equals("Run Out"))
        {
            selectFielder(text);

        } else if (text.equals("Stumped"))
        {
            selectFielder(text);

        } else if (text.equals("LBW"))
        {
            ball.isWkt = 1;
            ball.isOut = 1;
            ball.isCount = 1;
            ball.out_uid = ball.s_uid;
            showConfirmation(text);
        } else if (text.equals("Hit the Ball Twice"))
        {
            selectFielder(text);
        } else if (text.equals("Retired Hurt"))
        {
            // The three retirement types clear squadOnly.
            squadOnly = false;
            selectFielder(text);
        } else if (text.equals("Retired Out"))
        {
            selectFielder(text);
            squadOnly = false;

        } else if (text.equals("Retired"))
        {
            selectFielder(text);
            squadOnly = false;
        } else if (text.equals("Obstr. the Field"))
        {
            selectFielder(text);

        }
    }

    /**
     * The out batsman comes from FielderSelector. Its callback sets out_uid to that player's uid,
     * forwards the flags it was given and then closes the list dialog.
     */
    private void selectFielder(String text) {
        new FielderSelector(context, text, inning, match, ball, new Callback() {
            @Override
            public void onCall(Player batsman, boolean squadOnly, boolean strikeNeeded) {
                ball.out_uid = ball.s_uid;
                outBatsman = batsman;
                ball.out_uid = outBatsman.uid;
                callback.onCall(outBatsman, squadOnly, strikeNeeded);
                dialog.dismiss();
            }
        });
    }

    /**
     * The ball's wicket fields are already written before this prompt appears, so CANCEL closes
     * the prompt without a callback but leaves those fields set.
     */
    private void showConfirmation(String text) {
        new MaterialDialog.Builder(context)
                .title("" + outBatsman.name)
                .content("Confirmed out - " + text + "?")
                .positiveText("OK")
                .cancelable(false)
                .icon(context.getResources().getDrawable(R.drawable.out))
                .maxIconSize(100)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Sends the flags as handleDismissal left them, for example strikeNeeded
                        // true after Caught & Bowled.
                        callback.onCall(outBatsman, squadOnly, strikeNeeded);
                        dialog.dismiss();
                    }
                })
                .negativeText("CANCEL")
                .show();
    }

    /**
     * BatsmanSelector also reports through this interface.
     */
    public interface Callback {
        void onCall(Player outBatsman, boolean squadOnly, boolean strikeNeeded);
    }

}
