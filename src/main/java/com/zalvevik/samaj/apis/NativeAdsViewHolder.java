package com.zalvevik.samaj.apis;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.swipescroll.ProgressViewHolder;

/**
 * Each new holder sends its own banner request as soon as it is created. The item layout must
 * contain an AdView with id adView.
 */
public class NativeAdsViewHolder extends ProgressViewHolder {
    AdView mAdView;
    VideoController mVideoController;

    public NativeAdsViewHolder(View itemView) {
        super(itemView);
        mAdView = (AdView) itemView.findViewById(R.id.adView);

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F4E9CCA80A54DE7C6CCED0BDF1FBD0E2")
                .build();

        // Start loading the ad.
        mAdView.loadAd(adRequest);
    }
}
