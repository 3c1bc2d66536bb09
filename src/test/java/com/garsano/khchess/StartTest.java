/*
 * Builds MainActivity through its full start-up and checks its first screen: both play buttons are
 * visible, and the player-list header stays hidden until two-device play is chosen.
 */
package com.garsano.khchess;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainScreenShowsBothPlayButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.towdeviceplay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onedeviceplay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
    }
}
