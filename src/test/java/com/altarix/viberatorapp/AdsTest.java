/*
 * Checks that the ad banner on each of the four tabs is shown or hidden according to the purchased
 * id saved in user preferences. The id is written before the app starts through Host, so the
 * fragments read the saved state as they build their views.
 */
package com.altarix.viberatorapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import com.altarix.viberatorapp.models.preferences.UserPrefsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Google banner of each tab follows the purchase state. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The id is saved before Host.start because banner visibility is read when the tab views are
     * built. The tab index in the message names the tab that failed.
     */
    private static void assertBanners(int purchasedId, int visibility) throws Exception {
        new UserPrefsManager(RuntimeEnvironment.getApplication()).savePurchasedId(purchasedId);
        Activity activity = Host.start();
        for (int tab = 0; tab < 4; tab++) {
            View banner = Host.tab(activity, tab).requireView().findViewById(R.id.adView);
            assertEquals("tab " + tab, visibility, banner.getVisibility());
        }
    }

    @Test
    public void bannersShowWhenNothingIsBought() throws Exception {
        // Id 0 is the nothing-bought state: it is what getPurchasedId returns after a clear or an
        // unknown product.
        assertBanners(0, View.VISIBLE);
    }

    @Test
    public void bannersAreGoneWhenPaid() throws Exception {
        // Id 1, which a silver purchase saves, is enough to hide every tab's banner.
        assertBanners(1, View.GONE);
    }
}
