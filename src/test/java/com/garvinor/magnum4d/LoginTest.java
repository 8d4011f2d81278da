/*
 * Exercises LoginActivity as reached from a signed-out MainActivity. startFromMain confirms the
 * redirect and rebuilds LoginActivity from the captured intent, and submit fills both fields and
 * presses login. The tests cover the form checks, wrong and right passwords, the country picker
 * whose code prefixes the phone, and LoadingDialog show and dismiss timing. A successful sign-in
 * is confirmed by the finishing activity, the stored SessionManager values and the next started
 * MainActivity.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTest {

    /**
     * With nobody signed in, starting MainActivity must redirect to login. The captured intent is
     * reused so that LoginActivity starts as the app starts it.
     */
    private LoginActivity startFromMain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private void submit(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void wrongPasswordStaysAndRightOneOpensMain() {
        LoginActivity activity = startFromMain();
        assertEquals("+60", text(activity.getWindow().getDecorView(), R.id.tvCountryCode));

        // An empty password is rejected on the spot, so the toast can be asserted without waiting.
        submit(activity, "123456789", "");
        assertEquals("Please enter your phone number and password", ShadowToast.getTextOfLatestToast());

        // The answer to a wrong password arrives asynchronously; the activity must stay open and
        // no session may be stored.
        submit(activity, "123456789", "wrong");
        waitFor("error toast", () -> "Invalid phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManager(app).isLoggedIn());

        submit(activity, "123456789", "pw1");
        waitFor("sign-in", activity::isFinishing);
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        // The stored phone joins the default +60 code with the typed digits: +60 and 123456789
        // give +60123456789.
        assertEquals("1", session.getUserId());
        assertEquals("+60123456789", session.getPhone());
        assertEquals("Aina", session.getFullName());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void chosenCountryCodeGoesBeforeThePhone() {
        LoginActivity activity = startFromMain();
        activity.findViewById(R.id.llCountryCode).performClick();
        waitFor("picker", () -> dialogWith(R.id.rvCountries) != null);
        Dialog picker = dialogWith(R.id.rvCountries);

        ((EditText) picker.findViewById(R.id.etSearch)).setText("sing");
        RecyclerView countries = picker.findViewById(R.id.rvCountries);
        waitFor("filtered list", () -> countries.getAdapter().getItemCount() == 1 && countries.getChildCount() == 1);
        countries.getChildAt(0).performClick();
        // Choosing a country closes the picker and sets its code, +65, which then prefixes the
        // phone: 91234567 is stored as +6591234567.
        assertFalse(picker.isShowing());
        assertEquals("+65", text(activity.getWindow().getDecorView(), R.id.tvCountryCode));

        submit(activity, "91234567", "pw2");
        waitFor("sign-in", activity::isFinishing);
        assertEquals("+6591234567", new SessionManager(app).getPhone());
    }

    @Test
    public void loadingDialogShownAgainRightAfterDismissStays() {
        // A show issued right after dismiss must leave the dialog showing once 500 ms of queued
        // work has run, and a final dismiss must hide it within the same time.
        LoadingDialog loading = new LoadingDialog(startFromMain(), "Signing in", "");
        loading.show();
        loading.dismiss();
        loading.show();
        idle(Duration.ofMillis(500));
        assertTrue(loading.isShowing());
        loading.dismiss();
        idle(Duration.ofMillis(500));
        assertFalse(loading.isShowing());
    }
}
