/*
 * Exercises the two APN help pages and the troubleshooting page under Robolectric, using the
 * AppTest helpers and its server fixture. The start-package APN page is reached by tapping the
 * start screen's setup button. The main-package one is opened directly after a stored login. Both
 * go through one helper that checks the three values are shown, that the third row cannot be
 * copied, and what a tapped row puts on the clipboard. The troubleshooting check taps the contact
 * menu item and inspects the view intent it starts.
 */
package com.telreza.econnect;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.activity.start.SetTheAPNActivity;
import com.telreza.econnect.view.activity.start.TroubleshootingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The APN help pages and the troubleshooting page. */
public class StartHelpPagesTest extends AppTest {

    @Test
    public void startApnPageShowsTheValuesAndTapCopiesOne() {
        MainActivity start = start(MainActivity.class);
        // The page is reached the way a user gets there, so next() has to find the
        // SetTheAPNActivity that this click launched.
        start.findViewById(R.id.btn_setup_apn).performClick();
        SetTheAPNActivity apn = next(start, SetTheAPNActivity.class);
        // Row 0 must copy the settingAPN string. The main page test taps row 1 instead, which must
        // give settingName.
        assertShowsValuesAndCopies(apn, 0, R.string.settingAPN);
    }

    @Test
    public void mainApnPageShowsTheValuesAndTapCopiesOne() {
        // The serial is read from the server fixture, so the stored login matches a SIM the server
        // knows.
        new LoginUser(RuntimeEnvironment.getApplication()).login("08012345671", server.sim("08012345671").get("serial").getAsString());
        SimLoginTest.awaitStarted(start(MainActivity.class));
        com.telreza.econnect.view.activity.main.SetTheAPNActivity apn =
                start(com.telreza.econnect.view.activity.main.SetTheAPNActivity.class);
        assertShowsValuesAndCopies(apn, 1, R.string.settingName);
    }

    @Test
    public void troubleshootingPageShowsAndItsContactLinkOpens() {
        MainActivity start = start(MainActivity.class);
        start.findViewById(R.id.btn_troubleshooting).performClick();
        TroubleshootingActivity page = next(start, TroubleshootingActivity.class);
        assertTrue(text(page).contains("Still having trouble?"));

        // clickMenuItem returns true only when the activity handled the item, so a missing or
        // unhandled contact action fails here rather than at the intent check.
        assertTrue(shadowOf(page).clickMenuItem(R.id.action_contact));
        // getNextStartedActivity consumes the intent it returns. Null here would mean the menu
        // item started nothing.
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.sim-provider.example/contact/"), link.getData());
    }

    /** The three APN values show, only the first two can be copied, and the tapped row's value is copied. */
    private static void assertShowsValuesAndCopies(Activity apn, int row, int value) {
        // ListView.getChildAt only returns rows that have been laid out, so the pending work is
        // run first or the row lookups below would give null.
        settle();
        for (int id : new int[]{R.string.settingAPN, R.string.settingName, R.string.settingAType}) {
            assertTrue(text(apn).contains(apn.getString(id)));
        }
        ListView rows = apn.findViewById(R.id.apn_menu);
        // Row index 2 holds the third value, settingAType. Its copy button stays in the layout but
        // must be exactly INVISIBLE, so GONE would also fail.
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.copy_button).getVisibility());

        rows.getChildAt(row).findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = apn.getSystemService(ClipboardManager.class);
        // The first item of the primary clip must be the full string resource of the tapped row,
        // compared as plain text.
        assertEquals(apn.getString(value), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
