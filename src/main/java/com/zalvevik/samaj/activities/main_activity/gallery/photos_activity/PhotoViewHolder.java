/*
 * Holds the views of one photo card in the grid and resets them on each bind. setData hides every
 * optional overlay, loads the server image with Glide and stores the loaded bitmap on the
 * AlbumPhoto. PhotoAdapter then shows the delete button or upload spinner where they apply.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.photos_activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.AlbumPhoto;

public class PhotoViewHolder extends ProgressViewHolder {

    PhotoAdapter adapter;
    Context mContext;

    public TextView title;
    public TextView total;


    public ImageView check;
    public ImageView delete;
    public ImageView photo;
    public ProgressBar uploading;
    public ProgressBar loading;

    /**
     * Set by PhotoAdapter.upload when an upload starts and cleared when it fails; setData does not
     * reset it, so it stays with a recycled view.
     */
    public boolean isUploading = false;

    public PhotoViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        total = (TextView) itemView.findViewById(R.id.total);
        check = (ImageView) itemView.findViewById(R.id.check);
        delete = (ImageView) itemView.findViewById(R.id.delete);
        photo = (ImageView) itemView.findViewById(R.id.photo);
        uploading = (ProgressBar) itemView.findViewById(R.id.uploading);
        loading = (ProgressBar) itemView.findViewById(R.id.loading);
    }


    /**
     * Runs first in each bind, so the adapter's later calls can show overlays on a clean cell.
     */
    public void setData(PhotoAdapter adapter, Context c, final AlbumPhoto albumPhoto) {

        this.adapter = adapter;
        this.mContext = c;

        uploading.setVisibility(View.GONE);
        uploading.setIndeterminate(false);
        check.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        total.setVisibility(View.GONE);


        title.setText(albumPhoto.title);
        total.setText(albumPhoto.created);

        // Clearing cancels any load still pending for the photo bound before, so its image can't
        // land in the recycled cell. It also leaves the cell blank when no url is loaded.
        Glide.with(c).clear(photo);
        // Only urls longer than one character are loaded here; otherwise PhotoAdapter may load the
        // local uri instead.
        if (albumPhoto.url.length() > 1) {
            loading.setVisibility(View.VISIBLE);

            check.setVisibility(View.GONE);
            // The image is cropped to fill a 624 by 624 request, and both the source and the
            // result are cached on disk.
            GlideApp.with(c).asBitmap()
                    .load(albumPhoto.url)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The spinner is hidden on success and on failure. Returning false
                            // lets Glide still set the image.
                            loading.setVisibility(View.GONE);
                            albumPhoto.bitmap = resource;
                            return false;
                        }
                    })
                    .override(624, 624)
                    .into(photo);
        }

        // A click listener makes the spinner clickable, so taps on it are consumed and don't reach
        // the views beneath.
        uploading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


}
