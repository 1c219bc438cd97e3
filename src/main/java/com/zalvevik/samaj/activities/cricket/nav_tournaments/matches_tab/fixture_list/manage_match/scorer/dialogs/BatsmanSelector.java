/*
 * Shows a dialog that asks which of the two current batsmen was dismissed and reports that choice
 * to a DismissDialog.Callback. The constructor builds the dialog from this builder, fills the two
 * batsman cards from the inning and shows the dialog at once, so creating the object is enough to
 * display it. Tapping a card records that batsman and highlights the card. OK reports the recorded
 * batsman and closes the dialog, or shows a toast and stays open when no batsman has been picked.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;

public class BatsmanSelector extends MaterialDialog.Builder {

    MaterialDialog dialog;
    Player dismissedPlayer;
    Context context;
    String dismissType;
    BallStats ball;

    TextView nameA;
    TextView nameB;

    ImageView imageA;
    ImageView imageB;

    CardView batCard1;
    CardView batCard2;

    LinearLayout options_layout;

    TextView batsman_select_title;

    ImageView imageACircle;
    ImageView imageBCircle;

    int runs, total_runs;

    /**
     * Background for the tapped card; the other card is set back to white.
     */
    int selector_color= Constants.colors_light[1];

    DismissDialog.Callback callback;

    /**
     * inning.batsman1 and batsman2 must both be set, since their names and images are read below.
     * The cancelable flag only decides whether a CANCEL label is set; both dialogs turn off
     * back-press and outside-touch cancelling.
     */
    public BatsmanSelector(boolean cancelable, final Context context, String dismissType, final MatchInning inning, final DismissDialog.Callback callback) {
        super(context);

        this.context = context;
        this.dismissType = dismissType;

        if (cancelable) {
            // autoDismiss(false) keeps the dialog open after OK so the no-selection toast can
            // leave it up; each handler dismisses the dialog itself.
            dialog = customView(R.layout.dialog_batsman_selector, true)
                    .title(dismissType + " - Who?")
                    .positiveText("OK")
                    .autoDismiss(false)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (dismissedPlayer != null) {
                                // The callback always gets true for both squadOnly and
                                // strikeNeeded, whatever dismissType is.
                                callback.onCall(dismissedPlayer, true, true);
                                dialog.dismiss();
                            } else
                                Toast.makeText(context, "Please select a batsman to be replaced.", Toast.LENGTH_SHORT).show();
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
        } else
            dialog = customView(R.layout.dialog_batsman_selector, true)
                    .title(dismissType + " - Who?")
                    .positiveText("OK")
                    .autoDismiss(false)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (dismissedPlayer != null) {
                                callback.onCall(dismissedPlayer, true, true);
                                dialog.dismiss();
                            } else
                                Toast.makeText(context, "Please select a batsman to be replaced.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();

        // Every widget looked up below lives in the built dialog's custom view.
        View view = dialog.getCustomView();

        nameA = (TextView) view.findViewById(R.id.name_a);
        nameB = (TextView) view.findViewById(R.id.name_b);

        imageA = (ImageView) view.findViewById(R.id.image_a);
        imageB = (ImageView) view.findViewById(R.id.image_b);

        imageACircle = (ImageView) view.findViewById(R.id.image_a_circle);
        imageBCircle = (ImageView) view.findViewById(R.id.image_b_circle);

        batCard1 = (CardView) view.findViewById(R.id.team_layout_a);
        batCard2 = (CardView) view.findViewById(R.id.team_layout_b);

        options_layout = (LinearLayout) view.findViewById(R.id.options_layout);

        batsman_select_title = (TextView) view.findViewById(R.id.batsman_select_title);

        // The title appears both in the dialog header and in the layout's own title view.
        batsman_select_title.setText(dismissType + " - Who?");

        // The shared layout's options row is hidden for this selector.
        options_layout.setVisibility(View.GONE);

        nameA.setText(inning.batsman1.name);
        nameB.setText(inning.batsman2.name);

        // Images load into the circle views: the placeholder shows while loading, and cric_image
        // replaces a failed load.
        GlideApp.with(context)
                .load(inning.batsman1.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(imageACircle);

        GlideApp.with(context)
                .load(inning.batsman2.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.cric_image)
                .into(imageBCircle);

        // Each tap overwrites dismissedPlayer, so the last card tapped is the one reported on OK.
        batCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissedPlayer = inning.batsman1;
                batCard1.setCardBackgroundColor(selector_color);
                batCard2.setCardBackgroundColor(Color.WHITE);
            }
        });

        batCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissedPlayer = inning.batsman2;
                batCard2.setCardBackgroundColor(selector_color);
                batCard1.setCardBackgroundColor(Color.WHITE);
            }
        });

        dialog.show();
    }

}
