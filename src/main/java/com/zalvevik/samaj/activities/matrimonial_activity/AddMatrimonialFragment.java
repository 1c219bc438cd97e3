/*
 * Collects a new matrimonial profile from a form, with an optional picked photo, and sends it to
 * the backend as a multipart upload. onViewCreated binds the views to the Matrimonial object held
 * by MatrimonialActivity and wires the date picker, the photo picker and the save button. Saving
 * runs validate, then getData copies the form into that shared object, then upload queues the
 * request. The broadcast receiver, registered only between onStart and onStop, reports the
 * outcome, and completeResponse parses the reply and on success swaps in MatrimonialViewFragment.
 */
package com.zalvevik.samaj.activities.matrimonial_activity;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.MyMultiPartUploadRequest;
import com.zalvevik.samaj.models.Matrimonial;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddMatrimonialFragment extends Fragment {
    EditText bplace;
    EditText btime;
    EditText curr_location;
    EditText education;
    EditText father_work;
    EditText gotra_gm;
    EditText gotra_m;
    EditText gotra_mgm;
    EditText gotra_self;
    EditText height;
    EditText village;
    EditText work;
    EditText income;
    ProgressDialog progress;
    RadioButton female;
    RadioButton male;
    RadioGroup gender;
    /**
     * Only name, father and mobile are checked by validate; mother and dob are FormEditText too
     * but are not tested.
     */
    FormEditText name, father, mother, mobile, dob;
    Button saveButton;
    Button changeImage;
    /**
     * Set only when Glide finishes loading the picked photo; while null, upload sends no image
     * part.
     */
    private Bitmap bitmap;

    ImageView profile_image, chooseImage;
    /**
     * The same object the host activity holds, so the values getData writes and the mid set in
     * completeResponse are visible to the activity.
     */
    Matrimonial user;

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getActivity().setTitle("New Matrimonial Profile");
        // The cast needs the host to be a MatrimonialActivity, otherwise a ClassCastException is
        // thrown here.
        user = ((MatrimonialActivity) getActivity()).user;

        // The dialog is cancelable, so the user can dismiss it while the upload keeps running in
        // the background.
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("saving changes...");

        gender = v.findViewById(R.id.gender);
        male = v.findViewById(R.id.male);
        female = v.findViewById(R.id.female);

        profile_image = v.findViewById(R.id.profile_img);
        name = v.findViewById(R.id.name);
        father = v.findViewById(R.id.father);
        mother = v.findViewById(R.id.mother);
        mobile = v.findViewById(R.id.mobile);
        curr_location = v.findViewById(R.id.curr_location);
        dob = v.findViewById(R.id.dob);
        height = v.findViewById(R.id.height);
        village = v.findViewById(R.id.village);
        gotra_gm = v.findViewById(R.id.gotra_grandmother);
        gotra_m = v.findViewById(R.id.gotra_mother);
        gotra_mgm = v.findViewById(R.id.gotra_mgrandmother);
        gotra_self = v.findViewById(R.id.gotra_self);
        education = v.findViewById(R.id.education);
        btime = v.findViewById(R.id.btime);
        bplace = v.findViewById(R.id.bplace);
        father_work = v.findViewById(R.id.father_work);
        work = v.findViewById(R.id.work);
        income = v.findViewById(R.id.income);
        changeImage = v.findViewById(R.id.changeImage);
        chooseImage=v.findViewById(R.id.chooseImage);
        saveButton = v.findViewById(R.id.save);

        // The picker opens on the date held in myCalendar, which starts at the current time and
        // keeps the last picked date, so reopening it shows the previous choice.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so the value is
                        // stored unchanged.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }

                }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 and a limit of one photo must match onActivityResult, which
                // checks for 111 and reads only the first returned path.
                FishBun.with(AddMatrimonialFragment.this)
                        .MultiPageMode()
                        .setRequestCode(111)
                        .setMaxCount(1)
                        .setPickerSpanCount(4)
                        .setIsUseDetailView(false)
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
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Forces the soft keyboard open once the form is shown.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Field initialisers run before onViewCreated, so the calendar exists before the date listener
     * can use it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Events broadcast while the fragment is stopped are not delivered here, because the receiver
     * is unregistered in onStop.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            // The reply is handled before the dialog is dismissed, so any toast or fragment swap
            // happens first.
            completeResponse(serverResponse.getBodyAsString());
            progress.dismiss();
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            progress.dismiss();
            // serverResponse can be null, so the body is logged only when it exists; the user sees
            // the same toast either way.
            if (serverResponse != null) {
                Log.e("Upload Error:", serverResponse.getBodyAsString());
            }
            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();

        }

    };

    /**
     * testValidity is evaluated before allValid in the condition, so every field is tested and
     * shows its own error even after an earlier one fails; if name fails and father and mobile
     * pass, the result is still false.
     */
    private boolean validate() {
        FormEditText[] allFields = {name, father, mobile};

        boolean allValid = true;
        for (FormEditText field : allFields) {
            if (field.testValidity() && allValid) {
                allValid = true;
            } else {
                allValid = false;
            }
        }
        return allValid;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering against the activity in onStart pairs with the unregister in onStop.
        uploadServiceBroadcastReceiver.register(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        uploadServiceBroadcastReceiver.unregister(getActivity());
    }

    /**
     * Writes the picked date into dob; for example 5 March 2000 becomes "05/03/2000", and
     * Locale.US keeps the digits ASCII regardless of device language.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dob.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Reads every field as raw text, so an empty field becomes an empty string rather than null;
     * sid and uid come from stored preferences rather than the form.
     */
    private void getData() {

        user.sid = Prefs.get().getSid();
        user.uid = Prefs.get().getUid();

        // If female is not checked, male is used, so a form with no choice is saved as male.
        RadioButton r = gender.getCheckedRadioButtonId() == female.getId() ? female : male;
        user.gender = r.getText().toString();
        user.name = name.getText().toString();
        user.father = father.getText().toString();
        user.btime = btime.getText().toString();
        user.bplace = bplace.getText().toString();
        user.mother = mother.getText().toString();
        user.mobile = mobile.getText().toString();
        user.dob = dob.getText().toString();
        user.height = height.getText().toString();
        user.father_work = father_work.getText().toString();
        user.education = education.getText().toString();
        user.self_work = work.getText().toString();
        user.annual_income = income.getText().toString();
        user.curr_loc = curr_location.getText().toString();
        user.native_loc = village.getText().toString();
        user.gotra_gm = gotra_gm.getText().toString();
        user.gotra_mgm = gotra_mgm.getText().toString();
        user.gotra_m = gotra_m.getText().toString();
        user.gotra_self = gotra_self.getText().toString();

    }

    /**
     * The order matters: upload reads the values that getData has just copied into user; if
     * validation fails nothing is sent and the dialog is never shown.
     */
    private void save() {
        if (validate()) {
            progress.show();
            getData();
            upload();
        } else {
            Toast.makeText(getActivity(), "Please check the errors above", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each request gets a random UUID as its upload id; any exception while building or starting
     * it is only printed to the log.
     */
    private void upload() {
        try {
            MultipartUploadRequest r = new MyMultiPartUploadRequest(this.getActivity(),
                    UUID.randomUUID().toString(),
                    Constants.getURL("https://app-backend.example/samaj/api/addMatrimonial"));
            if (bitmap != null) {
                // The bitmap is resized through Constants.resizeImage with 512 and the resulting
                // file path is sent under the part name "image"; that file is deleted after a
                // successful upload because of setAutoDeleteFilesAfterSuccessfulUpload.
                r.addFileToUpload(Constants.resizeImage(bitmap, 512.0F, false).getPath(), "image");
            }
            // Parameter names are what the server reads, so renaming one here changes the request;
            // the request is retried at most twice and encoded as UTF-8.
            r.addParameter("name", this.user.name).addParameter("curr_loc", this.user.curr_loc).addParameter("native_loc", this.user.native_loc).addParameter("father", this.user.father).addParameter("btime", this.user.btime).addParameter("bplace", this.user.bplace).addParameter("mother", this.user.mother).addParameter("gender", this.user.gender).addParameter("father_work", this.user.father_work).addParameter("mobile", this.user.mobile).addParameter("height", this.user.height).addParameter("dob", this.user.dob).addParameter("education", this.user.education).addParameter("self_work", this.user.self_work).addParameter("annual_income", this.user.annual_income).addParameter("gotra_gm", this.user.gotra_gm).addParameter("gotra_m", this.user.gotra_m).addParameter("gotra_mgm", this.user.gotra_mgm).addParameter("gotra_self", this.user.gotra_self).addParameter("sid", this.user.sid).addParameter("uid", this.user.uid).setMaxRetries(2).setUtf8Charset().setAutoDeleteFilesAfterSuccessfulUpload(true).startUpload();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so it must
     * stay public and empty.
     */
    public AddMatrimonialFragment() {
        // Required empty public constructor
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.fragment_matrimonial_edit, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the picker result: request code 111, RESULT_OK, and non-null data.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns its chosen URIs under "intent_path"; only the first is used since
            // the limit is one.
            ArrayList<Uri> path = data.getParcelableArrayListExtra("intent_path");
            GlideApp.with(this)
                    .asBitmap()
                    .load(path.get(0))
                    .override(1204,1024)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide update the image view as usual; bitmap
                            // keeps its earlier value, null or a previous photo.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Keeps the decoded bitmap for upload; returning false still lets
                            // Glide show it in profile_image.
                            bitmap = resource;
                            return false;
                        }
                    })
                    .into(profile_image);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 222 and inspects only the first grant result; an empty result
        // array counts as denied.
        if (requestCode == 222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Resolves a content URI to a file path in two queries: the first reads column 0 of the URI's
     * row and keeps the text after the last colon, so "image:42" gives "42"; the second looks up
     * the image row with _ID 42 and returns its DATA column.
     */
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
     * A reply whose "mid" is above zero counts as success; zero or a negative value shows the
     * failure toast, and a body that is not JSON or lacks "mid" throws JSONException and shows the
     * same toast.
     */
    private void completeResponse(String serverResponse) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(serverResponse);
            if (jsonObject.getInt("mid") > 0) {
                // The numeric id is stored as text, so 17 becomes "17", before the view fragment
                // replaces this one in content_frame1.
                user.mid = jsonObject.getInt("mid")+"";
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame1, new MatrimonialViewFragment());
                ft.commit();
            } else {
                Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
        }
    }

}
