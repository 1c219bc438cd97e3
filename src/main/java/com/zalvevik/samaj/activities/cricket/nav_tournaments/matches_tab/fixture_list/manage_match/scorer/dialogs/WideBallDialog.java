/*
 * Records a wide and the extra runs taken off it into the caller's BallStats. It reuses the
 * no-ball layout, but the run-type group and the boundary checkbox are hidden and never shown, so
 * every run goes to extras. A TextWatcher parses the input into runs and updates the total label;
 * the OK handler reads runs, fills the ball, calls the caller's callback, then dismisses.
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;

public class WideBallDialog extends MaterialDialog.Builder {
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
     * Last parsed input value, 0 for empty or unparsable text; it is the only value the OK handler
     * takes from the input.
     */
    int runs;
    int total_runs;
    BallStats ball;

    public WideBallDialog(final Context context, final Match match, BallStats ball, final MaterialDialog.SingleButtonCallback callback) {
        super(context);
        this.context = context;

        // autoDismiss(false) means the dialog closes only through the dismiss calls in the two
        // handlers; cancelable(false) blocks back-press and outside taps.
        this.dialog = this.customView(R.layout.dialog_noball, true)
                .title("Wide Ball")
                .positiveText("OK")
                .autoDismiss(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ball.ballType = context.getString(R.string.wd);
                        // Runs off a wide are not credited to the batter: with wdRun 1 and input
                        // 4, r is 0 and extra is 5.
                        ball.r = 0;
                        ball.extra = match.wdRun + runs;
                        ball.extraType = context.getString(R.string.wd);
                        // All ball fields are set before the callback, which receives the same
                        // dialog and action.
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

        // Unlike the no-ball dialog, nothing here makes these visible again, so no bat, bye or
        // leg-bye choice is offered.
        runTypeRadioGroup.setVisibility(View.GONE);
        boundaryCheck.setVisibility(View.GONE);
        boundaryCheck.setChecked(true);
        // Labels the input as runs added on top of the wide.
        info.setText("WD+");
        // Before any input, the total is just the wide penalty.
        runsText.setText("= " + match.wdRun + " Runs");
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
                try {
                    // Example: wdRun 1 and input 2 show "= 3 Runs"; the label is rebuilt from the
                    // whole text on every change.
                    runs = Integer.parseInt(input.getText().toString());
                    total_runs = runs + match.wdRun;
                    runsText.setText("= " + total_runs + " Runs");
                } catch (Exception e) {
                    // Unparsable or empty input counts as no extra runs
                    runs = 0;
                    // Falls back to the penalty alone, which matches the extra the OK handler
                    // records with runs 0.
                    runsText.setText("= " + match.wdRun + " Runs");
                    e.printStackTrace();
                }
            }
        });
    }
}
