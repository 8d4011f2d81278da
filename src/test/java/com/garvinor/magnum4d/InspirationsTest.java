/*
 * Builds InspirationsActivity on its own, with no session or seeded data, and checks that its back
 * button finishes it.
 */
package com.garvinor.magnum4d;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InspirationsTest extends AppTest {

    @Test
    public void backButtonClosesInspirations() {
        InspirationsActivity activity = Robolectric.buildActivity(InspirationsActivity.class).setup().get();
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
