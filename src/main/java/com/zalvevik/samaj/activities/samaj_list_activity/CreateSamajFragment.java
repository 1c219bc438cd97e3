/*
 * Provides a form that registers a new samaj from a name, location, email, description, a category
 * picked in a spinner, and an optional logo and feature image. The view is built first, then the
 * category list is fetched from the server to fill the spinner. save() checks the form, copies it
 * into samaj, and starts a multipart background upload. The upload result reaches the broadcast
 * receiver, which is registered only between onStart and onStop, and the receiver passes the
 * server body to completeResponse. Images are chosen with FishBun under request code 111 for the
 * logo and 222 for the feature image. Glide then decodes each one into a bitmap that is kept until
 * the upload.
 */
package com.zalvevik.samaj.activities.samaj_list_activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.global.CreateFragment;
import com.zalvevik.samaj.models.Samaj;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSamajFragment extends CreateFragment {
    Spinner category;
    FormEditText location, name, email;
    EditText description;
    ImageView edit;
    ImageView logo_image, feature_image, chooseImage, chooseFeature;
    private Uri filePath;
    /**
     * Set only when Glide delivers the picked image. While it is null, upload() sends no file part
     * for that field (bitmapFeature works the same way).
     */
    private Bitmap bitmapLogo;
    private Bitmap bitmapFeature;
    /**
     * Shared by both pickers. It is cleared before each pick and then replaced by the list the
     * picker returns.
     */
    ArrayList<Uri> path = new ArrayList<>();

    Calendar myCalendar = Calendar.getInstance();
    ProgressDialog progress;

    /**
     * Holds the values copied from the form by getData. upload() and the success message read them
     * from here.
     */
    Samaj samaj = new Samaj();
    /**
     * With editMode false, the category whose msid equals msid is preselected once the list
     * arrives; with editMode true, setData fills the form from samaj instead.
     */
    boolean editMode = false;
    int msid = 0;
    /**
     * Upload callbacks arrive as broadcasts. Both paths dismiss the dialog that save() opened, and
     * only onCompleted goes on to parse the server's reply.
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
            // serverResponse can be null when the upload failed without any reply.
            if (serverResponse != null)
                Log.e("Upload Error:", serverResponse.getBodyAsString());

            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so upload results are received only while the
        // fragment is started.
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

        getActivity().setTitle("Register your Samaj");

        progress = new ProgressDialog(getActivity());
        // The dialog can be dismissed by the user, but the upload keeps running and its callback
        // still dismisses the dialog.
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("creating samaj...");

        chooseImage = (ImageView) view.findViewById(R.id.chooseImage);


        category = (Spinner) view.findViewById(R.id.category);
        logo_image = (ImageView) view.findViewById(R.id.profile_img);
        feature_image = (ImageView) view.findViewById(R.id.header_cover_image);
        name = (FormEditText) view.findViewById(R.id.name);
        location = (FormEditText) view.findViewById(R.id.location);
        email = (FormEditText) view.findViewById(R.id.email);
        description = (EditText) view.findViewById(R.id.description);
        edit = (ImageView) view.findViewById(R.id.edit);
        chooseFeature = (ImageView) view.findViewById(R.id.chooseFeature);
        edit.setVisibility(View.GONE);

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the picker with nothing selected and allows one image. Request code 111
                // routes the result to the logo branch of onActivityResult.
                path.clear();
                FishBun.with(CreateSamajFragment.this)
                        .MultiPageMode()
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
            public void onClick(View view) {

                // Same as the logo picker, but code 222 sends the result to the feature image
                // branch.
                path.clear();
                FishBun.with(CreateSamajFragment.this)
                        .MultiPageMode()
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

        // Runs after the views are bound because the response callback writes into the category
        // spinner.
        fetchSamajCategories();

    }


    /**
     * Checks the three required text fields, each against its own rules.
     */
    private boolean validate() {
        FormEditText[] allFields = {
                name,
                location, email
        };

        boolean allValid = true;
        for (FormEditText field : allFields) {
            // testValidity() is evaluated before allValid, so every field is checked and shows its
            // error even after an earlier one has failed. Writing allValid && field.testValidity()
            // would skip the later fields.
            allValid = field.testValidity() && allValid;
        }
        return allValid;
    }


    private void setData() {
        // Fills the form from samaj. In the shown code it is called only from the category
        // callback when editMode is true.
        samaj.initNulls();
        name.setText(samaj.name);
        location.setText(samaj.location);
        description.setText(samaj.description);
        email.setText(samaj.email);

        Glide.with(getActivity()).load(samaj.logo).into(logo_image);
        Glide.with(getActivity()).load(samaj.feature).into(feature_image);

    }

    private void getData() {
        samaj.name = name.getText().toString();
        samaj.location = location.getText().toString();
        samaj.email = email.getText().toString();
        samaj.description = description.getText().toString();
        // Needs the category list to be loaded: save() refuses the form until then.
        samaj.msid = ((Samaj) category.getSelectedItem()).msid;
    }

    @Override
    public void save() {

        // The category check protects the cast in getData, which fails while the spinner has no
        // selection.
        if (validate() && category.getSelectedItem() != null) {
            // The dialog opens before the upload starts and is closed by the upload receiver's
            // callbacks.
            progress.show();
            getData();
            upload();
        } else {
            Toast.makeText(getActivity(), "Please check the errors above", Toast.LENGTH_LONG).show();

        }
    }

    private void upload() {
        try {
            // Each upload gets a random UUID as its id. The email field is sent as updated_by,
            // together with the current user's uid.
            MultipartUploadRequest r = new MyMultiPartUploadRequest(getActivity(), UUID.randomUUID().toString(), Constants.getURL("https://samaj.example/samaj/api/addSamaj"))
                    .addParameter("name", samaj.name)
                    .addParameter("msid", samaj.msid + "")
                    .addParameter("location", samaj.location)
                    .addParameter("description", samaj.description)
                    .addParameter("updated_by", samaj.email)
                    .addParameter("uid", Prefs.get().getUid());


            r.setUtf8Charset();
            // Lets the upload service retry a failed upload up to 2 more times.
            r.setMaxRetries(2);

            if (bitmapLogo != null) {
                // Sends a copy of the chosen logo shrunk with a 512 limit instead of the in-memory
                // bitmap, under the part name "logo".
                r.addFileToUpload(Constants.resizeImage(bitmapLogo, 512.0F, false).getPath(), "logo");
            }

            if (bitmapFeature != null) {
                r.addFileToUpload(Constants.resizeImage(bitmapFeature, 512.0F, false).getPath(), "feature");
            }
            // Deletes the files added above once the upload succeeds.
            r.setAutoDeleteFilesAfterSuccessfulUpload(true);
            r.startUpload();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_samaj_edit, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a confirmed pick with data is handled. A cancelled pick keeps the earlier bitmap
        // and preview.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {

            path = data.getParcelableArrayListExtra("intent_path");
            // Decodes the first picked image within 1204 by 1024. The listener keeps the bitmap,
            // and returning false still lets Glide show it in the preview.
            GlideApp.with(this).asBitmap().load(path.get(0)).override(1204, 1024).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    bitmapLogo = resource;
                    return false;
                }
            }).into(logo_image);
        } else if (requestCode == 222 && resultCode == Activity.RESULT_OK && data != null) {
            path = data.getParcelableArrayListExtra("intent_path");
            GlideApp.with(this).asBitmap().load(path.get(0)).override(1204, 1024).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    bitmapFeature = resource;
                    return false;

                }
            }).into(feature_image);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for request code 222 are handled, and they only show a toast; other codes
        // are ignored.
        if (requestCode == 222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Reads a document id from the first row of the URI's query and keeps the part after the last
     * colon, so "image:42" becomes "42". It then looks up the MediaStore image row with that _ID
     * and returns its DATA column.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }


    private void completeResponse(String serverResponse) {


        try {
            JSONObject json = new JSONObject(serverResponse);

            // A status of 1 counts as success. Any other status, or a body that is not valid JSON,
            // ends in the failure toast.
            if (json.getInt("status") == 1) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).create();

// Setting Dialog Title
                alertDialog.setTitle("Samaj Registered");

// Setting Dialog Message
                alertDialog.setMessage(samaj.name + " is successfully registered! And is pending verification..  ");


// Setting OK Button
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK finishes the host activity, which ends the registration screen.
                        getActivity().finish();
                    }
                });


                alertDialog.show();
            } else {
                Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Categories are held as Samaj objects. The ArrayAdapter labels each spinner row with the
     * object's toString().
     */
    List<Samaj> samajCategories = new ArrayList<>();

    private void fetchSamajCategories() {
        VolleyStringRequest stringRequest = new VolleyStringRequest(Request.Method.GET, "https://samaj.example/samaj/api/fetchSamajCategoryList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONArray("list");


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                Samaj p = Constants.gson.fromJson(obj.toString(), Samaj.class);
                                samajCategories.add(p);

                            }


                            category.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, samajCategories));

                            // Picks the first entry whose msid matches msid. If none matches, the
                            // spinner keeps its default selection.
                            if (!editMode) {
                                ArrayAdapter<Samaj> a = (ArrayAdapter<Samaj>) category.getAdapter();
                                for (int i = 0; i < a.getCount(); i++) {
                                    if (a.getItem(i).msid == msid) {
                                        category.setSelection(i);
                                        break;
                                    }
                                }
                            } else {
                                setData();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Errors are ignored. The spinner stays empty, and save() then refuses the form.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
