/*
 * Edits a user's profile. onViewCreated decodes the User from the "object" argument, binds the
 * views, and setData copies the user's fields into them. On save, the form is validated, getData
 * writes the view values back into the same User, and upload sends them as a multipart request,
 * with a picked picture if there is one. The server's answer reaches the broadcast receiver, which
 * is registered only between onStart and onStop. That receiver dismisses the progress dialog and
 * either finishes the activity or shows an error toast. Picking a picture uses request code 111,
 * and the loaded bitmap is kept for the next upload.
 */
package com.zalvevik.samaj.activities.profile_activity;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

public class ProfileEditFragment extends CreateFragment {

    FormEditText firstname;
    FormEditText surname;
    FormEditText mobile;
    FormEditText email;
    EditText education;
    EditText occupation;
    EditText village;
    FormEditText dob;
    Switch num_hide;
    Spinner bloodGroupSpinner;
    RadioGroup gender;
    RadioButton male;
    RadioButton female;
    RadioGroup marriage;
    RadioButton married;
    RadioButton single;
    /**
     * Profile being edited. It is decoded from the arguments, and getData overwrites its fields in
     * place before each upload.
     */
    User user;
    ImageView profile_image;

    ImageView chooseImage;
    Button changeImage;
    Button saveButton;

    /**
     * Set only when a picked picture finishes loading in onActivityResult. While it is null,
     * upload sends no image part.
     */
    private Bitmap bitmap;

    /**
     * Holds the last date chosen in the picker, starting at the current date. The picker reopens
     * on this value, not on the text shown in dob.
     */
    Calendar myCalendar = Calendar.getInstance();

    ProgressDialog progress ;

