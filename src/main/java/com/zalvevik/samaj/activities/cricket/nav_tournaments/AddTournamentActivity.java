/*
 * Edits a tournament's name, location, date and picture, either as a new entry or, when a
 * "tournament" JSON extra is present, prefilled from that tournament. A picture chosen in the
 * FishBun picker comes back in onActivityResult, and Glide decodes it into bitmap. saveTournament
 * resizes that bitmap and sends it, with the text fields, as a multipart upload to the add or
 * update endpoint. The result comes back through a broadcast receiver registered from onStart to
 * onStop: code 200 closes the screen, 401 shows a toast, and any other outcome shows the save
 * error. The progress dialog cannot be cancelled and is dismissed on each of these outcomes.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import com.zalvevik.samaj.models.Tournament;
import com.sangcomz.fishbun.FishBun;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

/**
 * Creates a tournament of the current samaj, or edits the one passed as "tournament" JSON: name,
 * place, start date and an image.
 */
public class AddTournamentActivity extends AppCompatActivity {

    EditText name, location, date;
    ImageView image;
    Button save;
    /**
     * Starts empty and is replaced only in edit mode. Its toid is read only when editMode is true.
     */
    Tournament tournament = new Tournament();
    boolean editMode = false;
    ProgressDialog progress;
    /**
     * Seeds the date picker and holds the last date picked. It starts at the current date and
     * time.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Passed to FishBun as the current selection, then replaced by the picker's result list.
     */
    ArrayList<Uri> path = new ArrayList<>();
    /**
     * Stays null until a picked image has been decoded. Only then is an image field added to the
     * upload, so editing without picking a new picture sends no image.
     */
    private Bitmap bitmap;

    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            progress.dismiss();
            // Code 200 closes the form, 401 means the user may not save, and any other code shows
            // the generic save error.
            if (serverResponse.getHttpCode() == 200) {
                finish();
            } else if (serverResponse.getHttpCode() == 401) {
                Toast.makeText(AddTournamentActivity.this, "You are not authorized.", Toast.LENGTH_SHORT).show();
            } else {
                showError();
            }
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            progress.dismiss();
            showError();
        }
    };

    private void showError() {
        Toast.makeText(this, "Could not save tournament!", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only while the activity is started, so upload results that
        // arrive while it is stopped do not reach it.
        uploadServiceBroadcastReceiver.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uploadServiceBroadcastReceiver.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tournament);
        setTitle("New Tournament");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        name = findViewById(R.id.name);
        location = findViewById(R.id.location);
        date = findViewById(R.id.date);
        image = findViewById(R.id.selectImage);
        save = findViewById(R.id.save);

        Bundle extras = getIntent().getExtras();
        // A "tournament" extra switches the form to edit mode and fills the fields from that
        // tournament.
        if (extras != null && extras.getString("tournament") != null) {
            tournament = Constants.gson.fromJson(extras.getString("tournament"), Tournament.class);
            editMode = true;
            setTitle("Edit Tournament");
            name.setText(tournament.name);
            location.setText(tournament.location);
            date.setText(tournament.date);
            // The existing picture is only displayed. The bitmap field stays null, so the old
            // image is not uploaded again.
            if (tournament.image != null && tournament.image.length() > 0)
                GlideApp.with(this).load(tournament.image).override(100, 100).into(image);
        }
        save.setText(editMode ? "UPDATE TOURNAMENT" : "SAVE TOURNAMENT");

        // The dialog cannot be cancelled, so it stays up until the upload receiver or the catch
        // block dismisses it.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("saving tournament...");

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based, and so is Calendar.MONTH. Day 5 with monthOfYear 2
                // therefore formats as 05/03/ followed by the year, in US locale digits.
                date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(myCalendar.getTime()));
            }
        };
        // The field is not focusable, so no keyboard opens. A tap opens the date picker instead.
        date.setFocusable(false);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date in myCalendar, which is either the last date picked
                // or the current date.
                new DatePickerDialog(AddTournamentActivity.this, dateListener, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous selection is cleared so the picker opens with nothing selected. Max
                // count 1 and request code 111 match the check in onActivityResult.
                path.clear();
                FishBun.with(AddTournamentActivity.this).MultiPageMode()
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
            public void onClick(View view) {
                saveTournament();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            // Only the first entry of "intent_path" is used. The picker was limited to one image.
            path = data.getParcelableArrayListExtra("intent_path");
            // The listener returns false in both callbacks, so Glide still shows the result in the
            // view. On success the listener also keeps the decoded bitmap for the upload, bounded
            // by the 1204 by 1024 override.
            GlideApp.with(this).asBitmap().load(path.get(0)).override(1204, 1024).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    bitmap = resource;
                    return false;
                }
            }).into(image);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the form without saving.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveTournament() {
        // Only the name is required. Location and date may be sent empty.
        if (name.getText().toString().trim().isEmpty()) {
            name.setError("Enter the tournament name");
            return;
        }
        progress.show();
        String URL = Constants.getURL(editMode ? "https://backend.example/api/updateTournament"
                : "https://backend.example/api/addTournament");
        try {
            // A random UUID serves as the upload id for each save attempt.
            MultipartUploadRequest r = new MyMultiPartUploadRequest(this, UUID.randomUUID().toString(), URL);
            if (bitmap != null) {
                // The resized image is written to a file, and that file's path is attached under
                // the field name "image".
                r.addFileToUpload(Constants.resizeImage(bitmap, 512.0F, false).getPath(), "image");
            }
            // An empty toid is sent when creating. In edit mode the existing toid tells the update
            // endpoint which tournament to change.
            r.addParameter("toid", editMode ? tournament.toid : "");
            r.addParameter("name", name.getText().toString().trim());
            r.addParameter("location", location.getText().toString().trim());
            r.addParameter("date", date.getText().toString());
            r.addParameter("sid", Prefs.get().getSid());
            r.addParameter("uid", Prefs.get().getUid());
            // The upload is retried at most twice, and the resized file is deleted after a
            // successful upload.
            r.setMaxRetries(2)
                    .setUtf8Charset()
                    .setAutoDeleteFilesAfterSuccessfulUpload(true)
                    .startUpload();
        } catch (Exception exc) {
            // If building or starting the upload throws, no broadcast follows, so the dialog is
            // dismissed and the error is shown here.
            progress.dismiss();
            showError();
            exc.printStackTrace();
        }
    }
}
