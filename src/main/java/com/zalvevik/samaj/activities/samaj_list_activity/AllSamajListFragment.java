/*
 * Shows a searchable, paged list of samaj entries from the server in a single-column RecyclerView,
 * with pull-to-refresh and load-more. fetchList(0) replaces the whole list, and fetchList(1)
 * appends the next page after adding a null placeholder row; the page offset is taken from the
 * list size. postList is shared with SamajAdapter, so every change to it here is followed by a
 * matching adapter notification. A reply is dropped if the static search term has changed since
 * its request was built. A connection failure shows a message and a retry button, and retry runs
 * the same full reload as a swipe.
 */
package com.zalvevik.samaj.activities.samaj_list_activity;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.samaj_list_activity.samaj.SamajAdapter;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Samaj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSamajListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SamajAdapter adapter;
    /**
     * Static, so the search term is shared by every instance of this fragment and outlives it. It
     * goes into the request URL encoded.
     */
    public static String search = "";
    SwipeRefreshLayout swipeRefreshLayout;
    private TextView other;
    /**
     * Owned here and handed to the adapter, which reads it directly. A null entry is the loading
     * row that exists only while a load-more request is in flight.
     */
    private List<Samaj> postList;
    private RecyclerView recyclerView;
    String type = "";
    TextView errorTv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_samajlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    Button retry;

    /**
     * Shows the message together with the retry button; hideError hides both again.
     */
    private void showError(String error) {
        try {
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        } catch (Exception exc) {

        }
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Join your community");


        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        AdView adView = (AdView) view.findViewById(R.id.adView);
        adView.loadAd(adRequest);


        other = (TextView) view.findViewById(R.id.other);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);


        postList = new ArrayList<>();
        // A grid with a span count of 1 gives a plain one-column list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        adapter = new SamajAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms before asking for the next page, then appends it with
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
            public void onClick(View view) {
                onRefresh();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load to the view's message queue, so the refresh spinner is
        // switched on once the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList(0);
            }
        });
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    /**
     * Pass 0 to replace the list from offset 0, or 1 to append one page; the callers here pass
     * only these two values.
     */
    public void fetchList(final int addToExisting) {
        if (addToExisting == 1) {
            // The placeholder goes at the end so the adapter can draw a loading row while the
            // request runs.
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText("...");

        int offset = 0;
        // The placeholder is not counted. For example, 20 loaded items plus the null row give a
        // size of 21, so the offset is 20.
        if (addToExisting == 1)
            offset = (postList.size() - 1);

        int count = 10;
        // Captured now so that the reply can be matched to the search that produced it.
        final String asked = search;
        // Asks for pages of 10 rows starting at offset, for the current user and search term.
        String URL = "https://samaj.example/samaj/api/fetchSamajList?uid=" + Prefs.get().getUid() + "&offset=" + offset + "&search=" + Uri.encode(search) + "&count=" + count;

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!asked.equals(search)) return; // the answer to a search typed over since
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // remove(null) returns true only if the placeholder was still present.
                            // After the removal, the old last index equals the new size: 21 items
                            // become 20, and index 20 is reported as removed.
                            if (addToExisting == 1 && postList.remove(null)) {
                                adapter.notifyItemRemoved(postList.size());
                            }

                            JSONObject main = new JSONObject(response);
                            JSONArray jsonArray = main.getJSONArray("samajs");
                            Samaj p;
                            // A full refresh empties the list before the new rows are added, so a
                            // page is never appended to stale results.
                            if (addToExisting == 0) {
                                postList.clear();
                                adapter.notifyDataSetChanged();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = (JSONObject) jsonArray.get(i);
                                p = Constants.gson.fromJson(obj.toString(), Samaj.class);
                                postList.add(p);
                                adapter.notifyItemInserted(postList.size() - 1);
                            }
                            // An empty reply on a full refresh leaves an empty list, which is
                            // shown as a message instead of a blank screen.
                            if (postList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("There are no samaj here");
                            } else
                                errorTv.setVisibility(View.INVISIBLE);

                            // Called on both the success and the error path, so the adapter is
                            // told the load has ended either way.
                            adapter.setLoaded();


                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (addToExisting == 1 && postList.remove(null)) {
                    adapter.notifyItemRemoved(postList.size());
//              remove loading progress view
                }


                // A missing networkResponse means no HTTP reply arrived at all. Only then is the
                // retry prompt shown; an HTTP error status leaves the "..." text set above.
                if (error.networkResponse == null) {

                    showError("Check your Internet connection.");

                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        });
        // Sends the request through the shared Volley queue. Both callbacks run later, on the main
        // thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
