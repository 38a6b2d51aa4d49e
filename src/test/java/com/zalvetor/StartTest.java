/*
 * Checks which keypad the calculator activity inflates at launch. In portrait, the fragment under
 * BaseCalcFragment.TAG is an AppConfigFragment, and the layout has the memory key but no shift
 * key. In landscape, the shift key and the angle-type display are both present.
 */
package com.zalvetor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void portraitStartsWithTheWatermelonKeypad() {
        KingCalcActivity activity = Robolectric.setupActivity(KingCalcActivity.class);
        Fragment calc = activity.getSupportFragmentManager().findFragmentByTag(BaseCalcFragment.TAG);
        assertTrue(calc instanceof AppConfigFragment);
        assertNotNull(activity.findViewById(R.id.buttonMem));
        assertNull(activity.findViewById(R.id.buttonShift));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeStartsWithTheScientificKeypad() {
        KingCalcActivity activity = Robolectric.setupActivity(KingCalcActivity.class);
        assertNotNull(activity.findViewById(R.id.buttonShift));
        assertNotNull(activity.findViewById(R.id.degTypeDisplay));
    }
}
