/*
 * Covers how a stored login and each way of adding a SIM lead to the next screen, and how the two
 * SIM list screens add, remove and switch lines. A stored login starts MainActivity, which routes
 * by the server's answer; registering goes through SimListActivity's menu, by typed dialog, the
 * phone's own number or a scanned QR picture. Dialogs are driven through clickDialog, and
 * awaitStarted reports where an activity went next, skipping permission requests that name no
 * component. store writes SIMs into the shared SIMList before a list screen opens, so tests that
 * need stored lines call it first.
 */
package com.telreza.econnect;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.model.SIMList;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.activity.main.ActivateSIMActivity;
import com.telreza.econnect.view.activity.main.BlankSIMChangeActivateDateActivity;
import com.telreza.econnect.view.activity.main.BlankSIMTopUpActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.ReadyToUseActivity;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.activity.start.SimListActivity;
import com.telreza.econnect.view.barcode.BarcodeCaptureActivity;
import com.telreza.econnect.view.common.BaseSimListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with a stored SIM, the three ways to register one, and the stored SIM lists. */
public class SimLoginTest extends AppTest {

    /**
     * Used as the context for logins and the SIM list, and as the target for phone and permission
     * shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedLoginGoesToTheScreenOfTheSimState() {
        // Each row pairs a line in the stub server with the screen a stored login with it must
        // lead to.
        Object[][] routes = {
                {"08012345671", OverViewActivity.class},
                {"08012345673", BlankSIMTopUpActivity.class},
                {"08012345674", BlankSIMChangeActivateDateActivity.class},
                {"08012345675", ReadyToUseActivity.class},
                {"08012345676", ActivateSIMActivity.class}};
        for (Object[] route : routes) {
            String msisdn = (String) route[0];
            // Each login replaces the one stored before it, so the rows run one after another in
            // the same test.
            new LoginUser(app).login(msisdn, serial(msisdn));
            MainActivity start = start(MainActivity.class);
            // The line's number is the assertion message, so a failure names the row.
            assertEquals(msisdn, ((Class<?>) route[1]).getName(), awaitStarted(start));
            // A successful stored login also adds the line to the SIM list.
            assertTrue(SIMList.getInstance().isRegisteredSIM(msisdn));
        }
    }

    @Test
    public void refusedStoredLoginShowsTheServersMessageAndLogsOut() {
        // A serial the server does not accept for this line.
        new LoginUser(app).login("08012345671", "0000");
        MainActivity start = start(MainActivity.class);
        // The dialog shows the server's own message text, which is matched in part.
        waitFor(() -> dialogText().contains("does not match"));
        // The refused login is cleared, and no next screen is opened.
        assertFalse(new LoginUser(app).isLogin());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void registersASimTypedIntoTheRegisterDialog() {
        SimListActivity list = openRegisterMenu();

        // An empty serial: the dialog closes and nothing else happens.
        Dialog typed = typeIntoRegisterDialog(list, "08012345672", "");
        // The same dialog is still the latest, so no error or confirmation followed, and nothing
        // was started or stored.
        settle();
        assertSame(typed, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(new LoginUser(app).isLogin());

        typeIntoRegisterDialog(list, "08012345672", serial("08012345672"));
        assertEquals(OverViewActivity.class.getName(), awaitStarted(list));
        assertEquals("08012345672", new LoginUser(app).getMSISDN());
        // Exactly one SIM, so the list must start empty in this test.
        assertEquals(1, SIMList.getInstance().getList().size());
        assertEquals(serial("08012345672"), SIMList.getInstance().get(0).getSerial());
    }

    @Test
    public void registersTheSimInThePhoneFromItsOwnNumber() {
        // The phone's own number, which the SIM-card option reads once it may.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("08012345675");
        SimListActivity list = openRegisterMenu();

        // Without the permission the app explains why, and asks for it.
        list.findViewById(R.id.register_by_sim_card).performClick();
        // The rationale dialog comes first, and its positive button makes the request.
        assertTrue(dialogText().contains(list.getString(R.string.alert_message_merit_to_allow_call_permission)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow does not call the activity back, so the result is delivered
        // directly with request code 1.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Found a SIM the server knows, and the app offers to log in with it.
        waitFor(() -> dialogText().contains(list.getString(R.string.alert_message_auto_login)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ReadyToUseActivity.class.getName(), awaitStarted(list));
        assertEquals(serial("08012345675"), new LoginUser(app).getSerial());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registersASimByScanningItsBarcode() throws Exception {
        SimListActivity list = openRegisterMenu();
        list.findViewById(R.id.register_by_camera).performClick();
        // peek leaves the request queued for next() below, and keeps the intent so the scanner's
        // result can be returned under it.
        Intent scan = shadowOf(list).peekNextStartedActivityForResult().intent;
        BarcodeCaptureActivity scanner = next(list, BarcodeCaptureActivity.class);

        // The camera app answers with a picture of the SIM's QR code.
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A small picture goes back in the "data" extra, as a camera app does when no output file
        // is asked for. The code holds the number and serial joined by a comma.
        Intent picture = new Intent().putExtra("data", qrCode("08012345674," + serial("08012345674")));
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, picture);
        // A readable code makes the scanner finish at once with its result, which is then passed
        // back to the list.
        assertTrue(scanner.isFinishing());
        shadowOf(list).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The list confirms the scan before logging in with the line.
        assertTrue(dialogText().contains(list.getString(R.string.alert_message_scan_success)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BlankSIMChangeActivateDateActivity.class.getName(), awaitStarted(list));
        assertEquals("08012345674", new LoginUser(app).getMSISDN());
    }

    @Test
    public void startListShowsStoredSimsTapLogsInLongPressRemoves() {
        // Two lines stored, so removing one still leaves a row to tap.
        store("08012345671", "08012345672");
        MainActivity start = start(MainActivity.class);
        start.findViewById(R.id.btn_select_sim).performClick();
        SimListActivity list = next(start, SimListActivity.class);
        assertTrue(text(list).contains("08012345671") && text(list).contains("08012345672"));

        // Position 1 is the second stored line; a long press asks to remove it, and the positive
        // button confirms.
        row(list, 1).performLongClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Lets the list redraw before checking that the row is gone.
        settle();
        assertFalse(SIMList.getInstance().isRegisteredSIM("08012345672"));
        assertFalse(text(list).contains("08012345672"));

        // Tapping a row logs in with that line and routes as a stored login does.
        row(list, 0).performClick();
        assertEquals(OverViewActivity.class.getName(), awaitStarted(list));
        assertEquals("08012345671", new LoginUser(app).getMSISDN());
    }

    @Test
    public void mainListRemovingTheCurrentSimLogsOutAndTapLogsIn() {
        store("08012345671", "08012345672");
        // The first line is made the current login and routed, so the main list opens with it
        // current.
        new LoginUser(app).login("08012345671", serial("08012345671"));
        awaitStarted(start(MainActivity.class));
        com.telreza.econnect.view.activity.main.SimListActivity list =
                start(com.telreza.econnect.view.activity.main.SimListActivity.class);
        assertTrue(text(list).contains("08012345671") && text(list).contains("08012345672"));

        // Removing the line that is logged in logs out and sends the app back to the start screen.
        row(list, 0).performLongClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), awaitStarted(list));
        assertFalse(new LoginUser(app).isLogin());
        assertFalse(SIMList.getInstance().isRegisteredSIM("08012345671"));

        // After the removal, the other line moves up to position 0.
        settle();
        row(list, 0).performClick();
        assertEquals(OverViewActivity.class.getName(), awaitStarted(list));
        assertEquals("08012345672", new LoginUser(app).getMSISDN());
    }

    private String serial(String msisdn) {
        return server.sim(msisdn).get("serial").getAsString();
    }

    /** Stores the SIMs in the list, as earlier logins would have. */
    private void store(String... msisdns) {
        // setContext and fetchList load the saved list before adding, and getNewID gives each new
        // entry its id.
        SIMList list = SIMList.getInstance();
        list.setContext(app);
        list.fetchList();
        for (String msisdn : msisdns) {
            list.add(new SIMListItem(list.getNewID(), msisdn, serial(msisdn), "Plan", "2024-01-01 00:00:00"));
        }
    }

