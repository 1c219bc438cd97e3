/*
 * A RecyclerView adapter that pages in more data as the user nears the end of a
 * LinearLayoutManager list. A scroll listener calls onLoadMore once and then sets loading. Further
 * calls wait until the caller clears it with setLoaded or setLoad, and loadedAll stops them for
 * good. Null list entries are shown as indeterminate loading rows.
 */
package com.zalvevik.samaj.custom.swipescroll;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevik.samaj.R;

import java.util.List;

public class SwipeScrollAdapter<T> extends RecyclerView.Adapter<ProgressViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 0;

    private int lastVisibleItem, totalItemCount;
    /**
     * Keeps a burst of scroll events from asking for the same page many times.
     */
    private boolean loading;
    /**
     * The caller sets this once no more pages exist.
     */
    public boolean loadedAll = false;
    private int visibleThreshold = 5;
    private OnLoadMoreListener onLoadMoreListener;
    public Context mContext;
    public List<T> dataList;
    public RecyclerView recyclerView;


    public SwipeScrollAdapter(Context mContext, List<T> dataList, RecyclerView r) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.recyclerView = r;

        // The listener is attached only if a LinearLayoutManager is already set at construction;
        // otherwise no paging happens.
        if (r.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) r.getLayoutManager();

            r.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: threshold 5, 20 items, last visible position 15 gives 20 <= 20, so
                    // it fires; lists of 5 items or fewer never fire.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Ask for the next page once the end of the list comes within the threshold
                    if (!loadedAll && !loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount > visibleThreshold) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even with no listener registered, so nothing fires again until the
                        // caller resets it.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * A larger value starts the next page earlier, that many rows before the end.
     */
    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row
        return dataList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ProgressViewHolder vh = null;
        if (viewType == VIEW_TYPE_LOADING) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(view);

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, final int position) {

        if (holder.progressBar != null) {
            holder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public void setLoad() {
        this.loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Call after appending a page, so the next approach to the end can fire again.
     */
    public void setLoaded() {
        loading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
