/*
 * Shows one album's photos in a three-column grid with swipe refresh and paging. A full refresh,
 * fetchList(0), replaces the list with the album's stored, not-yet-uploaded photos from ObjectBox,
 * followed by the first page from the server. Reaching the end of the list calls fetchList(1)
 * after one second. That call appends a null loading row, fetches the next page and removes the
 * row again. While resumed, the fragment listens for the broadcast sent by PhotoUploadReceiver and
 * marks the matching row uploaded. The "album" argument must hold the album as JSON, because the
 * title and every request read it.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.photos_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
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

public class PhotoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static so PhotoAdapter can hand the tapped list to the full-screen activity; it holds
     * whatever list was tapped last.
     */
    public static List<AlbumPhoto> photoList;
    /**
     * Shared by reference with the adapter, so every change here is followed by a matching notify
     * call; null entries are loading rows.
     */
    public List<AlbumPhoto> dataList;

    public Album album;
    /**
     * Static, so every instance uses the same search text; it is URL-encoded into each request.
     */
    public static String search = "";

    Bundle args;
    String type = "";

    Button retry;
    TextView errorTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private PhotoAdapter adapter;

    /**
     * Prepends the photos, e.g. three new photos become rows 0 to 2. onViewCreated must have run
     * first so dataList and adapter exist.
     */
    public void addPhotos(List<AlbumPhoto> photos) {
        dataList.addAll(0, photos);
        adapter.notifyItemRangeInserted(0, photos.size());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed. An upload that finishes while the fragment is paused
        // shows up at the next refresh, because the completed photo has then left the box and
        // comes back from the server.
        getActivity().registerReceiver(photoReceiver, new IntentFilter("com.zalvevik.samaj.AlbumPhotoReceiver"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(photoReceiver);
    }

    /**
     * The position is counted by hand over all rows, null loading rows included, so it matches the
     * adapter position passed to notifyItemChanged.
     */
    BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getExtras().getInt("status");
            long iid = intent.getExtras().getLong("iid");

            int position = 0;

            for (AlbumPhoto photo : dataList) {
                if (photo != null)
                    if (photo.iid == iid) {
                        photo.setUploaded();
                        adapter.notifyItemChanged(position);
                    }
                position++;
            }
        }
    };

    /**
     * Exceptions are ignored, for example a null view when this runs before onViewCreated has
     * found the views.
     */
    private void showError(String error) {
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }


    }

    /**
     * INVISIBLE keeps the space of the views in the layout, unlike GONE.
     */
    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        args = getArguments();
        if (args != null) {
            album = Constants.gson.fromJson(args.getString("album"), Album.class);
        }

        // album is null when there are no arguments, and this line then throws.
        getActivity().setTitle(album.name + " (" + album.total + " photos)");

        // The previous list is emptied before a new one replaces it.
        if (dataList != null) dataList.clear();
        dataList = new ArrayList<>();

        retry = (Button) view.findViewById(R.id.retry);
        AdView adView = (AdView) view.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        errorTv = (TextView) view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.photos_intro);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((PhotosActivity) getActivity()).fab.attachToRecyclerView(recyclerView);

        // The add button attached above is shown only to admins and developers.
        if (Prefs.get().isAdmin() || Prefs.get().isDeveloper()) {
            ((PhotosActivity) getActivity()).fab.show(true);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new PhotoAdapter((AppCompatActivity) getActivity(), dataList, recyclerView);
        recyclerView.setAdapter(adapter);

        // Loading the next page waits one second before it calls fetchList(1).
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fetchList(1);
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

        // SWIPE REFRESH LISTENER
        swipeRefreshLayout.setOnRefreshListener(this);

        // start the refresh animation and the first load once the layout is ready
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList(0);
                                    }
                                }
        );
    }


    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    /**
     * addToExisting 1 appends the next page and 0 replaces the whole list.
     */
    public void fetchList(final int addToExisting) {

        if (dataList == null) dataList = new ArrayList<>();

        if (addToExisting == 1) {
            // A null row at the end stands for the loading row while the page is fetched.
            dataList.add(null);
            adapter.notifyItemInserted(dataList.size() - 1);
        }

        errorTv.setVisibility(View.VISIBLE);
        int offset = 0;
        // Page size sent to the server.
        int count = 20;

        errorTv.setText(R.string.photos_intro);

        // Example: 25 rows including the null loading row, with 5 photos of this album stored in
        // the box, gives offset 25 - 1 - 5 = 19 server photos already shown.
        if (addToExisting == 1) {
            // the album's photos still in the box are not on the server yet, so the offset leaves them out
            offset = dataList.size() - 1 - (int) Storage.get().boxStore.boxFor(AlbumPhoto.class).query().equal(AlbumPhoto_.aid, album.aid).build().count();
        }

        // uid and sid come from the album object, not from Prefs.
        String URL = "https://gallery.example/samaj/api/fetchAlbumPhotosList?aid=" + album.aid + "&uid=" + album.uid + "&sid=" + album.sid + "&offset=" + offset + "&search=" + Uri.encode(search) + "&count=" + count;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retry.setVisibility(View.INVISIBLE);

                swipeRefreshLayout.setRefreshing(false);
                try {
                    // remove(null) drops the first null. The loading row was last, so the list
                    // size after removal equals its old index: 21 rows shrink to 20, and row 20 is
                    // reported removed.
                    if (addToExisting == 1 && dataList.remove(null)) {
                        adapter.notifyItemRemoved(dataList.size());
                    }

                    JSONObject object = new JSONObject(response);
                    JSONArray photos = object.getJSONArray("photos");

                    // The size is kept before clearing so the adapter can be told how many rows
                    // went.
                    int size = dataList.size();

                    if (addToExisting == 0) {
                        dataList.clear();
                        adapter.notifyItemRangeRemoved(0, size);

                        // A refresh puts the stored local photos first, above the server photos.
                        Box<AlbumPhoto> box = Storage.get().boxStore.boxFor(AlbumPhoto.class);

                        dataList.addAll(box.query().equal(AlbumPhoto_.aid, album.aid).build().find());
                        adapter.notifyItemRangeInserted(0, dataList.size());
                    }

                    // Server photos are added one at a time at the end of the list.
                    for (int i = 0; i < photos.length(); i++) {
                        AlbumPhoto photo = Constants.gson.fromJson(((JSONObject) photos.get(i)).toString(), AlbumPhoto.class);

                        dataList.add(photo);
                        adapter.notifyItemInserted(dataList.size() - 1);
                    }

                    if (dataList.size() == 0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setGravity(4);
                        errorTv.setText(R.string.photos_empty);
                    } else {
                        errorTv.setVisibility(View.INVISIBLE);
                    }

                    // The success path and the error path both end with setLoaded, whatever the
                    // outcome of the request.
                    adapter.setLoaded();

                } catch (JSONException e) {
                    // A parse error is only logged; rows added before it stay in the list.
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                } catch (Exception e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (addToExisting == 1 && dataList.remove(null)) {
                    adapter.notifyItemRemoved(dataList.size());
                }

                // Only failures with no server response show the retry message; HTTP error replies
                // just stop the spinner.
                if (error.networkResponse == null) {
                    showError("Check your Internet connection.");
                }

                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        }));
    }

}
