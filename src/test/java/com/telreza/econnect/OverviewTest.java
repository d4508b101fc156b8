/*
 * Drives the Overview screen against the stub server and checks what its two tabs show against the
 * server's JSON record for one line. openOverview stores a login, starts the start screen and
 * returns once the Overview has loaded. The fragment, value and pullToRefresh helpers then reach
 * into the loaded views, and PaymentTest reuses them along with DATA_SIM. The SIM-tab test edits
 * the server's record in place and refreshes, so each later step sees the earlier edits; the
 * data-usage test only reads the record.
 */
package com.telreza.econnect;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telreza.econnect.model.CurrentSIM;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.model.helper.MyFormat;
import com.telreza.econnect.view.activity.main.OverViewActivity;
import com.telreza.econnect.view.activity.start.MainActivity;
import com.telreza.econnect.view.fragment.main.DataUsageFragment;
import com.telreza.econnect.view.fragment.main.MySIMInfoFragment;

import econnect.stub.EConnectStubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OverviewTest extends AppTest {

    /**
     * The line both tests here and all of PaymentTest's tests log in with. Every expected value is
     * read back from the stub server's record for it rather than written out.
     */
    static final String DATA_SIM = "08012345671";
    /** The app's long date, as R.string.dateFormat lays it out. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH);

    /** Logs in with the stored SIM from the start screen and waits for the Overview's load. */
    static OverViewActivity openOverview(EConnectStubServer server, String msisdn) {
        // CurrentSIM is reached through getInstance, so its notification list can still hold
        // entries from an earlier login. Clearing it makes sure the notice checked later comes
        // only from this load.
        CurrentSIM.getInstance().notifications.clear();
        // The serial comes from the server's own record, so the stored login matches what the
        // server expects.
        new LoginUser(RuntimeEnvironment.getApplication()).login(msisdn, server.sim(msisdn).get("serial").getAsString());
        // MainActivity reads the stored login and routes on; awaitNext yields the OverViewActivity
        // it opens.
        OverViewActivity overview = awaitNext(start(MainActivity.class), OverViewActivity.class);
        // The speed-limit card is looked up once, so the wait below polls the same view.
        View card = fragment(overview, MySIMInfoFragment.class).getView().findViewById(R.id.speed_limit_card);
        // The card turning visible is taken as the sign that the Overview's data has arrived, so
        // callers can read every tab afterwards.
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        return overview;
    }

    /**
     * The unchecked cast is guarded by isInstance, so it cannot fail.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Assumes the activity is a FragmentActivity; any other Activity throws ClassCastException
        // here. Fragments are scanned in manager order and the first match wins.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        // An AssertionError, not a null, so a missing tab fails the test with the fragment's name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Each info row is an included layout with its own parameter_value view, so the row is found
     * first and the value inside it, which keeps rows from clashing.
     */
    static String value(View root, int rowId) {
        return ((TextView) root.findViewById(rowId).findViewById(R.id.parameter_value)).getText().toString();
    }

    /** Pulls the list down, as the user does: the layout's own refresh listener runs. */
    static void pullToRefresh(View root) throws Exception {
        // SwipeRefreshLayout has no public call that fires its listener, and setRefreshing(true)
        // does not notify it. The private field is read instead, and a renamed field would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /**
     * Sums every day in the record's usage object, giving 0 for an empty object. The pie's used
     * slice is this total and the remaining slice is capacity minus it; for example, capacity 2048
     * with days of 100 and 50 gives 150 used and 1898 remaining.
     */
    private static double totalUsage(JsonObject sim) {
        double total = 0;
        for (Map.Entry<String, JsonElement> day : sim.getAsJsonObject("usage").entrySet()) {
            total += day.getValue().getAsDouble();
        }
        return total;
    }

    @Test
    public void mySimTabShowsSummaryChartHistoryAndNoticeAndRefreshes() throws Exception {
        OverViewActivity overview = openOverview(server, DATA_SIM);
        JsonObject sim = server.sim(DATA_SIM);
        View root = fragment(overview, MySIMInfoFragment.class).getView();

        assertEquals(DATA_SIM, value(root, R.id.info_msisdn));
        assertEquals(sim.get("serial").getAsString(), value(root, R.id.info_serial));
        assertEquals(sim.get("plan_name").getAsString(), value(root, R.id.info_plan));
        // The record keeps ISO dates, which are reformatted like the app's long date, so
        // "2025-07-05" becomes "05 July 2025".
        assertEquals(LocalDate.parse(sim.get("expiry_date").getAsString()).format(DAY), value(root, R.id.info_expiry_date));
        PieChart pie = root.findViewById(R.id.pie_chart);
        // Entry 0 of the pie's only data set is the used amount and entry 1 the remaining amount.
        // The 0.05 tolerance absorbs float rounding.
        assertEquals(totalUsage(sim), pie.getData().getDataSetByIndex(0).getYValForXIndex(0), 0.05);
        assertEquals(sim.get("capacity").getAsDouble() - totalUsage(sim), pie.getData().getDataSetByIndex(0).getYValForXIndex(1), 0.05);
        // Only presence is checked: each history plan name must appear somewhere in the tab's
        // text, in any order.
        String shown = text(root);
        for (int i = 0; i < sim.getAsJsonArray("history").size(); i++) {
            assertTrue(shown.contains(sim.getAsJsonArray("history").get(i).getAsJsonObject().get("plan_name").getAsString()));
        }
        // The first server notification must be the one shown in the notice card.
        String notice = sim.getAsJsonArray("notifications").get(0).getAsJsonObject().get("message").getAsString();
        assertEquals(notice, ((TextView) root.findViewById(R.id.notification_message)).getText().toString());
        // With usage on the line, the APN alert stays hidden; the empty-usage step below makes it
        // appear.
        assertEquals(View.GONE, root.findViewById(R.id.alert_apn).getVisibility());

        // More capacity with the same usage: the chart shows the new remaining value.
        sim.addProperty("capacity", sim.get("capacity").getAsInt() + 1024);
        // The server serves the edited record, so the wait holds only once the refreshed remaining
        // value reflects the extra 1024.
        pullToRefresh(root);
        waitFor(() -> Math.abs(sim.get("capacity").getAsDouble() - totalUsage(sim) - pie.getData().getDataSetByIndex(0).getYValForXIndex(1)) < 0.05);

        // Nothing used yet on the line: pulling to refresh reloads it and shows the APN alert.
        sim.add("usage", new JsonObject());
        // With the usage object emptied, the total becomes 0 and the app shows the APN alert.
        pullToRefresh(root);
        waitFor(() -> root.findViewById(R.id.alert_apn).getVisibility() == View.VISIBLE);
        // An empty usage object shows as "0.0" inside the usageMB string.
        assertEquals(String.format(overview.getString(R.string.usageMB), "0.0"), value(root, R.id.info_total));

        // Offline, pulling only tells so.
        shadowOf((ConnectivityManager) overview.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullToRefresh(root);
        // The offline dialog is the latest one shown; no reload is checked here.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(overview.getString(R.string.errorOffline)));
    }

    @Test
    public void dataUsageTabShowsTheDaysInTheBarChartAndTheList() {
        OverViewActivity overview = openOverview(server, DATA_SIM);
        JsonObject usage = server.sim(DATA_SIM).getAsJsonObject("usage");
        // Days keep the JSON key order the stub stores them in, and the bar chart is expected in
        // that same order, index for index.
        List<String> days = new ArrayList<>(usage.keySet());
        View root = fragment(overview, DataUsageFragment.class).getView();

        BarChart bars = root.findViewById(R.id.bar_chart);
        BarDataSet set = bars.getData().getDataSetByIndex(0);
        // One bar per day, with no padding for days that are not in the record.
        assertEquals(days.size(), set.getYVals().size());
        for (int i = 0; i < days.size(); i++) {
            assertEquals(usage.get(days.get(i)).getAsFloat(), set.getYValForXIndex(i), 0.01);
            // Keys are yyyy-MM-dd, so splitting on "-" gives year, month and day in the order
            // formatShortDate takes them.
            String[] date = days.get(i).split("-");
            assertEquals(MyFormat.formatShortDate(overview.getString(R.string.dateFormatShort), date[0], date[1], date[2]),
                    bars.getData().getXVals().get(i));
        }

        // The list runs newest first.
        RecyclerView list = root.findViewById(R.id.data_usage_history);
        // The list also has exactly one row per day.
        assertEquals(days.size(), list.getAdapter().getItemCount());
        String shown = text(list);
        // The record must hold an entry for today, or usage.get returns null and getAsDouble
        // throws. The top row shows that value to two decimals, then the long date; for example,
        // 12.5 gives "12.50 MB" over "05 July 2025".
        LocalDate today = LocalDate.now();
        assertTrue(shown, shown.startsWith(String.format("%.2f MB\n%s", usage.get(today.toString()).getAsDouble(), today.format(DAY))));
        assertEquals(overview.getString(R.string.header_data_usage_history),
                ((TextView) root.findViewById(R.id.daily_data_title)).getText().toString());
    }
}
