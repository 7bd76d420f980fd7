/*
 * Exercises three helpers outside the tab screens: the package list adapter, the loader's toast
 * and two-button dialog, and the fragment transaction helpers. Each test starts the app through
 * Host only to get a live activity for context, windows and fragment managers. It then drives
 * views directly and checks what Robolectric's shadows recorded.
 */
package com.altarix.viberatorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.altarix.viberatorapp.models.SkuDetails;
import com.altarix.viberatorapp.utils.GeneralFunctions;
import com.altarix.viberatorapp.utils.MyCustomLoader;
import com.altarix.viberatorapp.views.activities.BaseAppCompactActivityKt;
import com.altarix.viberatorapp.views.adapters.SkuDetailsAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void skuDetailsAdapterListsPackagesAndReportsTaps() throws Exception {
        // Collects what the anonymous subclass's click callback receives, so the test can see
        // which item a row tap reports.
        List<SkuDetails> clicked = new ArrayList<>();
        SkuDetailsAdapter adapter = new SkuDetailsAdapter() {
            @Override
            public void onSkuDetailsClicked(SkuDetails skuDetails) {
                clicked.add(skuDetails);
            }
        };
        // The title's parenthesised suffix is expected to be cut from the shown name: the row's
        // name view reads "Gold " with the trailing space kept.
        SkuDetails gold = new SkuDetails("gold", "Gold (V Massager)", "All patterns and music",
                false, "USD", 2.99, "$2.99", "inapp");
        adapter.setSkuDetailsList(Arrays.asList(
                new SkuDetails("silver", "Silver (V Massager)", "No ads", false, "USD", 0.99, "$0.99", "inapp"),
                gold));
        RecyclerView list = new RecyclerView(Host.start());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        // A detached RecyclerView creates no rows until it is measured and laid out, so an exact
        // 400 by 800 pass is forced to build holders for both items.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Gold ", ((TextView) row.findViewById(R.id.tvPackageName)).getText().toString());
        assertEquals("All patterns and music", ((TextView) row.findViewById(R.id.tvFeatures)).getText().toString());
        // The tap must report the very SkuDetails object bound at position 1, and only once, so
        // the list of clicks equals exactly [gold].
        row.performClick();
        assertEquals(Arrays.asList(gold), clicked);
    }

    @Test
    public void customLoaderShowsAToastAndATwoButtonDialog() throws Exception {
        MyCustomLoader loader = new MyCustomLoader(Host.start());
        loader.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        List<Integer> answers = new ArrayList<>();
        // The listener records the which argument, so the test can tell which of the two buttons
        // fired.
        loader.showAlertDialog("Title", "Buy Gold?", "Yes", "No", (dialog, which) -> answers.add(which));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The click listener runs through the main looper, so the test idles before checking. The
        // recorded value must be the BUTTON_POSITIVE constant.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), answers);
    }

    @Test
    public void fragmentHelpersAddToTheBackStack() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) Host.start();
        Fragment fragment = new Fragment();
        // Passes an empty tag and zero animations. executePendingTransactions forces the commit,
        // so the container contents and the back-stack count can be checked at once.
        BaseAppCompactActivityKt.doFragmentTransaction(activity, activity.getSupportFragmentManager(),
                R.id.flFragmentContainer, fragment, "", 0, 0, 0, 0, true, true, false);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        android.app.Fragment platform = new android.app.Fragment();
        // The platform (android.app) fragment manager is separate from the support one, so its
        // back stack also goes from zero to one. The helper is given a null tag, yet the fragment
        // is found under "tag", so the helper supplies that tag itself.
        GeneralFunctions.INSTANCE.addFragment(activity.getFragmentManager(), 0, 0, 0, 0, platform, null,
                R.id.flFragmentContainer);
        activity.getFragmentManager().executePendingTransactions();
        assertSame(platform, activity.getFragmentManager().findFragmentByTag("tag"));
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }
}
