/*
 * Binds standings rows for a sectioned list: group names go into header rows and each team's match
 * figures go into data rows, with alternating row shading.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.stands_tab;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.models.StandingSection;

import java.util.List;

class StandingAdapter extends BaseSectionQuickAdapter<StandingSection, BaseViewHolder> {

    StandingAdapter(int layoutResId, int sectionHeadResId, List<StandingSection> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, StandingSection standingSection) {
        // Header rows show only the group label carried by the section.
        helper.setText(R.id.txtStandingGroup, standingSection.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, StandingSection standingSection) {
        // Matches is converted with String.valueOf, while the other figures are passed to setText
        // as returned by the Team getters.
        helper.setText(R.id.txtStandingTeam, standingSection.t.getTeamName())
                .setText(R.id.tvMatches, String.valueOf(standingSection.t.getMatches()))
                .setText(R.id.tvWon, standingSection.t.getWon())
                .setText(R.id.tvLost, standingSection.t.getLost())
                .setText(R.id.tvTied, standingSection.t.getTied())
                .setText(R.id.tvNR, standingSection.t.getNoResult())
                .setText(R.id.tvPoints, standingSection.t.getPoints())
                .setText(R.id.tvNetRR, standingSection.t.getNetRr());
        // Parity uses the adapter position, which counts header rows too; with a header at 0,
        // teams at 1 and 2 get white and half-opacity white.
        helper.itemView.setBackgroundResource(
                helper.getLayoutPosition() % 2 == 0 ? R.color.white_50_opacity : R.color.white
        );
    }


}
