/*
 * Shows the signed-in user's notifications for the current samaj in a single-column list with
 * pull-to-refresh, paging and a clear-all action. onViewCreated finds the views, builds a
 * NotificationAdapter over notificationList and posts the first fetchList(0). fetchList(0)
 * replaces the list, while fetchList(1), run from the adapter's load-more callback, appends the
 * next page behind a temporary null row. Every server call takes uid and sid from Prefs, and page
 * requests also send the static search string.
 */
package com.zalvevik.samaj.activities.main_activity.notifications;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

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
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so one value is shared by every instance of the fragment; it is appended as is to
     * the query of each page request.
     */
    public static String search = "";

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter as its data; each change here is followed by a matching notify call so
     * the RecyclerView stays in step.
     */
    private List<Notification> notificationList;
    private NotificationAdapter adapter;
    TextView errorTv, title, clear;
    Button retry;
    String type = "";
    SwipeRefreshLayout swipeRefreshLayout;
    AdView adView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onResume() {
        // Sets the title on every resume, not only when the view is first created.
        getActivity().setTitle("Notifications");
        super.onResume();
    }

    //....showing error with retry button for Internet connection...
    private void showError(String error) {
        // Any exception from updating these views is caught and ignored, so a failed update leaves
        // the screen as it was.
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
        getActivity().setTitle("Notifications");
        retry = (Button) view.findViewById(R.id.retry);
        errorTv = (TextView) view.findViewById(R.id.errorTv);
        title = (TextView) view.findViewById(R.id.title);
        clear = (TextView) view.findViewById(R.id.clear);
        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4179A74915423AB4E4505E1669DE3D5")
                .build();
        adView.loadAd(adRequest);
        title.setText("Notifications");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        retry.setVisibility(View.INVISIBLE);
        // One span makes the grid a plain vertical list; the same count goes to the spacing
        // decoration with a 1dp gap.
        int spanCount = 1;
        notificationList = new ArrayList<>();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new Constants.GridSpacingItemDecoration(spanCount, Constants.dpToPx(getActivity(), 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same list object this fragment edits in fetchList and in clear.
        adapter = new NotificationAdapter((AppCompatActivity) getActivity(), notificationList, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SwipeScrollAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is fetched one second after the adapter asks for it, through a
                // Handler on the thread that called onLoadMore.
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
        // Posting waits until the layout has been laid out, so the spinner can be shown for the
        // first load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Fetching data from server
                swipeRefreshLayout.setRefreshing(true);
                fetchList(0);
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Clear all Notifications")
                        .setMessage("All the notifications will be permanently deleted.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                Constants.requestURL(getActivity(), "https://app-server.example/samaj/api/clearNotifications?uid=" + Prefs.get().getUid()
                                        + "&sid=" + Prefs.get().getSid(), new Constants.VolleyResponse() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The size is read before clear() so
                                        // notifyItemRangeRemoved covers every row that was shown;
                                        // with 7 items it removes 7 rows from position 0.
                                        int i = notificationList.size();
                                        notificationList.clear();
                                        adapter.notifyItemRangeRemoved(0, i);
                                        // The reply can arrive after the fragment has left its
                                        // activity, so refresh is asked for only while
                                        // getActivity() is not null.
                                        if(getActivity() != null)
                                            ((MainActivity) getActivity()).refresh();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                                            Toast.makeText(getActivity(), "You are not authorized.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Sets the spinner itself because the retry button also calls this method, and a tap does
        // not start the swipe spinner.
        swipeRefreshLayout.setRefreshing(true);
        fetchList(0);
    }

    /**
     * Pass 1 to append the next page and 0 to replace the list; the same flag decides whether the
     * null loading row is added and later removed.
     */
    public void fetchList(final int addToExisting) {
        if (addToExisting == 1) {
            // A null entry stands for the loading row at the bottom; it has to be removed before
            // the parsed items are added.
            notificationList.add(null);
            adapter.notifyItemInserted(notificationList.size() - 1);
        }
        // "..." fills the message area while the request runs.
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText("...");
        int offset = 0;
        int count = 10;
        if (addToExisting == 1) {
            // The offset leaves out the loading row: with 10 notifications shown the size is 11
            // after the null is added, so the offset is 10.
            offset = notificationList.size() - 1;
        }
        String URL = "https://app-server.example/samaj/api/fetchNotificationsList?uid=" + Prefs.get().getUid() + "&sid=" + Prefs.get().getSid()
                + "&offset=" + offset + "&search=" + search + "&count=" + count;
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(
                new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retry.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            if (addToExisting == 1) {
                                // Removing the last element drops the loading row; after removal
                                // the size equals that row's old index, which is what
                                // notifyItemRemoved needs.
                                notificationList.remove(notificationList.size() - 1);
                                adapter.notifyItemRemoved(notificationList.size());
                            }
                            JSONObject obj = new JSONObject(response);
                            JSONArray array = obj.getJSONArray("notifications");
                            // A full reload clears only after a reply has arrived, so a failed
                            // refresh keeps the old rows on screen.
                            if (addToExisting == 0) {
                                notificationList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = (JSONObject) (array.get(i));
                                Notification p = Constants.gson.fromJson(object.toString(),Notification.class);
                                notificationList.add(p);
                                adapter.notifyItemInserted(notificationList.size() - 1);
                            }
                            // An empty page during an append still leaves earlier rows, so this
                            // message shows only when the whole list is empty.
                            if (notificationList.size() == 0) {
                                errorTv.setVisibility(View.VISIBLE);
                                errorTv.setText("There are no more notifications here");
                            } else errorTv.setVisibility(View.INVISIBLE);
                            // Tells the adapter the load is over; the error listener does the
                            // same.
                            adapter.setLoaded();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse failure the loading row is already gone and nothing new
                            // is added, so earlier rows stay.
                            Log.e("JSON PARSE ERROR", e.getLocalizedMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (addToExisting == 1) {
                            notificationList.remove(notificationList.size() - 1);
                            adapter.notifyItemRemoved(notificationList.size());
                        }
                        // Only failures with no HTTP response show the connection error and retry
                        // button; other errors just stop the spinner.
                        if (error.networkResponse == null)
                            showError("Check your Internet connection.");
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setLoaded();
                    }
                }));
    }
}
