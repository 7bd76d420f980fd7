/*
 * Runs a repeating phone vibration from a toggle button and three seek bars, and ties ads and
 * slider control to a stored purchase level. init sets everything up: it creates the billing
 * processor, loads banner and interstitial ads when the level is 0, and attaches the listeners.
 * Turning the toggle on calls customVibration, which cancels any running vibration and starts a
 * looping waveform built from the shared fields viberateTime, waitTime and amplitude. The slider
 * setters update those fields and restart the pattern only while isVibrating is true. purchasedId
 * is read from preferences only in init.
 */
package com.altarix.viberatorapp.views.fragments

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.Toast
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.preferences.UserPrefsManager
import kotlinx.android.synthetic.main.fragment_viberater.view.*

class ViberatorFragment: BaseFragment(),
    BillingProcessor.IBillingHandler {

    // Created in init and released in onDestroy; the later !! uses assume init has already run.
    var bp: BillingProcessor? = null
    // Stored purchase level: 0 shows ads, 1 to 3 hide the banner, and only 3 lets the sliders
    // change the pattern.
    var purchasedId = 0
    // Vibration length in milliseconds; customVibration puts it at index 1 of the waveform.
    var viberateTime = 200L
    var waitTime = 100L
    var amplitude = 255
    // Used only by modeRegular; customVibration builds its own local arrays with the same names
    // from the current fields.
    val mVibratePattern = longArrayOf(0, 200, 100)
    val mAmplitudes: IntArray = intArrayOf(0, 255, 0)

    override fun getLayoutId(): Int {
        return R.layout.fragment_viberater
    }

    // Mirrors the toggle state, so slider changes restart the vibration only while it is running.
    private var isVibrating = false

    private lateinit var mInterstitialAd: InterstitialAd

    override fun init() {

        val adRequest = AdRequest.Builder().build()

        mInterstitialAd = InterstitialAd(activityContext)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        // This fragment receives the billing callbacks below.
        bp = BillingProcessor(activity, getString(R.string.key), this)
        bp!!.initialize()

        AudienceNetworkAds.initialize(activity)

        val userPrefsManager = UserPrefsManager(activityContext)
        purchasedId = userPrefsManager.purchasedId

        // Any other level neither shows nor hides the banner, so it keeps its layout visibility.
        if (purchasedId == 0) {
            // not purchased
            requireView().adView.visibility = View.VISIBLE
            requireView().adView.loadAd(adRequest)
            mInterstitialAd.loadAd(adRequest)

        } else if (purchasedId == 1 || purchasedId == 2 || purchasedId == 3) {
            // purchased
            requireView().adView.visibility = View.GONE
        }

        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        requireView().tbPlayPause.setOnCheckedChangeListener { compoundButton, isChecked ->

            isVibrating = isChecked
            if (isChecked) {

                requireView().tbPlayPause.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.viberate))
                requireView().tvPlayPause.setText(R.string.stop_viberation)
                // The interstitial is shown only once its load has finished; otherwise it is
                // skipped.
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
                customVibration()
            } else {
                requireView().tbPlayPause.clearAnimation()
                requireView().tvPlayPause.setText(R.string.start_viberation)
                // The waveform repeats until cancelled, so switching off must cancel it
                // explicitly.
                vibrator.cancel()
            }
        }

        if (requireView().sbViberateTime != null) {

            requireView().sbViberateTime.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is ignored, so programmatic progress changes also update the
                    // pattern.
                    if (purchasedId == 3) {
                        setViberationTime(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Without level 3, touching a slider starts the purchase flow; the slider
                    // still moves, but the pattern values stay unchanged.
                    if (purchasedId != 3) {
                        bp!!.purchase(activity, getString(R.string.DIAMOND_ID))
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
        }

        if (requireView().sbPauseTime != null) {

            requireView().sbPauseTime.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (purchasedId == 3) {
                        setPauseTime(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    if (purchasedId != 3) {
                        bp!!.purchase(activity, getString(R.string.DIAMOND_ID))
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
        }

        if (requireView().sbAmplitude != null) {

            requireView().sbAmplitude.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (purchasedId == 3) {
                        setAmplitudeTime(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    if (purchasedId != 3) {
                        bp!!.purchase(activity, getString(R.string.DIAMOND_ID))
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
        }
    }

    private fun updateTextViews() {}

    fun modeRegular() {

        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeat index 1 loops a 200 ms buzz and a 100 ms pause after an initial delay of 0.
            vibrator.vibrate(VibrationEffect.createWaveform(mVibratePattern, mAmplitudes, 1))
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // This older pattern API takes no amplitudes, so only the timings apply.
            vibrator.vibrate(mVibratePattern, 1, null)
        } else {
            vibrator.vibrate(1000)
        }
    }

    fun setViberationTime(progress: Int) {

        // For example, progress 10 gives 300 ms.
        viberateTime = progress.toLong() * 30

        if (isVibrating == true) {
            customVibration()
        }
    }

    fun setPauseTime(progress: Int) {

        // For example, progress 10 gives a 200 ms pause.
        waitTime = progress.toLong() * 20

        if (isVibrating == true) {
            customVibration()
        }
    }

    fun setAmplitudeTime(progress: Int) {

        // Progress 0 gives 55 and progress 100 gives 255, the top of the range createWaveform
        // accepts.
        amplitude = (progress * 2) + 55

        if (isVibrating == true) {
            customVibration()
        }
    }

    fun customVibration() {

        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Cancelling first lets the new pattern replace the one already running instead of being
        // ignored.
        vibrator.cancel()
        // with no vibrate and no pause time there is nothing to vibrate
        if (viberateTime + waitTime == 0L) return

        // Waveform: wait 0 ms, vibrate viberateTime, pause waitTime. Because the repeat index is
        // 1, with 300 and 200 the phone buzzes for 300 ms, rests for 200 ms and loops.
        var mVibratePattern = longArrayOf(0, viberateTime, waitTime)
        val mAmplitudes: IntArray = intArrayOf(0, amplitude, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Amplitude 1 to 255
            vibrator.vibrate(VibrationEffect.createWaveform(mVibratePattern, mAmplitudes, 1))

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            // device will vibrate "viberateTime" milliseconds then pause "waitTime" milliseconds and repeat indefinitely
            vibrator.vibrate(mVibratePattern, 1, null)

        } else {

            // device will vibrate for 1 second
            vibrator.vibrate(1000)
        }
    }

    // Level 3 is saved whatever productId was bought, but purchasedId in this fragment is not
    // updated here.
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        showToast("Successfully Purchased " + productId)

        val userPrefsManager = UserPrefsManager(activityContext)
        userPrefsManager.savePurchasedId(3)
    }

    override fun onPurchaseHistoryRestored() {
    }

    // Only the numeric code is shown; the Throwable is not used.
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        showToast("onBillingError: " + errorCode.toString())
    }

    override fun onBillingInitialized() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor consumes results from its own purchase flow, and other results go
        // to the base class; this throws if bp was never created.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // Releases the billing connection opened by initialize in init.
        if (bp != null) {
            bp!!.release()
        }

        // the view is usually gone by the time onDestroy runs
        view?.adView?.destroy()
        super.onDestroy()
    }
}
