/*
 * Turns each eConnect endpoint into one call on the inherited get or post, with the base URL read
 * from resources and every instance sharing one static Volley queue. Form values are built as
 * string maps, with numbers and booleans sent as their decimal or "true"/"false" text. Each method
 * passes its listener pair on unchanged, so success and failure handling stays with the caller.
 */
package com.telreza.econnect.application;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.telreza.econnect.R;
import com.telreza.econnect.application.helper.VolleyHelper;
import com.telreza.econnect.application.helper.eConnectAPIEndPoint;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * eConnect API client: one method per endpoint. Reads are GET, changes are POST with form
 * parameters.
 */
public class eConnectAPIService extends VolleyHelper {

    /**
     * One queue for the process, made from the application context. A new application (as in
     * each test run) gets a new queue.
     */
    private static RequestQueue queue;
    /**
     * The application context the queue was built from; comparing it tells whether the queue
     * belongs to the current application.
     */
    private static Context queueContext;

    public eConnectAPIService(Context context) {
        this.api_url = context.getString(R.string.api_url);
        Context appContext = context.getApplicationContext();
        // Example: two services made in one application share the same app context, so the second
        // reuses the queue; a different application context makes a new one.
        if (queue == null || queueContext != appContext) {
            if (queue != null) {
                // The old queue is stopped before being dropped so its dispatcher threads end.
                queue.stop();
            }
            queue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        // Each instance keeps the queue that was current when it was built; a later replacement of
        // the static queue doesn't reach older instances.
        this.mQueue = queue;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void check_sim(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(eConnectAPIEndPoint.CHECK_SIM.getString(), listener, errorListener);
    }

    public void login(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(eConnectAPIEndPoint.LOGIN.getString(), listener, errorListener);
    }

    public void dataUsageSummary(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(eConnectAPIEndPoint.DATA_USAGE_SUMMARY.getString(), listener, errorListener);
    }

    /**
     * from and to are yyyyMMdd.
     */
    public void dataUsageHistory(String from, String to, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(eConnectAPIEndPoint.DATA_USAGE_HISTORY.getDataRangeURL(from, to), listener, errorListener);
    }

    /**
     * isTopUp picks TOP_UP, otherwise REFILL; both take the same parameters.
     */
    public void topUp(int planID, String paymentMethod, int price, String token, boolean isTopUp,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Example: planID 12 and price 500 are sent as "12" and "500"; the token is put as given.
        Map<String, String> params = new HashMap<>();
        params.put("plan_id", String.valueOf(planID));
        params.put("payment_method", paymentMethod);
        params.put("price", String.valueOf(price));
        params.put("token", token);
        eConnectAPIEndPoint endPoint = isTopUp ? eConnectAPIEndPoint.TOP_UP : eConnectAPIEndPoint.REFILL;
        // Both endpoints get the same map, so the only difference between a top-up and a refill
        // here is the path.
        post(endPoint.getString(), params, listener, errorListener);
    }

    public void checkout(int planID, String paymentMethod, String token, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("plan_id", String.valueOf(planID));
        // A null payment method is sent as an empty string rather than put into the map as null.
        params.put("payment_method", paymentMethod == null ? "" : paymentMethod);
        params.put("token", token);
        post(eConnectAPIEndPoint.CHECKOUT.getString(), params, listener, errorListener);
    }

    public void rebootSession(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // An empty map rather than null is passed for endpoints that take no form values.
        post(eConnectAPIEndPoint.REESTABLISH_SESSION.getString(), new HashMap<String, String>(), listener, errorListener);
    }

    public void fetchCustomer(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(eConnectAPIEndPoint.GET_CUSTOMER.getString(), listener, errorListener);
    }

    public void registerCustomer(String name, String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("customer_name", name);
        params.put("customer_email", email);
        post(eConnectAPIEndPoint.REGISTER_CUSTOMER.getString(), params, listener, errorListener);
    }

    /**
     * The date string is passed as given, with no format check in this method.
     */
    public void registerActivateSchedule(String date, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("activate_date", date);
        post(eConnectAPIEndPoint.REGISTER_ACTIVATE_SCHEDULE.getString(), params, listener, errorListener);
    }

    public void setNotificationsToken(String token, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("push_token", token);
        post(eConnectAPIEndPoint.NOTIFICATION.getString(), params, listener, errorListener);
    }

    public void activate(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        post(eConnectAPIEndPoint.ACTIVATE.getString(), new HashMap<String, String>(), listener, errorListener);
    }

    public void terminate(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // activate and terminate both post an empty form; which action runs depends only on the
        // endpoint path.
        post(eConnectAPIEndPoint.TERMINATE.getString(), new HashMap<String, String>(), listener, errorListener);
    }

    /**
     * Both thresholds are sent together, in MB.
     */
    public void setCustomNotifications(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, int daily, int total) {
        // Unlike the other methods, the listeners come before the values here. Example: daily 100
        // and total 1000 go out as "100" and "1000"; both fields are always present.
        Map<String, String> params = new HashMap<>();
        params.put("daily", String.valueOf(daily));
        params.put("total", String.valueOf(total));
        post(eConnectAPIEndPoint.SET_CN.getString(), params, listener, errorListener);
    }

    /**
     * The flags say which thresholds to clear.
     */
    public void unsetCustomNotifications(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean daily, boolean total) {
        Map<String, String> params = new HashMap<>();
        // Both flags are always sent, each as "true" or "false", so a threshold that stays is sent
        // as "false" rather than left out.
        params.put("daily", String.valueOf(daily));
        params.put("total", String.valueOf(total));
        post(eConnectAPIEndPoint.UNSET_CN.getString(), params, listener, errorListener);
    }

    public void getNotifications(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        get(eConnectAPIEndPoint.GET_NOTIFICATIONS.getString(), listener, errorListener);
    }
}
