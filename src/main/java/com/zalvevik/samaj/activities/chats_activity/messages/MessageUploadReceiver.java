package com.zalvevik.samaj.activities.chats_activity.messages;

import android.content.Context;
import android.content.Intent;

import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.models.ChatMessage;

import io.objectbox.Box;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

public class MessageUploadReceiver extends UploadServiceBroadcastReceiver {
    Box<ChatMessage> box;
    public ChatMessage post;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (box == null) {
            box = Storage.get(context).getBox(ChatMessage.class);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        post.reset();
        box.put(post);
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        box.remove(post);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        post.reset();
        box.put(post);
    }

    /**
     * Override this method to decide if you should accept the information provided by a specific
     * upload task, by returning true or false. Here, you can apply some sort of filtering,
     * for example, accept only a concrete upload task ID, or accept a specific range of task IDs.
     *
     * @param uploadInfo upload info
     * @return true if you want to accept the events from this task, false to ignore them
     */
    @Override
    protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {
        if (uploadInfo.getUploadId().contains("msg_id")) {
            long id = Long.parseLong(uploadInfo.getUploadId().replace("msg_id", ""));
            post = box.get(id);
            return true;
        }
        return false;
    }
}
