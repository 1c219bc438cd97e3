/*
 * Edits a matrimonial profile held by the host MatrimonialActivity. onViewCreated binds the form,
 * wires the date picker, photo picker and save button, then fills the fields from the shared user
 * object through setData. Saving checks the required fields, copies the form back into that same
 * object with getData, and sends a multipart upload that can include a resized photo. A picked
 * photo returns through onActivityResult under request code 111 and is kept as a bitmap for the
 * upload. Upload results arrive through a broadcast receiver registered from onStart to onStop,
 * and completeResponse reads the server's JSON status to decide whether to switch to
 * MatrimonialViewFragment.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

public class MatrimonialEditFragment extends Fragment{

    RadioGroup gender;
    RadioButton male, female;
    Button changeImage;
    FormEditText name,father,mobile, mother, dob;
    EditText height, village,curr_location, gotra_gm, gotra_m, gotra_mgm, gotra_self,
            education, father_work, bplace, btime, work, income;
    /**
     * The same instance the host activity holds, so getData changes the activity's object in
     * place, even when the upload later fails.
     */
    Matrimonial user;
    ImageView chooseImage;
    Button saveButton;
    ProgressDialog progress;
    /**
     * Holds the last birth date picked in the dialog and seeds the dialog's starting date. It is
     * not parsed from user.dob, so the picker opens at today's date until a date is chosen.
     */
    Calendar myCalendar = Calendar.getInstance();
    ImageView profile_image;

    /**
     * Stays null until a photo is picked in onActivityResult; upload attaches an image part only
     * when this is non-null.
     */
    private Bitmap bitmap;

    private Uri filePath;

    /**
     * onCompleted passes the response body to completeResponse, which decides from the JSON status
     * whether the save worked. onError logs the body only when the server actually answered,
     * because serverResponse can be null on network failure.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver(){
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
            if(serverResponse!= null)
                Log.e("Upload Error:", serverResponse.getBodyAsString());
            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
        }
    };
    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so upload events arriving while the
        // fragment is stopped are not received by it.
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
        // The cast requires the host to be MatrimonialActivity, and user must already be set there
        // because its name becomes the title straight away.
        user = ((MatrimonialActivity)getActivity()).user;

        getActivity().setTitle(user.name);
        // Shown by save and dismissed by either receiver callback; being cancelable lets the user
        // close it while the upload continues.
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("saving changes...");

        gender = (RadioGroup)view.findViewById(R.id.gender);
        male = (RadioButton)view.findViewById(R.id.male);
        female = (RadioButton)view.findViewById(R.id.female);
        profile_image = (ImageView)view.findViewById(R.id.profile_img);

        name = (FormEditText)view.findViewById(R.id.name);
        father = (FormEditText)view.findViewById(R.id.father);
        mother = (FormEditText)view.findViewById(R.id.mother);
        mobile = (FormEditText)view.findViewById(R.id.mobile);
        curr_location = (EditText)view.findViewById(R.id.curr_location);
        dob = (FormEditText)view.findViewById(R.id.dob);
        height = (EditText)view.findViewById(R.id.height);
        village = (EditText)view.findViewById(R.id.village);
        gotra_gm = (EditText)view.findViewById(R.id.gotra_grandmother);
        gotra_m = (EditText)view.findViewById(R.id.gotra_mother);
        gotra_mgm = (EditText)view.findViewById(R.id.gotra_mgrandmother);
        gotra_self = (EditText)view.findViewById(R.id.gotra_self);
        education = (EditText)view.findViewById(R.id.education);
        father_work = (EditText)view.findViewById(R.id.father_work);
        btime = (EditText)view.findViewById(R.id.btime);
        bplace = (EditText)view.findViewById(R.id.bplace);
        work = (EditText)view.findViewById(R.id.work);
        income = (EditText)view.findViewById(R.id.income);

        changeImage = (Button)view.findViewById(R.id.changeImage);
        chooseImage = (ImageView)view.findViewById(R.id.chooseImage);
        saveButton = (Button)view.findViewById(R.id.save);

        // The dialog opens at myCalendar's date. DatePicker's monthOfYear is zero-based like
        // Calendar.MONTH, so it is stored unchanged: picking 5 March 1995 gives month 2, and
        // updateLabel writes 05/03/1995.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }

                },
                    myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the picker with request code 111, which onActivityResult matches. It allows
               // one image, offers the camera, excludes GIFs and closes itself once the
               // single-image limit is reached.
               FishBun.with(MatrimonialEditFragment.this)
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

        // Runs last because it writes into views that the findViewById calls above must already
        // have bound.
        setData();
    }

    /**
     * Only name, father and mobile are checked. It returns true only when all three pass their
     * FormEditText rules.
     */
    private boolean validate(){
        FormEditText[] fields = {name, father, mobile};
        boolean allValid = true;
        // testValidity is written before the && so short-circuiting can never skip the call once
        // allValid has become false.
        for (FormEditText field : fields) {
            // every field is tested so each one shows its own error
            allValid = field.testValidity() && allValid;
        }
        return allValid;
    }

    /**
     * Locale.US keeps ASCII digits and the dd/MM/yyyy layout whatever the device's language.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dob.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * initNulls is called before any field is read, so every setText and the gender check below
     * operate on the values it leaves.
     */
    private void setData(){
        user.initNulls();
        name.setText(user.name);
        father.setText(user.father);
        income.setText(user.annual_income);
        btime.setText(user.btime);
        bplace.setText(user.bplace);
        mother.setText(user.mother);
        village.setText(user.native_loc);
        curr_location.setText(user.curr_loc);
        education.setText(user.education);
        mobile.setText(user.mobile);
        height.setText(user.height);
        father_work.setText(user.father_work);
        work.setText(user.self_work);
        gotra_gm.setText(user.gotra_gm);
        gotra_mgm.setText(user.gotra_mgm);
        gotra_m.setText(user.gotra_m);
        gotra_self.setText(user.gotra_self);
        // Matching ignores case, so "male" or "MALE" ticks male; any other value, including an
        // empty one, ticks female.
        if(user.gender.equalsIgnoreCase("Male"))
            male.setChecked(true);
        else female.setChecked(true);
        dob.setText(user.dob);
        // The photo comes from user.image. The bitmap field stays null, so saving without picking
        // a new photo sends no image part.
        Glide.with(getActivity())
                .load(user.image)
                .into(profile_image);

    }

    private void getData(){
        // Any state other than female checked, including nothing checked, is saved as male. The
        // stored gender is the radio button's label text, which setData later compares with "Male"
        // ignoring case.
        RadioButton r = (gender.getCheckedRadioButtonId() == female.getId())?female:male;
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
     * Validation runs before getData, so a rejected form leaves user untouched. The dialog is
     * shown before the upload starts so it covers the whole request.
     */
    private void save(){
        if(validate()) {
            progress.show();
            getData();
            upload();
        }
        else{
            Toast.makeText(getActivity(), "Please check the errors above",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A fresh random upload id is used on each call so that separate saves are tracked as separate
     * uploads. The request gets up to two retries and UTF-8 parameters, and any exception while
     * building it is only printed.
     */
    private void upload(){
        try{
            MultipartUploadRequest r = new MyMultiPartUploadRequest(getActivity(),
                    UUID.randomUUID().toString(),
                    Constants.getURL("https://directory-app.example/app/api/updateMatrimonial"));
            // Passes the picked bitmap, 512 and false to Constants.resizeImage and uploads the
            // file at the returned path under the part name "image".
            if(bitmap != null) {
                r.addFileToUpload(Constants.resizeImage(bitmap, 512, false).getPath(), "image");
                r.setAutoDeleteFilesAfterSuccessfulUpload(true);
            }
               // Parameter names are the field names sent to the server; sid, uid and mid come
               // from user unchanged, and mid is concatenated with "" to turn it into a string
               // whatever its type.
               r.addParameter("name", user.name)
                .addParameter("curr_loc", user.curr_loc)
                 .addParameter("native_loc",user.native_loc)
                 .addParameter("father",user.father)
                 .addParameter("btime",user.btime)
                .addParameter("bplace",user.bplace)
                .addParameter("mother",user.mother)

                 .addParameter("gender",user.gender)
                .addParameter("father_work",user.father_work)
                 .addParameter("mobile",user.mobile)
                 .addParameter("height",user.height)
                 .addParameter("dob",user.dob)
                 .addParameter("education",user.education)
                 .addParameter("self_work",user.self_work)
                 .addParameter("annual_income",user.annual_income)
                 .addParameter("gotra_gm",user.gotra_gm)
                 .addParameter("gotra_m",user.gotra_m)
                 .addParameter("gotra_mgm",user.gotra_mgm)
                 .addParameter("gotra_self",user.gotra_self)
                 .addParameter("sid",user.sid)
                 .addParameter("uid",user.uid)
                 .addParameter("mid",user.mid+"")
                .setMaxRetries(2)
                .setUtf8Charset()
               .setAutoDeleteFilesAfterSuccessfulUpload(true)
                .startUpload();
        }
        catch (Exception exc){
            exc.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_matrimonial_edit, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the "intent_path" list the picker returns and uses only its first entry, since the
        // picker allows one image. Glide decodes it within 1204 by 1024 and shows it in
        // profile_image.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Uri> path = data.getParcelableArrayListExtra("intent_path");
            GlideApp.with(this)
                    .asBitmap()
                    .load(path.get(0))
                    .override(1204,1024)

                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure as usual; bitmap keeps
                            // its earlier value.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Keeping the decoded bitmap is what makes upload attach a photo;
                            // returning false still lets Glide put it into profile_image.
                            bitmap = resource;
                            return false;
                        }
                    }).into(profile_image);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 222 is handled. The length check covers the empty result array Android
        // delivers when the permission request is interrupted.
        if(requestCode == 222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permission granted now you can read the storage", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns a document URI into a file path with two queries. Column 0 of the first row is read as
     * a document id, and the text after its last colon is kept, so "image:42" becomes "42". That
     * id then selects a MediaStore image row whose DATA column is returned. Both queries must
     * return at least one row.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

   /**
    * A status of exactly 1 replaces content_frame1 with a new MatrimonialViewFragment. Any other
    * status, unparsable JSON or a missing status key, which makes getInt throw JSONException,
    * shows the same failure toast.
    */
   private void completeResponse(String serverResponse) {
        try {
            JSONObject obj = new JSONObject(serverResponse);
            int status = obj.getInt("status");
            if(status==1){
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame1, new MatrimonialViewFragment());
                ft.commit();
            }
            else Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Changes could not be saved!", Toast.LENGTH_LONG).show();
        }
    }
}
