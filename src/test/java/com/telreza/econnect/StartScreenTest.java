/*
 * Checks the start screen online and offline. Online, it shows its menu and a notice containing
 * "5GB" from the server fixture. Offline, with a stored login, it shows the offline error, and
 * confirming it clears the login without opening any other screen.
 */
package com.telreza.econnect;

import android.app.Application;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.view.activity.start.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartScreenTest extends AppTest {

    @Test
    public void showsTheMenuAndTheNewestCommonNotice() {
        MainActivity activity = start(MainActivity.class);
        // The notice text only shows once loading has finished, so the test polls for it. The menu
        // label is checked after that.
        waitFor(() -> text(activity).contains("5GB"));
        assertTrue(text(activity).contains("Register a SIM"));
    }

    @Test
    public void offlineLoginShowsTheOfflineAlertAndLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes ConnectivityManager report no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new LoginUser(app).login("08012345671", server.sim("08012345671").get("serial").getAsString());
        MainActivity activity = start(MainActivity.class);

        assertTrue(SimLoginTest.dialogText().contains(activity.getString(R.string.errorOffline)));
        SimLoginTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new LoginUser(app).isLogin());
        // A null next started activity proves that confirming the alert launched nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
