/*
 * Stand-in for com.google.android.gms:play-services-ads, which no registry here serves: the playback
 * control of a video ad; with no ad ever served there is none to control.
 */
package com.google.android.gms.ads;

public final class VideoController {

    private VideoController() {
    }
}
