/*
 * Shows a form to create or edit a cricket team and sends it to the server as one multipart
 * upload. onCreate reads the intent extras: "group" presets the team's group, "team" switches to
 * edit mode and fills the fields, and either can supply the tournament id when no "toid" extra is
 * present. fetchGroups then fills the group spinner behind a fixed "No Group" entry, a picked
 * image is decoded into bitmap, and saveTeam sends the fields with that bitmap. The upload's
 * outcome comes back through the broadcast receiver, which is registered in onStart and
 * unregistered in onStop.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.teams_tab.teams;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.zalvevik.samaj.models.Team;
import com.zalvevik.samaj.models.TeamGroup;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a team in the tournament "toid" (in the group passed as "group" JSON, if any), or edits
 * the team passed as "team" JSON: name, place, logo and its group.
 */
public class AddTeamActivity extends AppCompatActivity {

    EditText name, location;
    ImageView image;
    Spinner groupSpinner;
    Button save;
    /**
     * Starts as an empty Team for a new entry. In edit mode it is replaced by the parsed "team"
     * extra, and its tid and gid then feed saveTeam and the spinner preselection.
     */
    Team team = new Team();
    boolean editMode = false;
    String toid;
    ProgressDialog progress;
    /**
     * Holds the picked Uris. The picker gets this list through setArrayPaths, and onActivityResult
     * replaces it with the list the picker returns.
     */
    ArrayList<Uri> path = new ArrayList<>();
    /**
     * Stays null until a picked image has finished decoding. saveTeam attaches a file only when it
     * is set.
     */
    private Bitmap bitmap;
    /**
     * groups and groupNames grow in step, so index i in one matches index i in the other. Index 0
     * is the empty "No Group" entry, so a spinner position indexes groups directly.
     */
    List<TeamGroup> groups = new ArrayList<>();
    List<String> groupNames = new ArrayList<>();
    ArrayAdapter<String> groupAdapter;

