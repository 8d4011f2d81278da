/*
 * Drives the Home tab of MainActivity under Robolectric. Each test first seeds the test data held
 * by AppTest through user, data and signIn, then starts the activity. Because the loads are
 * asynchronous, it polls with waitFor until they reach the views. Each test checks one Home
 * feature: the tap-to-load balance, the profile name and recent payments, the draw countdown, the
 * stake packages or the quick-action shortcuts.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.OffsetDateTime;

public class HomeTest extends AppTest {

    @Test
    public void tappingTheBalanceShowsItFormattedAndStoresIt() {
        // The balance is seeded as the number 2345.5. The label shows it grouped with two
        // decimals, "RM 2,345.50", while the session keeps the unformatted string "2345.5".
        user(1).addProperty("balance", 2345.5);
        signIn(1);
        MainActivity activity = startMain();
        TextView balance = activity.findViewById(R.id.userBalance);
        assertEquals("Tap to balance", balance.getText().toString());

        balance.performClick();
        // The balance is fetched only after the tap, so the test polls until the label leaves its
        // placeholder for an "RM" value instead of asserting at once.
        waitFor("balance", () -> balance.getText().toString().startsWith("RM"));
        assertEquals("RM 2,345.50", balance.getText().toString());
        assertEquals("2345.5", new SessionManager(app).getBalance());
    }

    @Test
    public void nameRefreshesAndRecentPaymentsListWithShowNum() {
        signIn(1);
        user(1).addProperty("full_name", "Aina Rahman");
        MainActivity activity = startMain();
        View home = activity.findViewById(R.id.fragment_container);
        // The name is seeded after sign-in, so the session does not hold it; waiting for "Aina
        // Rahman" shows that Home reads it from the seeded user record.
        waitFor("name from server", () -> "Aina Rahman".equals(text(home, R.id.tvUserName)));
        assertEquals("+60123456789", text(home, R.id.tvUserPhone));
        RecyclerView payments = activity.findViewById(R.id.rvRecentActivity);
        waitFor("payments", () -> payments.getChildCount() == 2);

        // Row 0 is the pending payment and row 1 the approved one. Only the approved row offers
        // the show-number link; on the pending row it is GONE.
        View pending = payments.getChildAt(0);
        assertEquals("Pending", text(pending, R.id.tvStatus));
        assertEquals(View.GONE, pending.findViewById(R.id.tvShowNum).getVisibility());
        View approved = payments.getChildAt(1);
        assertEquals("Approved", text(approved, R.id.tvStatus));
        // Stakes of 2 big and 1 small are written with two decimals each.
        assertEquals("Big: RM 2.00 + Small: RM 1.00", text(approved, R.id.tvAmountBreakdown));

        // Tapping the link starts NumberActivity with that payment's lucky number and its request
        // id, 1, as extras.
        approved.findViewById(R.id.tvShowNum).performClick();
        Intent number = shadowOf(activity).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), number.getComponent().getClassName());
        assertEquals("4821", number.getStringExtra("lucky_number"));
        assertEquals(1, number.getIntExtra("request_id", -1));
    }

    @Test
    public void countdownShowsWhileADrawIsAhead() {
        JsonObject next = new JsonObject();
        // The draw is set 2 days 3 hours ahead. By the time the views update a moment has passed,
        // so the countdown reads 02 days, 02 hours, 59 minutes.
        next.addProperty("draw_time", OffsetDateTime.now().plusDays(2).plusHours(3).toString());
        next.addProperty("draw_id", "100/26");
        data.add("next_draw", next);
        signIn(1);
        MainActivity activity = startMain();
        View section = activity.findViewById(R.id.llCountdownSection);
        waitFor("countdown", () -> section.getVisibility() == View.VISIBLE
                && "02".equals(text(section, R.id.tvCountdownDays)));
        assertEquals("02", text(section, R.id.tvCountdownHours));
        assertEquals("59", text(section, R.id.tvCountdownMinutes));

        // the same Home again, with new views
        tab(activity, R.id.nav_scan);
        waitFor("scan", () -> shown(activity) instanceof ScanFragment);
        // The old view references would not show whether the timer restarted, so the section is
        // looked up again and must count down on the new views.
        tab(activity, R.id.nav_home);
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        View again = activity.findViewById(R.id.llCountdownSection);
        waitFor("countdown again", () -> again.getVisibility() == View.VISIBLE
                && "02".equals(text(again, R.id.tvCountdownDays)) && "02".equals(text(again, R.id.tvCountdownHours)));
    }

    @Test
    public void packagesShowUntilOneIsPicked() {
        signIn(2);
        MainActivity activity = startMain();
        View section = activity.findViewById(R.id.llPackagesSection);
        RecyclerView packages = activity.findViewById(R.id.rvAmountPackages);
        // User 2 has no stake amounts, so the package picker shows with two choices; the second is
        // named Classic.
        waitFor("packages", () -> section.getVisibility() == View.VISIBLE && packages.getChildCount() == 2);
        assertEquals("Classic", text(packages.getChildAt(1), R.id.tvPackageName));

        packages.getChildAt(1).performClick();
        waitFor("hidden", () -> section.getVisibility() == View.GONE);
        // Picking Classic writes its stakes, 2 big and 1 small, back to the user record and hides
        // the section.
        assertEquals(2.0, user(2).get("big_amount").getAsDouble(), 0);
        assertEquals(1.0, user(2).get("small_amount").getAsDouble(), 0);

        // a user who already has amounts never sees them
        activity.finish();
        signIn(1);
        MainActivity other = startMain();
        // Nothing becomes visible to wait for here, so the test settles for 500 ms before checking
        // that user 1's section stayed hidden.
        settle(500);
        assertEquals(View.GONE, other.findViewById(R.id.llPackagesSection).getVisibility());
    }

    @Test
    public void quickActionsOpenTheirScreens() {
        signIn(1);
        MainActivity activity = startMain();
        // These are parallel arrays: the action at index i must start the screen at the same
        // index. Each click is checked with getNextStartedActivity, which also consumes the
        // intent.
        int[] actions = {R.id.llScanAction, R.id.llResultsAction, R.id.llinspirations};
        Class<?>[] screens = {EmptyActivity.class, WebActivity.class, InspirationsActivity.class};
        for (int i = 0; i < actions.length; i++) {
            activity.findViewById(actions[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The Results shortcut's WebActivity is built on its own to check that it loads
        // results.php under ApiConfig.BASE_URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals(ApiConfig.BASE_URL + "results.php", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // The Tickets shortcut switches tabs inside MainActivity instead of starting an activity,
        // and the bottom navigation selection follows it.
        activity.findViewById(R.id.llTicketsAction).performClick();
        waitFor("tickets", () -> shown(activity) instanceof TicketsFragment);
        assertEquals(R.id.nav_tickets, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(shown(activity) instanceof TicketsFragment);
    }
}
