/*
 * A Volley Request that sends a form map and expects a JSON object back. The body is decoded with
 * the charset named in the response headers, falling back to UTF-8, then parsed; decoding or
 * parsing failures become ParseErrors for the error listener. On an HTTP error with a body, the
 * error handed on is replaced by one whose message is that body text.
 */
package com.telreza.econnect.application.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request sending form parameters and answered by a JSON object. An error body becomes the
 * VolleyError's message, which eConnectAPIError reads.
 */
public class VolleyCustomRequest extends Request<JSONObject> {

    /**
     * Returned as the form body by getParams; Volley encodes it only when it is non-null and
     * non-empty.
     */
    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public VolleyCustomRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        // Answers depend on the request headers, not only on the URL, so nothing is cached.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // An empty body counts as an empty object.
            JSONObject object = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null) {
            try {
                // The replacement carries only the text, so the original's status code and
                // networkResponse are not kept.
                return new VolleyError(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return volleyError;
    }
}
