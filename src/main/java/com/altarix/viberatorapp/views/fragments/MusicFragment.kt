/*
 * Shows five looping ambient tracks in a two-column grid and plays one at a time through a single
 * MediaPlayer, with a popup that unlocks a track by buying a product or watching a rewarded ad.
 * init must run first: it creates the billing processor, starts loading a rewarded ad, and reads
 * the stored purchase id that controls the banner and is passed to MusicAdapter. Purchase results
 * come back through the IBillingHandler callbacks and onActivityResult. onDestroy releases the
 * billing processor, the banner and the player.
 */
package com.altarix.viberatorapp.views.fragments

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.Music
import com.altarix.viberatorapp.models.preferences.UserPrefsManager
import com.altarix.viberatorapp.views.adapters.MusicAdapter
import kotlinx.android.synthetic.main.fragment_music.*

class MusicFragment: BaseFragment(), BillingProcessor.IBillingHandler {

    // Null until init creates it; the purchase methods, onActivityResult and onDestroy all expect
    // init to have run.
    internal var bp: BillingProcessor? = null
    // Read from UserPrefsManager in init. Values 1 to 3 hide the banner; any other non-zero value
    // leaves it as the layout sets it.
    var purchasedId: Int = 0
    val adRequest = AdRequest.Builder().build()
    private var mediaPlayer: MediaPlayer?= null
    // Filled by addMusic, which clears it first so a second init does not add the five tracks
    // twice.
    private val music = ArrayList<Music>()
    // Set by createAndLoadRewardedAd during init, before the popup's button can read it.
    private lateinit var rewardedAd: RewardedAd

    override fun init() {
        bp = BillingProcessor(activity, getString(R.string.key), this)
        bp!!.initialize()
        createAndLoadRewardedAd()
        purchasedId = UserPrefsManager(activityContext).purchasedId
        tvTitle.text = getString(R.string.music_title)
        addMusic()
        // Keeps an existing player so a repeated init does not replace a track that is playing;
        // otherwise creates a prepared but unstarted ocean track.
        mediaPlayer = mediaPlayer ?: MediaPlayer.create(activityContext, R.raw.water)
        recyclerView.layoutManager = GridLayoutManager(activityContext, 2)
        recyclerView.adapter = MusicAdapter(music, this, purchasedId)
        // Ads are shown only when nothing has been purchased
        if(purchasedId == 0) {
            adView!!.visibility = View.VISIBLE
            adView!!.loadAd(adRequest)
        }
        else if(purchasedId== 1 || purchasedId == 2 || purchasedId==3){
            adView!!.visibility = View.GONE
        }
        // Shows the detail bar only if a track is already playing, for example when init runs
        // again.
        if(mediaPlayer?.isPlaying!!){
            llMusicDetail.visibility = View.VISIBLE
        }
        // Checked means paused: checking pauses a playing track, and unchecking resumes it.
        tbPlayPauseMusic.setOnCheckedChangeListener{ _, isChecked ->
            if(isChecked){
                if(mediaPlayer?.isPlaying!!){
                    mediaPlayer?.pause()
                }
            }
            else{
                mediaPlayer?.start()
            }

        }
    }

    // Replaces the field with a new ad and starts loading it. It returns that same object, so
    // assigning the result to rewardedAd stores it again. onRewardedAdClosed calls this so another
    // ad is loading after one has been shown.
    fun createAndLoadRewardedAd(): RewardedAd {
        rewardedAd =
            RewardedAd(this.activity, "ca-app-pub-0000000000000000/0000000000")
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                // Ad failed to load.
            }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
        return rewardedAd
    }

    private fun addMusic(){
        music.clear()
        music.add(Music("Ocean Waves", false, R.raw.water, R.drawable.ic_wave))
        music.add(Music("Flute", false, R.raw.flutemusic, R.drawable.ic_flute))
        music.add(Music("Piano", false, R.raw.piano_music,R.drawable.ic_piano_top_view))
        music.add(Music("Rain", false, R.raw.rain_music,R.drawable.ic_raining))
        music.add(Music("WaterFall", false, R.raw.waterfall_music,R.drawable.ic_waterfall))

    }

    // Sets the toggle to unchecked, which means playing. It then stops and releases the old player
    // before creating the new one, so only one player exists at a time. MediaPlayer.create returns
    // an already prepared player, so start can follow right away.
    fun playMusic(musicFile: Int, musicName: String){
        llMusicDetail.visibility = View.VISIBLE
        tvMusicN.text = musicName
        tbPlayPauseMusic.isChecked = false
        if(mediaPlayer?.isPlaying!!){
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(activityContext, musicFile)
        mediaPlayer?.setOnPreparedListener {
            println("Ready to go")
        }
        mediaPlayer?.start()
        mediaPlayer?.setLooping(true)

    }

    // Offers two ways to unlock a track. Buying hands off to the billing flow. Watching only plays
    // musicFile once onUserEarnedReward fires. If no ad has loaded yet, the tap only writes a log
    // line.
    fun showPopupWindow(view: View, musicFile: Int, musicName: String) {
        val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_reward, null)
        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        val btInApp = popupView.findViewById<Button>(R.id.btInApp)
        btInApp.setOnClickListener {
            bp!!.purchase(activity, getString(R.string.GOLD_ID))
            popupWindow.dismiss()
        }
        val btWatchAd = popupView.findViewById<Button>(R.id.btWatchAd)
        btWatchAd.setOnClickListener {
            if (rewardedAd.isLoaded) {
                val adCallback = object : RewardedAdCallback() {
                    override fun onRewardedAdOpened() {
                        // Ad opened.
                        Log.d("TAG", "open")
                    }

                    override fun onRewardedAdClosed() {
                        // Ad closed.
                        rewardedAd = createAndLoadRewardedAd()
                    }

                    // The reward's type and amount are ignored; earning any reward dismisses the
                    // popup and starts the track.
                    override fun onUserEarnedReward(reward: RewardItem) {
                        popupWindow.dismiss()
                        playMusic(musicFile, musicName)
                    }

                    override fun onRewardedAdFailedToShow(errorCode: Int) {
                        // Ad failed to display.
                        Log.d("TAG", "Failed to show.")
                    }
                }
                rewardedAd.show(activity, adCallback)
            } else {
                Log.d("TAG", "The rewarded ad wasn't loaded yet.")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_music

    override fun onBillingInitialized() {
    }

    fun purchaseGold(){
        bp!!.purchase(activity, getString(R.string.GOLD_ID))
    }

    // Stores id 2 whatever productId was bought; the banner and adapter pick it up the next time
    // init reads preferences.
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        showToast("Successfully Purchased " + productId)
        UserPrefsManager(activityContext).apply {
            savePurchasedId(2)
        }
    }
    override fun onPurchaseHistoryRestored() {
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        showToast("onBillingError: " + errorCode.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Gives the billing library first claim on the result; only results it does not handle
        // reach the superclass.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show()
    }

    // Releases billing, the banner and the player before calling super.onDestroy.
    override fun onDestroy() {
        if (bp != null) {
            bp!!.release()
        }
        if (adView != null) {
            adView.destroy()
        }
        mediaPlayer?.release()
        super.onDestroy()
    }
}
