/*
 * Runs each activation path of a SIM end to end against the local server. A screen is reached by
 * storing a login and letting the start screen route it. The user's steps are done through view
 * clicks and dialog buttons, and each result is checked both in the next started screen and in the
 * server's record for that SIM. Started screens are not run by the system: awaitStarted pops the
 * queued intent and checks its class, while pay() builds the payment screen itself and hands its
 * result back to the caller. The dialog checks read ShadowDialog's latest dialog, so each check
 * must come right after the click that opens that dialog.
 */
package com.telreza.econnect;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.model.item.CardInfo;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.main.BlankSIMChangeActivateDateActivity;
import com.telreza.econnect.view.activity.main.BlankSIMTopUpActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.ReadyToUseActivity;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.activity.start.SetTheAPNActivity;
import com.telreza.econnect.view.activity.stripe.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation, ready-to-use page, blank SIM set-up, activation date change. */
public class ActivationTest extends AppTest {

    /** The app's dateFormat in English: day, month name, year. */
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH);

    @Test
    public void activatesTheNotActivatedSIMAndOpensTheOverview() {
        ActivateSIMActivity activity = loginTo("08012345676", ActivateSIMActivity.class);
        // Waits for the plan name to be shown before any button is clicked.
        waitFor(() -> text(activity).contains("Data 5GB"));
        activity.findViewById(R.id.install_apn).performClick();
        // The APN button's intent is popped here, so the later awaitStarted call sees only the
        // intent that follows activation.
        awaitStarted(activity, SetTheAPNActivity.class);

        // Offline, the button only shows the offline alert.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back. Setting null is what makes the app
        // see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.inactive_button).performClick();
        // The message is read at once, because any later dialog would replace the latest dialog.
        assertEquals(activity.getString(R.string.errorOffline), dialogMessage());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.inactive_button).performClick();
        // Nothing reaches the server until the confirm dialog's positive button is pressed.
        confirm();
        awaitStarted(activity, OverViewActivity.class);
        // The server's own record shows that the request arrived, not only that the screen moved
        // on.
        assertTrue(server.sim("08012345676").get("is_activated").getAsBoolean());
    }

    @Test
    public void readyToUsePageShowsItsOwnLoginAndLogsOutWhenRefused() {
        new LoginUser(RuntimeEnvironment.getApplication()).login("08012345675", "8981100012345670005");
        MainActivity main = start(MainActivity.class);
        // Waits only until the start screen has queued the ready-to-use page; the page itself is
        // built below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Changed after the start screen's login: the page shows it only by logging in again.
        server.sim("08012345675").addProperty("plan_name", "Data 3GB");
        // Building the page from the start screen's own intent keeps every extra that screen put
        // on it.
        ActivityController<ReadyToUseActivity> page = Robolectric.buildActivity(ReadyToUseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> text(page.get()).contains("Data 3GB"));
        assertTrue(text(page.get()).contains("08012345675\n"));
        assertTrue(text(page.get()).contains("8981100012345670005\n"));
        // The page must show a date 90 days after today in the app's long format, for example a
        // day number, a month name and a year.
        assertTrue(text(page.get()).contains(LocalDate.now().plusDays(90).format(LONG_DATE)));

        server.sim("08012345675").addProperty("is_terminated", true);
        // Pausing and resuming the page makes it meet the terminated flag that was just set on the
        // server.
        page.pause().resume();
        waitFor(() -> "This SIM has been terminated.".equals(dialogMessage()));
        // The login is checked through a new LoginUser made on the page, after the dialog has
        // appeared.
        assertFalse(new LoginUser(page.get()).isLogin());
    }

    @Test
    public void blankSIMRightNowRegistersPaysTopsUpAndActivates() {
        BlankSIMTopUpActivity activity = loginTo("08012345673", BlankSIMTopUpActivity.class);
        Spinner plans = activity.findViewById(R.id.top_up_plan_list);
        // fillIn selects a plan by position, so the four spinner entries must be loaded first.
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 4);

        // An empty name, an invalid address and no plan each show their error; nothing is sent.
        ((EditText) activity.findViewById(R.id.emailInput)).setText("hanako@example.con");
        activity.findViewById(R.id.btn_checkout_blank_sim).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customer_name_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customer_email_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selected_plan_error).getVisibility());
        // A null peek means no screen, including payment, was started.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Position 2 is the plan the server later records as Data 3GB. In the next test, position
        // 1 gives Data 1GB.
        fillIn(activity, 2);
        activity.findViewById(R.id.btn_checkout_blank_sim).performClick();
        pay(activity);
        confirm(); // the payment success dialog
        // Besides opening the Overview, the intent must ask for the session to be set up again.
        assertTrue(awaitStarted(activity, OverViewActivity.class).getBooleanExtra(OverViewActivity.REESTABLISH_SESSION, false));

        JsonObject sim = server.sim("08012345673");
        assertEquals("Hanako Sato", sim.get("customer_name").getAsString());
        assertEquals("hanako.sato@example.org", sim.get("customer_email").getAsString());
        assertEquals("Data 3GB", sim.get("plan_name").getAsString());
        assertTrue(sim.get("is_activated").getAsBoolean());
    }

    @Test
    public void blankSIMWithALaterDateSchedulesItAndWaitsForActivation() {
        BlankSIMTopUpActivity activity = loginTo("08012345673", BlankSIMTopUpActivity.class);
        Spinner plans = activity.findViewById(R.id.top_up_plan_list);
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 4);

        fillIn(activity, 1);
        ((Spinner) activity.findViewById(R.id.activate_plan_list)).setSelection(1);
        // "Choose a date" without a date shows the date error.
        activity.findViewById(R.id.btn_checkout_blank_sim).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_date_error).getVisibility());

        // Three days ahead keeps the date in the future on whatever day the test runs.
        LocalDate date = LocalDate.now().plusDays(3);
        pickDate(activity, date);
        activity.findViewById(R.id.btn_checkout_blank_sim).performClick();
        pay(activity);
        awaitStarted(activity, BlankSIMChangeActivateDateActivity.class);

        JsonObject sim = server.sim("08012345673");
        // The server keeps the date in ISO form, which is what LocalDate.toString() gives.
        assertEquals(date.toString(), sim.get("activate_plan_date").getAsString());
        assertTrue(sim.get("is_wait_activation").getAsBoolean());
        assertFalse(sim.get("is_activated").getAsBoolean());
        assertEquals("Data 1GB", sim.get("plan_name").getAsString());
    }

    @Test
    public void changesTheActivationDate() {
        // This SIM is routed straight to the date-change screen by the start screen.
        BlankSIMChangeActivateDateActivity activity = loginTo("08012345674", BlankSIMChangeActivateDateActivity.class);
        LocalDate date = LocalDate.now().plusDays(7);
        pickDate(activity, date);
        activity.findViewById(R.id.btn_register_blank_cim).performClick();
        // After a date change, the same screen is started again instead of the Overview.
        awaitStarted(activity, BlankSIMChangeActivateDateActivity.class);
        assertEquals(date.toString(), server.sim("08012345674").get("activate_plan_date").getAsString());
        assertFalse(server.sim("08012345674").get("is_activated").getAsBoolean());
    }

    @Test
    public void activatesTheWaitingSIMRightNow() {
        BlankSIMChangeActivateDateActivity activity = loginTo("08012345674", BlankSIMChangeActivateDateActivity.class);
        ((Spinner) activity.findViewById(R.id.activate_plan_list)).setSelection(0);
        activity.findViewById(R.id.btn_register_blank_cim).performClick();
        confirm();
        awaitStarted(activity, OverViewActivity.class);
        assertTrue(server.sim("08012345674").get("is_activated").getAsBoolean());
    }

    /** Logs in with the stored SIM from the start screen and starts the screen it moves to. */
    private <T extends Activity> T loginTo(String msisdn, Class<T> screen) {
        // The serial comes from the server's own record, so the stored login matches what the
        // server holds for that number.
        new LoginUser(RuntimeEnvironment.getApplication()).login(msisdn, server.sim(msisdn).get("serial").getAsString());
        return awaitNext(start(MainActivity.class), screen);
    }

    private static void fillIn(Activity activity, int plan) {
        ((EditText) activity.findViewById(R.id.nameInput)).setText("Hanako Sato");
        ((EditText) activity.findViewById(R.id.emailInput)).setText("hanako.sato@example.org");
        ((Spinner) activity.findViewById(R.id.top_up_plan_list)).setSelection(plan);
    }

    private static void pickDate(Activity activity, LocalDate date) {
        // Clicking the date field opens a DatePickerDialog, which becomes the latest dialog.
        activity.findViewById(R.id.activateDateInput).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so getMonthValue() - 1 turns month 3 into 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the picker's callback and any answer it triggers reach the screen.
        settle();
    }

    /** Pays with a card saved by an earlier payment, and hands the result back. */
    private void pay(Activity from) {
        // The server is told to report the checkout as paid.
        server.setCheckoutPaid(true);
        // commit() writes synchronously, so the payment screen built below already sees the card.
        from.getSharedPreferences(PaymentActivity.CARD_INFO_KEY, Context.MODE_PRIVATE).edit()
                .putString(PaymentActivity.CARD_INFO_KEY, new Gson().toJson(new CardInfo("4242", "4242", "cus_1"))).commit();
        Intent request = awaitStarted(from, PaymentActivity.class);
        // Building the screen from the caller's queued intent gives it the caller's extras.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, request).setup().get();
        payment.findViewById(R.id.cardButton).performClick();
        // The payment screen finishes itself once paid. Its result code and intent are then read
        // from its shadow.
        waitFor(payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // The same request intent is passed back, so the caller's onActivityResult gets the
        // request code it used.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown. Otherwise it returns the text of the
        // standard message view.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent awaitStarted(Activity from, Class<?> screen) {
        // The first queued intent is popped whatever its class. An intent for another screen fails
        // the assertion instead of being skipped.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
