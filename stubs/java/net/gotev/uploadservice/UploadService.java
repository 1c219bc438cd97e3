/*
 * Stand-in for net.gotev:uploadservice (3.x API), which no registry here serves: the namespace of the
 * status broadcasts that MultipartUploadRequest sends and UploadServiceBroadcastReceiver listens to.
 */
package net.gotev.uploadservice;

import android.content.Context;

public final class UploadService {

    /**
     * Prefix of the status broadcast's action, set by the app at start to its application id.
     * While unset, the package name of the context is used, which is the same value.
     */
    public static String NAMESPACE;

    private UploadService() {
    }

    /** The action of every status broadcast: NAMESPACE + ".uploadservice.broadcast.status". */
    static String getActionBroadcast(Context context) {
        String namespace = NAMESPACE != null ? NAMESPACE : context.getPackageName();
        return namespace + ".uploadservice.broadcast.status";
    }
}
