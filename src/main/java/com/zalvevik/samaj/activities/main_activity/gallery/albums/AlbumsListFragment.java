/*
 * Hosts the gallery album grid, a two-column RecyclerView backed by an AlbumsAdapter that is
 * filled page by page from the server. fetchList(0) replaces the list and runs on first layout, on
 * pull-to-refresh and on retry. fetchList(1) appends the next page when the adapter asks for more,
 * after a one-second delay. Both paths change postList, which the adapter shares, and each parsed
 * response or error calls adapter.setLoaded so paging can continue.
 */
package com.zalvevik.samaj.activities.main_activity.gallery.albums;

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
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private List<Album> postList;
    private RecyclerView recyclerView;
    private AlbumsAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    String type = "";
    Button retry;
    TextView errorTv;
    /**
     * Static, so one search term is shared by every instance of this fragment; it is URL-encoded
     * into each request.
     */
    public static String search="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any exception from these view calls is caught and ignored, so an error callback never throws
     * out of here.
     */
    private void showError(String error){
        try{
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        }catch(Exception e){
        }
    }

    private void hideError(){
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Gallery");
        retry=view.findViewById(R.id.retry);
        errorTv=view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.album_intro);

        // The host must be a MainActivity: its floating button is tied to this list's scrolling
        // and is shown only for admins or developers.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((MainActivity)getActivity()).fab.attachToRecyclerView(recyclerView);
        if(Prefs.get().isAdmin() || Prefs.get().isDeveloper()){
            ((MainActivity) getActivity()).fab.show(true);
        }

        // The ad slot in the list layout is hidden for the gallery.
        AdView adView=view.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);
        postList = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // postList is handed to the adapter, so every later change to it must be followed by a
        // matching notify call.
        adapter=new AlbumsAdapter((AppCompatActivity) getActivity(),postList,recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Each load-more request waits 1000 ms and then appends the next page with
                // fetchList(1).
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
            public void onClick(View v) {
                onRefresh();
            }
        });
        // Show the refresh animation and load the first page once the layout is ready
        swipeRefreshLayout.setOnRefreshListener(this);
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
     * With addToExisting 0 the list is reloaded from offset 0 and replaced; with 1 a null row is
     * appended while the next page after the loaded albums is requested.
     */
    public void fetchList(final int addToExisting) {


        if (addToExisting == 1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }

        // The intro text is shown while a request is in flight and is hidden again only when the
        // response leaves at least one album in the list.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(R.string.album_intro);

        // The null placeholder is left out of the offset: with 10 albums loaded the list holds 11
        // entries, so the request sends offset=10 and count=10.
        int offset=0;int count=10;
        if(addToExisting==1){
            offset=postList.size()-1;
        }
        String URL = "https://api-host.example/samaj/api/fetchAlbumsList?uid=" + Prefs.get().getUid() + "&sid=" + Prefs.get().getSid() + "&offset=" + offset + "&search=" + Uri.encode(search)+"&count="+count;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(
                new VolleyStringRequest(Request.Method.GET, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                retry.setVisibility(View.INVISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                // The placeholder is removed first; after removal postList.size()
                                // equals the index it held, so 11 entries become 10 and index 10
                                // is reported as removed.
                                if (addToExisting == 1 && postList.remove(null)) {
                                    adapter.notifyItemRemoved(postList.size());
                                }

                                try {

                                    JSONArray albums = new JSONObject(response).getJSONArray("albums");

                                    // A full reload clears the old albums only after a parseable
                                    // albums array has arrived, so a bad response leaves the
                                    // current list on screen.
                                    if (addToExisting == 0) {
                                        postList.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Each album is parsed with Gson and reported as a single
                                    // insertion at the end of the list.
                                    for (int i = 0; i < albums.length(); i++) {
                                        Album p = Constants.gson.fromJson(((JSONObject) albums.get(i)).toString(), Album.class);
                                        postList.add(p);
                                        adapter.notifyItemInserted(postList.size() - 1);
                                    }
                                    if (postList.size() == 0) {
                                        errorTv.setVisibility(View.VISIBLE);
                                        errorTv.setText(R.string.album_intro);
                                    } else {
                                        errorTv.setVisibility(View.INVISIBLE);
                                    }
                                    // Re-enables paging; if parsing throws, this is skipped and
                                    // only the error is logged.
                                    adapter.setLoaded();

                                } catch (JSONException e) {
                                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());

                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (addToExisting == 1 && postList.remove(null)) {
                                    adapter.notifyItemRemoved(postList.size());
                                }
                                // Only failures with no network response, such as no connectivity,
                                // show the retry prompt; server error codes just stop the spinner.
                                if (error.networkResponse == null)
                                    showError("Check your Internet connection.");
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setLoaded();
                            }
                        }

                )
        );
    }


}
