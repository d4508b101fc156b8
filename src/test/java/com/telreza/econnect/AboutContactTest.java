/*
 * Checks that each About row and each contact page leads to the expected next screen with the
 * expected content. Web pages are checked by the last URL their WebView was given, licences by the
 * text shown for a row, and feedback by the mail intent. Screens are not started by the system:
 * tap() clicks a ListView row found by its adapter item, and next() from AppTest pops the queued
 * intent and builds that activity. The contact tests store a login first, because the contact URL
 * carries the stored number and serial.
 */
package com.telreza.econnect;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.view.activity.main.AboutActivity;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.main.ContactPreActivateActivity;
import com.telreza.econnect.view.activity.main.ContactUsActivity;
import com.telreza.econnect.view.activity.main.LicenseActivity;
import com.telreza.econnect.view.activity.main.LicenseDetailActivity;
import com.telreza.econnect.view.activity.main.PrivacyPolicyActivity;
import com.telreza.econnect.view.activity.main.TermsOfUseActivity;
import com.telreza.econnect.view.activity.start.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The About pages (terms, privacy, licences, feedback) and the contact pages. */
public class AboutContactTest extends AppTest {

    @Test
    public void aboutListOpensTermsPrivacyLicencesAndFeedbackMail() {
        AboutActivity about = start(AboutActivity.class);

        // Rows are matched against the resource string, so the adapter's items must be those very
        // Strings. Items of any other type never match.
        tap(about, R.id.about_menu, about.getString(R.string.title_activity_terms));
        assertEquals("https://my.carrier-portal.example/terms?access=app", loadedUrl(next(about, TermsOfUseActivity.class)));

        tap(about, R.id.about_menu, about.getString(R.string.title_activity_privacy));
        assertEquals("https://my.carrier-portal.example/privacy?access=app", loadedUrl(next(about, PrivacyPolicyActivity.class)));

        tap(about, R.id.about_menu, about.getString(R.string.title_activity_license));
        LicenseActivity licenses = next(about, LicenseActivity.class);
        String[] names = licenses.getResources().getStringArray(R.array.LicenseName);
        String[] texts = licenses.getResources().getStringArray(R.array.LicenseText);
        // Only the first and the last licence are opened. This checks that row i shows
        // LicenseText[i] at both ends of the two parallel arrays.
        for (int i : new int[] {0, names.length - 1}) {
            tap(licenses, R.id.license_list, names[i]);
            LicenseDetailActivity detail = next(licenses, LicenseDetailActivity.class);
            assertEquals(texts[i], ((TextView) detail.findViewById(R.id.license_text)).getText().toString());
        }

        tap(about, R.id.about_menu, about.getString(R.string.title_feedback));
        // getNextStartedActivity removes the intent it returns. Each earlier tap's intent was
        // already taken by next(), so this one is the feedback mail.
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertEquals("Feedback - eConnect Android App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactPageCarriesTheLoggedInSIM() {
        // The number and serial must be stored before the screen starts, because the expected URL
        // is built from them.
        new LoginUser(RuntimeEnvironment.getApplication()).login("08012345671", "8981100012345670001");
        assertEquals("https://portal.example/contact?m=08012345671&s=8981100012345670001&access=app",
                loadedUrl(start(ContactUsActivity.class)));
    }

    @Test
    public void contactPageBeforeActivationOpensFromTheActivationScreen() {
        new LoginUser(RuntimeEnvironment.getApplication()).login("08012345676", "8981100012345670006");
        // awaitNext runs the looper until the start screen has queued its next screen, then checks
        // that it is the activation screen.
        ActivateSIMActivity activity = awaitNext(start(MainActivity.class), ActivateSIMActivity.class);
        // Here the contact page is reached through the activation screen's options menu, not
        // through the About list.
        shadowOf(activity).clickMenuItem(R.id.action_contact);
        assertEquals("https://portal.example/contact?m=08012345676&s=8981100012345670006&access=app",
                loadedUrl(next(activity, ContactPreActivateActivity.class)));
    }

    /** Taps the row of the list that shows the given text. */
    private static void tap(Activity activity, int listId, String row) {
        ListView list = activity.findViewById(listId);
        // A linear search over the adapter. If two rows show the same text, the first one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(list.getAdapter().getItem(i))) {
                // The click passes a null view and uses the position as the id, so a listener that
                // reads the clicked view would get null.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing row fails the test instead of silently clicking nothing.
        throw new AssertionError("no row " + row);
    }

    private static String loadedUrl(Activity activity) {
        // The shadow records what loadUrl was given. No page is fetched.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
