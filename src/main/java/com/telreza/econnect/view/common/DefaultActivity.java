/*
 * Base activity holding the setup, navigation and loading spinner that its subclasses share.
 * onCreate starts crash reporting and analytics, locks portrait orientation, and binds the
 * singleton current SIM and SIM list to this activity before reloading the list. It then warns
 * when offline, except on set-up screens. The navigation drawer maps each menu item ID to a
 * DrawerAction that opens a screen, mostly through move, which reuses an existing instance. The
 * spinner is a single static dialog: startLoading or messageLoading replaces it, and endLoading
 * dismisses it, including from onPause.
 */
package com.telreza.econnect.view.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.crashlytics.android.Crashlytics;
import com.telreza.econnect.R;
import com.telreza.econnect.application.GoogleAnalyticsService;
import com.telreza.econnect.application.NetworkService;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.model.SIMList;
import com.telreza.econnect.view.activity.main.AboutActivity;
import com.telreza.econnect.view.activity.main.ContactUsActivity;
import com.telreza.econnect.view.activity.main.NotificationsActivity;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.main.RefillActivity;
import com.telreza.econnect.view.activity.main.SetTheAPNActivity;
import com.telreza.econnect.view.activity.main.SimListActivity;
import com.telreza.econnect.view.activity.main.TerminateSIMActivity;
import com.google.android.material.navigation.NavigationView;

import io.fabric.sdk.android.Fabric;

public class DefaultActivity extends AppCompatActivity {

    public static final String LOADING_MESSAGE = "Loading...";

    /**
     * Static, so one spinner reference is shared by all activities, and each start call replaces
     * it.
     */
    private static ProgressDialog loader;

    /**
     * The singletons get this activity as their context in onCreate, so the most recently created
     * activity is the one they hold.
     */
    protected CurrentSIM sim = CurrentSIM.getInstance();
    public SIMList sim_list = SIMList.getInstance();
    protected LoginUser user;
    protected GoogleAnalyticsService tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up Fabric for crash analytics
        Fabric.with(this, new Crashlytics());

        tracker = new GoogleAnalyticsService();
        tracker.setTracker(this);

        // Fixed portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sim.setContext(this);
        user = new LoginUser(this);
        sim_list.setContext(this);
        // The list is reloaded on each activity creation, after its context is set to this
        // activity.
        sim_list.fetchList();

