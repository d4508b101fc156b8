/*
 * Covers SIM termination and the notification settings page under Robolectric, reading the server
 * fixture's per-MSISDN record back to see what each action sent. Every test first logs in through
 * the start screen with the login helper, which must lead to OverViewActivity. settings() does
 * this for MSISDN and then opens NotificationsActivity. The dialog helpers always act on the most
 * recent dialog: answer fills a field and confirms, confirm presses the positive button, and
 * dialogMessage reads the message or gives null.
 */
package com.telreza.econnect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.telreza.econnect.application.StorageService;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.main.NotificationsActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.TerminateSIMActivity;
import com.telreza.econnect.view.activity.start.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terminating a SIM and the notification settings. */
public class TerminateSettingsTest extends AppTest {

    /**
     * The SIM that is terminated and whose settings are changed.
     */
    private static final String MSISDN = "08012345671";

    @Test
    public void terminatesTheSIMAndLogsOut() {
        // Logging in the second SIM first leaves it stored, so after termination the stored list
        // must still hold exactly that one.
        login("08012345672");
        login(MSISDN);
        TerminateSIMActivity activity = start(TerminateSIMActivity.class);
        // The page shows the MSISDN followed by a line break once its data has loaded.
        waitFor(() -> text(activity).contains(MSISDN + "\n"));

        // A request that fails tells so, and keeps the SIM and the login.
        server.stop();
        activity.findViewById(R.id.inactive_button).performClick();
        confirm();
        // With the server stopped, the failed request shows the same text as the offline error.
        waitFor(() -> activity.getString(R.string.errorOffline).equals(dialogMessage()));
        assertTrue(new LoginUser(activity).isLogin());
        // peek does not consume the intent. Null means no screen was opened on failure.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The server is restarted before the second attempt, which has to succeed.
        server.start();

        activity.findViewById(R.id.inactive_button).performClick();
        confirm();
        // The test waits with peek, then consumes the intent, which must point at the start
        // screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(server.sim(MSISDN).get("is_terminated").getAsBoolean());
        assertFalse(new LoginUser(activity).isLogin());
        // Each stored MSISDN is followed by a space. So the expected string means one entry is
        // left, and it is the other SIM.
        StringBuilder stored = new StringBuilder();
        for (SIMListItem item : new StorageService(activity).get()) {
            stored.append(item.getMSISDN()).append(' ');
        }
        assertEquals("08012345672 ", stored.toString());

        // Its login is refused afterwards, with the server's message.
        new LoginUser(activity).login(MSISDN, "8981100012345670001");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> "This SIM has been terminated.".equals(dialogMessage()));
        // The refused login is cleared from storage as well.
        assertFalse(new LoginUser(main).isLogin());
    }

    @Test
    public void setsAndUnsetsTheDailyAndTotalThresholds() {
        NotificationsActivity activity = settings();
        JsonObject sim = server.sim(MSISDN);
        SwitchCompat daily = activity.findViewById(R.id.switch_daily);
        SwitchCompat total = activity.findViewById(R.id.switch_total);
        // The server fixture starts this SIM with the daily threshold on and the total one off.
        waitFor(() -> daily.isChecked() && !total.isChecked());

        activity.findViewById(R.id.show_daily_notifications).performClick();
        // The entry "1.500" must come out as 1500 both in CurrentSIM and on the server, so the dot
        // is not read as a decimal point.
        answer(R.id.edit_daily, "1.500");
        waitFor(() -> CurrentSIM.getInstance().custom_notification_size_daily == 1500);
        assertEquals(1500, sim.get("custom_notification_size_daily").getAsInt());

        // Each set keeps the other threshold.
        activity.findViewById(R.id.switch_total_notifications).performClick();
        answer(R.id.edit_total, "1000");
        waitFor(total::isChecked);
        assertEquals(1000, sim.get("custom_notification_size_total").getAsInt());
        assertEquals(1500, sim.get("custom_notification_size_daily").getAsInt());

        // Tapping the switch of an active threshold turns it off by sending 0, and leaves the
        // total at 1000.
        activity.findViewById(R.id.switch_daily_notifications).performClick();
        waitFor(() -> !daily.isChecked());
        assertEquals(0, sim.get("custom_notification_size_daily").getAsInt());
        assertEquals(1000, sim.get("custom_notification_size_total").getAsInt());

        activity.findViewById(R.id.switch_total_notifications).performClick();
        waitFor(() -> !total.isChecked());
        assertEquals(0, sim.get("custom_notification_size_total").getAsInt());
    }

    @Test
    public void changesTheEmailAddressAndShowsItMasked() {
        NotificationsActivity activity = settings();
        TextView shown = activity.findViewById(R.id.show_email_value);
        // The shown address keeps the first seven characters of the local part and masks the rest:
        // "taro.yamada" becomes "taro.ya****".
        waitFor(() -> shown.getText().toString().equals("taro.ya****@example.com"));

        // An invalid address closes the dialog without sending anything.
        activity.findViewById(R.id.show_email_notifications).performClick();
        // The dialog opens showing the current address in its masked form.
        assertEquals("taro.ya****@example.com", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.set_email)).getText().toString());
        answer(R.id.edit_email, "taro@example.con");
        // With no update expected there is nothing to wait for, so pending work is run once. The
        // server address must still be the original.
        settle();
        assertEquals("taro.yamada@example.com", server.sim(MSISDN).get("customer_email").getAsString());

        activity.findViewById(R.id.show_email_notifications).performClick();
        answer(R.id.edit_email, "new.address@example.org");
        waitFor(() -> server.sim(MSISDN).get("customer_email").getAsString().equals("new.address@example.org"));
        // Changing the email must leave the customer name on the server as it was.
        assertEquals("Taro Yamada", server.sim(MSISDN).get("customer_name").getAsString());
        waitFor(() -> shown.getText().toString().equals("new.add****@example.org"));
    }

    /** Logs in from the start screen until it opens the Overview. */
    private void login(String msisdn) {
        // The serial comes from the server record, so the login matches a known SIM.
        new LoginUser(RuntimeEnvironment.getApplication()).login(msisdn, server.sim(msisdn).get("serial").getAsString());
        MainActivity main = start(MainActivity.class);
        // The wait uses peek, and the intent is consumed only once the start screen has launched
        // something. That something must be OverViewActivity, or the login did not succeed.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OverViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private NotificationsActivity settings() {
        login(MSISDN);
        return start(NotificationsActivity.class);
    }

    private static void answer(int field, String value) {
        // The field is assumed to be in the newest dialog, which is the one the preceding click
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        confirm();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null while no dialog exists, so the waitFor loops that compare with it can poll
        // before any dialog appears.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * The latest dialog must be an androidx AlertDialog, or the cast throws.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