    /**
     * Receives the results of uploads started by saveTeam. It acts only while registered, from
     * onStart to onStop.
     */
    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            progress.dismiss();
            // A 200 reply closes the screen. A 401 shows an authorization message and keeps the
            // form open, and any other code shows the generic save error.
            if (serverResponse.getHttpCode() == 200) {
                finish();
            } else if (serverResponse.getHttpCode() == 401) {
                Toast.makeText(AddTeamActivity.this, "You are not authorized.", Toast.LENGTH_SHORT).show();
            } else {
                showError();
            }
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            // The dialog is not cancelable, so it must be dismissed on the error path as well, or
            // it would stay over the form.
            progress.dismiss();
            showError();
        }
    };

    private void showError() {
        Toast.makeText(this, "Could not save team!", Toast.LENGTH_LONG).show();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team);
        setTitle("New Team");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        name = findViewById(R.id.name);
        location = findViewById(R.id.location);
        image = findViewById(R.id.selectImage);
        groupSpinner = findViewById(R.id.groupSpinner);
        save = findViewById(R.id.save);

        // Extras are read in this order: "toid", then "group", then "team". A later extra sets
        // toid only if the earlier ones left it null. Example: with only a "team" extra whose toid
        // is "T1", toid becomes "T1".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            toid = extras.getString("toid");
            if (extras.getString("group") != null) {
                TeamGroup group = Constants.gson.fromJson(extras.getString("group"), TeamGroup.class);
                // This gid is compared later in fetchGroups to preselect the matching spinner row.
                team.gid = group.gid;
                if (toid == null)
                    toid = group.toid;
            }
            if (extras.getString("team") != null) {
                team = Constants.gson.fromJson(extras.getString("team"), Team.class);
                editMode = true;
                setTitle("Edit Team");
                name.setText(team.name);
                location.setText(team.location);
                // Only a non-empty image address is loaded, scaled to 100 by 100.
                if (team.image != null && team.image.length() > 0)
                    GlideApp.with(this).load(team.image).override(100, 100).into(image);
                if (toid == null)
                    toid = team.toid;
            }
        }
        save.setText(editMode ? "UPDATE TEAM" : "SAVE TEAM");

        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setTitle("Please Wait");
        progress.setMessage("saving team...");

        // The placeholder is added before any fetched group, so position 0 is always the empty
        // group.
        groupNames.add("No Group");
        groups.add(new TeamGroup());
        groupAdapter = new ArrayAdapter<>(this, R.layout.raw_spinner_item_chart, groupNames);
        groupAdapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);
        // fetchGroups puts toid into its request, so it must run after the extras have been read.
        fetchGroups();

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared before being handed to the picker, so each pick starts from
                // an empty list.
                path.clear();
                // Allows one image, with the camera offered and GIFs excluded. The result returns
                // to onActivityResult under request code 111.
                FishBun.with(AddTeamActivity.this).MultiPageMode()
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
                saveTeam();
            }
        });
    }

    private void fetchGroups() {
        // Asks for up to 100 groups from offset 0 for this user, session and tournament. Groups
        // beyond the first 100 are never requested.
        String URL = "https://backend.example/api/fetchTeamGroupList?uid=" + Prefs.get().getUid() + "&toid=" + toid
                + "&sid=" + Prefs.get().getSid() + "&offset=0&count=100";
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONObject(response).getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                TeamGroup g = Constants.gson.fromJson(array.getJSONObject(i).toString(), TeamGroup.class);
                                groups.add(g);
                                groupNames.add(g.name);
                                // Preselects the group whose gid equals the team's. groups.size()
                                // - 1 is the index just added, and it equals the spinner position
                                // because groupNames grew by the same step.
                                if (g.gid.equals(team.gid))
                                    groupSpinner.setSelection(groups.size() - 1);
                            }
                            // One notify after the loop shows all the new names in the spinner.
                            groupAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only failures with no HTTP response, such as lost connectivity, show a message.
                // Server error replies are silent.
                if (error.networkResponse == null)
                    Toast.makeText(AddTeamActivity.this, "Check your Internet connection.", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code with a confirmed, non-null result.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            path = data.getParcelableArrayListExtra("intent_path");
            // Decodes the first picked Uri to a bitmap of at most 1204 by 1024 and shows it. The
            // listener keeps the decoded bitmap for saveTeam and returns false, so Glide still
            // sets it on the image view.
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
            // Up navigation simply closes the form without saving.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveTeam() {
        // A blank or whitespace-only name stops the save with an error on the field, and nothing
        // is sent.
        if (name.getText().toString().trim().isEmpty()) {
            name.setError("Enter the team name");
            return;
        }
        // Traced: position 2 sends groups.get(2).gid. Position 0 after groups have loaded (size >
        // 1) sends an empty gid, removing the group. Position 0 before any group has loaded sends
        // team.gid unchanged.
        int position = groupSpinner.getSelectedItemPosition();
        // until the groups have loaded the team keeps the group it has
        String gid = position > 0 ? groups.get(position).gid : (groups.size() > 1 ? "" : team.gid);
        progress.show();
        // Edit mode posts to the update endpoint with the team's tid. A new team goes to the add
        // endpoint with an empty tid. Either address passes through Constants.getURL first.
        String URL = Constants.getURL(editMode ? "https://backend.example/api/updateTeam"
                : "https://backend.example/api/addTeam");
        try {
            // Each save gets a fresh random upload id.
            MultipartUploadRequest r = new MyMultiPartUploadRequest(this, UUID.randomUUID().toString(), URL);
            if (bitmap != null) {
                // The bitmap goes through Constants.resizeImage with 512 as its size argument, and
                // the resulting file's path is attached as the "image" part.
                r.addFileToUpload(Constants.resizeImage(bitmap, 512.0F, false).getPath(), "image");
            }
            r.addParameter("tid", editMode ? team.tid : "");
            r.addParameter("toid", toid);
            r.addParameter("gid", gid);
            r.addParameter("name", name.getText().toString().trim());
            r.addParameter("location", location.getText().toString().trim());
            r.addParameter("sid", Prefs.get().getSid());
            r.addParameter("uid", Prefs.get().getUid());
            // Retries up to 2 times and deletes the attached file after a successful upload. The
            // outcome arrives later at the broadcast receiver, not here.
            r.setMaxRetries(2)
                    .setUtf8Charset()
                    .setAutoDeleteFilesAfterSuccessfulUpload(true)
                    .startUpload();
        } catch (Exception exc) {
            // An exception while building or starting the request means no broadcast will follow,
            // so the dialog is closed and the error shown right here.
            progress.dismiss();
            showError();
            exc.printStackTrace();
        }
    }
}
