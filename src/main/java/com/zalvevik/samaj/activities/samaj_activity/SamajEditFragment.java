/*
 * Edit form for an existing samaj, built from the Gson JSON passed in the "object" argument.
 * onViewCreated fills the fields and previews from that copy. The logo and cover pickers report
 * back through onActivityResult, which previews the chosen image and keeps its decoded bitmap.
 * save validates the form, copies the fields back into samaj and starts a multipart upload. The
 * result arrives through a broadcast receiver registered between onStart and onStop; on a status
 * of 1 it closes the host activity, otherwise it shows a failure toast.
 */
package com.zalvevik.samaj.activities.samaj_activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.MyMultiPartUploadRequest;
import com.zalvevik.samaj.global.CreateFragment;
import com.zalvevik.samaj.models.Samaj;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class SamajEditFragment extends CreateFragment {


    FormEditText name, email, location;
    EditText description;
    ImageView chooseImage, chooseFeature, logo_image, feature_image;
    Samaj samaj;
    /**
     * Both stay null until an image is picked and loaded. Only non-null ones become files in the
     * upload, so an unchanged image sends no file.
     */
    private Bitmap bitmapLogo, bitmapFeature;
    ProgressDialog progress;
    /**
     * Both callbacks dismiss the progress dialog that save shows. Completion hands the response
     * body to completeResponse to decide between success and failure.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            completeResponse(serverResponse.getBodyAsString());
            progress.dismiss();
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            progress.dismiss();
            if (serverResponse != null) {
                Log.e("Upload Error:", serverResponse.getBodyAsString());
            }
            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Picked image Uris, shared by both pickers. The list is cleared before each pick and then
     * replaced by the list the picker returns.
     */
    ArrayList<Uri> path = new ArrayList<>();

    public SamajEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        // Upload results reach this fragment only while it is started, because the receiver is
        // unregistered again in onStop.
        uploadServiceBroadcastReceiver.register(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        uploadServiceBroadcastReceiver.unregister(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must carry "object". The progress dialog is built here, so save cannot run
        // before the view exists.
        samaj = Constants.gson.fromJson(getArguments().getString("object"), Samaj.class);
        getActivity().setTitle(samaj.name);

        progress = new ProgressDialog(getActivity());
        // Cancelable means back dismisses the dialog; nothing here stops the upload when that
        // happens.
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("saving changes...");

        logo_image = (ImageView) view.findViewById(R.id.profile_img);
        feature_image = (ImageView) view.findViewById(R.id.header_cover_image);

        name = (FormEditText) view.findViewById(R.id.name);
        location = (FormEditText) view.findViewById(R.id.location);
        email = (FormEditText) view.findViewById(R.id.email);
        description = (EditText) view.findViewById(R.id.description);

        chooseImage = (ImageView) view.findViewById(R.id.chooseImage);
        chooseFeature = (ImageView) view.findViewById(R.id.chooseFeature);

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                path.clear();
                // Request code 111 marks a logo pick. With a maximum count of 1, onActivityResult
                // reads only the first path.
                FishBun.with(SamajEditFragment.this).MultiPageMode()
                        .setRequestCode(111)
                        .setMaxCount(1)
                        .setPickerSpanCount(4)
                        .setArrayPaths(path)
                        .setIsUseDetailView(false)
                        .setAlbumSpanCount(1, 2)
                        .setButtonInAlbumActivity(true)
                        .setCamera(true)
                        .exceptGif(true)
                        .setReachLimitAutomaticClose(true)
                        .setAllViewTitle("All photos")
                        .setActionBarTitle("Select Logo")
                        .textOnImagesSelectionLimitReached("Selection limit reached!")
                        .textOnNothingSelected("Nothing selected")
                        .startAlbum();

            }
        });
        chooseFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                path.clear();
                // Request code 222 marks a cover pick, routed to bitmapFeature and feature_image
                // in onActivityResult.
                FishBun.with(SamajEditFragment.this).MultiPageMode()
                        .setRequestCode(222)
                        .setMaxCount(1)
                        .setPickerSpanCount(4)
                        .setArrayPaths(path)
                        .setIsUseDetailView(false)
                        .setAlbumSpanCount(1, 2)
                        .setButtonInAlbumActivity(true)
                        .setCamera(true)
                        .exceptGif(true)
                        .setReachLimitAutomaticClose(true)
                        .setAllViewTitle("All photos")
                        .setActionBarTitle("Select Feature Image")
                        .textOnImagesSelectionLimitReached("Selection limit reached!")
                        .textOnNothingSelected("Nothing selected")
                        .startAlbum();
            }
        });

        setData();
    }

    private boolean validate() {
        // Description is not in this list, so it is never validated.
        FormEditText[] allFields = {name, location, email};
        boolean allValid = true;
        for (FormEditText field : allFields) {
            // testValidity is called before && so every field is checked and shows its own error.
            // If name fails, allValid turns false but location and email are still tested.
            allValid = field.testValidity() && allValid;
        }
        return allValid;
    }

    private void setData() {
        // Fills null fields first so the setText calls and the length checks below have strings to
        // work with.
        samaj.initNulls();
        name.setText(samaj.name);
        location.setText(samaj.location);
        description.setText(samaj.description);
        email.setText(samaj.email);

            // Uses the same length-above-2 rule as SamajActivity to decide whether a stored image
            // address is worth loading.
            if (samaj.logo.length()>2) {
                Glide.with(getActivity()).load(samaj.logo).into(logo_image);
            }
        if (samaj.feature.length()>2) {
            Glide.with(getActivity()).load(samaj.feature).into(feature_image);
        }
    }

    private void getData() {
        // Writes the form back into the shared samaj, which upload then reads.
        samaj.name = name.getText().toString();
        samaj.location = location.getText().toString();
        samaj.email = email.getText().toString();
        samaj.description = description.getText().toString();
    }

    @Override
    public void save() {
        if (validate()) {
            // Shown before the upload starts; only the receiver callbacks dismiss it.
            progress.show();
            getData();
            upload();
        } else {
            Toast.makeText(getActivity(), "Please check the errors above", Toast.LENGTH_LONG).show();
        }
    }

    private void upload() {
        try {
            // Each save gets a fresh random upload id. The email field is sent as updated_by, and
            // msid is turned into a string by prefixing an empty string.
            MultipartUploadRequest r = new MyMultiPartUploadRequest(getActivity(), UUID.randomUUID().toString(), Constants.getURL("https://directory.example/samaj/api/updateSamaj"))
                    .addParameter("name", samaj.name)
                    .addParameter("location", samaj.location)
                    .addParameter("description", samaj.description)
                    .addParameter("updated_by", samaj.email)
                    .addParameter("sid", samaj.sid)
                    .addParameter("msid", "" + samaj.msid)
                    .addParameter("uid", Prefs.get().getUid());

            // The upload service retries a failed request up to twice before reporting an error to
            // the receiver.
            r.setMaxRetries(2);
            r.setUtf8Charset();
            if (bitmapLogo != null) {
                // Only a newly picked bitmap is resized through Constants.resizeImage and
                // attached, under the part name "logo" or "feature". Auto-delete then removes
                // those files once the upload succeeds.
                r.addFileToUpload(Constants.resizeImage(bitmapLogo, 512f,false).getPath(), "logo");
            }
            if (bitmapFeature != null) {
                r.addFileToUpload(Constants.resizeImage(bitmapFeature,512f,false).getPath(), "feature");
            }
            r.setAutoDeleteFilesAfterSuccessfulUpload(true);
            r.startUpload();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_samaj_edit, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs both RESULT_OK and a data intent; a cancelled pick changes nothing. The picker's
        // "intent_path" list replaces path. override caps the decoded size at 1204 by 1024.
        // onResourceReady keeps the bitmap for upload, and returning false lets Glide still show
        // it in the preview.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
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
                            bitmapLogo = resource;
                            return false;
                        }
                    })
                    .into(logo_image);
        }
        // Same flow for the cover image, with the result kept in bitmapFeature.
        if (requestCode == 222 && resultCode == Activity.RESULT_OK && data != null) {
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
                            bitmapFeature = resource;
                            return false;
                        }
                    })
                    .into(feature_image);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 222 produces feedback; the result is reported in a toast and nothing
        // else changes.
        switch (requestCode) {
            case 222: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public String getPath(Uri uri) {

        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Expects a JSON body with an integer "status". A value of 1 finishes the host activity, so a
     * screen beneath it such as SamajActivity fetches again in onResume. Any other value, or a
     * body that is not JSON or lacks "status", shows the failure toast.
     */
    private void completeResponse(String serverResponse) {
        try {
            JSONObject json = new JSONObject(serverResponse);
            if (json.getInt("status") == 1) {
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
