/*
 * Support-library Fragment holding a public search string that starts empty, and an empty
 * fetchList(page) method.
 */
package com.zalvevik.samaj.global;

import android.support.v4.app.Fragment;

public class SearchFragment extends Fragment {

	public String search = "";

	public void fetchList(int page) {
	}
}
