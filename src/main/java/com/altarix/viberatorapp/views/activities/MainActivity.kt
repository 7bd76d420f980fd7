/*
 * Hosts a four-tab pager, plays a bundled water sound switched by a toggle, and drives the device
 * vibrator from click handlers. Each viberate* handler stores a mode number from 0 to 3, leaves
 * exactly one of four radio buttons checked and calls its mode* method. Each mode* method builds a
 * timing and amplitude waveform that repeats from index 1, then picks the vibrator call by
 * platform level. The media player made in onCreate is shared by the toggle listener and released
 * in onDestroy, so code touching it depends on onCreate having run first.
 */
package com.altarix.viberatorapp.views.activities

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.RadioButton
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.altarix.viberatorapp.R
import com.altarix.viberatorapp.models.Tab
import com.altarix.viberatorapp.views.adapters.TabsAdapter
import com.altarix.viberatorapp.views.fragments.MoreFragment
import com.altarix.viberatorapp.views.fragments.MusicFragment
import com.altarix.viberatorapp.views.fragments.PatternFragment
import com.altarix.viberatorapp.views.fragments.ViberatorFragment
import com.google.android.material.tabs.TabLayout

class MainActivity : AppCompatActivity() {
    var viberateTime: Long = 400
    var waitTime: Long = 400
    /**
     * Built once when the activity is constructed, so later changes to viberateTime or waitTime do
     * not reach it; with the defaults it holds 0, 400, 800.
     */
    val mVibratePattern = longArrayOf(0, viberateTime, viberateTime + waitTime)
    /**
     * One amplitude per timing slot: silence for the 0 ms lead, full strength 255 while on,
     * silence in the gap.
     */
    val mAmplitudes = intArrayOf(0, 255, 0)
    /**
     * The handlers set it to 0 for regular, 1 for low to high, 2 for high to low and 3 for crazy.
     */
    var mode: Int = 0
    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var audioManager: AudioManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mediaPlayer = MediaPlayer.create(applicationContext, R.raw.water)

        mediaPlayer.setOnPreparedListener { mp ->
            println("Ready to go")
        }

