package com.zalvevik.samaj.DataStore;

import android.content.Context;

import com.zalvevik.samaj.models.MyObjectBox;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * Holds the app's one ObjectBox store (entities of models/MyObjectBox), opened on first use.
 * MyApplication calls init with the application context.
 */
public class Storage {
    private static Context appContext;
    private static Storage instance;
    public BoxStore boxStore;

    private Storage(Context context) {
        boxStore = MyObjectBox.builder().androidContext(context).build();
    }

    /**
     * Closes a store left open by an earlier application instance; the next get opens it again.
     */
    public static synchronized void init(Context context) {
        if (instance != null)
            instance.boxStore.close();
        instance = null;
        appContext = context.getApplicationContext();
    }

    public static synchronized Storage get() {
        if (instance == null)
            instance = new Storage(appContext);
        return instance;
    }

    public static synchronized Storage get(Context context) {
        if (appContext == null)
            appContext = context.getApplicationContext();
        return get();
    }

    public <T> Box<T> getBox(Class<T> entityClass) {
        return boxStore.boxFor(entityClass);
    }
}
