/*
 * Holds one photo card: an ImageView plus a loading spinner. If the AlbumPhoto already carries a
 * bitmap, it is shown at once. Otherwise the photo's url is loaded through Glide with the shared
 * placeholder while the spinner runs. A tap opens PhotoFullPopupWindow with the photo's url; for
 * Glide loads, that click handler is attached only after the bitmap is ready.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.full_photos_list_activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.models.AlbumPhoto;

public class PhotoFullViewHolder extends ProgressViewHolder {
    public ImageView image;
    private ProgressBar loading;

    public PhotoFullViewHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.image);
        loading = (ProgressBar) view.findViewById(R.id.loading);
    }

    public void setData(final Context mContext, final AlbumPhoto photo) {
        // A bitmap already in memory needs no download, so the spinner is hidden and the click
        // handler is attached straight away.
        if (photo.bitmap != null) {
            loading.setVisibility(View.GONE);
            image.setImageBitmap(photo.bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, view, photo.url, null);
                }
            });
        }else {
            // An indeterminate spinner stays up until Glide reports success or failure.
            loading.setIndeterminate(true);
            loading.setVisibility(View.VISIBLE);
            GlideApp.with(mContext)
                    .asBitmap()
                    .load(photo.url)
                    .placeholder(Constants.placeholder)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure the spinner stays visible but stops spinning, and no
                            // click handler is attached by this load.
                            loading.setIndeterminate(false);
                            loading.setVisibility(View.VISIBLE);
                            // Returning false leaves Glide's default failure handling for the
                            // target in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            // Attached only after a successful load, so the popup opens for images
                            // that actually arrived.
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, view, photo.url, null);
                                }
                            });
                            // Returning false lets Glide place the bitmap into the ImageView
                            // itself.
                            return false;
                        }
                    })
                    .into(image);

        }
    }
}
