package com.zalvevik.samaj.custom.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalvevik.samaj.DataStore.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * A StringRequest with the headers every upload carries (see MyMultiPartUploadRequest): app always,
 * ftoken and uid only when Prefs holds them.
 */
public class VolleyStringRequest extends StringRequest {

    public VolleyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        String ftoken = Prefs.get().getFirebaseID();
        String uid = Prefs.get().getUid();
        if (ftoken != null)
            headers.put("ftoken", ftoken);
        headers.put("app", "samajbook");
        if (uid != null)
            headers.put("uid", uid);
        return headers;
    }
}
