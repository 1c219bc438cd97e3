/*
 * Stand-in for com.danikula:videocache, which no registry here serves: instead of a local proxy that
 * caches while it streams, getProxyUrl hands back a file:// URL of the video's cached copy when one
 * has been downloaded, and otherwise the original URL (which plays by streaming) while it downloads
 * a copy in the background for the next time. The cache keeps at most 512 MB, dropping the copies
 * used longest ago.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {

    private static final long MAX_CACHE_BYTES = 512L * 1024 * 1024;

    private final File cacheDir;
    private final OkHttpClient client = new OkHttpClient();
    private final Set<String> downloading = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "video-cache");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.isFile()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        download(url, cached);
        return url;
    }

    /** The copy's name: the URL's MD5, with the extension of the URL's path. */
    private File cacheFile(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            name = String.format(Locale.US, "%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            name = Integer.toHexString(url.hashCode());
        }
        String path = Uri.parse(url).getPath();
        String last = path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
        int dot = last.lastIndexOf('.');
        if (dot >= 0 && last.length() - dot <= 5) {
            name += last.substring(dot);
        }
        return new File(cacheDir, name);
    }

    private void download(final String url, final File target) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".download");
                try {
                    cacheDir.mkdirs();
                    Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            InputStream in = response.body().byteStream();
                            OutputStream out = new FileOutputStream(part);
                            try {
                                byte[] buffer = new byte[16 * 1024];
                                for (int n; (n = in.read(buffer)) != -1; ) {
                                    out.write(buffer, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                            if (part.renameTo(target)) {
                                trim();
                            }
                        }
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    // no copy this time; the original URL keeps playing by streaming
                } finally {
                    part.delete();
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }

    /** Deletes the copies used longest ago until the cache fits its limit. */
    private void trim() {
        File[] copies = cacheDir.listFiles();
        if (copies == null) {
            return;
        }
        long total = 0;
        for (File copy : copies) {
            total += copy.length();
        }
        Arrays.sort(copies, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < copies.length && total > MAX_CACHE_BYTES; i++) {
            total -= copies[i].length();
            copies[i].delete();
        }
    }
}
