/*
 * Abstract base for Robolectric app tests. Before each test, it starts StubServer once, publishes
 * the server's URL in the magnum4d.base_url system property, and reloads testdata.json into the
 * server. It also grants the notification permission and clears ResultsManager's static instance
 * so no state carries over between tests. Helpers look up users and lists in that data, sign in by
 * writing the session directly, and run the main looper until a condition holds. Other helpers
 * find fragments, started intents, dialogs and views by text.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app on Robolectric against the server stand-in, started once in-process with the test
 * data and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the server is built on the first run and reused by later tests that see the same
     * field.
     */
    private static StubServer server;

    protected JsonObject data;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            Path dir = Files.createTempDirectory("stub");
            // any bytes: the legacy Robolectric bitmap decoder accepts them
            Files.write(dir.resolve("ticket.png"), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            // Created with an empty JSON object; the real data is set through setData on every run
            // below.
            server = new StubServer(new JsonObject(), dir, 0);
            System.setProperty("magnum4d.base_url", server.baseUrl());
        }
        // Reparsed for every test, so a test that changes data does not affect the next one.
        try (InputStream in = AppTest.class.getResourceAsStream("/testdata.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server.setData(data);
        app = RuntimeEnvironment.getApplication();
        // Granting POST_NOTIFICATIONS lets code that posts system notifications run without a
        // permission denial.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Reflection resets ResultsManager's static field named "instance" to null. Renaming that
        // field makes this lookup throw NoSuchFieldException.
        Field instance = ResultsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Linear search on each entry's "id". An unknown id throws instead of returning null.
     */
    protected JsonObject user(int id) {
        for (var u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
        }
        throw new IllegalArgumentException("no user " + id);
    }

    protected JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /**
     * Writes the session through SessionManager so a test starts signed in without going through
     * LoginActivity. The id is stored as a decimal string, and the user entry must have phone,
     * full_name and balance.
     */
    protected void signIn(int id) {
        JsonObject u = user(id);
        new SessionManager(app).setLogin(true, String.valueOf(id), u.get("phone").getAsString(),
                u.get("full_name").getAsString(), u.get("balance").getAsString());
    }

    /** Lets the main looper and the network run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Deadline of 10 seconds of real time. Each pass runs main-looper tasks due in the next 10
        // ms of Robolectric's clock, checks the condition, then sleeps 10 ms so OkHttp's threads
        // can post replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            // Reached only when the condition is still false, so a condition that becomes true
            // just at the deadline still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and the network run for this long, e.g. for replies that change nothing. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Uses waitFor with a clock-only condition, so the 10-second limit still applies:
        // settle(15000) fails with "timed out waiting for settling".
        waitFor("settling", () -> System.currentTimeMillis() >= end);
    }

    protected static void idle(Duration duration) {
        // Advances only the looper's simulated clock, with no real sleep, so replies still on
        // network threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected MainActivity startMain() {
        // setup takes the activity through create, start and resume. The wait below then lasts
        // until HomeFragment sits in fragment_container.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        return activity;
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void tab(MainActivity activity, int itemId) {
        activity.findViewById(R.id.bottom_navigation).findViewById(itemId).performClick();
    }

    protected Intent nextStarted() {
        // Returns and removes the next intent recorded as started, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest showing dialog holding a view with the id, or null. */
    protected static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end of the shown list so the most recently shown matching dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    /** The first view under root showing exactly this text, or null. */
    protected static View findText(View root, String text) {
        // Matches the whole text exactly, searching depth-first with each parent checked before
        // its children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