    /**
     * Registered in onStart and unregistered in onStop, so upload results are handled only while
     * the fragment is started.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, final ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            // The JSON status in the body decides, in completeResponse, whether the activity
            // finishes.
            completeResponse(serverResponse.getBodyAsString());
            progress.dismiss();
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            progress.dismiss();
            // serverResponse can be null when no response arrived, so the body is logged only when
            // present.
            if( serverResponse != null){
                Log.e("Upload Error:", serverResponse.getBodyAsString());
            }
            Toast.makeText(getActivity(),"Changes could not be saved!",Toast.LENGTH_LONG).show();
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller passes the user as a JSON string under the key "object", which is decoded
        // with the shared Gson instance.
        if(getArguments() != null)
            user = Constants.gson.fromJson(getArguments().getString("object"),User.class);

        getActivity().setTitle(user.name);

        progress = new ProgressDialog(getActivity());
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("saving changes...");

        gender = view.findViewById(R.id.gender);
        marriage = view.findViewById(R.id.marriage);
        married = view.findViewById(R.id.married);
        single = view.findViewById(R.id.single);
        male = view.findViewById(R.id.male);
        female = view.findViewById(R.id.female);
        profile_image = view.findViewById(R.id.profile_img);

        firstname = view.findViewById(R.id.firstname);
        surname = view.findViewById(R.id.surname);
        mobile = view.findViewById(R.id.mobileNumber);
        email = view.findViewById(R.id.email);
        dob = view.findViewById(R.id.dob);
        village = view.findViewById(R.id.village);
        num_hide = view.findViewById(R.id.number_hide);
        education = view.findViewById(R.id.education);
        occupation= view.findViewById(R.id.occupation);
        bloodGroupSpinner = view.findViewById(R.id.blood_group);

        changeImage = view.findViewById(R.id.changeImage);
        chooseImage = view.findViewById(R.id.chooseImage);
        saveButton = view.findViewById(R.id.save);


        // The typed text of dob is never parsed. The field changes only through the picker, and
        // updateLabel writes it.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is
                        // stored unchanged.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }

                };

                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 111 must match the case in onActivityResult. A max count of 1 is
                // why only the first returned Uri is used there.
                FishBun.with(ProfileEditFragment.this).MultiPageMode()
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

        num_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means the number is visible, matching num_hide == 1 in setData and
                // getData.
                if(b)
                    num_hide.setText("Visible");
                else
                    num_hide.setText("Hidden");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        setData();
    }

    /**
     * Returns true only if every checked field passes. mobile is included only while visible, so a
     * hidden number is never validated.
     */
    private boolean validate(){
        FormEditText [] allFields;
        if(mobile.getVisibility() == View.VISIBLE){
            allFields= new FormEditText[]{firstname, surname,mobile,email};
        }else
            allFields= new FormEditText[]{firstname, surname,email};

        boolean allValid = true;
        for (FormEditText field: allFields) {
            // testValidity is called before the && so short-circuiting never skips it, and every
            // invalid field shows its own error rather than just the first.
            allValid = field.testValidity() && allValid;
        }
        return allValid;
    }
    /**
     * Writes myCalendar as dd/MM/yyyy. Locale.US keeps the digits ASCII whatever the device locale
     * is.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dob.setText(sdf.format(myCalendar.getTime()));
    }


    private void setData(){

        // Runs before the equalsIgnoreCase calls below, which dereference user.marriage,
        // user.gender and user.uid.
        user.initNulls();

        firstname.setText(user.firstname);
        surname.setText(user.surname);
        village.setText(user.location);
        // Selects the spinner entry equal to user.bg, found through the adapter's item lookup.
        bloodGroupSpinner.setSelection(((ArrayAdapter)bloodGroupSpinner.getAdapter()).getPosition(user.bg));
        occupation.setText(user.occupation);
        education.setText(user.education);
        mobile.setText(user.mobile);
        email.setText(user.email);

        if(user.num_hide == 1){
            num_hide.setChecked(true);
            num_hide.setText("Visible ");
        }
        else{
            num_hide.setChecked(false);
            num_hide.setText("Hidden ");
        }

        // Developers always see and can edit the number. Other viewers see it only when the user
        // marked it visible or the profile is their own; otherwise the number and the switch are
        // hidden.
        if(Prefs.get().isDeveloper()){
            mobile.setEnabled(true);
            mobile.setVisibility(View.VISIBLE);
            num_hide.setVisibility(View.VISIBLE);
        }
        else if(user.num_hide == 1 || user.uid.equalsIgnoreCase(Prefs.get().getUid())){
            mobile.setVisibility(View.VISIBLE);
            num_hide.setVisibility(View.VISIBLE);
        }
        else{
            mobile.setVisibility(View.GONE);
            num_hide.setVisibility(View.GONE);
        }

        // Any value other than "single" (case-insensitive) checks married. Likewise, any gender
        // other than "male" checks female.
        if(user.marriage.equalsIgnoreCase("single")){
            single.setChecked(true);
        }
        else{
            married.setChecked(true);
        }

        if(user.gender.equalsIgnoreCase("male")){
            male.setChecked(true);
        }
        else{
            female.setChecked(true);
        }

        dob.setText(user.dob);

        // Shows the stored image URL. A newly picked picture later replaces it in the same view.
        Glide.with(getActivity()).load(user.image).into(profile_image);

    }

    private void getData(){

        // Saves the checked button's label text, not its id. A group with nothing checked falls
        // back to married, and likewise to male below.
        RadioButton temp = marriage.getCheckedRadioButtonId() == single.getId()?single:married;
        user.marriage = temp.getText().toString();

        temp = gender.getCheckedRadioButtonId() == female.getId()?female:male;
        user.gender = temp.getText().toString();

        user.firstname=  firstname.getText().toString();
        user.surname = surname.getText().toString();
        // Read even when the field is hidden, in which case it still holds the value setData put
        // there.
        user.mobile = mobile.getText().toString();
        user.dob = dob.getText().toString();
        user.occupation = occupation.getText().toString();
        user.education = education.getText().toString();
        user.email = email.getText().toString();
        user.location = village.getText().toString();
        user.num_hide = num_hide.isChecked()?1:0;
        user.bg = bloodGroupSpinner.getSelectedItem().toString();

        // A selected item equal to "Blood Group" is stored as "-".
        if(user.bg.equalsIgnoreCase("Blood Group")){
            user.bg = "-";
        }

    }

    @Override
    public void save() {
        // getData must come after validate and before upload, because upload reads only the User
        // fields and not the views.
        if(validate()){
            progress.show();
            getData();
            upload();
        }
        else
            Toast.makeText(getActivity(), "Please check the errors above", Toast.LENGTH_LONG).show();
    }

    private void upload(){
        try{
            // A random UUID gives each save its own upload id. The endpoint passes through
            // Constants.getURL.
            MultipartUploadRequest r = new MyMultiPartUploadRequest(getActivity(), UUID.randomUUID().toString(), Constants.getURL("https://community.example/app/api/updateUser"));
            // The bitmap is resized by Constants.resizeImage, and the resulting file is sent as
            // part "image". Auto-delete after a successful upload removes that file.
            if(bitmap != null)
                r.addFileToUpload(Constants.resizeImage(bitmap,512.0F,false).getPath(),"image");
            // "name" joins the first name and surname with a space, e.g. "A" and "B" give "A B".
            // "uid" is the edited user and "aid" the signed-in user. num_hide goes as "1" or "0".
            r.addParameter("name",user.firstname + " " + user.surname)
                    .addParameter("location",user.location)
                    .addParameter("firstname",user.firstname)
                    .addParameter("surname",user.surname)
                    .addParameter("gender",user.gender)
                    .addParameter("bg",user.bg)
                    .addParameter("mobile",user.mobile)
                    .addParameter("marriage",user.marriage)
                    .addParameter("dob",user.dob)
                    .addParameter("education",user.education)
                    .addParameter("occupation",user.occupation)
                    .addParameter("email",user.email)
                    .addParameter("uid", user.uid)
                    .addParameter("aid", Prefs.get().getUid())
                    .addParameter("num_hide",""+user.num_hide)
                    .setMaxRetries(2)
                    .setUtf8Charset()
                    .setAutoDeleteFilesAfterSuccessfulUpload(true)
                    .startUpload();
        }catch (Exception exc) {
            // A failure while building or starting the request only prints the stack trace.
            exc.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picker returns a list of Uris under "intent_path". Only the first is
                    // loaded, since the selection is capped at 1.
                    ArrayList<Uri> path = data.getParcelableArrayListExtra("intent_path");
                    // Glide decodes the picture at an override of 1204x1024 and shows it in
                    // profile_image. The listener keeps the decoded bitmap for upload, and
                    // returning false lets Glide carry on as usual. If loading fails, bitmap keeps
                    // its previous value.
                    GlideApp.with(this).asBitmap().load(path.get(0)).override(1204,1024).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            bitmap = resource;
                            return false;
                        }
                    }).into(profile_image);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 222 is handled, and the outcome is reported with a toast alone.
        if (requestCode == 222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the first column of the first row of the given uri and keeps the text after the last
     * ':' as an id, e.g. "image:42" gives "42". It then looks up that _ID among external images
     * and returns its DATA column.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * A status of 1 finishes the host activity. Any other status, a missing status or an
     * unparsable body shows the failure toast instead.
     */
    private void completeResponse(String serverResponse){
        try {
            JSONObject json = new JSONObject(serverResponse);
            if(json.getInt("status") == 1){
                getActivity().finish();
            }
            else{
                Toast.makeText(getActivity(),"Changes could not be saved!",Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"Changes could not be saved!",Toast.LENGTH_LONG).show();
        }
    }

}
