/*
 * Shows a scrolling list of posts for one post category, whose id comes from the fragment
 * arguments, and loads them from a server with Volley, supporting pull-to-refresh, a retry button
 * and page-by-page loading on scroll. onViewCreated connects the RecyclerView and PostAdapter to
 * the shared postList and starts the first fetch. fetchPostsList builds its request address
 * through setURL into the URL field, then either replaces postList or appends to it, inserting an
 * ad placeholder before every second post. While the fragment is resumed, a broadcast with action
 * "com.zalvevik.samaj.HomeReceiver" triggers a refresh. fetchPostCategory replaces the activity
 * title with the category name.
 */
package com.zalvevik.samaj.activities.main_activity.home.Posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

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
import com.zalvevik.samaj.models.Post;
import com.zalvevik.samaj.models.PostCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private PostAdapter adapter;
    Button retry;
    TextView errorTv;
    private List<Post> postList;
    /**
     * Category id, -1 until onViewCreated reads it from the arguments; both the category request
     * and the post list request send it.
     */
    int pcid =-1;

    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Registered in onResume and unregistered in onPause, so a broadcast reloads the list only
     * while the fragment is in the foreground.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
    /**
     * Returns true when the first visible item is position 0 or the list is empty; the cast works
     * because the manager is a GridLayoutManager, a LinearLayoutManager subclass; onViewCreated
     * must have run first so mLayoutManager and postList are set.
     */
    public boolean isScrollAtTop() {
        boolean isAtTop = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition() == 0 ;
        if(postList.size()==0)
            return true;
        return isAtTop;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so each resume/pause cycle registers the
        // receiver exactly once.
        getActivity().registerReceiver(receiver, new IntentFilter("com.zalvevik.samaj.HomeReceiver"));
    }
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    private void showError(String error) {
        errorTv.setText(error);
        retry.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.VISIBLE);
    }
    /**
     * INVISIBLE rather than GONE keeps the space of the retry button and message in the layout.
     */
    private void hideError() {
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so a missing "pcid" argument queries
        // category 0 rather than keeping -1.
        pcid = getArguments().getInt("pcid");
        getActivity().setTitle("Posts");
        retry  =  view.findViewById(R.id.retry);
        errorTv  =  view.findViewById(R.id.errorTv);
        recyclerView =   view.findViewById(R.id.recycler_view);
        // The floating button reacts to list scrolling only when the host is MainActivity; other
        // hosts skip it.
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).fab.attachToRecyclerView(recyclerView);
            ((MainActivity)getActivity()).fab.show(true);
        }
        swipeRefreshLayout =  view.findViewById(R.id.swipe_refresh_layout);

        retry.setVisibility(View.INVISIBLE);
        postList = new ArrayList<>();
        // A grid with a span count of 1 lays out a single column, and isScrollAtTop depends on
        // this manager type.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration( 1, Constants.dpToPx(getActivity(),1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new PostAdapter(getActivity(),postList,recyclerView);
        recyclerView.setAdapter(adapter);
        // When the adapter asks for more, fetchPostsList(1) runs after a 1000 ms delay and appends
        // the next page.
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchPostsList(1);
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
        // Posting to the layout queue lets the spinner show once the view is attached; the first
        // fetch uses mode 0, which replaces the list.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        fetchPostsList(0);

                    }
                }
        );



        fetchPostCategory();


    }
    public  void fetchPostCategory(){
        // Errors are ignored, and parse failures only print a stack trace, so in both cases the
        // title stays "Posts".
        Constants.requestURL(getActivity(), "https://community.example/app/api/fetchPostCategory?pcid="+pcid, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    PostCategory pc = Constants.gson.fromJson(response, PostCategory.class);
                    getActivity().setTitle(pc.name);
                }
                catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    public void smoothScroll(){
        recyclerView.smoothScrollToPosition(-10);
    }


    @Override
    public void onRefresh() {
        JZVideoPlayer.releaseAllVideos();
        swipeRefreshLayout.setRefreshing(true);
        fetchPostsList(0);
    }

    /**
     * Holds the most recently built request address; setURL overwrites it and fetchPostsList reads
     * it right after that call.
     */
    public  String URL="" ;
    /**
     * visibility is "Public" only when the user is neither approved nor a developer, otherwise
     * "Members"; for example, offset 10 and count 10 request the second page of ten posts.
     */
    public void setURL(int offset, int count){
        URL = "https://community.example/app/api/fetchPostList?sid=" + Prefs.get().getSid() +
                "&uid="+Prefs.get().getUid()+"&offset=" + offset + "&pcid="+ pcid +
                "&count=" + count + "&visibility=" + (!Prefs.get().isApproved() && !Prefs.get().isDeveloper() ? "Public" : "Members");

    }

    /**
     * addToExisting 1 appends the next page and first adds a null row at the end as a loading
     * item; 0 replaces the list and resets adapter.loadedAll to false.
     */
    private void fetchPostsList(final int addToExisting)  {
        if(addToExisting==1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }
        else
            adapter.loadedAll=false;

        // show a loading message while the request runs
        errorTv.setVisibility(View.VISIBLE);
        // Pages hold 10 posts. The offset counts only real posts and skips the null loading row
        // and ad placeholders: 10 posts with 4 ads and the loading row give offset 10.
        int  offset=0,count=10;
        errorTv.setText("Loading...");
        if(addToExisting==1 )
            for (Post p : postList) if (p != null && !p.isAd) offset++;

        setURL(offset, count);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(
                new VolleyStringRequest(Request.Method.GET, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    retry.setVisibility(View.INVISIBLE);
                                    swipeRefreshLayout.setRefreshing(false);

                                    // The loading row is removed before the JSON is parsed, so it
                                    // goes away even when parsing fails; after the removal, size()
                                    // equals the removed row's old index.
                                    if (addToExisting==1) {
                                        //   Remove loading item
                                        postList.remove(postList.size() - 1);
                                        adapter.notifyItemRemoved(postList.size());
                                    }
                                    // Get all posts array
                                    JSONObject obj = new JSONObject(response);

                                    JSONArray array= obj.getJSONArray(("posts"));

                                    /* if it's not an "add to list" request, then remove all the current items */
                                    if(addToExisting==0) {
                                        // The old posts stay on screen until a response arrives
                                        // and are cleared only then.
                                        postList.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The post counter restarts on each page, so a page of 10
                                    // posts gets 4 ads, placed before its 3rd, 5th, 7th and 9th
                                    // posts.
                                    for (int i = 0; i < array.length(); i++) {
                                        Post p = Constants.gson.fromJson(((JSONObject)array.get(i)).toString(), Post.class);
                                        // insert an ad placeholder before every second post
                                        if (i != 0 && i%2==0) {
                                            postList.add(new Post(true));
                                            adapter.notifyItemInserted(postList.size() - 1);
                                        }
                                        postList.add(p);
                                        adapter.notifyItemInserted(postList.size() - 1);
                                    }
                                    // The "no posts" message appears only when the whole list is
                                    // empty, not when an appended page is empty.
                                    if(postList.size()==0){
                                        errorTv.setVisibility(View.VISIBLE);
                                        errorTv.setText("There are no posts here");
                                    }
                                    else
                                        errorTv.setVisibility(View.INVISIBLE);

                                    adapter.setLoaded();
                                    // An empty page sets loadedAll, and the next replace fetch
                                    // sets it back to false.
                                    if(array.length()==0)
                                        adapter.loadedAll=true;


                                } catch (JSONException e) {
                                    // Parse errors are only logged; the spinner and retry button
                                    // were already updated at the top of the try.
                                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the loading row is removed as in the success path; the
                        // connection message shows only when there is no network response, so
                        // server error codes just stop the spinner.
                        if (addToExisting==1) {
                            //   Remove loading item
                            postList.remove(postList.size() - 1);
                            adapter.notifyItemRemoved(postList.size());
                        }
                        if (error.networkResponse == null)
                            showError("Check your Internet connection.");
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();
                    }
                }));

    }

}
