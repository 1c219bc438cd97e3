/*
 * A RecyclerView adapter over a caller-owned list in which a null entry stands for a loading row.
 * Only the loading view type gets a holder, built from the progress layout with its bar set to
 * indeterminate.
 */
package com.zalvevik.samaj.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;

import java.util.List;

public class SimpleScrollAdapter<T> extends RecyclerView.Adapter<ProgressViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 0;

    public Context mContext;
    /**
     * Kept by reference, so the count and view types follow the caller's list; the caller must
     * notify the adapter after changing it.
     */
    public List<T> dataList;
    public RecyclerView recyclerView;


    public SimpleScrollAdapter(Context mContext, List<T> dataList, RecyclerView r) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.recyclerView = r;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row
        return dataList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for VIEW_TYPE_ITEM.
        ProgressViewHolder vh = null;
        if (viewType == VIEW_TYPE_LOADING) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(view);

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, final int position) {

        // The holder may have no progress bar, so it is checked first.
        if (holder.progressBar != null) {
            holder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the null loading rows as well.
        return dataList.size();
    }




    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
