/*
 * Shows the signed-in user's chat members in a one-column list with pull-to-refresh, a retry
 * button and paging. onViewCreated builds the list, adapter and listeners, then posts a first
 * fetchList(0). Swipe and retry both go through onRefresh, which reloads from the start. The
 * adapter's load-more callback waits one second, then calls fetchList(1) to append. fetchList
 * sends a Volley GET and either replaces or extends postList, which the adapter shares. It drops
 * any reply whose search text no longer matches the static search field.
 */
package com.zalvevik.samaj.activities.chats_activity.chat_members;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMemberListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private List<User> postList;
    private RecyclerView recyclerView;
    private ChatMemberAdapter adapter;
    private TextView other;
    Button retry;
    SwipeRefreshLayout swipeRefreshLayout;
    String type = "";
    /**
     * Public static, so one value is shared by every instance; fetchList puts it in the query and
     * compares it again when the reply arrives.
     */
    public static String search = "";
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


    /**
     * Shows the message together with the retry button; any exception raised while touching the
     * views is ignored.
     */
    private void showError(String error) {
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Join your community");

        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);

        AdView adView = (AdView) view.findViewById(R.id.adView);
        // Loads a banner ad; the builder marks one device as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F4179A74915423AB4E4505E1669DE3D5").build();
        adView.loadAd(adRequest);

        other = (TextView) view.findViewById(R.id.other);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        retry.setVisibility(View.INVISIBLE);

        postList = new ArrayList<>();
        // A grid with a span of 1 works as a single-column list; the decoration adds 1dp spacing
        // to that one column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter holds this same postList, so fetchList changes the list in place and then
        // calls the matching notify methods.
        adapter = new ChatMemberAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms before asking for the next page in append mode.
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

        // Posting runs this once the layout is attached, so the spinner is visible while the first
        // page loads with offset 0.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList(0);
            }
        });


        try {
            // Forces the soft keyboard open; a failure is only printed.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    /**
     * addToExisting 1 appends the next page after a loading row; 0 loads the first page and
     * replaces the list once the reply is parsed.
     */
    public void fetchList(final int addToExisting) {

        // a null entry shows the loading row at the end of the list
        if (addToExisting == 1) {
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }

        errorTv.setVisibility(View.VISIBLE);

        int offset=0;
        int count=10;
        // "..." stays in errorTv while the request is in flight.
        errorTv.setText("...");

        if (addToExisting == 1) {
            // The null just added is not counted: 10 users plus the loading row gives a size of
            // 11, so offset is 10 and count 10 asks for entries 10 to 19.
            offset = postList.size() - 1;
        }

        // Captures the search text this request was made for.
        final String asked = search;
        // The query carries uid and sid from Prefs, the offset, the raw search text and a page
        // size of 10.
        String URL = "https://samajbooks.com/samaj/api/fetchMyMembersList?uid=" + Prefs.get().getUid() + "&sid=" + Prefs.get().getSid() + "&offset=" + offset + "&search=" + search+"&count="+count;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!asked.equals(search)) return; // the answer to a search typed over since

                        retry.setVisibility(View.INVISIBLE);

                        swipeRefreshLayout.setRefreshing(false);
                        try {

                            // remove(null) drops the loading row appended last, so its old index
                            // equals the new size: with 11 entries, removal leaves size 10 and
                            // notifies position 10.
                            if (addToExisting == 1 && postList.remove(null)) {
                                adapter.notifyItemRemoved(postList.size());
                            }

                            JSONObject jsonobject = new JSONObject(response);
                            // A missing "members" key throws JSONException, which is logged below,
                            // and the list stays unchanged.
                            JSONArray posts = jsonobject.getJSONArray("members");
                            // Clearing only after the array is read means old rows stay on screen
                            // until a valid reply arrives.
                            if (addToExisting == 0) {
                                postList.clear();
                                adapter.notifyDataSetChanged();
                            }

                            for (int i = 0; i < posts.length(); i++) {

                                // Each element is turned back into a string and parsed by Gson
                                // into a User.
                                User p = Constants.gson.fromJson(((JSONObject) posts.get(i)).toString(), User.class);
                                postList.add(p);
                                adapter.notifyItemInserted(postList.size() - 1);

                            }

                            // The empty message appears only when no rows remain after the merge,
                            // for example on a refresh that returns an empty array.
                            if (postList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("There are no memebers to show here. You can chat with members of your joined communities only.");
                            } else {
                                errorTv.setVisibility(View.INVISIBLE);
                            }

                            // Called on both the success path and the error path, once the list
                            // has settled.
                            adapter.setLoaded();

                        } catch (JSONException e) {

                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Removes the loading row in the same way as the success path.
                if (addToExisting == 1 && postList.remove(null)) {
                    adapter.notifyItemRemoved(postList.size());
                }

                // A null networkResponse means no HTTP reply came back at all; a server error
                // reply shows no message but still stops the spinner.
                if(error.networkResponse==null){
                    showError("Check your Internet connection.");
                }

                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }

        }));
    }


}
