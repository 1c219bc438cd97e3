/*
 * Binds one album card by setting its title and photo count and loading its cover image through
 * Glide, with a placeholder while the image loads and a fallback drawable if it fails; the adapter
 * calls setData on each bind.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.albums;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.Album;

public class AlbumViewHolder extends ProgressViewHolder {
    public TextView name,total;
    public ImageView media,overflow;
    private ProgressBar loading;

    public AlbumViewHolder(View itemView) {
        super(itemView);

        name = itemView.findViewById(R.id.title);
        total = itemView.findViewById(R.id.total);
        overflow = itemView.findViewById(R.id.overflow);
        media = itemView.findViewById(R.id.media);
        loading = itemView.findViewById(R.id.loading);

    }

    /**
     * Runs on every bind, so the spinner is hidden again each time; the count text is the total
     * followed by " photos", so 12 gives "12 photos".
     */
    public void setData(Context mContext, Album album) {
        loading.setIndeterminate(true);
        loading.setVisibility(View.GONE);
        name.setText(album.name);
        total.setText(album.total+" photos");

        GlideApp.with(mContext)
                .load(album.image)
                .placeholder(Constants.placeholder)
                .error(R.drawable.no_image)
                .into(media);
    }


}
