/*
 * Pages samajs into SamajAdapter. onViewCreated reads the optional "samaj_main" argument, builds
 * the list and posts the first load. fetchList(0) reloads everything; fetchList(1) appends the
 * next page, run one second after the adapter asks for more. Each request first calls setURL,
 * which writes the URL field that the request then reads, so subclasses such as
 * MySamajListFragment change the source by overriding setURL and, if needed, listName. The reply
 * is a JSON object whose listName array holds Samaj objects. Paging stops at the first empty page,
 * and errorTv shows the loading, empty and offline states.
 */
package com.zalvevik.samaj.activities.samaj_list_activity.samaj;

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
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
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

/**
 * The samajs of one main samaj (argument "samaj_main", a Samaj JSON with its msid), ten at a time.
 * Subclasses list other samajs by overriding setURL (and listName, the reply's array).
 */
public class SamajListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    SamajAdapter adapter;
    List<Samaj> samajList;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView errorTv;
    Button retry;
    /**
     * Stays an empty Samaj when no argument is given, and getTitle then falls back to its default
     * text.
     */
    public Samaj samajMain = new Samaj();
    /**
     * Rewritten by setURL right before each request and read straight after.
     */
    public String URL = "";
    /**
     * Key of the array in the reply object.
     */
    public String listName = "samajs";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_samajlist, container, false);
    }

    public String getTitle() {
        // A main samaj named "Patel Samaj" gives that title; no name or an empty one gives "Join
        // your community".
        return samajMain.name != null && samajMain.name.length() > 0 ? samajMain.name : "Join your community";
    }

    public void setURL(int offset, int count) {
        URL = "https://samaj.example/samaj/api/fetchSamajList?uid=" + Prefs.get().getUid() + "&msid=" + samajMain.msid
                + "&offset=" + offset + "&count=" + count;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on resume, so the title matches this list after the user returns from
        // another screen.
        getActivity().setTitle(getTitle());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this argument, samajMain stays the default empty object used in the URL.
        if (getArguments() != null && getArguments().getString("samaj_main") != null) {
            samajMain = Constants.gson.fromJson(getArguments().getString("samaj_main"), Samaj.class);
        }
        getActivity().setTitle(getTitle());

        retry = view.findViewById(R.id.retry);
        errorTv = view.findViewById(R.id.errorTv);
        // The shared layout's ad and "other" views are not used on this screen.
        view.findViewById(R.id.adView).setVisibility(View.GONE);
        view.findViewById(R.id.other).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // INVISIBLE keeps the button's space in the layout.
        retry.setVisibility(View.INVISIBLE);

        samajList = new ArrayList<>();
        // A one-column grid with 1 dp spacing, including the edges.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SamajAdapter((AppCompatActivity) getActivity(), samajList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms before fetching the next page.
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
        // Posted so it runs after the layout is ready; the spinner then shows during the first
        // load.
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
     * 1 appends the next page behind a loading row; anything else reloads the list.
     */
    public void fetchList(final int addToExisting) {
        // Stays 0 for a reload.
        int offset = 0;
        if (addToExisting == 1) {
            // The null entry is drawn as the loading row. With 10 samajs loaded, the size becomes
            // 11 and the offset 10, so the next page starts after the items already shown.
            samajList.add(null);
            adapter.notifyItemInserted(samajList.size() - 1);
            offset = samajList.size() - 1;
        } else {
            // A reload lets load-more run again after an earlier empty page stopped it.
            adapter.loadedAll = false;
        }
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText("Loading...");
        // Pages are 10 items long.
        setURL(offset, 10);

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            if (addToExisting == 1) {
                                // Takes the loading row off before parsing. After the removal,
                                // size() equals the row's former index.
                                samajList.remove(samajList.size() - 1);
                                adapter.notifyItemRemoved(samajList.size());
                            }
                            JSONArray jsonArray = new JSONObject(response).getJSONArray(listName);
                            // The old items are cleared only once a reload has succeeded, so a
                            // failed refresh keeps the current list.
                            if (addToExisting != 1) {
                                samajList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                samajList.add(Constants.gson.fromJson(jsonArray.get(i).toString(), Samaj.class));
                                adapter.notifyItemInserted(samajList.size() - 1);
                            }
                            if (samajList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("There are no samaj here");
                            } else {
                                errorTv.setVisibility(View.INVISIBLE);
                            }
                            // Only an empty page marks the end. A short page, such as 4 items,
                            // does not, so one more load-more returns an empty page and stops
                            // paging.
                            if (jsonArray.length() == 0) {
                                adapter.loadedAll = true;
                            }
                            // Called on both the success path and the error path, after the list
                            // has been updated.
                            adapter.setLoaded();
                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Removes the loading row added for this page.
                if (addToExisting == 1) {
                    samajList.remove(samajList.size() - 1);
                    adapter.notifyItemRemoved(samajList.size());
                }
                // No networkResponse means the server was not reached: the offline message and
                // retry are shown. A server error status hides the message and leaves the list as
                // it was.
                if (error.networkResponse == null) {
                    errorTv.setText("Check your Internet connection.");
                    errorTv.setVisibility(View.VISIBLE);
                    retry.setVisibility(View.VISIBLE);
                } else {
                    errorTv.setVisibility(View.INVISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        }));
    }
}
