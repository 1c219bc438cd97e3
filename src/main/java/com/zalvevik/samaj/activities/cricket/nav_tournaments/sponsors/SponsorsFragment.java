/*
 * Shows a tournament's sponsors as sectioned cards in a two-column grid, and lets permitted users
 * add new sponsor titles. onCreateView sets up the views and adapter, decides editability and
 * starts fetchSponsors. onResume and pull-to-refresh start the same fetch. fetchSponsors flattens
 * the server response into sponsorsData, the list the adapter displays. The add-title dialog posts
 * the new title and, on success, refreshes the list.
 */
package com.zalvevik.samaj.activities.cricket.nav_tournaments.sponsors;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.custom.CricketFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.Sponsor;
import com.zalvevik.samaj.models.SponsorHeader;
import com.zalvevik.samaj.models.SponsorSection;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SponsorsFragment extends CricketFragment implements SwipeRefreshLayout.OnRefreshListener {

    Unbinder unbinder;
    @BindView(R.id.rvMatches)
    RecyclerView recyclerView;
    @BindView(R.id.adBannerView)
    RelativeLayout adBannerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.spinnerFilter)
    Spinner spinnerFilter;
    @BindView(R.id.viewEmpty)
    View viewEmpty;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDetail)
    TextView tvDetail;
    @BindView(R.id.fab)
    TextView fab;

    private boolean loadingData = false;
    private int tournamentId;
    /**
     * Passed to the adapter at creation and rebuilt in place by fetchSponsors, which then calls
     * notifyDataSetChanged, so the same list instance is what the grid displays.
     */
    List<SponsorSection> sponsorsData = new LinkedList<>();
    SponsorsAdapter adapter;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    MaterialDialog dialog;
    /**
     * Read by onCreateView as a caller's veto, then overwritten with the final decision;
     * fetchSponsors uses that final value to decide whether each section gets an add-button card.
     */
    boolean isEditable = true;

    /**
     * Only restricts the fab when called before onCreateView, because onCreateView recomputes the
     * flag from the tournament and the user.
     */
    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the standings layout, so the ad banner and filter spinner it contains are hidden
        // just below.
        View rootView = inflater.inflate(R.layout.fragment_standings, container, false);
        ButterKnife.bind(this, rootView);

        adBannerView.setVisibility(View.GONE);
        spinnerFilter.setVisibility(View.GONE);
        adapter = new SponsorsAdapter(R.layout.sponsor_card, R.layout.raw_sponsor_header, sponsorsData,this);
        // Two columns per row; headers and cards both flow through this grid as items of the same
        // list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter.openLoadAnimation(2);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyViewVisibility(true);
        fab.setText("Add New Sponsor Title");

        // Editing needs the caller's permission and either tournament admin rights (isAdmin == 1)
        // or a developer account; failing either hides the fab.
        if (isEditable && (tournament.isAdmin == 1 || Prefs.get().isDeveloper())) {
            fab.setVisibility(View.VISIBLE);
            isEditable = true;
        } else {
            isEditable = false;
            fab.setVisibility(View.GONE);
        }
        // Any status of 1 or more locks editing even for admins, overriding the result above.
        if (tournament.status >= 1) {
            fab.setVisibility(View.GONE);
            isEditable = false;
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoDismiss(false) keeps the dialog open after Save, so it closes only when the
                // request succeeds or the user cancels; on failure the typed title stays for a
                // retry.
                dialog = new MaterialDialog.Builder(getActivity())
                        .title("Add New Sponsor Title")
                        .autoDismiss(false)
                        .input("Sponsor Title", "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Ignores further Save taps while a request is in flight; both
                                // response paths clear the flag so a new attempt is possible.
                                if (!adding) {
                                    adding = true;
                                    SponsorHeader header = new SponsorHeader();
                                    header.setStamp();
                                    header.uid = Prefs.get().getUid();
                                    header.toid = tournament.toid;
                                    header.title = input.toString();
                                    // The header's getParams output is appended directly as the
                                    // query string.
                                    String URL = "https://cricket-league.example/samaj/api/addTournamentSponsorTitle" + header.getParams();
                                    System.out.println(URL);
                                    Constants.requestURL(getActivity(), URL, new Constants.VolleyResponse() {
                                        @Override
                                        public void onResponse(String response) {
                                            // On success the list is refetched before the dialog
                                            // closes, so the new title appears once that fetch
                                            // returns.
                                            adding = false;
                                            System.out.println(response);
                                            onRefresh();
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            // Leaves the dialog open and only shows a toast, and
                                            // only while the fragment is still attached to an
                                            // activity.
                                            adding = false;
                                            if (getActivity() != null)
                                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        })
                        .positiveText("Save")
                        .negativeText("Cancel")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .build();
                dialog.show();
            }
        });
        // onResume also calls onRefresh, so the first display sends two fetches; each response
        // clears and rebuilds the list, so whichever arrives last is shown.
        fetchSponsors();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        fetchSponsors();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * true fills the shared empty-state view with sponsor artwork and intro text; false just hides
     * it.
     */
    private void emptyViewVisibility(boolean b) {
        if (b) {
            System.gc();
            viewEmpty.setVisibility(View.VISIBLE);
            ivImage.setImageResource(R.drawable.sponsor);
            tvTitle.setText("Tournament Sponsors");
            tvDetail.setText(R.string.sponsors_intro);
        } else
            viewEmpty.setVisibility(View.GONE);
    }

    boolean adding = false;
    private boolean initSpinListener = true;

    public void fetchSponsors() {
        loadingData = true;
        // Falls back to an empty toid when no tournament is set, and the request is still sent.
        String toid = "";
        if (tournament != null)
            toid = tournament.toid;
        swipeRefreshLayout.setRefreshing(true);
        String URL = "https://cricket-league.example/samaj/api/fetchTournamentSponsors?uid=" + Prefs.get().getUid() + "&toid=" + toid + "&sid=" + Prefs.get().getSid();
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                loadingData = false;
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    // Clears and notifies before parsing, so the grid empties immediately instead
                    // of showing stale items during the rebuild.
                    sponsorsData.clear();
                    adapter.notifyDataSetChanged();
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // getString returns a nested object as its JSON text, which Gson then
                        // parses into a SponsorHeader.
                        SponsorHeader header = Constants.gson.fromJson(obj.getString("header"), SponsorHeader.class);
                        // Flattens each entry into one header item followed by its sponsors; for
                        // example two titles with 3 and 0 sponsors give 1+3 and 1+0 items, plus
                        // one add card per title when editable, for 7 in all.
                        sponsorsData.add(new SponsorSection(true, header.title, header));
                        JSONArray sponsorsArray = obj.getJSONArray("sponsors");
                        for (int j = 0; j < sponsorsArray.length(); j++) {
                            Sponsor sponsor = Constants.gson.fromJson(sponsorsArray.get(j).toString(), Sponsor.class);
                            sponsorsData.add(new SponsorSection(sponsor));
                        }
                        // The add card copies the header's title, toshid and toid so the adapter
                        // can tell which section a new sponsor belongs to.
                        if (isEditable) {
                            Sponsor addNew = new Sponsor();
                            addNew.title = header.title;
                            addNew.toshid = header.toshid;
                            addNew.toid = header.toid;
                            addNew.isAddButton = true;
                            sponsorsData.add(new SponsorSection(addNew));
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    // With editing on, every title yields at least two items, so the empty view
                    // appears only when the server returns no titles at all.
                    if (sponsorsData.size() == 0)
                        emptyViewVisibility(true);
                    else
                        emptyViewVisibility(false);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                loadingData = false;
                // A failed request keeps whatever was already shown and falls back to the empty
                // view only if nothing had been loaded.
                if (sponsorsData.size() == 0)
                    emptyViewVisibility(true);
            }
        }));
    }

}
