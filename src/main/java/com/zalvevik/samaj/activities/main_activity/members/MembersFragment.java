/*
 * Lists community members in a one-column grid, loading pages of 30 and appending more whenever
 * the adapter asks for them. fetchMembersList(0) requests offset 0 and replaces the list.
 * fetchMembersList(1) adds a null loading row, requests from the end of the list, and removes that
 * row when the reply arrives. The static search text goes with every request, and visibility asks
 * for "Members" for approved users and developers and "Public" for everyone else. The adapter's
 * loadedAll flag is set once a page comes back empty and cleared by every reload.
 */
package com.zalvevik.samaj.activities.main_activity.members;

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
import com.zalvevik.samaj.models.Designation;
import com.zalvevik.samaj.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members of the current samaj, paged and searchable from the toolbar (MainActivity sets search and
 * calls fetchMembersList(0)). Admins and developers get the samaj's designations in every card's
 * spinner.
 */
public class MembersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance and can be set from outside the fragment. It is
     * URL-encoded before sending.
     */
    public static String search = "";

    Button retry;
    TextView errorTv;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * May end with one null entry while a page is loading. Every change here is followed by a
     * notify call on the adapter, which was given this list.
     */
    private List<User> memberList;
    /**
     * Handed to the adapter in its constructor. fetchDesignations refills this same object rather
     * than replacing it.
     */
    private List<Designation> designations;
    private MembersAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    private void showError(String error) {
        errorTv.setText(error);
        retry.setVisibility(View.VISIBLE);
        errorTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and by the retry button. Either way the list reloads from
        // the first page.
        swipeRefreshLayout.setRefreshing(true);
        fetchMembersList(0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Members");

        // This screen shows no banner.
        view.findViewById(R.id.adBannerView).setVisibility(View.GONE);
        retry = view.findViewById(R.id.retry);
        errorTv = view.findViewById(R.id.errorTv);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);

        memberList = new ArrayList<>();
        designations = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MembersAdapter(getActivity(), memberList, recyclerView, designations);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested one second after the adapter asks for it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchMembersList(1);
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
        // Posted to the view, so the refresh indicator and the first load run after the layout is
        // in place.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMembersList(0);
            }
        });
        fetchDesignations();
    }

    /**
     * The designations fill the list the adapter's spinners share; the cards are bound again so each
     * spinner selects its member's designation.
     */
    private void fetchDesignations() {
        Constants.requestURL(getActivity(), "https://community.example/samaj/api/fetchDesignationList?sid=" + Prefs.get().getSid()
                + "&uid=" + Prefs.get().getUid(), new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("designations");
                    // Cleared first, so a repeated load does not duplicate entries.
                    designations.clear();
                    for (int i = 0; i < array.length(); i++) {
                        designations.add(Constants.gson.fromJson(array.get(i).toString(), Designation.class));
                    }
                    adapter.notifyDesignationsAdapter();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 0 reloads the list for the current search, 1 appends the next page after a loading row.
     */
    public void fetchMembersList(final int addToExisting) {
        // Returns early when the fragment is detached or its views are not set up yet. The request
        // callbacks use errorTv, the list and the adapter.
        if (!isAdded() || errorTv == null)
            return;
        if (addToExisting == 1) {
            // The null entry is the loading row shown at the bottom.
            memberList.add(null);
            adapter.notifyItemInserted(memberList.size() - 1);
        } else
            adapter.loadedAll = false;
        // "Loading..." is shown for every request, page loads included. It is hidden after a reply
        // that leaves members in the list.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText("Loading...");
        int offset = 0;
        int count = 30;
        if (addToExisting == 1)
            offset = memberList.size() - 1;

        String URL = "https://community.example/samaj/api/fetchMembersList?sid=" + Prefs.get().getSid()
                + "&uid=" + Prefs.get().getUid() + "&offset=" + offset + "&count=" + count + "&search=" + Uri.encode(search)
                + "&visibility=" + (Prefs.get().isApproved() || Prefs.get().isDeveloper() ? "Members" : "Public");
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            if (addToExisting == 1) {
                                // The loading row is removed before parsing, so a parse failure
                                // does not leave it behind.
                                memberList.remove(memberList.size() - 1);
                                adapter.notifyItemRemoved(memberList.size());
                            }
                            JSONArray members = new JSONObject(response).getJSONArray("members");
                            // On a reload the old rows are cleared only once the reply has
                            // arrived, so they stay visible while the request runs.
                            if (addToExisting == 0) {
                                memberList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < members.length(); i++) {
                                User p = Constants.gson.fromJson(members.get(i).toString(), User.class);
                                memberList.add(p);
                                adapter.notifyItemInserted(memberList.size() - 1);
                            }
                            if (memberList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("There are no members to show");
                            } else
                                errorTv.setVisibility(View.INVISIBLE);
                            // Only an empty page marks the end. Traced: a page of 12 leaves
                            // loadedAll false, so one more request returns 0 rows and then paging
                            // stops.
                            if (members.length() == 0)
                                adapter.loadedAll = true;
                            // Called on both the success and error paths once the request has
                            // finished.
                            adapter.setLoaded();
                        } catch (JSONException e) {
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (addToExisting == 1) {
                    memberList.remove(memberList.size() - 1);
                    adapter.notifyItemRemoved(memberList.size());
                }
                // With no HTTP response, the connection message and retry button are shown. For a
                // server error reply the text is hidden and no message appears.
                if (error.networkResponse == null)
                    showError("Check your Internet connection.");
                else
                    errorTv.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        }));
    }
}
