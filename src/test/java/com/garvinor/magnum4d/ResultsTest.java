/*
 * Tests the Results tab and the ResultsManager behind it: prizes of the latest draw, the fallback
 * table, a reload after the app returns from the background, the stored copy used for two minutes,
 * and the live-draw countdown dialog shown while a draw is near. openResults signs in, removes the
 * first reward and switches to the Results tab. drawIn places the next draw a given number of
 * seconds from now. Most checks wait for the ResultsFragment and a prize value rather than
 * asserting at once.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.concurrent.atomic.AtomicReference;

public class ResultsTest extends AppTest {

    private MainActivity openResults() {
        signIn(1);
        list("rewards").remove(0);
        MainActivity activity = startMain();
        tab(activity, R.id.nav_results);
        return activity;
    }

    private void drawIn(long seconds) {
        JsonObject next = new JsonObject();
        next.addProperty("draw_time", OffsetDateTime.now().plusSeconds(seconds).toString());
        next.addProperty("draw_id", "100/26");
        data.add("next_draw", next);
    }

    @Test
    public void latestResultsShowTwoARowAndRefresh() {
        MainActivity activity = openResults();
        waitFor("results", () -> shown(activity) instanceof ResultsFragment
                && "7306".equals(text(activity.findViewById(R.id.fragment_container), R.id.tvFirstPrize)));
        View results = activity.findViewById(R.id.fragment_container);
        assertEquals("2841", text(results, R.id.tvSecondPrize));
        RecyclerView special = results.findViewById(R.id.rvSpecialNumbers);
        // Special numbers are laid out two per row. Three numbers give a row of 0392 and 4417,
        // then a row of 8820 with an empty second cell.
        waitFor("rows", () -> special.getChildCount() == 2);
        assertEquals("0392", text(special.getChildAt(0), R.id.tvNumber1));
        assertEquals("4417", text(special.getChildAt(0), R.id.tvNumber2));
        assertEquals("8820", text(special.getChildAt(1), R.id.tvNumber1));
        assertEquals("", text(special.getChildAt(1), R.id.tvNumber2));

        // The entry at index 1 is what the tab shows as latest. Changing its first prize and
        // pressing refresh must replace 7306 with 1111.
        list("results").get(1).getAsJsonObject().addProperty("first_prize", "1111");
        results.findViewById(R.id.btnRefresh).performClick();
        waitFor("refreshed", () -> "1111".equals(text(results, R.id.tvFirstPrize)));
    }

    @Test
    public void fallbackTableWhenTheServerHasNothing() {
        // With no results at all, the tab shows a table of 0000 values with five consolation rows.
        data.remove("results");
        MainActivity activity = openResults();
        waitFor("fallback", () -> shown(activity) instanceof ResultsFragment
                && "0000".equals(text(activity.findViewById(R.id.fragment_container), R.id.tvFirstPrize)));
        RecyclerView consolation = activity.findViewById(R.id.rvConsolationNumbers);
        waitFor("rows", () -> consolation.getChildCount() == 5);
    }

    @Test
    public void drawWithAFieldMissingGivesTheFallbackTable() {
        // A latest draw without published_at is handled like missing data and also gives the 0000
        // table.
        list("results").get(1).getAsJsonObject().remove("published_at");
        MainActivity activity = openResults();
        waitFor("fallback", () -> shown(activity) instanceof ResultsFragment
                && "0000".equals(text(activity.findViewById(R.id.fragment_container), R.id.tvFirstPrize)));
    }

    @Test
    public void resultsAnsweredWhileInTheBackgroundShowOnReturn() {
        signIn(1);
        list("rewards").remove(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        tab(activity, R.id.nav_results);
        // The activity goes to the background right after the tab switch, while the answer may
        // still arrive; on resume the ResultsFragment must be shown.
        controller.pause().stop();
        settle(300);
        controller.start().resume();
        waitFor("results", () -> shown(activity) instanceof ResultsFragment);
    }

    @Test
    public void storedResultsServeForTwoMinutes() {
        AtomicReference<String> seen = new AtomicReference<>();
        ResultsManager manager = ResultsManager.getInstance();
        // The listener receives each result set; the first load comes from the seeded data, with
        // 7306 as first prize.
        manager.addListener(results -> seen.set(results.firstPrize));
        manager.loadResults(app, false);
        waitFor("first load", () -> "7306".equals(seen.get()));

        list("results").get(1).getAsJsonObject().addProperty("first_prize", "2222");
        seen.set(null);
        // A second load within two minutes is answered at once from the stored copy, so 2222 is
        // not seen yet.
        manager.loadResults(app, false);
        assertEquals("7306", seen.get());

        // Moving last_update back 121,000 ms, just over two minutes (120,000 ms), sends the next
        // load to the server, which delivers 2222.
        long stored = app.getSharedPreferences("ResultsCache", 0).getLong("last_update", 0);
        app.getSharedPreferences("ResultsCache", 0).edit().putLong("last_update", stored - 121_000).commit();
        manager.loadResults(app, false);
        waitFor("reload", () -> "2222".equals(seen.get()));
    }

    @Test
    public void liveDrawCountdownAndCloseReturnsHome() {
        // 3600 + 150 s puts the draw 1 h 2 min 30 s away, so the dialog shows 01 hours and 02
        // minutes even after a moment has passed.
        drawIn(3600 + 150);
        MainActivity activity = openResults();
        waitFor("countdown", () -> dialogWith(R.id.tvDrawId) != null
                && text(dialogWith(R.id.tvDrawId).getWindow().getDecorView(), R.id.tvDrawId).startsWith("Draw ID"));
        Dialog live = dialogWith(R.id.tvDrawId);
        View content = live.getWindow().getDecorView();
        assertEquals("Draw ID 100/26", text(content, R.id.tvDrawId));
        assertEquals("01", text(content, R.id.tvHour));
        assertEquals("02", text(content, R.id.tvMinute));

        // Closing the countdown dismisses it, returns to Home and selects the Home tab.
        live.findViewById(R.id.btnBack).performClick();
        assertFalse(live.isShowing());
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        assertEquals(R.id.nav_home, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void liveDrawOpensTheResultsAtZero() {
        // The draw is three seconds away; idling 5 s runs the countdown past zero, which closes
        // the dialog and shows the results.
        drawIn(3);
        MainActivity activity = openResults();
        waitFor("countdown", () -> dialogWith(R.id.tvDrawId) != null);
        idle(Duration.ofSeconds(5));
        waitFor("results", () -> shown(activity) instanceof ResultsFragment);
        assertNull(dialogWith(R.id.tvDrawId));
    }
}
