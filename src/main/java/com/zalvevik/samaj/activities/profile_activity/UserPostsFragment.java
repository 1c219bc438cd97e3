/*
 * Lists the posts of the user whose profile is open, reusing HomeFragment's feed and overriding
 * only the URL and refresh.
 */
package com.zalvevik.samaj.activities.profile_activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;
import com.zalvevik.samaj.models.User;

public class UserPostsFragment extends HomeFragment {

    User user;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the host ProfileActivity, so setURL needs this to have run first.
        user  = ((ProfileActivity)getActivity()).user;
    }

    @Override
    public void setURL(int offset, int count){
        // Approved members and developers get "Members" visibility; everyone else gets "Public".
        URL = "https://community.example/app/api/fetchPostList?sid="+ Prefs.get().getSid() +"&uid="+Prefs.get().getUid() +
                "&offset="+offset+"&type=all"+"&user="+user.uid+"&count="+count+
                "&visibility="+(Prefs.get().isApproved() || Prefs.get().isDeveloper()?"Members":"Public");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        ((ProfileActivity)getActivity()).fetchUserDetails();
    }
}
