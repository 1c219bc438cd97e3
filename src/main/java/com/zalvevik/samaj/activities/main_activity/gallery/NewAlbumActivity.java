/*
 * Form for creating or editing a photo album, with a name and one optional cover image. Started
 * with an "album" JSON extra, it enters edit mode and posts to updateAlbum instead of addAlbum.
 * The picture chosen with FishBun is decoded by Glide into the bitmap field, and upload() resizes
 * it and sends it with the album fields as a multipart upload. The outcome arrives through the
 * broadcast receiver registered between onStart and onStop. On success it opens PhotosActivity for
 * the returned album id and finishes; on failure it shows a toast.
 */
package com.zalvevik.samaj.activities.main_activity.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotosActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.MyMultiPartUploadRequest;
import com.zalvevik.samaj.models.Album;
import com.zalvevik.samaj.models.PostCategory;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAlbumActivity extends AppCompatActivity {


    /**
     * Set only in Glide's onResourceReady callback; while it is null no image part is sent.
     */
    private Bitmap bitmap;
    private Uri filePath;
    Button save;
    ImageView chooseImage;
    EditText text;
    ImageView image;
    Album album = new Album();
    boolean editMode = false;
    ProgressDialog progress;

    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            // Only HTTP 200 counts as success; any other completed response just closes the dialog
            // and leaves the form open.
            if(serverResponse.getHttpCode()==200){
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());
                    Intent intent = new Intent(NewAlbumActivity.this, PhotosActivity.class);
                    // The new album is built from the "aid" in the response and the typed name,
                    // then passed to PhotosActivity as a JSON extra.
                    Album a = new Album(jsonObject.getString("aid"));
                    a.name=text.getText().toString();
                    intent.putExtra("album", Constants.gson.toJson(a));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for any 200 response, so the screen closes even when the body can't be
                // parsed.
                finish();
            }

            progress.dismiss();

        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            progress.dismiss();
            showError();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, so upload events sent after onStop are
        // not received here.
        uploadServiceBroadcastReceiver.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uploadServiceBroadcastReceiver.unregister(this);
    }


    int aid = 1;
    List<PostCategory> postCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_album);

        //set up toolbar
        setTitle("New Tournament");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //find ids
        save = findViewById(R.id.save);
        text = findViewById(R.id.name);
        // Both fields point at the same selectImage view, so the view that is tapped to pick a
        // picture also shows the chosen one.
        chooseImage = findViewById(R.id.selectImage);
        image = findViewById(R.id.selectImage);

        // check if editMode
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // get data from bundle
            if (extras.getString("album") != null) {
                // The album JSON from the caller sets edit mode; an existing cover is shown as a
                // 100x100 preview.
                album = Constants.gson.fromJson(extras.getString("album"), Album.class);
                if (album.image != null && album.image.length() > 0)
                    GlideApp.with(this)
                            .load(album.image)
                            .override(100,100)
                            .into(image);

                editMode = true;
            }
            // Bundle.getInt returns 0 when the extras lack "aid"; the default of 1 remains only
            // when there are no extras at all.
            aid = extras.getInt("aid");
        }

        //set up buttons etc according to editmode
        if (editMode) {
            save.setText("Update");
            image.setEnabled(true);
            text.setEnabled(true);
        }

        //initialise progress dialog box
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("creating album...");

        //click listeners
        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared before the picker opens, so nothing is preselected.
                // With max count 1 the picker closes at one picture and returns under request code
                // 111.
                path.clear();
                FishBun.with(NewAlbumActivity.this)
                        .MultiPageMode() // multipage selection mode
                        .setRequestCode(111)
                        .setMaxCount(1)
                        .setPickerSpanCount(4)
                        .setIsUseDetailView(false)
                        .setArrayPaths(path)
                        .setAlbumSpanCount(1, 2)
                        .setButtonInAlbumActivity(true)
                        .setCamera(true)
                        .exceptGif(true)
                        .setReachLimitAutomaticClose(true)
                        .setAllViewTitle("All photos")
                        .setActionBarTitle("Select Photos")
                        .textOnImagesSelectionLimitReached("Selection limit reached!")
                        .textOnNothingSelected("Nothing selected")
                        .startAlbum();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlbum();
            }
        });

        if(editMode)setData();

    }

    ArrayList<Uri> path = new ArrayList<Uri>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the bitmap from an earlier pick in
        // place.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (data != null) {
                // The picker returns its list under "intent_path", and only the first entry is
                // loaded.
                path = data.getParcelableArrayListExtra("intent_path");
                GlideApp.with(this)
                        .asBitmap()
                        .load(path.get(0))
                        .override(1204, 1024)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                bitmap = resource;
                                // Returning false lets Glide go on and show the bitmap in the view
                                // as well; a failed load leaves the bitmap field unchanged.
                                return false;
                            }
                        })
                        .into(image);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveAlbum(){
        getData();
        // The upload starts when the name is non-empty, a picture was chosen, or the album is
        // being edited. A new album with an empty name and no picture does nothing and shows no
        // message.
        if (album.name.length()> 0|| (bitmap!=null) || editMode) {
            progress.show();
            upload();
        }
    }

    private void upload() {

        String URL = Constants.getURL("https://api.example/app/api/addAlbum");
        if(editMode)URL=Constants.getURL("https://api.example/app/api/updateAlbum");

        try {
            MultipartUploadRequest r = new MyMultiPartUploadRequest(this, UUID.randomUUID().toString(), URL);
            // The bitmap is resized through the shared helper with 512 as its size limit, and the
            // resulting file is uploaded under "image"; setAutoDeleteFilesAfterSuccessfulUpload
            // removes that file once the upload succeeds.
            if (bitmap != null)
                r.addFileToUpload(Constants.resizeImage(bitmap, 512.0f, false).getPath(), "image");
            // In create mode uid and sid come from Prefs via getData, while aid is whatever the
            // Album constructor leaves. Each upload is retried at most twice.
            r.addParameter("uid", album.uid)
                    .addParameter("aid", album.aid)
                    .addParameter("sid", album.sid)
                    .addParameter("name", album.name)
                    .setMaxRetries(2)
                    .setUtf8Charset().setAutoDeleteFilesAfterSuccessfulUpload(true);
            r.startUpload();
        } catch (Exception exc) {
            // If building or starting the request throws, the dialog is closed so the screen
            // doesn't stay blocked.
            progress.dismiss();
            showError();
            exc.printStackTrace();
        }
    }

    private void showError(){
        Toast.makeText(this, "Could not create album!", Toast.LENGTH_LONG).show();
    }


    private void setData(){
        text.setText(album.name);
    }

    /**
     * The name is always copied from the text field. uid and sid are set only when creating, so an
     * edit keeps the values from the album that was passed in.
     */
    private void getData(){
        album.name = text.getText().toString();
        if(!editMode){
            album.uid= Prefs.get().getUid();
            album.sid=Prefs.get().getSid();
        }
    }

}
