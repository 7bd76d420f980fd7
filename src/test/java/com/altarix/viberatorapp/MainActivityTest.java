/*
 * Covers the launcher activity: its four tabs and their fragments, the water toggle's media
 * player, the four mode radio buttons and the vibrate button. Tests act through clicks and read
 * results from Robolectric's shadow vibrator and shadow media player. The activity's private
 * mediaPlayer field is read by reflection so its state can be followed after the activity is
 * recreated.
 */
package com.altarix.viberatorapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.RadioButton;
import androidx.fragment.app.Fragment;
import com.altarix.viberatorapp.views.activities.MainActivity;
import com.altarix.viberatorapp.views.fragments.MoreFragment;
import com.altarix.viberatorapp.views.fragments.MusicFragment;
import com.altarix.viberatorapp.views.fragments.PatternFragment;
import com.altarix.viberatorapp.views.fragments.ViberatorFragment;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared with the Pattern and Viberator tab tests. Each call fetches the shadow of the same
     * system vibrator, so it reflects the latest pattern, repeat and cancel state.
     */
    static ShadowVibrator vibrator(Context context) {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void launcherShowsControlsAndFourTabs() throws Exception {
        Activity activity = Host.start();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.findViewById(R.id.tbViberate).isShown());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] names = {"Viberator", "Pattern", "Music", "More"};
        Class<?>[] fragments = {ViberatorFragment.class, PatternFragment.class, MusicFragment.class,
                MoreFragment.class};
        assertEquals(4, tabs.getTabCount());
        // Selecting each tab through Host makes the pager create and show its fragment, so the
        // type and visibility checks run on a fragment that is in view.
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
            Fragment fragment = Host.tab(activity, i);
            assertTrue(fragments[i].isInstance(fragment));
            assertTrue(fragment.requireView().isShown());
        }
    }

    @Test
    public void waterToggleStartsAndPausesTheWaterSound() throws Exception {
        Activity activity = Host.start();
        // The string must match the activity's private field name; the reflective read fails at
        // run time if the field is renamed.
        MediaPlayer water = ReflectionHelpers.getField(activity, "mediaPlayer");
        activity.findViewById(R.id.tbViberate).performClick();
        assertTrue(water.isPlaying());
        activity.findViewById(R.id.tbViberate).performClick();
        assertFalse(water.isPlaying());

        // Recreating destroys the old activity. The captured player must then be in END, meaning
        // it was released rather than left playing.
        activity.recreate();
        Host.idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(water).getState());
    }

    @Test
    public void eachModeChecksOnlyItselfAndVibratesItsWaveform() throws Exception {
        MainActivity activity = (MainActivity) Host.start();
        int[] buttons = {R.id.btRegular, R.id.btLowToHigh, R.id.btHighToLow, R.id.btCrazy};
        // The two middle modes expect identical timings, so for them this test checks only the
        // selected mode and the checked button, not a distinct waveform.
        long[][] patterns = {
                {0, 200, 100},
                {0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150},
                {0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150},
                {0, 300, 100, 300, 150, 300, 100, 300, 200, 300, 150}};
        // Clicks run from the last mode back to the first, so every click after the first must
        // uncheck the button checked before it.
        for (int mode = 3; mode >= 0; mode--) {
            activity.findViewById(buttons[mode]).performClick();
            assertEquals(mode, activity.getMode());
            for (int other = 0; other < 4; other++) {
                assertEquals(other == mode, ((RadioButton) activity.findViewById(buttons[other])).isChecked());
            }
            assertArrayEquals(patterns[mode], vibrator(activity).getPattern());
            // A repeat index of 1 loops the waveform from its second entry, so the leading zero
            // delay plays only once.
            assertEquals(1, vibrator(activity).getRepeat());
        }
    }

    @Test
    public void vibrateButtonVibratesItsWaveform() throws Exception {
        Activity activity = Host.start();
        ((ViewGroup) activity.findViewById(R.id.tbViberate).getParent()).getChildAt(1).performClick();
        // The vibrate button is found as the second child of the water toggle's parent, so
        // reordering that layout breaks the lookup. The expected waveform is no delay, 400 ms on,
        // 800 ms off.
        assertArrayEquals(new long[] {0, 400, 800}, vibrator(activity).getPattern());
        assertTrue(vibrator(activity).isVibrating());
    }
}
