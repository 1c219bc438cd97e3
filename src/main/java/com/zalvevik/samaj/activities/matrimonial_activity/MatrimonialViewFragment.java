/*
 * Displays the matrimonial profile held by the hosting MatrimonialActivity. onViewCreated shows
 * the copy the activity already has through setData, then fetchProfile asks the server for the
 * same mid and renders the reply the same way. A successful reply replaces the user of both this
 * fragment and the activity, so MatrimonialEditFragment, which the edit button swaps into the same
 * container, starts from the latest data. Swipe-to-refresh repeats the fetch, and a 404 reply
 * closes the activity.
 */
package com.zalvevik.samaj.activities.matrimonial_activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Matrimonial;

/**
 * Shows the activity's matrimonial profile, fetched again by its mid; its owner (or a developer)
 * gets an edit button that opens MatrimonialEditFragment.
 */
public class MatrimonialViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts as the activity's own object; after a fetch reply both this field and the activity's
     * field point to the new object.
     */
    Matrimonial user;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView profile_image;
    TextView name, details;
    Button edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_matrimonial_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setData below; the cast assumes the host is always MatrimonialActivity.
        user = ((MatrimonialActivity) getActivity()).user;

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        profile_image = view.findViewById(R.id.profile_img);
        name = view.findViewById(R.id.name);
        details = view.findViewById(R.id.details);
        edit = view.findViewById(R.id.edit);

        swipeRefreshLayout.setOnRefreshListener(this);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this fragment without a back-stack entry, so Back from the edit form
                // leaves the activity instead of returning here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame1, new MatrimonialEditFragment())
                        .commit();
            }
        });
        // Renders the activity's copy at once; fetchProfile then overwrites it when the server
        // answers.
        setData();
        fetchProfile();
    }

    @Override
    public void onRefresh() {
        fetchProfile();
    }

    private void setData() {
        // The later length() and equalsIgnoreCase calls on image, gender and uid rely on those
        // fields being non-null after this call.
        user.initNulls();
        getActivity().setTitle(user.name);
        String age = user.getAge();
        // With name "Asha" and age "25" the heading reads "Asha (25)"; with an empty age it is the
        // name alone.
        name.setText(age.length() > 0 ? user.name + " (" + age + ")" : user.name);

        StringBuilder text = new StringBuilder();
        addLine(text, "Gender", user.gender);
        addLine(text, "Date of Birth", user.dob);
        addLine(text, "Birth Time", user.btime);
        addLine(text, "Birth Place", user.bplace);
        addLine(text, "Height", user.height);
        addLine(text, "Education", user.education);
        addLine(text, "Work", user.self_work);
        addLine(text, "Annual Income", user.annual_income);
        addLine(text, "Current Location", user.curr_loc);
        addLine(text, "Native Place", user.native_loc);
        addLine(text, "Father", user.father);
        addLine(text, "Father's Work", user.father_work);
        addLine(text, "Mother", user.mother);
        addLine(text, "Mobile", user.mobile);
        addLine(text, "Gotra (Self)", user.gotra_self);
        addLine(text, "Gotra (Mother)", user.gotra_m);
        addLine(text, "Gotra (Grandmother)", user.gotra_gm);
        addLine(text, "Gotra (Maternal Grandmother)", user.gotra_mgm);
        details.setText(text.toString());

        // Only an image string longer than two characters is loaded as a picture. A shorter one,
        // including empty, falls back to the man drawable when gender is "male" in any letter
        // case, and to the woman drawable otherwise, including an empty gender.
        if (user.image.length() > 2) {
            GlideApp.with(this).load(user.image).placeholder(Constants.placeholder).into(profile_image);
        } else {
            GlideApp.with(this).load(user.gender.equalsIgnoreCase("male") ? R.drawable.man : R.drawable.woman).into(profile_image);
        }

        // An empty uid never counts as the owner, even when the stored uid is also empty.
        boolean owner = user.uid.length() > 0 && user.uid.equalsIgnoreCase(Prefs.get().getUid());
        edit.setVisibility(owner || Prefs.get().isDeveloper() ? View.VISIBLE : View.GONE);
    }

    /**
     * Skips null and empty values and puts a newline only between entries. Example: gender "Male",
     * an empty dob and height "170" give "Gender: Male\nHeight: 170".
     */
    private static void addLine(StringBuilder text, String label, String value) {
        if (value != null && value.length() > 0) {
            if (text.length() > 0) text.append("\n");
            text.append(label).append(": ").append(value);
        }
    }

    private void fetchProfile() {
        // Both callbacks below turn the spinner off again.
        swipeRefreshLayout.setRefreshing(true);
        String url = "https://community-books.example/samaj/api/fetchMatrimonial?mid=" + user.mid + "&uid=" + Prefs.get().getUid()
                + "&sid=" + Prefs.get().getSid();
        Constants.requestURL(getActivity(), url, new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has been detached, when getActivity()
                // would be null.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                try {
                    Matrimonial m = Constants.gson.fromJson(response, Matrimonial.class);
                    // the edit form reads the activity's user
                    ((MatrimonialActivity) getActivity()).user = m;
                    user = m;
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                // Only a 404 closes the screen; any other error keeps the data already shown.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    getActivity().finish();
                }
            }
        });
    }
}
