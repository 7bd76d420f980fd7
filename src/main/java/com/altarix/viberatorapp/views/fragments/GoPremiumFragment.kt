/*
 * Premium screen that sets up in-app billing and Audience Network ads, then offers three
 * subscription tiers. init starts the billing processor, creates the ads, wires the toolbar back
 * button and the interstitial listener, and loads ads only when the stored purchase id is 0.
 * Tapping a tier starts a purchase. onProductPurchased maps the bought product to 1, 2 or 3 and
 * saves it, so later reads of purchasedId here and in the more screen hide the ads.
 * onActivityResult passes results to the billing processor, and onDestroy releases billing and
 * destroys both ads.
 */
package com.altarix.viberatorapp.views.fragments

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdActivity
import com.facebook.ads.InterstitialAdListener
import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.preferences.UserPrefsManager

class GoPremiumFragment : BaseFragment(), BillingProcessor.IBillingHandler {
    var bp: BillingProcessor? = null
    val LOG_TAG = "GoPremiumFragment"
    /**
     * Stored tier, as written by onProductPurchased: 0 means nothing bought, 1 silver, 2 gold, 3
     * diamond.
     */
    var purchasedId = 0
    private var adView: AdView? = null
    private val TAG = InterstitialAdActivity::class.java.simpleName
    private var interstitialAd: InterstitialAd? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_go_premium
    }

    override fun init() {

        AudienceNetworkAds.initialize(activityContext)
        // The processor is created with this fragment as its handler and initialized here, before
        // any purchase tap or activity result uses bp.
        bp = BillingProcessor(activityContext, getString(R.string.key), this);
        bp!!.initialize();

        purchasedId = UserPrefsManager(activityContext).purchasedId
        adView = AdView(activityContext, getString(R.string.banner_placement_id), AdSize.BANNER_HEIGHT_50)
        interstitialAd = InterstitialAd(activityContext, getString(R.string.interstitial_placement_id))

        // The banner is always added to its container, but it is only loaded when purchasedId is
        // 0.
        view!!.findViewById<LinearLayout>(R.id.banner_container).addView(adView)
        view!!.findViewById<TextView>(R.id.tvTitle).setText(R.string.go_premium)
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back)
        view!!.findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // popBackStackImmediate returns to the screen that pushed this one onto the back
                // stack, such as the more screen.
                if(fragmentManager!=null){
                    fragmentManager!!.popBackStackImmediate()
                }
            }

        })

        interstitialAd?.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd!!.show();
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        // For ids 1 to 3 the container is hidden and neither ad loads. Any other nonzero value
        // loads nothing and keeps the layout's own visibility.
        if (purchasedId==0){
            view!!.findViewById<LinearLayout>(R.id.banner_container).visibility = View.VISIBLE

            // Load ads into Banner Ad and Interstitial Ad
            adView!!.loadAd();
            // The interstitial shows itself from onAdLoaded once loading completes.
            interstitialAd!!.loadAd();

        }else if(purchasedId==1||purchasedId==2||purchasedId==3){

            view!!.findViewById<LinearLayout>(R.id.banner_container).visibility = View.GONE
        }

        view!!.findViewById<LinearLayout>(R.id.llSilver).setOnClickListener {
            // A purchase starts only when the billing service reports subscription update support;
            // otherwise the tap does nothing.
            if (bp!!.isSubscriptionUpdateSupported()) {
                bp!!.purchase(activity, getString(R.string.SILVER_ID));
            }
        }

        view!!.findViewById<LinearLayout>(R.id.llGold).setOnClickListener {
            if (bp!!.isSubscriptionUpdateSupported()) {
                bp!!.purchase(activity, getString(R.string.GOLD_ID));

            } }
        view!!.findViewById<LinearLayout>(R.id.llDiamond).setOnClickListener {

            if (bp!!.isSubscriptionUpdateSupported()) {
                bp!!.purchase(activity, getString(R.string.DIAMOND_ID));
            }
        }
    }

    override fun onDestroy() {
        //Destroy In-App Connection
        bp?.release();

        if (adView != null) {
            adView!!.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd!!.destroy();
        }

        super.onDestroy();
    }

    override fun onBillingInitialized() {

    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {


        showToast("onProductPurchased: $productId")
        // Product ids are compared ignoring case. An id that matches none of the three leaves the
        // saved tier unchanged.
        if (productId.equals(getString(R.string.SILVER_ID),true)){
            UserPrefsManager(activityContext).savePurchasedId(1)
        }else if(productId.equals(getString(R.string.GOLD_ID),true)){
            UserPrefsManager(activityContext).savePurchasedId(2)
        }else if (productId.equals(getString(R.string.DIAMOND_ID),true)){
            UserPrefsManager(activityContext).savePurchasedId(3)
        }
    }

    override fun onPurchaseHistoryRestored() {

    }

    /**
     * Only the error code is shown in the toast; the throwable is not used.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        showToast("onBillingError: " + Integer.toString(errorCode));
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // handleActivityResult returns true when the result belongs to a billing flow, so only
        // other results reach the superclass.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    private fun showToast(message: String) {
        Toast.makeText(activity,message,Toast.LENGTH_LONG).show()
    }
}
