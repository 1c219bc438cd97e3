/*
 * Support-library Fragment whose public save() method does nothing here.
 */
package com.zalvevik.samaj.global;

import android.support.v4.app.Fragment;

public class CreateFragment extends Fragment {
	
	public void save() {
		
	}

}
