/*
 * Tests the Viberator tab (index 0): the play/pause button with its label, animation and
 * vibration, and the three seek bars. A diamond user (id 3) can change the running vibration with
 * the bars; a free user is asked to buy instead. start saves the id before launching and keeps the
 * tab's root view for the tests.
 */
package com.altarix.viberatorapp;

import static com.altarix.viberatorapp.MainActivityTest.vibrator;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.altarix.viberatorapp.models.preferences.UserPrefsManager;
import com.altarix.viberatorapp.views.fragments.ViberatorFragment;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViberatorTabTest {
    private Activity activity;
    private View view;

    private ViberatorFragment start(int purchasedId) throws Exception {
        new UserPrefsManager(RuntimeEnvironment.getApplication()).savePurchasedId(purchasedId);
        activity = Host.start();
        ViberatorFragment fragment = (ViberatorFragment) Host.tab(activity, 0);
        view = fragment.requireView();
        return fragment;
    }

    /**
     * Sends a down and then an up at the bar's centre with the same timestamps, as a tap does.
     * This runs the bar's touch handling rather than setProgress.
     */
    private static void touch(View bar) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void playPauseStartsAndStopsTheCustomVibration() throws Exception {
        // The interstitial is loaded at start, and the first play tap uses it up, so isLoaded
        // turns false.
        InterstitialAd interstitial = ReflectionHelpers.getField(start(0), "mInterstitialAd");
        assertTrue(interstitial.isLoaded());
        TextView label = view.findViewById(R.id.tvPlayPause);
        view.findViewById(R.id.tbPlayPause).performClick();
        assertFalse(interstitial.isLoaded());
        // The default waveform is no delay, 200 ms on, 100 ms off, repeated. The label switches to
        // Stop, and the button animates while running.
        assertArrayEquals(new long[] {0, 200, 100}, vibrator(activity).getPattern());
        assertTrue(vibrator(activity).isVibrating());
        assertEquals("Stop", label.getText().toString());
        assertNotNull(view.findViewById(R.id.tbPlayPause).getAnimation());

        // A second tap cancels the vibration, restores the Start label and clears the animation.
        view.findViewById(R.id.tbPlayPause).performClick();
        assertTrue(vibrator(activity).isCancelled());
        assertFalse(vibrator(activity).isVibrating());
        assertEquals("Start", label.getText().toString());
        assertNull(view.findViewById(R.id.tbPlayPause).getAnimation());
    }

    @Test
    public void diamondSeekBarsChangeTheRunningVibration() throws Exception {
        ViberatorFragment fragment = start(3);
        view.findViewById(R.id.tbPlayPause).performClick();
        ((SeekBar) view.findViewById(R.id.sbViberateTime)).setProgress(10);
        ((SeekBar) view.findViewById(R.id.sbPauseTime)).setProgress(10);
        ((SeekBar) view.findViewById(R.id.sbAmplitude)).setProgress(50);
        // Progress 10 on both timing bars changes the running waveform to 300 ms on and 200 ms
        // off, and progress 50 on the amplitude bar gives 155.
        assertArrayEquals(new long[] {0, 300, 200}, vibrator(activity).getPattern());
        assertEquals(155, fragment.getAmplitude());

        ((SeekBar) view.findViewById(R.id.sbViberateTime)).setProgress(0);
        ((SeekBar) view.findViewById(R.id.sbPauseTime)).setProgress(0);
        // Setting both times to zero stops the vibration rather than running an empty waveform.
        assertFalse(vibrator(activity).isVibrating());
    }

    @Test
    public void seekBarsOfAFreeUserAskForDiamondAndChangeNothing() throws Exception {
        ViberatorFragment fragment = start(0);
        view.findViewById(R.id.tbPlayPause).performClick();
        for (int bar : new int[] {R.id.sbViberateTime, R.id.sbPauseTime, R.id.sbAmplitude}) {
            // The reset ensures each bar raises its own billing-error toast.
            ShadowToast.reset();
            touch(view.findViewById(bar));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onBillingError"));
        }
        // After idling, the waveform and the full amplitude of 255 are unchanged, and nothing is
        // saved as bought.
        Host.idle();
        assertArrayEquals(new long[] {0, 200, 100}, vibrator(activity).getPattern());
        assertEquals(255, fragment.getAmplitude());
        assertEquals(0, new UserPrefsManager(activity).getPurchasedId());
    }
}
