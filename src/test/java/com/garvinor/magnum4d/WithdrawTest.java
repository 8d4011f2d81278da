/*
 * Drives WithdrawActivity through Robolectric, opened with only bank transfer and USDT allowed,
 * and checks three paths: a valid request that is stored and then listed first in the history,
 * checks in the activity that stop bad input before anything is sent, and a refusal whose message
 * is shown as a toast. Each test signs in user 1 first and reads stored requests through the
 * inherited list and user helpers, so the counts below expect the fixture to hold one withdraw
 * request.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class WithdrawTest extends AppTest {

    /**
     * The extra lists method keys, and the activity shows only the matching method rows, so PayPal
     * stays GONE. setup() runs the lifecycle through resume, so views exist and the history load
     * has started.
     */
    private WithdrawActivity open() {
        Intent intent = new Intent(app, WithdrawActivity.class)
                .putStringArrayListExtra("withdraw_methods", new ArrayList<>(Arrays.asList("bank_transfer", "usdt")));
        return Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
    }

    /**
     * Sets both fields and then clicks submit, so every call runs all checks again against the
     * method selected at that moment.
     */
    private void request(WithdrawActivity activity, String amount, String note) {
        ((EditText) activity.findViewById(R.id.etWithdrawAmount)).setText(amount);
        ((EditText) activity.findViewById(R.id.etWithdrawAddress)).setText(note);
        activity.findViewById(R.id.btnWithdrawSubmit).performClick();
    }

    private static CharSequence error(WithdrawActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void requestIsRecordedAndHistoryListed() {
        signIn(1);
        WithdrawActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMethodBank).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMethodUsdt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llMethodPaypal).getVisibility());
        LinearLayout history = activity.findViewById(R.id.historyContainer);
        // History arrives asynchronously, so the test polls rather than asserting at once; the
        // single row is the fixture's approved bank transfer.
        waitFor("history", () -> history.getChildCount() == 1);
        assertEquals("Bank Transfer", text(history.getChildAt(0), R.id.tvHistoryMethod));
        assertEquals("approved", text(history.getChildAt(0), R.id.tvHistoryStatus));

        activity.findViewById(R.id.llMethodUsdt).performClick();
        request(activity, "50", "TRC20 wallet");
        // The activity finishing is the sign that the submit went through.
        waitFor("submitted", activity::isFinishing);
        assertEquals("Withdrawal request submitted", ShadowToast.getTextOfLatestToast());
        // Index 1 is the new request, placed after the fixture's one entry.
        JsonObject recorded = list("withdraw_requests").get(1).getAsJsonObject();
        assertEquals("usdt", recorded.get("method").getAsString());
        assertEquals(50.0, recorded.get("amount").getAsDouble(), 0);
        assertEquals("pending", recorded.get("status").getAsString());

        WithdrawActivity again = open();
        LinearLayout rows = again.findViewById(R.id.historyContainer);
        // There are two rows now, newest first, so the pending USDT request sits at index 0.
        waitFor("new history", () -> rows.getChildCount() == 2);
        assertEquals("USDT / Crypto", text(rows.getChildAt(0), R.id.tvHistoryMethod));
        assertEquals("pending", text(rows.getChildAt(0), R.id.tvHistoryStatus));
    }

    @Test
    public void checksStopABadRequestBeforeItIsSent() {
        signIn(1);
        WithdrawActivity activity = open();
        // No method row has been clicked yet, so the method check fires first and shows a toast
        // instead of a field error.
        request(activity, "50", "x");
        assertEquals("Select a withdrawal method", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.llMethodBank).performClick();
        request(activity, "", "x");
        assertEquals("Enter amount", error(activity, R.id.etWithdrawAmount));
        request(activity, "0", "x");
        assertEquals("Amount must be greater than 0", error(activity, R.id.etWithdrawAmount));
        // 1234.51 is refused while 1234.5 gets past the amount checks, so the balance the activity
        // checks is at least 1234.5 and below 1234.51.
        request(activity, "1234.51", "x");
        assertEquals("Insufficient balance", error(activity, R.id.etWithdrawAmount));
        assertEquals("Amount exceeds available balance", ShadowToast.getTextOfLatestToast());
        request(activity, "1234.5", "");
        assertEquals("Enter withdrawal address/details", error(activity, R.id.etWithdrawAddress));

        // Waits so that any request which slipped through would have reached the store; a count
        // that is still one means none was sent.
        settle(300);
        assertEquals(1, list("withdraw_requests").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        signIn(1);
        // The stored balance drops to 20 after sign-in. The toast then shows "Error: Insufficient
        // balance" rather than the activity's own "Amount exceeds available balance", so the
        // refusal comes back from the server.
        user(1).addProperty("balance", 20);
        WithdrawActivity activity = open();
        activity.findViewById(R.id.llMethodBank).performClick();
        request(activity, "100", "MBB-1");
        waitFor("refusal", () -> "Error: Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal keeps the activity open and adds no record.
        assertFalse(activity.isFinishing());
        assertEquals(1, list("withdraw_requests").size());
    }
}
