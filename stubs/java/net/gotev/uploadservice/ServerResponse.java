/*
 * Stand-in for net.gotev:uploadservice (3.x API), which no registry here serves: the server's reply
 * to an upload, as the status broadcast carries it.
 */
package net.gotev.uploadservice;

import java.io.Serializable;
import java.nio.charset.Charset;

public class ServerResponse implements Serializable {

    private final int httpCode;
    private final byte[] body;

    ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = body != null ? body : new byte[0];
    }

    public int getHttpCode() {
        return httpCode;
    }

    /** The body read as UTF-8. */
    public String getBodyAsString() {
        return new String(body, Charset.forName("UTF-8"));
    }
}
