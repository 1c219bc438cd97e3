/*
 * Adapter for the full-size photo list, built on SwipeScrollAdapter. It creates a photo card
 * holder for view type 1 and a progress row holder for any other type. Photo cards are bound with
 * the AlbumPhoto at their position, and every other holder is passed to the base class binding.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.full_photos_list_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.AlbumPhoto;

import java.util.List;

public class PhotoFullAdapter extends SwipeScrollAdapter<AlbumPhoto> {


    ProgressDialog progress;
    String uid;

    public PhotoFullAdapter(Context mContext, List<AlbumPhoto> postList, RecyclerView recyclerView) {
        // The list and the RecyclerView go to the base class, which holds them as dataList and
        // handles load-more.
        super(mContext, postList, recyclerView);
        uid = Prefs.get().getUid();
        progress = new ProgressDialog(mContext);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("loading...");

    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View layoutView;
        ProgressViewHolder viewHolder;
        // Type 1 inflates the photo card, and any other type value inflates the progress row.
        if (viewType == 1) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photofull_card, parent, false);
            viewHolder = new PhotoFullViewHolder(layoutView);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(layoutView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProgressViewHolder holder1, final int position) {
        // Chooses the binding by holder class rather than by view type. A PhotoFullViewHolder
        // always holds a photo, so get(position) is not expected to return the null loading row
        // here.
        if (holder1 instanceof PhotoFullViewHolder) {
            PhotoFullViewHolder holder = (PhotoFullViewHolder) holder1;
            AlbumPhoto post = dataList.get(position);
            holder.setData(mContext, post);
        } else {
            super.onBindViewHolder(holder1, position);
        }
    }

}