    /** The start screen's "register" button: the SIM list opens with its register menu open. */
    private static SimListActivity openRegisterMenu() {
        // Opening the list from the register button leaves its register menu open.
        MainActivity start = start(MainActivity.class);
        start.findViewById(R.id.btn_register_sim).performClick();
        SimListActivity list = next(start, SimListActivity.class);
        assertTrue(((FloatingActionMenu) list.findViewById(R.id.menu_register_sim)).isOpened());
        return list;
    }

    /**
     * Opens the typed-entry dialog, fills both fields and confirms. The dialog is returned so a
     * caller can check whether a newer dialog replaced it.
     */
    private static Dialog typeIntoRegisterDialog(SimListActivity list, String msisdn, String serial) {
        list.findViewById(R.id.register_manually).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.msisdnInput)).setText(msisdn);
        ((EditText) dialog.findViewById(R.id.serialInput)).setText(serial);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private static View row(BaseSimListActivity list, int position) {
        // Settles first so the adapter has laid out its rows; findViewByPosition returns null for
        // a row that is not laid out.
        settle();
        RecyclerView rows = list.findViewById(R.id.selectSIMList);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Waits until the activity starts another one, and gives that one's class name. The permission
     * controller's request, which Robolectric may record before or after, is passed over.
     */
    static String awaitStarted(Activity from) {
        // An intent with no component is consumed and the wait goes on, so the next peek sees what
        // follows. The final get also removes the found intent, so the next call waits for a new
        // start.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog exists or the latest was closed, so contains checks fail
        // instead of throwing.
        return (dialog == null || !dialog.isShowing()) ? "" : text(dialog.getWindow().getDecorView());
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs what the button posted to the main thread before the caller checks for its effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Bitmap qrCode(String text) throws Exception {
        // A 200 by 200 matrix of modules, copied one pixel at a time: set modules become black and
        // the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
