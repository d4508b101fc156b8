/*
 * Checks the payment screen's card-input rules, plus the date and sort helpers used by the plan
 * and usage screens. openPayment seeds CurrentSIM with a single plan and opens PaymentActivity for
 * it, and stores the activity in a field. Every card helper reads that field, so each card test
 * calls openPayment first. The helpers set text and read back what the field then shows, so the
 * assertions see the screen's own reformatting and error marks. The last two tests call
 * DataUsageComparator and MyFormat directly, without a screen.
 */
package com.telreza.econnect;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.helper.MyFormat;
import com.telreza.econnect.model.item.AvailablePlan;
import com.telreza.econnect.model.item.DataUsage;
import com.telreza.econnect.model.item.DataUsageComparator;
import com.telreza.econnect.view.activity.stripe.PaymentActivity;
import com.telreza.econnect.view.common.StripeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PaymentRulesTest extends AppTest {

    /**
     * Set by openPayment; field, type and error all dereference it.
     */
    private PaymentActivity payment;

    /** The payment screen for a plan, as the plan lists open it. */
    private void openPayment() {
        // CurrentSIM is a shared instance, so both lists are emptied and only the plan added below
        // can be found.
        CurrentSIM sim = CurrentSIM.getInstance();
        sim.available_plans.clear();
        sim.refills.clear();
        sim.available_plans.add(new AvailablePlan(1, 1024, "Data 1GB", 30, 1500, "data_1gb"));
        // The extra carries 1, the same value as the seeded plan's first constructor argument.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra(StripeActivity.EXTRA_PAYMENT, 1);
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test reads them.
        payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    private TextView field(int id) {
        return payment.findViewById(id);
    }

    /** Types into a card field and returns what the field shows. */
    private String type(int id, String text) {
        // Setting the text runs the field's watchers, so the text read back can differ from what
        // was typed: grouped, padded or cut.
        field(id).setText(text);
        return field(id).getText().toString();
    }

    /** The error shown under a card field, or null. */
    private CharSequence error(int id) {
        // The edit text sits two parents below its TextInputLayout, and the error is held by the
        // layout, not by the field.
        return ((TextInputLayout) field(id).getParent().getParent()).getError();
    }

    /**
     * Two digits of next year, so an expiry built from it has not passed; for example, 2025 gives
     * "26", and 2099 gives "00".
     */
    private static String nextYear() {
        return String.format("%02d", (LocalDate.now().getYear() + 1) % 100);
    }

    @Test
    public void cardNumberIsGroupedByBrandCutToItsLengthAndChecked() {
        openPayment();
        // Seventeen digits are cut to sixteen and grouped four by four; this number passes the
        // check, so no error is shown.
        assertEquals("4242 4242 4242 4242", type(R.id.cardNumber, "42424242424242429"));
        assertNull(error(R.id.cardNumber));
        // Changing only the last digit makes the same-length number fail the check.
        type(R.id.cardNumber, "4242424242424241");
        assertEquals(payment.getString(R.string.errorCardNumber), error(R.id.cardNumber));
        // Sixteen digits are cut to fifteen for this prefix and grouped 4-6-5.
        assertEquals("3782 822463 10005", type(R.id.cardNumber, "3782822463100059"));
        assertNull(error(R.id.cardNumber));
        // Three digits are too short for any brand, so the error shows.
        type(R.id.cardNumber, "999");
        assertEquals(payment.getString(R.string.errorCardNumber), error(R.id.cardNumber));

        // Deleting right after a group's space takes the digit before it too.
        assertEquals("4242 ", type(R.id.cardNumber, "4242"));
        // The field shows "4242 " with a trailing space, and one delete leaves "424", not "4242".
        field(R.id.cardNumber).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("424", field(R.id.cardNumber).getText().toString());
    }

    @Test
    public void expiryIsFormattedAndMustNotHavePassed() {
        openPayment();
        // A single 5 is padded to month "05", and the separator is added with no error.
        assertEquals("05 / ", type(R.id.cardExpiry, "5"));
        assertNull(error(R.id.cardExpiry));
        // 13 is not a month, so it is left as typed and marked.
        assertEquals("13", type(R.id.cardExpiry, "13"));
        assertEquals(payment.getString(R.string.errorExpiryDate), error(R.id.cardExpiry));
        assertEquals("12 / " + nextYear(), type(R.id.cardExpiry, "12" + nextYear()));
        assertNull(error(R.id.cardExpiry));
        LocalDate lastMonth = LocalDate.now().minusMonths(1);
        // Built from the month before today, so it is expired even in January, when that month
        // falls in the previous year.
        type(R.id.cardExpiry, String.format("%02d%02d", lastMonth.getMonthValue(), lastMonth.getYear() % 100));
        assertEquals(payment.getString(R.string.errorExpiryDate), error(R.id.cardExpiry));
    }

    @Test
    public void cvcLengthFollowsTheBrandAndPayNeedsIt() {
        openPayment();
        type(R.id.cardNumber, "4242424242424242");
        // After a sixteen-digit number, the code is cut to three digits.
        assertEquals("123", type(R.id.cardCVC, "1234"));
        type(R.id.cardNumber, "378282246310005");
        // After the fifteen-digit number, all four digits stay.
        assertEquals("1234", type(R.id.cardCVC, "1234"));

        // A good number and date without a code: only the code is marked, and nothing is paid.
        type(R.id.cardCVC, "");
        type(R.id.cardExpiry, "12" + nextYear());
        payment.findViewById(R.id.cardButton).performClick();
        // Only the code field carries an error, because the number from 261 and the date are both
        // valid.
        assertEquals(payment.getString(R.string.errorCVC), error(R.id.cardCVC));
        assertNull(error(R.id.cardNumber));
        assertNull(error(R.id.cardExpiry));
        // No screen is started and the payment screen stays open, so nothing was sent.
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertFalse(payment.isFinishing());
    }

    @Test
    public void savedAmexCardIsMaskedAndCanBeSwappedForANewOne() {
        // The saved card lives in a preference file and key that share one name. commit() writes
        // synchronously, so the screen opened next reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(PaymentActivity.CARD_INFO_KEY, Context.MODE_PRIVATE).edit()
                .putString(PaymentActivity.CARD_INFO_KEY, "{\"first4\":\"3782\",\"last4\":\"10005\",\"customerID\":\"cus_1\"}")
                .commit();
        openPayment();
        // The saved card is shown masked in the 4-6-5 grouping, with only its last group visible.
        assertEquals("•••• •••••• 10005", field(R.id.blank_card_number).getText().toString());
        // The card-entry block stays hidden while the saved card is in use.
        assertEquals(View.GONE, payment.findViewById(R.id.cardInputBlock).getVisibility());

        // Another card: its fields show, and paying checks them instead of the saved card.
        payment.findViewById(R.id.change_card_button).performClick();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.cardInputBlock).getVisibility());
        // Paying with the new fields empty marks the card number, so the saved card is no longer
        // the one checked.
        payment.findViewById(R.id.cardButton).performClick();
        assertEquals(payment.getString(R.string.errorCardNumber), error(R.id.cardNumber));
    }

    @Test
    public void usageDaysSortOldestFirst() {
        LocalDate today = LocalDate.now();
        // Given out of order (today, a year ago, yesterday) with amounts 1, 2 and 3, so sorted
        // amounts read 2, 3, 1.
        List<DataUsage> days = new ArrayList<>(Arrays.asList(new DataUsage(1, today.toString(), 1),
                new DataUsage(2, today.minusYears(1).toString(), 2), new DataUsage(3, today.minusDays(1).toString(), 3)));
        DataUsageComparator comparator = new DataUsageComparator();
        days.sort(comparator);
        // getAmount returns the amount as text with two decimals.
        assertEquals(Arrays.asList("2.00", "3.00", "1.00"),
                Arrays.asList(days.get(0).getAmount(), days.get(1).getAmount(), days.get(2).getAmount()));
        // Entries with the same date compare as equal even when their ids and amounts differ.
        assertEquals(0, comparator.compare(days.get(2), new DataUsage(4, today.toString(), 9)));
    }

    @Test
    public void monthsAreNamedAndReadBack() {
        // The app's long-date format takes year, month name and day as arguments 1 to 3.
        String format = RuntimeEnvironment.getApplication().getString(R.string.dateFormat);
        for (int month = 1; month <= 12; month++) {
            String number = String.format("%02d", month);
            String name = Month.of(month).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            // formatDate turns the two-digit month into its full English name.
            assertEquals(String.format(format, "2025", name, "07"), MyFormat.formatDate(format, "2025", number, "07"));
            // monthStringToInt maps the name back to the two-digit month.
            assertEquals(number, MyFormat.monthStringToInt(name));
        }
        // Matching is case-sensitive, so a lower-case name gives null.
        assertNull(MyFormat.monthStringToInt("march"));
        // Short names: a dot where the name is cut, none for the short months.
        assertEquals("Sept. 05", MyFormat.formatShortDate("%2$s %3$s", "2025", "09", "05"));
        assertEquals("June 05", MyFormat.formatShortDate("%2$s %3$s", "2025", "06", "05"));
    }
}
