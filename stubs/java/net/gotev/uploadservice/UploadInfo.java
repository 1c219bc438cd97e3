/*
 * Stand-in for net.gotev:uploadservice (3.x API), which no registry here serves: what a status
 * broadcast tells about the upload it belongs to.
 */
package net.gotev.uploadservice;

import java.io.Serializable;

public class UploadInfo implements Serializable {

    private final String uploadId;

    UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }

    /** The id given to the request's constructor. */
    public String getUploadId() {
        return uploadId;
    }
}
