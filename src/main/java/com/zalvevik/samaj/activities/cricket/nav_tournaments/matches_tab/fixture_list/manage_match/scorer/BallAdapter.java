/*
 * Binds the list of deliveries to cards, choosing between a ball card and a progress row by view
 * type. The activity supplies the match through setMatch, and each bound ball uses it to work out
 * its run count. Each ball row then shows a type label and a round badge: red with the out label
 * for a dismissal, and coloured by run count otherwise. All rows share one TextDrawable builder,
 * so each bind must set its full badge style.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.matches_tab.fixture_list.manage_match.scorer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.SimpleScrollAdapter;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.BallStats;
import com.zalvevik.samaj.models.Match;

import java.util.List;

/**
 * Rows come from the base adapter's dataList; this class only adds the ball-card view type and its
 * binding.
 */
public class BallAdapter extends SimpleScrollAdapter<BallStats> {

    /**
     * Stays null until setMatch is called and is handed to getRunsExceptNB_WD on every bind, so it
     * should be set before the list first draws.
     */
    Match match;

    public BallAdapter(Context mContext, List<BallStats> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
    }

    TextDrawable.IShapeBuilder circleBuilder = TextDrawable.builder();

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder;
        // View type 1 inflates a ball card; any other value gets the progress layout.
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cricket_ball_card, parent, false);
            viewHolder = new BallViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder holder1, int position) {
        if (holder1 instanceof BallViewHolder) {
            BallViewHolder holder = (BallViewHolder) holder1;
            BallStats ball = dataList.get(position);
            holder.setData(mContext, ball);
        } else {
            // Progress rows are left to the base adapter's binding.
            super.onBindViewHolder(holder1, position);
        }
    }

    public class BallViewHolder extends ProgressViewHolder {
        public TextView ballType;
        public ImageView score;
        /**
         * Rewritten on every bind, so no value carries from one ball to the next.
         */
        int runs = 0;

        public BallViewHolder(View view) {
            super(view);

            this.ballType = (TextView) view.findViewById(R.id.title);
            this.score = (ImageView) view.findViewById(R.id.media);
        }

        public void setData(Context mContext, BallStats ball) {
            if (ball.disMissed == 1) {
                runs = ball.getRunsExceptNB_WD(match);
                // The conditional mixes int and String, so 2 runs puts "2" before the type, while
                // 0 runs leaves only the type; extraType stands in when ballType is empty.
                ballType.setText((runs > 0 ? runs : "") + (ball.ballType.isEmpty() ? ball.extraType : ball.ballType));

                // Dismissal badge: red circle with the out label in bold white text, size 36 with
                // a border of 6, which the next non-dismissal bind must reset.
                score.setImageDrawable(circleBuilder.beginConfig()
                        .textColor(Color.WHITE)
                        .fontSize(36)
                        .withBorder(6)
                        .bold()
                        .endConfig()
                        .buildRound(ball.getOutLabel(), Color.RED));

            } else {
                // No-balls and wides show only their ballType; other balls show the run type,
                // falling back to extraType when the run type is empty.
                if (ball.isNoBall() || ball.isWideBall())
                    ballType.setText(ball.ballType);
                else {
                    ballType.setText(ball.getRunType());
                    if (ball.getRunType().isEmpty())
                        ballType.setText("" + ball.extraType);
                }

                runs = ball.getRunsExceptNB_WD(match);

                // ColorGenerator.MATERIAL maps equal keys to the same colour, so every ball with
                // the same run count gets the same badge colour.
                int color = ColorGenerator.MATERIAL.getColor(runs);

                // the shared builder keeps a dismissal ball's font size and border: back to the defaults
                score.setImageDrawable(circleBuilder.beginConfig()
                        .textColor(Color.BLACK)
                        .fontSize(-1)
                        .withBorder(0)
                        .bold()
                        .endConfig()
                        .buildRound("" + runs, color));

            }
        }
    }
}
