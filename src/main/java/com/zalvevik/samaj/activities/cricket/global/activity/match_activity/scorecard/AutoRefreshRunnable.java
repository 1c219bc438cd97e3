/*
 * Reposts itself on its handler every 10 seconds, fetching the scorecard each time, while the
 * fragment's visibility flag holds; once the flag is false it clears refreshing, ending the cycle
 * so another can start.
 */
package com.zalvevik.samaj.activities.cricket.global.activity.match_activity.scorecard;

import android.os.Handler;

import com.orhanobut.logger.Logger;

class AutoRefreshRunnable implements Runnable {
    final ScorecardInningFragment fragment;
    final Handler handler;

    AutoRefreshRunnable(ScorecardInningFragment fragment,
                        Handler handler) {
        this.fragment = fragment;
        this.handler = handler;

    }

    @Override
    public void run() {
        fragment.refreshing=true;
        if (fragment.mUserVisibleHint) {
            fragment.fetchData();
            Logger.i("I am refreshing scorecard..");
            handler.postDelayed(this, 10000);
        }else
            fragment.refreshing=false;

    }
}
