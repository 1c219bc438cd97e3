/*
 * Adapts a list of LeaderBoardModel match stars to a RecyclerView on top of SwipeScrollAdapter,
 * creating either star rows or progress rows by view type. The owning fragment supplies the match
 * and tournament through the setters, and each star row receives them at bind time along with its
 * model.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.stars;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.LeaderBoardModel;
import com.zalvevik.samaj.models.Match;
import com.zalvevik.samaj.models.Tournament;

import java.util.List;

public class StarsAdapter extends SwipeScrollAdapter<LeaderBoardModel> {

	Match match;
	Tournament tournament;

	public StarsAdapter(Context mContext, List<LeaderBoardModel> postList, RecyclerView recyclerView) {
		super(mContext, postList, recyclerView);
		// The inherited loadedAll flag is set at construction, before any data has arrived.
		loadedAll=true;
	}

	@Override
	public ProgressViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
	{
		ProgressViewHolder viewHolder;
		// View type 1 gets the raw_heroes star row; any other type reported by the inherited
		// getItemViewType gets a progress_item row with a plain ProgressViewHolder.
		if (viewType == 1) {
			View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_heroes, parent,false);
			viewHolder =new StarsViewHolder(layoutView);
		}
		else{
			View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent,false);
			viewHolder =new ProgressViewHolder(layoutView);
		}
		return viewHolder;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	@Override
	public void onBindViewHolder(ProgressViewHolder holder1, int position) {
		if (holder1 instanceof StarsViewHolder) {
			StarsViewHolder holder =(StarsViewHolder)holder1;
			LeaderBoardModel star = dataList.get(position);
			// match and tournament are null until their setters run, and they are passed to the
			// row as they are.
			holder.setData(mContext,star,match,tournament);
		}
		else{
			super.onBindViewHolder(holder1, position);
		}
	}

	public void setTournament(Tournament tournament) {
		this.tournament=tournament;
	}
}
