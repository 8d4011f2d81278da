/*
 * Tests the rewards screen, which the Home scan shortcut opens as EmptyActivity. Rewards are split
 * into available and redeemed lists, viewing an available reward moves it across, and failures
 * show the empty state. The first test follows the shortcut's intent so the screen starts the way
 * the app starts it.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RewardsTest extends AppTest {

    @Test
    public void viewingAnAvailableRewardMovesItToRedeemed() {
        signIn(1);
        MainActivity main = startMain();
        main.findViewById(R.id.llScanAction).performClick();
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class, nextStarted()).setup().get();
        RecyclerView available = activity.findViewById(R.id.rvAvailableRewards);
        RecyclerView redeemed = activity.findViewById(R.id.rvRedeemedRewards);
        // User 1 starts with one available and one redeemed reward. The redeemed count is read
        // from the adapter, since that tab is not shown yet.
        waitFor("rewards", () -> available.getChildCount() == 1 && redeemed.getAdapter().getItemCount() == 1);
        assertEquals("Lucky Bonus", text(available.getChildAt(0), R.id.tvRewardTitle));

        available.getChildAt(0).performClick();
        Dialog reward = dialogWith(R.id.btnRewardOk);
        assertEquals("A free number", text(reward.getWindow().getDecorView(), R.id.tvRewardHint));
        // OK starts the reward's number, 7319, the same as from the MainActivity dialog, and marks
        // the reward viewed.
        reward.findViewById(R.id.btnRewardOk).performClick();
        Intent number = shadowOf(activity).getNextStartedActivity();
        assertEquals("7319", number.getStringExtra("reward_number"));

        View noAvailable = activity.findViewById(R.id.tvNoAvailableRewards);
        // Once marked, the reward leaves the available list, which then shows its empty message,
        // and joins the redeemed list for two in all.
        waitFor("moved", () -> noAvailable.getVisibility() == View.VISIBLE && redeemed.getAdapter().getItemCount() == 2);
        assertEquals("No Available Rewards", text(activity.getWindow().getDecorView(), R.id.tvNoAvailableRewards));

        activity.findViewById(R.id.tabRedeemed).performClick();
        waitFor("redeemed rows", () -> redeemed.getChildCount() == 2);
        // reopening a redeemed reward sends nothing and opens its number again only through OK
        redeemed.getChildAt(1).performClick();
        dialogWith(R.id.btnRewardOk).findViewById(R.id.ivRewardClose).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingSessionAndServerErrorShowEmptyLists() {
        // With no session, the screen warns at once and shows the empty available list.
        EmptyActivity noSession = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertEquals("User session not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, noSession.findViewById(R.id.tvNoAvailableRewards).getVisibility());

        // A session for id 42, absent from the data, gets an error answer. The empty state shows
        // and the loading overlay is hidden again.
        new SessionManager(app).setLogin(true, "42", "+600", "Nobody", "0");
        EmptyActivity failed = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        waitFor("error", () -> "Error: User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvNoAvailableRewards).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.loadingOverlay).getVisibility());
    }
}
