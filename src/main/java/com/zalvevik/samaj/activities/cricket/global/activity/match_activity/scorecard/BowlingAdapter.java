/*
 * Binds each bowler of an inning to a scorecard row with overs, maidens, runs conceded, wickets
 * and economy, starring the bowler whose uid equals the inning's b_uid. setInning must run before
 * binding, and rows alternate between two background colours.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.scorecard;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BowlingAdapter extends BaseQuickAdapter<Player, BaseViewHolder> {
    DecimalFormat mFormat = new DecimalFormat("###0.00#");
    Activity mActivity;
    public ArrayList<Player> arrayList;
    MatchInning inning;
    public BowlingAdapter(int layoutResId, ArrayList<Player> data, Activity activity) {
        super(layoutResId, data);
        mActivity = activity;
        arrayList=data;
    }

    public void setInning(MatchInning inning){
        this.inning=inning;
    }
    @Override
    protected void convert(BaseViewHolder holder, Player bowlingDetail) {

        holder.setText(R.id.txtName, ""+bowlingDetail.name+(inning.b_uid.equals(bowlingDetail.uid)?"*":""));
        holder.setText(R.id.txover, ""+bowlingDetail.getOverThrown());
        holder.setText(R.id.txtmadain, ""+bowlingDetail.m);
        holder.setText(R.id.txt_run, ""+bowlingDetail.rc);
        holder.setText(R.id.txt_wkt, ""+bowlingDetail.w);
        holder.setText(R.id.txt_eco, mFormat.format(bowlingDetail.getEconomy()));

        int pos = holder.getLayoutPosition();

        // Even layout positions are white and odd ones the light header colour; with no header
        // view, the first bowler is white.
        int resId=(pos%2==0)?
                R.color.white:
                R.color.header_color_light;

        holder.itemView.setBackgroundResource(resId);
    }

    /**
     * Turns a whole over count into the last ball of the previous over, e.g. "4" gives 3 + ".6" =
     * "3.6"; a value containing a dot comes back unchanged.
     */
    private String getBall(String totalOver) {
        String over = totalOver;
        if (!over.contains(".")) {
            over = Integer.parseInt(over) - 1 + ".6";
        }
        return over;

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
