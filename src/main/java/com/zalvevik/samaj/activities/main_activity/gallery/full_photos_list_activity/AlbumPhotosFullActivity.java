/*
 * Shows one album's photos in a single-column list that combines photos held in the local
 * ObjectBox store with pages fetched from the server through Volley. onCreate reads the album and
 * a start position from the intent extras, wires the adapter, and posts a first fetch that scrolls
 * to that position. A swipe or a tap on retry reloads from offset 0. Reaching the end of the list
 * calls fetchList after a one-second delay to append the next page, with a null loading row in
 * place while the request runs. Every request carries this class as its tag, so onDestroy can
 * cancel any that are still pending.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.full_photos_list_activity;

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
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotoListFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Album;
import com.zalvevik.samaj.models.AlbumPhoto;
import com.zalvevik.samaj.models.AlbumPhoto_;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPhotosFullActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    TextView errorTv;
    Button retry;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list the adapter is given; every later change to it is followed by a matching notify
     * call to the adapter. A null entry stands for the loading row at the end.
     */
    public List<AlbumPhoto> postList;
    List<AlbumPhoto> photos;
    private RecyclerView recyclerView;
    private PhotoFullAdapter adapter;

    /**
     * The position to scroll to after the first load. It also enlarges the page size in fetchList.
     */
    int selected_pos;
    Album album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_samajlist);
        // The home arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        retry = findViewById(R.id.retry);
        errorTv = findViewById(R.id.errorTv);
        AdView adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();

        adView.loadAd(adRequest);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // Retry stays hidden until showError reveals it after a request fails.
        retry.setVisibility(View.INVISIBLE);

        postList = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            photos = PhotoListFragment.photoList;

            // The album arrives as a Gson JSON string, and its aid, uid and sid go into every
            // request URL.
            album = Constants.gson.fromJson(extras.getString("album"), Album.class);

            selected_pos = extras.getInt("selected");
        }

        // A grid with span 1 gives one column, with 1dp spacing from the decoration.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PhotoFullAdapter(this, postList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms, then calls fetchList in append mode (1) with no scroll (false).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchList(1, false);
                    }
                }, 1000);
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        fetchList(0, true);
                    }
                }
        );
        adapter.notifyItemInserted(postList.size());
    }


    @Override
    public void onRefresh() {
        // A full reload that replaces the list, with init false so the position is kept rather
        // than jumping to selected_pos.
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0, false);
    }

    private void showError(String error) {
        // Any exception thrown while updating these views is swallowed.
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //On selecting top back button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels every queued request tagged with this class, the tag set at the end of
        // fetchList, so Volley delivers no callbacks after the activity is gone.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(AlbumPhotosFullActivity.class);
        super.onDestroy();
    }

    /**
     * addToExisting 1 appends the next page after a loading row, and 0 replaces the list with
     * local photos followed by the first page. init true scrolls to selected_pos once the response
     * arrives.
     */
    public void fetchList(final int addToExisting, final boolean init) {
        if (addToExisting == 1) {
            // This null entry is removed again in both the success and the error callbacks.
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }
        // The error text shows "..." while the request is pending.
        errorTv.setVisibility(View.VISIBLE);
        int offset = 0;
        int count = 20;
        // The page size is 20 unless selected_pos is 20 or more, so the first page is large enough
        // for the opening scroll. selected_pos 35 gives count 36, and 12 gives 20.
        if (selected_pos >= 20)
            count = selected_pos + 1;
        errorTv.setText("...");
        // The album's photos still in the box are not on the server yet, so the offset leaves them out.
        if (addToExisting == 1)
            offset = postList.size() - 1 - (int) Storage.get().boxStore.boxFor(AlbumPhoto.class).query().equal(AlbumPhoto_.aid, album.aid).build().count();
        String URL = "https://photos.example/app/api/fetchAlbumPhotosList?aid=" + album.aid + "&uid=" + album.uid + "&sid=" + album.sid + "&offset=" + offset + "&count=" + count;


        VolleyStringRequest jsonObjReq = new VolleyStringRequest(Request.Method.GET,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                // remove(null) is true only if the loading row is still present. After removal,
                // the size equals the index that row held at the end of the list.
                if (addToExisting == 1 && postList.remove(null)) {
                    adapter.notifyItemRemoved(postList.size());
                }
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("photos");
                    // In replace mode the local photos for this album come first, and the server
                    // page is added after them.
                    if (addToExisting==0) {
                        postList.clear();
                        Box<AlbumPhoto> box = Storage.get().boxStore.boxFor(AlbumPhoto.class);
                        postList.addAll(box.query().equal(AlbumPhoto_.aid, album.aid).build().find());
                        adapter.notifyDataSetChanged();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        // Each array element is turned back into a string and parsed by Gson into
                        // an AlbumPhoto.
                        AlbumPhoto p = Constants.gson.fromJson(((JSONObject) array.get(i)).toString(), AlbumPhoto.class);
                        postList.add(p);
                        adapter.notifyItemInserted(postList.size() - 1);

                    }

                    // Only the first load scrolls. Later appends and refreshes leave the position
                    // alone.
                    if (init)
                        recyclerView.scrollToPosition(selected_pos);

                    // In replace mode, the empty message appears only when there are no local
                    // photos and the server page is empty.
                    if (postList.size() == 0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText("There are no photos here");
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }

                    // Lets the adapter raise load-more again. A parse failure above jumps to the
                    // catch, so this call and the empty check are skipped.
                    adapter.setLoaded();

                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                } catch (Exception e) {
                    Log.e("Full PhotoError", e.getLocalizedMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (addToExisting == 1 && postList.remove(null)) {
                    adapter.notifyItemRemoved(postList.size());
                }
                // The connection message is shown only when no HTTP response came back at all. A
                // server error status leaves the "..." text in place and keeps retry hidden.
                if (error.networkResponse == null)
                    showError("Check your Internet connection.");
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        });

// Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq.setTag(AlbumPhotosFullActivity.class));
    }
}
