/*
 * Creates or updates one tournament sponsor from a name field and one picked image, then sends
 * them to the server as a multipart upload. onCreate reads the tournament and an optional existing
 * sponsor from JSON intent extras, and a present "sponsor" extra switches the screen into edit
 * mode. The picker result comes back in onActivityResult, where Glide shows the image and keeps
 * the decoded bitmap in a field for later upload. On save, getData copies the field into sponsor,
 * and upload starts a background request. The receiver registered between onStart and onStop
 * closes the dialog and, on HTTP 200, finishes the screen.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.sponsors;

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
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.MyMultiPartUploadRequest;
import com.zalvevik.samaj.models.PostCategory;
import com.zalvevik.samaj.models.Sponsor;
import com.zalvevik.samaj.models.Tournament;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

public class NewSponsorActivity
        extends AppCompatActivity {
    EditText text;
    ImageView image;
    /**
     * Replaced wholesale when a "sponsor" extra arrives, so values set on this default instance
     * are dropped and setStamp is called again on the new one.
     */
    Sponsor sponsor = new Sponsor();
    ImageView chooseImage;
    Button save;
    /**
     * Turned on only by a "sponsor" extra; it lets saveSponsor upload even with an empty title and
     * no new image.
     */
    boolean editMode = false;
    ProgressDialog progress;
    Tournament tournament;
    /**
     * Upload results arrive as broadcasts, so this receiver hears them only while registered in
     * onStart/onStop; progress is built in onCreate before any upload can begin.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver =
            new UploadServiceBroadcastReceiver() {
                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo,
                                        ServerResponse serverResponse) {
                    super.onCompleted(context, uploadInfo, serverResponse);
                    // Only a 200 closes the screen; any other completed response just dismisses
                    // the dialog, without a toast.
                    if (serverResponse.getHttpCode() == 200) {
                        System.out.println("add sponsor: " + serverResponse.getBodyAsString());
                        finish();
                    }
                    progress.dismiss();
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo,
                                    ServerResponse serverResponse, Exception exception) {
                    super.onError(context, uploadInfo, serverResponse, exception);
                    progress.dismiss();
                    showError();
                }
            };

    private void showError() {
        Toast.makeText(this, "Could not create sponsor!", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        uploadServiceBroadcastReceiver.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uploadServiceBroadcastReceiver.unregister(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_album);
        setTitle("New Sponsor");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        save = findViewById(R.id.save);
        sponsor.setStamp();

        text = findViewById(R.id.name);
        text.setHint("Sponsor Type");
        chooseImage = findViewById(R.id.selectImage);
        // Both chooseImage and image come from the same view id, so the tap target and the preview
        // are one ImageView.
        image = findViewById(R.id.selectImage);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getData later reads tournament.toid, so saving needs this extra; without extras
            // tournament stays null.
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
            // Used only for a new sponsor; in edit mode the object is replaced on the next lines.
            sponsor.title = extras.getString("title");
            if (extras.getString("sponsor") != null) {
                sponsor = Constants.gson.fromJson(extras.getString("sponsor"), Sponsor.class);
                sponsor.setStamp();
                text.setText(sponsor.title);
                if (sponsor.image != null && sponsor.image.length() > 0)
                    GlideApp.with(this).load(sponsor.image).override(100, 100).into(image);
                editMode = true;
            }
            // Stays 1 when there are no extras; Bundle.getInt returns 0 if extras exist without
            // this key.
            aid = extras.getInt("aid");
        }
        if (editMode) {
            save.setText("Update");
            image.setEnabled(true);
            text.setEnabled(true);
        }

        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("creating sponsor...");
        chooseImage.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               // Emptied before opening the picker so setArrayPaths
                                               // preselects nothing; with max count 1 and auto
                                               // close, one pick ends the picker.
                                               path.clear();
                                               FishBun.with(NewSponsorActivity.this).MultiPageMode()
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
                                       }
        );
        // Runs after the edit-mode branch, so this is the label shown in both modes.
        save.setText("SAVE SPONSOR");
        save.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              saveSponsor();
                                          }
                                      }
        );
        setData();
        // Runs after setData and the edit-mode branch, so the name field ends up disabled in both
        // modes.
        text.setEnabled(false);
    }

    int aid = 1;
    ArrayList<Uri> path = new ArrayList<>();
    List<PostCategory> postCategories = new ArrayList<>();

    private Uri filePath;
    private Bitmap bitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the request code given to FishBun; other results and cancelled picks are
        // ignored.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            path = data.getParcelableArrayListExtra("intent_path");
            // Only the first picked Uri is used. The listener keeps the decoded bitmap for upload,
            // and returning false lets Glide still set the preview or show its failure as usual. A
            // failed load leaves bitmap at its previous value.
            GlideApp.with(this).asBitmap().load(path.get(0)).override(1204, 1024).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model,
                                               Target<Bitmap> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    bitmap = resource;
                    return false;
                }
            }).into(image);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveSponsor() {
        getData();
        // Example: a new sponsor with an empty title and no image does nothing and shows no
        // message; in edit mode the upload always starts.
        if (sponsor.title.length() > 0 || bitmap != null || editMode) {
            progress.show();
            upload();
        }
    }

    private void upload() {
        String URL = Constants.getURL("https://backend.example/api/addTournamentSponsor");
        // Logs the query string from getParams, while the request below sends the same values as
        // multipart fields.
        System.out.println("sponsor URL: " + URL + sponsor.getParams());

        if (editMode) {
            URL = Constants.getURL("https://backend.example/api/addTournamentSponsor");
        }
        try {
            // A random upload id keeps each attempt distinct in the upload service.
            MultipartUploadRequest r =
                    new MyMultiPartUploadRequest(this, UUID.randomUUID().toString(),
                            URL);
            // The image part is added only after a picture was picked in this screen; an edit
            // without a new pick sends no image field.
            if (bitmap != null) {
                r.addFileToUpload(
                        Constants.resizeImage(bitmap, 512.0F, false).getPath(), "image");
            }

            r.addParameter("toid", sponsor.toid);
            r.addParameter("title", sponsor.title);
            r.addParameter("stamp", sponsor.stamp);
            r.addParameter("toshid", sponsor.toshid);
            r.addParameter("uid", Prefs.get().getUid());
            r.addParameter("url", sponsor.url);
            // Allows two retries and deletes the resized file after a successful upload.
            r.setMaxRetries(2)
                    .setUtf8Charset()
                    .setAutoDeleteFilesAfterSuccessfulUpload(true)
                    .startUpload();
        } catch (Exception exc) {
            progress.dismiss();
            showError();
            exc.printStackTrace();
        }
    }

    private void setData() {
        text.setText(sponsor.title);
    }

    private void getData() {
        // Called before the save check, so the check sees the current field text.
        sponsor.title = text.getText().toString();
        sponsor.toid = tournament.toid;
    }
}
