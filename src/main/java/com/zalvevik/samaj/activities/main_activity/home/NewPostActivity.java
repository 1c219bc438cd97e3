/*
 * Lets a user compose a new post, or edit one passed in as JSON, with text, at most one photo or
 * video, a visibility choice and a category, and sends it as a multipart upload. onCreate reads
 * the intent extras, wires the pickers and starts the category fetch. The category spinner is
 * filled, and in edit mode the form is populated, only when that fetch returns. Picker results
 * leave either a bitmap or a video path in fields that upload later reads. On submit the form is
 * copied into the shared post object and the upload is handed to the background upload service. A
 * broadcast receiver, matched by a random upload id, then reports success or failure.
 */
package com.zalvevik.samaj.activities.main_activity.home;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.zalvevik.samaj.models.Post;
import com.zalvevik.samaj.models.PostCategory;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPostActivity extends AppCompatActivity {
    /**
     * Single object shared by every step: filled from the intent in edit mode, updated from the
     * form by getData and read field by field by upload.
     */
    Post post = new Post();
    boolean editMode = false;
    Button createPost;
    EditText text;
    ImageView image, chooseImage, chooseVideo;
    Spinner visibility;
    Spinner category;
    private Bitmap bitmap;
    String videoPath;
    /**
     * Static, so it is readable from the receiver's filter; it is replaced with a fresh UUID on
     * each upload.
     */
    static String uploadId;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    ProgressDialog progress;

    /**
     * Registered on the application context in upload and unregistered in each terminal callback,
     * so a receiver is only live during a single upload.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            uploadServiceBroadcastReceiver.unregister(getApplicationContext());
            // Only an HTTP 200 sends the action broadcast that other components can listen for;
            // any other completed status just closes the dialog.
            if (serverResponse.getHttpCode() == 200) {
                Intent i = new Intent();
                i.setAction("com.zalvevik.samaj.HomeReceiver");
                sendBroadcast(i);
            }
            progress.dismiss();
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            uploadServiceBroadcastReceiver.unregister(getApplicationContext());
            System.out.println("UPLOAD ERROR IN POST:\n" + (serverResponse != null ? serverResponse.getBodyAsString() : null));
            try {
                exception.printStackTrace();
            } catch (Exception e) {
            }
            showError();
        }

        // Only react to events of the upload started by this activity
        @Override
        protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {
            return uploadInfo.getUploadId().equalsIgnoreCase(uploadId);

        }
    };

    /**
     * Category id to preselect for a new post; Bundle.getInt overwrites it with 0 when extras
     * exist but carry no "pcid".
     */
    int pcid = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        createPost = findViewById(R.id.createPost);
        text = findViewById(R.id.textPost);
        chooseImage = findViewById(R.id.selectImage);
        chooseVideo = findViewById(R.id.selectVideo);
        // image and chooseImage are bound to the same view, so a loaded preview appears in the
        // photo picker itself.
        image = findViewById(R.id.selectImage);
        visibility = findViewById(R.id.visibility);
        category = findViewById(R.id.category);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A "post" extra switches the screen into edit mode, and the existing image URL is
            // shown as a 150x150 preview.
            if (extras.getString("post") != null) {
                post = Constants.gson.fromJson(extras.getString("post"), Post.class);
                if (post.image != null && post.image.length() > 0) {
                    GlideApp.with(this).load(post.image).override(150, 150).into(image);
                }
                editMode = true;
            }
            pcid = extras.getInt("pcid");
        }
        if (editMode) {
            createPost.setText("Update");
            // Unless the viewer wrote the post or is a developer, media and text inputs are
            // disabled; category and visibility stay editable.
            if (!post.uid.equalsIgnoreCase(Prefs.get().getUid()) && !Prefs.get().isDeveloper()) {
                image.setEnabled(false);
                chooseVideo.setEnabled(false);
                text.setEnabled(false);
            }
        }
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("creating post...");
        chooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path list is cleared and handed to FishBun so each pick starts empty; with
                // max count 1 the result holds one URI.
                path.clear();

                FishBun.with(NewPostActivity.this).MultiPageMode().
                        setRequestCode(111)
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
        chooseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_PICK);
                // Request code 333 routes the chosen video back to the second branch of
                // onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Video"), 333);
            }
        });
        createPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewPost();
            }
        });
        // Runs last so that the spinner adapters are not touched before all views are bound.
        fetchPostCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 matches the FishBun request code; "intent_path" is the extra that carries the
        // selected URIs.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            path = data.getParcelableArrayListExtra("intent_path");
            // Hiding the other picker keeps a post to one media type, so upload never sees both a
            // bitmap and a video path set by a pick.
            chooseVideo.setVisibility(View.GONE);
            GlideApp.with(this).asBitmap().load(path.get(0)).override(1024, 1024).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    bitmap = resource;
                    post.type = "image";
                    return false;
                }
            }).into(image);
        }
        if (requestCode == 333 && resultCode == RESULT_OK && data != null) {
            post.type = "video";
            // The content URI is turned into a path because upload passes a path string to the
            // upload request.
            videoPath = Constants.getPath(data.getData(), this);
            chooseImage.setVisibility(View.GONE);
            // Glide draws a frame from the picked video into the video picker as its preview.
            GlideApp.with(this).load(data.getData()).into(chooseVideo);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void createNewPost() {
        getData();
        // Submits only with some content, such as text, a photo or a video, or always in edit
        // mode. For example, a new post with empty text and no media does nothing and shows no
        // message.
        if (post.text.length() > 0 || bitmap != null || videoPath != null || editMode) {
            progress.show();
            upload();
        }

    }

    private void upload() {
        // A fresh id per upload ties this request to the receiver through shouldAcceptEventFrom.
        uploadId = UUID.randomUUID().toString();
        uploadServiceBroadcastReceiver.register(getApplicationContext());
        String URL = Constants.getURL("https://backend.example/app/api/addPost");
        Toast.makeText(this, "Creating Post...", Toast.LENGTH_SHORT).show();
        // Edit mode posts to the update endpoint instead of the add endpoint, with the same
        // parameters.
        if (editMode) {
            URL = Constants.getURL("https://backend.example/app/api/updatePost");
        }
        try {
            MultipartUploadRequest r = new MyMultiPartUploadRequest(this, uploadId, URL);
            if (bitmap != null) {
                // The bitmap is resized to 1024 and written to a file whose path is uploaded; that
                // file is deleted once the upload succeeds.
                r.addFileToUpload(Constants.resizeImage(bitmap, 1024, false).getPath(), "image");
                r.setAutoDeleteFilesAfterSuccessfulUpload(true);
                UploadNotificationConfig c = new UploadNotificationConfig().setClearOnActionForAllStatuses(true);
                c.setTitleForAllStatuses("Uploading Image");
                r.setNotificationConfig(c);
            } else if (videoPath != null) {
                // Video uploads can take long, so the dialog can be dismissed by the user.
                progress.setCancelable(true);
                // The video is sent under the same "image" form field as a photo; the "type"
                // parameter tells the server which it is.
                r.addFileToUpload(videoPath, "image");
                UploadNotificationConfig c = new UploadNotificationConfig().setClearOnActionForAllStatuses(true);
                c.setTitleForAllStatuses("Uploading Video");
                r.setNotificationConfig(c);
            }
            r.
                    addParameter("uid", post.uid).
                    addParameter("sid", post.sid).
                    addParameter("visibility", post.visibility).
                    addParameter("pcid", "" + post.pcid).
                    addParameter("text", post.text).
                    addParameter("pid", post.pid).
                    addParameter("type", post.type).
                    setMaxRetries(2).
                    setUtf8Charset().
                    startUpload();
            // startUpload only queues the work in the upload service, so the screen closes at once
            // and the result arrives later through the receiver.
            progress.dismiss();
            finish();
        } catch (Exception exc) {
            // If the request cannot be built or queued, the receiver is removed at once because no
            // callback will do it.
            uploadServiceBroadcastReceiver.unregister(getApplicationContext());
            progress.dismiss();
            showError();
            exc.printStackTrace();
        }

    }

    private void showError() {
        Toast.makeText(getApplicationContext(), "Could not create post!", Toast.LENGTH_LONG).show();
    }


    /**
     * Must run only after the category spinner has an adapter, since it casts and walks that
     * adapter; it selects the post's category by pcid and its visibility by string.
     */
    private void setData() {
        text.setText(post.text);
        ArrayAdapter<PostCategory> adap = (ArrayAdapter) category.getAdapter();
        for (int i = 0; i < adap.getCount(); i++) {
            if (adap.getItem(i).pcid == post.pcid) {
                category.setSelection(i);
                break;
            }
        }
        ArrayAdapter<String> visibAdap = (ArrayAdapter) visibility.getAdapter();
        visibility.setSelection(visibAdap.getPosition(post.visibility));
    }

    private void getData() {
        // In edit mode uid and sid keep the values from the passed post, so an update is sent
        // under the post's original uid rather than the viewer's.
        post.text = text.getText().toString();
        if (!editMode) {
            post.uid = Prefs.get().getUid();
            post.sid = Prefs.get().getSid();
        }
        // Without a selected category, such as when the fetch failed for a new post, post.pcid
        // keeps its current value.
        if (category.getSelectedItem() != null) {
            post.pcid = ((PostCategory) category.getSelectedItem()).pcid;
        }
        post.visibility = visibility.getSelectedItem().toString();
    }

    private void fetchPostCategories() {
        // uid and sid from Prefs are sent as query parameters of this GET.
        String url = "https://backend.example/app/api/fetchPostCategoryList?uid=" + Prefs.get().getUid() + "&sid=" + Prefs.get().getSid();


        VolleyStringRequest req = new VolleyStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // Each entry of "postCategories" needs an int "pcid" and a string "name"; a
                    // missing key throws JSONException, and the spinner is then left without an
                    // adapter.
                    JSONArray array = obj.getJSONArray("postCategories");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = (JSONObject) array.get(i);
                        PostCategory s = new PostCategory();
                        s.pcid = o.getInt("pcid");
                        s.name = o.getString("name");
                        postCategories.add(s);

                    }
                    category.setAdapter(new ArrayAdapter<>(NewPostActivity.this, android.R.layout.simple_spinner_dropdown_item, postCategories));
                    // A new post preselects the category passed as pcid, if the list has it. An
                    // edited post gets its own category, text and visibility through setData.
                    if (!editMode) {
                        ArrayAdapter<PostCategory> adap = (ArrayAdapter) category.getAdapter();
                        for (int i = 0; i < adap.getCount(); i++) {
                            if (adap.getItem(i).pcid == pcid) {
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
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed fetch in edit mode the spinner still gets an adapter, which may be
                // empty, so setData can fill text and visibility.
                if (editMode) {
                    category.setAdapter(new ArrayAdapter<>(NewPostActivity.this, android.R.layout.simple_spinner_dropdown_item, postCategories));
                    setData();
                }
            }
        });
        // The class tag lets onDestroy cancel this request so its callbacks do not touch views
        // after the screen is gone.
        VolleySingleton.getInstance(NewPostActivity.this).addToRequestQueue(req.setTag(NewPostActivity.class));
    }

    @Override
    protected void onDestroy() {
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(NewPostActivity.class);
        super.onDestroy();
    }

    ArrayList<Uri> path = new ArrayList<>();
    List<PostCategory> postCategories = new ArrayList<>();
}
