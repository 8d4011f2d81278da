/*
 * Tests the purchase path through the Tickets tab, PayActivity and NumberActivity. Stakes come
 * from the user record; the Tickets button first shows potential winnings, then opens PayActivity
 * with the amounts. PayActivity validates the form and records a pending payment, and approved
 * payments show their lucky number and ticket image. openTickets signs in the given user, removes
 * the first reward and waits for the Tickets tab. User 2 starts with no stakes and user 1 with an
 * approved payment.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TicketsPayTest extends AppTest {

    private MainActivity openTickets(int userId) {
        signIn(userId);
        list("rewards").remove(0);
        MainActivity activity = startMain();
        tab(activity, R.id.nav_tickets);
        waitFor("tickets", () -> shown(activity) instanceof TicketsFragment);
        return activity;
    }

    @Test
    public void stakesGiveWinningsAndPayNowOpensPay() {
        MainActivity activity = openTickets(2);
        // With no stakes, the tab shows a toast on load, the button gives a second message, and
        // the winnings panel stays hidden.
        waitFor("no stakes", () -> "Please contact Magnum4D to set your amounts".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Please contact admin to set your amounts", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.potentialWinningsContainer).getVisibility());

        // After the stakes are set on the record, the test goes to Home and back so that the
        // Tickets tab loads again.
        user(2).addProperty("big_amount", 2);
        user(2).addProperty("small_amount", 1);
        tab(activity, R.id.nav_home);
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        tab(activity, R.id.nav_tickets);
        waitFor("stakes", () -> shown(activity) instanceof TicketsFragment
                && "2".equals(((EditText) activity.findViewById(R.id.etBigAmount)).getText().toString()));
        assertEquals("1", ((EditText) activity.findViewById(R.id.etSmallAmount)).getText().toString());

        // The first press shows winnings for 2 big and 1 small: RM5,000 + RM3,500 makes an RM
        // 8,500 first prize. The button then turns into PAY NOW.
        activity.findViewById(R.id.btnNext).performClick();
        View tickets = activity.findViewById(R.id.fragment_container);
        assertEquals("RM 8,500", text(tickets, R.id.tv1stPrize));
        assertEquals("Big RM5,000 + Small RM3,500", text(tickets, R.id.tv1stPrizeBreakdown));
        assertEquals("RM 360", text(tickets, R.id.tvSpecialPrize));
        assertEquals("PAY NOW", text(tickets, R.id.btnNext));

        // The second press starts PayActivity with the total, 2 + 1 = 3, and each stake as int
        // extras.
        activity.findViewById(R.id.btnNext).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("totalAmount", 0));
        assertEquals(2, pay.getIntExtra("bigAmount", 0));
        assertEquals(1, pay.getIntExtra("smallAmount", 0));
    }

    @Test
    public void approvedPaymentShowsItsLuckyNumberAndTicket() {
        MainActivity activity = openTickets(1);
        View tickets = activity.findViewById(R.id.fragment_container);
        ImageView ticket = tickets.findViewById(R.id.imgTicket);
        // For user 1 the approved view, lyMain2, replaces the stakes form, and its four digit
        // buttons spell the lucky number 4821.
        waitFor("ticket image", () -> ticket.getDrawable() != null);
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.lyMain2).getVisibility());
        assertEquals(View.GONE, tickets.findViewById(R.id.lyMain).getVisibility());
        assertEquals("4821", text(tickets, R.id.btnNumber1) + text(tickets, R.id.btnNumber2)
                + text(tickets, R.id.btnNumber3) + text(tickets, R.id.btnNumber4));
        assertEquals("Good luck", text(tickets, R.id.tvDescription));

        // The download button offers choices. The neutral one opens the ticket image URL through
        // ACTION_VIEW once 10 ms of scheduled work has run.
        tickets.findViewById(R.id.btnDown).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(Duration.ofMillis(10));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ApiConfig.BASE_URL + "ticket.png", browser.getDataString());
    }

    @Test
    public void payChecksTheFormAndRecordsAPendingPayment() {
        signIn(1);
        Intent intent = new Intent(app, PayActivity.class)
                .putExtra("totalAmount", 3).putExtra("bigAmount", 2).putExtra("smallAmount", 1);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The payment methods and amount card appear once loaded. Maybank, Binance and the
        // specific option are shown, PayPal is hidden, and the amount reads RM 3.00.
        waitFor("methods", () -> pay.findViewById(R.id.llMaybank).getVisibility() == View.VISIBLE
                && pay.findViewById(R.id.adminSetAmountCard).getVisibility() == View.VISIBLE);
        assertEquals("RM 3.00", text(pay.getWindow().getDecorView(), R.id.tvAdminSetAmount));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llBinance).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.llPayPal).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llSpecificPay).getVisibility());

        // Submission checks stop at the first gap, in this order: method, then transaction ID,
        // then sender address.
        pay.findViewById(R.id.btnSubmitPayment).performClick();
        assertEquals("Please select a payment method", ShadowToast.getTextOfLatestToast());
        // Picking Maybank fills in its address once 600 ms of scheduled work has run, and the copy
        // button puts that address on the clipboard.
        pay.findViewById(R.id.llMaybank).performClick();
        idle(Duration.ofMillis(600));
        assertEquals("MBB-5140", text(pay.getWindow().getDecorView(), R.id.tvPaymentAddress));
        pay.findViewById(R.id.btnCopyAddress).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MBB-5140", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pay.findViewById(R.id.btnSubmitPayment).performClick();
        assertEquals("Please enter Transaction ID / Hash", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.etTransactionId)).setText("TX9");
        pay.findViewById(R.id.btnSubmitPayment).performClick();
        assertEquals("Please enter your sender address", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.etSenderAddress)).setText("ACC9");
        pay.findViewById(R.id.btnSubmitPayment).performClick();
        // A valid submit finishes the screen and records a third payment, pending, with method
        // Maybank and a total of 3.0. It also starts MainActivity, whose recent list then shows
        // the new payment first.
        waitFor("submitted", pay::isFinishing);
        JsonObject recorded = list("payments").get(2).getAsJsonObject();
        assertEquals("pending", recorded.get("status").getAsString());
        assertEquals("Maybank", recorded.get("payment_method").getAsString());
        assertEquals(3.0, recorded.get("total_amount").getAsDouble(), 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        RecyclerView recent = main.findViewById(R.id.rvRecentActivity);
        waitFor("recent", () -> recent.getChildCount() == 3);
        assertEquals("TX9", text(recent.getChildAt(0), R.id.tvTransactionId));
    }

    @Test
    public void numberScreenFindsTheLatestApprovedNumber() {
        signIn(1);
        // Started without extras, NumberActivity finds user 1's latest approved payment itself and
        // shows 4821 with its ticket image and description.
        NumberActivity number = Robolectric.buildActivity(NumberActivity.class).setup().get();
        View root = number.getWindow().getDecorView();
        waitFor("number", () -> "4".equals(text(root, R.id.btnNumber1))
                && ((ImageView) number.findViewById(R.id.imgTicket)).getDrawable() != null);
        assertEquals("1", text(root, R.id.btnNumber4));
        assertEquals("Good luck", text(root, R.id.tvDescription));
    }
}
