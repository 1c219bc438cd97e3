/*
 * Sends JSON bodies by POST through one shared OkHttpClient, resolving the path with
 * Constants.getURL and adding the app header, plus ftoken and uid whenever Prefs holds them.
 */
package com.zalvevik.samaj.custom.network;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.constants.Constants;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One OkHttp client for JSON posts. post returns at once; the callback runs on OkHttp's thread.
 */
public class OkHttpSingleton {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpSingleton instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that two threads asking at once still build only one instance and one
     * client.
     */
    public static synchronized OkHttpSingleton get() {
        if (instance == null)
            instance = new OkHttpSingleton();
        return instance;
    }

    public void post(String url, String json, Callback callback) {
        Request.Builder request = new Request.Builder()
                .url(Constants.getURL(url))
                .post(RequestBody.create(JSON, json))
                .header("app", "samajbook");
        // Both values are read on every call, so a new login or token reaches the next post
        // without rebuilding the client.
        String ftoken = Prefs.get().getFirebaseID();
        String uid = Prefs.get().getUid();
        if (ftoken != null)
            request.header("ftoken", ftoken);
        if (uid != null)
            request.header("uid", uid);
        client.newCall(request.build()).enqueue(callback);
    }
}
