package com.zalvevik.samaj.activities.samaj_list_activity.samaj_main;

import com.zalvevik.samaj.activities.samaj_list_activity.samaj.SamajListFragment;

/**
 * The first screen of the samaj chooser: the main samajs (categories). Choosing one lists its
 * samajs (SamajAdapter opens screen 10 for a card without a sid).
 */
public class SamajMainListFragment extends SamajListFragment {

    public SamajMainListFragment() {
        listName = "list";
    }

    @Override
    public String getTitle() {
        return "Choose your community";
    }

    @Override
    public void setURL(int offset, int count) {
        URL = "https://samaj.example/samaj/api/fetchSamajCategoryList?offset=" + offset + "&count=" + count;
    }
}
