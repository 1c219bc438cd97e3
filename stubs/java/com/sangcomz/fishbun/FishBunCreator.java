/*
 * Stand-in for com.sangcomz:FishBun (0.x API), which no registry here serves: the settings of one
 * pick. startAlbum() opens PickerActivity, which runs the system's image picker and answers the
 * caller's onActivityResult with the request code given here and the chosen Uris as an
 * ArrayList<Uri> extra "intent_path". The settings of FishBun's own album screens (span counts,
 * detail view, album button, titles of its lists, automatic close, camera tile) have no
 * counterpart in the system's picker and are taken and left unused.
 */
package com.sangcomz.fishbun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class FishBunCreator {

    private final FishBun fishBun;
    private int requestCode = 1;
    private int maxCount = 10;
    private boolean exceptGif;
    private String actionBarTitle;
    private String textOnImagesSelectionLimitReached;
    private String textOnNothingSelected;

    FishBunCreator(FishBun fishBun) {
        this.fishBun = fishBun;
    }

    public FishBunCreator setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The most images one pick hands back; more than one lets the picker select several. */
    public FishBunCreator setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FishBunCreator setPickerSpanCount(int spanCount) {
        return this;
    }

    public FishBunCreator setIsUseDetailView(boolean useDetailView) {
        return this;
    }

    /** Images picked before; the system's picker can't show them as selected. */
    public FishBunCreator setArrayPaths(ArrayList<Uri> paths) {
        return this;
    }

    public FishBunCreator setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        return this;
    }

    public FishBunCreator setButtonInAlbumActivity(boolean button) {
        return this;
    }

    public FishBunCreator setCamera(boolean camera) {
        return this;
    }

    /** Leaves GIF images out of the picker. */
    public FishBunCreator exceptGif(boolean exceptGif) {
        this.exceptGif = exceptGif;
        return this;
    }

    public FishBunCreator setReachLimitAutomaticClose(boolean close) {
        return this;
    }

    public FishBunCreator setAllViewTitle(String title) {
        return this;
    }

    /** The title of the picker's chooser. */
    public FishBunCreator setActionBarTitle(String title) {
        this.actionBarTitle = title;
        return this;
    }

    /** Shown when more images were picked than the maximum, and the extra ones were dropped. */
    public FishBunCreator textOnImagesSelectionLimitReached(String text) {
        this.textOnImagesSelectionLimitReached = text;
        return this;
    }

    /** Shown when the picker came back with no image. */
    public FishBunCreator textOnNothingSelected(String text) {
        this.textOnNothingSelected = text;
        return this;
    }

    public void startAlbum() {
        Context context = fishBun.activity != null ? fishBun.activity : fishBun.fragment.getActivity();
        Intent intent = new Intent(context, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(PickerActivity.EXTRA_EXCEPT_GIF, exceptGif)
                .putExtra(PickerActivity.EXTRA_TITLE, actionBarTitle)
                .putExtra(PickerActivity.EXTRA_LIMIT_TEXT, textOnImagesSelectionLimitReached)
                .putExtra(PickerActivity.EXTRA_NOTHING_TEXT, textOnNothingSelected);
        if (fishBun.fragment != null) {
            fishBun.fragment.startActivityForResult(intent, requestCode);
        } else {
            fishBun.activity.startActivityForResult(intent, requestCode);
        }
    }
}
