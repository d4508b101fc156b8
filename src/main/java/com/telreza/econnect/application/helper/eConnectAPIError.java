/*
 * Chooses the text to show the user for a failed API request, preferring the server's own message
 * over the generic offline or unknown-error strings.
 */
package com.telreza.econnect.application.helper;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.NetworkService;

import org.json.JSONException;
import org.json.JSONObject;

public class eConnectAPIError {

    private static final String CODE_KEY = "code";
    private static final String MESSAGE_KEY = "user_message";

    public static String getErrorAlertText(VolleyError error, Context c) {
        // The error message is read as a JSON body. A non-empty "code" means the server sent an
        // error, and its "user_message" is returned even if that turns out empty.
        String code = trimData(error.getMessage(), CODE_KEY);
        if( !code.isEmpty() ) {
            return trimData(error.getMessage(), MESSAGE_KEY);
        } else if(!NetworkService.isConnected(c)) {
            return c.getString(R.string.errorOffline);
        } else {
            // The device reports a connection but the request still could not connect, and this is
            // shown as offline too; any other failure is unknown.
            if (error instanceof NoConnectionError) {
                return c.getString(R.string.errorOffline);
            } else {
                return c.getString(R.string.errorUnknown);
            }
        }
    }

    /**
     * Returns "" when the json is null, is not JSON, or lacks the key.
     */
    private static String trimData(String json , String key){

        if(json == null)
            return "";

        try {
            JSONObject object = new JSONObject(json);
            String result = object.getString(key);
            // A literal backslash followed by n becomes a real line break, so a message of a,
            // backslash, n, b shows on two lines.
            return result.replace("\\n", "\n");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }
}
