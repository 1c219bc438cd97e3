/*
 * Binds each batter of an inning to a scorecard row: name, dismissal text, runs, balls faced,
 * fours, sixes and strike rate. convert reads the inning's striker and non-striker ids, so
 * setInning must be called before any row is bound, as the fragment does right after building the
 * adapter.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.scorecard;

import android.app.Activity;
import android.graphics.Typeface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.views.TextView;
import com.zalvevik.samaj.models.MatchInning;
import com.zalvevik.samaj.models.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BattingAdapter extends BaseQuickAdapter<Player, BaseViewHolder> {
    /**
     * Prints at least two and at most three decimals: 150 prints as "150.00" and 133.3333 as
     * "133.333".
     */
    DecimalFormat mFormat=new DecimalFormat("###0.00#");
    Activity mActivity;
    public ArrayList<Player> arrayList;
    MatchInning inning;
    TextView nameTv;

    public BattingAdapter(int layoutResId, ArrayList<Player> data,Activity activity) {
        super(layoutResId, data);
        mActivity = activity;
        arrayList=data;
    }

    public void setInning(MatchInning inning){
        this.inning=inning;
    }


    @Override
    protected void convert(BaseViewHolder holder, Player battingDetail) {

        // Kept in a field only for the typeface changes below; it points at whichever row was
        // bound last.
        nameTv=holder.getView(R.id.txtName);


        // The striker gets an asterisk after the name; s_uid must not be null, as equals is called
        // on it.
        holder.setText(R.id.txtName, ""+battingDetail.name+(inning.s_uid.equals(battingDetail.uid)?"*":""));

        // Both batters at the crease, striker and non-striker, are shown in bold; any other
        // batter in normal type, also on a row view that showed one at the crease before.
        if (inning.s_uid.equals(battingDetail.uid) || inning.ns_uid.equals(battingDetail.uid)) {
            nameTv.setTypeface(nameTv.getTypeface(), Typeface.BOLD);
        } else {
            nameTv.setTypeface(Typeface.create(nameTv.getTypeface(), Typeface.NORMAL));
        }

        holder.setText(R.id.txt_out_type, ""+battingDetail.outMsg);
        holder.setText(R.id.txtRun, ""+battingDetail.r);
        holder.setText(R.id.txtBall, ""+battingDetail.bf);
        holder.setText(R.id.txt_four, ""+battingDetail.fours);
        holder.setText(R.id.txt_six, ""+battingDetail.sixes);

        holder.setText(R.id.txt_sr, ""+mFormat.format(battingDetail.getStrikeRate()));
    }

    @Override
    public int getItemCount() {
        // one extra row for the header view
        return arrayList.size()+1;
    }
}