        // Pausing rather than stopping keeps the playback position, so checking the toggle again
        // resumes where the sound left off.
        findViewById<ToggleButton>(R.id.tbViberate).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mediaPlayer.start()
            } else {
                mediaPlayer.pause()
            }

        }

        val tabs = arrayListOf(
            Tab(ViberatorFragment(), "Viberator", R.drawable.ic_viberator, true),
            Tab(PatternFragment(), "Pattern", R.drawable.ic_pattern, true),
            Tab(MusicFragment(), "Music", R.drawable.ic_music, true),
            Tab(MoreFragment(), "More", R.drawable.ic_more, true)
        )
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = TabsAdapter(supportFragmentManager, tabs)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // setupWithViewPager rebuilds the tabs from the adapter, so icons must be set after it.
        // Index i follows the order of the tabs list, and ?. skips a position with no tab.
        tabLayout.setupWithViewPager(viewPager)
        tabs.forEachIndexed { i, tab -> tabLayout.getTabAt(i)?.setIcon(tab.tabIcon) }
    }

    override fun onDestroy() {
        // Frees the native player before the activity is torn down; mediaPlayer must not be used
        // after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun onPrepared(player: MediaPlayer) {
        player.start()
    }

    fun sendMessage(view: View) {
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // API 26 and up honour amplitudes, and API 22 to 25 play the on/off timings at device
        // strength. Older releases get a single 1000 ms pulse. Repeat index 1 loops from the first
        // on slot: 400 ms on, 800 ms off, again and again until cancelled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(mVibratePattern, mAmplitudes, 1))
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            v.vibrate(mVibratePattern, 1, null)
        } else {
            v.vibrate(1000)
        }
    }

    fun viberateRegular(view: View) {
        // The View argument is not read; only the mode number, the radio states and the pattern
        // change.
        mode = 0;
        findViewById<RadioButton>(R.id.btRegular).isChecked = true
        findViewById<RadioButton>(R.id.btLowToHigh).isChecked = false
        findViewById<RadioButton>(R.id.btHighToLow).isChecked = false
        findViewById<RadioButton>(R.id.btCrazy).isChecked = false
        modeRegular()
    }

    fun modeRegular() {
        // These locals shadow the fields. The cycle is 200 ms on at 255 and 100 ms off, repeated
        // from index 1.
        val mVibratePattern = longArrayOf(0, 200, 100)
        val mAmplitudes = intArrayOf(0, 255, 0)
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(mVibratePattern, mAmplitudes, 1))
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            v.vibrate(mVibratePattern, 1, null)
        } else {
            v.vibrate(1000)
        }
    }

    fun viberateLowToHigh(view: View) {
        mode = 1;
        findViewById<RadioButton>(R.id.btRegular).isChecked = false
        findViewById<RadioButton>(R.id.btLowToHigh).isChecked = true
        findViewById<RadioButton>(R.id.btHighToLow).isChecked = false
        findViewById<RadioButton>(R.id.btCrazy).isChecked = false
        modeLowToHigh()
   }

    fun modeLowToHigh() {
        // Five 300 ms pulses with 150 ms gaps make a 2250 ms cycle, with strength stepping up from
        // 85 to 255. The API 22 to 25 path ignores the amplitudes, so every step feels the same
        // there.
        val pattern = longArrayOf(0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150)
        val amplitudes = intArrayOf(0, 85, 0, 120, 0, 165, 0, 210, 0, 255, 0)
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Stops any pattern still repeating from an earlier mode before this one starts.
        v.cancel()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            v.vibrate(pattern, 1, null)
        } else {
            v.vibrate(1000)
        }
    }

    fun viberateHighToLow(view: View) {
        mode = 2;
        findViewById<RadioButton>(R.id.btRegular).isChecked = false
        findViewById<RadioButton>(R.id.btLowToHigh).isChecked = false
        findViewById<RadioButton>(R.id.btHighToLow).isChecked = true
        findViewById<RadioButton>(R.id.btCrazy).isChecked = false
        modeHighToLow()
    }

    fun modeHighToLow() {
        val pattern = longArrayOf(0, 300, 150, 300, 150, 300, 150, 300, 150, 300, 150)
        // Same timings as low to high, but the strength steps down from 255 to 60.
        val amplitudes = intArrayOf(0, 255, 0, 200, 0, 160, 0, 100, 0, 60, 0)
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        v.cancel()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            v.vibrate(pattern, 1, null)
        } else {
            v.vibrate(1000)
        }
    }

    fun viberateCrazy(view: View) {
        mode = 3;
        findViewById<RadioButton>(R.id.btRegular).isChecked = false
        findViewById<RadioButton>(R.id.btLowToHigh).isChecked = false
        findViewById<RadioButton>(R.id.btHighToLow).isChecked = false
        findViewById<RadioButton>(R.id.btCrazy).isChecked = true
        modeCrazy()
    }

    fun modeCrazy() {
        // Pulses stay at 300 ms while the gaps vary between 100 and 200 ms. One cycle is 1500 ms
        // on plus 700 ms off, 2200 ms in all, with uneven strengths.
        val pattern = longArrayOf(0, 300, 100, 300, 150, 300, 100, 300, 200, 300, 150)
        val amplitudes = intArrayOf(0, 125, 0, 255, 0, 100, 0, 180, 0, 210, 0)
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        v.cancel()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, 1))
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            v.vibrate(pattern, 1, null)
        } else {
            v.vibrate(1000)
        }
    }

    private fun playMusicInBackground() {
        // Points the shared mediaPlayer field at the rain track, plays it and sets it to loop.
        mediaPlayer = MediaPlayer.create(this, R.raw.rain_music)
        mediaPlayer.start()
        if (mediaPlayer != null) {
            mediaPlayer.isLooping = true
        }
    }

    private fun initControls() {
        // Any exception, such as reading mediaPlayer before onCreate assigns it, is only printed,
        // and execution carries on.
        try {
            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
