/*
 * Shows a form for entering a new player's profile, checks the required fields, and sends the data
 * with an optional photo as a multipart upload to the addPlayer endpoint. onViewCreated binds the
 * views and wires up the date picker, photo picker and save button. save() runs validate(), then
 * getData() copies the form into the shared user object, then upload() posts it along with the
 * team ids inherited from CricketFragment. A photo picked in the album returns through
 * onActivityResult, where Glide fills the preview and stores the decoded bitmap for upload() to
 * read. Upload results arrive later through the broadcast receiver registered between onStart and
 * onStop, which closes the progress dialog and finishes the activity once the server answers with
 * a uid.
 */
package com.zalvevik.samaj.activities.add_activity_from_users.add_player;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.MyMultiPartUploadRequest;
import com.zalvevik.samaj.models.User;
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

public class AddNewPlayerFragment extends CricketFragment {

    /**
     * Holds the chosen date of birth. It starts at the current date, so the picker opens on today
     * until a date is picked, and on the last pick after that.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Decoded photo from the picker. While it is null, upload() adds no image part to the request.
     */
    private Bitmap bitmap;
    private Uri filePath;

    RadioGroup gender, marriage;
    RadioButton married, single, male, female;
    ImageView profile_image;
    FormEditText firstname, surname, mobile, email, dob;
    EditText village, education, occupation;
    Switch num_hide;
    Button changeImage, saveButton;
    Spinner bloodGroupSpinner;
    ImageView chooseImage;

    /**
     * Filled by getData() just before each upload and read only by upload(). The same object is
     * reused across saves, so each save overwrites every field getData() sets.
     */
    User user = new User();
    ProgressDialog progress;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cancelable, so the user can close it by hand. Nothing here cancels the upload when it is
        // closed; the catch in upload() or the receiver callbacks dismiss it otherwise.
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("creating profile...");

        gender = (RadioGroup) view.findViewById(R.id.gender);
        marriage = (RadioGroup) view.findViewById(R.id.marriage);
        married = (RadioButton) view.findViewById(R.id.married);
        single = (RadioButton) view.findViewById(R.id.single);
        male = (RadioButton) view.findViewById(R.id.male);
        female = (RadioButton) view.findViewById(R.id.female);

        profile_image = (ImageView) view.findViewById(R.id.profile_img);

        firstname = (FormEditText) view.findViewById(R.id.firstname);
        surname = (FormEditText) view.findViewById(R.id.surname);
        mobile = (FormEditText) view.findViewById(R.id.mobileNumber);
        email = (FormEditText) view.findViewById(R.id.email);
        dob = (FormEditText) view.findViewById(R.id.dob);
        num_hide = (Switch) view.findViewById(R.id.number_hide);
        village = (EditText) view.findViewById(R.id.village);
        education = (EditText) view.findViewById(R.id.education);
        occupation = (EditText) view.findViewById(R.id.occupation);
        bloodGroupSpinner = (Spinner) view.findViewById(R.id.blood_group);
        changeImage = (Button) view.findViewById(R.id.changeImage);
        chooseImage = (ImageView) view.findViewById(R.id.chooseImage);
        saveButton = (Button) view.findViewById(R.id.save);

        mobile.setEnabled(true);
        saveButton.setVisibility(View.GONE);

