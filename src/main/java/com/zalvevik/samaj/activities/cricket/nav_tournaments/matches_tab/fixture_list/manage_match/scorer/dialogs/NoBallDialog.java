/*
 * Records a no-ball and the runs taken off it into the caller's BallStats. A TextWatcher parses
 * the typed runs into the runs field, updates the total label, and shows the run-type radio group
 * for positive runs and the boundary checkbox for 4 or 6. On OK, the positive handler combines
 * runs with getRunType's result, fills the ball, and calls the caller's callback before
 * dismissing.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;

public class NoBallDialog extends MaterialDialog.Builder {
    public MaterialDialog dialog;
    Context context;
    EditText input;
    TextView runsText;
    TextView info;
    RadioGroup runTypeRadioGroup;
    RadioButton fromBat;
    RadioButton bye;
    RadioButton legBye;
    CheckBox boundaryCheck;
    /**
     * Last parsed input value, reset to 0 for empty or unparsable text; it is the only state the
     * OK handler takes from the watcher, and it picks the runs or no-runs branch.
     */
    int runs;
    int total_runs;
    BallStats ball;

    public NoBallDialog(final Context context, final Match match, BallStats ball, final MaterialDialog.SingleButtonCallback callback) {
        super(context);
        this.context = context;

        // autoDismiss(false) keeps the dialog open when the OK handler returns early, and
        // cancelable(false) leaves the two buttons as the only way out.
        this.dialog = this.customView(R.layout.dialog_noball, true)
                .title("No Ball")
                .positiveText("OK")
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The boundary flag is written only while the checkbox is shown, which is
                        // for 4 or 6 runs; for any other value the ball keeps its existing
                        // isBoundary.
                        if (boundaryCheck.getVisibility() == View.VISIBLE) {
                            ball.isBoundary = boundaryCheck.isChecked() ? 1 : 0;
                        }
                        ball.ballType = context.getString(R.string.nb);
                        if (runs > 0) {
                            //We have runs
                            String runType = getRunType();
                            // When the checked option resolves to an empty string, the runs stay
                            // credited to the batter in r and only the no-ball penalty counts as
                            // an extra.
                            if (runType.isEmpty()) {
                                ball.r = runs;
                                ball.runType = runType;
                                ball.extra = match.nbRun;
                                ball.extraType = context.getString(R.string.nb);
                            } else {
                                // "-1" is getRunType's marker for no option checked; returning
                                // here leaves the dialog open so the scorer can pick one.
                                if (runType.equals("-1")) {
                                    Toast.makeText(context, "Please select BYE, LEG BYE or FROM BAT Option.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Any other type moves every run into extras: with nbRun 1 and 2
                                // byes, r is 0, extra is 3 and extraType is the bye string.
                                ball.r = 0;
                                ball.extra = match.nbRun + runs;
                                ball.extraType = runType;
                            }
                        } else {
                            //No runs
                            ball.extra = match.nbRun;
                            // r and runType are left as they were on the ball; zero, empty,
                            // unparsable or negative input all land here because runs is not above
                            // 0.
                            ball.extraType = context.getString(R.string.nb);
                        }
                        // The ball is fully filled before the callback runs, and the dialog is
                        // dismissed only after the callback returns.
                        callback.onClick(dialog, which);
                        dialog.dismiss();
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
        View view = dialog.getCustomView();

        input = view.findViewById(R.id.input);
        runsText = view.findViewById(R.id.runs);
        info = view.findViewById(R.id.info);

        runTypeRadioGroup = view.findViewById(R.id.runTypeRadioGroup);
        fromBat = view.findViewById(R.id.fromBatRadio);
        bye = view.findViewById(R.id.byeRadio);
        legBye = view.findViewById(R.id.legByeRadio);
        boundaryCheck = view.findViewById(R.id.boundaryCheck);

        // Both controls start hidden until a positive count is typed; the checkbox defaults to
        // checked, so a 4 or 6 counts as a boundary unless the scorer unticks it.
        runTypeRadioGroup.setVisibility(View.GONE);
        boundaryCheck.setVisibility(View.GONE);
        boundaryCheck.setChecked(true);
        runsText.setText("= " + match.nbRun + " Runs");
        dialog.show();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                // Hiding both controls first makes every edit re-evaluate them, so changing 4 to 3
                // removes the boundary checkbox.
                boundaryCheck.setVisibility(View.GONE);
                runTypeRadioGroup.setVisibility(View.GONE);
                try {
                    runs = Integer.parseInt(input.getText().toString());
                    // Example: nbRun 1 and input 4 give total_runs 5, and both the run-type group
                    // and the boundary checkbox are shown.
                    total_runs = runs + match.nbRun;
                    if (runs > 0) {
                        runTypeRadioGroup.setVisibility(View.VISIBLE);
                        if (runs == 4 || runs == 6) {
                            boundaryCheck.setVisibility(View.VISIBLE);
                        }
                    }
                    runsText.setText("= " + total_runs + " Runs");
                } catch (Exception e) {
                    // Unparsable or empty input counts as no extra runs
                    runs = 0;
                    runsText.setText("= " + match.nbRun + " Runs");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the checked radio button to its run-type string resource; getCheckedRadioButtonId gives
     * -1 when nothing is checked, which matches no case and leaves the "-1" marker the OK handler
     * rejects.
     */
    private String getRunType() {
        String runType = "-1";
        switch (runTypeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.byeRadio:
                runType = context.getString(R.string.bye);
                break;
            case R.id.fromBatRadio:
                runType = context.getString(R.string.normal);
                break;
            case R.id.legByeRadio:
                runType = context.getString(R.string.lb);
                break;
        }
        return runType;
    }
}
