/*
 * Hosts the matrimonial list screen, building a single-column RecyclerView around a
 * MatrimonialAdapter and loading pages of profiles from the server through Volley.
 * fetchMatrimonialList(0) replaces the list and serves the first load, swipe-to-refresh and retry.
 * fetchMatrimonialList(1) appends the next page when the adapter asks for more, with a null row
 * standing in for the progress indicator meanwhile. The mode argument sets the title, is copied
 * onto the adapter and is sent with each request. The static search string is sent as well and
 * checked again when the reply arrives.
 */
package com.zalvevik.samaj.activities.main_activity.matrimonial;

import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Matrimonial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrimonialFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Button retry;
    TextView errorTv;
    SwipeRefreshLayout swipeRefreshLayout; // swipe layout

    // recyclerview objects
    private RecyclerView recyclerView;
    private List<Matrimonial> postList;
    private MatrimonialAdapter adapter;

    /**
     * Static, so every instance shares it and outside code can change it before a refresh; each
     * request takes a snapshot for comparison when the reply comes back.
     */
    public static String search = "";
    /**
     * Stays 0 unless the arguments carry a mode; 1 switches the title to My Matrimonials.
     */
    int mode = 0;

    RelativeLayout adBannerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    private void showError(String error) {
        errorTv.setText(error);
        retry.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the spinner on explicitly because retry calls this directly, without any swipe
     * gesture.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchMatrimonialList(0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Samaj Matrimonial");

        if(getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
        if(mode == 1) {
            getActivity().setTitle("My Matrimonials");
        }

        recyclerView = view.findViewById(R.id.recycler_view);

        ((MainActivity) getActivity()).fab.attachToRecyclerView(recyclerView);
        ((MainActivity) getActivity()).fab.show(true);

        adBannerView = view.findViewById(R.id.adBannerView);
        adBannerView.setVisibility(View.GONE);

        retry = view.findViewById(R.id.retry);
        errorTv = view.findViewById(R.id.errorTv);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        retry.setVisibility(View.INVISIBLE);

        postList = new ArrayList<>();
        // A grid with one span lays items out as a vertical list, and the 1dp spacing is converted
        // to pixels for the decoration.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MatrimonialAdapter(getActivity(), postList,recyclerView);
        // Must be set before the first fetch, because the adapter's popup and remove-all handling
        // read it.
        adapter.mode = mode;
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested after a one-second delay rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchMatrimonialList(1);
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
        // Posted to the layout's queue so the first load and its spinner start only after the rest
        // of view setup has run.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMatrimonialList(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetching matrimonial profiles from the server
     */
    public void fetchMatrimonialList(final int addToExisting) {
        // The error text doubles as a loading label until the reply hides it or replaces it.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText("Loading...");

        int offset = 0;
        final int count = 30;
        // For an append, the null row is added first and the offset is the count of real rows
        // before it: with 30 profiles loaded, the list grows to 31 and the offset is 30.
        if(addToExisting == 1) {
            // null entry shows the progress bar at the bottom
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
            offset = postList.size()-1;
        }

        final String asked = search;
        // Visibility is Members for approved users and Public otherwise; only the search term is
        // URL-encoded.
        String URL = "https://community-books.example/samaj/api/fetchMatrimonialList?sid=" + Prefs.get().getSid() +
                "&uid="+Prefs.get().getUid()+"&offset="+offset+"&count="+count+"&search="+Uri.encode(search)+"&mode="+mode+
                "&visibility="+(Prefs.get().isApproved() ? "Members" : "Public");

        VolleyStringRequest jsArrayRequest = new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!asked.equals(search)) return; // the answer to a search typed over since

                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // After the null row is removed, size() equals its former index, so
                            // that is the position reported as removed.
                            if (addToExisting == 1) {
                                if (postList.remove(null))
                                    adapter.notifyItemRemoved(postList.size());
                            }
                            else {
                                // A fresh load discards everything, including pages appended
                                // earlier.
                                postList.clear();
                                adapter.notifyDataSetChanged();
                            }

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray posts = jsonObject.getJSONArray("matrimonials");

                            for (int i = 0; i < posts.length(); i++) {
                                Matrimonial p = Constants.gson.fromJson(((JSONObject) posts.get(i)).toString(), Matrimonial.class);
                                postList.add(p);
                                // indexOf gives the new item's position, which is the last index
                                // unless an earlier element equals it.
                                adapter.notifyItemInserted(postList.indexOf(p));
                            }

                            // An empty result after a fresh load replaces the loading label with a
                            // no-profiles message.
                            if(postList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("There are no profiles to show");
                            } else {
                                errorTv.setVisibility(View.INVISIBLE);
                            }
                            adapter.setLoaded();
                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Drops the null row so a failed page does not leave a progress row stuck at the
                // bottom.
                if(addToExisting == 1 && postList.remove(null)) {
                    adapter.notifyItemRemoved(postList.size());
                }
                // No networkResponse means no HTTP reply arrived, so it is reported as a
                // connection problem; any HTTP error status gets the generic message.
                if (error.networkResponse == null) {
                    showError("Check your Internet connection.");
                } else {
                    showError("Something went wrong");
                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        });

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsArrayRequest);
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Scales by the display density and rounds: 1dp becomes 1.5px at density 1.5, which rounds
        // to 2.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
