/*
 * Shows one samaj's details with a join button, first from the "samaj" JSON argument and then
 * refreshed by a GET to fetchSamaj. The request sends the sid, the user id, and a visibility of
 * Members or Public depending on whether the user is approved. The response replaces the samaj and
 * redraws only while the fragment is resumed. Joining writes the logged-in flag and sid to Prefs
 * and restarts MainActivity. A 404 makes the host SamajListActivity show its main list, so this
 * fragment expects that activity as its host.
 */
package com.zalvevik.samaj.activities.samaj_list_activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.GlideApp;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.activities.samaj_activity.SamajEditFragment;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;
import com.zalvevik.samaj.models.Samaj;

import de.hdodenhof.circleimageview.CircleImageView;

public class SamajViewJoinFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    TextView name,description,location,updated_by,leave_samaj;
    public CircleImageView profile;
    ImageView  feature,edit;
    Button joinSamaj;
    /**
     * Starts as an empty Samaj so setData has an object to draw even when no argument is given.
     */
    Samaj samaj=new Samaj();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only between onResume and onPause; it gates whether a fetched response is applied and
     * drawn.
     */
    private boolean isShowing=false;
    ProgressDialog progress;
    RelativeLayout layout;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments()!=null && getArguments().getString("samaj")!=null){
            samaj=Constants.gson.fromJson(getArguments().getString("samaj"),Samaj.class);
        }
        // Only saveMembership shows and dismisses this dialog.
        progress=new ProgressDialog(getActivity());
        progress.setCancelable(true);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading...");
        getActivity().setTitle(samaj.name);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        layout=(RelativeLayout)view.findViewById(R.id.layout);
        name=(TextView)view.findViewById(R.id.name);
        leave_samaj=(TextView)view.findViewById(R.id.leave_samaj);
        description=(TextView)view.findViewById(R.id.description);
        location=(TextView)view.findViewById(R.id.location);
        updated_by=(TextView)view.findViewById(R.id.updated_by);

        profile = (CircleImageView)view.findViewById(R.id.profile);
        edit = (ImageView)view.findViewById(R.id.edit);

        feature = (ImageView)view.findViewById(R.id.header_cover_image);

        joinSamaj=(Button)view.findViewById(R.id.join_samaj);

        leave_samaj.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this);

        joinSamaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting logged-in true stops SamajListActivity from reopening the join screen
                // for the stored sid on its next launch.
                Prefs.get().setLoggedIn(true);
                Prefs.get().setSid(samaj.sid);
                Intent myIntent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP together with finish() drops this join flow so Back does not return to
                // it.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(myIntent);
                getActivity().finish();
            }
        });
        // The edit icon starts hidden, and its listener replaces content_frame1 with
        // SamajEditFragment without adding a back-stack entry.
        edit.setVisibility(View.INVISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = new SamajEditFragment();
                ft.replace(R.id.content_frame1, fragment);
                ft.commit();
            }
        });

        setData();

        // Posting waits until the layout is attached so the refresh spinner can show before the
        // first fetch.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchSamajDetails();
            }
        });
    }
    private void setData(){
        samaj.initNulls();
        name.setText(samaj.name);
        description.setText(samaj.description);
        location.setText(samaj.location);
        updated_by.setText(samaj.updated_by);
        hideNulls();

        // Images whose address is shorter than three characters, such as an empty one, are
        // skipped. The tap-to-enlarge listener is attached only after a successful load. Returning
        // false lets Glide still set the bitmap into the view.
        if (samaj.logo.length()>2){
            GlideApp.with(this).asBitmap().load(samaj.logo).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new PhotoFullPopupWindow(getActivity(), R.layout.popup_photo_full, view, samaj.logo,null);
                        }
                    });
                    return false;
                }
            }).into(profile);
        }        if (samaj.feature.length()>2){
            // Same pattern as the logo, plus a placeholder shown while the cover image loads.
            GlideApp.with(this).asBitmap().load(samaj.feature).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    feature.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new PhotoFullPopupWindow(getActivity(), R.layout.popup_photo_full, view, samaj.feature,null);
                        }
                    });
                    return false;
                }
            }).placeholder(Constants.placeholder).into(feature);
        }
    }
    /**
     * The else branches matter because setData runs again after each fetch: text that arrives
     * later must make a previously hidden view visible again.
     */
    private void hideNulls(){
        if (samaj.description.length()==0){
            description.setVisibility(View.GONE);
        }else{
            description.setVisibility(View.VISIBLE);
        }
        if (samaj.location.length()==0){
            location.setVisibility(View.GONE);
        }else{
            location.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onResume() {
        // Reset here because this method is also invoked by the host's back-stack listener when
        // this fragment is shown again.
        getActivity().setTitle(samaj.name);

        super.onResume();
        isShowing=true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing=false;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        fetchSamajDetails();
    }

    private void fetchSamajDetails() {


        // Only the sid is URI-encoded; the user id is appended as returned by Prefs.
        VolleyStringRequest jsonReq = new VolleyStringRequest(Request.Method.GET,
                "https://community-app.example/samaj/api/fetchSamaj?sid=" + Uri.encode(samaj.sid) + "&uid=" + Prefs.get().getUid()+"&visibility=" + (Prefs.get().isApproved() ? "Members" : "Public"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The spinner stops even when the fragment is paused, so it never stays spinning
                // after a late reply.
                swipeRefreshLayout.setRefreshing(false);
                if (isShowing) {
                    try {
                        // A body that fails to parse leaves the previous samaj in place, and
                        // setData then redraws that data.
                        samaj=Constants.gson.fromJson(response,Samaj.class);

                    }catch (Exception e){}


                    setData();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    // The cast assumes a SamajListActivity host; a failed cast or detached
                    // activity is caught below instead of crashing.
                    if(error.networkResponse!=null && error.networkResponse.statusCode==404){
                        ((SamajListActivity)getActivity()).displaySelectedScreen(7, false, null);
                    }
                    // A missing networkResponse means no server reply, e.g. no connectivity; other
                    // error statuses are ignored silently.
                    if(error.networkResponse==null) {
                        Snackbar.make(layout, "Check your Internet connection.!", Snackbar.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        });
        // Adding request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonReq);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_samaj_view, container, false);
    }


    /**
     * The samaj parameter shadows the field, so the sid sent is the caller's. On success it stores
     * the same Prefs values as the join button and starts MainActivity without CLEAR_TOP before
     * finishing mContext. On failure it only dismisses the dialog, and the user stays here.
     */
    private void saveMembership(final Activity mContext, final Samaj samaj) {
        progress.show();

        VolleyStringRequest jsonReq = new VolleyStringRequest(Request.Method.GET,
                Constants.getURL("https://community-app.example/samaj/api/addMembership?uid=" + Prefs.get().getUid() + "&sid=" + Uri.encode(samaj.sid)), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Prefs.get().setLoggedIn(true);
                Prefs.get().setSid(samaj.sid);
                Intent myIntent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(myIntent);
                mContext.finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();

            }
        });
        // Adding request to request queue
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsonReq);
    }
}
