/*
 * Holds the state of the one SIM the app is working with and sends every request about it through
 * a single API service. setContext must run first, because it creates that service and stores the
 * activity used for string resources and for ending the loading state on errors. The login
 * response read by setLoginData supplies the imsi and session token that later calls copy into
 * request headers before each request. Methods come in pairs: a fetch or action call sends a
 * request with caller-supplied listeners, and a matching set method parses the response JSON into
 * the public fields and lists that screens read.
 */
package com.telreza.econnect.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telreza.econnect.R;
import com.telreza.econnect.application.eConnectAPIService;
import com.telreza.econnect.model.helper.MyFormat;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.model.item.DataUsage;
import com.telreza.econnect.model.item.DataUsageSummary;
import com.telreza.econnect.model.item.History;
import com.telreza.econnect.model.item.NotificationData;
import com.telreza.econnect.view.common.DefaultActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentSIM {
    /**
     * Cast from the context in setContext; used for localized strings and to stop the loading
     * indicator in errorEvent.
     */
    private DefaultActivity activity;
    /**
     * Headers set on this service remain between calls, which is why each request method sets the
     * imsi and token headers again before sending.
     */
    private eConnectAPIService api;

    public String msisdn;
    public String serial;
    private String imsi;
    private String token;
    /**
     * These flags are boxed and stay null until setLoginData reads them, so callers that unbox
     * them before login get a NullPointerException.
     */
    public Boolean is_activated;
    private Boolean is_terminated;
    public Boolean is_auto_activation;
    private Boolean is_deactivated;

    public String plan_name;
    public String expiry_date;
    public String topup_deadline;
    public Boolean is_speed_limit;
    public ArrayList<History> histories = new ArrayList<>();
    public ArrayList<AvailablePlan> available_plans = new ArrayList<>();
    /**
     * Display text for the plan picker. When there is more than one plan it starts with a "not
     * selected" prompt, so picker index i then maps to available_plans index i - 1.
     */
    public ArrayList<String> available_list = new ArrayList<>();
    public ArrayList<AvailablePlan> refills = new ArrayList<>();
    public ArrayList<DataUsage> data_usage_history = new ArrayList<>();
    public ArrayList<NotificationData> notifications = new ArrayList<>();
    public ArrayList<NotificationData> common_notifications = new ArrayList<>();

    private int capacity;
    private int additional_capacity;
    /**
     * Compared with DATA_PLAN_ID and STAY_PLAN_ID; any other value makes both isDataPlan and
     * isStayPlan false.
     */
    private int topup_group;
    public String service_started_at;
    private int used_up_terminate_period;
    private int use_status;

    public String activate_expiry_date;
    public String activate_plan_date;
    public Boolean is_wait_customer_info;
    public Boolean is_wait_topup;
    public Boolean is_wait_activate_plan;
    public Boolean is_wait_activation;

    public String unused_terminate_plan_date;

    private String customer_name;
    private String customer_email;

    public DataUsageSummary data_usage_summary;

    /**
     * Zero means not set; setLoginData resets all four to zero before reading them, so a key
     * missing from the response also reads as not set.
     */
    public int default_notification_size;
    public int default_notification_size_pre;
    public int custom_notification_size_daily;
    public int custom_notification_size_total;

    private static final int DATA_PLAN_ID = 0;
    private static final int STAY_PLAN_ID = 1;

    public static final String PAYMENT_CATEGORY_TOPUP = "Top Up";
    public static final String PAYMENT_CATEGORY_REFILL = "Refill";

    public static final String ORDER_NUMBER_KEY = "order_number";

    /**
     * Created eagerly, so the whole process shares one instance and all screens see the same SIM
     * state.
     */
    private static final CurrentSIM ourInstance = new CurrentSIM();

    public static CurrentSIM getInstance() {
        return ourInstance;
    }

    private CurrentSIM() {
    }

    /**
     * Also true before login, since an unset int field is 0, the same as DATA_PLAN_ID.
     */
    public Boolean isDataPlan() {
        return topup_group == DATA_PLAN_ID;
    }

    public Boolean isStayPlan() {
        return topup_group == STAY_PLAN_ID;
    }

    public Boolean isUsedUp() {
        return is_deactivated;
    }

    /**
     * Any extra capacity above zero counts as being in a refill.
     */
    public Boolean isInRefill() {
        return additional_capacity > 0;
    }

    public Boolean isSetCustomNotificationDaily() {
        return custom_notification_size_daily > 0;
    }

    public Boolean isSetCustomNotificationTotal() {
        return custom_notification_size_total > 0;
    }

    /**
     * Never returns null, so callers can use the value directly in text.
     */
    public String getImsi() {
        return (this.imsi == null) ? "" : this.imsi;
    }

    /**
     * Expects activate_plan_date as year-month-day separated by "-". An empty value or the text
     * "null" shows the localized "not set" string instead.
     */
    public String getActivatePlanDate() {

        if (activate_plan_date.isEmpty() || activate_plan_date.equals("null")) {
            return activity.getString(R.string.notSet);
        }
        String[] dates = activate_plan_date.split("-");
        // The parts are passed as year, month, day into the localized date pattern.
        return MyFormat.formatDate(activity.getString(R.string.dateFormat), dates[0], dates[1], dates[2]);
    }

    public int getUsedUpTerminatePeriod() {
        return used_up_terminate_period;
    }

    public String getCustomerName() {
        return customer_name;
    }

    public String getExpiryDate() {
        // A JSON null read with getString arrives as the text "null", so both it and a real null
        // mean no date.
        if (expiry_date == null || expiry_date.equals("null")) {
            return null;
        }
        return formatDate(expiry_date);
    }

    public String getTopUpDeadline() {
        // A JSON null arrives as the text "null", as with the expiry date.
        if (topup_deadline == null || topup_deadline.equals("null")) {
            return null;
        }
        return formatDate(topup_deadline);
    }

    /**
     * Expects day/month/year separated by "/"; a single "-" is passed through unchanged as a
     * placeholder.
     */
    private String formatDate(String date) {
        if (date.equals("-")) {
            return date;
        }
        // convert date format : dd/mm/yyyy -> locale date format
        String[] dates = date.split("/");
        // The order is reversed here, year first, to match the argument order used in
        // getActivatePlanDate.
        return MyFormat.formatDate(activity.getString(R.string.dateFormat), dates[2], dates[1], dates[0]);
    }

    public String getCustomerEmail() {
        return customer_email;
    }

    /**
     * The address must contain "@". About 40% of the local part, rounded, is replaced by stars.
     * For example, a local part of 9 characters gives mask = round(3.6) = 4, so 5 characters are
     * kept and 4 stars added. Null or empty input is returned as is.
     */
    public String getMaskedCustomerEmail(String email) {
        if (email != null && !email.isEmpty()) {
            String[] parts = email.split("@");
            String name = parts[0];
            String domain = parts[1];
            int len = name.length();
            int mask = (int) Math.round((double) len * 0.4);

            name = name.substring(0, len - mask);
            for (int i = 0; i < mask; i++) {
                name += "*";
            }
            email = name + "@" + domain;
        }

        return email;
    }

    /**
     * Gives the English ordinal suffix for the terminate period: 1 gives "st", 2 gives "nd", 3
     * falls to the last branch and gives "rd", and 4 or more gives "th".
     */
    public String getTerminatePeriodSuffix() {
        String suffix;
        int period = getUsedUpTerminatePeriod();
        if (period == 1) {
            suffix = "st";
        } else if (period == 2) {
            suffix = "nd";
        } else if (period > 3) {
            suffix = "th";
        } else {
            suffix = "rd";
        }

        return suffix;
    }

    /**
     * When no date is stored, falls back to tomorrow. That fallback uses the fixed "dd MMM yyyy"
     * pattern in the default locale rather than the resource date format.
     */
    public String getExpirationPlanDate() {
        if (unused_terminate_plan_date.isEmpty() || unused_terminate_plan_date.equals("null")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            return new SimpleDateFormat("dd MMM yyyy").format(cal.getTime());
        }

        // A stored date is year-month-day separated by "-", like activate_plan_date.
        String[] dates = unused_terminate_plan_date.split("-");
        return MyFormat.formatDate(activity.getString(R.string.dateFormat), dates[0], dates[1], dates[2]);
    }

    /**
     * Must be called before any request method. The context has to be a DefaultActivity or the
     * cast fails. A new service is built on each call, so headers set earlier are lost and only
     * platform and app version are set again here.
     */
    public void setContext(Context context) {
        api = new eConnectAPIService(context);
        this.activity = (DefaultActivity) context;
        api.setHeader("x-econnect-api-platform", activity.getResources().getString(R.string.platform_number));
        api.setHeader("x-econnect-api-app-version", activity.getResources().getString(R.string.app_version_number));
    }

    /**
     * Catches an IllegalArgumentException from the request call and only logs it, so the caller
     * gets no exception and neither listener is called from here.
     */
    public void checkSIM(String msisdn, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-msisdn", msisdn);
        api.setHeader("x-econnect-api-sim-token", "YOUR_SIM_TOKEN");
        try {
            api.check_sim(listener, errorListener);
        } catch (IllegalArgumentException exception) {
            Log.e("check SIM", exception.getMessage());
        }
    }

    /**
     * The msisdn and USIM serial headers identify the SIM for login; the response is meant for
     * setLoginData.
     */
    public void fetchLoginInfo(String msisdn, String serial, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-msisdn", msisdn);
        api.setHeader("x-econnect-api-usim-id", serial);
        api.login(listener, errorListener);
    }

    /**
     * Parses the login response in separate try blocks, so a missing key stops only its own block.
     * Fields after the failing key in that block keep their previous values, and the later blocks
     * still run. The first block must succeed for imsi and token, which every later request sends
     * as headers.
     */
    public void setLoginData(JSONObject response, String msisdn, String serial) {
        try {
            this.msisdn = msisdn;
            this.serial = serial;
            this.imsi = response.getString("imsi");
            this.token = response.getString("token");
            this.plan_name = response.getString("plan_name");
            this.is_auto_activation = response.getBoolean("is_auto_activation");
            this.is_activated = response.getBoolean("is_activated");
            this.is_deactivated = response.getBoolean("is_deactivated");
            this.is_terminated = response.getBoolean("is_terminated");
            this.capacity = response.getInt("capacity");
            this.additional_capacity = response.getInt("additional_capacity");
            this.topup_group = response.getInt("topup_group");
            this.service_started_at = response.getString("service_started_at");
            this.used_up_terminate_period = response.getInt("used_up_terminate_period");

            JSONObject sims = response.getJSONObject("sims");
            this.is_speed_limit = sims.getBoolean("is_speed_limit");
            this.expiry_date = sims.getString("expiry_date");
            this.topup_deadline = sims.getString("topup_expired_at");
            this.use_status = sims.getInt("use_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Plans and refills sit inside the "sims" object, not at the top level of the
            // response.
            JSONObject plans = response.getJSONObject("sims").getJSONObject("available_plans");
            available_plans.clear();
            available_list.clear();
            if (plans.length() > 1) {
                available_list.add(activity.getString(R.string.notSelect));
            }
            // List order follows the key order the JSON object iterator gives.
            for (Iterator<String> iter = plans.keys(); iter.hasNext(); ) {
                String key = iter.next();
                JSONObject plan = plans.getJSONObject(key);
                available_plans.add(new AvailablePlan(
                        plan.getInt("id"),
                        plan.getInt("capacity"),
                        plan.getString("name"),
                        plan.getInt("period"),
                        plan.getInt("price"),
                        plan.getString("sku")
                ));
                // The price is shown with grouping separators, for example 3000 becomes "¥ 3,000".
                available_list.add(plan.getString("name") + " : " + String.format("¥ %,d", plan.getInt("price")));
            }
            Collections.reverse(histories);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Each history entry's start date is in day/month/year form and is converted by
            // formatDate before it is stored.
            JSONObject organized_histories = response.getJSONObject("history");
            histories.clear();
            for (Iterator<String> iter = organized_histories.keys(); iter.hasNext(); ) {
                String key = iter.next();
                JSONObject history = organized_histories.getJSONObject(key);
                histories.add(new History(
                        history.getInt("id"),
                        history.getString("plan_name"),
                        formatDate(history.getString("start_date")),
                        history.getString("status_name")
                ));
            }
            // Reversed so the entry read last comes first in the list.
            Collections.reverse(histories);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.activate_expiry_date = response.getString("activate_expiry_date");
            this.activate_plan_date = response.getString("activate_plan_date");
            this.unused_terminate_plan_date = response.getString("unused_terminate_plan_date");
            this.is_wait_customer_info = response.getBoolean("is_wait_customer_info");
            this.is_wait_topup = response.getBoolean("is_wait_topup");
            this.is_wait_activate_plan = response.getBoolean("is_wait_activate_plan");
            this.is_wait_activation = response.getBoolean("is_wait_activation");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject available_refills = response.getJSONObject("sims").getJSONObject("refills");
            refills.clear();
            for (Iterator<String> iter = available_refills.keys(); iter.hasNext(); ) {
                String key = iter.next();
                JSONObject refill = available_refills.getJSONObject(key);
                refills.add(new AvailablePlan(
                        refill.getInt("id"),
                        refill.getInt("capacity"),
                        refill.getString("name"),
                        refill.getInt("period"),
                        refill.getInt("price"),
                        refill.getString("sku")
                ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reset first so that each optional key below, if missing, leaves 0; each key has its own
        // try so one absence does not skip the others.
        default_notification_size = 0;
        default_notification_size_pre = 0;
        custom_notification_size_daily = 0;
        custom_notification_size_total = 0;
        try {
            default_notification_size = response.getInt("default_notification_size");
        } catch (JSONException exc) {
        }
        try {
            default_notification_size_pre = response.getInt("default_notification_size_pre");
        } catch (JSONException exc) {
        }
        try {
            custom_notification_size_daily = response.getInt("custom_notification_size_daily");
        } catch (JSONException exc) {
        }
        try {
            custom_notification_size_total = response.getInt("custom_notification_size_total");
        } catch (JSONException exc) {
        }

    }

    public void fetchNotifications(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Requests after login authenticate with the imsi and the session token stored by
        // setLoginData.
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.getNotifications(listener, errorListener);
    }

    /**
     * Splits notifications by status_name. Entries whose status is the text "null" go to
     * common_notifications, all others to notifications. Both lists are cleared first and then
     * reversed so the entry read last comes first.
     */
    public void setNotifications(JSONObject response) {
        try {
            JSONArray data = response.getJSONArray("notifications");
            notifications.clear();
            common_notifications.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject notification = data.getJSONObject(i);
                int id = notification.getInt("notification_id");
                int level = notification.getInt("level");
                String title = notification.getString("title");
                String message = notification.getString("message");
                String statusName = notification.getString("status_name");
                String createdAtStr = notification.getString("created_at_unix");
                if (!statusName.equals("null")) {
                    notifications.add(new NotificationData(id, level, title, message, statusName, createdAtStr));
                } else {
                    common_notifications.add(new NotificationData(id, level, title, message, statusName, createdAtStr));
                }
            }
            Collections.reverse(notifications);
            Collections.reverse(common_notifications);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fetchDataUsageSummary(Response.Listener<JSONObject> listener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        // Uses errorEvent, so a failure only ends the loading state and the listener is not
        // called.
        api.dataUsageSummary(listener, errorEvent());
    }

    /**
     * If a key is missing the previous summary, or null, stays in place.
     */
    public void setDataUsageSummary(JSONObject response) {
        try {
            data_usage_summary = new DataUsageSummary(
                    response.getDouble("today"),
                    response.getDouble("total"),
                    response.getDouble("remaining")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the date, read as "yyyy-MM-dd hh:mm:ss", lies more than 60 days before
     * now. Text that cannot be parsed gives false.
     */
    public Boolean isGTEMax(String date) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar calendar = Calendar.getInstance();
        try {
            Date serviceStartDate = dateFormatter.parse(date);
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -60);
            Date maxDate = calendar.getTime();
            return maxDate.after(serviceStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks for usage from the service start date to today, both as yyyyMMdd, but never from more
     * than 60 days back. Service started 90 days ago: start is today minus 60. Started 10 days
     * ago: start is the service start date.
     */
    public void fetchDataUsageHistory(Response.Listener<JSONObject> listener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        String startedAt;
        if (isGTEMax(service_started_at)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -60);
            startedAt = dateFormatter.format(calendar.getTime());
        } else {
            startedAt = toDate(service_started_at);
        }

        String endedAt = dateFormatter.format(new Date());
        api.dataUsageHistory(startedAt, endedAt, listener, errorEvent());
    }

    /**
     * Turns "year-month-day hour:minute:second" into yearmonthday with no separators by keeping
     * the first three groups. Text that does not match is returned unchanged.
     */
    private String toDate(String datetime) {
        return datetime.replaceFirst("(\\d+)-(\\d+)-(\\d+) (\\d+):(\\d+):(\\d+)", "$1$2$3");
    }

    /**
     * Each day's key and consumption become one DataUsage with a counter starting at 1 in key
     * order. After the reverse the last day comes first, but each entry keeps the counter it got
     * in the original order.
     */
    public void setDataUsageHistory(JSONObject response) {
        try {
            JSONObject range = response.getJSONObject("range");
            data_usage_history.clear();
            long cnt = 1;
            for (Iterator<String> iter = range.keys(); iter.hasNext(); ) {
                String date = iter.next();
                double consumption = range.getDouble(date);
                data_usage_history.add(new DataUsage(cnt, date, consumption));
                cnt++;
            }
            Collections.reverse(data_usage_history);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The token parameter is the payment token sent with the request; the header uses the stored
     * session token. The price comes from available_plans by id and stays 0 when no plan matches.
     * The true flag marks a top-up, as opposed to refill.
     */
    public void topUp(int planID, String paymentMethod, String token, Response.Listener<JSONObject> listener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", this.token);

        int price = 0;
        for (AvailablePlan plan : available_plans) {
            if (plan.getId() == planID) {
                price = plan.getPrice();
                break;
            }
        }

        api.topUp(planID, paymentMethod, price, token, true, listener, errorEvent());
    }

    /**
     * Same request as topUp, but the price is taken from refills, no payment token is sent and the
     * flag is false.
     */
    public void refill(int planID, String paymentMethod, Response.Listener<JSONObject> listener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);

        int price = 0;
        for (AvailablePlan plan : refills) {
            if (plan.getId() == planID) {
                price = plan.getPrice();
                break;
            }
        }

        api.topUp(planID, paymentMethod, price, "", false, listener, errorEvent());
    }

    /**
     * The token parameter is passed to the checkout request, while the header carries the stored
     * session token.
     */
    public void checkout(int planID, String paymentMethod, String token, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", this.token);
        api.checkout(planID, paymentMethod, token, listener, errorListener);
    }

    /**
     * Sent without waiting for an outcome; both listeners do nothing, so success and failure look
     * the same to the caller.
     */
    public void rebootSession() {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.rebootSession(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
    }

    public void fetchCustomerInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.fetchCustomer(listener, errorListener);
    }

    /**
     * Reads the payer's name and email; if either key is missing the previous values remain.
     */
    public void setCustomerInfo(JSONObject response) {
        try {
            JSONObject payer = response.getJSONObject("payer");
            customer_name = payer.getString("customer_name");
            customer_email = payer.getString("customer_email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void registerCustomer(String name, String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.registerCustomer(name, email, listener, errorListener);
    }

    public void registerActivateSchedule(String date, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.registerActivateSchedule(date, listener, errorListener);
    }

    /**
     * The parameter is the push notification token sent in the body; the header keeps the stored
     * session token. The response is ignored and only an error ends the loading state.
     */
    public void setNotificationsToken(String token) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", this.token);
        api.setNotificationsToken(token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                errorEvent()
        );
    }

    public void activate(Response.Listener<JSONObject> listener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.activate(listener, errorEvent());
    }

    public void terminate(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.terminate(listener, errorListener);
    }

    /**
     * Both thresholds are sent on each call. The total threshold comes from the stored value so it
     * stays as it is. The stored daily value is not updated here and changes only when login data
     * is read again.
     */
    public void setDailyCustomNotifications(int threshold, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.setCustomNotifications(listener, errorListener, threshold, custom_notification_size_total);
    }

    /**
     * Mirror of the daily setter: the stored daily threshold is resent unchanged next to the new
     * total.
     */
    public void setTotalCustomNotifications(int threshold, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.setCustomNotifications(listener, errorListener, custom_notification_size_daily, threshold);
    }

    public void unsetDailyCustomNotifications(Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        // The two flags choose which threshold to clear: daily first, total second.
        api.unsetCustomNotifications(listener, errorListener, true, false);
    }

    public void unsetTotalCustomNotifications(Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {
        api.setHeader("x-econnect-api-imsi", imsi);
        api.setHeader("x-econnect-api-token", token);
        api.unsetCustomNotifications(listener, errorListener, false, true);
    }

    /**
     * Shared error handler for calls without their own: it only ends the loading state on the
     * stored activity and shows nothing to the user.
     */
    private Response.ErrorListener errorEvent() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.endLoading();
            }
        };
    }

    /**
     * Cancellation is passed straight to the API service built in setContext.
     */
    public void cancel() {
        api.cancel();
    }

}
