package com.zalvevik.samaj;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.constants.Constants;

import java.io.File;

public class MyApplication extends Application {

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        Storage.init(this);
        // EmojiTextView and EmojiEditText (chat) need an installed emoji set
        EmojiManager.install(new EmojiOneProvider());
        // Resized images wait here until their upload deletes them.
        Constants.imageStorageDir = new File(getCacheDir(), "images");
    }

    /**
     * The video cache proxy, built on first use and shared by every player.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy == null)
            app.proxy = new HttpProxyCacheServer(app);
        return app.proxy;
    }
}
