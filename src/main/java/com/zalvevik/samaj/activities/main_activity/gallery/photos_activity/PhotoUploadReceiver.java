/*
 * Receives upload-service events for album photo uploads and keeps the ObjectBox record in step.
 * onReceive opens the box before handing the event to the superclass, whose dispatch calls
 * shouldAcceptEventFrom. That method accepts only ids with the album prefix and loads the matching
 * record into post, which the other callbacks use. After an error or cancel the photo is reset and
 * saved again. On completion the photo is removed from the box and a broadcast with its iid goes
 * to PhotoListFragment.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.photos_activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.models.AlbumPhoto;

import io.objectbox.Box;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

public class PhotoUploadReceiver extends UploadServiceBroadcastReceiver {

    public AlbumPhoto post;
    Box<AlbumPhoto> box;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (box == null) {
            box = Storage.get(context).getBox(AlbumPhoto.class);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        Toast.makeText(context, "Gallery photos upload failed!", Toast.LENGTH_SHORT).show();
        post.reset();
        box.put(post);
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

        box.remove(post);

        Intent intent = new Intent();
        intent.setAction("com.zalvevik.samaj.AlbumPhotoReceiver");
        intent.putExtra("iid", post.iid);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        Toast.makeText(context, "Gallery Photos upload cancelled", Toast.LENGTH_SHORT).show();
        post.reset();
        box.put(post);
    }

    @Override
    protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {


        if (uploadInfo.getUploadId().contains("album_photos_id")) {
            // The number after the prefix is used as the box id, e.g. "album_photos_id42" loads
            // entry 42; post is replaced on every accepted event.
            post = box.get(Long.parseLong(uploadInfo.getUploadId().replace("album_photos_id", "")));
            return true;
        }

        return false;
    }

}
