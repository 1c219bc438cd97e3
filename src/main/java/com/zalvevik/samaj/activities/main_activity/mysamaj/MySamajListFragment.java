package com.zalvevik.samaj.activities.main_activity.mysamaj;

import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.activities.samaj_list_activity.samaj.SamajListFragment;

/**
 * The samajs the user is a member of (or has asked to join); choosing one opens it to switch to it.
 */
public class MySamajListFragment extends SamajListFragment {

    @Override
    public String getTitle() {
        return "My Samaj";
    }

    @Override
    public void setURL(int offset, int count) {
        URL = "https://samaj.example/samaj/api/fetchMySamajList?uid=" + Prefs.get().getUid() + "&offset=" + offset + "&count=" + count;
    }
}
