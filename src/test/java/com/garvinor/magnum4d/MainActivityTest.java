/*
 * Covers the MainActivity shell around its fragments: tabs and the back key, account status checks
 * on start (banned, deleted or unknown users), the reward dialog, notification polling, the
 * Account tab's withdraw and sign-out actions, and the profile picture passing from Account to
 * Home. Each test seeds the shared data, signs in, starts the activity and waits for asynchronous
 * results. Screens are identified by the fragment shown in the container or by the next started
 * intent.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {

    @Test
    public void tabsSwitchAndBackReturnsHomeThenExits() {
        signIn(1);
        MainActivity activity = startMain();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.nav_home, nav.getSelectedItemId());

        tab(activity, R.id.nav_scan);
        waitFor("scan", () -> shown(activity) instanceof ScanFragment);
        tab(activity, R.id.nav_account);
        waitFor("account", () -> shown(activity) instanceof AccountFragment);

        // From a tab other than Home, back returns to Home and reselects its tab instead of
        // leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("home again", () -> shown(activity) instanceof HomeFragment);
        assertEquals(R.id.nav_home, nav.getSelectedItemId());

        // On Home the first back only shows a toast; a second back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannedUserGetsAStickyDialogAndNoNavigation() {
        // A banned status with a message leads to a non-cancelable dialog that carries the message
        // and comes back after being dismissed.
        user(1).addProperty("status", "banned");
        user(1).addProperty("ban_message", "Suspended for review");
        signIn(1);
        MainActivity activity = startMain();

        waitFor("ban dialog", () -> dialogWith(R.id.llBanDialog) != null);
        Dialog ban = dialogWith(R.id.llBanDialog);
        assertEquals("Suspended for review", text(ban.getWindow().getDecorView(), R.id.tvBanMessage));
        assertFalse(shadowOf(ban).isCancelable());
        ban.dismiss();
        waitFor("shown again", () -> dialogWith(R.id.llBanDialog) != null);

        // While banned, the Tickets item is disabled, and selecting it anyway leaves Home shown.
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertFalse(nav.getMenu().findItem(R.id.nav_tickets).isEnabled());
        tab(activity, R.id.nav_tickets);
        settle(200);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void deletedOrUnknownUserIsSignedOut() {
        user(1).addProperty("status", "deleted");
        // Runs twice: first with user 1 marked deleted, then with id 99, which is absent from the
        // data and written into the session over user 1's sign-in. In both cases MainActivity
        // signs out, finishes and starts LoginActivity.
        for (int id : new int[]{1, 99}) {
            signIn(1);
            if (id == 99) new SessionManager(app).setLogin(true, "99", "+600", "Gone", "0");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("signed out", activity::isFinishing);
            assertFalse(new SessionManager(app).isLoggedIn());
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void rewardOkMarksItViewedAndOpensTheNumber() {
        signIn(1);
        MainActivity activity = startMain();
        // The reward dialog opens by itself for user 1; settle lets pending work run before its
        // title is read.
        waitFor("reward dialog", () -> dialogWith(R.id.btnRewardOk) != null);
        settle(300);
        Dialog reward = dialogWith(R.id.btnRewardOk);
        assertEquals("Lucky Bonus", text(reward.getWindow().getDecorView(), R.id.tvRewardTitle));

        // OK starts NumberActivity with the reward's number and reports the reward as viewed. The
        // stored record is polled until is_viewed is true and viewed_at is set.
        reward.findViewById(R.id.btnRewardOk).performClick();
        Intent number = shadowOf(activity).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), number.getComponent().getClassName());
        assertEquals("7319", number.getStringExtra("reward_number"));
        JsonObject stored = list("rewards").get(0).getAsJsonObject();
        waitFor("marked viewed", () -> stored.get("is_viewed").getAsBoolean() && !stored.get("viewed_at").isJsonNull());
    }

    @Test
    public void newerNotificationIsPostedOnceAndOpensTheList() {
        list("rewards").remove(0);
        signIn(1);
        MainActivity activity = startMain();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the newest notification is posted, and its id, 2, is saved as the last one seen.
        waitFor("notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Draw tonight", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, new SessionManager(app).getLastNotificationId());

        // Idling 30 s lets later checks run, and the count must stay at one because notification 2
        // is already recorded.
        idle(Duration.ofSeconds(30));
        settle(500);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // The notification's PendingIntent opens NotificationActivity, which lists both
        // notifications newest first.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvNotifications);
        waitFor("rows", () -> rows.getChildCount() == 2);
        assertEquals("Draw tonight", text(rows.getChildAt(0), R.id.tvNotificationTitle));
        assertEquals("Welcome", text(rows.getChildAt(1), R.id.tvNotificationTitle));
    }

    @Test
    public void accountTabOpensWithdrawAndSignsOut() {
        signIn(1);
        MainActivity activity = startMain();
        tab(activity, R.id.nav_account);
        waitFor("account", () -> shown(activity) instanceof AccountFragment);
        assertEquals("Aina", text(activity.findViewById(R.id.fragment_container), R.id.tvAccountName));
        assertEquals("+60123456789", text(activity.findViewById(R.id.fragment_container), R.id.tvPhoneNumber));

        // The withdraw screen starts only after its methods load. The test peeks until the screen
        // appears before consuming the intent, whose extra lists the methods in order.
        activity.findViewById(R.id.llWithdraw).performClick();
        waitFor("withdraw", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && WithdrawActivity.class.getName().equals(next.getComponent().getClassName());
        });
        List<String> methods = shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("withdraw_methods");
        assertEquals(Arrays.asList("bank_transfer", "usdt"), methods);

        // Signing out clears the session at once and starts LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        activity.findViewById(R.id.btnLogout).performClick();
        assertFalse(new SessionManager(app).isLoggedIn());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNotEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void newProfilePictureReachesHome() {
        signIn(1);
        MainActivity activity = startMain();
        ImageView picture = activity.findViewById(R.id.ivProfilePicture);
        // With no stored picture, Home shows the ic_person placeholder.
        assertEquals(R.drawable.ic_person, shadowOf(picture.getDrawable()).getCreatedFromResId());

        tab(activity, R.id.nav_account);
        waitFor("account", () -> shown(activity) instanceof AccountFragment);
        activity.findViewById(R.id.btnEditPhoto).performClick();
        // The edit button starts a picker for a result. The test answers with a content URI whose
        // stream is registered with three bytes, after which the session holds a non-empty
        // picture.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/photo/1");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        settle(100);
        assertFalse(new SessionManager(app).getProfilePicture().isEmpty());

        // Home is rebuilt on return and must show the stored picture instead of the placeholder.
        tab(activity, R.id.nav_home);
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        ImageView updated = activity.findViewById(R.id.ivProfilePicture);
        assertNotEquals(R.drawable.ic_person, shadowOf(updated.getDrawable()).getCreatedFromResId());
    }
}
