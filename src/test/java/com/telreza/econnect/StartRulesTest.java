/*
 * Checks the stored rules the start screens depend on, run as two nested classes through the
 * Enclosed runner. Stored runs under Robolectric and shares the application context between the
 * SIMList singleton, StorageService and LoginUser. It reads the saved list back through a fresh
 * StorageService after each change, so every check is against what was persisted. Notices has no
 * runner annotation and builds NotificationData from literals only, checking how each status maps
 * to a route and a button label.
 */
package com.telreza.econnect;

import android.app.Application;

import com.telreza.econnect.application.StorageService;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.model.SIMList;
import com.telreza.econnect.model.item.NotificationData;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.main.OverViewActivity;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the start screens rest on: the stored SIM list, the login state, notice routing. */
@RunWith(Enclosed.class)
public class StartRulesTest {

    /**
     * The Robolectric runner is needed before the field below can ask RuntimeEnvironment for the
     * application.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Stored {

        private final Application app = RuntimeEnvironment.getApplication();

        @Test
        public void simListAddsUpdatesTheSameMsisdnInPlaceAndRemoves() {
            // The singleton needs its context set before fetchList reads the stored list. With
            // nothing stored yet, the next id is 1.
            SIMList list = SIMList.getInstance();
            list.setContext(app);
            list.fetchList();
            assertEquals(1, list.getNewID());

            list.add(new SIMListItem(list.getNewID(), "08012345671", "serial1", "Data 1GB", "2024-01-01 00:00:00"));
            list.add(new SIMListItem(list.getNewID(), "08012345672", "serial2", "Stay 7 days", "2024-02-01 00:00:00"));
            // The next id follows the last item's id. If the two items got 1 and 2, getNewID gives
            // 3.
            assertEquals(list.get(1).getId() + 1, list.getNewID());

            // The same MSISDN again: the entry changes in place and keeps its id.
            long id = list.get(0).getId();
            // The id passed in here is not used for an existing MSISDN. The stored entry keeps its
            // old id and index 0, and only serial, plan and date change.
            list.add(new SIMListItem(list.getNewID(), "08012345671", "serial1b", "Data 3GB", "2024-03-01 00:00:00"));
            ArrayList<SIMListItem> stored = new StorageService(app).get();
            assertEquals(2, stored.size());
            assertEquals(id, stored.get(0).getId());
            assertEquals("serial1b", stored.get(0).getSerial());
            assertEquals("Data 3GB", stored.get(0).getPlanName());

            list.removeFromMSISDN("08012345671");
            stored = new StorageService(app).get();
            assertEquals(1, stored.size());
            assertEquals("08012345672", stored.get(0).getMSISDN());
            // With only the second SIM left, the next id is that item's id plus one. So getNewID
            // is derived from what is stored, not from a running counter.
            assertEquals(stored.get(0).getId() + 1, list.getNewID());

            // remove takes a position. Once the list is empty, the next id drops back to 1.
            list.remove(0);
            assertTrue(new StorageService(app).get().isEmpty());
            assertEquals(1, list.getNewID());
        }

        @Test
        public void loginNeedsBothValuesAndSetsTheFinishFlags() {
            LoginUser user = new LoginUser(app);
            // An empty serial, or an empty MSISDN, leaves the user logged out.
            user.login("08012345671", "");
            assertFalse(user.isLogin());
            user.login("", "serial1");
            assertFalse(user.isLogin());

            user.login("08012345671", "serial1");
            assertTrue(user.isLogin());
            // A login raises the finish flags of both start-package screens and lowers those of
            // OverView and the main-package SIM list. A logout below swaps all four.
            assertTrue(com.telreza.econnect.view.activity.start.SimListActivity.activity_finish.getFlagState());
            assertTrue(com.telreza.econnect.view.activity.start.SetTheAPNActivity.activity_finish.getFlagState());
            assertFalse(OverViewActivity.activity_finish.getFlagState());
            assertFalse(com.telreza.econnect.view.activity.main.SimListActivity.activity_finish.getFlagState());

            user.logout();
            assertFalse(user.isLogin());
            assertFalse(com.telreza.econnect.view.activity.start.SimListActivity.activity_finish.getFlagState());
            assertFalse(com.telreza.econnect.view.activity.start.SetTheAPNActivity.activity_finish.getFlagState());
            assertTrue(OverViewActivity.activity_finish.getFlagState());
            assertTrue(com.telreza.econnect.view.activity.main.SimListActivity.activity_finish.getFlagState());
        }
    }

    /**
     * Runs under plain JUnit, with no Android context.
     */
    public static class Notices {

        @Test
        public void statusPicksDataDailyOrContactRouting() {
            // Each pair is a status and its expected route. The used_up and remaining statuses go
            // to data, the daily ones to daily, and terminated falls to contact.
            String[][] cases = {
                    {"used_up", "data"}, {"remaining", "data"}, {"used_up_expired", "data"},
                    {"daily_used_up", "daily"}, {"daily_remaining", "daily"},
                    {"terminated", "contact"}};
            for (String[] c : cases) {
                // Only the status varies between cases. The other constructor arguments stay
                // fixed.
                NotificationData data = new NotificationData(1, 1, "title", "message", c[0], "0");
                // The status is passed as the failure message, so a failing case names itself.
                assertEquals(c[0], c[1].equals("data"), data.forData());
                assertEquals(c[0], c[1].equals("daily"), data.forDaily());
                // For example, daily_remaining must give forDaily true, forData false and the
                // label "Make a Refill 100".
                String label = c[1].equals("data") ? "Make a Top Up" : c[1].equals("daily") ? "Make a Refill 100" : "Contact Us";
                assertEquals(c[0], label, data.getButtonLabel());
            }
        }
    }
}
