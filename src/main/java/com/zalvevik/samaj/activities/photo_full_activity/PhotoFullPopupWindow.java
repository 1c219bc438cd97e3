/*
 * Shows one photo full-screen in a popup. The constructor inflates the layout, wires the close
 * button, fills the image and finally shows the popup, so creating the object is enough to display
 * it. A non-null bitmap is shown directly. Otherwise Glide loads the URL, and the progress bar
 * stays until the load either succeeds or fails. The popup is dismissed by the close button or by
 * a touch outside it.
 */
package com.zalvevik.samaj.activities.photo_full_activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.ImageUtils;

/**
 * Full-screen popup showing one photo, the given bitmap or else the image at the URL, with pinch
 * zoom and a close button. It shows itself.
 */
public class PhotoFullPopupWindow extends PopupWindow {
    View view;
    ImageView photoView;
    ProgressBar loading;

    public PhotoFullPopupWindow(Context ctx, int layout, View v, String imageUrl, Bitmap bitmap) {
        // Inflated with a null parent, so the size comes from the MATCH_PARENT values passed here
        // rather than from the layout root.
        super(((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
            setElevation(5.0f);
        view = getContentView();
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);
        // Focusable so the popup receives key events such as Back, and outside touches dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        photoView = (ImageView) view.findViewById(R.id.image);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        ImageUtils.setZoomable(photoView);
        // A bitmap takes precedence, and imageUrl is ignored when one is given.
        if (bitmap != null) {
            loading.setVisibility(View.GONE);
            photoView.setImageBitmap(bitmap);
        } else {
            // Both listener methods return false, so Glide still sets the image, or the
            // placeholder on failure, by itself; they only hide the spinner.
            GlideApp.with(ctx).load(imageUrl).error(R.drawable.placeholder).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loading.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loading.setVisibility(View.GONE);
                    return false;
                }
            }).into(photoView);
        }
        // v only supplies the window to attach to; offsets of 0,0 with CENTER place the popup in
        // the middle.
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
