/*
 * Tests the Pattern tab (index 1), a list of seven rows. The first three rows vibrate at once; the
 * last four are premium and open a popup. Each test gets a fresh app from @Before at h900dp
 * height, so all seven rows have holders. Vibration is read through MainActivityTest's shared
 * shadow-vibrator helper.
 */
package com.altarix.viberatorapp;

import static com.altarix.viberatorapp.MainActivityTest.vibrator;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import com.altarix.viberatorapp.models.preferences.UserPrefsManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PatternTabTest {
    private Activity activity;
    private RecyclerView rows;

    @Before
    public void openPatterns() throws Exception {
        activity = Host.start();
        rows = Host.tab(activity, 1).requireView().findViewById(R.id.recyclerView);
    }

    /**
     * Each row's item view is itself the CheckedTextView. The test idles first so the checked
     * state reflects the rebind after the last tap.
     */
    private CheckedTextView row(int position) {
        Host.idle();
        return (CheckedTextView) rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles after the tap so the popup is showing before the latest one is fetched from the
     * application's shadow.
     */
    private PopupWindow tapPremium(int position) {
        row(position).performClick();
        Host.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void freePatternsVibrateAndCheckTheirRowAndStopCancels() {
        assertEquals(7, rows.getAdapter().getItemCount());
        // The three free patterns repeat the first three mode waveforms of the main screen, in the
        // same order.
        long[][] patterns = {
                {0, 200, 100},
                {0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150},
                {0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150}};
        for (int position = 0; position < 3; position++) {
            row(position).performClick();
            assertArrayEquals(patterns[position], vibrator(activity).getPattern());
            for (int other = 0; other < 7; other++) {
                assertEquals(other == position, row(other).isChecked());
            }
        }
        assertEquals("Regular Pulse", row(0).getText().toString());
        // Premium rows carry a trailing asterisk, as the last row shows.
        assertEquals("Random Pulse *", row(6).getText().toString());
        activity.findViewById(R.id.btStopPattern).performClick();
        assertTrue(vibrator(activity).isCancelled());
    }

    @Test
    public void premiumPatternPlaysAfterTheRewardedAd() {
        long[][] patterns = {
                {0, 100, 100, 300, 150, 200, 100, 300, 200, 120, 150},
                {0, 200, 180},
                {0, 200, 30},
                {0, 300, 100, 300, 150, 300, 100, 300, 200, 300, 150}};
        for (int premium = 0; premium < 4; premium++) {
            // Premium rows are positions 3 to 6. Each one gets its own popup, and watching the ad
            // plays that row's waveform.
            PopupWindow popup = tapPremium(3 + premium);
            popup.getContentView().findViewById(R.id.btWatchAd).performClick();
            assertFalse(popup.isShowing());
            assertArrayEquals(patterns[premium], vibrator(activity).getPattern());
        }
    }

    @Test
    public void buyingAPremiumPatternStopsTheVibrationAndBuysNothing() {
        // A free pattern is started first, so the cancel checked below shows that tapping Buy
        // stops a running vibration.
        row(0).performClick();
        PopupWindow popup = tapPremium(3);
        popup.getContentView().findViewById(R.id.btInApp).performClick();
        assertFalse(popup.isShowing());
        assertTrue(vibrator(activity).isCancelled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onBillingError"));
        assertEquals(0, new UserPrefsManager(activity).getPurchasedId());
    }
}
