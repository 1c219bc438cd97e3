/*
 * Behaves exactly like HomeFragment, since its only override just calls the parent's
 * onViewCreated.
 */
package com.zalvevik.samaj.activities.main_activity.requests;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zalvevik.samaj.activities.main_activity.home.Posts.HomeFragment;

public class UserPosts extends HomeFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
