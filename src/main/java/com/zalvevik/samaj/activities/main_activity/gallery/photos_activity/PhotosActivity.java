/*
 * Hosts an album's photo list and lets admins and developers add photos to it. The "album" extra
 * is parsed here for its aid and is also passed as a string argument to the list fragment. The fab
 * opens a picker for up to 10 images. onActivityResult turns each returned Uri into an AlbumPhoto,
 * saves them in one put and hands them to the fragment.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.photos_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;
import com.sangcomz.fishbun.FishBun;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Album;
import com.zalvevik.samaj.models.AlbumPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's photos (PhotoListFragment). Admins and developers add photos with the fab: the picked
 * images become pending AlbumPhoto rows in ObjectBox, and PhotoAdapter uploads each one as it shows it.
 */
public class PhotosActivity extends AppCompatActivity {

    public FloatingActionButton fab;
    public Bundle extras;
    /**
     * Supplies the aid stamped on every new photo.
     */
    Album album;
    PhotoListFragment photoListFragment;
    /**
     * Handed to the picker through setArrayPaths, then replaced by the list the picker returns.
     */
    ArrayList<Uri> path = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The fab is hidden for users who are neither admin nor developer, so they cannot add
        // photos.
        if (!Prefs.get().isAdmin() && !Prefs.get().isDeveloper()) {
            fab.setVisibility(View.GONE);
        }

        extras = getIntent().getExtras();
        album = Constants.gson.fromJson(extras.getString("album"), Album.class);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                path.clear();
                // Allows up to 10 images per pick, with the camera offered and GIFs excluded. The
                // result returns under request code 111.
                FishBun.with(PhotosActivity.this)
                        .MultiPageMode()
                        .setRequestCode(111)
                        .setMaxCount(10)
                        .setPickerSpanCount(4)
                        .setIsUseDetailView(false)
                        .setArrayPaths(path)
                        .setAlbumSpanCount(1, 2)
                        .setButtonInAlbumActivity(true)
                        .setCamera(true)
                        .exceptGif(true)
                        .setReachLimitAutomaticClose(false)
                        .setAllViewTitle("All photos")
                        .setActionBarTitle("Select Photos")
                        .textOnImagesSelectionLimitReached("Selection limit reached!")
                        .textOnNothingSelected("Nothing selected")
                        .startAlbum();
            }
        });

        // The fragment is created only on first launch. After a recreation the fragment manager
        // restores it, and the field is read back from the container so onActivityResult reaches
        // the live instance.
        if (savedInstanceState == null) {
            photoListFragment = new PhotoListFragment();
            Bundle args = new Bundle();
            args.putString("album", extras.getString("album"));
            photoListFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, photoListFragment).commit();
        } else {
            photoListFragment = (PhotoListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            path = data.getParcelableArrayListExtra("intent_path");
            // A missing or empty result adds nothing.
            if (path == null || path.isEmpty()) return;

            List<AlbumPhoto> photos = new ArrayList<>();
            for (Uri uri : path) {
                AlbumPhoto photo = new AlbumPhoto();
                // Each photo records its local Uri together with the album, user and session ids
                // it will be sent with.
                photo.uri = uri.toString();
                photo.aid = album.aid;
                photo.uid = Prefs.get().getUid();
                photo.sid = Prefs.get().getSid();
                // New photos start with an empty title.
                photo.title = "";
                photos.add(photo);
            }
            // stored first, so each row has its iid (the upload id) and stays pending until uploaded
            Storage.get().getBox(AlbumPhoto.class).put(photos);
            // The fragment receives the same list objects that were just put, in pick order.
            photoListFragment.addPhotos(photos);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
