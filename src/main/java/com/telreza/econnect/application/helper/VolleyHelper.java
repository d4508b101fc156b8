/*
 * Base for JSON API clients built on Volley. The get, post and put helpers all pass into execute,
 * which prefixes the uri with api_url, attaches the shared headers map, sets a timeout and queues
 * the request on mQueue. api_url and mQueue must be set before any call. Only the latest request
 * is kept in request, so cancel stops only the most recent one.
 */
package com.telreza.econnect.application.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyHelper {

    protected String api_url;
    protected Map<String, String> headers = new HashMap<>();
    protected RequestQueue mQueue;

    protected VolleyCustomRequest request;

    protected void get(String uri, Response.Listener<JSONObject> callback, Response.ErrorListener errorCallback) {
        // GET sends an empty parameter map rather than none.
        execute(uri, callback, errorCallback, Method.GET, new HashMap<String, String>());
    }

    protected void post(String uri, Map<String, String> params, Response.Listener<JSONObject> callback, Response.ErrorListener errorCallback) {
        execute(uri, callback, errorCallback, Method.POST, params);
    }

    protected void put(String uri, Map<String, String> params, Response.Listener<JSONObject> callback, Response.ErrorListener errorCallback) {
        execute(uri, callback, errorCallback, Method.PUT, params);
    }

    private void delete(String uri, Response.Listener<JSONObject> callback, Response.ErrorListener errorCallback) {
        execute(uri, callback, errorCallback, Method.DELETE, new HashMap<String, String>());
    }

    private void execute(String uri, Response.Listener<JSONObject> callback, Response.ErrorListener errorCallback, int method, Map<String, String> params) {
        // The uri is appended to api_url as is, with no separator added, so it needs its own
        // leading slash, as the endpoint paths have.
        this.request = new  VolleyCustomRequest(method, api_url + uri, params, callback, errorCallback) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> defaultHeaders = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                headers.putAll(defaultHeaders);
                headers.put("Content-Type","application/x-www-form-urlencoded");
                // These entries are copied last, so a Content-Type entry in the shared map
                // replaces the form-encoded one, and any other entry overrides a default header of
                // the same name.
                for (Map.Entry<String, String> entry : VolleyHelper.this.headers.entrySet()) {
                    headers.put(entry.getKey(), entry.getValue());
                }

                return headers;
            }
        };
        // A 30000 ms timeout with zero retries means a slow or failed request reaches
        // errorCallback after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(this.request);
    }

    public void cancel()
    {
        if(request != null) request.cancel();
    }

}
