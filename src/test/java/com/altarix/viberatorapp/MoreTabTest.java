/*
 * Drives the More tab (index 3): opening the privacy policy and premium screens over the tabs, the
 * toolbar back arrow, purchase handling, and the rate and contact actions. open saves a purchased
 * id before Host starts the app. openScreen then expects one back-stack entry in the fragment
 * container, and pressBackArrow expects it removed, so a screen can be opened again in the same
 * test.
 */
package com.altarix.viberatorapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.altarix.viberatorapp.models.preferences.UserPrefsManager;
import com.altarix.viberatorapp.views.fragments.GoPremiumFragment;
import com.altarix.viberatorapp.views.fragments.PrivacyPolicyFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    /**
     * Set by open and read by every helper, so open must run first in each test.
     */
    private FragmentActivity activity;
    private View more;

    private void open(int purchasedId) throws Exception {
        // Saved before start, because the screens read the purchase state when they are built.
        new UserPrefsManager(RuntimeEnvironment.getApplication()).savePurchasedId(purchasedId);
        activity = (FragmentActivity) Host.start();
        more = Host.tab(activity, 3).requireView();
    }

    /** Opens a screen from the More tab and gives the fragment shown over the tabs. */
    private Fragment openScreen(int item) {
        more.findViewById(item).performClick();
        Host.idle();
        // Opening a screen must push exactly one transaction. After a back press, a second open
        // must again give a count of one.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        assertTrue(screen.requireView().isShown());
        return screen;
    }

    private void pressBackArrow(Fragment screen) {
        Toolbar toolbar = screen.requireView().findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child of the Toolbar. Clicking every
        // ImageButton child reaches it without depending on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Going back must both empty the back stack and leave the container with no fragment.
        assertEquals(0, fragments.getBackStackEntryCount());
        assertEquals(null, fragments.findFragmentById(R.id.flFragmentContainer));
    }

    private static String title(Fragment screen) {
        return ((TextView) screen.requireView().findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void privacyPolicyShowsThePolicyAndGoesBack() throws Exception {
        open(0);
        Fragment policy = openScreen(R.id.tvPolicy);
        assertTrue(policy instanceof PrivacyPolicyFragment);
        assertEquals("Privacy Policy", title(policy));
        // The policy body is read as the second child of the screen's root view, so the layout
        // order matters here.
        assertTrue(((TextView) ((ViewGroup) policy.requireView()).getChildAt(1)).getText().toString()
                .contains("personal data"));
        pressBackArrow(policy);
    }

    @Test
    public void goPremiumAsksForEachPackageAndGoesBack() throws Exception {
        open(0);
        Fragment premium = openScreen(R.id.tvGoPremium);
        assertTrue(premium instanceof GoPremiumFragment);
        assertEquals("Go Premium", title(premium));
        // Each package row starts a purchase. With the billing service Host binds, each attempt
        // ends in a toast starting with onBillingError and saves nothing.
        for (int row : new int[] {R.id.llSilver, R.id.llGold, R.id.llDiamond}) {
            // The reset ensures the toast checked is the one raised by this row, not by the
            // previous one.
            ShadowToast.reset();
            premium.requireView().findViewById(row).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onBillingError"));
        }
        assertEquals(0, new UserPrefsManager(activity).getPurchasedId());
        pressBackArrow(premium);
    }

    @Test
    public void aPurchaseSavesItsPackageByProductId() throws Exception {
        open(0);
        GoPremiumFragment premium = (GoPremiumFragment) openScreen(R.id.tvGoPremium);
        UserPrefsManager prefs = new UserPrefsManager(activity);
        // An unrecognised product id leaves the saved id at 0. Silver, gold and diamond then save
        // 1, 2 and 3, each overwriting the last.
        premium.onProductPurchased("unknown", null);
        assertEquals(0, prefs.getPurchasedId());
        String[] products = {"silver", "gold", "diamond"};
        for (int i = 0; i < 3; i++) {
            premium.onProductPurchased(products[i], null);
            assertEquals(i + 1, prefs.getPurchasedId());
        }
    }

    @Test
    public void goPremiumBannerShowsOnlyWhenNothingIsBought() throws Exception {
        open(0);
        ViewGroup banner = openScreen(R.id.tvGoPremium).requireView().findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        // Back is pressed on whichever fragment the container holds, then id 1 is saved directly.
        // The second open reads it afresh and hides the banner.
        pressBackArrow(activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));

        new UserPrefsManager(activity).savePurchasedId(1);
        banner = openScreen(R.id.tvGoPremium).requireView().findViewById(R.id.banner_container);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rateOpensTheStorePageAndContactWritesToSupport() throws Exception {
        open(0);
        more.findViewById(R.id.tvRateAndReview).performClick();
        // getNextStartedActivity returns intents in start order, so the rate intent is read before
        // the contact tap.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.altarix.viberatorapp",
                rate.getDataString());

        more.findViewById(R.id.tvContactUs).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] {"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
