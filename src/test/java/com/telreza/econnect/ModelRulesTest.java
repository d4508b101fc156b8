/*
 * Checks how CurrentSIM turns a login answer into flags, display dates, plan lists and texts, and
 * how eConnectAPIError picks the alert text for a failed request. loginAnswer builds a full
 * answer, and each test changes only the keys it is about before passing the answer to
 * setLoginData. Every call works on the one instance from getInstance, so each call must replace
 * the values from the one before. The tests check this where keys are removed or set to null.
 */
package com.telreza.econnect;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.telreza.econnect.application.helper.eConnectAPIError;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.view.activity.main.LicenseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of CurrentSIM (the login answer) and eConnectAPIError (the text of an API error). */
public class ModelRulesTest extends AppTest {

    /** The app's dateFormat in English: day, month name, year. */
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH);

    /**
     * The same instance is fed several answers within a test.
     */
    private CurrentSIM sim;

    @Before
    public void setContext() {
        // The screen is started only for this side effect; the returned activity is not kept.
        start(LicenseActivity.class); // any DefaultActivity gives CurrentSIM its context
        sim = CurrentSIM.getInstance();
    }

    @Test
    public void planAndStateFlagsFollowTheLoginAnswer() throws JSONException {
        JSONObject answer = loginAnswer();
        // A daily threshold in the answer makes isSetCustomNotificationDaily true.
        answer.put("custom_notification_size_daily", 200);
        sim.setLoginData(answer, "08000000001", "1");
        assertTrue(sim.isDataPlan());
        assertFalse(sim.isStayPlan());
        assertFalse(sim.isInRefill());
        assertFalse(sim.is_wait_activation);
        assertTrue(sim.isSetCustomNotificationDaily());

        // topup_group 1 makes this a stay plan, and additional_capacity 100 instead of 0 puts it
        // in refill.
        answer.put("topup_group", 1).put("additional_capacity", 100).put("is_wait_activation", true);
        answer.remove("custom_notification_size_daily"); // an absent threshold is not kept from before
        sim.setLoginData(answer, "08000000001", "1");
        assertTrue(sim.isStayPlan());
        assertFalse(sim.isDataPlan());
        assertTrue(sim.isInRefill());
        assertTrue(sim.is_wait_activation);
        assertFalse(sim.isSetCustomNotificationDaily());
    }

    @Test
    public void datesAreShownInTheAppFormatAndNullAsNotSet() throws JSONException {
        LocalDate expiry = LocalDate.now().plusDays(10);
        LocalDate deadline = LocalDate.now().plusDays(20);
        LocalDate activation = LocalDate.now().plusDays(5);
        JSONObject answer = loginAnswer().put("activate_plan_date", activation.toString());
        // Both dates arrive as day/month/year with slashes and must be shown as day, month name
        // and year.
        answer.getJSONObject("sims").put("expiry_date", expiry.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                .put("topup_expired_at", deadline.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        sim.setLoginData(answer, "08000000001", "1");
        assertEquals(expiry.format(LONG_DATE), sim.getExpiryDate());
        assertEquals(deadline.format(LONG_DATE), sim.getTopUpDeadline());
        // The activation date is read from the top level in ISO form.
        assertEquals(activation.format(LONG_DATE), sim.getActivatePlanDate());

        // JSON nulls arrive as the text "null"; a missing deadline is "-".
        sim.setLoginData(loginAnswer(), "08000000001", "1");
        // An expiry sent as JSON null comes back as null.
        assertNull(sim.getExpiryDate());
        // A deadline of "-" is passed through unchanged.
        assertEquals("-", sim.getTopUpDeadline());
        // A null activation date is shown as the notSet text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notSet), sim.getActivatePlanDate());
        JSONObject noDeadline = loginAnswer();
        // A deadline sent as JSON null gives null, unlike "-".
        noDeadline.getJSONObject("sims").put("topup_expired_at", JSONObject.NULL);
        sim.setLoginData(noDeadline, "08000000001", "1");
        assertNull(sim.getTopUpDeadline());
    }

    @Test
    public void customerEmailIsMaskedOnAboutFortyPercentOfTheName() {
        // The masked count follows the name's length: 5 characters have 2 masked, 4 have 2 masked,
        // and 1 has none. The domain is always kept.
        assertEquals("abc**@example.com", sim.getMaskedCustomerEmail("abcde@example.com"));
        assertEquals("ab**@example.com", sim.getMaskedCustomerEmail("abcd@example.com"));
        assertEquals("a@example.com", sim.getMaskedCustomerEmail("a@example.com"));
        // An empty address stays empty, and null stays null.
        assertEquals("", sim.getMaskedCustomerEmail(""));
        assertNull(sim.getMaskedCustomerEmail(null));
    }

    @Test
    public void terminatePeriodGetsItsOrdinalSuffix() throws JSONException {
        // Periods 1 to 4 must give st, nd, rd and th in turn.
        String suffixes = "";
        for (int period = 1; period <= 4; period++) {
            sim.setLoginData(loginAnswer().put("used_up_terminate_period", period), "08000000001", "1");
            suffixes += sim.getTerminatePeriodSuffix() + " ";
        }
        assertEquals("st nd rd th ", suffixes);
    }

    @Test
    public void planListStartsWithNotSelectedOnlyWhenThereIsAChoice() throws JSONException {
        JSONObject answer = loginAnswer();
        // A second plan is added so that the user has a choice.
        answer.getJSONObject("sims").getJSONObject("available_plans")
                .put("2", plan(2, "Data 3GB", 3000));
        sim.setLoginData(answer, "08000000001", "1");
        // With two plans, the list starts with the notSelect text, followed by each plan as its
        // name, a colon and a yen price with thousands grouping. available_plans holds only the
        // two plans.
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.notSelect),
                "Data 1GB : ¥ 1,500", "Data 3GB : ¥ 3,000"), sim.available_list);
        assertEquals(2, sim.available_plans.size());

        // With one plan, there is no notSelect entry, and the only plan keeps id 1.
        sim.setLoginData(loginAnswer(), "08000000001", "1");
        assertEquals(Arrays.asList("Data 1GB : ¥ 1,500"), sim.available_list);
        assertEquals(1, sim.available_plans.get(0).getId());
    }

    @Test
    public void errorTextIsTheServerMessageOrTellsOfflineOrUnknown() {
        Context context = RuntimeEnvironment.getApplication();
        // After JSON parsing, the message holds a backslash followed by n. The expected text has a
        // real line break there, so the pair is turned into a newline.
        assertEquals("Line one\nLine two", eConnectAPIError.getErrorAlertText(
                new VolleyError("{\"code\": \"sim_terminated\", \"user_message\": \"Line one\\\\nLine two\"}"), context));
        // A NoConnectionError gives the offline text even while a network is present.
        assertEquals(context.getString(R.string.errorOffline), eConnectAPIError.getErrorAlertText(new NoConnectionError(), context));
        // A body that is not JSON gives the unknown-error text.
        assertEquals(context.getString(R.string.errorUnknown), eConnectAPIError.getErrorAlertText(new VolleyError("<html>"), context));
        // An empty code gives the unknown-error text and ignores the message.
        assertEquals(context.getString(R.string.errorUnknown), eConnectAPIError.getErrorAlertText(
                new VolleyError("{\"code\": \"\", \"user_message\": \"ignored\"}"), context));

        // With no active network, even a plain VolleyError gives the offline text.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.errorOffline), eConnectAPIError.getErrorAlertText(new VolleyError(), context));
    }

    /** A login answer as the API gives it: an activated data-plan SIM with one plan and no dates. */
    private static JSONObject loginAnswer() throws JSONException {
        JSONObject sims = new JSONObject().put("is_speed_limit", false).put("expiry_date", JSONObject.NULL)
                .put("topup_expired_at", "-").put("use_status", 1)
                .put("available_plans", new JSONObject().put("1", plan(1, "Data 1GB", 1500)))
                .put("refills", new JSONObject());
        return new JSONObject().put("imsi", "440100000000001").put("token", "token").put("plan_name", "Data 1GB")
                .put("is_auto_activation", false).put("is_activated", true).put("is_deactivated", false)
                .put("is_terminated", false).put("capacity", 1024).put("additional_capacity", 0).put("topup_group", 0)
                .put("service_started_at", "2020-01-01 09:00:00").put("used_up_terminate_period", 3)
                .put("sims", sims).put("history", new JSONObject())
                .put("activate_expiry_date", "2030-01-01").put("activate_plan_date", JSONObject.NULL)
                .put("unused_terminate_plan_date", JSONObject.NULL).put("is_wait_customer_info", false)
                .put("is_wait_topup", false).put("is_wait_activate_plan", false).put("is_wait_activation", false);
    }

    /**
     * Each plan has 1024 capacity, a period of 30 and an sku built from its id, so only the id,
     * name and price vary.
     */
    private static JSONObject plan(int id, String name, int price) throws JSONException {
        return new JSONObject().put("id", id).put("capacity", 1024).put("name", name).put("period", 30)
                .put("price", price).put("sku", "sku" + id);
    }
}
