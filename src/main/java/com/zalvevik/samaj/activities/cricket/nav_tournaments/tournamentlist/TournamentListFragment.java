/*
 * Shows a paged, searchable list of tournaments fetched from a web API, with pull-to-refresh and
 * scroll-to-load-more. onViewCreated wires the RecyclerView, adapter and listeners. After that,
 * fetchList(0) replaces the list and fetchList(1) appends the next page when the adapter reports a
 * load-more. Both paths share postList with the adapter. During an append, a null entry at its end
 * stands for the loading row, and it is removed when the response or the error arrives. The static
 * search string is read each time a request is built, and onResume reloads from the start.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.tournamentlist;

import android.content.Intent;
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
import com.zalvevik.samaj.activities.cricket.nav_tournaments.AddTournamentActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Tournament;
import com.melnykov.fab.FloatingActionButton;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentListFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener {


    private TournamentAdapter adapter;
    private RecyclerView recyclerView;
    FloatingActionButton fab;
    SwipeRefreshLayout swipeRefreshLayout;
    Button retry;
    TextView errorTv;

    /**
     * The same list instance is handed to the adapter, so every add, remove or clear here is
     * followed by the matching notify call to keep the rows in step.
     */
    private List<Tournament> postList;
    /**
     * Filled from the "sid" fragment argument; it stays empty when no arguments are given, and it
     * is sent as a query parameter.
     */
    String sid = "";
    String type = "";
    /**
     * Static, so every instance shares one value; it is URL-encoded into each request at build
     * time.
     */
    public static String search = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cricket_tournaments, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from offset 0 every time the fragment becomes visible again, for example on
        // coming back from AddTournamentActivity.
        onRefresh();
    }

    private void showError(String error){
        try{
            errorTv.setText(error);
            retry.setVisibility(View.VISIBLE);
            errorTv.setVisibility(View.VISIBLE);
        }catch (Exception e){
        }
    }

    private void hideError(){
        retry.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        retry = view.findViewById(R.id.retry);
        errorTv = view.findViewById(R.id.errorTv);
        errorTv.setText(R.string.tournaments_intro);

        recyclerView = view.findViewById(R.id.recycler_view);
        fab = view.findViewById(R.id.fab);
        fab.attachToRecyclerView(recyclerView);

        fab.show(true);

        // When there are no arguments, sid keeps its empty default.
        if(getArguments() != null){
            sid = getArguments().getString("sid");
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), AddTournamentActivity.class);
                startActivity(myIntent);
            }
        });
        fab.setVisibility(View.GONE);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);

        postList = new ArrayList<>();

        // A grid with one span behaves as a single-column list; the decoration adds 1dp spacing
        // around that one column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(1, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new TournamentAdapter((AppCompatActivity) getActivity(), postList, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Waits 1000 ms before requesting the next page, so the loading row inserted by
                // fetchList(1) is visible during that time.
                new Handler().postDelayed(new Runnable() {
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

        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        swipeRefreshLayout.setOnRefreshListener(this);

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
     * addToExisting 0 replaces the list from offset 0, and 1 appends the next page of up to 10
     * items. synchronized covers only building and queueing the request; the callbacks run later,
     * outside this lock.
     */
    public synchronized void fetchList(int addToExisting) {

        if (addToExisting==1) {
            // The null entry is the loading footer; the response and error handlers both remove
            // the last element, which assumes it is still this footer.
            postList.add(null);
            adapter.notifyItemInserted(postList.size() - 1);
        }
        errorTv.setVisibility(View.VISIBLE);
        int offset=0;
        int count=10;
        errorTv.setText(R.string.tournaments_intro);

        // The footer is excluded from the offset: with 10 tournaments loaded, the list has 11
        // entries after the null is added, so offset = 11 - 1 = 10.
        if(addToExisting==1) offset = postList.size()-1;

        // the search text is user input, so it is encoded before going into the query string
        String searchParam = search;
        try {
            searchParam = URLEncoder.encode(search, "UTF-8");
        } catch (Exception e) {
        }

        // uid comes from Prefs, count is the page size, and offset and search select which slice
        // of the results the server returns.
        String URL = "https://api.example/app/api/fetchTournamentsList?uid="+ Prefs.get().getUid()+"&sid="+ sid +"&offset=" + offset +"&search="+searchParam+ "&count="+count;

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                retry.setVisibility(View.INVISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                try {

                    // The footer is removed before parsing, so it is gone even if the body later
                    // fails to parse.
                    if (addToExisting==1) {
                        postList.remove(postList.size() - 1);
                        adapter.notifyItemRemoved(postList.size());
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("list");
                    // getJSONArray throws before this point if "list" is missing, so in that case
                    // the old rows are kept rather than cleared.
                    if(addToExisting==0) {
                        postList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        // Each array element is turned back into a string and mapped by Gson onto
                        // Tournament, then inserted as its own row.
                        Tournament p = Constants.gson.fromJson(object.toString(), Tournament.class);
                        postList.add(p);
                        adapter.notifyItemInserted(postList.size() - 1);
                    }
                    // An empty result brings back the intro text in place of the list.
                    if(postList.size()==0) {
                        errorTv.setVisibility(View.VISIBLE);
                        errorTv.setText(R.string.tournaments_intro);
                    }else errorTv.setVisibility(View.INVISIBLE);
                    adapter.setLoaded();
                }
                catch (JSONException e) {
                    Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (addToExisting==1) {
                    postList.remove(postList.size() - 1);
                    adapter.notifyItemRemoved(postList.size());
                }
                // The message appears only when there was no HTTP response at all; a server error
                // status just stops the spinner.
                if(error.networkResponse==null)showError("Check your Internet connection.");
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoaded();
            }
        });

        // The request goes onto the app-wide Volley queue, and both listeners are called later,
        // after the response or failure.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

    }

}
