/*
 * Lists the user's samajs for one matrimonial profile, page by page, and leaves each row's share
 * and unshare taps to ShareAdapter. onCreate builds the list and starts the first load.
 * Pull-to-refresh and the retry button reload from offset 0, while the adapter's load-more
 * callback appends the next page after a one second delay. fetchList works on postList together
 * with the adapter: it adds a null loading row, fetches a page of ten, swaps that row for the
 * results and sets adapter.loadedAll once a page comes back empty. Every request carries the
 * activity class as its tag, so onDestroy can cancel them.
 */
package com.zalvevik.samaj.activities.share_activity;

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
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Matrimonial;
import com.zalvevik.samaj.models.Samaj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a matrimonial profile (extra "matrimonial", "fragment" 9) into the other samaj the user
 * belongs to: lists them, with the ones that already hold the profile marked shared.
 */
public class ShareActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts as an empty profile so the title and the request URLs have an object to read when the
     * "matrimonial" extra is missing.
     */
    Matrimonial matrimonial = new Matrimonial();
    Button retry;
    TextView errorTv;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private List<Samaj> postList;
    private ShareAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("matrimonial") != null)
            matrimonial = Constants.gson.fromJson(extras.getString("matrimonial"), Matrimonial.class);
        setTitle("Share " + matrimonial.name);

        // The shared list layout carries an ad banner, which this screen hides.
        findViewById(R.id.adBannerView).setVisibility(View.GONE);
        retry = (Button) findViewById(R.id.retry);
        errorTv = (TextView) findViewById(R.id.errorTv);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Retry stays hidden until a request fails with no server reply at all.
        retry.setVisibility(View.INVISIBLE);

        postList = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds this same list instance, so every add and remove in fetchList is
        // followed by the matching notify call.
        adapter = new ShareAdapter(this, postList, recyclerView, matrimonial);
        recyclerView.setAdapter(adapter);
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
            public void onClick(View v) {
                onRefresh();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the refresh spinner is switched on once the layout is attached; the first page
        // then loads from offset 0.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList(0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending request tagged with this class, so no listener touches the views of
        // a destroyed activity.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(ShareActivity.class);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    private void showError(String error) {
        errorTv.setText(error);
        retry.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.VISIBLE);
    }

    /**
     * 0 reloads, 1 appends the next page after a loading row.
     */
    public void fetchList(final int addToExisting) {
        // On append a null loading row goes at the end until the reply or the error removes it; on
        // reload loadedAll is cleared so paging can run again after an earlier empty page.
        if (addToExisting == 1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        } else
            adapter.loadedAll = false;
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText("Loading...");
        int offset = 0;
        int count = 10;
        // The offset skips the loading row: ten rows plus the null one give size 11, so the next
        // page starts at 10.
        if (addToExisting == 1)
            offset = postList.size() - 1;

        // uid is the signed-in user and mid the profile; each returned samaj's isShared tells
        // whether this profile is already in it.
        String URL = "https://community.example/samaj/api/fetchShareSamajList?uid=" + Prefs.get().getUid()
                + "&mid=" + matrimonial.mid + "&offset=" + offset + "&count=" + count;
        VolleySingleton.getInstance(this).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // The loading row is removed before parsing, so it goes even when the
                            // reply is not valid JSON; notifyItemRemoved(size) after the removal
                            // names its old last index.
                            if (addToExisting == 1) {
                                postList.remove(postList.size() - 1);
                                adapter.notifyItemRemoved(postList.size());
                            }
                            // getJSONArray throws before the clear below, so a reload with a
                            // malformed reply keeps the old rows on screen.
                            JSONArray samajs = new JSONObject(response).getJSONArray("samajs");
                            if (addToExisting == 0) {
                                postList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < samajs.length(); i++) {
                                Samaj s = Constants.gson.fromJson(samajs.get(i).toString(), Samaj.class);
                                s.initNulls();
                                postList.add(s);
                                adapter.notifyItemInserted(postList.size() - 1);
                            }
                            // The message depends on the whole list, so on an append the earlier
                            // rows keep it hidden.
                            if (postList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("You have no samaj to share with");
                            } else
                                errorTv.setVisibility(View.INVISIBLE);
                            // Only a page with no rows stops paging; a short page of four rows
                            // still lets one more request run, which then comes back empty.
                            if (samajs.length() == 0)
                                adapter.loadedAll = true;
                            // setLoaded follows a parsed page; the error listener calls it as
                            // well.
                            adapter.setLoaded();
                        } catch (JSONException e) {
                            // By now the spinner is off and the loading row is gone; the parse
                            // error is only logged.
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (addToExisting == 1) {
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                // No networkResponse means no HTTP reply came back at all, the only case that
                // offers retry; an HTTP error status just hides the message.
                if (error.networkResponse == null)
                    showError("Check your Internet connection.");
                else
                    errorTv.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        }).setTag(ShareActivity.class));
    }
}
