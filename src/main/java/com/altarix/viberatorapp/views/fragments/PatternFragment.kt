/*
 * Shows a list of vibration patterns and plays them with the system vibrator, putting four premium
 * patterns behind a popup that offers either an in-app purchase or a rewarded ad. init creates the
 * BillingProcessor, starts loading the rewarded ad, fills the list and gives it to PatternAdapter,
 * then shows or hides the banner based on the stored purchase id. viberatePattern sends indices
 * 0–2 straight to a pattern method and 3–6 to showPopupWindow, whose ad callback plays the
 * matching pattern once the reward is earned. Billing callbacks report through toasts and record
 * purchases in UserPrefsManager. init must run before premium or onActivityResult, since both
 * dereference bp.
 */
package com.altarix.viberatorapp.views.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.Pattern
import com.altarix.viberatorapp.models.preferences.UserPrefsManager
import com.altarix.viberatorapp.views.adapters.PatternAdapter

/**
 * Acts as its own billing handler, so purchase and error callbacks from bp arrive in the override
 * methods below.
 */
class PatternFragment : BaseFragment(), BillingProcessor.IBillingHandler {
    /**
     * Backing list handed to PatternAdapter; its order matches the indices viberatePattern
     * switches on.
     */
    private val patterns = ArrayList<Pattern>()
    /**
     * Assigned by createAndLoadRewardedAd during init and replaced after each ad closes; reading
     * it before init throws.
     */
    internal lateinit var rewardedAd: RewardedAd
    internal var bp: BillingProcessor? = null
    /**
     * A value of 0 shows the banner ad and 1, 2 or 3 hide it; any other value leaves the banner's
     * layout visibility unchanged.
     */
    var purchasedId = 0

    override fun getLayoutId(): Int = R.layout.fragment_pattern

