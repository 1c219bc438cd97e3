/*
 * Stand-in for net.gotev:uploadservice (3.x API), which no registry here serves: a multipart/form-data
 * POST of parameters and files, sent by OkHttp on a background thread, retried on network failure,
 * whose outcome goes to the app's UploadServiceBroadcastReceivers (registered ones and those declared
 * in the manifest) as a status broadcast delivered on the main thread.
 */
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * startUpload records the id in RUNNING and queues upload() on a pool of two threads, so at most
 * two uploads run at once. upload sends one in-progress notice, then rebuilds the request on every
 * attempt, because each body streams the files afresh. finish clears the id before it posts the
 * final notification and broadcast, so the same id can be queued again once the outcome is known.
 */
public class MultipartUploadRequest {

    private static final String CHANNEL_ID = "uploads";
    private static final Set<String> RUNNING = new HashSet<>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "upload");
            t.setDaemon(true);
            return t;
        }
    });
    private static OkHttpClient client;

    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> parameters = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();
    private Charset charset = Charset.forName("US-ASCII");
    private int maxRetries;
    private boolean autoDeleteFiles;
    private UploadNotificationConfig notificationConfig;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) throws MalformedURLException {
        new URL(serverUrl);
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    /** A form field; one whose value is null is left out of the request. */
    public MultipartUploadRequest addParameter(String name, String value) {
        if (value != null) {
            parameters.add(new String[]{name, value});
        }
        return this;
    }

    /** A file part named parameterName, sent with the file's name and a type guessed from it. */
    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(path);
        }
        files.add(new String[]{path, parameterName});
        return this;
    }

    /** Field values are sent in UTF-8 instead of US-ASCII. */
    public MultipartUploadRequest setUtf8Charset() {
        charset = Charset.forName("UTF-8");
        return this;
    }

    /** How many more times a request that got no reply is tried. */
    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /** Deletes the uploaded files once the server has accepted them. */
    public MultipartUploadRequest setAutoDeleteFilesAfterSuccessfulUpload(boolean autoDeleteFiles) {
        this.autoDeleteFiles = autoDeleteFiles;
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
        return this;
    }

    /** Queues the upload and returns its id; an upload whose id is still running is not started again. */
    public String startUpload() {
        synchronized (RUNNING) {
            if (!RUNNING.add(uploadId)) return uploadId;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
        return uploadId;
    }

    private void upload() {
        notifyStatus(UploadServiceBroadcastReceiver.STATUS_IN_PROGRESS);
        broadcast(UploadServiceBroadcastReceiver.STATUS_IN_PROGRESS, null, null);
        for (int attempt = 0; ; attempt++) {
            try {
                ServerResponse serverResponse;
                Response response = getClient().newCall(buildRequest()).execute();
                try {
                    serverResponse = new ServerResponse(response.code(), response.body() != null ? response.body().bytes() : null);
                } finally {
                    response.close();
                }
                if (response.code() >= 200 && response.code() < 400) {
                    if (autoDeleteFiles) {
                        for (String[] file : files) {
                            new File(file[0]).delete();
                        }
                    }
                    finish(UploadServiceBroadcastReceiver.STATUS_COMPLETED, serverResponse, null);
                } else {
                    finish(UploadServiceBroadcastReceiver.STATUS_ERROR, serverResponse, null);
                }
                return;
            } catch (IOException e) {
                // Only an IOException leads to another attempt. The wait grows linearly, 1 s then
                // 2 s then 3 s for maxRetries 3, where the library backs off exponentially. An
                // HTTP error reply or a RuntimeException ends the upload at once.
                if (attempt >= maxRetries) {
                    finish(UploadServiceBroadcastReceiver.STATUS_ERROR, null, e);
                    return;
                }
                try {
                    Thread.sleep(1000L * (attempt + 1));
                } catch (InterruptedException ie) {
                    finish(UploadServiceBroadcastReceiver.STATUS_ERROR, null, e);
                    return;
                }
            } catch (RuntimeException e) {
                finish(UploadServiceBroadcastReceiver.STATUS_ERROR, null, e);
                return;
            }
        }
    }

    private Request buildRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] parameter : parameters) {
            body.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + quote(parameter[0]) + "\""),
                    RequestBody.create(null, parameter[1].getBytes(charset)));
        }
        for (String[] f : files) {
            File file = new File(f[0]);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + quote(f[1])
                            + "\"; filename=\"" + quote(file.getName()) + "\""),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
        }
        Request.Builder request = new Request.Builder().url(serverUrl).post(body.build());
        for (String[] header : headers) {
            request.addHeader(header[0], header[1]);
        }
        return request.build();
    }

    /** A name as a quoted header value holds it: quotes escaped, characters past ASCII replaced. */
    private static String quote(String name) {
        StringBuilder out = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c == '"') out.append("%22");
            else if (c < 0x20 || c > 0x7e) out.append('_');
            else out.append(c);
        }
        return out.toString();
    }

    private void finish(int status, ServerResponse serverResponse, Exception exception) {
        synchronized (RUNNING) {
            RUNNING.remove(uploadId);
        }
        notifyStatus(status);
        broadcast(status, serverResponse, exception);
    }

    /** Sends the status to every receiver of this app, from the main thread. */
    private void broadcast(int status, ServerResponse serverResponse, Exception exception) {
        final Intent intent = new Intent(UploadService.getActionBroadcast(context))
                .setPackage(context.getPackageName())
                .putExtra(UploadServiceBroadcastReceiver.EXTRA_STATUS, status)
                .putExtra(UploadServiceBroadcastReceiver.EXTRA_INFO, new UploadInfo(uploadId))
                .putExtra(UploadServiceBroadcastReceiver.EXTRA_RESPONSE, serverResponse)
                .putExtra(UploadServiceBroadcastReceiver.EXTRA_EXCEPTION, exception);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    /** The notification of a request with a config: ongoing while uploading, then the outcome. */
    private void notifyStatus(int status) {
        if (notificationConfig == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Uploads", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(notificationConfig.title);
        // The notification shows no percentage, unlike the library's, which tracks the bytes sent.
        // Its texts are fixed in English, and only the title and clearOnAction are read from the
        // config. The id's hash is the notification id, so the outcome replaces the ongoing one.
        if (status == UploadServiceBroadcastReceiver.STATUS_IN_PROGRESS) {
            builder.setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentText("Uploading")
                    .setProgress(0, 0, true)
                    .setOngoing(true);
        } else {
            // a tap opens the app, and dismisses the notification when the config says so
            boolean completed = status == UploadServiceBroadcastReceiver.STATUS_COMPLETED;
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            builder.setSmallIcon(completed ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_notify_error)
                    .setContentText(completed ? "Upload completed" : "Upload failed")
                    .setAutoCancel(notificationConfig.clearOnAction);
            if (open != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
                        Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
            }
        }
        manager.notify(uploadId.hashCode(), builder.build());
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
