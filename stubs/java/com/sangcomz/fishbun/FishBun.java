/*
 * Stand-in for com.sangcomz:FishBun (0.x API), which no registry here serves: picks images with the
 * system's picker instead of FishBun's own album screens. with(...) names who gets the result in
 * onActivityResult; MultiPageMode() starts the settings.
 */
package com.sangcomz.fishbun;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class FishBun {

    final Activity activity;
    final Fragment fragment;

    private FishBun(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity, null);
    }

    public static FishBun with(Fragment fragment) {
        return new FishBun(null, fragment);
    }

    public FishBunCreator MultiPageMode() {
        return new FishBunCreator(this);
    }
}