    override fun init() {
        // Created and initialized here, so premium and onActivityResult can use bp later.
        bp = BillingProcessor(activity, getString(R.string.key), this)
        bp!!.initialize()
        createAndLoadRewardedAd()
        // Used only for the banner load in the purchasedId 0 branch.
        val request = AdRequest.Builder().build()

        // The cast throws if the fragment has no activity, so init must run while attached.
        val v = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Every waveform below passes repeat index 1 and loops, so the stop button cancels
        // whatever is playing.
        requireView().findViewById<Button>(R.id.btStopPattern).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                v.cancel()
            }
        })

        purchasedId = UserPrefsManager(activityContext).purchasedId

        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.pattern_title)
        // The list must be filled before the adapter is attached below.
        addPatterns()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activityContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = PatternAdapter(patterns, this)

        when (purchasedId) {
            0 -> {
                requireView().findViewById<AdView>(R.id.adView)!!.visibility = View.VISIBLE
                requireView().findViewById<AdView>(R.id.adView)!!.loadAd(request)
            }
            1, 2, 3 -> {
                requireView().findViewById<AdView>(R.id.adView)!!.visibility = View.GONE
            }
        }
    }

    /**
     * Puts a new instance in rewardedAd and starts loading it. Both load callbacks are empty, so
     * readiness is checked only later, through isLoaded in the popup.
     */
    fun createAndLoadRewardedAd(): RewardedAd {
        rewardedAd = RewardedAd(activity, "YOUR_REWARDED_AD_UNIT_ID")
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {

            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {

            }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
        return rewardedAd
    }

    private fun addPatterns() {
        // Clearing first keeps a repeated init from duplicating entries.
        patterns.clear()
        patterns.add(Pattern("Regular Pulse", false))
        patterns.add(Pattern("Low to High", false))
        patterns.add(Pattern("High to Low", false))
        // The asterisked entries, indices 3 to 6, are the ones viberatePattern sends to the reward
        // popup.
        patterns.add(Pattern("Crazy *", false))
        patterns.add(Pattern("Slow Pulse *", false))
        patterns.add(Pattern("Fast Pulse *", false))
        patterns.add(Pattern("Random Pulse *", false))
    }

    /**
     * Indices outside 0–6 match no branch and do nothing.
     */
    fun viberatePattern(pattern: Int) {
        // Patterns 3-6 are premium and go through the reward popup first
        when (pattern) {
            0 -> {
                regularPulse()
            }
            1 -> {
                lowToHigh()
            }
            2 -> {
                highToLow()
            }
            3 -> {
                showPopupWindow(3)
            }
            4 -> {
                showPopupWindow(4)
            }
            5 -> {
                showPopupWindow(5)
            }
            6 -> {
                showPopupWindow(6)
            }
        }
    }

    /**
     * Timings alternate off and on: 0 ms wait, 200 ms at amplitude 255, then 100 ms off. Repeat
     * index 1 loops from the 200 ms entry, a 300 ms cycle until cancelled. Below O the same
     * timings play without amplitudes; at LOLLIPOP and below, only a single 1000 ms buzz plays.
     */
    fun regularPulse() {
        val pattern = longArrayOf(0, 200, 100)
        val amplitudes = intArrayOf(0, 255, 0)
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            vibrator.vibrate(pattern , 1, null)
        else
            vibrator.vibrate(1000)
    }

    fun lowToHigh() {
        // Five 300 ms pulses with 150 ms gaps, so one ramp lasts 5 × 450 = 2250 ms before the loop
        // restarts at index 1.
        val pattern = longArrayOf(0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150)
        // Pulse strength rises 85, 120, 165, 210, 255; the zero entries are the silent gaps.
        val amplitudes = intArrayOf(0, 85, 0, 120, 0, 165, 0, 210, 0, 255, 0)
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Cancelling first stops the previous looping pattern before the new one starts.
        vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            vibrator.vibrate(pattern , 1, null)
        else
            vibrator.vibrate(1000)
    }

    fun highToLow() {
        val pattern = longArrayOf(0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150)
        // Same timings as lowToHigh, with amplitudes falling from 255 to 60.
        val amplitudes = intArrayOf(0, 255, 0, 200, 0, 160, 0, 100, 0, 60, 0)
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            vibrator.vibrate(pattern , 1, null)
        else
            vibrator.vibrate(1000)
    }

    fun crazy() {
        // Uneven on and off lengths with mixed amplitudes give an irregular rhythm, yet it repeats
        // the same way every 1720 ms.
        val pattern = longArrayOf(0, 100, 100, 300, 150, 200, 100, 300, 200, 120, 150)
        val amplitudes = intArrayOf(0, 125, 0, 255, 0, 100, 0, 180, 0, 210, 0)
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            vibrator.vibrate(pattern , 1, null)
        else
            vibrator.vibrate(1000)
    }

    fun slow() {
        // 200 ms on at amplitude 225, then 180 ms off, a 380 ms cycle.
        val pattern = longArrayOf(0, 200, 180)
        val amplitudes = intArrayOf(0, 225, 0)
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            vibrator.vibrate(pattern , 1, null)
        else
            vibrator.vibrate(1000)
    }

    fun fast() {
        // The same pulse as slow with only a 30 ms gap, a 230 ms cycle.
        val pattern = longArrayOf(0, 200, 30)
        val amplitudes = intArrayOf(0, 225, 0)
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            vibrator.vibrate(pattern , 1, null)
        else
            vibrator.vibrate(1000)
    }

    fun random() {
        // Fixed 300 ms pulses with varying gaps and the crazy amplitudes. The sequence is fixed,
        // not generated, and repeats every 2200 ms.
        val pattern = longArrayOf(0, 300, 100, 300, 150, 300, 100, 300, 200, 300, 150)
        val amplitudes = intArrayOf(0, 125, 0, 255, 0, 100, 0, 180, 0, 210, 0)
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            vibrator.vibrate(pattern , 1, null)
        else
            vibrator.vibrate(1000)
    }

    /**
     * Stops vibration, then launches the purchase flow for R.string.GOLD_ID; the outcome returns
     * through onActivityResult to onProductPurchased or onBillingError.
     */
    fun premium() {
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
        bp!!.purchase(activity, getString(R.string.GOLD_ID))
    }

    @SuppressLint("InflateParams")
    fun showPopupWindow(patternId: Int) {
        // The cast throws if the fragment has no context.
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.popup_reward, null)

        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // Anchored to the fragment's root view and centred on screen.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        popupView.findViewById<Button>(R.id.btInApp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The popup closes as soon as the purchase flow starts, whatever its outcome.
                premium()
                popupWindow.dismiss()
            }
        })
        
        popupView.findViewById<Button>(R.id.btWatchAd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // If the ad has not finished loading, the tap only logs and the popup stays open.
                if (rewardedAd.isLoaded) {
                    val adCallback = object : RewardedAdCallback() {
                        override fun onRewardedAdOpened() {
                            Log.d("TAG", "open")
                        }

                        override fun onRewardedAdClosed() {
                            // A rewarded ad is shown once, so a fresh one is loaded for the next
                            // tap.
                            rewardedAd = createAndLoadRewardedAd()
                        }

                        override fun onUserEarnedReward(reward: RewardItem) {
                            popupWindow.dismiss()
                            // patternId is the index passed to viberatePattern; 3–6 map to the
                            // premium methods in list order.
                            when (patternId) {
                                3 -> crazy()
                                4 -> slow()
                                5 -> fast()
                                6 -> random()
                            }
                        }

                        override fun onRewardedAdFailedToShow(errorCode: Int) {
                            Log.d("TAG", "Failed to show.")
                        }
                    }
                    rewardedAd.show(activity, adCallback)
                }
                else
                {
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.")
                }
            }
        })
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        showToast("Successfully Purchased $productId")
        // Stores 2 for any product id, which hides the banner the next time init runs.
        UserPrefsManager(activityContext).savePurchasedId(2)
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        showToast("onBillingError: $errorCode")
    }

    override fun onBillingInitialized() {}

    override fun onPurchaseHistoryRestored() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor gets the result first; only results it does not handle reach the
        // base class.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showToast(message: String) {
        Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // The view may be null by now, so the banner lookup uses safe calls.
        bp?.release()
        view?.findViewById<AdView>(R.id.adView)?.destroy()
        super.onDestroy()
    }
}