        // If not connected, alert on every activity but the set-up pages
        if (!NetworkService.isConnected(this) && !isPageForSetUp()) {
            alertConnectionError();
        }
        // Identify the user in crash reports
        if (!(sim.getImsi().equals(""))) {
            Crashlytics.setUserIdentifier(sim.getImsi());
        }
    }

    /**
     * Not cancelable, so only OK dismisses it, and OK does nothing else.
     */
    public void alertConnectionError() {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle("")
                .setMessage(getString(R.string.errorOffline))
                .setPositiveButton(getText(R.string.optionOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Runs the drawer's top-up action, which opens the overview screen with tab extra 2.
     */
    public void toTopUp() {

        DrawerAction.TOP_UP.run(this);

    }

    /**
     * The self parameter is the activity that drawer actions navigate from. drawerLayoutId names
     * the layout to close, while the navigation view is always looked up as R.id.drawer.
     */
    protected void SetDrawerMenu(Toolbar toolbar, final Activity self, final int drawerLayoutId) {

        final DrawerLayout mDrawerLayout = findViewById(drawerLayoutId);

        NavigationView navigationView = findViewById(R.id.drawer);

        // The refill item shows only for data plans or used-up SIMs, and this check runs once,
        // when the drawer is set up.
        if (sim.isDataPlan() || sim.isUsedUp()) {
            setDrawerMenuItemVisible(R.id.drawer, R.id.action_refill, true);
        } else {
            setDrawerMenuItemVisible(R.id.drawer, R.id.action_refill, false);
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // A tap while offline only shows the alert; the drawer stays open and no action
                // runs.
                if (!NetworkService.isConnected(self)) {
                    alertConnectionError();
                    return false;
                }

                mDrawerLayout.closeDrawers();

                // Run each action
                final DrawerAction drawerAction = DrawerAction.getAction(menuItem.getItemId());
                if (drawerAction != null) {
                    drawerAction.run(self);
                }

                // Returning false leaves the tapped item unmarked as selected in the drawer.
                return false;
            }
        });

        // The toggle links the toolbar's menu button to the drawer, and syncState sets its icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer
        ) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Matches on the class name relative to the package with contains, so any class whose name
     * includes MainActivity counts as a set-up page.
     */
    private Boolean isPageForSetUp() {
        return (getLocalClassName().contains("MainActivity") ||
                getLocalClassName().contains("start.SetTheAPNActivity") ||
                getLocalClassName().contains("start.TroubleshootingActivity"));
    }

    /**
     * The view and the item must both exist, since findItem returns null for an unknown item ID.
     */
    protected void setDrawerMenuItemVisible(final int navigationViewID, final int itemID, final boolean visible) {
        NavigationView navigationView = findViewById(navigationViewID);
        navigationView.getMenu().findItem(itemID).setVisible(visible);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer item ID maps to one action. Actions that cast the context to DefaultActivity
     * must be given one.
     */
    private enum DrawerAction {

        /**
         * The first three actions open the overview screen with tab extra 0, 1 or 2; the reorder
         * flag brings an existing overview forward instead of stacking a new one.
         */
        MY_SIM_INFO(R.id.action_my_sim_info) {
            @Override
            void run(final Context context) {
                final Intent intent = new Intent(context, OverViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("tab", 0);

                context.startActivity(intent);
            }
        },
        DATA_USAGE(R.id.action_data_usage) {
            @Override
            void run(final Context context) {
                final Intent intent = new Intent(context, OverViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("tab", 1);

                context.startActivity(intent);
            }
        },
        TOP_UP(R.id.action_top_up) {
            @Override
            void run(final Context context) {
                final Intent intent = new Intent(context, OverViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("tab", 2);

                context.startActivity(intent);
            }
        },
        SIM_LIST(R.id.action_sim_list) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                activity.move(SimListActivity.class);
            }
        },
        SET_THE_APN(R.id.action_set_the_apn) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                activity.move(SetTheAPNActivity.class);
            }
        },
        REFILL_100(R.id.action_refill) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                activity.move(RefillActivity.class);
            }
        },
        ABOUT(R.id.action_about) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                activity.move(AboutActivity.class);
            }
        },
        CONTACT(R.id.action_contact) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                activity.move(ContactUsActivity.class);
            }
        },
        /**
         * Opens the site in whichever app handles web links.
         */
        OPEN_WEB(R.id.action_open_web) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                final String url = "https://www.simprovider.example";
                Uri uri = Uri.parse(url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        },
        TERMINATE_SIM(R.id.action_terminate) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                activity.move(TerminateSIMActivity.class);
            }
        },
        SETTINGS(R.id.action_settings) {
            @Override
            void run(final Context context) {
                final DefaultActivity activity = (DefaultActivity) context;

                activity.move(NotificationsActivity.class);
            }
        };

        private int getID() {
            return id;
        }

        private final int id;

        abstract void run(final Context context);

        DrawerAction(final int id) {
            this.id = id;
        }

        /**
         * Linear search by menu item ID; returns null for items without an action, and the drawer
         * listener then skips them.
         */
        public static DrawerAction getAction(final int actionID) {
            for (DrawerAction d : DrawerAction.values()) {
                if (d.getID() == actionID) {
                    return d;
                }
            }
            return null;
        }
    }

    /**
     * An existing instance of the target is brought to the front instead of being duplicated; with
     * single-top, one already on top receives onNewIntent.
     */
    public void move(Class action) {
        Intent intent = new Intent(this, action);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Clear-top removes the activities above an existing overview screen, so the back stack ends
     * at it.
     */
    public void home() {
        Intent intent = new Intent(this, OverViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the system data-roaming settings in a separate task, leaving the app's own stack as it
     * is.
     */
    public void moveToCNSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
    }

    // loadingのstart
    public void startLoading() {
        loader = new ProgressDialog(this);
        // Not cancelable, so the back button cannot dismiss it; only endLoading can.
        loader.setCancelable(false);
        loader.setMessage(LOADING_MESSAGE);
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.show();
    }

    // message付のloadingをstart
    public void messageLoading(String title, String message) {
        loader = new ProgressDialog(this);
        loader.setCancelable(false);
        // The title must be non-null; an empty title leaves the dialog without one.
        if (!(title.isEmpty())) {
            loader.setTitle(title);
        }
        loader.setMessage(message);
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.show();
    }

    // loadingのend
    public void endLoading() {
        // Does nothing when no spinner is open, so it can be called repeatedly, as onPause does.
        if (loader != null) {
            loader.dismiss();
        }
        loader = null;
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window's root view token, so no focused view is needed to hide the keyboard.
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any open spinner is dismissed whenever the activity leaves the foreground, including
        // when a successful request navigates away.
        endLoading();
    }
}
