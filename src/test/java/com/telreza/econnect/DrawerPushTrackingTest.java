/*
 * Covers the navigation drawer, push messages, push-token registration, and the crash-report and
 * analytics records. Drawer items are chosen through the NavigationView's menu rather than by
 * touch, and each result is read as the intent the screen queued. The services are created and
 * called directly through Robolectric, so their work runs on the test thread. What the app
 * recorded is read back from the analytics tracker's hits and from the log entries under the
 * Crashlytics tag. openOverview and DATA_SIM are taken from OverviewTest.
 */
package com.telreza.econnect;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.navigation.NavigationView;
import com.telreza.econnect.application.gcm.ReceiverService;
import com.telreza.econnect.application.gcm.RegisterID;
import com.telreza.econnect.application.gcm.RegisterService;
import com.telreza.econnect.application.gcm.TokenRefreshService;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.view.activity.main.AboutActivity;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.main.NotificationsActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.RefillActivity;
import com.telreza.econnect.view.activity.main.SimListActivity;
import com.telreza.econnect.view.activity.main.TerminateSIMActivity;
import com.telreza.econnect.view.activity.start.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import static com.telreza.econnect.OverviewTest.DATA_SIM;
import static com.telreza.econnect.OverviewTest.openOverview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerPushTrackingTest extends AppTest {

    /**
     * A SIM whose refill item stays hidden until the server marks it deactivated, as the test
     * below checks.
     */
    private static final String STAY_SIM = "08012345672";

    /** Chooses a drawer item of the screen, as a tap on it does. */
    private static void choose(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.drawer)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * A hidden item stays in the menu, so findItem still finds it and only its visibility changes.
     */
    private static boolean refillShown(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.drawer)).getMenu().findItem(R.id.action_refill).isVisible();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        OverViewActivity overview = openOverview(server, DATA_SIM);
        assertTrue(refillShown(overview));
        // items and screens are parallel arrays: item i must open screens[i].
        int[] items = {R.id.action_about, R.id.action_settings, R.id.action_terminate, R.id.action_sim_list};
        Class<?>[] screens = {AboutActivity.class, NotificationsActivity.class, TerminateSIMActivity.class, SimListActivity.class};
        for (int i = 0; i < items.length; i++) {
            choose(overview, items[i]);
            // Each intent is popped, so the check for the next item sees only that item's intent.
            assertEquals(screens[i].getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        }

        // From another main screen back to the Overview, on the tab the item names.
        choose(overview, R.id.action_refill);
        RefillActivity refill = next(overview, RefillActivity.class);
        choose(refill, R.id.action_top_up);
        Intent intent = shadowOf(refill).getNextStartedActivity();
        assertEquals(OverViewActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing tab extra fail the check.
        assertEquals(2, intent.getIntExtra("tab", 0));

        // Offline, an item only tells so.
        shadowOf((ConnectivityManager) refill.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        choose(refill, R.id.action_about);
        // A null intent shows that the item started nothing.
        assertNull(shadowOf(refill).getNextStartedActivity());
        // The offline text is searched for in all of the dialog's shown views, wherever it sits.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refill.getString(R.string.errorOffline)));
    }

    @Test
    public void refillItemIsHiddenForAStayPlanUntilItIsUsedUp() {
        // A second overview is opened after the flag is set, and its drawer now shows the item.
        assertFalse(refillShown(openOverview(server, STAY_SIM)));
        server.sim(STAY_SIM).addProperty("is_deactivated", true);
        assertTrue(refillShown(openOverview(server, STAY_SIM)));
    }

    @Test
    public void pushMessageShowsANotification() {
        Bundle data = new Bundle();
        data.putString("title", "Data used up");
        data.putString("message", "Your data is used up.");
        // The bundle's title and message become the notification's title and text.
        Robolectric.setupService(ReceiverService.class).onMessageReceived("123456789012", data);

        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must come from one message.
        assertEquals(1, shown.size());
        assertEquals("Data used up", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your data is used up.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void refreshedPushTokenIsRegisteredOnlyForAnActivatedSIM() {
        Application app = RuntimeEnvironment.getApplication();
        // The token is fetched up front so it can be compared with what the server receives later.
        String token = RegisterID.registerSync(app, app.getString(R.string.gcm_sender_id));

        // Not activated yet: the token is kept back.
        String inactive = "08012345676";
        new LoginUser(app).login(inactive, server.sim(inactive).get("serial").getAsString());
        awaitNext(start(MainActivity.class), ActivateSIMActivity.class);
        // handleIntent runs the service's work on the test thread. settle() then lets any answer
        // arrive before the server is checked.
        Robolectric.buildIntentService(RegisterService.class, new Intent(app, RegisterService.class)).create().handleIntent();
        settle();
        // After settling, the inactive SIM still has no token on the server.
        assertFalse(server.sim(inactive).has("push_token"));

        openOverview(server, DATA_SIM);
        // Clearing the started services makes the next one popped come from the token refresh.
        shadowOf(app).clearStartedServices();
        Robolectric.setupService(TokenRefreshService.class).onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegisterService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent that the refresh queued.
        Robolectric.buildIntentService(RegisterService.class, started).create().handleIntent();
        waitFor(() -> server.sim(DATA_SIM).has("push_token"));
        assertEquals(token, server.sim(DATA_SIM).get("push_token").getAsString());
    }

    @Test
    public void crashReportsAndAnalyticsIdentifyTheUserAndRecordScreensAndEvents() {
        OverViewActivity overview = openOverview(server, DATA_SIM);
        // The log entries are counted before the screen changes, so only the entries added
        // afterwards are compared.
        int identified = ShadowLog.getLogsForTag("Crashlytics").size();
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(overview).newTracker(overview.getString(R.string.ga_tracking_id)).getHits();
        assertEquals("OverViewActivity", hits.get(hits.size() - 1).get("screenName"));

        choose(overview, R.id.action_terminate);
        TerminateSIMActivity terminate = next(overview, TerminateSIMActivity.class);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        // Opening the terminate screen adds exactly one Crashlytics log entry, and that entry ends
        // with the SIM's IMSI.
        assertEquals(identified + 1, logs.size());
        assertTrue(logs.get(identified).msg.endsWith(server.sim(DATA_SIM).get("imsi").getAsString()));

        terminate.findViewById(R.id.inactive_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels the termination, which should be recorded as an event.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        hits = GoogleAnalytics.getInstance(overview).newTracker(overview.getString(R.string.ga_tracking_id)).getHits();
        // The last three hits, in order: the screen view, the button tap and the cancel.
        Map<String, String> screen = hits.get(hits.size() - 3);
        Map<String, String> tap = hits.get(hits.size() - 2);
        Map<String, String> cancel = hits.get(hits.size() - 1);
        assertEquals("screenview", screen.get("hitType"));
        assertEquals("TerminateSIMActivity", screen.get("screenName"));
        assertEquals("Terminate", tap.get("category"));
        assertEquals("Button Tap", tap.get("action"));
        assertEquals("Alert Cancel", cancel.get("action"));
        // Cancelling leaves the SIM untouched on the server.
        assertFalse(server.sim(DATA_SIM).get("is_terminated").getAsBoolean());
    }
}
