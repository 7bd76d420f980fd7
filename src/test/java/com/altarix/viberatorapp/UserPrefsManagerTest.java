/*
 * Round-trips the purchase state through UserPrefsManager. Values saved by one instance are read
 * by a second, and a clear through the first is seen by the second.
 */
package com.altarix.viberatorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altarix.viberatorapp.models.preferences.UserPrefsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsManagerTest {
    @Test
    public void savesReadsAndClearsThePurchaseState() {
        UserPrefsManager prefs = new UserPrefsManager(RuntimeEnvironment.getApplication());
        prefs.savePurchasedId(3);
        prefs.saveIsSilverSubs(true);
        prefs.saveIsGoldSubs(true);
        prefs.saveIsDiamondSubs(true);

        // A second instance shows the values are stored, not just held in the first object.
        UserPrefsManager reread = new UserPrefsManager(RuntimeEnvironment.getApplication());
        assertEquals(3, reread.getPurchasedId());
        // getPurchased gives the same value as getPurchasedId.
        assertEquals(3, reread.getPurchased());
        assertTrue(reread.isSilverSubs() && reread.isGoldSubs() && reread.isDiamondSubs());

        prefs.clearUserPrefs();
        // reread sees the clear without being recreated, so its getters read stored values on each
        // call.
        assertEquals(0, reread.getPurchasedId());
        assertFalse(reread.isSilverSubs() || reread.isGoldSubs() || reread.isDiamondSubs());
    }
}
