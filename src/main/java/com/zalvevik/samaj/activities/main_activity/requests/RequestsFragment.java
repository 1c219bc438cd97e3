/*
 * Shows the signed-in user's pending member requests in a one-column list, with pull-to-refresh, a
 * retry button and a status text. fetchRequestsList(0) replaces the list; it runs on resume, on
 * pull-to-refresh and on retry. fetchRequestsList(1) appends the next page of ten, and it runs two
 * seconds after the adapter's near-end load-more callback. The fragment and RequestAdapter share
 * one requestList: the fragment fills it from the server reply, and after a successfully parsed
 * reply it calls setLoaded so that later scrolling can trigger another page. The screen also hides
 * the activity's floating button and loads a banner ad.
 */
package com.zalvevik.samaj.activities.main_activity.requests;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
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
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.MemberRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private List<MemberRequest> requestList;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView errorTv;
    Button retry;
    private RecyclerView recyclerView;
    private RequestAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_requests, container, false);
    }

    /**
     * errorTv also serves as the general status line, so hideError hides it along with the retry
     * button.
     */
    private void showError(String msg) {
        errorTv.setText(msg);
        retry.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        fetchRequestsList(0);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Requests");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((MainActivity)getActivity()).fab.hide(true);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        mAdView.loadAd(adRequest);
        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);
        // Must exist before the adapter is built, since the adapter keeps this same list object.
        requestList = new ArrayList<>();
        int spanCount = 1;
        int spacing = dpToPx(1);
        boolean includeEdge = true;
        // The layout manager is set before the adapter is created, so the adapter's constructor
        // finds it and attaches its scroll listener.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RequestAdapter(getActivity(), requestList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new RequestAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The Handler is created on the main thread, so fetchRequestsList(1) runs there
                // after a 2000 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchRequestsList(1);
                    }
                }, 2000);
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onRefresh();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(RequestsFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchRequestsList(0);
    }

    private void fetchRequestsList(final int addToExisting) {
        // Shows "Loading..." in the status text until a reply replaces it.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText("Loading...");
        int offset = 0;
        int count = 10;

        // The offset is the number of rows already held: with 10 loaded, the request asks for
        // items 10 to 19.
        if (addToExisting == 1) {
            offset = requestList.size();
        }

        swipeRefreshLayout.setRefreshing(true);
        // Requests "Members" visibility when the user is approved, otherwise "Public".
        String url = "https://community.example/samaj/api/fetchRequestList?sid=" + Prefs.get().getSid() + "&uid=" + Prefs.get().getUid() + "&offset=" + offset + "&count=" + count + "&visibility=" + (Prefs.get().isApproved() ? "Members" : "Public");
        VolleyStringRequest postDataRequest = new VolleyStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray requests = obj.getJSONArray("requests");
                            // A replacing fetch clears the old rows only once the reply has
                            // arrived, so they stay on screen while it loads.
                            if (addToExisting == 0) {
                                requestList.clear();
                                adapter.notifyDataSetChanged();
                            }

                            for (int i = 0; i < requests.length(); i++) {
                                MemberRequest p = Constants.gson.fromJson(((JSONObject) requests.get(i)).toString(), MemberRequest.class);
                                //Add to List
                                requestList.add(p);
                                adapter.notifyDataSetChanged();
                            }

                            // The empty message appears only when the whole list is empty, not
                            // when an appended page comes back empty.
                            if (requestList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("There are no more requests");
                            } else {
                                errorTv.setVisibility(View.INVISIBLE);
                            }
                            // Reached only after a successful parse; after a parse exception or a
                            // network error the adapter's loading flag stays set.
                            adapter.setLoaded();
                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply with an HTTP error status stops the spinner but shows no retry, leaving
                // the "Loading..." text as it was.
                if (error.networkResponse == null) {
                    showError("Check your Internet connection.");
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postDataRequest);
    }


    /**
     * Scales by screen density and rounds, for example 1 dp at density 3.0 gives 3 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
