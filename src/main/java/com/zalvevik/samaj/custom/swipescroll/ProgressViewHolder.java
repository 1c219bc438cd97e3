package com.zalvevik.samaj.custom.swipescroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.zalvevik.samaj.R;

/**
 * Holder of the loading row (R.layout.progress_item) and base of the list holders; progressBar is
 * null for a view without one.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View v) {
        super(v);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }
}
