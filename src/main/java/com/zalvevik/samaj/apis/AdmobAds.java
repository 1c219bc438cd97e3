/*
 * Shows AdMob ads for one Activity: a banner view, an interstitial that reloads itself after each
 * close, and a second interstitial shown only if it reports loaded. onCreate must be called first,
 * because every other method uses the views and the Activity it stores. The banner ad is requested
 * lazily on the first showBanner, and show and hide calls are posted to the UI thread. The host
 * passes its own lifecycle through onPause, onResume and onDestroy to the banner.
 */
package com.zalvevik.samaj.apis;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvevik.samaj.R;

public class AdmobAds {

    /**
     * Created in onCreate, so it stays null until then; addToView and the lifecycle methods depend
     * on onCreate having run.
     */
    public AdView bannerView;
    Activity base;
    /**
     * Set by the first showBanner, so later calls only toggle visibility and don't request another
     * banner ad.
     */
    boolean adLoaded = false;

    public void onCreate(Activity act) {
        base = act;
        bannerView = new AdView(act);

        bannerView.setAdUnitId(act.getResources().getString(R.string.ad_unit_id));
        bannerView.setAdSize(AdSize.BANNER);

        interstitial = new InterstitialAd(act);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // An interstitial can be shown only once per load, so reloading on close lets the next
        // showInterstitial find a fresh ad.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }

        });

        videoAd = new InterstitialAd(act);
        videoAd.setAdUnitId("");

        // This runs only after the interstitial and its listener exist, because loadInterstitial
        // calls loadAd on that field.
        loadInterstitial();
        videoAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }


    private InterstitialAd interstitial;
    private InterstitialAd videoAd;

    /**
     * Does nothing when the ad is not loaded yet.
     */
    public void showVideoAd() {
        if (videoAd.isLoaded())
            videoAd.show();
    }

    public void loadInterstitial() {
        // Builds its request with the same test-device list as loadAd, so those devices get test
        // interstitials.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F4179A74915423AB4E4505E1669DE3D5").addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2902049632A967D4D0D6CC1A13B51A19").addTestDevice("AABBB0E184AB9BF94E9D9CD36DB1EB2C").addTestDevice("4E58325F7666F0503B0EDFFCB38F6D27").addTestDevice("30C52AEB277C54B0EC965EB7113D968A")
                .addTestDevice("156D5309E9452DF27F28296B70F29415")
                .addTestDevice("56B8EB36BC688805A06C16298FE8C466").build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Posted to the UI thread so any thread can call it; if no ad has loaded yet, the call is
     * silently skipped.
     */
    public void showInterstitial() {
        base.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial.isLoaded())
                    interstitial.show();
            }
        });

    }

    /**
     * appView is added first, so the banner is drawn on top of it, pinned to the bottom and
     * centered.
     */
    public void addToView(View appView, RelativeLayout layout) {
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(appView);
        layout.addView(bannerView, adParams);
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F4179A74915423AB4E4505E1669DE3D5").addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("2902049632A967D4D0D6CC1A13B51A19").addTestDevice("AABBB0E184AB9BF94E9D9CD36DB1EB2C").addTestDevice("4E58325F7666F0503B0EDFFCB38F6D27").addTestDevice("30C52AEB277C54B0EC965EB7113D968A")
                .addTestDevice("156D5309E9452DF27F28296B70F29415")
                .addTestDevice("56B8EB36BC688805A06C16298FE8C466").build();

        bannerView.loadAd(adRequest);
    }

    public void showBanner() {

        base.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adLoaded is read and set only inside this UI-thread runnable, so repeated
                // showBanner calls send one banner request.
                if (!adLoaded) {
                    loadAd();
                    adLoaded = true;
                }

                bannerView.setVisibility(View.VISIBLE);
            }
        });


    }

    public void hideBanner() {
        base.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the banner also gives up its layout space.
                bannerView.setVisibility(View.GONE);
            }
        });
    }

    public void onDestroy() {
        bannerView.destroy();
    }

    public void onResume() {
        bannerView.resume();
    }

    public void onPause() {
        bannerView.pause();
    }


}
