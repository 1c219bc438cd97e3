/*
 * Shows a full-screen popup listing who liked a post, loaded page by page from the community API.
 * The constructor builds the list and adapter, then posts an initial fetchLikesList(0).
 * Pull-to-refresh and the retry button also call it with 0 to replace the list, while the
 * adapter's load-more callback calls it with 1 to append the next page. Both modes share userList
 * with the adapter. Append mode marks its pending page with a null row, which each response must
 * remove before adding users. The static search string goes into every request from any instance.
 */
package com.zalvevik.samaj.activities.main_activity.home.likes;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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
import com.zalvevik.samaj.models.Post;
import com.zalvevik.samaj.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesPopupWindow extends PopupWindow implements SwipeRefreshLayout.OnRefreshListener {

    public static String search = "";
    Context mContext;
    TextView likes, errorTv;
    Button retry;
    View view;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private List<User> userList;
    private LikesAdapter adapter;
    Post post;

    public LikesPopupWindow(Context mContext, int layout, View v, Post p) {
        // The layout is inflated without a parent and fills the window in both directions.
        super(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= 21)
            setElevation(5.0f);
        post = p;
        this.mContext = mContext;
        view = getContentView();
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.ib_close);
        setOutsideTouchable(true);
        setFocusable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        retry = (Button) view.findViewById(R.id.retry);
        likes = (TextView) view.findViewById(R.id.likes);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);
        likes.setText("Likes: " + post.likes);
        userList = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager;
        // A one-column grid with 1 dp spacing, so the rows read as a simple vertical list.
        mLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LikesAdapter(mContext, userList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A new page is fetched in append mode 1000 ms after the adapter asks for one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchLikesList(1);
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
        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // show while the first page loads.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchLikesList(0);
            }
        });
        // Shown centred in the window of the anchor view v.
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the message together with the retry button; hideError hides both again.
     */
    private void showError(String error) {
        errorTv.setText(error);
        retry.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchLikesList(0);
    }

    /**
     * An addToExisting of 1 appends the next page after a null placeholder row. Any other value
     * requests from offset 0 and replaces the list once the response arrives. Each request asks
     * for 30 users.
     */
    public void fetchLikesList(final int addToExisting) {
        errorTv.setVisibility(View.VISIBLE);
        int offset = 0;
        int count = 30;
        errorTv.setText("Loading...");
        if (addToExisting == 1) {
            userList.add(null);
            adapter.notifyItemInserted(userList.size() - 1);
            // The offset counts real rows only. For example, with 30 users shown, adding the
            // placeholder makes the size 31 and the offset 30.
            offset = userList.size() - 1;
        }
        // The session id, user id and search are URL-encoded, while the post id and the numbers go
        // in as they are. The visibility is Members for approved users and Public otherwise.
        String URL = "https://api.example/community/api/fetchLikesList" + "?sid=" + encodeParam(Prefs.get().getSid()) + "&pid=" + post.pid + "&uid=" + encodeParam(String.valueOf(Prefs.get().getUid()))
                + "&offset=" + offset + "&count=" + count + "&search=" + encodeParam(search) + "&visibility=" + (Prefs.get().isApproved()? "Members" : "Public");
        VolleySingleton.getInstance(mContext).
                addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // The placeholder is removed first. After removal the list size equals
                            // the placeholder's old index, which is why that size is passed to
                            // notifyItemRemoved.
                            if (addToExisting == 1) {
                                userList.remove(userList.size() - 1);
                                adapter.notifyItemRemoved(userList.size());
                            }
                            JSONObject object = new JSONObject(response);
                            JSONArray feedArray = object.getJSONArray("likes");
                            // A full reload clears the old rows only now, so the previous list
                            // stays visible while the request runs.
                            if (addToExisting != 1) {
                                userList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject likes = (JSONObject) feedArray.get(i);
                                User p = Constants.gson.fromJson(likes.toString(), User.class);
                                userList.add(p);
                                adapter.notifyItemInserted(userList.indexOf(p));
                            }
                            // Checked after appending too, so the empty message shows only when no
                            // user is listed at all.
                            if (userList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("This list is Empty");
                            } else {
                                errorTv.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after every successful response, even when parsing threw, so the
                        // adapter is always told this load finished.
                        adapter.setLoaded();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The placeholder is dropped on failure too, so no null row stays in the
                        // list.
                        if (addToExisting == 1) {
                            userList.remove(userList.size() - 1);
                            adapter.notifyItemRemoved(userList.size());
                        }
                        // The error text and retry button show only when no HTTP response arrived
                        // at all.
                        if (error.networkResponse == null) {
                            showError("Check your Internet connection.");
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }));
    }

    /**
     * Null becomes an empty parameter. Java always supports UTF-8, so the checked exception is
     * rethrown unchecked.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converts dp to pixels using the screen density; for example, 1 dp becomes 3 px at density
     * 3.0.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
