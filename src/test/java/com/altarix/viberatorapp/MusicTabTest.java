/*
 * Tests the Music tab (index 2) at an h900dp screen height, so all five rows of the two-column
 * grid are laid out and have view holders. A gold user (id 2) plays tracks directly, while a free
 * user (id 0) gets a reward popup first. The fragment's private mediaPlayer is read by reflection
 * to follow pause, resume, release on a track change, and release when the activity is recreated.
 */
package com.altarix.viberatorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.altarix.viberatorapp.models.preferences.UserPrefsManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MusicTabTest {
    private Activity activity;
    private Fragment music;
    private RecyclerView rows;

    private void open(int purchasedId) throws Exception {
        new UserPrefsManager(RuntimeEnvironment.getApplication()).savePurchasedId(purchasedId);
        activity = Host.start();
        music = Host.tab(activity, 2);
        rows = music.requireView().findViewById(R.id.recyclerView);
    }

    /**
     * Idles first so the rebind after a tap has run before the holder is fetched; the row views
     * are read after that.
     */
    private View row(int position) {
        Host.idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(music, "mediaPlayer");
    }

    /**
     * A playing track shows the detail panel with its name and loops. Its row is the only checked
     * one. Each row's background is identified by the drawable resource it was created from.
     */
    private void assertPlaying(int position, String name) {
        assertEquals(View.VISIBLE, music.requireView().findViewById(R.id.llMusicDetail).getVisibility());
        assertEquals(name, ((TextView) music.requireView().findViewById(R.id.tvMusicN)).getText().toString());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        for (int other = 0; other < 5; other++) {
            View row = row(other);
            assertEquals(other == position, ((CheckedTextView) row.findViewById(R.id.tvMusicName)).isChecked());
            assertEquals(other == position ? R.drawable.drawable_selected_music_row_background
                    : R.drawable.drawable_music_row_background,
                    shadowOf(row.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void goldTapPlaysTheTrackAndTheTogglePausesAndResumes() throws Exception {
        open(2);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) rows.getLayoutManager()).getSpanCount());
        row(1).performClick();
        assertPlaying(1, "Flute");

        View toggle = music.requireView().findViewById(R.id.tbPlayPauseMusic);
        toggle.performClick();
        assertFalse(player().isPlaying());
        toggle.performClick();
        assertTrue(player().isPlaying());

        // Leaving for tab 0 and coming back must keep the same player object and the visible
        // panel, so a tab switch neither releases nor rebuilds the player.
        MediaPlayer flute = player();
        Host.tab(activity, 0);
        Host.tab(activity, 2);
        assertSame(flute, player());
        assertEquals(View.VISIBLE, music.requireView().findViewById(R.id.llMusicDetail).getVisibility());
    }

    @Test
    public void anotherTrackOrADestroyedScreenReleasesThePlayer() throws Exception {
        open(2);
        row(1).performClick();
        MediaPlayer flute = player();
        // The flute is paused before another row is tapped, so release is expected even for a
        // paused player.
        music.requireView().findViewById(R.id.tbPlayPauseMusic).performClick();
        row(4).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(flute).getState());
        assertPlaying(4, "WaterFall");

        MediaPlayer waterfall = player();
        // Recreating the activity must release the current player as well, ending it in END.
        activity.recreate();
        Host.idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(waterfall).getState());
    }

    @Test
    public void freeTapOpensTheRewardPopup() throws Exception {
        open(0);
        row(3).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the popup asks, the detail panel stays hidden, so nothing is playing yet.
        assertEquals(View.GONE, music.requireView().findViewById(R.id.llMusicDetail).getVisibility());

        // Buying from the popup closes it and fails with a billing-error toast, leaving the saved
        // id at 0.
        popup.getContentView().findViewById(R.id.btInApp).performClick();
        assertFalse(popup.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onBillingError"));
        assertEquals(0, new UserPrefsManager(music.requireContext()).getPurchasedId());

        // The row is tapped again for a fresh popup, because the first one was dismissed.
        row(3).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Watching the ad unlocks the track for this tap: the popup closes and Rain plays as if it
        // had been bought.
        popup.getContentView().findViewById(R.id.btWatchAd).performClick();
        assertFalse(popup.isShowing());
        assertPlaying(3, "Rain");
    }
}
