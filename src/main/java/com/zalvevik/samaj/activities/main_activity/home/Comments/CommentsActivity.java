/*
 * Shows one post followed by its comments in a pull-to-refresh, load-more list, and sends new
 * comments as multipart uploads. The list is filled by fetchCommentsList, which either rebuilds it
 * from the start (0) or appends the next page (1) behind a temporary null progress row. A new
 * comment goes out through upload(), and the upload broadcast receiver reacts to the result. On
 * success it clears the input and reloads the list. The addingComment flag blocks a second send
 * until the current upload completes or fails.
 */
package com.zalvevik.samaj.activities.main_activity.home.Comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.MyMultiPartUploadRequest;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Comment;
import com.zalvevik.samaj.models.Post;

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
 * Keeps postList in a fixed shape: the post itself at index 0 as a header, then comments in server
 * order, plus at most one trailing null while a page is loading.
 */
public class CommentsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    Post post;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView.LayoutManager mLayoutManager;
    private List<Post> postList;
    private RecyclerView recyclerView;
    private CommentsAdapter adapter;
    EditText commentText;
    ImageButton sendButton;
    /**
     * The receiver is registered only while the activity is in the foreground, so upload results
     * that arrive while it is paused are not delivered here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uploadServiceBroadcastReceiver.register(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadServiceBroadcastReceiver.unregister(getApplicationContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Comments");
        postList=new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        commentText= (EditText) findViewById(R.id.messageEditText);
        sendButton = (ImageButton) findViewById(R.id.sendMessageButton);
        mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // A single-column grid with 1dp spacing, so it lays out like a plain vertical list.
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CommentsAdapter(this, postList,recyclerView);
        // The post arrives as a Serializable extra under "post". Without it post stays null, and
        // the fetch and send code that reads post.pid will fail.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            post= (Post) extras.getSerializable("post");

        }
        recyclerView.setAdapter(adapter);
        // Load-more waits one second on the main thread before asking for the next page;
        // addToExisting 1 makes the fetch append rather than replace.
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchCommentsList(1);
                    }

                }, 1000);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view so the refresh spinner is shown once the layout is ready, then the
        // first page is loaded from offset 0.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchCommentsList(0);
            }
        });
    }
    /**
     * Only leaves the screen when the video player does not consume the back press itself, and
     * releases all videos first so playback stops.
     */
    @Override
    public void onBackPressed() {
        if (!JZVideoPlayer.backPress()) {
            JZVideoPlayer.releaseAllVideos();
            super.onBackPressed();
        }
    }
    /**
     * If this activity is the task root, Up opens MainActivity with CLEAR_TOP instead of just
     * finishing, so it does not leave the app. Every item still falls through to the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                JZVideoPlayer.releaseAllVideos();
                if (!isTaskRoot()) {
                    finish();
                } else {
                    Intent myIntent = new Intent(this, MainActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    finish();
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A pull refresh rebuilds the whole list from offset 0, which also clears the loadedAll flag.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchCommentsList(0);
    }
    /**
     * True from the moment an upload starts until completion, error or a failure to start; taps in
     * between are ignored.
     */
    boolean addingComment=false;
    /**
     * Called from the send button. The shared comment object is filled on every tap, but an upload
     * starts only when the text is non-empty and no other upload is pending.
     */
    public void addComment(View v){
        comment.uid= Prefs.get().getUid();
        comment.text=commentText.getText().toString();
        comment.pid=post.pid;
        if(!(comment.text.length()==0)&&!addingComment) {
            addingComment=true;
            upload();
        }
    }
    Comment comment=new Comment();
    /**
     * Static, so it is shared by all instances. The receiver uses it to accept events only for the
     * most recently started upload.
     */
    static  String uploadId;
    /**
     * Starts a background multipart upload with uid, text and pid, retrying up to twice, under a
     * fresh random upload id. If building or starting the request throws, the flag is reset and
     * the user sees an error toast.
     */
    private void upload() {
        //Creating a multi part request

        uploadId = UUID.randomUUID().toString();
        String URL = Constants.getURL("https://backend.example/samaj/api/addComment");
        try {
            MultipartUploadRequest r = new MyMultiPartUploadRequest(this, uploadId,URL);
            r.addParameter("uid", comment.uid)
                    .addParameter("text", comment.text)
                    .addParameter("pid", comment.pid)
                    .setMaxRetries(2)
                    .setUtf8Charset()
                    .startUpload();
        } catch (Exception exc) {
            addingComment=false;
            showError();
            exc.printStackTrace();
        }
    }
    private void showError() {
        Toast.makeText(this, "Could not add Comment!", Toast.LENGTH_LONG).show();
    }

    UploadServiceBroadcastReceiver uploadServiceBroadcastReceiver = new UploadServiceBroadcastReceiver() {

        // On success the soft keyboard is toggled away, the input is cleared and the list is
        // reloaded from the start so the new comment appears.
        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            super.onCompleted(context, uploadInfo, serverResponse);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            addingComment=false;
            commentText.setText("");
            fetchCommentsList(0);
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            super.onError(context, uploadInfo, serverResponse, exception);
            addingComment=false;
            showError();
        }


        // Filters broadcasts so that events from other uploads, even ones running elsewhere in the
        // app, do not reset this screen's state.
        @Override
        protected boolean shouldAcceptEventFrom(UploadInfo uploadInfo) {

            return uploadInfo.getUploadId().equalsIgnoreCase(uploadId);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels every queued Volley request tagged with this class, matching the tag set in
        // fetchCommentsList, so no responses arrive after destruction.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(CommentsActivity.class);
        super.onDestroy();
    }
    /**
     * With addToExisting 1, a null is appended first so the adapter shows a progress row. Any
     * other value marks the list as not fully loaded so paging can resume.
     */
    private void fetchCommentsList(final int addToExisting) {
        if (addToExisting==1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        } else {
            adapter.loadedAll=false;
        }
       int offset=0;
       int count=10;
        // The offset skips the header and the progress row. For example, the post plus 10 comments
        // plus null gives size 12, so offset 10. Pages are always 10 comments.
        if (addToExisting==1){
            offset=postList.size()-2;
            if(offset<0)offset=0;
        }
        // Visibility is sent as Members when the user is approved, otherwise as Public.
        String URL = "https://backend.example/samaj/api/fetchCommentsList?pid="+post.pid+"&uid="+ Prefs.get().getUid()+"&offset="+offset+"&count="+count+
                "&visibility="+(Prefs.get().isApproved()?"Members":"Public");
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest
                (Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The placeholder null is still the last element, so removing at size-1
                        // and notifying at the new size targets the same row.
                        if (addToExisting==1) {
                            postList.remove(postList.size()-1);
                            adapter.notifyItemRemoved(postList.size());
                        }
                        try {
                            JSONObject jobj = new JSONObject(response);
                            JSONArray jsonResponse = jobj.getJSONArray("comments");

                            // A full reload clears the list and puts the post back at index 0 as
                            // the header before the new comments are appended.
                            if(addToExisting==0){
                                postList.clear();
                                postList.add(post);
                                adapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < jsonResponse.length(); i++) {
                                // Each comment object is parsed with gson into a Post, so comments
                                // and the header share one model type.
                                Post obj = Constants.gson.fromJson(((JSONObject) jsonResponse.get(i)).toString(), Post.class);
                                postList.add(obj);
                                adapter.notifyItemInserted(postList.size() - 1);
                            }
                            // An empty page marks everything as loaded, so load-more is not
                            // triggered again until the next full refresh.
                            if(jsonResponse.length()==0){
                                adapter.loadedAll=true;
                            }

                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        }
                        adapter.setLoaded();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the placeholder row is still removed and the loading state
                        // released, so later scrolls can retry.
                        if (addToExisting==1){
                            postList.remove(postList.size()-1);
                            adapter.notifyItemRemoved(postList.size());
                        }
                        if (error.networkResponse == null) {
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();

                    }
                }).setTag(CommentsActivity.class));

    }
}
