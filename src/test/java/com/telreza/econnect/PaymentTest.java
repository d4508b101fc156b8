/*
 * Runs whole purchases through the app and the stub server: a card is saved in preferences, the
 * Overview is opened, a plan's price is tapped, PaymentActivity pays, and its result is handed
 * back to the screen that opened it. Each test then checks the server's record (history, plan,
 * capacity) and, in the first test, the stored card, the analytics hit and the follow-up dialogs.
 * setCheckoutPaid(true) decides the outcome; the unpaid test leaves it out and gets the error
 * screen instead. The login and fragment helpers come from OverviewTest.
 */
package com.telreza.econnect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.RefillActivity;
import com.telreza.econnect.view.activity.stripe.PaymentActivity;
import com.telreza.econnect.view.activity.stripe.PaymentErrorActivity;
import com.telreza.econnect.view.fragment.main.MySIMInfoFragment;
import com.telreza.econnect.view.fragment.main.RefillFragment;
import com.telreza.econnect.view.fragment.main.TopUpFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.telreza.econnect.OverviewTest.DATA_SIM;
import static com.telreza.econnect.OverviewTest.fragment;
import static com.telreza.econnect.OverviewTest.openOverview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTest {

    /** A card kept from an earlier payment, as PaymentActivity stores it. */
    private static void saveCard(String customerId) {
        // The same JSON layout PaymentActivity saves after paying. With it present, the payment
        // screen uses the saved card, so no digits need typing.
        RuntimeEnvironment.getApplication().getSharedPreferences(PaymentActivity.CARD_INFO_KEY, Context.MODE_PRIVATE).edit()
                .putString(PaymentActivity.CARD_INFO_KEY, "{\"first4\":\"4242\",\"last4\":\"4242\",\"customerID\":\"" + customerId + "\"}")
                .commit();
    }

    /** Taps the price of the plan with this name in a plan list. */
    private static void buy(View list, String name) {
        // Only rows the RecyclerView has laid out are searched. A plan below the visible rows is
        // not found, and the error lists the text that was shown.
        RecyclerView plans = list.findViewById(R.id.available_plans);
        for (int i = 0; i < plans.getChildCount(); i++) {
            View row = plans.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                // The click goes to the price view, not the row.
                row.findViewById(R.id.price).performClick();
                return;
            }
        }
        throw new AssertionError("no plan " + name + " in " + text(list));
    }

    private static void pay(PaymentActivity payment) {
        payment.findViewById(R.id.cardButton).performClick();
    }

    /** Hands the finished payment's result back to the screen that asked for it. */
    private static void returnResult(Activity from, PaymentActivity payment) {
        // Robolectric does not deliver results between activities by itself. Once the payment
        // screen finishes, its result code and intent are passed to the opener under the intent it
        // was started with.
        waitFor(payment::isFinishing);
        shadowOf(from).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    private static int historySize(JsonObject sim) {
        return sim.getAsJsonArray("history").size();
    }

    @Test
    public void topUpWithTheSavedCardRecordsThePlanAndReestablishesTheSession() {
        saveCard("cus_saved");
        // Makes the stub report the checkout as paid, so the payment succeeds.
        server.setCheckoutPaid(true);
        OverViewActivity overview = openOverview(server, DATA_SIM);
        // The third plan in the server's list, so the record must hold at least three.
        JsonObject plan = server.sim(DATA_SIM).getAsJsonArray("available_plans").get(2).getAsJsonObject();

        buy(fragment(overview, TopUpFragment.class).getView(), plan.get("name").getAsString());
        PaymentActivity payment = next(overview, PaymentActivity.class);
        // The saved card shows masked in groups of four, with its last four digits.
        assertTrue(text(payment).contains("•••• •••• •••• 4242"));
        pay(payment);
        returnResult(overview, payment);

        // The server sets this flag at the end of the flow, so the checks below run after every
        // write.
        waitFor(() -> server.sim(DATA_SIM).has("sessions_reestablished"));
        JsonArray history = server.sim(DATA_SIM).getAsJsonArray("history");
        assertEquals(plan.get("name").getAsString(), server.sim(DATA_SIM).get("plan_name").getAsString());
        // Both the current plan and the newest history entry name the bought plan.
        assertEquals(plan.get("name").getAsString(), history.get(history.size() - 1).getAsJsonObject().get("plan_name").getAsString());
        // The card is kept for the next payment under the payer the billing answered with.
        assertTrue(payment.getSharedPreferences(PaymentActivity.CARD_INFO_KEY, Context.MODE_PRIVATE)
                .getString(PaymentActivity.CARD_INFO_KEY, "").contains("payer_" + server.sim(DATA_SIM).get("imsi").getAsString()));
        // The purchase is sent to analytics.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(overview).newTracker(overview.getString(R.string.ga_tracking_id)).getHits();
        // The purchase is the last hit recorded.
        Map<String, String> purchase = hits.get(hits.size() - 1);
        assertEquals("purchase", purchase.get("productAction.action"));
        assertEquals(plan.get("sku").getAsString(), purchase.get("product1.id"));
        assertEquals("Top Up", purchase.get("product1.category"));
        // Revenue must equal the plan's price exactly, with zero tolerance.
        assertEquals(plan.get("price").getAsDouble(), Double.parseDouble(purchase.get("productAction.revenue")), 0);

        // After the success message, a mobile line waits for its renewed session.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(text(success.getWindow().getDecorView()).contains(overview.getString(R.string.paymentSuccessMessage)));
        ((AlertDialog) success).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog replaces the success one, then expects the
        // session-reestablishing title on it.
        waitFor(() -> ShadowDialog.getLatestDialog() != success);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(overview.getString(R.string.reestablish_session_loading_title)));
    }

    @Test
    public void unpaidCheckoutShowsThePaymentError() {
        saveCard("cus_saved");
        OverViewActivity overview = openOverview(server, DATA_SIM);
        // The history length before paying, to show below that a failed checkout adds nothing.
        int before = historySize(server.sim(DATA_SIM));

        buy(fragment(overview, TopUpFragment.class).getView(), "Data 1GB");
        PaymentActivity payment = next(overview, PaymentActivity.class);
        pay(payment);
        // The error screen is opened from the payment screen itself, which stays open.
        awaitNext(payment, PaymentErrorActivity.class);
        assertFalse(payment.isFinishing());
        // No history entry is written for an unpaid checkout.
        assertEquals(before, historySize(server.sim(DATA_SIM)));
    }

    @Test
    public void refillFromTheNoticeIsPaidAndRecorded() {
        saveCard("cus_saved");
        server.setCheckoutPaid(true);
        OverViewActivity overview = openOverview(server, DATA_SIM);
        // The notice's button opens the refill list.
        fragment(overview, MySIMInfoFragment.class).getView().findViewById(R.id.notification_button).performClick();
        RefillActivity refill = next(overview, RefillActivity.class);
        View list = fragment(refill, RefillFragment.class).getView();
        JsonArray refills = server.sim(DATA_SIM).getAsJsonArray("refills");
        // buy only sees laid-out rows, so the test waits until every refill from the server has a
        // row.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.available_plans)).getChildCount() == refills.size());
        // The second refill, so the match is made by name and not by first position.
        JsonObject chosen = refills.get(1).getAsJsonObject();

        // Offline, a tap only tells so.
        ConnectivityManager manager = (ConnectivityManager) refill.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline step.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        buy(list, chosen.get("name").getAsString());
        // While offline, tapping starts no payment screen and shows only the offline dialog.
        assertNull(shadowOf(refill).getNextStartedActivity());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refill.getString(R.string.errorOffline)));

        shadowOf(manager).setActiveNetworkInfo(network);
        buy(list, chosen.get("name").getAsString());
        PaymentActivity payment = next(refill, PaymentActivity.class);
        // The payment screen names the chosen refill.
        assertTrue(text(payment).contains(chosen.get("name").getAsString()));
        pay(payment);
        returnResult(refill, payment);
        // A refill adds capacity instead of changing the plan, so the server's additional_capacity
        // is expected to equal the refill's capacity; the new history entry still names it.
        waitFor(() -> server.sim(DATA_SIM).get("additional_capacity").getAsInt() == chosen.get("capacity").getAsInt());
        JsonArray history = server.sim(DATA_SIM).getAsJsonArray("history");
        assertEquals(chosen.get("name").getAsString(), history.get(history.size() - 1).getAsJsonObject().get("plan_name").getAsString());
    }
}
