/*
 * Builds and immediately shows a dialog that cannot be cancelled, in which the scorer picks how an
 * innings ends (all out, declared or penalty) and sends that choice to the backend. Checking a
 * radio button fills the message view through getMsg. OK accepts only a non-empty message, maps
 * the checked button to endType in handlePositive, then issues the request. The loading flag and
 * progress bar block a second request until the first one answers, and only a successful response
 * calls the caller's callback and closes the dialog.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.MatchInning;

public class EndInningsDialog extends MaterialDialog.Builder {
    /**
     * Stays empty until handlePositive maps the checked radio button to a word, and is then
     * appended to the request query as endType.
     */
    String endType = "";
    Context context;
    public MaterialDialog dialog1;

    MatchInning inning;
    BallStats ball;

    int runs, total_runs;
    TextView msg;
    /**
     * True only while an end-inning request is in flight; both the response and the error handler
     * reset it, so OK works again after a failure.
     */
    boolean loading = false;
    ProgressBar progressBar;

    RadioGroup runTypeRadioGroup;
    RadioButton alloutRadio, declareRadio, penaltyRadio;

    public EndInningsDialog(Context context, final MatchInning inning, BallStats ball, final MaterialDialog.SingleButtonCallback callback) {
        super(context);

        this.context = context;
        this.inning = inning;

        // autoDismiss(false) keeps the dialog open after OK so it closes only on success;
        // cancelable(false) stops back-press and outside touches from closing it.
        dialog1 = customView(R.layout.dialog_endinnings, true)
                .title("End Inning")
                .positiveText("OK")
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The message text is set only by the radio group listener, so an empty
                        // message means no button has been checked yet. msg is assigned after
                        // build but before the dialog can be clicked, so it is set by the time
                        // this runs.
                        if(!msg.getText().toString().isEmpty()) {handlePositive();
                            if(!loading) {
                                loading = true;
                                progressBar.setVisibility(View.VISIBLE);
                                // The query joins the inning's own parameters with endType, e.g.
                                // "...&endType=declare" when the declare button is checked.
                                Constants.requestURL(context, "https://backend.example/api/endInning?" + inning.getParams()+"&endType="+endType, new Constants.VolleyResponse() {
                                    @Override public void onResponse(String response) {
                                        loading = false;
                                        progressBar.setVisibility(View.GONE);
                                        // The caller receives dialog1 and the original button
                                        // action only after the server has answered, so it can
                                        // refresh the score from the ended innings.
                                        callback.onClick(dialog1, which);
                                        dialog1.dismiss();
                                    }
                                    @Override public void onError(VolleyError error) {
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        // On failure the dialog stays open with the choice intact,
                                        // so the scorer can retry.
                                        Toast.makeText(context, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        else      Toast.makeText(context, "Nothing selected!", Toast.LENGTH_SHORT).show();
                    }
                })
                .negativeText("CANCEL")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel has to dismiss explicitly because autoDismiss is off.
                        dialog.dismiss();
                    }
                })
                .build();

        // The custom view exists only after build(), so the child lookups must follow it.
        View view = dialog1.getCustomView();
        msg = (TextView) view.findViewById(R.id.msg);
        runTypeRadioGroup = (RadioGroup) view.findViewById(R.id.runTypeRadioGroup);
        alloutRadio = (RadioButton) view.findViewById(R.id.allout);
        declareRadio = (RadioButton) view.findViewById(R.id.declare);
        penaltyRadio = (RadioButton) view.findViewById(R.id.penalty);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        progressBar.setIndeterminate(true);
        runTypeRadioGroup.setVisibility(View.VISIBLE);
        // Clearing the message makes OK show "Nothing selected!" until a choice is made.
        msg.setText("");

        dialog1.show();

        // Each change of the checked button rewrites the message, which also makes the OK check
        // pass.
        runTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                msg.setText(getMsg());
            }
        });

    }

    /**
     * If no known button is checked, endType keeps its previous value.
     */
    private void handlePositive() {
        switch (runTypeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.allout:
                endType = "allout";
                break;
            case R.id.declare:
                endType = "declare";
                break;
            case R.id.penalty:
                endType = "penalty";
                break;
        }
    }

    /**
     * All out and penalty give the same text. Declare puts the faced overs in the text: if
     * getOversFaced returned 12, the text reads "Only 12 overs will be considered for NRR
     * calculation."
     */
    private String getMsg() {
        String msg = "";
        switch (runTypeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.allout:
                msg = "All overs will be considered for NRR calculation.";
                break;
            case R.id.declare:
                msg = "Only " + inning.getOversFaced() + " overs will be considered for NRR calculation.";
                break;
            case R.id.penalty:
                msg = "All overs will be considered for NRR calculation.";
                break;
        }
        return msg;
    }


}
