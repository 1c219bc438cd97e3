/*
 * Stand-in for net.gotev:uploadservice (3.x API), which no registry here serves: receives the status
 * broadcasts of MultipartUploadRequest and hands each to the callback of its status. Either
 * registered from code with register(Context), or declared in the manifest with an intent-filter
 * on the action NAMESPACE + ".uploadservice.broadcast.status".
 */
package net.gotev.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class UploadServiceBroadcastReceiver extends BroadcastReceiver {

    static final String EXTRA_STATUS = "net.gotev.uploadservice.status";
    static final String EXTRA_INFO = "net.gotev.uploadservice.info";
    static final String EXTRA_RESPONSE = "net.gotev.uploadservice.response";
    static final String EXTRA_EXCEPTION = "net.gotev.uploadservice.exception";

    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_ERROR = 2;
    static final int STATUS_COMPLETED = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast(context).equals(intent.getAction())) {
            return;
        }
        UploadInfo uploadInfo = (UploadInfo) intent.getSerializableExtra(EXTRA_INFO);
        if (uploadInfo == null || !shouldAcceptEventFrom(uploadInfo)) {
            return;
        }
        ServerResponse serverResponse = (ServerResponse) intent.getSerializableExtra(EXTRA_RESPONSE);
        switch (intent.getIntExtra(EXTRA_STATUS, 0)) {
            case STATUS_IN_PROGRESS:
                onProgress(context, uploadInfo);
                break;
            case STATUS_ERROR:
                onError(context, uploadInfo, serverResponse,
                        (Exception) intent.getSerializableExtra(EXTRA_EXCEPTION));
                break;
            case STATUS_COMPLETED:
                onCompleted(context, uploadInfo, serverResponse);
                break;
        }
    }

    /** Starts receiving the status of every upload of this app. */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(UploadService.getActionBroadcast(context));
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /** Which uploads this receiver reports on; all of them unless overridden. */
    protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {
        return true;
    }

    /** The upload has started sending. */
    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    /**
     * The upload failed: serverResponse is the server's reply when it answered with an error
     * status (exception is then null), or null when no reply came (exception tells why).
     */
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
    }

    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
    }

    /** For an upload stopped before its end; nothing in this app stops one, so it is never called. */
    public void onCancelled(Context context, UploadInfo uploadInfo) {
    }
}
