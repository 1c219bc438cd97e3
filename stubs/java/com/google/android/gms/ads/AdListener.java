/*
 * Stand-in for com.google.android.gms:play-services-ads, which no registry here serves: the callbacks of
 * an ad. With no ad ever served, a load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