        // The label tracks the number-visibility switch: checked reads "Visible" and becomes
        // num_hide = 1 in getData(), unchecked reads "Hidden" and becomes 0.
        num_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    num_hide.setText("Visible");
                } else {
                    num_hide.setText("Hidden");
                }
            }
        });

        // Set after the listener is attached, so a change from unchecked runs the listener and the
        // label becomes "Visible". Visible is the default.
        num_hide.setChecked(true);

        // DatePicker months are zero-based, the same as Calendar.MONTH, so monthOfYear is stored
        // as is. For example, picking 5 March 2001 arrives as month 2 and shows as "05/03/2001".
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 must match the case in onActivityResult. Max count 1 means the
                // returned list holds one image, and only its first entry is read there.
                FishBun.with(AddNewPlayerFragment.this)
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
            public void onClick(View view) {
                save();
            }
        });

        //Toggle the soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

    }

    /**
     * testValidity() is written before the && so it is never short-circuited: every field is
     * checked, and each invalid one shows its own error. If both firstname and email are bad, both
     * get marked in one pass. Only these four fields are checked; dob and the plain EditTexts are
     * not.
     */
    private boolean validate(){
        FormEditText[] allFields = { firstname, surname, mobile, email };

        boolean allValid = true;
        for (FormEditText field: allFields) {
            allValid = field.testValidity() && allValid;
        }

        if (allValid)
            return true;
        else
            return false;
    }

    /**
     * Locale.US keeps the digits Western whatever the device locale is, so the value sent as dob
     * always has the dd/MM/yyyy shape.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dob.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Copies the form into user. The radio choices fall back to a default: any marriage state
     * other than single checked, including none, records married's label, and any gender state
     * other than female records male's. The stored values are the buttons' texts, not their ids.
     */
    private void getData(){

        RadioButton tempButton = single;
        if (marriage.getCheckedRadioButtonId() == single.getId()) {
            // single is checked
            tempButton = single;
        } else {
            // married is checked
            tempButton = married;
        }
        user.marriage = tempButton.getText().toString();

        tempButton = male;
        if (gender.getCheckedRadioButtonId() == female.getId()) {
            // female is checked
            tempButton = female;
        } else {
            // male is checked
            tempButton = male;
        }
        user.gender = tempButton.getText().toString();

        user.firstname = firstname.getText().toString();
        user.surname = surname.getText().toString();
        user.mobile = mobile.getText().toString();
        user.email = email.getText().toString();
        user.dob = dob.getText().toString();
        user.occupation = occupation.getText().toString();
        user.education = education.getText().toString();
        user.location = village.getText().toString();
        user.num_hide = num_hide.isChecked() ? 1 : 0;

        // The spinner's placeholder entry "Blood Group" (compared ignoring case) is sent as "-"
        // instead of the placeholder text.
        user.bg = bloodGroupSpinner.getSelectedItem().toString();
        if (user.bg.equalsIgnoreCase("Blood Group"))
            user.bg = "-";
    }

    /**
     * Order matters. The dialog is shown first, and getData() must run before upload() because
     * upload() reads only the user object. The dialog is dismissed later by upload()'s catch or by
     * the receiver callbacks.
     */
    public void save(){

        if (validate()) {
            progress.show();
            getData();
            upload();
        } else {
            Toast.makeText(getActivity(), "Please check the errors above", Toast.LENGTH_LONG).show();
        }
    }

    private void upload(){
        try {

            // A fresh random id on every call, so each save starts a separate upload task.
            String uploadId = UUID.randomUUID().toString();

            //Creating a multi part request
            MultipartUploadRequest upload = new MyMultiPartUploadRequest(getActivity(), uploadId, Constants.getURL("https://directory.example/samaj/api/addPlayer"));

            if (bitmap != null) {
                // The bitmap is passed through Constants.resizeImage with 512 and false, and the
                // resulting file's path is uploaded under the part name "image". Auto-delete
                // removes the uploaded files after a successful upload.
                upload.addFileToUpload(Constants.resizeImage(bitmap, 512, false).getPath(), "image"); //Adding file
                upload.setAutoDeleteFilesAfterSuccessfulUpload(true);
            }

            //Adding other parameters to the request
            upload.addParameter("name", user.firstname+" "+user.surname )
                .addParameter("firstname", user.firstname)
                .addParameter("email", user.email)
                .addParameter("surname", user.surname)
                .addParameter("location", user.location)
                .addParameter("gender", user.gender)
                .addParameter("bg", user.bg)
                .addParameter("mobile", user.mobile)
                .addParameter("marriage", user.marriage)
                .addParameter("dob", user.dob)
                .addParameter("education", user.education)
                .addParameter("occupation", user.occupation)
                .addParameter("num_hide", user.num_hide+"")
                .addParameter("tid", team.tid).addParameter("toid", team.toid)
                .setMaxRetries(2)
                .setUtf8Charset()
                .setAutoDeleteFilesAfterSuccessfulUpload(true)
                .startUpload(); //Starting the upload

        } catch (Exception exc) {
            // Reached only for errors thrown while building or starting the request. Network or
            // server failures after the start come through the receiver's onError instead.
            progress.dismiss();
            showError();
            exc.printStackTrace();
        }
    }

    private void showError() {
        Toast.makeText(getActivity(), "Could not be saved!", Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Reuses the profile-edit layout, so every id looked up in onViewCreated must exist in it.
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111: {
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // "intent_path" holds the picked image Uris. Only get(0) is used, which relies
                    // on the list holding at least one entry.
                    ArrayList<Uri> path = data.getParcelableArrayListExtra("intent_path");

                    // override(1204, 1024) sets the target size Glide decodes to, so the stored
                    // bitmap is bounded by it rather than by the photo's full resolution.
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
                                    return false;
                                }
                            })
                            .into(profile_image);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 222 only shows a toast for granted or denied; nothing is retried here.
        if (requestCode==222) {
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    public String getPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Success requires a "uid" string in the JSON body. getString throws JSONException if the key
     * is missing or the body is not JSON, which shows the error toast; otherwise the host activity
     * finishes. The uid value itself is not kept. Any other exception is only logged.
     */
    private void completeResponse(String serverResponse){
        try {
            JSONObject jsonObject = new JSONObject(serverResponse);
            jsonObject.getString("uid");
            getActivity().finish();

        } catch (JSONException e) {
            showError();
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hears upload events only while registered, between onStart and onStop. Events raised outside
     * that window do not reach these callbacks.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            // completeResponse runs before the dialog is dismissed, so on success finish() is
            // requested first.
            completeResponse(serverResponse.getBodyAsString());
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
    public void onStart() {
        super.onStart();
        uploadServiceBroadcastReceiver.register(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        uploadServiceBroadcastReceiver.unregister(getActivity());
    }

}
