/*
 * Shows an album's photos as a grid of cards, opens a tapped photo in the full-screen album
 * viewer, lets admins and developers delete server photos, and starts background uploads for
 * photos picked on the device. A photo with a non-null uri is local and not yet on the server.
 * When Glide has decoded that uri, onResourceReady keeps the bitmap on the photo and calls upload.
 * upload marks the photo uploading, saves it to the ObjectBox box, writes a resized JPEG and
 * queues a multipart upload whose id carries the photo's iid, which PhotoUploadReceiver later
 * reads to update the stored record.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.photos_activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.gallery.full_photos_list_activity.AlbumPhotosFullActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.MyMultiPartUploadRequest;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.AlbumPhoto;

import io.objectbox.Box;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;

public class PhotoAdapter extends SwipeScrollAdapter<AlbumPhoto> {
    /**
     * Read once when the adapter is built and sent as the uid parameter of delete requests.
     */
    String uid = Prefs.get().getUid();


    /**
     * Role flags are read only at construction, so a role change takes effect only for a new
     * adapter.
     */
    boolean isDeveloper = Prefs.get().isDeveloper();
    boolean isAdmin = Prefs.get().isAdmin();

    /**
     * Box of local photos waiting for upload; upload saves the photo here, and PhotoListFragment
     * queries it by album id when it refreshes and when it computes the page offset.
     */
    Box<AlbumPhoto> photoBox = Storage.get().getBox(AlbumPhoto.class);
    ProgressDialog progress;

    public PhotoAdapter(Context mContext, List<AlbumPhoto> postList, RecyclerView recyclerView) {
        super(mContext, postList, recyclerView);
        progress = new ProgressDialog(mContext);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("joining samaj...");
    }


    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // view type 1 is a photo item, anything else is the loading row
        if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_card, parent, false);
            vh = new PhotoViewHolder(layoutView);

        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(layoutView);
        }
        return (ProgressViewHolder) vh;
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder _holder, final int position) {

        if (_holder instanceof PhotoViewHolder) {
            final PhotoViewHolder holder = (PhotoViewHolder) _holder;
            final AlbumPhoto post = dataList.get(position);

            // setData hides every optional overlay first, so the delete button and spinners shown
            // below appear only for rows that need them.
            holder.setData(this, mContext, post);

            // The whole list reaches the full-screen activity through the static
            // PhotoListFragment.photoList, not through extras. The album JSON is read from the
            // host activity's extras, so mContext must be a PhotosActivity.
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoListFragment.photoList = dataList;
                    Intent i = new Intent(mContext, AlbumPhotosFullActivity.class);
                    i.putExtra("album", ((PhotosActivity) mContext).extras.getString("album"));
                    i.putExtra("selected", position);
                    mContext.startActivity(i);
                }
            });

            // A local photo skips the server spinner. onResourceReady runs on every successful
            // load, including rebinds after scrolling, so upload relies on the photo's uploading
            // and uploaded state to start only once. Returning false still lets Glide put the
            // bitmap into the view.
            if (post.uri != null) {
                holder.loading.setVisibility(View.GONE);

                GlideApp.with(mContext).asBitmap().load(Uri.parse(post.uri)).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        post.bitmap = resource;
                        upload(holder, post, post.bitmap);
                        return false;
                    }
                }).fitCenter().override(1024, 1024).into(holder.photo);

            } else if (isDeveloper || isAdmin) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delete(holder, post, position);
                    }
                });
            }
        } else {
            super.onBindViewHolder(_holder, position);
        }
    }

    /**
     * Asks for confirmation, then sends uid, aid, iid and sid. On success the row is located again
     * with indexOf, because the list may have shifted since the row was bound. Of the errors, only
     * a 401 shows a message.
     */
    private void delete(final PhotoViewHolder holder, final AlbumPhoto currentPost, final int pos) {

        new AlertDialog.Builder(mContext)

                .setTitle("Delete Photo")
                .setMessage("Are you sure delete this photo?")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String URL = "https://gallery.example/samaj/api/deleteAlbumPhoto?uid=" + uid + "&aid=" + currentPost.aid + "&iid=" + currentPost.iid + "&sid=" + Prefs.get().getSid();

                        Constants.requestURL((Activity) mContext, URL, new Constants.VolleyResponse() {
                            @Override
                            public void onResponse(String object) {
                                // The index is taken before removal so the adapter is told the old
                                // slot; a photo at index 4 gives notifyItemRemoved(4).
                                int index = dataList.indexOf(currentPost);
                                dataList.remove(currentPost);
                                notifyItemRemoved(index);
                                Toast.makeText(mContext, "photo is deleted.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(VolleyError error) {

                                if (error.networkResponse != null)
                                    if (error.networkResponse.statusCode == 401) {
                                        Toast.makeText(mContext, "You are not authorized.", Toast.LENGTH_SHORT).show();
                                    }
                            }
                        });
                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * The state is set to uploading and saved before the request is built, so a rebind during the
     * upload returns early at the guard. The upload id for iid 42 is "album_photos_id42". The file
     * is sent as "image", resized to at most 990, and deleted by the service after success.
     */
    private void upload(final PhotoViewHolder holder, final AlbumPhoto photo, Bitmap bitmap) {


        if (photo.isUploading() || photo.isUploaded())
            return;

        holder.uploading.setIndeterminate(true);
        holder.uploading.setVisibility(View.VISIBLE);
        holder.isUploading = true;

        String URL = Constants.getURL("https://gallery.example/samaj/api/addAlbumPhoto");

        photo.setUploading();
        photoBox.put(photo);

        try {
            MultipartUploadRequest request = new MyMultiPartUploadRequest(mContext, "album_photos_id" + photo.iid, URL);

            File resized = resizeImage(bitmap, 990, false);

            request.addFileToUpload(
                    resized.getPath(),
                    "image");

            request
                    .addParameter("uid", photo.uid)
                    .addParameter("aid", photo.aid)
                    .addParameter("sid", photo.sid)
                    .addParameter("title", photo.title)
                    .setMaxRetries(2).setUtf8Charset().setMaxRetries(2)
                    .setAutoDeleteFilesAfterSuccessfulUpload(true)
                    .startUpload();
        } catch (Exception exc) {

            // On failure only the cell's spinner and flag are reset here.
            holder.isUploading = false;
            holder.uploading.setVisibility(View.GONE);

            exc.printStackTrace();
        }

    }


    /**
     * Scales the bitmap through Constants.scaleDown with maxSize, then writes it as a JPEG at
     * quality 100 under a random UUID name in Constants.imageStorageDir.
     */
    public File resizeImage(Bitmap bitmap, float maxSize, boolean adjust) {

        Bitmap out = Constants.scaleDown(bitmap, maxSize, true);
        // Creating the File object touches no disk, so the directory can still be made afterwards
        // and before the stream opens.
        File f = new File(Constants.imageStorageDir, UUID.randomUUID().toString() + "resized.jpg");

        if (!Constants.imageStorageDir.exists()) {
            Constants.imageStorageDir.mkdirs();
        }

        try {
            OutputStream fOut = new BufferedOutputStream(new FileOutputStream(f));
            out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();

            // The scaled copy is recycled only when it is a different object, because the original
            // is still held in photo.bitmap.
            if (out != bitmap) out.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }


}
