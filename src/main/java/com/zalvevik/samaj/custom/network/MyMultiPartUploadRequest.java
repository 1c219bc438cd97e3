/*
 * An upload request that adds identifying headers to each multipart upload: a fixed app header,
 * plus the stored Firebase token and user id when they are present.
 */
package com.zalvevik.samaj.custom.network;

import android.content.Context;

import com.zalvevik.samaj.DataStore.Prefs;

import java.net.MalformedURLException;

import net.gotev.uploadservice.MultipartUploadRequest;

public class MyMultiPartUploadRequest extends MultipartUploadRequest {
    public MyMultiPartUploadRequest(Context context, String uploadId, String serverUrl) throws IllegalArgumentException, MalformedURLException {
        super(context, uploadId, serverUrl);

        String ftoken = Prefs.get().getFirebaseID();
        String uid = Prefs.get().getUid();

        // A null value drops the header instead of sending an empty one.
        if (ftoken != null) {
            addHeader("ftoken", ftoken);
        }
        addHeader("app", "samajbook");
        if (uid != null)
            addHeader("uid", Prefs.get().getUid());

    }
}
